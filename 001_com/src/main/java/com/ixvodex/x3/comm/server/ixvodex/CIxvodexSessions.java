/*
 * Keeps the live sessions of the service in a hash table keyed by each session's id, and creates
 * and removes them. newSession asks the current session factory for a session and stores it under
 * getId(); destroy takes it out of the table and then destroys it. The table is its own default
 * factory: the constructor registers itself, and getSessionFactoty falls back to this object when
 * no factory is set, so setSessionFactory can swap in another creator without callers changing.
 * The describe methods write the factory flag, the session count and one line per session.
 */
package com.ixvodex.x3.comm.server.ixvodex;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.x3.comm.protocol.CConnDeamon;

import java.net.Socket;
import java.util.Hashtable;
import java.util.Iterator;

public class CIxvodexSessions extends Hashtable<String, CSession> implements IDescriber, ITraceDescriber, IIxvodexSessionFactory{

	private static final String LIB_NBSESSIONS = "nbSessions";
	private static final String LIB_HAS_SESSION_FACTORY = "hasSessionFactory";
	private static final long serialVersionUID = -7945698494782020439L;
	
	private ITracer pTracer=null;
	private CIxvodexService pIxvodexService =	null;
	private IIxvodexSessionFactory pSessionFactory=null;
		
	public CIxvodexSessions(ITracer aTracer,CIxvodexService aIxvodexService)
	{
		super();
		pTracer				=	aTracer;
		pIxvodexService		=	aIxvodexService;
		this.setSessionFactory(this);
		
		// At trace level 9, a trace buffer is taken from the tracer, filled with this object's
		// description, traced, and handed back with pushTraceBuffer.
		if(pTracer.traceLevelFilter(9))
		{
			CTraceBuffer wTB	= 	pTracer.popTraceBuffer();
			wTB.appendConstructorName();
			addDescrInTB(wTB);
			pTracer.trace(this,9,wTB);
			pTracer.pushTraceBuffer(wTB);
		}		
	}

	
	/* (non-Javadoc)
	 * @see com.ixvodex.util.IDescriber#addDescrInSB(java.lang.StringBuilder)
	 */
	public StringBuilder addDescrInSB(StringBuilder aSB)
	{
		
		int wMax				=	this.size();

		CStringFacilities.addInStringDescr(aSB,LIB_HAS_SESSION_FACTORY ,this.hasSessionFactory());
		CStringFacilities.addInStringDescr(aSB,LIB_NBSESSIONS		,wMax);
		
		Iterator<CSession> wSessionsIterator 	= this.values().iterator();
		int wI									= 0;
		
		// Each session is written on its own line after the count, in the table's iteration order.
		while(wSessionsIterator.hasNext())
		{
			aSB.append('\n');
			wSessionsIterator.next().addDescrInSB(aSB);
			wI++;			
		}
		
		return aSB;
		
	}



	/* (non-Javadoc)
	 * @see com.ixvodex.tracecli.ITraceDescriber#addDescrInTB(com.ixvodex.tracecli.CTraceBuffer)
	 */
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB)
	{
		
		aTB.appendDescr(LIB_HAS_SESSION_FACTORY,this.hasSessionFactory());

		int wMax				=	this.size();
		aTB.appendDescr(LIB_NBSESSIONS	,wMax);
		
		Iterator<CSession> wSessionsIterator 	= this.values().iterator();
		int wI									= 0;
		
		while(wSessionsIterator.hasNext())
		{
			aTB.append('\n');
			wSessionsIterator.next().addDescrInTB(aTB);
			wI++;			
		}
		
		return aTB;
		
	}

	CIxvodexService getIxvodexService()
	{
		return this.pIxvodexService;
	}
	
	IIxvodexSessionFactory getSessionFactory()
	{
		return this.pSessionFactory;
	}
	
	boolean hasSessionFactory()
	{
		return (this.pSessionFactory!=null);
	}
	void setSessionFactory(IIxvodexSessionFactory aSessionFactory)
	{
		this.pSessionFactory=aSessionFactory;
	}
	
	/**
	 * Size hint for the StringBuilder in toStringDescr: 128 characters per session, so 3 sessions
	 * start at 384.
	 */
	public int getLengthOfDescr()
	{
		return this.size()*128;
	}
	
	CSession newSession(Socket aSocket,CConnDeamon aDeamon) throws Exception
	{
		CSession wIxvodexSession		= this.getSessionFactoty().newSession(this.pTracer,this,aSocket,aDeamon);		
		this.put(wIxvodexSession);		
		return wIxvodexSession;
	}
	
	private IIxvodexSessionFactory getSessionFactoty()
	{
		// A null factory set through setSessionFactory makes this object the creator again.
		return (this.hasSessionFactory())?(this.getSessionFactory()):(this) ;
	}
	
	public CSession newSession(ITracer aTracer,CIxvodexSessions aIxvodexSessions,Socket aSocket,CConnDeamon aDeamon) throws Exception
	{
		return new CSession(aTracer,aIxvodexSessions,aSocket,aDeamon);		
	}

	private CSession put(CSession aIxvodexSession)
	{
		// A session whose id is already in the table replaces the earlier entry under that id.
		return super.put(aIxvodexSession.getId(), aIxvodexSession);
	}
	
	void destroy(String aId) throws Exception
	{
		CSession wIxvodexSession =	this.remove(aId);		
		wIxvodexSession.destroy();
	}

	
	/* (non-Javadoc)
	 * @see com.ixvodex.util.IDescriber#toStringDescr()
	 */
	public String toStringDescr()
	{
		return addDescrInSB(new StringBuilder(this.getLengthOfDescr())).toString();
	}

}
