package com.ixvodex.adminsrv.awis.cfg.apache;

import com.ixvodex.adminsrv.awis.main.CAdminConfigAwis;
import com.ixvodex.adminsrv.commons.CAdminContext;
import com.ixvodex.util.CXFile;
import com.ixvodex.util.CXFileDir;

/**
 * Gestion du fichier conf/extra/httpd-ssl.conf d'Apache.
 */
public class CAdminProcessorConfSSL22 extends CAdminProcessorConfSSL
{

	// -----------------
	// CONSTANTES
	// -----------------

	/**
	 * nom du fichier de configuration SSL
	 */
	private static final String CONF_SSL = "conf/extra/httpd-ssl.conf";

	/**
	 * nom par defaut du fichier original
	 */
	private static final String CONF_SSL_DEFAULT = "conf/original/extra/httpd-ssl.conf";
	/**
	 * nom de fichier du certificat pour le SSL
	 */
	private static final String SSL_CRT_FILENAME = "server.crt";
	/**
	 * nom de fichier de la clef privee
	 */
	private static final String SSL_KEY_FILENAME = "server.key";
	/**
	 * Sous-repertoire du certificat SSL Apache
	 */
	private static final String SSL_CRT_SUBPATH = "conf/" + SSL_CRT_FILENAME;
	/**
	 * Sous-repertoire du clef privee pour le SSL Apache
	 */
	private static final String SSL_KEY_SUBPATH = "conf/" + SSL_KEY_FILENAME;

	/**
	 * Sous-repertoire du certificat a copier si pas initialise
	 */
	private static final String SSL_DEFAULT_CRT_SUBPATH = "ADXSSLDEFAULT/"
			+ SSL_CRT_FILENAME;
	/**
	 * Sous-repertoire de la clef privee a copier si pas initialisee
	 */
	private static final String SSL_DEFAULT_KEY_SUBPATH = "ADXSSLDEFAULT/"
			+ SSL_KEY_FILENAME;

	/**
	 * valeurs par defaut possibles d'autre debut de chemin du fichier de config
	 */
	private static final String CONF_SSL_ALTERNATES_DEFAULT[] = { //
	CONF_SSL_DEFAULT, //
	};

	// -----------------

	/**
	 * Constructeur
	 * 
	 * @param aContext
	 * @param aDirInstall
	 * @throws Exception
	 */
	CAdminProcessorConfSSL22(CAdminContext aContext, CXFileDir aDirInstall)
			throws Exception
	{
		super(aContext, aDirInstall, CONF_SSL);
	}

	// -------------------------------
	// Methodes redefinies
	// -------------------------------

	@Override
	String getSSLConfName()
	{
		return CONF_SSL;
	}

	@Override
	String[] getConfOriginalNames()
	{
		// Candidate paths of the original httpd-ssl.conf; for this version the list holds the
		// single conf/original path.
		return CONF_SSL_ALTERNATES_DEFAULT;
	}

	@Override
	void initSSLMutex(CAdminConfigAwis aCurrentConfig) throws Exception
	{
		logBeginStep("initSSLMutex");

		// Only reports whether an SSLMutex directive is present and whether its line mentions
		// "default"; the configuration lines are read, never changed, here. A result of -1 means
		// the directive was not found.
		int wNumLine = getApacheConfigLines().findStartTextInCfgLines("SSLMutex");
		logWrite("Directive [%s] found=[%b]", "SSLMutex", wNumLine > -1);
		if( wNumLine > -1 )
		{
			boolean wDefaultMutex = getApacheConfigLines().getLine(wNumLine).contains(
					"default");
			logWrite("is default mutex=[%b]", wDefaultMutex);
		}
		logEndStep();
	}

	@Override
	void initSSLCertFile(CAdminConfigAwis aCurrentConfig) throws Exception
	{
		logBeginStep("Initialize SSL Cert file");
		// Both paths resolve against the current Apache root, for example conf/server.crt, with
		// ADXSSLDEFAULT/server.crt as the fallback source.
		initSSLFile(aCurrentConfig, SSL_CRT_SUBPATH, SSL_DEFAULT_CRT_SUBPATH);
		logEndStep();
	}

	@Override
	void initSSLKeyFile(CAdminConfigAwis aCurrentConfig) throws Exception
	{
		logBeginStep("Initialize SSL Key file");
		initSSLFile(aCurrentConfig, SSL_KEY_SUBPATH, SSL_DEFAULT_KEY_SUBPATH);
		logEndStep();
	}

	/**
	 * Copie le fichier par defaut si le fichier n'existe pas encore.
	 */
	private void initSSLFile(CAdminConfigAwis aCurrentConfig, String aFileSubPath,
			String aDefaultFileSubPath) throws Exception
	{
		logBeginStep("Initialize SSL  file");
		CXFile wFile = new CXFile(aCurrentConfig.getApacheRoot(), aFileSubPath);
		// An existing certificate or key is never overwritten. The default from ADXSSLDEFAULT is
		// copied only when the target file is absent, so files already in place survive a new
		// configuration run.
		if( !wFile.exists() )
		{
			CXFile wFileDefault = new CXFile(aCurrentConfig.getApacheRoot(),
					aDefaultFileSubPath);
			wFileDefault.copyTo(wFile, false);
			logWrite(String
					.format("Copy file [%s] in [%s].", wFileDefault.getAbsolutePath(),
							wFile.getAbsolutePath()));
		}
		else
		{
			logWrite(String.format("File [%s] already exist.", wFile.getAbsolutePath()));
		}

		logEndStep();
	}


	@Override
	void postInitSSLConf(CAdminConfigAwis aCurrentConfig, String aOldApacheRoot)
			throws Exception
	{
		// Nothing to do
	}


}
