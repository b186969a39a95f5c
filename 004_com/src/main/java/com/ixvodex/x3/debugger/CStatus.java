/*
 * Status bar panel with a progress bar, a connection-state label and a status text label.
 * startProgress sets the shared volatile flag and starts one daemon worker thread, which runs
 * run() and cycles the bar while the flag stays true. stopProgress clears the flag, waits up to
 * one second for the worker, resets the bar and drops the thread reference so that a later start
 * creates a new worker. setTracer must be called before either start or stop, because both trace
 * through pTracer.
 */
package com.ixvodex.x3.debugger;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;

import java.awt.Color;
import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class CStatus extends JPanel implements Runnable {
	
	/** Serial UID. */
	private static final long serialVersionUID = 5887294518877489444L;

	/**
	 * With MIN 0, STEP 1 and MAX 20 the worker shows 1 to 20 and then wraps to 0. That is 21 ticks
	 * of 100 ms, about 2.1 s per sweep.
	 */
	private int MAX = 20;
	
	private int STEP = 1;

	private int MIN = 0;
	
	/**
	 * Has no default value. It stays null until setTracer is called, and startProgress and
	 * stopProgress then throw NullPointerException at their trace calls.
	 */
	private ITracer pTracer;
	
    private Thread pThread;
    
    /**
     * Volatile so the worker thread sees the false written by stopProgress from another thread and
     * leaves its loop.
     */
    private volatile boolean pProgressOn;


	FlowLayout flowLayout1 = new FlowLayout();
	JProgressBar jProgressBar1 = new JProgressBar();
	
	JLabel pJLabel1 = new JLabel();
	JLabel pJLabelInfos = new JLabel();
	JLabel pJLabelConnection = new JLabel();
	
	JLabel pjLabel2 = new JLabel();

    
    /**
     * System.nanoTime is appended to this prefix so each worker thread gets a distinct name.
     */
    private static final String THREAD_NAME_PREFIXE = "X3_Progress_";

    /** 
     * Constructeur CStatus().
     */
	public CStatus() {
		super();
		try {
			// A failure while building the components is only printed, so the panel can still
			// exist with part of its setup missing.
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void jbInit() throws Exception {
		this.setLayout(flowLayout1);
		jProgressBar1.setMinimum(MIN);
		jProgressBar1.setMaximum(MAX);
		
		
		pJLabel1.setText("Status:");
		pJLabelInfos.setForeground(Color.red);
		pJLabelInfos.setText("Ok");
		flowLayout1.setAlignment(FlowLayout.LEFT);
		pJLabelConnection.setForeground(Color.blue);
		pJLabelConnection.setText("Closed");
		pjLabel2.setText("Connection: ");
		this.add(jProgressBar1, null);
		this.add(pjLabel2, null);
		this.add(pJLabelConnection, null);
		this.add(pJLabel1, null);
		this.add(pJLabelInfos, null);
	}


    /**
     * @see java.lang.Runnable#run()
     */
    public void run() {
        int wValue = MIN;
        while (pProgressOn) {
        	wValue += STEP;
        	// Wraps once the value passes MAX, e.g. 20 + 1 = 21 > 20 sets 0, so the bar restarts
        	// instead of sticking at full.
        	if (wValue > MAX) {
        		wValue = MIN;
        	}
            jProgressBar1.setValue(wValue);
            try {
    			// An interrupted sleep is ignored, and the loop goes on to recheck the flag.
    			Thread.sleep(100); // 100 ms
    		} catch (Exception e) {
    		}
        }
        // Clears the bar once the flag goes false, so a stopped worker leaves the bar empty.
        jProgressBar1.setValue(0);
    }
	
    
	/** 
	 * @param aTracer trace
	 */
	void setTracer(ITracer aTracer) {
		pTracer = aTracer;
	}
	
    /**
     * Start progress.
     */
    public synchronized void startProgress() {
        pProgressOn = true;
        jProgressBar1.setString("Wait server...");
        // A thread is created only when none is referenced. A repeated call while a worker runs
        // just sets the flag and the text.
        if (pThread == null) {
            pThread = new Thread(this);
            pThread.setDaemon(true);
            pThread.setName(CStatus.THREAD_NAME_PREFIXE + System.nanoTime());
            pThread.start();
            StringBuilder wSB = new StringBuilder(64)
            	.append(".startProgress\t");
            CStringFacilities.addInStringDescr(wSB, "ProgressOn", pProgressOn);
            CStringFacilities.addInStringDescr(wSB, "Thread.isAlive", pThread.isAlive());
            pTracer.trace(this, 1, wSB);
        }
    }
    
    /**
     * Stop progress.
     */
    public synchronized void stopProgress() {
        pProgressOn = false;
        if ((pThread != null) && (pThread.isAlive())) {
        	try {
				// The wait is bounded. The worker checks the flag every 100 ms, so it normally
				// ends well within the 1000 ms limit.
				pThread.join(1000);
			} catch (Exception e) { // empty
			}
        }        
        jProgressBar1.setString("");
        jProgressBar1.setValue(MIN);
        StringBuilder wSB = new StringBuilder(64)
    		.append(".stopProgress\t");
        CStringFacilities.addInStringDescr(wSB, "ProgressOn", pProgressOn);
        if (pThread != null) {
        	CStringFacilities.addInStringDescr(wSB, "Thread.isAlive", pThread.isAlive());
        }
        pTracer.trace(this, 1, wSB);
        // Clearing the reference lets the next startProgress create a fresh worker thread.
        pThread = null;
    }

    /**
     * @param aInfo the information to set.
     */
    public void setInfos(String aInfo) {
        this.pJLabelInfos.setText(aInfo);
    }
    
    /**
     * @param aInfo the information to set.
     */
    public void setConnectionState(String aInfo) {
        this.pJLabelConnection.setText(aInfo);
    }
    
}
