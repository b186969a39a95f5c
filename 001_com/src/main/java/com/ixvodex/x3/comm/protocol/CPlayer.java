package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.ITracer;

import java.util.ArrayList;

/**
 * CPlayer joue la liste des segments du Packet.<br>
 */
class CPlayer
		extends Thread
		{
	
	private ITracer pTracer;
	
	private boolean pContinue = true;
	private static final int STOP = 0;
	
	private volatile int pState = STOP;
	private ArrayList<CSegment> pSegmentList = null;
//indice du segment.
//
	private int pStep = -1;
	
	public CPlayer(ITracer aTracer)
		{
		super();
		pTracer = aTracer;
		} // Constructor 

	void close(){
		if (pTracer.traceLevelFilter(1)) {
			pTracer.trace(this, 1, ".close\tbegin");
			}//if
		}//close


	public void end() {
		if (pTracer.traceLevelFilter(1)){
			pTracer.trace(this,1,".end\tbegin");
			}//if
		setContinue(false);
		try {
			if (isAlive()) {
				// Waits at most 2 seconds, and end() returns even if the thread is still alive.
				join(2000);
				}//if
			} 
		catch (InterruptedException e) {
			pTracer.trace(this, ".end", e);
			}//catch 
		if (pTracer.traceLevelFilter(1)) {
			pTracer.trace(this, 1, ".end\tend");
			}//if
		}//end


	/**
	 * getContinue
	 */
	protected synchronized boolean getContinue() {
		return pContinue;
		}//getContinue


	/**
	 * getCurrentSegment 
	 * 
	 * @return le segment et incrémente pStep.
	 */
	synchronized CSegment getCurrentSegment(ArrayList <CSegment>aSegmentList) {
		// setSegmentList resets pStep to -1, so the first call returns element 0. The argument is
		// ignored and pSegmentList is read instead; a call past its end throws from ArrayList.get.
		pStep = pStep + 1;
		return pSegmentList.get(pStep);
		}//getCurrentSegment


	public void run(){
		if (pTracer.traceLevelFilter(1)) {
			pTracer.trace(this, 1, ".run: begin");
			}//if
//
		while(pContinue){
			// The loop body clears pContinue, so run() makes at most one pass and then calls
			// close().
			pContinue = false;
			}//while
		close();
		}//run


	/**
	 * setContinue
	 * 
	 * @param aContinue The continue to set.
	 */
	protected synchronized void setContinue(boolean aContinue){
		pContinue = aContinue;
		}//setContinue


	/**
	 * setSegmentList
	 * 
	 * @param aSegmentList la liste des segments à jouer.
	 */
	synchronized void setSegmentList(ArrayList <CSegment>aSegmentList) {
		setPlayerState(STOP);
		pStep = -1;
		pSegmentList = aSegmentList;
		}//setSegmentList


	/**
	 * setPlayerState
	 * 
	 * @param aState
	 */
	synchronized void setPlayerState(int aState) {
		pState = aState;
		}//setPlayerState


	/**
	 * getPlayerState
	 */
	synchronized int getPlayerState() {
		return pState;
		}//getPlayerState


	public void start(){
		pTracer.trace(this, 1, ".start\tbegin");
		try{
			// Priority 4 is one below Thread.NORM_PRIORITY. A failed start, such as a second call,
			// is traced and not rethrown.
			setPriority(4);
			super.start();
			}
		catch (Exception e){
			pTracer.trace(this, ".start", e);
			}
		}//start
	
	}//class CPlayer
