/*
 * Node-kind client connection that can keep counters. When built with counters, each node segment
 * passing through dispatchSegment is counted once. Segments that are not waiting for the user are
 * also timed around the listener dispatch. The wait durations held by the base connection are
 * copied into the counters before they are described, and razCounters clears both.
 */
package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.CTraceTimer;
import com.ixvodex.tracecli.ITracer;
import com.zenvonor.x3.comm.protocol.client.IConnClientNode;

// -----------------------------------------------------------------------------
public class CConnClientNode extends CConnClient implements IConnClientNode {

	//	---------------------------------------------------------
	// Membres privés
	// ---------------------------------------------------------
	private final boolean pWithCounters;
	/**
	 * Stays null when counters are off, so getCounters then returns null.
	 */
	private CConnectionNodeCounteurs pConnectionNodeCounteur = null;
  	/**
  	 * A single timer is reused for every dispatch and reset after each stop, so each start
  	 * measures from zero.
  	 */
  	private CTraceTimer pDispatchTimer = null;

	//-------------------------------------------------
	// Constructeurs
	//-------------------------------------------------
	public CConnClientNode(ITracer aTracer, IConnConfig aConnConfig, String aHost, int aPort, boolean aWithCounters, String aConnectionUsage)
	{ super(aTracer,ESegmentKind.SEGNODE, aConnConfig, aHost, aPort, aConnectionUsage);
	  pWithCounters = aWithCounters;
	  setTraceThisConnectionOn();
	  if ( pWithCounters )
	  { pConnectionNodeCounteur = new CConnectionNodeCounteurs(aTracer);
  	    pDispatchTimer = new CTraceTimer();
	  }
	  if ( pTracer.traceLevelFilter(9) )
	  { CTraceBuffer wTB = pTracer.popTraceBuffer();
		wTB.appendConstructorName();
		wTB.appendDescr("WithCounters",pWithCounters);
        pTracer.trace(this, 9, wTB);
        pTracer.pushTraceBuffer(wTB);
	  }
	}

	//-------------------------------------------------
	@Override
	void dispatchSegment(CSegment aSegment) throws Exception {
		// A node segment waiting for the user is counted here, before dispatch, with no duration.
		if ( pWithCounters && aSegment.isSegmentNode() )
		{
			if (((CSegmentNode)aSegment).isNodeWaitUser() ) 
			{ pConnectionNodeCounteur.count((CSegmentNode)aSegment); // il n'y a pas eu de demarrage de traitement
			}
			else
				pDispatchTimer.start();
		}
		// The base dispatch catches listener failures, so the timer is still stopped and the
		// segment counted when a listener fails.
		super.dispatchSegment(aSegment);
		if ( pWithCounters && aSegment.isSegmentNode() && ! ((CSegmentNode)aSegment).isNodeWaitUser() )
		{ pDispatchTimer.stop();
		  ((CSegmentNode)aSegment).setDispatchDuration(pDispatchTimer.getDuration());
		  pDispatchTimer.reset();
		  pConnectionNodeCounteur.count((CSegmentNode)aSegment);
		}
	}
	//-------------------------------------------------
	@Override
	public CConnectionNodeCounteurs getCounters() {
		return(pConnectionNodeCounteur);
	}

	//-------------------------------------------------
	public String getCountersInString() {
		if ( pWithCounters )
		{ setCountersWaitDuration();
		  // Wait durations are refreshed first, so the text includes the base connection's current
		  // values.
		  return(pConnectionNodeCounteur.toStringDescr());
		}
		return(null);
	}

    //-------------------------------------------------
	boolean hasNodeCounteur() {
	  return(pWithCounters);
	}
	//-------------------------------------------------
	@Override
	public void razCounters() {
		// razWaitDuration runs whether or not counters exist.
		if ( pWithCounters ) pConnectionNodeCounteur.raz();
		razWaitDuration();
	}
	//-------------------------------------------------
	@Override
	public void setCountersWaitDuration() {
		// Does nothing when counters are off.
		if ( pWithCounters ) pConnectionNodeCounteur.setWaitDuration(getWaitBeforeDuration(), getWaitBetweenDuration());
	}

}
