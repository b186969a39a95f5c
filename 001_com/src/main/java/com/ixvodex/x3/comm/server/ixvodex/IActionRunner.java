package com.ixvodex.x3.comm.server.ixvodex;

import com.ixvodex.tracecli.CTraceTimer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.util.IDescriber;
import com.ixvodex.x3.comm.protocol.CSegmentAction;

/**
 * Runs one action of a session. The forms taking a timer and the action replace the deprecated
 * ones. CRunnerConnection forwards the timed execAction to the untimed form and ignores the timer.
 */
public interface IActionRunner extends IDescriber, ITraceDescriber {

	/**
	 * Do the action
	 * 
	 * @param aSegmentAction
	 * @throws Exception
	 *             If an exception occurs during action, it will throw here.
	 */
	@Deprecated
	boolean execAction(CSegmentAction aSegmentAction) throws Exception;

	/**
	 * Do the action
	 * 
	 * @param aSegmentAction
	 * @throws Exception
	 *             If an exception occurs during action, it will throw here.
	 */
	boolean execAction(CSegmentAction aSegmentAction, CTraceTimer aTimeTotal) throws Exception;

	/**
	 * Invoked when an exception is throw during action execution.
	 * 
	 * @param aThrowable
	 *            Execption throwed during action
	 */
	@Deprecated
	void execOnRunError(Throwable aThrowable);

	/**
	 * Invoked when an exception is throw during action execution.
	 * 
	 * @param aThrowable
	 *            Execption throwed during action
	 */
	void execOnRunError(Throwable aThrowable, CTraceTimer aTimeTotal, CSegmentAction aSegmentAction);

}
