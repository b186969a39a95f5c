/*
 * Holds the parameters of one request as a key/value configuration, built in two steps. First,
 * initInstallParams copies installation values and the native server's prefixed parameters. Then
 * initConnexionParams stores the user, language, server and application values taken from the
 * request or from an existing client context. The typed getters read entries back under the keys
 * of CParamsName. The order matters because the user language and help location fall back to
 * install.lang and install.helpLocation, which getValue reports as empty when not yet stored.
 */
package com.ixvodex.x3web.wawebserver;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CConfig;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3.comm.client.ixvodex.CIxvodexContext;
import com.ixvodex.x3web.installparams.CInstallParams;

/**
 * Configuration d'une requête : paramètres d'installation et de connexion.<br>
 */
public class CRequestConfig extends CConfig
{

	//	  --------------   Variables   --------------
	private static final long serialVersionUID = -6962347016510364451L;

	//	  --------------   Constructeurs   --------------
	public CRequestConfig(ITracer aTracer)
	{
		super(aTracer);
	}


	//	  --------------   Requêteurs   --------------
	String getAdapiApplicationId()
	{
		return getStrParam(CParamsName.PARAM_ADX_ADAPIAPPLICATION);
	}

	String getAdxMainRuntime()
	{
		return getParam(CParamsName.PARAM_ADX_RUNNTIME_MAIN);
	}

	String getAdxServerHost()
	{
		return getStrParam(CParamsName.PARAM_ADX_SERVER);
	}

	String getAdxService()
	{
		return getStrParam(CParamsName.PARAM_ADX_SERVICE);
	}

	int getAdxServiceInt()
	{
		// Same key as getAdxService, read as an int through the inherited parser.
		return getIntParam(CParamsName.PARAM_ADX_SERVICE);
	}

	String getAdxSolutionId()
	{
		return getStrParam(CParamsName.PARAM_ADX_SOLUTION);
	}

	String getAdxUserId()
	{
		return getParam(CParamsName.PARAM_USER_USER);
	}

	String getCacheAdapiApplicationId()
	{
		return getStrParam(CParamsName.PARAM_ADX_ADAPIAPPLICATION_CACHE);
	}

	public String getInstallDataRoot()
	{
		return getStrParam(CParamsName.PARAM_INSTALL_APPROOT);
	}

	public String getInstallPgmRoot()
	{
		return getStrParam(CParamsName.PARAM_INSTALL_PGMROOT);
	}

	String getUserApplication()
	{
		return getStrParam(CParamsName.PARAM_USER_APPLICATION);
	}

	public String getUserLang()
	{
		return getStrParam(CParamsName.PARAM_USER_LANG);
	}

	@Deprecated
	public String getValue(String aParamName)
	{
		// Returns the stored value cast to String, or EMPTY when the key is absent; a non-String
		// value would make the cast throw ClassCastException.
		if (containsKey(aParamName)) return (String) get(aParamName);
		return CParamsName.EMPTY;
	}


	//	  --------------   Modifieurs   --------------
	public void initConnexionParams(CRequest aRequest, CIxvodexContext client)
	{
		if (client == null)
		{
			// Without a client context, the action value is the user, and parameters b to i give,
			// in order, password, language, date, server, port, application, login name and login
			// password.
			setConnectionParams(aRequest.getActionValueStr(), aRequest.getStringActionParam("b"), aRequest.getStringActionParam("c"),
					aRequest.getStringActionParam("d"), aRequest.getStringActionParam("e"), aRequest.getStringActionParam("f"),
					aRequest.getStringActionParam("g"), aRequest.getStringActionParam("h"), aRequest.getStringActionParam("i"));
		}
		else
		{
			// User, password and language come from the client context; params d to i are still
			// read from the request.
			setConnectionParams(client.getUserId(), client.getPassword(), client.getLanguage(), aRequest.getStringActionParam("d"),
					aRequest.getStringActionParam("e"), aRequest.getStringActionParam("f"), aRequest.getStringActionParam("g"),
					aRequest.getStringActionParam("h"), aRequest.getStringActionParam("i"));
		}
		// Read from the request in both branches; setUserHelpLocation calls equals on the help
		// location, so a null value there would throw.
		setRemoteAdress(aRequest.getStringActionParam(CParamsName.PARAM_REMOTEADDR));
		setUserHelpLocation(aRequest.getStringActionParam(CParamsName.PARAM_USER_HELPLOCATION));
	}

	public void initInstallParams()
	{
		// Kept only so the trace can show how many keys this method added.
		int wNbParamsBefore = size();
		CInstallParams wInstallParams = CWebAppSvc.getInstallParams();
		setParam(CParamsName.PARAM_INSTALL_LANGUAGE, wInstallParams.getLanguage());
		setParam(CParamsName.PARAM_INSTALL_PGMROOT, wInstallParams.getProgramRoot());
		setParam(CParamsName.PARAM_INSTALL_APPROOT, wInstallParams.getDataRoot());
		setParam(CParamsName.PARAM_INSTALL_VERSION, wInstallParams.getProperty("all.control.installvers"));
		setParam(CParamsName.PARAM_INSTALL_VERSNUM, wInstallParams.getProperty("all.control.installversnum"));
		setParam(CParamsName.PARAM_INSTALL_PATCH, wInstallParams.getProperty("all.control.installpatch"));
		setParam(CParamsName.PARAM_IXVODEX_VERSION, wInstallParams.getProperty("all.control.x3serververs"));
		setParam(CParamsName.PARAM_IXVODEX_PATCH, wInstallParams.getProperty("all.control.x3serverpatch"));
		// The prefix joins the native server prefix with the simple class name of CRequestSvc, and
		// the installation parameters under that prefix are then put into this configuration,
		// which can add keys beyond the eight set above.
		String wFullPrefixParam = CInstallParams.buildFullPrefixParam(CInstallParams.PREFIX_NATIVESERVER, CStringFacilities.getClasseName(CRequestSvc.class));
		wInstallParams.putPrefixedParamsInProperties(wFullPrefixParam, this, false);
		if (pTracer.isTraceDebugOn())
		{
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("initInstallParams");
			wTB.appendDescr("RootParam", new String[]{wInstallParams.getProgramRoot()});
			wTB.appendDescr("NbParamsBefore", wNbParamsBefore);
			wTB.appendDescr("NbParamsAfter", size());
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}

	void setAdapiApplicationId(String aAdapiApplicationId)
	{
		setNewParam(CParamsName.PARAM_ADX_ADAPIAPPLICATION, aAdapiApplicationId);
	}

	/**
	 * Stores host and port as one "host:port" string, e.g. "srv" and 1801 give "srv:1801".
	 */
	void setAdxMainRuntime(String aHostName, int aPort)
	{
		setNewParam(CParamsName.PARAM_ADX_RUNNTIME_MAIN, aHostName + ':' + aPort);
	}

	void setAdxSolutionId(String aSolutionId)
	{
		setNewParam(CParamsName.PARAM_ADX_SOLUTION, aSolutionId);
	}

	void setCacheAdapiApplicationId(String aAdapiApplicationId)
	{
		setNewParam(CParamsName.PARAM_ADX_ADAPIAPPLICATION_CACHE, aAdapiApplicationId);
	}

	private void setConnectionParams(String aUser, String aPassword, String aLang, String aDate, String aServer, String aService, String aApplication, String aLoginName, String aLoginPassword)
	{
		int wNbParamsBefore = size();
		setNewParam(CParamsName.PARAM_USER_USER, aUser);
		setNewParam(CParamsName.PARAM_USER_PASSWORD, aPassword);
		// An empty language falls back to install.lang, e.g. "" with install.lang "FRA" stores
		// "FRA"; before initInstallParams has run the fallback is EMPTY, and a null aLang throws.
		setNewParam(CParamsName.PARAM_USER_LANG, aLang.equals(CParamsName.EMPTY) ? getValue(CParamsName.PARAM_INSTALL_LANGUAGE) : aLang);
		setParam(CParamsName.PARAM_USER_DATE, aDate);
		setParam(CParamsName.PARAM_ADX_SERVER, aServer);
		setParam(CParamsName.PARAM_ADX_SERVICE, aService);
		setParam(CParamsName.PARAM_USER_APPLICATION, aApplication);
		setParam(CParamsName.PARAM_USER_LOGINNAME, aLoginName);
		setParam(CParamsName.PARAM_USER_LOGINPASSWORD, aLoginPassword);
		if (pTracer.traceLevelFilter(9))
		{
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("setConnectionParams");
			wTB.appendDescr("NbParamsBefore", wNbParamsBefore);
			wTB.appendDescr("NbParamsAfter", size());
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}

	public void setRemoteAdress(String aAddress)
	{
		setParam(CParamsName.PARAM_REMOTEADDR, aAddress);
	}

	private void setUserHelpLocation(String aHelpLocation)
	{
		// Same fallback rule as the language: an empty value takes install.helpLocation, or EMPTY
		// when that key is absent.
		if (aHelpLocation.equals(CParamsName.EMPTY))
		{
			setParam(CParamsName.PARAM_USER_HELPLOCATION, getValue(CParamsName.PARAM_INSTALL_HELPLOCATION));
		}
		else
		{
			setParam(CParamsName.PARAM_USER_HELPLOCATION, aHelpLocation);
		}
	}

	public void setWebServerConnexionId(String aConnexionId)
	{
		setParam(CParamsName.PARAM_WEBSRV_CNXID, aConnexionId);
	}


	//	  --------------   Méthodes   --------------
	public String traceConfig()
	{
		return super.toStringFormated(" %s=[%s]");
	}
}
