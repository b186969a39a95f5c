package com.ixvodex.x3.comm.client.ixvodex.pool;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.x3.comm.protocol.CStructParam;
import com.ixvodex.x3.comm.util.CCommException;

import java.util.ArrayList;

/*--------------------------------------------------------------------------------------------
 * Base request changing the user context (user, password, language) of a pool entry
 *--------------------------------------------------------------------------------------------*/
public abstract class CPoolRequestChangeCtx extends CPoolRequestServer
{
	/**
	 * Sent to the server as a 0/1 number through getWsAnonymousUser.
	 */
	private boolean pWsAnonymousUser = false;

	/*********************************************************************************************
	 * Constructor
	 * 
	 * @param aPoolEntries
	 *          : Father collects entries
	 * @param aRequestId
	 *          : Name of client
	 * @param aSpmgId
	 *          : called remote subprogram
	 * @param aUserId
	 *          : user name
	 * @param aUserPass
	 *          : user password
	 * @param aLang
	 *          : user language
	 * @param aWsAnonymousUser
	 *          : is or not an anonymous user
	 ********************************************************************************************/
	public CPoolRequestChangeCtx(CPoolObjectBase aPoolEntries, String aRequestId, String aSpmgId, String aUserId, String aUserPass,
			String aLang, boolean aWsAnonymousUser)
	{
		// This base passes null as the extra parameter list. Subclasses build their own parameters
		// in buildAckCall.
		super(aPoolEntries, aRequestId, aSpmgId, aUserId, aUserPass, aLang, null);
		pWsAnonymousUser = aWsAnonymousUser;
	}

	/*********************************************************************************************
	 * Creates request passing parameters to call return message
	 * 
	 * @return a call with arguments request
	 ********************************************************************************************/
	@Override
	protected abstract CPoolAckCall buildAckCall();

	/*********************************************************************************************
	 * Message 1 expected value if server_status != NORMAL
	 ********************************************************************************************/
	protected String getMessage()
	{
		return pMessage;
	}

	/*********************************************************************************************
	 * wsAnonymousUser
	 ********************************************************************************************/
	Integer getWsAnonymousUser()
	{
		// The remote call declares this flag as a number, so the boolean becomes 1 or 0.
		return new Integer(pWsAnonymousUser ? 1 : 0);
	}

	/*********************************************************************************************
	 * Read all parameters return by the call and process each one with the right setXxx
	 * 
	 * @return the number of returned parameters
	 ********************************************************************************************/
	protected int readReplyTblPrams(ArrayList<CStructParam> aReplyTblParam) throws CCommException
	{
		// Parameters are dispatched by their parameter number, not by their position in the list.
		// Unknown numbers are ignored but still counted. An empty list returns 0 and leaves the
		// status untouched.
		int wMax = aReplyTblParam.size();
		CStructParam wStructParam;
		if (pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_READREPLY);
			wTB.appendDescr(LIB_NBPARAMS, wMax);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		for (int wI = 0; wI < wMax; wI++) {
			wStructParam = aReplyTblParam.get(wI);
			switch (wStructParam.getParamNum()) {
				case IDX_STATUS : {
					setServerStatus(wStructParam);
					break;
				}
				case IDX_MESSAGE : {
					setMessage(wStructParam);
					break;
				}
				default :
					break;
			}
		}
		return wMax;
	}

	/*********************************************************************************************
	 * Put the message result, to generate an exception or restore previous messages
	 ********************************************************************************************/
	protected void setMessage(CStructParam aStructParam)
	{
		// Replaced with the raw reply value. validReply puts it into the exception text for status
		// 0.
		pMessage = aStructParam.getValue();
		if (pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_SETMESSAGE);
			wTB.appendDescr(LIB_MESSAGE, new String[]{pMessage});
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}

	/*********************************************************************************************
	 * Stores the new language and user of the request on the entry
	 ********************************************************************************************/
	protected void setScoringInformation()
	{
		getEntry().changeCurrentLanguage(this.getEmail());
		getEntry().changeCurrentLanguage(this.getLanguage());
		getEntry().changeCurrentUserAndPass(this.getUserId(), this.getUserPass());
	}

	/*********************************************************************************************
	 * Set status and log it
	 ********************************************************************************************/
	protected void setServerStatus(CStructParam aStructParam) throws CCommException
	{
		int wStatus = aStructParam.getResu().getIntValue();
		if (pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("setServerStatus");
			wTB.appendDescr("Status", wStatus);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		// Status 6 is let through even when not normal, so validReply can put the entries on error
		// instead of failing here. Any other abnormal status throws at once.
		if (!isServerStatusNormal(wStatus) && (wStatus != 6)) {
			throw buildInvalidReturnCodeException("CHGUSR:CHGLOGINWS", aStructParam.getValue());
		} else {
			setServerStatus(wStatus);
		}
	}

	/*********************************************************************************************
	 * Validates the reply <br>
	 * Indexes of the returned parameters <br>
	 * 0 IDX_STATUS ; returned status 1 IDX_MESSAGE ; message if status not normal
	 * 
	 * @return the status of the valid reply
	 ********************************************************************************************/
	@Override
	protected int validReply() throws CCommException
	{
		return super.validReply();
	}

	protected final static String LIB_METHOD_SETMESSAGE = "setMessage";
	protected final static String LIB_NBPARAMS = "NbParams";
	protected final static String LIB_METHOD_READREPLY = "readReplyTblPrams";
	protected final static String LIB_MESSAGE = "Message";

	// Index of input parameters for return of the calling
	protected final static int IDX_STATUS = 0;
	protected final static int IDX_MESSAGE = 1;
	protected final static int IDX_APPCODE = 2;

	/**
	 * Starts empty. It is sent as the default message value before any reply sets it.
	 */
	protected String pMessage = "";
}
