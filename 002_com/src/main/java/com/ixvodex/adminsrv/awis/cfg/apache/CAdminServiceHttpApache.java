package com.ixvodex.adminsrv.awis.cfg.apache;

import com.ixvodex.adminsrv.awis.main.CAdminConfigAwis;
import com.ixvodex.adminsrv.awis.main.CAdminFileContext;
import com.ixvodex.adminsrv.awis.main.CAdminManagerConfig;
import com.ixvodex.adminsrv.awis.main.CAdminManagerServices;
import com.ixvodex.adminsrv.commons.CAdminAbstractService;
import com.ixvodex.adminsrv.commons.CAdminContext;
import com.ixvodex.adminsrv.commons.CAdminError;
import com.ixvodex.adminsrv.commons.CAdminException;
import com.ixvodex.adminsrv.commons.CAdminProcessorMdl;
import com.ixvodex.util.CException;
import com.ixvodex.util.CXDomUtils;
import com.ixvodex.util.CXOSCommand;

import java.util.StringTokenizer;

import org.w3c.dom.Element;

/**
 * Gestion du service Apache HTTP.
 * 
 */
public class CAdminServiceHttpApache extends CAdminAbstractService
{

	// Toutes ces constantes correspondent aux messages affiche sur stdout par le
	// script

	// apache install. Meme si l'on a un code de sortie de ce script on recherche
	// un succes

	/**
	 * Texte de debut d'installation, pour indiquer qu'il est bien pris en compte si
	 * aucun retour (service deja installe et demarre)
	 */
	private static final String APACHE_INSTALLING = "Installing";

	/**
	 * Erreurs reportees, stdout vers stderr
	 */
	private static final String APACHE_REPORTED = "Errors reported here";

	/**
	 * Succes d'installation. Pour les echecs on demande une gestion des codes
	 * retour.
	 */
	private static final String APACHE_SUCCESS = "successfully installed";

	/**
	 * Indication de patch du httpc.conf. Eliminer car erreur error 1 si le script
	 * http-apache-patch est en erreur, si necessaire.
	 */
	private static final String APACHE_TESTING = "Testing httpd.conf";

	/**
	 * Les sorties avec le prefixe WARN sont des messages sans consequences
	 */
	private static final String APACHE_WARN = "[warn]";

	/**
	 * Sorties systeme standards corrrespondant aux retours normaux de l'utilisation du
	 * service (start ou installation).
	 */
	private static final String APACHE_NOERRS[] = { 	//
			APACHE_WARN, // <- Patchage du httpd transparent
			APACHE_INSTALLING, // <- Installation HTTPD
			APACHE_SUCCESS, // <- Installation ok
			APACHE_TESTING, // <- Patchage du httpd transparent
			APACHE_REPORTED, // <- Erreurs reportees, stdout vers stderr
	};

	/**
	 * Identifiant de log pour l'erreur d'une ligne d'erreur.
	 */
	private static final String MESS_ERR_LINE = "The %dth line of the StdErr output is an error line : [%s]";

	/**
	 * Identifiant du service Apache.
	 */
	static final String SERVICE_ID = "apache";

	/**
	 * référence au contexte.
	 */
	private CAdminFileContext pAdminFileContext;

	/**
	 * Identifiant de reponse de l'etat du service httpd.
	 */
	private static final String HTTPD_RESPONSE_ID = "APACHE_HTTPD";

	/**
	 * Constructeur.
	 * 
	 * @param aContext
	 *            contexte courant
	 * @param aManager
	 *            le manager de services
	 * @param aProcessorMdl
	 *            Le processor associe
	 * @throws Exception
	 *             exceptions possibles
	 */
	public CAdminServiceHttpApache(CAdminContext aContext, CAdminManagerServices aManager,
		CAdminProcessorMdl aProcessorMdl) throws Exception
	{
		super(aContext, aManager, aProcessorMdl, SERVICE_ID);
		// The cast requires the context to supply a CAdminFileContext; any other file context
		// fails here with a ClassCastException.
		pAdminFileContext = (CAdminFileContext) aContext.getFileContext();
	}

    /**
     * L'operation GetInfos
     * 
     * @param wRootService
     *            node de retour qui contiendra les infos sur ce service
     * @throws Exception
     *             exceptions possibles
     */
	@Override
	public void getInfos(Element wRootService) throws Exception
	{
		logBeginStep("GetInfos Apache");

		getState(wRootService);
		pAdminFileContext.getServicesInfos().appendClonedServiceInfos(wRootService,
				SERVICE_ID);

		logEndStep();
	}

	/**
	 * gere le cas du nom de service qui serait modifie - afin de deregistrer l'ancien service
	 */
	private String getOldServiceName() throws Exception
	{
		CAdminConfigAwis wConfig = (CAdminConfigAwis) getAdminConfig();

		// The old name is used only when an old configuration exists and the service name property
		// changed. The uninstall script then receives the name the service was registered under,
		// not the new one.
		boolean wIsServiceNameModified = wConfig.hasOldConfig()
				&& wConfig.isPropertyModified("all.apache.apacheservicename");

		logWriteDescr("IsServiceNameModified", String.valueOf(wIsServiceNameModified));

		String wServiceName = wIsServiceNameModified ? wConfig.getOldApacheServiceName()
				: wConfig.getApacheServiceName();
		String wLib = wIsServiceNameModified ? "OldServiceName" : "ServiceName";
		logWriteDescr(wLib, wServiceName);

		if( wIsServiceNameModified )
			logWriteDescr("ServiceName", wConfig.getApacheServiceName());

		return wServiceName;
	}

	/**
	 * Operation GetState
	 * 
	 * @param aNodeService
	 *            le noeud d'accueil du service
	 * @throws Exception
	 *             exceptions System possibles
	 */
	@Override
	public void getState(Element aNodeService) throws Exception
	{
		logBeginStep("GetState Apache");
		//
		// Retourne l'etat du service, sans attribut
		CAdminManagerConfig wConfigMgr = (CAdminManagerConfig) getContext()
				.getListOfManager().getManager(CAdminManagerConfig.class);
		CAdminConfigAwis wAdminParameters = wConfigMgr.getConfig(false);

		String wServiceOsName = wAdminParameters.getApacheServiceName();
		boolean wIsSystemWindows = wAdminParameters.isSystemWindows();
		logWriteDescr("IsSystemWindows", wIsSystemWindows);

		// Windows queries the OS service by its configured name. Unix runs the state shell script
		// instead and uses the fixed label "Apache Httpd".
		if( wIsSystemWindows )
		{
			getState(aNodeService, wServiceOsName, HTTPD_RESPONSE_ID);
		}
		else
		{
			getUnixApacheState(aNodeService, "Apache Httpd");
		}

		logEndStep();
	}

	/**
	 * Obtention du status d'Apache httpd pour les versions unix.
	 * 
	 * @param wNodeService
	 *            retour normal pretrocompatible 3.x
	 * @param aServiceOsName
	 *            nom du service utilise dans les libelles
	 * @throws Exception
	 *             exceptions possible
	 */
	protected void getUnixApacheState(Element wNodeService, String aServiceOsName)
			throws Exception
	{
		logBeginStep("State of Apache");

		String wStatus = null;
		String wInfo = null;

		Element wNodeSTate = createChildElemt(wNodeService, "state");
		// Sorties standard sur la console si stderr
		boolean wStdOutputOk = true; // optimiste (pas d'erreurs)
		if( isManagedServices() )
		{
			try
			{
				CXOSCommand wResult = runShell(pAdminFileContext
						.getNameShellApacheState());
				wStdOutputOk = !wResult.hasRunStdOutputErr();
				logWriteDescr("StdOutputOk", wStdOutputOk);
				// A non-zero exit gives "ko". Otherwise only the text "APACHE_HTTPD STARTED" in
				// stdout means "run"; a null or other stdout gives "stop".
				if( wResult.isExitOk() )
				{
					// Pretrocompatibilite
					String wStdOutput = wResult.getRunStdOutput();

					boolean wLaunched = (wStdOutput != null)
							&& (wStdOutput.indexOf("APACHE_HTTPD STARTED") > -1);
					wStatus = wLaunched ? "run" : "stop";
					String wInfoKey = wLaunched ? "service.state.started"
							: "service.state.stopped";
					wInfo = getContext().getResources().getLabel(wInfoKey, aServiceOsName);
				}
				else
				{
					wStatus = "ko";
					wInfo = getContext().getResources().getLabel("service.state.notok",
							aServiceOsName);
				}
			}
			catch( Exception e )
			{
				logWrite(e);
				wStatus = "ko";
				wInfo = getContext().getResources().getLabel("service.state.notok",
						aServiceOsName);
				CXDomUtils.appendTextChildElmt(wNodeSTate, "exception",
						CException.eMiniInString(e));
			}
		}
		else
		{
			// When services are not managed, no script is run and the status is "notmanaged".
			wStatus = "notmanaged";
			wInfo = "Unable to get unix Apache httpd  server state.";
		}

		wNodeSTate.setAttribute("status", wStatus);
		CXDomUtils.appendTextChildElmt(wNodeSTate, "info", wInfo);

		logWriteDescr("status", wStatus);
		logWriteDescr("info", wInfo);
		logEndStep();
	}

	/**
	 * Loop on every line of the StdErr output to find an error line.
	 * 
	 * @param aStdErr
	 *            the StdErr output
	 * @return true as soon as we find an error line
	 */
	private boolean hasErrInStdErr(String aStdErr)
	{
		// Lines are split on '\n' only, and the tokenizer skips empty lines. The counter is
		// 1-based for the log message. The scan stops at the first error line.
		StringTokenizer wST = new StringTokenizer(aStdErr, "\n");
		logWriteDescr("Nb lines in StdErr", wST.countTokens());
		int wI = 0;
		while (wST.hasMoreTokens())
		{
			String wLine = wST.nextToken();
			wI++;
			if( hasErrInStdErrLine(wLine) )
			{
				logWrite(MESS_ERR_LINE, wI, wLine);
				return true;
			}
		}
		return false;
	}

	/**
	 * Determine si une ligne de retour est vraiment une erreur TRUE si cette ligne n'est
	 * pas dans la liste des consequences sans effet (ou warnings) de l'appel d'un service
	 * Apache
	 * 
	 * @param aStdErrLine
	 *            la ligne en question
	 * @return TRUE ssi cette ligne signale une erreur vraiment importante
	 */
	private boolean hasErrInStdErrLine(String aStdErrLine)
	{
		// A line counts as an error unless it contains one of the tolerated markers anywhere. For
		// example, "[warn] NameVirtualHost ..." is ignored, while "Syntax error on line 3" returns
		// true. Empty lines are never errors.
		if( aStdErrLine == null || aStdErrLine.length() == 0 )
		{
			return false;
		}
		int wMax = APACHE_NOERRS.length;
		for (int wI = 0; wI < wMax; wI++)
		{
			if( aStdErrLine.indexOf(APACHE_NOERRS[wI]) != -1 )
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Operation Install.
	 * 
	 * @param aParam
	 *            argument passe en parametre (non utilise)
	 * @exception Exception
	 *                si erreurs
	 * @return vrai si aucune erreur detectee
	 */
	@Override
	public boolean install(String aParam) throws Exception
	{
		logBeginStep("Install service httpd Apache");

		boolean wStdOutputOk = true;
		if( isManagedServices() )
		{
			// The install script runs only for embedded softs. Otherwise a warning is added and
			// true is returned, since Apache is not installed by this service.
			if( isEmbededSofts() )
			{
				CXOSCommand wXOSCommand = runShellFail(pAdminFileContext
						.getNameShellApacheInstall());
				wStdOutputOk = !wXOSCommand.hasRunStdOutputErr();
				logWriteDescr("StdOutputOk", wStdOutputOk);
			}
			else
			{
				logWrite("Softs are not embeded, Apache is already installed.");
				addMsgWarning("srvc.nomethod", "install", getId());
			}
		}
		logEndStep();
		// The result reflects only whether the script wrote to stderr; in this method, stderr
		// lines are not filtered for warnings.
		return wStdOutputOk;
	}

	private boolean isEmbededSofts() throws Exception
	{
		boolean wSoftsEmbeded = ((CAdminConfigAwis) getAdminConfig()).isEmbededSofts();
		logWriteDescr("SoftsEmbeded", wSoftsEmbeded);
		return wSoftsEmbeded;
	}


	private boolean isManagedServices() throws Exception
	{
		boolean wManagedServices = ((CAdminConfigAwis) getAdminConfig())
				.isManagedServices();
		logWriteDescr("ManagedServices", wManagedServices);
		return wManagedServices;
	}

	/**
	 * Operation start du service.
	 * 
	 * @param aParam
	 *            non utilise
	 * @exception Exception
	 *                si erreurs
	 * @return Retourne vrai s'il ne s'est rien passe d'anormal
	 */
	@Override
	public boolean start(String aParam) throws Exception
	{
		logBeginStep("Start service Apache httpd");
		//
		boolean wOutputsOk = true;
		if( isManagedServices() )
		{
			try
			{
				CXOSCommand wXOSCommand = runShell(pAdminFileContext
						.getNameShellApacheStart());
				wOutputsOk = validOutputs(wXOSCommand);
				// On failure the error is formatted with the command line, the exit value and the
				// exit string. A label replaces an empty or null error message so the text is
				// never blank.
				if( !wOutputsOk )
				{
					String wErrMess = wXOSCommand.getErrMess();
					if( wErrMess == null || wErrMess.length() == 0 )
					{
						wErrMess = getContext().getResources().getLabel(
								"cmd.run.no.stderr");
					}
					CAdminError.errFormatedPost("cfg.cmd.runerr",
							wXOSCommand.getCommandLine(), wXOSCommand.getRunExitValue(),
							wXOSCommand.getRunExitString(), wErrMess);
				}
			}
			catch( CAdminException e )
			{
				// The same exception is rethrown, enriched with the current request id, or "???"
				// when no request is in progress.
				String wRequestId = getContext().hasCurrentRequest() ? getContext()
						.getCurrentRequest().getID() : "???";
				e.addComplement(new CAdminException(getContext().getResources(),
						"cfg.cmd.service", wRequestId));
				throw e;
			}

			logWriteDescr("isOutputsOk", wOutputsOk);
		}
		logEndStep();
		return wOutputsOk;
	}

	/**
	 * Operation stop du service.
	 * 
	 * @param aParam
	 *            non utilise
	 * @exception Exception
	 *                si erreurs
	 * @return vrai si rien ne s'est passe d'anormal
	 */
	@Override
	public boolean stop(String aParam) throws Exception
	{
		logBeginStep("Stop service http APACHE");
		boolean wOutputsOk = true;
		if( isManagedServices() )
		{
			// Unlike start, no request context is added to exceptions here; they propagate
			// unchanged.
			CXOSCommand wXOSCommand = runShell(pAdminFileContext.getNameShellApacheStop());
			wOutputsOk = validOutputs(wXOSCommand);
			logWriteDescr("isOutputsOk", wOutputsOk);
		}
		logEndStep();
		return wOutputsOk;
	}

	/**
	 * Operation Uninstall.
	 * 
	 * @param aParam
	 *            argument passe en parametre (non utilise)
	 * @exception Exception
	 *                si erreurs
	 * @return toujours vrai
	 */
	@Override
	public boolean uninstall(String aParam) throws Exception
	{
		// Methode de desinstallation du service, sans attribut

		logBeginStep("Uninstall service httpd Apache");
		boolean wStdOutputOk = true;
		if( isManagedServices() )
		{
			if( isEmbededSofts() )
			{
				// The old service name is passed when the name was changed, so the script targets
				// the registered service.
				CXOSCommand wXOSCommand = runShell(
						pAdminFileContext.getNameShellApacheUninstall(),
						getOldServiceName());
				wStdOutputOk = !wXOSCommand.hasRunStdOutputErr();
				logWriteDescr("StdOutputOk", wStdOutputOk);
			}
			else
			{
				logWrite("Softs are not embeded, Apache is not uninstalled.");
				addMsgWarning("srvc.nomethod", "unInstall", getId());
			}
		}
		logEndStep();
		// le resultat du script est ignore
		return true;
	}

	/**
	 * Soit il n'y a rien dans STDErr Soit il n'y a que des lignes d'erreur sans gravite
	 * (telles que des warnings).
	 * 
	 * @param aXOSCommand
	 *            la commande possedant un objet retour
	 * @return TRUE si les sorties sont vides ou ne contienne essentiellement que des
	 *         warnings et aucune erreur
	 */
	private boolean validOutputs(CXOSCommand aXOSCommand)
	{
		// Stderr is acceptable when it is empty or contains only tolerated lines. Example: stderr
		// "[warn] ..." with a successful run gives true. Stderr "Cannot load module" gives false
		// without checking the run result.
		boolean wOutputsOk = !aXOSCommand.hasRunStdOutputErr();
		if( !wOutputsOk )
		{
			logWriteDescr("hasStdErr", true);
			wOutputsOk = !hasErrInStdErr(aXOSCommand.getRunStdOutputErr());
			if( wOutputsOk )
			{
				// Tolerated stderr is cleared from the command, so it no longer carries stderr
				// made only of warnings or progress lines.
				aXOSCommand.razRunStdOutputErr();
			}
		}
		if( wOutputsOk )
		{
			// Clean stderr is not enough: a run that did not succeed still makes the outputs
			// invalid.
			wOutputsOk = aXOSCommand.isRunOk();
		}
		return wOutputsOk;
	}

}
