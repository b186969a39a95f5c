package com.ixvodex.x3.comm.client.ixvodex.pool;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;

import java.util.ArrayList;

/**
 * Container for an acknowledge call at end of pool execution.
 *
 */
public class CPoolAckCall extends CPoolObjectBase implements IDescriber, ITraceDescriber
	{
	static final String LABEL_NBARGS = "nbArgs";
	
	// ----- find in acknowledge related infos
	CPoolRequest pPoolRequest;
	/** arguments of the acknowledge call */
	ArrayList<Object> pSpgmArgs;
	
	/**
	 * Uses the request's spgm id as object id. The argument list is kept as passed, not copied.
	 */
	CPoolAckCall(CPoolObjectBase aFather, CPoolRequest aPoolRequest, ArrayList<Object> aSpgmArgs)
		{
		super(aFather, aPoolRequest.getSpgmId());
		pPoolRequest = aPoolRequest;
		pSpgmArgs = aSpgmArgs;
		}
	
	/**
	 * Get the poolrequest to acknowledge.
	 * @return the pPoolRequest
	 */
	CPoolRequest getPoolRequest()
		{
		return pPoolRequest;
		}
	
	/**
	 * Add description in StringBuilder.
	 * @param aSB StringBuilder to fill.
	 * @return aSB
	 */
	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB)
		{
		super.addDescrInSB(aSB);
		// Requires pSpgmArgs to be set; dispose() nulls it.
		CStringFacilities.addInStringDescr(aSB, LABEL_NBARGS, pSpgmArgs.size());
		return aSB;
		}
	/**
	 * Add description in Trace.
	 * @param aTB Trace Buffer to fill.
	 * @return aTB
	 */

	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB)
		{
		super.addDescrInTB(aTB);
		aTB.appendDescr(LABEL_NBARGS, pSpgmArgs.size());
		return aTB;
		}
	
	/**
	 * Gets arguments to return to SyraCuBase program.
	 * @return the parameters.
	 */
	ArrayList<Object> getSpgmArgs()
		{
		return pSpgmArgs;
		}
	/**
	 * Free resources.
	 * @see com.ixvodex.x3.comm.client.ixvodex.pool.CPoolObjectBase#dispose()
	 */
	@Override
	protected void dispose()
		{
		// After this, the description methods fail on the nulled argument list.
		pSpgmArgs = null;
		pPoolRequest = null;
		}
	}
