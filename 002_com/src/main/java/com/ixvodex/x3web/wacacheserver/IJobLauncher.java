/*
 * Tracks running jobs: a job adds itself when it starts and removes itself at its end, and the
 * launcher can report the running jobs as HTML.
 */
package com.ixvodex.x3web.wacacheserver;

/**
 * Launches jobs: a job registers itself when it starts (addJobs) and unregisters when it ends.
 */
public interface IJobLauncher {

	void addJobs(CJob aJob);

	/** @return the HTML list of the running jobs, titled aTitle */
	String getJobsInfos(String aTitle);

	boolean hasJobs();

	boolean hasNoJobs();

	void removeJobs(CJob aJob);
}
