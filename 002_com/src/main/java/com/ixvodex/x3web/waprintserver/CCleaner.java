/*
 * Runs a low-priority daemon thread that periodically deletes expired files from the print spool
 * folder. The constructor stores the tracer and the service, then starts the thread at once, so
 * constructing a cleaner is enough to begin cleaning. run checks a synchronized continuation flag
 * every second and, once more than 60 seconds have passed since the last pass, calls cleanSpool.
 * cleanSpool reads the spool switch, the maximum age and the folder from CSpoolCleanerSvc again on
 * every pass. stopRun clears the flag and waits for the loop to exit, and end then writes a
 * closing line to the print log.
 */
package com.ixvodex.x3web.waprintserver;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CFileFacilities;
import com.ixvodex.util.CStringFacilities;

import java.io.File;
import java.util.ArrayList;

/**
 * Cleaner for print results files
 * 
 */
class CCleaner extends Thread {
  ITracer pTracer;
  CSpoolCleanerSvc pSpoolCleanerSvc;
  /**
   * Incremented at the start of every cleanSpool call, even when the spool is off, so it counts
   * passes rather than deleted files.
   */
  long pNbRunnig = 0; // count of run
  private boolean pContinue = true; // the run continuation flag

  private static final String THREAD_NAME_PREFIXE = "X3_CCleaner_";

  /**
   * Cleaner for print results files
   * 
   * @param aTracer tracer to use
   * @param aSpoolCleanerSvc SpoolCleanerSvc which has instantiated this cleaner. The cleaner will use it to know the needed parameters
   */
  CCleaner(ITracer aTracer, CSpoolCleanerSvc aSpoolCleanerSvc) {
    super.setDaemon(true);
    // The System.nanoTime suffix gives each cleaner thread a name that usually differs from other
    // instances in traces.
    super.setName(THREAD_NAME_PREFIXE + System.nanoTime());
    pTracer = aTracer;
    pSpoolCleanerSvc = aSpoolCleanerSvc;

    // Both fields must be assigned before this call because the thread that starts here reads
    // pTracer and pSpoolCleanerSvc right away.
    startCleaner();
  }

  /**
   * Clean the folder. If Print Spool is off (SpoolOn parameter == false), do nothing. Delete each file which is older than SpoolMaxResultDuration (in seconds)
   * 
   * @return Number of deleted files
   */
  private int cleanSpool() {
    boolean wSpoolOn = pSpoolCleanerSvc.getSpoolOn();
    long wMaxResultDuration = pSpoolCleanerSvc.getSpoolMaxResultDuration();
    // Cutoff in milliseconds: with a maximum duration of 3600 s, a file modified 2 hours ago is
    // older than now minus 3,600,000 ms and is deleted, while one modified 30 minutes ago is kept.
    long wTimeMini = System.currentTimeMillis() - wMaxResultDuration * 1000; // Don't keep file which are older than this date.
    pNbRunnig += 1;

    if (pTracer.traceLevelFilter(5)) {
      StringBuilder wSB = new StringBuilder(64);
      wSB.append(".cleanSpool\t");
      CStringFacilities.addInStringDescr(wSB, "SpoolOn", wSpoolOn);
      CStringFacilities.addInStringDescr(wSB, "wMaxResultDuration", wMaxResultDuration);
      CStringFacilities.addInStringDescr(wSB, "wTimeMax", CStringFacilities.timeToStringJJMMAAAAHHMMSS(wTimeMini));
      CStringFacilities.addInStringDescr(wSB, "pNbRunnig", pNbRunnig);
      pTracer.trace(this, 5, wSB.toString());
    }
    int wNbDeletedFiles = 0;
    if (wSpoolOn) {
      try {
        ArrayList<File> wFiles = CFileFacilities.listFiles(pSpoolCleanerSvc.getSpoolFolderPath());
        boolean wResult = false;

        for (int wI = 0, wMax = wFiles.size(); wI < wMax; wI++) {
          File wFile = wFiles.get(wI);
          // Directories and other entries that are not plain files are skipped, so only plain
          // files are removed.
          if (wFile.isFile()) {
            // The comparison is strict, so a file modified exactly at the cutoff is kept until the
            // next pass.
            if (wFile.lastModified() < wTimeMini) {
              wResult = wFile.delete();
              if (wResult)
                wNbDeletedFiles++; // Count only the files really deleted

              if (pTracer.traceLevelFilter(9)) {
                StringBuilder wSB = new StringBuilder(64);
                wSB.append(".cleanSpool\t");
                CStringFacilities.addInStringDescr(wSB, "File", wFile.getAbsolutePath());
                CStringFacilities.addInStringDescr(wSB, "lastModified", CStringFacilities.timeToStringJJMMAAAAHHMMSS(wFile.lastModified()));
                CStringFacilities.addInStringDescr(wSB, "deleted", wResult);
                CStringFacilities.addInStringDescr(wSB, "wNbDeletedFiles", wNbDeletedFiles);
                pTracer.trace(this, 9, wSB.toString());
              }
            }
          }
        }
      } catch (Throwable e) {
        pTracer.trace(this, "cleanSpool", e);
      }
    }
    return wNbDeletedFiles;
  }

  /**
   * Log end of cleanner
   */
  private void end() {
    if (pTracer.traceLevelFilter(5))
      pTracer.trace(this, 5, ".end\t");
    CPrintLogSvc.getFormatedLog().logLine(this, "END CLEANER THREAD\u00a7");
  }

  /**
   * Get the continuation flag of the run
   * 
   * @return the continuation flag
   */
  synchronized boolean getContinue() {
    return pContinue;
  }

  /**
   * Get the number of runs
   * 
   * @return nb of runs
   */
  synchronized long getNbCleanRunning() {
    return pNbRunnig;
  }

  boolean isStarted() {
    try {
      // Gives a thread that has just started 100 ms to get running before isAlive is checked. An
      // interrupted sleep is ignored.
      sleep(100);
    } catch (Throwable e) {
    }
    return isAlive();
  }

  /**
   * Main loop of cleaner. Check and clean every minute. Will stop when pContinue is false
   */
  public void run() {
    if (pTracer.traceLevelFilter(5))
      pTracer.trace(this, 5, ".run\t");
    // Starts at the current time, so the first cleaning happens only after more than a minute of
    // running, not at startup.
    long wLastClean = System.currentTimeMillis();

    while (getContinue()) {
      try {
        // The one-second sleep limits how long a stop request waits, because the flag is checked
        // again after each sleep unless a cleaning pass is still running.
        sleep(1000); // Wait 1s at the begining of each run
      } catch (Throwable e) {
      }

      if (System.currentTimeMillis() - wLastClean > 60000) {
        wLastClean = System.currentTimeMillis();
        int wNbDeletedFiles = cleanSpool();
        if (wNbDeletedFiles > 0) { // Log only when files were deleted
          StringBuilder wSB = new StringBuilder(64);
          wSB.append("CLEANER THREAD CLEANS\u00a7");
          CStringFacilities.addInStringDescr(wSB, "NbDeletedFiles", wNbDeletedFiles);
          CPrintLogSvc.getFormatedLog().logLine(this, wSB.toString());
        }
      }
    }
    end();
  }

  /**
   * Set the continuation flag
   * 
   * @param aContinue new value of the flag
   */
  protected synchronized void setContinue(boolean aContinue) {
    pContinue = aContinue;
  }

  /**
   * Start the cleanner in a seperate thread
   */
  public void startCleaner() {
    if (pTracer.traceLevelFilter(5))
      pTracer.trace(this, 5, ".startCleaner\t");
    try {
      setContinue(true);
      // The daemon flag set in the constructor had to come before start. As a daemon, this thread
      // does not keep the JVM alive on its own.
      this.setPriority(NORM_PRIORITY - 1); // Low priority
      this.start();
    } catch (Exception e) {
      pTracer.trace(this, "startCleaner", e);
    }
  }

  /**
   * Stop the run
   */
  void stopRun() {
    if (pTracer.isTraceParametersOn())
      pTracer.trace(this, 5, ".stopRun\t");

    setContinue(false);
    try {
      // Waits at most 3 s for run to see the cleared flag and exit. If a cleaning pass takes
      // longer, stopRun returns while the thread is still alive.
      this.join(3000);
    } catch (Throwable e) {
      pTracer.trace(this, "stopRun", e);
    }
  }
}
