/*
 * Runs the AdminSrv main class in a separate daemon thread, loaded through its own URLClassLoader,
 * while the calling thread waits up to two minutes for it to finish. The constructor builds the
 * loader from the AdxAdmin jar, the class-path jars, the shared jars and the shared lib directory.
 * execute() starts the runner thread (this object's run()) and a supervisor thread, then blocks on
 * a CLocker that run() releases when it ends. Results pass back through two shared fields: an
 * exception kept by memorizeException and the exit value read from the loaded class. A kept
 * exception is thrown first; otherwise a non-zero exit value is turned into a CException.
 */
package com.ixvodex.adminsrv.awis.preparepatch;

import com.ixvodex.adminsrv.commons.CAdminContext;
import com.ixvodex.adminsrv.commons.CAdminError;
import com.ixvodex.adminsrv.commons.CAdminObject;
import com.ixvodex.util.CException;
import com.ixvodex.util.CLocker;
import com.ixvodex.util.CXFile;
import com.ixvodex.util.CXFileDir;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * 
 * This class manages the execution of AdminSrv by a supervisor in 
 * a thread independent of the AdminSrv.<br>
 * 
 */
@SuppressWarnings("javadoc")
class CPreparePatchRunner extends CAdminObject implements Runnable {

	/**
	 * getAdminserverClassName picks one of these two names, and that class is loaded and its
	 * static main invoked.
	 */
	private final String CLASS_NAME_140 = "com.ixvodex.adminsrv.awis.main.CAdminServerMain";
	private final String CLASS_NAME_150 = "com.ixvodex.adminsrv.awis.main.CAdminServerMain";
	
	private String[] pArgs;
	
	private URLClassLoader pCurrentClassLoader;

	/**
	 * Zero means success; it stays 0 when the loaded class has no getExitValue method.
	 */
	private int pExitValue = 0;
	
	/**
	 * Written by the runner thread in run() or by execute() after a failed wait, and read by
	 * execute() once the wait is over.
	 */
	private Exception pMemorizedException;
	
	private CLocker pThreadLocker;
	
	private Thread pThreadRunner;
	
	private Thread pThreadSupervisor;
	
	private static final String THREAD_SUP_NAME_PREFIXE     = "X3_PatchSupervisor_";
	
	private static final String THREAD_RUNNER_NAME_PREFIXE  = "X3_PatchRunnerr_";
	
	/**
	 * 
	 * <i>Constructor of <code>CPreparePatchRunner</code>.</i><br>
	 * 
	 * @param aContext
	 *            <code>CAdminContext</code> the execution environment
	 * @param aArgs
	 *            the arguments passed to the main method of AdminSrv
	 * @throws Exception All type of exceptions
	 */
	CPreparePatchRunner(CAdminContext aContext, String[] aArgs)  throws Exception {
		super(aContext);
		pArgs = aArgs;
		// The loader is built once here, so a missing AdxAdmin jar or shared lib directory is
		// reported when the object is created, not when execute() runs.
		setCurrentClassLoader(newClassLoader());
	}

	
	/**
	 * Appends the shared lib directory as a directory URL, so the loader looks up classes and
	 * resources beneath it rather than inside a jar.
	 */
	private ArrayList<URL> addAdminSrvSharedLibUrlInURLs(ArrayList<URL> aURLs) throws Exception {
		
		logBeginStep("addAdminSrvSharedLibUrlInURLs");
		CXFileDir wDir = getFileContext().getDirToolAdminSrvSharedLib();
		if( ! wDir.exists()) {
			CAdminError.errPost("misc.file.notfound", wDir.getAbsolutePath());
		}
		URL wURL = wDir.toURI().toURL();
		logWriteDescr("URL", wURL.toExternalForm());
		aURLs.add(wURL);
		logEndStep();
		return aURLs;
	}
	
	private ArrayList<URL> addAdxAdminJarUrlInURLs(ArrayList<URL> aURLs) throws Exception {
		
		logBeginStep("addAdxAdminJarUrlInURLs");
		CXFile wFileAdxAdminJar = getFileContext().getFileAdxAdminJar();
		if( ! wFileAdxAdminJar.exists()) {
			CAdminError.errPost("misc.file.notfound", wFileAdxAdminJar.getAbsolutePath());
		}
		URL wURL = wFileAdxAdminJar.toURI().toURL();
		logWriteDescr("URL", wURL.toExternalForm());
		aURLs.add(wURL);
		logEndStep();
		return aURLs;
	}
	
	/**
	 * Adds each shared jar unless a URL already in the list ends with the same file name, so jars
	 * from the class path or the AdxAdmin jar keep their place and are not added twice.
	 */
	private ArrayList<URL> addSharedJarsUrlInURLs(ArrayList<URL> aURLs) throws Exception {
		
		logBeginStep("addSharedJarsUrlInURLs");
		ArrayList<File> wJarFiles = getFileContext().getFilesAdminSrvSharedJars();
		Iterator<File> wJars = wJarFiles.iterator();
		while(wJars.hasNext()) {
			File wJar = wJars.next();
			if( ! isJarAlreadyInURLs(aURLs, wJar.getName())) {
				URL wURL = wJar.toURI().toURL(); 
				aURLs.add(wURL);
				logWriteDescr("URL", wURL.toExternalForm());
			} else {
				logWriteDescr("Jar is already in the list", wJar.getName());
			}
		}
		logEndStep();
		return aURLs;
	}
	
	private ArrayList<URL> addsJarsInClassPathInURLs(ArrayList<URL> aURLs) throws Exception {
		
		logBeginStep("addsJarsInClassPathInURLs");
		// Every class-path jar is added with no duplicate check, unlike the shared jars.
		ArrayList<File> wJarFiles = getFileContext().getFilesJarsInClassPath();
		Iterator<File> wJars = wJarFiles.iterator();
		while(wJars.hasNext()) {
			URL wURL = wJars.next().toURI().toURL(); 
			aURLs.add(wURL);
			logWriteDescr("URL", wURL.toExternalForm());
		}
		logEndStep();
		return aURLs;
	}

	/**
	 * Returns true only on success; a timeout, an exception in the runner, or a non-zero exit
	 * value are all thrown instead.
	 */
	boolean execute()  throws Exception {

		logBeginStep("Runner execute");
		
		pThreadRunner    = newThreadRunner();
		pThreadSupervisor = newSupervisor(getThreadRunner());
		pThreadLocker    = new CLocker(getContext().getTrace(), getThreadRunner());
		// The wait is prepared before either thread starts, and the kept exception is cleared so
		// an earlier call's failure is not reported again.
		pThreadLocker.prepareWaiting(); 
		razMemorizedException();
		
		startRunner();
		startSupervisor();
		
		// Wait the end of execution
		// run() will break waiting by calling CLocker.breakWaitingReply()

		// 2 minutes
		try {
			pThreadLocker.startWaiting(2 * 60 * 1000L);
			// startWaiting returns at the time out too, with the wait still on
			if( pThreadLocker.isWaiting()) {
				throw new CException("The runner has not ended after [%s] millisecs", 2 * 60 * 1000L);
			}
		} catch (Exception e) {
			// Ignored, check ExitValue and  MemorizedException 
			logWrite(e);
			// The wait failure is kept as the stored exception when the runner left none, so an
			// unfinished run is not reported as a success.
			pThreadLocker.killThreadAfterWait();
			// An exception stored by the runner is kept ahead of the wait failure, since it tells
			// more about the cause.
			if( ! hasMemorizedException()) {
				memorizeException(e);
			}
		}
		// Dropped so the threads and the locker are not held after this call.
		pThreadLocker    = null;
		pThreadRunner    = null;
		pThreadSupervisor = null;
	
		// A stored exception takes priority: the exit value is checked only when no exception was
		// kept.
		if( hasMemorizedException()) {
			throwStoredException();
		}
		
		if( hasBadExitValue()) {
			throwBadExitValue();
		}
		
		logEndStep();
		return true;
	}
	
	private Class<?> getAdminServerClass() throws Exception {
		
		logBeginStep("getAdminServerClass");
		// Get the name of the class
		String wClassName = getAdminserverClassName();
		// Load and initialize the class through the dedicated classloader
		Class<?> wClass = Class.forName(wClassName, true, getCurrentClassLoader());
		logWriteDescr("AdminServerClass", wClass.toString());
		ClassLoader wClassLoader = wClass.getClassLoader();
		logWriteDescr("Used ClassLoader", wClassLoader.toString());
		logEndStep();
		return wClass;
	}
	
	private String getAdminserverClassName() {
		
		logBeginStep("getAdminserverClassName");
		boolean wIsPatchedVersion140 = isPatchedVersion140(); 
		logWriteDescr("isPatchedVersion140", wIsPatchedVersion140);
		String wClassname =
			wIsPatchedVersion140 ?
				CLASS_NAME_140 :
				CLASS_NAME_150;
		logWriteDescr("Classname", wClassname);
		logEndStep();
		return wClassname;
	}
	
	private URLClassLoader getCurrentClassLoader() {
		return pCurrentClassLoader;
	}

	private int getExitValue() {
		return pExitValue;
	}

	CPreparePatchFileContext getFileContext() {
		return (CPreparePatchFileContext)getContext().getFileContext();
	}

	/**
	 * Wraps pArgs as the only element of an Object[] so Method.invoke passes the whole String[] as
	 * main's single parameter instead of spreading its entries; for ["-a","b"] the log shows
	 * NbArgs=[2][String,String].
	 */
	private Object[] getMainMethodArgs() {
		
		logBeginStep("getMainMethodArgs");
		Object[] wObjects = new Object[1];
		wObjects[0] = pArgs;
		logWriteDescr("NbMainMethodArgs", wObjects.length);
		int wNbArgs = pArgs.length;
		StringBuilder wTypes = new StringBuilder();
		for(int wI = 0; wI < wNbArgs; ++wI) {
			if(wI > 0) {
				wTypes.append(',');
			}
			wTypes.append(pArgs[wI].getClass().getSimpleName());
		}
		logWrite(" NbArgs=[%d][%s]", wNbArgs, wTypes.toString());
		logEndStep();
		return wObjects;
	}
	
	private Thread getThreadRunner() {
		return pThreadRunner;
	}
	
	private boolean hasBadExitValue() {
		return getExitValue() != 0;
	}
	
	private boolean hasMemorizedException() {
		return pMemorizedException != null;
	}

	private void invokeMainMethod(Class<?> wClass) throws Exception {
		
		logBeginStep("invokeMainMethod");
		
		Method wMainMethod = 
			retrieveMethod(wClass, true, "main", String[].class);
		logWriteDescr("MainMethod", wMainMethod.toString());
		
		// Display the arguments of the main method
		Object[] wMainMethodArgs = getMainMethodArgs();
		
		logWrite("Invoke main");
		// main is static, so the receiver is null; an exception thrown inside main reaches run()
		// wrapped in an InvocationTargetException.
		Object wReturnedObject = wMainMethod.invoke(null, wMainMethodArgs);
		logWriteDescr("hasReturnedObject", wReturnedObject != null);
		
		// Optional method: when missing, the exit value is considered as 0
		Method wGetExitValueMethod = 
			retrieveMethod(wClass, false, "getExitValue");
		if(wGetExitValueMethod == null) {
			logWrite("The method [getExitValue] is'nt available.");
			setExitValue(0);
		} else {		
			logWrite("Invoke getExitValue");
			Object wExitValue = wGetExitValueMethod.invoke(null);
			logWriteDescr("hasReturnedObject", wExitValue != null);
			// When getExitValue exists it must return an Integer; a null or other type fails the
			// run rather than being read as 0.
			if(wExitValue == null || ! (wExitValue instanceof Integer)) {
				throw new CException("No Exit value available !");
			}
			setExitValue(((Integer)wExitValue).intValue());
			logWriteDescr("ExitValue", getExitValue());
		}
		logEndStep();
	}

	/**
	 * Finds a public method, inherited ones included, with the exact parameter types; when aFail
	 * is false a missing method yields null instead of NoSuchMethodException.
	 */
	private Method retrieveMethod(Class<?> aClass, 
		boolean aFail, String aMethodName, Class<?> ... parameterTypes)
		throws Exception {
		Method wMethod = null;
		try {
			wMethod = 
				aClass.getMethod(aMethodName, parameterTypes);
		}  catch(NoSuchMethodException e) {
			if(aFail) {
				throw e;
			}
		}
		return wMethod;
	}
	
	/**
	 * Compares case-insensitively against the end of each URL path, so a URL ending in
	 * /lib/Tools.JAR matches the name tools.jar.
	 */
	private boolean isJarAlreadyInURLs(ArrayList<URL> aURLs, String aName) {
		boolean wResult = false;
		final Iterator<URL> wURLs = aURLs.iterator();
		while(wURLs.hasNext()) {
			URL wURL = wURLs.next();
			String wPath = wURL.getPath();
			if(wPath.toLowerCase().endsWith(aName.toLowerCase())) {
				wResult = true;
				break;
			}
		}
		return wResult;
	}
	
	boolean isPatchedVersion140() {
		return getFileContext().isPatchedVersion140(); 
	}
	
	/**
	 * 
	 * <i>Memorizes the exceptions catched during execution and logged them.</i><br><br>
	 * 
	 * @param aException
	 *        Exception
	 */
	private void memorizeException(Exception aException) {
		
		// Logs the cause chain one line per level, e.g. Runner_exception, then
		// InvocationTargetException, then the error thrown by main; it stops at the first cause
		// that is not an Exception.
		logBeginStep("memoException");
		pMemorizedException = aException;
		// Errors loop on causes
		Throwable wThrowable = aException;
		while (wThrowable != null) {
			logWrite("%s : message=[%s]", 
				wThrowable.getClass().getSimpleName(),
					wThrowable.getMessage());
			wThrowable =  
				wThrowable instanceof Exception ?
					((Exception)wThrowable).getCause() :
						null;	
		}
		logEndStep();
	}
	
	/**
	 * URLClassLoader searches its URLs in this order, so when two entries hold the same class the
	 * earlier one is used: the AdxAdmin jar first and the shared lib directory last.
	 */
	private URL[] newClasseUrls() throws Exception {
		
		ArrayList<URL> wUrls = new ArrayList<URL>();
		// Jar of tools AdxAdmin
		addAdxAdminJarUrlInURLs(wUrls);
		// The jars in the Class-Path
		addsJarsInClassPathInURLs(wUrls); 
		// The shared jars of AdminSrv (without those already in the list)
		addSharedJarsUrlInURLs(wUrls); 
		// AdminSrvSharedLib
		addAdminSrvSharedLibUrlInURLs(wUrls); 
		
		return wUrls.toArray(new URL[0]);
	}

	private URLClassLoader newClassLoader() throws Exception {

		logBeginStep("newClassLoader");
		
		// The current loader and its two ancestors are only logged; the new loader does not use
		// them as parents.
		ClassLoader wCurrent = Thread.currentThread().getContextClassLoader();
		logWriteDescr("Current ClassLoader", wCurrent != null ? 
			wCurrent.toString() : "Current ClassLoader is null");
	
		ClassLoader wParent = wCurrent.getParent();
		logWriteDescr("Parent ClassLoader", wParent != null ? 
			wParent.toString() : "Parent ClassLoader is null");
		
		ClassLoader wParent2 = wParent.getParent();
		logWriteDescr("Parent2 ClassLoader", wParent2 != null ? 
			wParent2.toString() : "Parent2 ClassLoader is null");

		//WARNING : application classloader can't process the patched files 
		//so the parent loader of URLClassLoader is the platform loader (the JDK classes only)
		URLClassLoader wClassLoader = new URLClassLoader(newClasseUrls(), ClassLoader.getPlatformClassLoader());
		logWriteDescr("New ClassLoader", wClassLoader.toString());
		logEndStep();
		return wClassLoader;
	}
	
	private Thread newSupervisor(final Thread aThreadRunner)
		throws Exception {
		logBeginStep("newSupervisor");
		Thread wThread = new Thread(new CPatchSupervisor(getContext(), aThreadRunner));
		// Both threads are daemons, so a runner still stuck after the timeout does not stop the
		// JVM from exiting.
		wThread.setDaemon(true);
		wThread.setName(THREAD_SUP_NAME_PREFIXE + System.nanoTime());
		logEndStep();
		return wThread;
	}
	
	private Thread newThreadRunner() throws Exception {

		logBeginStep("newThreadRunner");
		Thread wThread = new Thread(this);
		wThread.setDaemon(true);
		wThread.setName(THREAD_RUNNER_NAME_PREFIXE + System.nanoTime());
		// Set the ClassLoader which will be used to launch AdminSrv in the thread
		wThread.setContextClassLoader(getCurrentClassLoader());
		logEndStep();
		return wThread;
	}
	
	private void razMemorizedException() {
		pMemorizedException = null;
	}

	@Override
	public void run() {
		// Runs on the runner thread started by execute().
		logBeginStep("runRunner");
		// short pause before launching AdminSrv
		tempo(50);
		try {
			invokeMainMethod(getAdminServerClass());
		} catch (Exception e) {
			memorizeException(new Exception("Runner_exception", e));
		}
		logEndStep();
		// Outside the try so execute() is released whether main returned or threw an Exception.
		pThreadLocker.breakWaitingReply();
	}
	
    /**
     * An interruption only shortens the pause; it is swallowed and the run goes on.
     */
    private void tempo(long aMillisecs) {
    	try {
    		Thread.sleep(aMillisecs);
    	} catch(Throwable e) {
    	}
    }
	
	private void setCurrentClassLoader(URLClassLoader aClassLoader) {
		pCurrentClassLoader = aClassLoader;
	}
	
	private void setExitValue(int aExitValue) {
		pExitValue = aExitValue;
	}

	private void startRunner() throws Exception {
		logBeginStep("Runner start");
		try {
			// Priority 4 is one step below Thread.NORM_PRIORITY (5); any Throwable from start is
			// reported as runner.cant.start.
			pThreadRunner.setPriority(4);
			logWriteDescr("Priority", pThreadRunner.getPriority());
			pThreadRunner.start();
		} catch (Throwable e) {
			CAdminError.errPost("runner.cant.start",  //
				e.getClass().getSimpleName(), e.getMessage()); 
		}
		logEndStep();
	}
	
	private void startSupervisor() throws Exception {
		logBeginStep("startSupervisor");	
		pThreadSupervisor.setPriority(4);
		pThreadSupervisor.start();
		logEndStep();
	}
	
	private void throwBadExitValue() throws Exception {
		throw new CException("Bad Exit Value [%s]", getExitValue());
	}

	private void throwStoredException() throws Exception {
		throw pMemorizedException;
	}
}
