package com.ixvodex.x3.comm.client.ixvodex.pool;

import com.ixvodex.x3.comm.client.ixvodex.CIxvodexSpgmResult;
import com.ixvodex.x3.comm.util.CCommException;

import java.util.ArrayList;

/**
 * Request changing the user login of a pool entry.
 */
public class CPoolRequestChangeCtxStd extends CPoolRequestChangeCtx
{
	/**
	 * Constructor.
	 * 
	 * @param aPoolEntries
	 *          Father collects entries.
	 * @param aRequestId
	 *          Name of client.
	 * @param aUserId
	 *          user name.
	 * @param aUserPass
	 *          user password.
	 * @param aLang
	 *          user language.
	 * @param aWsAnonymousUser
	 *          user anonyme.
	 */
	public CPoolRequestChangeCtxStd(CPoolObjectBase aPoolEntries, String aRequestId, String aUserId, String aUserPass, String aLang, boolean aWsAnonymousUser)
	{
		// Same request as the SD variant, minus the app code, synchro mode and context.
		super(aPoolEntries, aRequestId, "CHGUSR:CHGLOGINWS", aUserId, aUserPass, aLang, aWsAnonymousUser);
	}

	/**
	 * Creates request passing parameters to call return message.
	 */
	@Override
	protected CPoolAckCall buildAckCall()
	{
		// Definitions and values must match one for one, in order. Two OUT (status, message), then
		// four IN (user, password, language, anonymous): 6 of each.
		initDefAction(); // Initializes wDefAction
		// Purge the status
		razServerStatus();

		// Initialize list
		ArrayList<Short> wCallRemoteParamsDefs = new ArrayList<Short>();

		// Parameter Definitions for OUT parameters
		// IDX_STATUS Status return(int)
		buildOneParamDef(wCallRemoteParamsDefs, (short) 1, (short) 1, (short) 1, 46);

		// IDX_MESSAGE Message returns(String)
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

		// IDX_STATUS Status au retour pare defaut
		// Initialize list
		ArrayList<Object> wCallRemoteValues = new ArrayList<Object>();
		// CallObject status associated
		wCallRemoteValues.add(new Integer(this.getServerStatus()));

		// IDX_MESSAGE
		// Message associated must be a String
		wCallRemoteValues.add(this.getMessage());

		// Users parameters values in order of their definition
		wCallRemoteValues.add(this.getUserId());
		wCallRemoteValues.add(this.getUserPass());
		wCallRemoteValues.add(this.getLanguage());
		wCallRemoteValues.add(this.getWsAnonymousUser());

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
	 * Validates the reply.
	 */
	@Override
	protected int validReply() throws CCommException
	{ // Checks error
		// Runs the base check first. The status is then taken from the reply parameters, since
		// razServerStatus cleared it before sending.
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

			// The only path that stores the new user and language on the entry.
			case 1 :
				// Personal request : scoring information of new user
				this.setScoringInformation();
				return 1;

			// Status 6 puts the whole entries collection on error and returns 6 without throwing.
			// The entry's user is left unchanged.
			case 6 :
				wMess = this.getPoolResources().getMessage("error.sgbd.closed");
				this.getEntry().getEntries().setOnError(new CCommException(CCommException.WS_SGBD_CLOSED, wMess));
				return 6;

			// Any other status throws with the subprogram, the status and the parameter count.
			default :
				throw this.buildNoResultException(this.getSpgmId(), wServerStatus, wNbParams);
		}
	}
}
