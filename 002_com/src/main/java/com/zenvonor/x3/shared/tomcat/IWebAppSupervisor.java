/*
 * Read by CX3WebLifecycleListener once the server starts or stops: the OK flags, plus the report
 * and error lines it logs.
 */
package com.zenvonor.x3.shared.tomcat;

import java.util.List;

/**
 * What the supervisor of the web apps tells the container when it has started or stopped them.
 */
public interface IWebAppSupervisor {

	List<String> getDestroyReport();

	List<String> getErrorsOnDestroy();

	List<String> getErrorsOnInit();

	List<String> getInitializationReport();

	boolean hasErrorOnDestroy();

	boolean hasErrorOnInit();

	boolean isStartingOK();

	boolean isStoppingOK();
}
