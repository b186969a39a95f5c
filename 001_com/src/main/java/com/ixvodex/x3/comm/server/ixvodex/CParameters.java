/*
 * Holds the parameters of one session, at most one per EParameterId, in an EnumMap that iterates
 * in the enum's declaration order. The constructor seeds the session version with VERTION_RUNTIME
 * and the protocol number with 150067. Later values arrive through the setParameter overloads,
 * which wrap a name, id or struct property into a CParameter and store it, or through
 * setParamterInitial, which looks ids up by rank. Each store and protocol change is traced at
 * level 9, and the getters read single entries back, the protocol number and PID as integers.
 */
package com.ixvodex.x3.comm.server.ixvodex;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.x3.comm.protocol.CStructProperty;
import com.ixvodex.x3.comm.util.CCommProtocolNum;

import java.util.EnumMap;
import java.util.Iterator;

public class CParameters extends EnumMap<EParameterId, CParameter> implements IDescriber, ITraceDescriber
{
	private final static String	LIB_METHOD_SP	= "setParameter";

	private final static String	LIB_METHOD_SPI	= "setParameterInitial";

	private final static String	LIB_NBPARAMS	= "nbParams";

	private final static long	serialVersionUID= -7945698494782020439L;

	final static String			VERTION_RUNTIME	= "15j.000";

	private ITracer				pTracer			= null;

	public CParameters(ITracer aTracer)
	{
		super(EParameterId.class);

		this.pTracer = aTracer;

		// Version and protocol number are seeded before the constructor trace, so that trace
		// already lists both entries.
		this.setVersion();
		this.setProtocolNum();

		if (this.pTracer.traceLevelFilter(9))
		{
			CTraceBuffer wTB = this.pTracer.popTraceBuffer();
			wTB.appendConstructorName();
			this.addDescrInTB(wTB);
			this.pTracer.trace(this, 9, wTB);
			this.pTracer.pushTraceBuffer(wTB);
		}

	}

	/*
	 * (non-Javadoc)
	 * @see com.ixvodex.util.IDescriber#addDescrInSB(java.lang.StringBuilder)
	 */
	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB)
	{

		int wMax = this.size();

		CStringFacilities.addInStringDescr(aSB, LIB_NBPARAMS, wMax);

		Iterator<CParameter> wSessionsIterator = this.values().iterator();
		int wI = 0;

		while (wSessionsIterator.hasNext())
		{
			aSB.append('\n');
			wSessionsIterator.next().addDescrInSB(aSB);
			wI++;
		}
		return aSB;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ixvodex.tracecli.ITraceDescriber#addDescrInTB(com.ixvodex.tracecli.CTraceBuffer)
	 */
	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB)
	{
		int wMax = this.size();
		aTB.appendDescr(LIB_NBPARAMS, wMax);

		Iterator<CParameter> wSessionsIterator = this.values().iterator();
		int wI = 0;

		while (wSessionsIterator.hasNext())
		{
			aTB.append('\n');
			wSessionsIterator.next().addDescrInTB(aTB);
			wI++;
		}

		return aTB;
	}

	/**
	 * Reads the entry stored under DOSSIER; the constructor puts in only the version and
	 * protocol-number entries, so this one comes from a setParameter or setParamterInitial call.
	 */
	public String getFolder()
	{
		return this.get(EParameterId.DOSSIER).getValue();
	}

	public String getLang()
	{
		return this.get(EParameterId.LANG).getValue();
	}

	public int getLengthOfDescr()
	{
		return this.size() * 128;
	}

	/**
	 * The stored value is parsed as an int by CParameter, so a value that does not parse reads as
	 * 0.
	 */
	public int getProtocolNum()
	{
		return this.get(EParameterId.TECHNO_PROTOCOLNUM).getValueInt();
	}

	public String getVersion()
	{
		return this.get(EParameterId.TECHNO_SESSION_VERSION).getValue();
	}

	boolean setParameter(CParameter aParameter)
	{

		EParameterId wParameterId = aParameter.getId();

		// Parameters whose id is unknown are dropped and reported with false; a known id replaces
		// any earlier value for that id.
		if( wParameterId.isUnknown() )
		{
			return false;
		}

		super.put(aParameter.getId(), aParameter);

		if (this.pTracer.traceLevelFilter(9))
		{
			this.traceSetParameter(aParameter);
		}
		return true;
	}

	boolean setParameter(String aParameterName, String aValue)
	{
		return this.setParameter(new CParameter(aParameterName, aValue));
	}

	boolean setParameter(CStructProperty aStructProperty)
	{
		return this.setParameter(new CParameter(aStructProperty.getId(), aStructProperty.getStrValueNotNull()));
	}

	boolean setParameter(EParameterId aParameterId, String aValue)
	{
		return this.setParameter(new CParameter(aParameterId, aValue));
	}

	/**
	 * Maps the rank to an id, traces the attempt even when the rank is unknown, and stores the
	 * value only for a known id.
	 */
	void setParamterInitial(int aRank, String aValue) throws Exception
	{
		EParameterId wParameterId = EParameterId.getParameterIdFromRank(aRank);

		if (this.pTracer.traceLevelFilter(9))
		{
			this.traceSetParameterInitial(aRank, wParameterId);
		}

		if (!wParameterId.isUnknown())
		{
			this.setParameter(wParameterId, aValue);
			// For the client protocol id, the value is also fed to the protocol negotiation after
			// it has been stored under its own id.
			if (wParameterId.equals(EParameterId.CLIENTPROTOCOLID))
			{
				this.setProtocolNum(aValue);
			}
		}
	}

	private void setVersion()
	{
		this.setVersion(VERTION_RUNTIME);
	}

	void setVersion(String aVersion)
	{
		this.setParameter(EParameterId.TECHNO_SESSION_VERSION, aVersion);
	}

	private void setProtocolNum()
	{
		this.setProtocolNum(150067);
	}
	
	void setSessionPID(int aPID)
	{
		this.setParameter(new CParameter(EParameterId.TECHNO_SESSION_PID, String.valueOf(aPID)));
	}
	
	void setSessionId(String aId)
	{
		this.setParameter(new CParameter(EParameterId.TECHNO_SESSION_ID, aId));
	}
	
	public int getSessionPID()
	{
		return this.get(EParameterId.TECHNO_SESSION_PID).getValueInt();
	}
	
	public String getSessionId()
	{
		return this.get(EParameterId.TECHNO_SESSION_ID).getValue();
	}

	// Only lowers the protocol number: the remote one is kept when it is older than the current one
	private void setProtocolNum(String aRemoteProtocolSrv) throws Exception
	{
		if (this.pTracer.traceLevelFilter(9))
		{
			this.traceSetProtocolNum(aRemoteProtocolSrv);
		}
		int wRPN = CCommProtocolNum.convertFromProtocolNumSrv(this.pTracer, aRemoteProtocolSrv);
		// For example, with the seeded 150067, a remote value converted to 140000 replaces it,
		// while a later one converted to 160000 leaves 140000 in place.
		if (wRPN < this.getProtocolNum())
		{
			this.setProtocolNum(wRPN);
		}
	}

	private void setProtocolNum(int aProtocolNum)
	{
		if (this.pTracer.traceLevelFilter(9))
		{
			this.traceSetProtocolNum(aProtocolNum);
		}
		// The number goes in as its decimal string, and getProtocolNum parses it back to an int.
		this.setParameter(new CParameter(EParameterId.TECHNO_PROTOCOLNUM, String.valueOf(aProtocolNum)));
	}

	static final String	LIB_METHOD_SETPROT	= "setProtocolNum";

	static final String	LIB_PROT			= "Protocol";

	void traceSetProtocolNum(int aProtocolNum)
	{
		this.traceSetProtocolNum(String.valueOf(aProtocolNum));
	}

	void traceSetProtocolNum(String aProtocolNum)
	{
		// Each trace helper takes a buffer from the tracer and hands it back with pushTraceBuffer
		// after tracing at level 9; the calls in this class check traceLevelFilter(9) first.
		CTraceBuffer wTB = this.pTracer.popTraceBuffer();
		wTB.appendMethodName(LIB_METHOD_SETPROT);
		wTB.appendDescr(LIB_PROT, aProtocolNum);
		this.pTracer.trace(this, 9, wTB);
		this.pTracer.pushTraceBuffer(wTB);
	}

	/*
	 * (non-Javadoc)
	 * @see com.ixvodex.util.IDescriber#toStringDescr()
	 */
	public String toStringDescr()
	{
		return this.addDescrInSB(new StringBuilder(this.getLengthOfDescr())).toString();
	}

	void traceSetParameter(CParameter aParameter)
	{
		CTraceBuffer wTB = this.pTracer.popTraceBuffer();
		wTB.appendMethodName(LIB_METHOD_SP);
		aParameter.addDescrInTB(wTB);
		this.pTracer.trace(this, 9, wTB);
		this.pTracer.pushTraceBuffer(wTB);
	}

	void traceSetParameterInitial(int aRank, EParameterId aParameterId)
	{
		CTraceBuffer wTB = this.pTracer.popTraceBuffer();
		wTB.appendMethodName(LIB_METHOD_SPI);
		wTB.appendDescr("Rank", aRank);
		aParameterId.addDescrInTB(wTB);
		this.pTracer.trace(this, 9, wTB);
		this.pTracer.pushTraceBuffer(wTB);
	}
}
