/*
 * Builds the shared context for the web service client and dispatches each service operation.
 * newTsvcServer assembles a config from the tracer and install params, resources in the config
 * language and a CTsvcContext, and then the server itself. The constructor creates a map of
 * callers and a Log4j logger. Each call or describe method takes a list, object or subprogram
 * caller from the map, builds the matching CTsvcRequest subclass and runs it through exec, which
 * copies the request duration onto the result. Exceptions are caught and turned into a KO
 * CTsvcResult, so these methods return a result instead of throwing, and trace steps bracket them
 * when tracing is on.
 */
package com.ixvodex.x3web.wawststserver.main;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.IFormatedLog;
import com.ixvodex.x3web.installparams.CInstallParams;
import com.ixvodex.x3web.wawststserver.common.CTsvcConfig;
import com.ixvodex.x3web.wawststserver.common.CTsvcContext;
import com.ixvodex.x3web.wawststserver.common.CTsvcLog4jLogger;
import com.ixvodex.x3web.wawststserver.common.CTsvcObject;
import com.ixvodex.x3web.wawststserver.common.CTsvcResources;

import java.util.Properties;

/**
 * <p>
 * ClasseContenantLaFactory
 * </p>
 */
public class CTsvcServer extends CTsvcObject
{

	/// Mode interne : en l'occurence logger et traces local
	public static final boolean MODE_LOCAL = true;

	/// Les appelants
	CTsvcMapOfCallers pCallersMap;

	/// Logger Log4J
	CTsvcLog4jLogger pLog4jLogger;


	public static CTsvcServer newTsvcServer(IFormatedLog aLog, ITracer aTracer, CInstallParams aInstallParams)
			throws Exception
	{
		// Passes !MODE_LOCAL, that is false, so this shorthand always builds a server in non-local
		// mode.
		return newTsvcServer(aLog, aTracer, aInstallParams, !MODE_LOCAL);
	}
	
	/**
	 * The steps run in this order because the resources need the language read from the config,
	 * and the context needs both the config and the resources. Any failure propagates as an
	 * Exception.
	 */
	public static CTsvcServer newTsvcServer(IFormatedLog aLog, ITracer aTracer, CInstallParams aInstallParams, boolean aModeLocal) throws Exception
	{
		// ------ Config interne
		CTsvcConfig wTsvcConfig = new CTsvcConfig(aTracer, aInstallParams);

		// ------ Resources
		CTsvcResources wTsvcResources = new CTsvcResources(wTsvcConfig.getLanguage());

		// ------ Contexte pour sousobjets
		CTsvcContext wTsvcContext = new CTsvcContext(aModeLocal, aLog, aTracer, wTsvcResources, wTsvcConfig);

		// ------ Création proprement dite
		return new CTsvcServer(wTsvcContext);
	}
	
	/**
	 * Constructeur
	 * @param aCtx
	 * @throws Exception
	 */
	public CTsvcServer(CTsvcContext aCtx) throws Exception
	{
		// initTsvcServer runs inside the constructor, so pCallersMap and pLog4jLogger are set
		// before any call method can be used, and an exception there aborts construction.
		super(aCtx);

		// ---------- Inits des sous objets
		initTsvcServer(aCtx);
	}

	/**
	 * Adds the base description first, then the callers map and the logger, so both must already
	 * be initialized.
	 */
	public StringBuilder addDescrInSB(StringBuilder aSB, String aSep)
	{
		super.addDescrInSB(aSB, aSep);
		pCallersMap.addDescrInSB(aSB, aSep);
		pLog4jLogger.addDescrInSB(aSB, aSep);
		return aSB;
	}

	/**
	 * Description de l'objet dans le buffer de trace
	 * 
	 * @param aTB
	 */
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB)
	{
		super.addDescrInTB(aTB);
		return aTB;
	}

	/**
	 * Appel d'une LIST
	 * @param aPublicName
	 */
	public CTsvcResult callQuery(CTsvcHeaderCtx aHeaderCtx, String aPublicName, Properties aCriterias, int aNbLines)
	{
		// The step opened here is closed after the try/catch, and the catch takes every Exception,
		// so the end step is reached on both the success and the failure path.
		if (traceOn())
		{
			traceBeginStep("callQuery");
			// Logs the criteria count, or the text "null" when no Properties were given.
			traceWriteDescr("NbCriterias", aCriterias != null ? String.valueOf(aCriterias.size()) : "null");
		}

		CTsvcResult wTsvcResult;
		try
		{
			//--- Récup bon appelant
			CTsvcCaller wTsvcCaller = pCallersMap.getCaller(CTsvcCallerList.class);
			if (traceOn())
			{
				traceWriteDescr("TsvcCaller", wTsvcCaller.toStringDescr());
			}

			//--- Création de la requete
			CTsvcRequest wRequestSpgm = new CTsvcRequestObjectList(getCtx(), wTsvcCaller, aHeaderCtx, aPublicName, 
					aCriterias, aNbLines);

			//--- Execution
			wTsvcResult = exec(wRequestSpgm);
		}
		catch (Exception e)
		{
			traceWrite(e);
			// The result built here wraps the exception as a KO answer whose messages come from e,
			// so callers check isOK instead of catching.
			wTsvcResult = CTsvcResult.newTsvcResult(this, e, "LIST");
		}

		if (traceOn())
		{
			traceEndStep();
		}

		return wTsvcResult;
	}

	/**
	 * Appel d'un DELETE
	 * @param aPublicName
	 */
	public CTsvcResult callObjectDelete(CTsvcHeaderCtx aHeaderCtx, String aPublicName, Properties aKeys)
	{
		if (traceOn())
		{
			traceBeginStep("callObjectDelete");
			traceWriteDescr("NbKeys", aKeys != null ? String.valueOf(aKeys.size()) : "null");
		}

		CTsvcResult wTsvcResult;
		try
		{
			//--- Récup bon appelant
			CTsvcCaller wTsvcCaller = pCallersMap.getCaller(CTsvcCallerObject.class);
			if (traceOn())
			{
				traceWriteDescr("TsvcCaller", wTsvcCaller.toStringDescr());
			}

			//--- Création de la requete
			CTsvcRequest wRequestSpgm = new CTsvcRequestObjectDelete(getCtx(), wTsvcCaller, aHeaderCtx, aPublicName,
					aKeys);

			//--- Execution
			wTsvcResult = exec(wRequestSpgm);
		}
		catch (Exception e)
		{
			if (traceOn())
			{
				traceWrite(e);
			}
			// Same conversion as in callQuery, but the exception is traced only when tracing is
			// on.
			wTsvcResult = CTsvcResult.newTsvcResult(this, e, "DELETE");
		}

		if (traceOn())
		{
			traceEndStep();
		}

		return wTsvcResult;
	}

	/**
	 * Appel d'un MODIFY
	 * @param aPublicName
	 */
	public CTsvcResult callObjectModify(CTsvcHeaderCtx aHeaderCtx, String aPublicName, Properties aKeys,
			String aInputXml)
	{
		if (traceOn())
		{
			traceBeginStep("callObjectModify");
			traceWriteDescr("NbKeys", aKeys != null ? String.valueOf(aKeys.size()) : "null");
		}

		CTsvcResult wTsvcResult;
		try
		{
			//--- Récup bon appelant
			CTsvcCaller wTsvcCaller = pCallersMap.getCaller(CTsvcCallerObject.class);
			if (traceOn())
			{
				traceWriteDescr("TsvcCaller", wTsvcCaller.toStringDescr());
			}

			//--- Création de la requete
			CTsvcRequest wRequestSpgm = new CTsvcRequestObjectModify(getCtx(), wTsvcCaller, aHeaderCtx, aPublicName,
					aKeys, aInputXml);

			//--- Execution
			wTsvcResult = exec(wRequestSpgm);
		}
		catch (Exception e)
		{
			if (traceOn())
			{
				traceWrite(e);
			}
			wTsvcResult = CTsvcResult.newTsvcResult(this, e, "MODIFY");
		}

		if (traceOn())
		{
			traceEndStep();
		}

		return wTsvcResult;
	}

	/**
	 * Appel d'un READ
	 * @param aPublicName
	 */
	public CTsvcResult callObjectRead(CTsvcHeaderCtx aHeaderCtx, String aPublicName, Properties aKeys)
	{
		if (traceOn())
		{
			traceBeginStep("callObjectRead");
			traceWriteDescr("NbKeys", aKeys != null ? String.valueOf(aKeys.size()) : "null");
		}

		CTsvcResult wTsvcResult;
		try
		{
			//--- Récup bon appelant
			CTsvcCaller wTsvcCaller = pCallersMap.getCaller(CTsvcCallerObject.class);
			if (traceOn())
			{
				traceWriteDescr("TsvcCaller", wTsvcCaller.toStringDescr());
			}

			//--- Création de la requete
			CTsvcRequest wRequestSpgm = new CTsvcRequestObjectRead(getCtx(), wTsvcCaller, aHeaderCtx, aPublicName, aKeys);

			//--- Execution
			wTsvcResult = exec(wRequestSpgm);
		}
		catch (Exception e)
		{
			if (traceOn())
			{
				traceWrite(e);
			}
			wTsvcResult = CTsvcResult.newTsvcResult(this, e, "READ");
		}

		if (traceOn())
		{
			traceEndStep();
		}

		return wTsvcResult;
	}
	
	/**
	 * Appel d'un action X
	 * @param aHeaderCtx
	 * @param aPublicName
	 * @param aAction
	 * @param aKeys
	 * @param aInputXml
	 */
	public CTsvcResult callObjectActionX(CTsvcHeaderCtx aHeaderCtx, String aPublicName, String aAction, Properties aKeys, String aInputXml)
	{
		if (traceOn())
		{
			traceBeginStep("callObjectActionX");
			// Traces the action code instead of a key count.
			traceWriteDescr("aAction", aAction);
		}

		CTsvcResult wTsvcResult;
		try
		{
			//--- Récup bon appelant
			CTsvcCaller wTsvcCaller = pCallersMap.getCaller(CTsvcCallerObject.class);
			if (traceOn())
			{
				traceWriteDescr("TsvcCaller", wTsvcCaller.toStringDescr());
			}

			//--- Création de la requete
			CTsvcRequest wRequestSpgm = new CTsvcRequestObjectActionX(getCtx(), wTsvcCaller, aHeaderCtx, aPublicName, aAction, aKeys, aInputXml);

			//--- Execution
			wTsvcResult = exec(wRequestSpgm);
		}
		catch (Exception e)
		{
			if (traceOn())
			{
				traceWrite(e);
			}
			// The label joins a fixed prefix with the action, so an action named VALID gives
			// "ACTIONX:VALID".
			wTsvcResult = CTsvcResult.newTsvcResult(this, e, "ACTIONX:"+aAction);
		}

		if (traceOn())
		{
			traceEndStep();
		}

		return wTsvcResult;
	}
	
	/**
	 * Appel d'un CREATE
	 * @param aPublicName
	 */
	public CTsvcResult callObjectCreate(CTsvcHeaderCtx aHeaderCtx, String aPublicName, String aInputXml)
	{
		if (traceOn())
		{
			traceBeginStep("callObjectCreate");
		}

		CTsvcResult wTsvcResult;
		try
		{
			//--- Récup bon appelant
			CTsvcCaller wTsvcCaller = pCallersMap.getCaller(CTsvcCallerObject.class);
			if (traceOn())
			{
				traceWriteDescr("TsvcCaller", wTsvcCaller.toStringDescr());
			}

			//--- Création de la requete
			CTsvcRequest wRequestSpgm = new CTsvcRequestObjectCreate(getCtx(), wTsvcCaller, aHeaderCtx, aPublicName, aInputXml);

			//--- Execution
			wTsvcResult = exec(wRequestSpgm);
		}
		catch (Exception e)
		{
			if (traceOn())
			{
				traceWrite(e);
			}
			wTsvcResult = CTsvcResult.newTsvcResult(this, e, "CREATE");
		}

		if (traceOn())
		{
			traceEndStep();
		}

		return wTsvcResult;
	}

	/**
	 * Appel d'un EXEC
	 * @param aPublicName
	 */
	public CTsvcResult callSpgm(CTsvcHeaderCtx aHeaderCtx, String aPublicName, String aInputXml)
	{
		if (traceOn())
		{
			traceBeginStep("callSpgm");
		}

		CTsvcResult wTsvcResult;
		try
		{
			//--- Récup bon appelant
			CTsvcCaller wTsvcCaller = pCallersMap.getCaller(CTsvcCallerSpgm.class);
			if (traceOn())
			{
				traceWriteDescr("TsvcCaller", wTsvcCaller.toStringDescr());
			}

			//--- Création de la requete
			CTsvcRequest wRequestSpgm = new CTsvcRequestSpgm(getCtx(), wTsvcCaller, aHeaderCtx, aPublicName, aInputXml);

			//--- Execution
			wTsvcResult = exec(wRequestSpgm);
		}
		catch (Exception e)
		{
			if (traceOn())
			{
				traceWrite(e);
			}
			wTsvcResult = CTsvcResult.newTsvcResult(this, e, "EXEC");
		}

		if (traceOn())
		{
			traceEndStep();
		}

		return wTsvcResult;
	}

	public void dispose()
	{
	}

	/**
	 * Execution de la request avec traces
	 * @param aTsvcRequest
	 * @throws Exception
	 */
	private CTsvcResult exec(CTsvcRequest aTsvcRequest) throws Exception
	{
		if (traceOn())
		{
			traceBeginStep("CTsvcServer.exec");
			traceWriteDescr("Action", aTsvcRequest.getActionCode());
			traceWriteDescr("PublicName", aTsvcRequest.getPublicName());
		}
		// The request runs itself and builds the result; any exception propagates to the call
		// method, which converts it.
		CTsvcResult wTsvcResult = aTsvcRequest.exec();
		if (traceOn())
		{
			traceEndStep();
		}

		// Copied only after a successful exec, so results built in the catch blocks keep a client
		// duration of 0.
		wTsvcResult.setTsvcClientDuration(aTsvcRequest.getDuration());

		traceWrite(wTsvcResult.toStringDescr());

		if (traceOn())
		{
			traceEndStep();
		}
		
		return wTsvcResult;
	}

	/**
	 * Accesseur la description de la liste
	 * @param aPublicName
	 */
	public CTsvcResult getListDescription(CTsvcHeaderCtx aHeaderCtx, String aPublicName)
	{
		if (traceOn())
		{
			traceBeginStep("getListDescription");
		}

		CTsvcResult wTsvcResult;
		try
		{
			//--- Récup bon appelant
			CTsvcCaller wTsvcCaller = pCallersMap.getCaller(CTsvcCallerList.class);
			if (traceOn())
			{
				traceWriteDescr("TsvcCaller", wTsvcCaller.toStringDescr());
			}

			//--- Création de la requete
			CTsvcRequest wRequestObjectList = new CTsvcRequestObjectListDescr(getCtx(), wTsvcCaller, aHeaderCtx, aPublicName);

			//--- Execution
			wTsvcResult = exec(wRequestObjectList);
		}
		catch (Exception e)
		{
			if (traceOn())
			{
				traceWrite(e);
			}
			wTsvcResult = CTsvcResult.newTsvcResult(this, e, "GETDESCRLIST");
		}

		if (traceOn())
		{
			traceEndStep();
		}

		return wTsvcResult;
	}

	/**
	 * Accesseur la description de l'objet
	 * @param aPublicName
	 */
	public CTsvcResult getObjectDescription(CTsvcHeaderCtx aHeaderCtx, String aPublicName)
	{
		if (traceOn())
		{
			traceBeginStep("getObjectDescription");
		}

		CTsvcResult wTsvcResult;
		try
		{
			//--- Récup bon appelant
			CTsvcCaller wTsvcCaller = pCallersMap.getCaller(CTsvcCallerObject.class);
			if (traceOn())
			{
				traceWriteDescr("TsvcCaller", wTsvcCaller.toStringDescr());
			}

			//--- Création de la requete
			CTsvcRequest wRequestSpgm = new CTsvcRequestObjectFormDescr(getCtx(), wTsvcCaller, aHeaderCtx, aPublicName);

			//--- Execution
			wTsvcResult = exec(wRequestSpgm);
		}
		catch (Exception e)
		{
			if (traceOn())
			{
				traceWrite(e);
			}
			wTsvcResult = CTsvcResult.newTsvcResult(this, e, "GETDESCROBJ");
		}

		if (traceOn())
		{
			traceEndStep();
		}

		return wTsvcResult;
	}

	/**
	 * Accesseur la description d'un SPGM
	 * @param aPublicName
	 */
	public CTsvcResult getSpgmDescription(CTsvcHeaderCtx aHeaderCtx, String aPublicName)
	{
		if (traceOn())
		{
			traceBeginStep("getSpgmDescription");
		}

		CTsvcResult wTsvcResult;
		try
		{
			//--- Récup bon appelant
			CTsvcCaller wTsvcCaller = pCallersMap.getCaller(CTsvcCallerSpgm.class);
			if (traceOn())
			{
				traceWriteDescr("TsvcCaller", wTsvcCaller.toStringDescr());
			}

			//--- Création de la requete
			CTsvcRequest wRequestSpgm = new CTsvcRequestSpgmDescr(getCtx(), wTsvcCaller, aHeaderCtx, aPublicName);

			//--- Execution
			wTsvcResult = exec(wRequestSpgm);
		}
		catch (Exception e)
		{
			traceWrite(e);
			wTsvcResult = CTsvcResult.newTsvcResult(this, e, "GETDESCRSPGM");
		}

		if (traceOn())
		{
			traceEndStep();
		}

		return wTsvcResult;
	}

	public Properties getWebServicesUrls(String aRequestURL)
	{
		// Delegates to the callers map, which derives the URLs from the given request URL.
		return pCallersMap.getWebServicesUrls(aRequestURL);
	}

	/**
	 * Initialisation des sous objets
	 * @param aCtx
	 * @throws Exception
	 */
	public void initTsvcServer(CTsvcContext aCtx) throws Exception
	{

		if (traceOn())
		{
			traceBeginStep("initTsvcServer");
		}

		// ------- Les attributs
		pCallersMap = new CTsvcMapOfCallers(aCtx);
		pLog4jLogger = new CTsvcLog4jLogger(aCtx);

		if (traceOn())
		{
			traceEndStep();
		}

	}

	/**
	 * Reinit les adresses des endpoints
	 */
	public void reinitEndpointAddress() throws Exception
	{
		if (traceOn())
		{
			traceBeginStep("initEndpointAddress");
		}
		
		// Unlike the call methods, an exception here is not converted into a result and propagates
		// to the caller.
		pCallersMap.reinitEndpointAddress();
		
		if (traceOn())
		{
			traceEndStep();
		}
	}
}
