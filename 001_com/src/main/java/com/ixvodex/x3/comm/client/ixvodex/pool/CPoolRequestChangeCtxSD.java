package com.ixvodex.x3.comm.client.ixvodex.pool;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.x3.comm.client.ixvodex.CIxvodexSpgmResult;
import com.ixvodex.x3.comm.protocol.CStructParam;
import com.ixvodex.x3.comm.util.CCommException;

import java.util.ArrayList;

/*********************************************************************************************
 * Request changing the user context with a synchro mode and a typed context
 ********************************************************************************************/
public class CPoolRequestChangeCtxSD extends CPoolRequestChangeCtx
{
	/**
	 * Defaults only. The constructor replaces typContext and context with its arguments, so a null
	 * argument replaces the default.
	 */
	private int synchroMode = 0;
	private String typContext = "EMail";
	private String context = null;
	private String pAppCode = "";
	/**
	 * Marked unauthorized in validReply when the login fails. It must be non-null by the time a
	 * reply is validated.
	 */
	private CPoolRequestServer initialRequest = null;

	/*********************************************************************************************
	 * Constructor
	 * 
	 * @param initialReqeust
	 *          : request marked as unauthorized when the login fails
	 * @param aPoolEntries
	 *          : Father collects entries
	 * @param aRequestId
	 *          : Name of client
	 * @param aUserId
	 *          : user name
	 * @param aUserPass
	 *          : user password
	 * @param aLang
	 *          : user language
	 * @param aWsAnonymousUser
	 *          : anonymous user
	 * @param synchroMod
	 *          : synchro mode
	 * @param typeContext
	 *          : type of the context
	 * @param context
	 *          : context
	 ********************************************************************************************/
	public CPoolRequestChangeCtxSD(CPoolRequestServer initialReqeust, CPoolObjectBase aPoolEntries, String aRequestId, String aUserId,
			String aUserPass, String aLang, boolean aWsAnonymousUser, int synchroMod, String typeContext, String context)
	{
		// aSpmgId is set to CHGLOGINSD to use this class
		super(aPoolEntries, aRequestId, "CHGUSR:CHGLOGINSD", aUserId, aUserPass, aLang, aWsAnonymousUser);
		this.synchroMode = synchroMod;

		this.typContext = typeContext;
		this.context = context;
		this.initialRequest = initialReqeust;
	}

	@Override
	protected CPoolAckCall buildAckCall()
	{
		// Definitions and values must line up one for one, in the same order. Three OUT (status,
		// message, app code) come first, then seven IN (user, password, language, anonymous,
		// synchro mode, context type, context): 10 of each.
		initDefAction(); // Initializes wDefAction
		// Resets the status before it is read below, so the status sent out is the reset one, not
		// a previous reply's.
		razServerStatus(); // Purge the status
		ArrayList<Short> wCallRemoteParamsDefs = new ArrayList<Short>(); // Initialize list
		// Parameter Definitions for OUT parameters
		// IDX_STATUS Status return(int)
		buildOneParamDef(wCallRemoteParamsDefs, (short) 1, (short) 1, (short) 1, 46);
		// IDX_MESSAGE Message returns(String)
		buildOneParamDef(wCallRemoteParamsDefs, (short) 1, (short) 1, (short) 255, 122);
		// IDX_APPCODE Message returns(String)
		buildOneParamDef(wCallRemoteParamsDefs, (short) 1, (short) 1, (short) 255, 122);
		// Description des paramètres pour IN
		// User name
		buildOneParamDef(wCallRemoteParamsDefs, (short) 1, (short) 1, (short) 255, 122);
		// User password
		buildOneParamDef(wCallRemoteParamsDefs, (short) 1, (short) 1, (short) 255, 122);
		// User language
		buildOneParamDef(wCallRemoteParamsDefs, (short) 1, (short) 1, (short) 255, 122);
		// 0/1 allow anonymous user to logon
		buildOneParamDef(wCallRemoteParamsDefs, (short) 1, (short) 1, (short) 0, 46);

		// Synchro Mode
		buildOneParamDef(wCallRemoteParamsDefs, (short) 1, (short) 1, (short) 0, 46);
		// Type of the Context
		buildOneParamDef(wCallRemoteParamsDefs, (short) 1, (short) 1, (short) 255, 122);

		// Context
		buildOneParamDef(wCallRemoteParamsDefs, (short) 1, (short) 1, (short) 255, 122);

		// IDX_STATUS Status au retour pare defaut
		ArrayList<Object> wCallRemoteValues = new ArrayList<Object>(); // Initialize list
		// Reply parameters 0, 1 and 2 map back to IDX_STATUS, IDX_MESSAGE and IDX_APPCODE.
		wCallRemoteValues.add(new Integer(getServerStatus())); // CallObject status associated
		// IDX_MESSAGE
		wCallRemoteValues.add(getMessage()); // Message associated must be a String
		// IDX_APPCODE / values for OUT service parameters
		wCallRemoteValues.add(getAppCode());
		// Users parameters values in order of their definition
		wCallRemoteValues.add(getUserId());
		wCallRemoteValues.add(getUserPass());
		wCallRemoteValues.add(getLanguage());
		wCallRemoteValues.add(getWsAnonymousUser());
		// Synchro mode value
		wCallRemoteValues.add(Integer.valueOf(this.getSynchroMode()));
		// Context and their typology
		wCallRemoteValues.add(getTypContext());
		wCallRemoteValues.add(getContext());

		// Constructs ArrayList chronology with
		// Init arguments associated ie remote object initialized and Input parameters
		// Put the initial parameters
		ArrayList<Object> wIxvodexActionArgs = new ArrayList<Object>();
		// initArgs must come before initExtends. The call arguments are positional.
		wIxvodexActionArgs.addAll(initArgs());
		// Then those generated
		// Put remote calling initial coordinates: definition of its input parameters
		// Value remote service parameters
		wIxvodexActionArgs.addAll(initExtends(wCallRemoteParamsDefs, wCallRemoteValues));
		// Then creates the entry to call
		CPoolAckCall wPoolAckCall = new CPoolAckCall(getFather(), this, wIxvodexActionArgs);
		if (pTracer.traceLevelFilter(9)) {
			traceBuildAckCall(wPoolAckCall);
		}
		return wPoolAckCall;
	}

	/*********************************************************************************************
	 * @return: Returns the appCode.
	 ********************************************************************************************/
	public String getAppCode()
	{
		return pAppCode;
	}

	/*********************************************************************************************
	 * @return: Returns the context.
	 ********************************************************************************************/
	public String getContext()
	{
		return context;
	}

	/*********************************************************************************************
	 * @return: Returns the synchroMode.
	 ********************************************************************************************/
	public int getSynchroMode()
	{
		return synchroMode;
	}

	/*********************************************************************************************
	 * @return: Returns the typContext.
	 ********************************************************************************************/
	public String getTypContext()
	{
		return typContext;
	}

	/**
	 * Same as the base reader, plus IDX_APPCODE, which only this subprogram returns.
	 */
	@Override
	protected int readReplyTblPrams(ArrayList<CStructParam> aReplyTblParam) throws CCommException
	{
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
				case IDX_APPCODE : {
					setAppCode(wStructParam);
					break;
				}
				default :
					break;
			}
		}
		return wMax;
	}

	/*********************************************************************************************
	 * Put the returned application code
	 ********************************************************************************************/
	private void setAppCode(CStructParam aStructParam)
	{
		pAppCode = aStructParam.getValue();
		if (pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_SETMESSAGE);
			wTB.appendDescr(LIB_MESSAGE, new String[]{pAppCode});
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}

	/**
	 * A value set here is sent as the app code default in the next buildAckCall, and a reply
	 * carrying parameter 2 overwrites it.
	 */
	public void setAppCode(String pAppCode)
	{
		this.pAppCode = pAppCode;
	}

	public void setContext(String context)
	{
		this.context = context;
	}

	/*********************************************************************************************
	 * Stores the new language and user of the request on the entry
	 ********************************************************************************************/
	@Override
	protected void setScoringInformation()
	{
		// Unlike the base version, the context is stored on the entry along with the user and
		// password.
		getEntry().changeCurrentLanguage(this.getLanguage());
		getEntry().changeCurrentUserAndPass(this.getUserId(), this.getContext(), this.getUserPass());
	}

	public void setSynchroMode(int synchroMode)
	{
		this.synchroMode = synchroMode;
	}

	public void setTypContext(String typContext)
	{
		this.typContext = typContext;
	}

	/*********************************************************************************************
	 * Validates the reply
	 * 
	 * @return the status of the valid reply
	 ********************************************************************************************/
	@Override
	protected int validReply() throws CCommException
	{ // Checks error
		//
		// Marks the initial request as unauthorized when the login failed
		//
		if ((this.getPoolReply() != null) && (!this.getPoolReply().hasSpgmResult())) {
			// A reply with no subprogram result counts as a failed login.
			initialRequest.setAuthorized(false);
		} else if (this.getPoolReply() != null && this.getPoolReply().hasSpgmResult())
			for (CStructParam wParam : getPoolReply().getIxvodexSpgmResult().getTblParam()) {
				// Any returned parameter equal to the bad user or password marker marks the login
				// failed. Scanning does not stop at the first match.
				if (wParam.getResu().getValue().equals("$CHGLOGINSD_BADUSRORPWD")) {
					initialRequest.setAuthorized(false);
				}
			}

		// Authorization is recorded before the base check, so it is kept even when that check
		// throws.
		super.validReply();
		int wServerStatus;
		CIxvodexSpgmResult wSpgmResult = this.getPoolReply().getIxvodexSpgmResult();
		int wNbParams = this.readReplyTblPrams(wSpgmResult.getTblParam());
		switch (wServerStatus = this.getServerStatus()) {
			// Status 0 always throws code 18, quoting the server message, user and language.
			case 0 :
				String wMess = this.getPoolResources().getMessage("action.change.login",
						new Object[]{this.getMessage(), this.getUserId(), this.getLanguage()});
				throw new CCommException(18, wMess);

			// Status 1 succeeds only when no app code came back, null or empty. A non-empty code
			// throws 403, and nothing is stored on the entry.
			case 1 :
				// a returned application code refuses the connection
				if( (getAppCode()==null) || (getAppCode().length()==0)){
					// Personal request : scoring information of new user
					this.setScoringInformation();
					return 1;
				} else{
					throw new CCommException(CCommException.WHY_CANT_CONNECT, "can't connect " + getAppCode());
				}

			// Status 6 puts the whole entries collection on error and returns 6 without throwing.
			// The entry's user and context are left unchanged.
			case 6 :
				wMess = this.getPoolResources().getMessage("error.sgbd.closed");
				this.getEntry().getEntries().setOnError(new CCommException(CCommException.WS_SGBD_CLOSED, wMess));
				return 6;

			// Any other status throws, reporting the subprogram, the status and the number of
			// parameters read.
			default :
				throw this.buildNoResultException(this.getSpgmId(), wServerStatus, wNbParams);
		}
	}
}
