package com.ixvodex.x3.comm.client.ixvodex.pool;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.x3.comm.client.ixvodex.CIxvodexSpgmResult;
import com.ixvodex.x3.comm.protocol.CStructParam;
import com.ixvodex.x3.comm.util.CCommException;

import java.util.ArrayList;

/*-----------------------------------------------------------------------*
 * Request calling the AFLUSHADX:FLUSHADX subprogram
 *------------------------------------------------------------------------*/
public class CPoolRequestFlushAdx extends CPoolRequestServer
{

	/**
	 * Kept here because this class does not inherit the constants of CPoolRequestChangeCtx.
	 */
	private static final int IDX_STATUS = 0;

	/**
	 * Constructor.
	 * 
	 * @param aPoolEntries
	 *          entries parents.
	 * @param aRequestId
	 *          request id.
	 */
	public CPoolRequestFlushAdx(CPoolObjectBase aPoolEntries, String aRequestId)
	{
		// Takes no user context. The call carries only the OUT status.
		super(aPoolEntries, aRequestId, "AFLUSHADX:FLUSHADX", (ArrayList) null);
	}

	@Override
	CPoolAckCall buildAckCall()
	{
		// One definition and one value, in matching order.
		initDefAction(); // Initializes wDefAction
		// Purge the status
		razServerStatus();
		// Initialize list
		ArrayList<Short> wCallRemoteParamsDefs = new ArrayList<Short>();

		// Parameter Definitions for OUT parameters
		// IDX_STATUS Status return(int)
		buildOneParamDef(wCallRemoteParamsDefs, (short) 1, (short) 1, (short) 0, 46);

		// IDX_STATUS Status au retour pare defaut
		// Initialize list
		ArrayList<Object> wCallRemoteValues = new ArrayList<Object>();
		// CallObject status associated
		wCallRemoteValues.add(new Integer(this.getServerStatus()));

		// Constructs ArrayList chronology with
		// Init arguments associated ie remote object initialized and Input parameters
		ArrayList<Object> wIxvodexActionArgs = new ArrayList<Object>();
		// Put the initial parameters
		wIxvodexActionArgs.addAll(this.initArgs());
		// Then those generated
		// Put remote calling initial coordinates: definition of its input parameters
		// Value remote service parameters
		wIxvodexActionArgs.addAll(this.initExtends(wCallRemoteParamsDefs, wCallRemoteValues));

		// Then creates the entry to call
		CPoolAckCall wPoolAckCall = new CPoolAckCall(this.getFather(), this, wIxvodexActionArgs);
		if (pTracer.traceLevelFilter(9))
			this.traceBuildAckCall(wPoolAckCall);
		return wPoolAckCall;
	}

	/**
	 * Reads the returned parameters.
	 */
	private int readReplyTblPrams(ArrayList<CStructParam> aReplyTblParam) throws CCommException
	{
		// Only parameter 0 is read; others are ignored but counted. An empty list returns 0.
		int wMax = aReplyTblParam.size();
		CStructParam wStructParam;
		for (int wI = 0; wI < wMax; wI++) {
			wStructParam = aReplyTblParam.get(wI);
			switch (wStructParam.getParamNum()) {
				case IDX_STATUS :
					this.setServerStatus(wStructParam);
					break;
			}
		}
		return wMax;
	}

	/**
	 * Set status and log it.
	 */
	private void setServerStatus(CStructParam aStructParam)
			throws CCommException
	{
		int wStatus = aStructParam.getResu().getIntValue();
		if (pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("setServerStatus");
			wTB.appendDescr("Status", wStatus);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		// Unlike the change-context requests, no status is exempted. Any abnormal status throws
		// here.
		if (!this.isServerStatusNormal(wStatus)) {
			throw this.buildInvalidReturnCodeException(this.getSpgmId(), aStructParam.getValue());
		}
		// The int overload inherited from the base stores the checked status.
		setServerStatus(wStatus);
	}

	/**
	 * Validates the reply.
	 */
	@Override
	int validReply() throws CCommException
	{ // Checks error
		super.validReply();

		int wServerStatus;
		CIxvodexSpgmResult wSpgmResult = getPoolReply().getIxvodexSpgmResult();
		int wNbParams = this.readReplyTblPrams(wSpgmResult.getTblParam());
		switch (wServerStatus = this.getServerStatus()) {
			// Status 0 always throws code 18, quoting the subprogram and the status.
			case 0 :
				String wMess = this.getPoolResources().getMessage("action.flush.adx",
						new Object[]{this.getSpgmId(), String.valueOf(getServerStatus())});
				throw new CCommException(18, wMess);

			// Status 1 is the only success.
			case 1 :
				return 1;

			// Any other status throws with the subprogram, the status and the parameter count.
			default :
				throw this.buildNoResultException(this.getSpgmId(), wServerStatus, wNbParams);
		}
	}
}
