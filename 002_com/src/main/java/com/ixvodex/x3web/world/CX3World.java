package com.ixvodex.x3web.world;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CException;
import com.ixvodex.util.CExceptionInternal;
import com.ixvodex.util.CFacilitiesException;
import com.ixvodex.util.CFileFacilities;
import com.ixvodex.util.CSortedHashtable;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.util.ITraverser;
import com.ixvodex.util.http.CConnHttp;
import com.ixvodex.util.http.CReplyHttp;
import com.ixvodex.util.xml.CXmlException;
import com.ixvodex.util.xml.CXmlFacilities;
import com.ixvodex.util.xml.CXmlFormater;
import com.ixvodex.util.xml.CXmlParser;
import com.ixvodex.x3web.shared.CLocations;

import java.io.IOException;
import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * grouper toutes les solutions et servers disponibles sur le poste<br>
 * chargement de la config client XML une fois pour toute (static)
 */
public class CX3World implements IDescriber, ITraceDescriber, IFather {

	/** Pour la conf xml */
	public static final String BOOLEAN_NO = "no";
	/** Pour la conf xml */
	public static final String BOOLEAN_YES = "yes";

	/** Préfixe utiliser pour les identifants comme adxd://x3A1c4haa */
	public static final String PROTOCOL_PREFIX_SEP = "://";
	/** Protocol non identifier PROTOCOL_UNKNOWN_ID = ??? */
	public static final int PROTOCOL_UNKNOWN = 0;
	/** Protocol non identifier PROTOCOL_UNKNOWN_ID = ??? */
	public static final String PROTOCOL_UNKNOWN_ID = "???";
	/** Protocol http PROTOCOL_HTTP_ID = http */
	public static final int PROTOCOL_HTTP = 1;
	/** Protocol http PROTOCOL_HTTP_ID = http */
	public static final String PROTOCOL_HTTP_ID = "http";
	/** Protocol https PROTOCOL_HTTPS_ID = https */
	public static final int PROTOCOL_HTTPS = 2;
	/** Protocol https PROTOCOL_HTTPS_ID = https */
	public static final String PROTOCOL_HTTPS_ID = "https";
	/** Protocol adxd PROTOCOL_ADXD_ID = adxd */
	public static final int PROTOCOL_ADXD = 5;
	/** Protocol adxd PROTOCOL_ADXD_ID = adxd */
	public static final String PROTOCOL_ADXD_ID = "adxd";
	/** Protocol adapi PROTOCOL_ADAPI_ID = adapi */
	public static final int PROTOCOL_ADAPI = 6;
	/** Protocol adapi PROTOCOL_ADAPI_ID = adapi */
	public static final String PROTOCOL_ADAPI_ID = "adapi";

	/**
	 * Labels used in trace and description output only.
	 */
	static final String LIB_AROW = " =>";
	static final String LIB_X3WORDL = " x3world ";
	static final String LIB_PROGRAM_PATH = "InstallProgramPath";
	static final String LIB_NAME_OR_SUFF = "NameOrSuffix";
	static final String LIB_DESABLE_TRACE = "WantDesableTrace";
	static final String LIB_LOAD_DURATION = "LoadDuration";
	static final String LIB_DURATION = "Duration";
	static final String LIB_NBSOLS = "NbSolutions";
	static final String LIB_NBAAS = "NbAdapiApplis";
	static final String LIB_NBXAS = "NbX3Applis";
	static final String LIB_NBSS = "NbX3Servers";
	static final String LIB_AXAID = "A3ApplicationId";

	static final String LIB_GETWORLBYURL = "get x3world def by Url";
	static final String LIB_FOUND_FOL = " X3Folder found";
	static final String LIB_FOUND_SVC = " X3Service found";
	static final String LIB_FOUND_SRV = " X3Server found";
	static final String LIB_XAID = "X3AppId";
	static final String LIB_AAID = "AdapiApplicationId";
	static final String LIB_REPLY = "Reply";

	/** Nom du fichier X3world à lire */
	private static final String X3WORLD_NAME = "x3world";
	/** Extension du fichier X3world à lire */
	private static final String X3WORLD_EXTENSION = "xml";
	/** Séparateur utiliser pour séparearer les parties d'un chemin */
	public static final char STREAM_SEPARATOR='/';

	/** Propriété pour stocker les configuration liées a un posratat dev */
	private static final String USER_DIR_CONF = "all.host.custom.config.subpath";
	/**
	 * Named flags passed to buildAddressesList so its calls read clearly.
	 */
	private static final boolean WITH_ADAPIAPPLI_ID = true;
	private static final boolean WITH_LIB_ADDRESS = true;

	public static final boolean WITH_READ_DEF = true;
	
	/** Séparateur des parties d'un X3AppId (folder;hostname;portnum) */
	public static final String X3APPID_SEPARATOR=";";
	
	/** Message pour l'incapacité a enregistré un fichier X3world */
	static final String MESS_CANT_SAVE = "Can't save an X3world loaded with an Url";

	/**
	 * Single shared instance for the whole process. The first getX3World call fixes the tracer,
	 * install path, read option and file name. Later calls return that same object and ignore all
	 * their arguments.
	 */
	static CX3World x3world;

	/**
	 * Separates the sections printed by toStringDescrAll.
	 */
	private static final String LINE_SEP = "\n--------------------------------------------\n";

	/** méthode de fabrique de X3world */
	public static CX3World getX3World(ITracer aTracer, String aInstallProgramPath) {
		// The arguments are used only when no instance exists yet; otherwise they are dropped
		// without notice.
		if (x3world == null) {
			x3world = new CX3World(aTracer, aInstallProgramPath);
		}
		return x3world;
	}

	/** méthode de fabrique de X3world (option de lecture) */
	public static CX3World getX3World(ITracer aTracer, String aInstallProgramPath, boolean aReadDef) {
		if (x3world == null) {
			x3world = new CX3World(aTracer, aInstallProgramPath, aReadDef);
		}
		return x3world;
	}

	/** méthode de fabrique de X3world (avec suffixe ou nom de fichier complet) */
	public static CX3World getX3World(ITracer aTracer, String aInstallProgramPath, boolean aReadDef, String aNameOrSuffixe) {
		if (x3world == null) {
			x3world = new CX3World(aTracer, aInstallProgramPath, aReadDef, aNameOrSuffixe);
		}
		return x3world;
	}

	/** méthode de fabrique de X3world (avec suffixe ou nom de fichier complet) */
	public static CX3World getX3World(ITracer aTracer, String aInstallProgramPath, String aNameOrSuffixe) {
		if (x3world == null) {
			x3world = new CX3World(aTracer, aInstallProgramPath, aNameOrSuffixe);
		}
		return x3world;
	}

	/**
	 * Convertir un Id de protocol en entier
	 * 
	 * @param aProtocolId = "http", "https", "adxd" ou "adapi"
	 * @return entier correspondant
	 * @see #PROTOCOL_ADAPI
	 * @see #PROTOCOL_ADXD
	 */
	static int protocolIdtoInt(String aProtocolId) {
		// Null and unrecognised ids map to PROTOCOL_UNKNOWN. Matching ignores case, so "HTTPS"
		// gives 2.
		if (aProtocolId == null) {
			return PROTOCOL_UNKNOWN;
		}
		if (aProtocolId.equalsIgnoreCase(PROTOCOL_HTTP_ID)) {
			return PROTOCOL_HTTP;
		}
		if (aProtocolId.equalsIgnoreCase(PROTOCOL_HTTPS_ID)) {
			return PROTOCOL_HTTPS;
		}
		if (aProtocolId.equalsIgnoreCase(PROTOCOL_ADXD_ID)) {
			return PROTOCOL_ADXD;
		}
		if (aProtocolId.equalsIgnoreCase(PROTOCOL_ADAPI_ID)) {
			return PROTOCOL_ADAPI;
		}
		return PROTOCOL_UNKNOWN;
	}

	/**
	 * Convertir un protocol en prefixe utiliser dans les addresses = "adapi://" ou "adxd://"
	 * 
	 * @param aProtocol (doit être déclarer dans {@link CX3World})
	 * @return prefixe du protocol utiliser dans les X3libAddresses
	 */
	static String protocolToPrefix(int aProtocol) {
		return protocolToString(aProtocol).concat(PROTOCOL_PREFIX_SEP);
	}

	/**
	 * Convertir un protocol en identifiant = "adapi" ou "adxd"
	 * 
	 * @param aProtocol (doit être déclarer dans {@link CX3World})
	 * @return identifiant du protocol
	 */
	static String protocolToString(int aProtocol) {
		// Only the four declared values have ids; every other int maps to "???".
		switch (aProtocol) {
		case PROTOCOL_HTTP:
			return PROTOCOL_HTTP_ID;
		case PROTOCOL_HTTPS:
			return PROTOCOL_HTTPS_ID;
		case PROTOCOL_ADXD:
			return PROTOCOL_ADXD_ID;
		case PROTOCOL_ADAPI:
			return PROTOCOL_ADAPI_ID;
		default:
			return PROTOCOL_UNKNOWN_ID;
		}
	}

	/**
	 * Adapi applications keyed by their id. Lookups, counts and array order all come from this
	 * map.
	 */
	private final CSortedHashtable<String, CAdapiApplication> pAdapiAppsById = new CSortedHashtable<String, CAdapiApplication>();
	
	private String pCurrentFileName = null;
	private String pFilePath = null;

	private final String pInstallProgramPath;
	private long pLoadDuration = 0;
	private Exception pLoadingExecption = null;
	/** Interface de tracage */
	private ITracer pTracer;
	private String pUserDevConf=null;
	private final CX3ApplicationsList pX3Applications;

	private final CX3ServersList pX3Servers;

	private final CX3SolutionsList pX3Solutions;

	/**
	 * Reads the default x3world.xml.
	 */
	private CX3World(ITracer aTracer, String aInstallProgramPath) {
		this(aTracer, aInstallProgramPath, WITH_READ_DEF);
	}

	/**
	 * A null name selects the default file name x3world.xml.
	 */
	private CX3World(ITracer aTracer, String aInstallProgramPath, boolean aReadDef) {
		this(aTracer, aInstallProgramPath, aReadDef, null);
	}

	/**
	 * Reading happens inside the constructor, but a failed read never makes it throw. The
	 * exception is kept in pLoadingExecption, so callers must check isLoaded() or
	 * getLoadingExecption() after getting the instance.
	 */
	private CX3World(ITracer aTracer, String aInstallProgramPath, boolean aReadDef, String aNameOrSuffixe) {
		pInstallProgramPath = aInstallProgramPath;
		// Read before readDef, because buildFullFilePath inserts this sub-path into the file
		// location.
		pUserDevConf = System.getProperty(USER_DIR_CONF);

		// This must run before the three lists are built, because they receive pTracer. initTracer
		// may replace it with the null tracer, and the lists must get that final tracer.
		initTracer(aTracer);

		pX3Applications = new CX3ApplicationsList(pTracer);

		pX3Servers = new CX3ServersList(pTracer);

		pX3Solutions = new CX3SolutionsList(pTracer);

		try {
			if (aReadDef) {
				readDef(aNameOrSuffixe);
			}
		} catch (Exception e) {
			// The object stays usable but empty. isLoaded() returns false from here on.
			pLoadingExecption = e;
			pTracer.trace(this, "<init>", e);
		}
	}

	private CX3World(ITracer aTracer, String aInstallProgramPath, String aNameOrSuffixe) {
		this(aTracer, aInstallProgramPath, WITH_READ_DEF, aNameOrSuffixe);
	}

	/**
	 * ajouter une Adapi Application à la collection
	 * 
	 * @param aAdapiApplication application à ajouter
	 */
	public void addAdapiApplication(CAdapiApplication aAdapiApplication) {
		if (pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("addAdapiApplication");
			wTB.appendDescr(LIB_AAID, new String[] { aAdapiApplication.getId() });
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}

		pAdapiAppsById.put(aAdapiApplication.getId(), aAdapiApplication);
		// Gives the application its back-link to this world once it is registered.
		aAdapiApplication.setX3World(this);
	}

	/**
	 * ajouter la collection d'Adapi application en chaine de descriptions (utile pour toStringAll())
	 * 
	 * @param wSB buffer dans le quel l'enregistrement doit avoir lieu
	 * @return le buffer passer en paramêtre
	 */
	private StringBuilder addAdapiAppsInSB(StringBuilder wSB) {
		wSB.append("Nb").append("adapiapplication").append("(s)=[").append(getNbAdapiApplications()).append(']');
		CAdapiApplication[] wApplications = getAdapiApplications();
		int wMax = wApplications.length;
		for (int wI = 0; wI < wMax; wI++) {
			CAdapiApplication wAdapiApplication = wApplications[wI];
			wSB.append('\n').append("adapiapplication").append('(').append(wI).append("):");
			wAdapiApplication.addDescrInSB(wSB);
		}
		return wSB;
	}

	@Override
	public StringBuilder addDescrInSB(StringBuilder wSB) {
		CStringFacilities.addInStringDescr(wSB, LIB_NBSOLS, getNbX3Solutions());
		CStringFacilities.addInStringDescr(wSB, LIB_NBAAS, getNbAdapiApplications());
		CStringFacilities.addInStringDescr(wSB, LIB_NBXAS, getNbX3Applications());
		CStringFacilities.addInStringDescr(wSB, LIB_LOAD_DURATION, pLoadDuration);
		CStringFacilities.addInStringDescr(wSB, LIB_PROGRAM_PATH, pInstallProgramPath);
		return wSB;
	}

	/**
	 * @see com.ixvodex.tracecli.ITraceDescriber#addDescrInTB(com.ixvodex.tracecli.CTraceBuffer)
	 */
	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		aTB.appendDescr(LIB_NBSOLS, getNbX3Solutions());
		aTB.appendDescr(LIB_NBAAS, getNbAdapiApplications());
		aTB.appendDescr(LIB_NBXAS, getNbX3Applications());
		aTB.appendDescr(LIB_LOAD_DURATION, pLoadDuration);
		aTB.appendDescr(LIB_PROGRAM_PATH, new String[] { pInstallProgramPath });
		return aTB;
	}

	/**
	 * ajouter la collection de solutions en chaine de descriptions (utile pour toStringAll()
	 * 
	 * @param wSB buffer dans le quel l'enregistrement doit avoir lieu
	 * @return le buffer passer en paramêtre
	 */
	private StringBuilder addSolutionsInSB(StringBuilder wSB) {
		wSB.append("Nb").append("solution").append("(s)=[").append(getNbX3Solutions()).append(']');
		CX3Solution[] wSolutions = getListOfSolutions();
		int wMax = wSolutions.length;
		for (int wI = 0; wI < wMax; wI++) {
			CX3Solution wSolution = wSolutions[wI];
			wSB.append('\n').append("solution").append('(').append(wI).append("):");
			wSolution.addDescrInSB(wSB);
		}
		return wSB;
	}

	/**
	 * ajouter la collection de X3Applications en chaine de descriptions (utile pour toStringAll()
	 * 
	 * @param wSB buffer dans le quel l'enregistrement doit avoir lieu
	 * @return le buffer passer en paramêtre
	 */
	private StringBuilder addX3ApplicationsInSB(StringBuilder wSB) {
		wSB.append("NbX3Application(s)=[").append(getNbX3Applications()).append(']');
		Enumeration<CX3Application> wX3Applications = getEnumOfX3Applications();
		int wI = 0;
		while (wX3Applications.hasMoreElements()) {
			// This dump numbers entries from 1, while the Adapi application and solution dumps
			// number from 0.
			wI++;
			wSB.append("\n#X3Applications(").append(wI).append("):");
			wSB.append(wX3Applications.nextElement().toStringDescr());
		}
		return wSB;
	}

	private List<String> buildAddressesList(boolean aWithLibAdresse, boolean aWithAdapiAppli, CX3RuntimeKind aKindOfRuntime, CX3Version aVersion) {

		// adresse = [AdapiApplicationId/]hostname/portnum/folderId
		ArrayList<String> wAddresses = new ArrayList<String>();

		Enumeration<CX3Server> wServers = pX3Servers.getAllX3Servers();
		while (wServers.hasMoreElements()) {
			CX3Server wX3Server = wServers.nextElement();
			Enumeration<CX3Service> wServices = wX3Server.getAllX3Services();
			while (wServices.hasMoreElements()) {
				CX3Service wX3Service = wServices.nextElement();
				Enumeration<CX3Folder> wFolders = wX3Service.getFolders();
				while (wFolders.hasMoreElements()) {
					CX3Folder wX3Folder = wFolders.nextElement();

					// kindOfRuntimeFilter runs first and returns at once for ALL.
					// versionFamiliyFilter always dereferences the folder's Adapi application and
					// its solution, so every folder needs both.
					if (kindOfRuntimeFilter(aKindOfRuntime, wX3Folder, wX3Service) && versionFamiliyFilter(aVersion, wX3Folder)) {

						// With neither part requested, one null is added per matching folder. The
						// list size still counts the matches.
						if (!aWithLibAdresse && !aWithAdapiAppli) {
							wAddresses.add(null);
						} else {
							StringBuilder wSB = new StringBuilder();
							// Address layout: [AdapiApplicationId/]hostname/portnum/folderId. For
							// example "app/host/1801/folder", or "host/1801/folder" without the
							// Adapi part.
							if (aWithAdapiAppli) {
								// Requires every matching folder to have an Adapi application.
								wSB.append(wX3Folder.getAdapiApplication().getId());
								wSB.append(STREAM_SEPARATOR);
							}
							if (aWithLibAdresse) {
								wSB.append(wX3Server.getHostName());
								wSB.append(STREAM_SEPARATOR);
								wSB.append(wX3Service.getPortNum());
								wSB.append(STREAM_SEPARATOR);
								wSB.append(wX3Folder.getId());
							}
							wAddresses.add(wSB.toString());
						}

					}
				}
			}
		}

		return wAddresses;
	}

	private String buildFileName(String aNameOrSuffixe) {
		// One '.' test picks the mode. With no dot, the text is inserted before the extension:
		// "dev" gives "x3worlddev.xml". A leading dot is added after the extension: ".bak" gives
		// "x3world.xml.bak". A dot elsewhere makes the text the whole name: "my.xml" stays
		// "my.xml". Null or "" gives "x3world.xml".
		boolean wWithNameSuffixe = (aNameOrSuffixe != null && aNameOrSuffixe.indexOf('.') == -1);
		boolean wWithFileSuffixe = (aNameOrSuffixe != null && aNameOrSuffixe.indexOf('.') == 0);
		boolean wWithFullName = (aNameOrSuffixe != null && aNameOrSuffixe.indexOf('.') > 0);

		StringBuilder wSB = new StringBuilder(64);
		if (wWithFullName) {
			wSB.append(aNameOrSuffixe);
		} else {
			wSB.append(X3WORLD_NAME);
			if (wWithNameSuffixe) {
				wSB.append(aNameOrSuffixe);
			}
			wSB.append('.');
			wSB.append(X3WORLD_EXTENSION);
			if (wWithFileSuffixe) {
				wSB.append(aNameOrSuffixe);
			}
		}
		// Kept as a side effect on every call, including saves, so getCurrentFileName reports the
		// last name built for reading or writing.
		pCurrentFileName = wSB.toString();
		return pCurrentFileName;
	}

	private String buildFullFilePath(String aInstalProgramPath, String aNameOrSuffixe) {

		StringBuilder wSB = CLocations.addFullAdxConfigPathInSB(new StringBuilder(128), aInstalProgramPath);
		// Adds a separator only if the config path does not already end with one, so it is never
		// doubled.
		if (wSB.charAt(wSB.length() - 1) != File.separatorChar) {
			wSB.append(File.separatorChar);
		}
		// The optional system-property sub-path goes between the config directory and the file
		// name. With "dev" the result is <config>/dev/x3world.xml.
		if (pUserDevConf != null) {
			wSB.append(pUserDevConf + File.separatorChar);
		}

		wSB.append(buildFileName(aNameOrSuffixe));

		// An URL takes '/' whatever the system's separator.
		String wFilePath = aInstalProgramPath.startsWith("http") ? wSB.toString().replace(File.separatorChar, STREAM_SEPARATOR) : wSB.toString();
		if (pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("buildFullFilePath");
			wTB.appendDescr("FilePath", new String[] { wFilePath });
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		return wFilePath;
	}

	/**
	 * reconstruire le chemin complet d'un fichier X3world
	 * 
	 * @param aNameOrSuffixe partie du nom à rajouter à X3world.xml
	 * @return chemin complet du fichier X3world à partir de la config installation de mod-ad
	 * @see #buildFullFilePath(String, String)
	 */
	private String caclCompleteFilePath(String aNameOrSuffixe) {
		return buildFullFilePath(pInstallProgramPath, aNameOrSuffixe);
	}

	/**
	 * reconstruire l'url complète d'un fichier X3world
	 * 
	 * @param aSuffixe partie du nom à rajouter à X3world.xml
	 * @return url complète du fichier X3world à partir de la config installation de mod-ad
	 * @see #buildFullFilePath(String, String)
	 */
	private String caclCompleteUrl(String aSuffixe) {
		// URLs are built by the same path logic as local files.
		return buildFullFilePath(pInstallProgramPath, aSuffixe);
	}

	/**
	 * dumper la collection de servers X3 en chaine
	 * 
	 * @return la collection de servers X3 en chaine
	 */
	public String dumpX3Servers() {
		return pX3Servers.dumpX3Servers();
	}

	/**
	 * dumper l'ensemble des adresse en chaine
	 * 
	 * @return dump des adresses en chaine
	 */
	public String dumpX3ServersAdresses() {
		return pX3Servers.dumpX3ServersAdresses();
	}

	/**
	 * trouver l'application Adapi associer a aId
	 * 
	 * @param aId identifiant adapi (AdapiApplicationId)
	 * @param aFail erreur si non trouver si true
	 * @return application A3 associer à aId
	 * @throws CExceptionInternal si aFail et si l'application n'est pas trouver
	 */
	public CAdapiApplication findAdapiAppById(String aId, boolean aFail) {
		CAdapiApplication wApplication = pAdapiAppsById.get(aId);
		if (wApplication == null && aFail) {
			throw new CExceptionInternal("Bad X3World configuration - Application [" + aId + "] not found");
		}
		return wApplication;
	}

	/**
	 * trouver une application adapi greace à son X3AppId
	 * 
	 * @param aX3AppId identifiant de la X3Application (folder;hostname;portnum)
	 * @return application adapi correspondante, null si non trouvée ou si aX3AppId est invalide
	 */
	public CAdapiApplication findAdapiAppByX3AppId(String aX3AppId) {
		try {
			// X3AppId layout is folder;hostname;portnum, so "FOLD;srv;1801" gives folder FOLD,
			// host srv and port 1801. Tokens after the third are ignored.
			StringTokenizer wST = new StringTokenizer(aX3AppId, X3APPID_SEPARATOR);
			String wFolderId = wST.nextToken();
			String wHostName = wST.nextToken();
			int wPortNum = Integer.parseInt(wST.nextToken());

			// The parts are passed in a different order from the string: host, port, then folder.
			return findAdapiAppByX3AppId(wHostName, wPortNum, wFolderId);
		} catch (Exception e) {
			pTracer.trace(this, "findAdapiAppByX3AppId", e);
			return null;
		}
	}

	/**
	 * trouver une application adapi greace à son X3AppId de façon tolérente
	 * 
	 * @param aHostName nom du serveur
	 * @param aPortNum numéro de port du service
	 * @param aFolderId identifiant du folder
	 * @return application adapi correspondante, null si non trouvée
	 */
	public CAdapiApplication findAdapiAppByX3AppId(String aHostName, int aPortNum, String aFolderId) {
		try {
			return retreaveAdapiAppByX3AppId(aHostName, aPortNum, aFolderId);
		} catch (CX3WorldException e) {
			pTracer.trace(this, "findAdapiAppByX3AppId", e);
			return null;
		}
	}

	/**
	 * récupérer la solution associer avec une application A3
	 * 
	 * @param aAppId identifiant de l'application A3
	 * @param aFail erreur si non trouver si true
	 * @return solution associer à l'application dont l'identifiant est aAppId
	 * @throws CExceptionInternal si aFail et si la solution n'est pas trouver
	 */
	public CX3Solution findAdapiAppSol(String aAppId, boolean aFail) {
		CAdapiApplication wApp = findAdapiAppById(aAppId, aFail);
		CX3Solution wSol = wApp == null ? null : wApp.getX3Solution();
		if (wSol == null && aFail) {
			throw new CExceptionInternal("Bad X3World configuration - Application [" + aAppId + "] has no solution");
		}
		return wSol;
	}

	/**
	 * rechercher une application X3 par son alias
	 * 
	 * @param aAlias alias de la X3Application
	 * @return X3Application dont l'alias est aAlias
	 * @see CX3ApplicationsList#findX3Application(String)
	 */
	public CX3Application findX3AppByAlias(String aAlias) {
		return pX3Applications.findX3Application(aAlias);
	}

	/**
	 * retourner une application X3 greace à son X3AppId de façon tolérente
	 * 
	 * @param aHostName nom du serveur
	 * @param aPortNum numéro de port du service
	 * @param aFolderId identifiant du folder
	 * @return application X3 correspondante, null si non trouvée
	 */
	public CX3Application findX3AppByX3AppId(String aHostName, int aPortNum, String aFolderId) {
		try {
			return retreaveX3AppByX3AppId(aHostName, aPortNum, aFolderId);
		} catch (CX3WorldException e) {
			pTracer.trace(this, "findX3AppByX3AppId", e);
			return null;
		}
	}

	/**
	 * rechercher un folder A3 à partir de son identifiant
	 * 
	 * @param aX3Service, service A3 interroger
	 * @param aFolderId identifiant du folder recherché
	 * @return X3Folder dont l'identifiant est aFolderId, exception si non trouvé
	 * @throws CX3WorldException si le folder n'est pas trouver
	 * @see CX3Service#findFolder(String)
	 */
	public CX3Folder findX3AppFolder(CX3Service aX3Service, String aFolderId) throws CX3WorldException {
		CX3Folder wX3Folder = aX3Service.findFolder(aFolderId);
		if (wX3Folder == null) {
			// Error code 202 means the folder id is not in this service.
			throw new CX3WorldException(CX3WorldException.CANT_FIND_FOLDER);
		}
		return wX3Folder;
	}

	/**
	 * rechercher un service A3 par rapport a son numéro de port
	 * 
	 * @param aX3Server, serveur A3 interroger
	 * @param aPortNum nuémro de port recherché
	 * @return Service A3 dont le numéro de port est aPortNum, exception si non trouvé
	 * @throws CX3WorldException si le service n'est pas trouver
	 * @see CX3Server#findService(int)
	 */
	public CX3Service findX3AppService(CX3Server aX3Server, int aPortNum) throws CX3WorldException {
		CX3Service wX3Service = aX3Server.findService(aPortNum);
		if (wX3Service == null) {
			// Error code 201 means no service on this port for the server.
			throw new CX3WorldException(CX3WorldException.CANT_FIND_SERVICE);
		}
		return wX3Service;
	}

	/**
	 * rechercher la solution dont l'identifiant est passer en paramètre
	 * 
	 * @param aId, identifiant de la solution recherchée
	 * @return solution dont l'identifiant est aId
	 * @see CX3SolutionsList#findX3SolutionsById(String)
	 */
	public CX3Solution findX3SolutionsById(String aId) {
		return pX3Solutions.findX3SolutionsById(aId);
	}

	/**
	 * récupérer l'entrée de la table associer à aAdapiApplicationId
	 * 
	 * @param aAdapiApplicationId
	 * @return entrée dont l'identifiant est aAdapiApplicationId
	 */
	CAdapiApplication getAdapiApplication(String aAdapiApplicationId) {
		return pAdapiAppsById.get(aAdapiApplicationId);
	}

	/**
	 * récupérer la collection d'Adapi application sous forme de tableau
	 * 
	 * @return la collection d'Adapi application sous forme de tableau
	 */
	public CAdapiApplication[] getAdapiApplications() {
		// The array is sized from the map and filled in the map's iteration order.
		CAdapiApplication[] wList = new CAdapiApplication[pAdapiAppsById.size()];
		int wI = 0;
		CAdapiApplication wApplication;
		Iterator<Map.Entry<String, CAdapiApplication>> wAdapiApps = pAdapiAppsById.entrySet().iterator();
		while (wAdapiApps.hasNext()) {
			wApplication = wAdapiApps.next().getValue();
			wList[wI] = wApplication;
			wI++;
		}
		return wList;
	}

	/**
	 * Récupérer la collection d'Adapi applications avec les addresses associé à chacun d'entres (tous types de runtime)
	 * 
	 * @return la liste des Adapiapplication avec leurs addresses
	 */
	public List<String> getAdapiAppListWithAddresses() {
		// Defaults to every runtime kind.
		return getAdapiAppListWithAddresses(CX3RuntimeKind.ALL);
	}

	/**
	 * Récupérer la collection d'Adapi applications avec les addresses associé à chacun d'entres
	 * 
	 * @param aKindOfRuntime filtre sur le type d'application voulu
	 * @return la liste des Adapiapplication limité en fonction du type de runtime demandé
	 */
	public List<String> getAdapiAppListWithAddresses(CX3RuntimeKind aKindOfRuntime) {
		// Defaults to every version family.
		return getAdapiAppListWithAddresses(aKindOfRuntime, CX3Version.FAMILYALL);
	}

	/**
	 * Récupérer la collection d'Adapi applications avec les addresses associé à chacun d'entres et qui soit compatible avec une famille de version
	 * 
	 * @param aKindOfRuntime filtre sur le type d'application voulu
	 * @param aVersion filtre sur la famille de version de la solution
	 * @return la liste des Adapiapplication limité en fonction du type de runtime et de la version demandés
	 */
	public List<String> getAdapiAppListWithAddresses(CX3RuntimeKind aKindOfRuntime, CX3Version aVersion) {
		return buildAddressesList(WITH_LIB_ADDRESS, WITH_ADAPIAPPLI_ID, aKindOfRuntime, aVersion);
	}

	/**
	 * récupérer une liste d'Adapi Application (AdapiApplicationId) avec leur adresse Lib, limitée aux runtimes de type MAIN
	 * 
	 * @return liste des application adapi avec les addresses associer
	 */
	public List<String> getAdapiAppListWithMainAddress() {
		// Same as the full list, limited to MAIN runtimes.
		return getAdapiAppListWithAddresses(CX3RuntimeKind.MAIN);
	}

	/**
	 * accès a la collection de services d'un serveur donnée
	 * 
	 * @param aHostName identifiant d'un serveur
	 * @return collection des services du serveur identifier par aHostName
	 * @see CX3ServersList#getAllX3ServicesOf(String)
	 */
	public Enumeration<CX3Service> getAllX3ServicesOf(String aHostName) {
		return pX3Servers.getAllX3ServicesOf(aHostName);
	}

	/**
	 * @return chemin de l'application root du projet
	 */
	public String getAppRoot() {
		return pInstallProgramPath;
	}

	@Override
	public CChildList<String, CX3Solution> getChildren() {
		return pX3Solutions;
	}

	/**
	 * determiner les application localisée dans un X3world
	 * 
	 * @return retourner le tableau d'identifiants d'applications A3 commun avec le X3world passé en paramètre
	 */
	public String[] getCommonAdapiApp(CX3World aX3World) {
		ArrayList<String> wList = new ArrayList<String>();
		CAdapiApplication[] wApplications = getAdapiApplications();
		int wMax = wApplications.length;
		for (int wI = 0; wI < wMax; wI++) {
			String wAdapiAppId = wApplications[wI].getId();
			// A null world has nothing in common, so the result is an empty array.
			if (aX3World != null && aX3World.isAdapiAppExist(wAdapiAppId)) {
				wList.add(wAdapiAppId);
			}
		}
		return wList.toArray(new String[0]);
	}

	/**
	 * récupérer le nom du dernier fichier X3world utiliser
	 * 
	 * @return le nom du dernier fichier X3world utiliser
	 * @see #buildFileName(String)
	 */
	public String getCurrentFileName() {
		return pCurrentFileName;
	}

	/**
	 * Récupérer un énumérateur de solutions
	 * 
	 * @return un énumérateur de solutions
	 */
	public Enumeration<CX3Solution> getEnumOfSolutions() {
		return pX3Solutions.getEnumOfSolutions();
	}

	/**
	 * Récupérer un énumérateur de X3Applications
	 * 
	 * @return un énumérateur de X3Applications
	 */
	public Enumeration<CX3Application> getEnumOfX3Applications() {
		return pX3Applications.getEnumOfX3Applications();
	}

	/**
	 * @return chemin du dernier fichier chargé (null si non utilisé)
	 */
	public String getFilePath() {
		return pFilePath;
	}

	/**
	 * Récupérer la premiere application de la collection d'Adapi Applications
	 * 
	 * @return la premiere application dans la collection Adapi
	 * @see #pAdapiAppsById
	 */
	public CAdapiApplication getFirstAdapiApplication() {
		if (pAdapiAppsById.size() > 0) {
			// "First" means the first value of the map's elements() enumeration.
			return pAdapiAppsById.elements().nextElement();
		}
		return null;
	}

	/**
	 * @see com.ixvodex.util.IDescriber#getLengthOfDescr()
	 */
	@Override
	public int getLengthOfDescr() {
		// Used as the initial StringBuilder capacity in toStringDescr.
		return 1024;
	}

	/**
	 * récupérer la liste des Application Adapi avec leur librairies respectives (X3 Library)
	 * 
	 * @return liste des Adapi applications exemple (<AdapiApplicationId>/<LibApplication>)
	 */
	public String[] getListOfAllAdapiAppWithLib() {
		ArrayList<String> wList = new ArrayList<String>(getNbAdapiApplications());
		Iterator<Map.Entry<String, CAdapiApplication>> wApplis = pAdapiAppsById.entrySet().iterator();
		while (wApplis.hasNext()) {
			Map.Entry<String, CAdapiApplication> wEntry = wApplis.next();
			CAdapiApplication wApplication = wEntry.getValue();
			// Each entry is "id/lib", for example "app/lib".
			wList.add(wApplication.getId() + '/' + wApplication.getLib());
		}
		return wList.toArray(new String[0]);
	}

	/**
	 * récupérer la liste de toute les langues de connexion
	 * 
	 * @return la liste de toute les langues de connexion de toute les Adapi applications (sans redondance)
	 * @see CAdapiApplication#getListOfLangs()
	 */
	public String[] getListOfAllConnectLangs() {
		ArrayList<String> wListLangs = new ArrayList<String>();
		CAdapiApplication[] wApplications = getAdapiApplications();
		int wMax = wApplications.length;
		for (int wIA = 0; wIA < wMax; wIA++) {
			CAdapiApplication wAdapiApplication = wApplications[wIA];
			String[] wLangs = wAdapiApplication.getListOfLangs();
			int wMaxL = wLangs.length;
			for (int wIL = 0; wIL < wMaxL; wIL++) {
				String wLang = wLangs[wIL];
				// Keeps each language once, in first-seen order across applications.
				if (!wListLangs.contains(wLang)) {
					wListLangs.add(wLang);
				}
			}
		}
		return wListLangs.toArray(new String[0]);
	}

	/**
	 * Récupérer les solutions sous forme d'objet
	 * 
	 * @return solutions disponible dans le X3world sous forme d'objet
	 */
	public CX3Solution[] getListOfSolutions() {
		return pX3Solutions.getListOfSolutions();
	}

	/**
	 * récupérer l'exception de Chargement (seulement si il y a une erreur)
	 * 
	 * @return l'exception de Chargement
	 */
	public Exception getLoadingExecption() {
		return pLoadingExecption;
	}

	/**
	 * récupérer le message d'erreur du chargement du X3world
	 * 
	 * @return message d'erreur du chargement du X3world
	 */
	public String getLoadingExecptionMess() {
		// Only meaningful after isLoaded() returned false; pLoadingExecption is null otherwise.
		return pLoadingExecption.getMessage();
	}

	/**
	 * @return nombre d'Adapi applications
	 */
	public int getNbAdapiApplications() {
		return pAdapiAppsById.size();
	}

	/**
	 * @return nombre d'application X3
	 */
	public int getNbX3Applications() {
		return pX3Applications.size();
	}

	/**
	 * @return nombre d'entrées dans la liste des addresses de la collection d'Applications
	 */
	public int getNbX3ApplisAddresses() {
		// Builds the whole address list just to count its entries.
		return getX3ApplisAddresses().size();
	}

	/**
	 * @return nombre de solutions sur le poste local
	 */
	public int getNbX3Solutions() {
		return pX3Solutions.size();
	}

	/**
	 * récupérer l'interface de tracage courante
	 * 
	 * @return intrface de tracage courante
	 */
	ITracer getTracer() {
		return pTracer;
	}

	/**
	 * récupérer la collection d'applications locale
	 * 
	 * @return collection d'applications locale
	 */
	CX3ApplicationsList getX3Applications() {
		return pX3Applications;
	}

	/**
	 * récupérer une liste d'entrées "hostname/portnum/folderId"
	 * 
	 * @return liste d'entrées "hostname/portnum/folderId"
	 */
	public List<String> getX3ApplisAddresses() {
		// Addresses here have no Adapi application prefix: "host/1801/folder".
		return buildAddressesList(WITH_LIB_ADDRESS, false, CX3RuntimeKind.ALL, CX3Version.FAMILYALL);
	}

	CX3ServersList getX3Servers() {
		return pX3Servers;
	}

	CX3SolutionsList getX3Solutions() {
		return pX3Solutions;
	}

	/**
	 * récupérer la liste des solutions au format Xml
	 * 
	 * @return liste des solutions au format Xml
	 */
	private String getX3SolutionsInXmlString() {
		StringBuilder wSB = new StringBuilder();
		Enumeration<CX3Solution> wSol = getEnumOfSolutions();
		while (wSol.hasMoreElements()) {
			wSB.append(wSol.nextElement().toXml());
		}
		return CXmlFacilities.genXmlOneTag("solutionlist", wSB.toString());
	}

	/**
	 * récupérer un x3Word au format Xml
	 * 
	 * @return x3word en chaine
	 */
	public String getXmlFlow() {
		return getX3SolutionsInXmlString();
	}

	/**
	 * récupérer le fichier X3world en chaine de caractères (par http si le chemin d'installation est une url)
	 * 
	 * @param aNameOrSuffixe partie de nom a rajouter au nom du fichier (suffixe |nom si constitué d'un point)
	 * @return fichier X3world sous forme de chaine
	 * @throws CFacilitiesException si le fichier ne peut pas être lu
	 */
	private String getXmlFlowInString(String aNameOrSuffixe) throws CFacilitiesException, IOException {

		// Any install path beginning with "http", including "https", is fetched over HTTP.
		// Anything else is read as a local file.
		if (pInstallProgramPath.startsWith("http")) {

			CConnHttp wConnHttp = new CConnHttp();
			String wCompleteUrl = caclCompleteUrl(aNameOrSuffixe);
			// The URL is recorded before sending, so getFilePath reports it even when the request
			// fails.
			setFilePath(wCompleteUrl);

			CReplyHttp wReply = wConnHttp.send(wCompleteUrl);

			if (pTracer.isTraceDebugOn()) {
				CTraceBuffer wTB = pTracer.popTraceBuffer();
				wTB.appendMethodName("getxmlFlow");
				wTB.appendDescr(LIB_GETWORLBYURL, new String[] { wCompleteUrl });
				wTB.appendDescr(LIB_REPLY, new String[] { wReply.toStringDescr() });
				pTracer.trace(this, 9, wTB);
				pTracer.pushTraceBuffer(wTB);
			}

			// A reply that is not OK becomes CFacilitiesException 101. readDef turns it into
			// CX3WorldException 104, keeping only the message.
			if (wReply.isOk()) {
				return wReply.getDataInString();
			}
			StringBuilder wMess = new StringBuilder(256);
			wMess.append("getxmlFlow");
			CStringFacilities.addInStringDescr(wMess, LIB_GETWORLBYURL, wCompleteUrl);
			CStringFacilities.addInStringDescr(wMess, LIB_REPLY, wReply.toStringDescr());
			throw new CFacilitiesException(101, wMess.toString());
		}
		String wFilePath = caclCompleteFilePath(aNameOrSuffixe);
		// The path is recorded before reading, so a missing file still leaves getFilePath set and
		// hasFilePath true.
		setFilePath(wFilePath);
		return CFileFacilities.getFileDataString(wFilePath);
	}

	/**
	 * @return true si des solutions ont raporté sur le poste local
	 */
	@Override
	public boolean hasChildren() {
		// Children are the solutions, so this is true once at least one solution is loaded.
		return !getChildren().isEmpty();
	}

	/**
	 * tester si une liste d'application commune existe
	 * 
	 * @return vrai si et seulement si il y a moins une application A3 commune au x3world courant et à celle passer en paramètre
	 */
	public boolean hasCommonAdapiApp(CX3World aX3World) {
		return getCommonAdapiApp(aX3World).length > 0;
	}

	/**
	 * @return reflet du fait que l'objet soit déduit à partir d'un fichier x3world ou non
	 */
	public boolean hasFilePath() {
		// False when no read was attempted. Once a path is set, it stays set even if the load
		// failed.
		return pFilePath != null;
	}

	/**
	 * initialiser l'interface de tracage du projet
	 * 
	 * @param aTracer interface de tracage
	 */
	private void initTracer(ITracer aTracer) {

		pTracer = aTracer;

		// Tracing is turned off when there is no tracer or when debug tracing is off. In both
		// cases pTracer becomes the null tracer at the end, so the rest of the class calls pTracer
		// without null checks.
		boolean wWantDesableTrace = (pTracer == null || !pTracer.isTraceDebugOn());

		if (pTracer != null && pTracer.isTraceDebugOn()) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendConstructorName();
			wTB.appendDescr(LIB_DESABLE_TRACE, wWantDesableTrace);
			wTB.appendDescr(LIB_PROGRAM_PATH, new String[] { pInstallProgramPath });
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}

		// The "disabled" notice goes to the caller's tracer, if any, before it is swapped out.
		// After this block, nothing more is written to it.
		if (wWantDesableTrace) {

			if (pTracer != null) {
				CTraceBuffer wTB = pTracer.popTraceBuffer();
				wTB.appendConstructorName();
				wTB.append(LIB_X3WORDL).append("module trace disabled.");
				pTracer.trace(this, 9, wTB);
				pTracer.pushTraceBuffer(wTB);
			}

			pTracer = CTracerNull.getInstance();
		}
	}

	/**
	 * tester si une application adapi est présente dans ce X3world
	 * 
	 * @param aAdapiAppId identifiant de l'applicatio qu'on recherche
	 * @return true si et seulement si l'application x3 identifiée par {aAdapiAppId} est contenu dans ce X3world
	 */
	public boolean isAdapiAppExist(String aAdapiAppId) {
		return pAdapiAppsById.containsKey(aAdapiAppId);
	}

	/**
	 * déterminer si le X3world est chargé ou non
	 * 
	 * @return true si il est chargé false autrement
	 */
	public boolean isLoaded() {
		// Also true when reading was skipped with aReadDef false, since no exception was recorded.
		return (pLoadingExecption == null);
	}

	/**
	 * filtrer l'application X3 pour déterminer si elle correpond au type de runtime demandé
	 * 
	 * @param aKindOfRuntime type d'application A3 demandée
	 * @param aX3Folder folder A3 à filtrer
	 * @param aX3Service service A3 à filtrer
	 * @return true si le X3Folder appartient à une X3Application du bon type (same kind of)
	 */
	private boolean kindOfRuntimeFilter(CX3RuntimeKind aKindOfRuntime, CX3Folder aX3Folder, CX3Service aX3Service) {

		// ALL accepts every folder without looking up its runtime.
		if (aKindOfRuntime.isAll()) {
			return true;
		}

		String wPortNum = aX3Service.getPortNumInString();
		CX3Application wX3Application = aX3Folder.getX3Application();
		// Runtimes are keyed by the port number as a string.
		CX3Runtime wRuntime = wX3Application.getX3Runtime(wPortNum);
		return wRuntime.isKind(aKindOfRuntime);
	}

	/**
	 * charger un fichier etat moteur de Xml en chaine
	 * 
	 * @param aXmlFlow flux de caractère contenant l'état moteur a charger
	 * @throws CX3WorldException
	 */
	public void loadDef(String aXmlFlow) throws CX3WorldException {

		long wStartTime = System.currentTimeMillis();

		CX3WorldSaxHandler wHandler = new CX3WorldSaxHandler(this);

		try {
			CXmlParser wParser = new CXmlParser(wHandler);
			wParser.parse(aXmlFlow);

			// The parser keeps handler exceptions instead of throwing them, so they are checked
			// after parse. Errors reported by the handler are checked second.
			if (wParser.hasHandlingException()) {
				throw new CXmlParserException(wParser.getHandlingException().getMessage());
			} else if (wHandler.isExistError()) {
				throw new CX3WorldException(CX3WorldException.CANT_LOAD, wHandler.errorsToString());
			}

		} catch (Exception ce) {
			StringBuilder wSB = new StringBuilder();
			// For XML exceptions, the handler's collected errors are reported instead of the
			// exception's own message.
			if (ce instanceof CXmlException) {
				wSB.append(wHandler.errorsToString());
			} else if (ce instanceof CXmlParserException) {
				wSB.append(ce.getMessage());
			} else {
				// Any other failure gets its full description, followed by any handler errors
				// gathered before it.
				wSB.append(CException.eInString(ce));
				if (wHandler.isExistError()) {
					wSB.append(wHandler.errorsToString());
				}
			}
			throw new CX3WorldException(CX3WorldException.CANT_LOAD, wSB.toString());
		}

		// Set only when parsing succeeded; a failed load leaves the previous value, 0 for a new
		// instance.
		pLoadDuration = System.currentTimeMillis() - wStartTime;

		if (pTracer.isTraceDebugOn()) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("loadDef");
			wTB.appendDescr(LIB_DURATION, pLoadDuration);
			wTB.appendDescr(LIB_NBAAS, pAdapiAppsById.size());
			wTB.appendDescr(LIB_NBXAS, pX3Applications.size());
			wTB.appendDescr(LIB_NBSS, pX3Servers.size());
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}

	}

	/**
	 * lecture de la définition de tous les serveurs
	 * 
	 * @param aNameOrSuffixe suffixe à rajouter au fichier x3world.xml (full Name accepter si '.' présent)
	 * @throws CX3WorldException
	 */
	private void readDef(String aNameOrSuffixe) throws CX3WorldException {

		try {
			String wXmlFlow = getXmlFlowInString(aNameOrSuffixe);
			loadDef(wXmlFlow);
		} catch (CFacilitiesException ce) {
			throw new CX3WorldException(CX3WorldException.CANT_READ, ce.getMessage());
		} catch (Exception e2) {
			throw new CX3WorldException(CX3WorldException.CANT_READ, CException.eInString(e2));
		}
	}

	/**
	 * libérer les X3applications, les serveurs et les solutions de la mémoire
	 */
	public void release() {
		// pAdapiAppsById is not cleared, so Adapi application lookups and counts still answer
		// after release.
		pX3Applications.clear();
		pX3Servers.clear();
		pX3Solutions.clear();
	}

	/**
	 * trouver une application adapi greace à son X3AppId
	 * 
	 * @param aHostName nom du serveur
	 * @param aPortNum numéro de port du service
	 * @param aFolderId identifiant du folder
	 * @return application adapi associée au folder trouvé
	 * @throws CX3WorldException si le service ou le folder n'est pas trouvé
	 */
	public CAdapiApplication retreaveAdapiAppByX3AppId(String aHostName, int aPortNum, String aFolderId) throws CX3WorldException {

		// trouver le folder
		CX3Folder wX3Folder = retreaveX3FolderByX3AppId(aHostName, aPortNum, aFolderId);

		CAdapiApplication wAdapiApplication = wX3Folder.getAdapiApplication();

		if (pTracer.isTraceCallsOn()) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("retreaveAdapiAppByX3AppId");
			wTB.appendDescr(LIB_XAID, new String[] { aHostName, String.valueOf(aPortNum), aFolderId });
			wTB.append(LIB_AROW);
			wTB.appendDescr(LIB_AAID, new String[] { wAdapiApplication.getId() });
			pTracer.trace(this, 1, wTB);
		}

		return wAdapiApplication;
	}

	/**
	 * trouver une application X3 greace à son X3AppId
	 * 
	 * @param aHostName nom du serveur
	 * @param aPortNum numéro de port du service
	 * @param aFolderId identifiant du folder
	 * @return application X3 associée au folder trouvé
	 * @throws CX3WorldException si le service ou le folder n'est pas trouvé
	 */
	public CX3Application retreaveX3AppByX3AppId(String aHostName, int aPortNum, String aFolderId) throws CX3WorldException {

		// trouver le folder
		CX3Folder wX3Folder = retreaveX3FolderByX3AppId(aHostName, aPortNum, aFolderId);

		CX3Application wX3Application = wX3Folder.getX3Application();

		if (pTracer.isTraceCallsOn()) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("retreaveX3AppByX3AppId");
			wTB.appendDescr(LIB_XAID, new String[] { aHostName, String.valueOf(aPortNum), aFolderId });
			wTB.append(LIB_AROW);
			wTB.appendDescr(LIB_AXAID, new String[] { wX3Application.getId() });
			pTracer.trace(this, 1, wTB);
		}

		return wX3Application;
	}

	private CX3Folder retreaveX3FolderByX3AppId(String aHostName, int aPortNum, String aFolderId) throws CX3WorldException {

		// One buffer gathers the three steps. It is traced only when the server, service and
		// folder are all found; a thrown lookup error leaves no trace from here.
		CTraceBuffer wTB = null;

		if (pTracer.isTraceCallsOn()) {
			wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("retreaveX3FolderByX3AppId");
			wTB.appendDescr(LIB_XAID, new String[] { aHostName, String.valueOf(aPortNum), aFolderId });
		}

		// trouver le serveur
		CX3Server wX3Server = pX3Servers.findX3Server(aHostName);

		if (wTB != null) {
			wTB.append(LIB_AROW).append(LIB_FOUND_SRV);
		}

		// trouver le service
		CX3Service wX3Service = findX3AppService(wX3Server, aPortNum);

		if (wTB != null) {
			wTB.append(LIB_AROW).append(LIB_FOUND_SVC);
		}

		// trouver le folder
		CX3Folder wX3Folder = findX3AppFolder(wX3Service, aFolderId);

		if (wTB != null) {
			wTB.append(LIB_AROW).append(LIB_FOUND_FOL);
			pTracer.trace(this, 1, wTB);
			pTracer.pushTraceBuffer(wTB);
		}

		return wX3Folder;
	}

	/**
	 * sauvegarde un fichier X3world dans la racine application
	 * 
	 * @throws Exception
	 */
	public void save() throws Exception {
		saveXmlFlow(null, pInstallProgramPath, toXml());
	}

	/**
	 * sauvegarde un fichier X3world dans la racine application
	 * 
	 * @param aNameOrSuffix suffixe ou nom complet du fichier à sauver
	 * @throws Exception
	 */
	public void save(String aNameOrSuffix) throws Exception {
		saveXmlFlow(aNameOrSuffix, pInstallProgramPath, toXml());
	}

	/**
	 * sauvegarde un fichier X3world
	 * 
	 * @param aNameOrSuffix suffixe ou nom complet du fichier à sauver
	 * @param aPath chemin où doit être enregistré le fichier x3world
	 * @throws Exception
	 */
	public void save(String aNameOrSuffix, String aPath) throws Exception {
		saveXmlFlow(aNameOrSuffix, aPath, toXml());
	}

	/**
	 * sauvegarde un fichier X3world
	 * 
	 * @param aNameOrSuffix suffixe ou nom complet du fichier à sauver
	 * @param aInstallProgramPath chemin où doit être placer le fichier
	 * @param aXmlFlow flux Xml à sauvegarder
	 * @throws Exception si aInstallProgramPath est une url ou en cas d'erreur d'écriture
	 */
	private void saveXmlFlow(String aNameOrSuffix, String aInstallProgramPath, String aXmlFlow) throws Exception {

		if (pTracer.isTraceDebugOn()) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("saveXmlFlow");
			wTB.appendDescr(LIB_PROGRAM_PATH, new String[] { aInstallProgramPath });
			wTB.appendDescr(LIB_NAME_OR_SUFF, new String[] { aNameOrSuffix });
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}

		// Refused with code 102 when the path is a URL, since it cannot be written as a file.
		if (aInstallProgramPath.startsWith("http")) {
			CX3WorldException wE = new CX3WorldException(CX3WorldException.CANT_SAVE, MESS_CANT_SAVE);
			pTracer.trace(this, "saveXmlFlow", wE);
			throw wE;
		}

		// Formater le flux Xml
		CXmlFormater wXmlFormater = new CXmlFormater();

		// toXml output is unformatted, so it is pretty-printed before writing.
		aXmlFlow = wXmlFormater.format(aXmlFlow);
		// Goes through buildFileName, so pCurrentFileName changes to the saved name.
		CFileFacilities.putFileData(caclCompleteFilePath(aNameOrSuffix), aXmlFlow);
	}

	/**
	 * sauvegarder le chemin du dernier fichier utiliser
	 * 
	 * @param aFilePath chemin ou url du fichier X3world
	 */
	private void setFilePath(String aFilePath) {
		pFilePath = aFilePath;
	}

	/**
	 * @see #toStringDescr()
	 */
	@Deprecated
	@Override
	public String toString() {
		return toStringDescr();
	}

	/**
	 * @see com.ixvodex.util.IDescriber#toStringDescr()
	 */
	@Override
	public String toStringDescr() {
		return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
	}

	/**
	 * enregistrer les informations de configuration du X3world (descr + X3Servers + X3Applications + AdapiApps + solutions)
	 */
	public String toStringDescrAll() {
		StringBuilder wSB = new StringBuilder(1024);
		addDescrInSB(wSB);
		wSB.append(LINE_SEP);
		pX3Servers.addX3ServersInSB(wSB);
		wSB.append(LINE_SEP);
		addX3ApplicationsInSB(wSB);
		wSB.append(LINE_SEP);
		addAdapiAppsInSB(wSB);
		wSB.append(LINE_SEP);
		addSolutionsInSB(wSB);
		return wSB.toString();
	}

	/**
	 * retourner le X3world au format Xml
	 */
	public String toXml() {
		// The document root is x3world, wrapping a solutionlist element with one entry per
		// solution.
		return CXmlFacilities.genXmlDocument(X3WORLD_NAME, getXmlFlow());
	}

	/**
	 * Effectuer le traitement décrit par aTraverser dans chacun des obets de la collection
	 * 
	 * @param aTraverser description du traitement à effectuer
	 * @return résultat du parcours des solutions
	 */
	public boolean traverseWorld(ITraverser aTraverser) {
		return getChildren().traverseChilds(aTraverser);
	}

	/**
	 * tester si la solution d'un X3folder appartient à la famille de version spécifiée
	 * 
	 * @param aVersion famille de version requise
	 * @param aX3Folder folder A3 à filtrer
	 * @return true si la solution du X3Folder appartient à la famille de version aVersion
	 */
	private boolean versionFamiliyFilter(CX3Version aVersion, CX3Folder aX3Folder) {
		// Throws if the folder has no Adapi application or that application has no solution.
		return aX3Folder.getAdapiApplication().getX3Solution().isVersFamily(aVersion);
	}

	/**
	 * Exception levée lorsque le parseur Xml signale une erreur de traitement pendant la lecture d'un X3world
	 */
	private static class CXmlParserException extends Exception {
		private static final long serialVersionUID = 1L;

		private CXmlParserException(String aMessage) {
			// The fixed prefix lets loadDef report parser failures recognisably.
			super("XML PARSING EXCEPTION - " + aMessage);
		}
	}

}
