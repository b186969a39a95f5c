package com.ixvodex.testers.echo;

import com.ixvodex.util.CException;
import com.ixvodex.util.CXFile;
import com.ixvodex.util.CXFileDir;
import com.ixvodex.util.tester.CConsoleTester;
import com.ixvodex.util.tester.CTesterException;

import java.util.StringTokenizer;

/**
 * Testeur console du serveur "Echo": démarrage, arrêt et dump de la
 * configuration.
 */
public class CTesterEcho extends CConsoleTester {

	/************************************************************
	 * Variables de classe *
	 ************************************************************/

	/**
	 * Libellé de la commande d'arrêt du serveur Echo.
	 */
	private static final String CMDE_END = "end";

	/**
	 * Libellé de la commande de démarrage du serveur Echo.
	 */
	private static final String CMDE_START = "start";

	/**
	 * Libellé de la commande pour dumper la configuration.
	 */
	private static final String CMDE_SETTINGS = "settings";

	/**************************************************************
	 * Variables et methodes statiques *
	 **************************************************************/

	/**
	 * Point d'entrée: lance le testeur dans la console.
	 */
	public static void main(String[] args) {
		// Any failure while building or running the tester is printed and ends the process with
		// exit status 1.
		try {
			CConsoleTester.main(new CTesterEcho(args));
		} catch (Throwable e) {
			System.out.println("main(): EXCEPTION\n");
			System.out.println(CException.eInString(e));
			System.exit(1);
		}
	}

	/**************************************************************
	 * Variables et methodes d'instances *
	 **************************************************************/

	/**
	 * Répertoire de configuration.
	 */
	private CXFileDir pConfigDir = null;

	/**
	 * Fichier de configuration.
	 */
	private CXFile pConfigFile = null;

	/**
	 * Configuration du serveur "Echo".
	 */
	private CEchoConfig pEchoConfig = null;

	/**
	 * Serveur de test.
	 */
	private CEchoDeamon pEchoDeamon = null;

	/**
	 * Path du répertoire de configuration.
	 */
	private static final String FOLDER_CONFIG = "configs/echo";

	/**
	 * Nom du fichier de configuration.
	 */
	private static final String FILE_CONFIG = "echo.properties";

	/**
	 * Constructeur standard.
	 * 
	 * @param args
	 *           Tableau d'arguments.
	 * @exception CTesterException
	 *               En cas d'argument inconnu.
	 */
	public CTesterEcho(String[] args) throws CTesterException {
		super(args);
	}

	/**
	 * Méthode standard d'initialisation du container. Charge la configuration
	 * du serveur Echo.
	 */
	@Override
	public void initTester() throws CException {
		super.initTester();
		// Parent initialisation runs first. The configuration is then read from
		// configs/echo/echo.properties, relative to getUserDir().
		pConfigDir = new CXFileDir(getUserDir(), FOLDER_CONFIG);
		pConfigFile = new CXFile(pConfigDir, FILE_CONFIG);
		pEchoConfig = new CEchoConfig(pConfigFile);
	}

	/**
	 * Construit l'aide du projet.
	 * 
	 * @param aHelp
	 *           Buffer de traces dans lequel on ajoute l'aide.
	 */
	@Override
	protected void buildHelp(StringBuilder aHelp) {
		super.buildHelp(aHelp);
		aHelp.append(CMDE_START).append('\n');
		aHelp.append("\t Demarre le serveur Echo\n");
		aHelp.append(CMDE_END).append('\n');
		aHelp.append("\t Stoppe le serveur Echo\n");
		aHelp.append(CMDE_SETTINGS).append('\n');
		aHelp.append("\t Dump la config du serveur Echo\n");
		aHelp.append('\n');
	}

	// /////////////////////////////////////////////////////////////////////////
	// ///// COMMANDES DU SERVEUR ECHO
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * Affiche la configuration du serveur Echo.
	 */
	private void displayEchoConfig(String aLine, StringTokenizer aST) {
		addLine("settings BEGIN");
		try {
			// A configuration that was never loaded is reported as NOTOK instead of escaping the
			// command.
			if (pEchoConfig == null) {
				throw new Exception("pEchoConfig est null.");
			} else {
				addLine(pEchoConfig.dumpProperties(" - %s=[%s]", "\n"));
				addLineAndPrompt("settings END OK");
			}
		} catch (Throwable e) {
			super.addLine(e);
			super.addLineAndPrompt("settings END NOTOK");
		}
	}

	/**
	 * Arrêt du serveur.
	 */
	private void displayEnd(String aLine, StringTokenizer aST) {
		addLine("end BEGIN");
		try {
			// Stopping needs a running daemon; otherwise the command only reports NOTOK.
			if (pEchoDeamon == null) {
				throw new Exception("pEchoServer est null. Aucune fermeture possible");
			} else {
				pEchoDeamon.end();
				// The reference is cleared only after end() returns, so if stopping fails the
				// daemon is kept and end can be run again.
				pEchoDeamon = null;
				addLineAndPrompt("end END OK");
			}
		} catch (Throwable e) {
			super.addLine(e);
			super.addLineAndPrompt("end END NOTOK");
		}
	}

	/**
	 * Démarrage du serveur.
	 */
	private void displayStart(String aLine, StringTokenizer aST) {
		addLine("start BEGIN");
		try {
			// Only one daemon exists at a time. A second start is refused until end has cleared
			// the reference.
			if (pEchoDeamon != null) {
				throw new Exception("pEchoServer n'est pas null. Aucune creation possible");
			} else {
				pEchoDeamon = new CEchoDeamon(getTracer());
				// The listening port comes from the configuration loaded in initTester.
				pEchoDeamon.startDeamon(pEchoConfig.getPort());
				addLineAndPrompt("start END OK");
			}
		} catch (Throwable e) {
			super.addLine(e);
			super.addLineAndPrompt("start END NOTOK");
		}
	}

	/**
	 * Corrections du testeur (aucune).
	 */
	public String[] getCorrections() {
		return new String[] {};
		}

	/**
	 * Retourne la version de ce testeur.
	 */
	public String getVersion() {
		return EMPTY;
	}

	/**
	 * Cette méthode tente d'effectuer une commande. Elle retourne false si elle
	 * ne l'a pas reconnue.
	 * 
	 * @param aCommand
	 *           Commande identifiée.
	 * @param aLine
	 *           Chaine entière.
	 * @param aST
	 *           ST en position de lecture/analyse des fragments.
	 */
	public boolean monitorCommand(String aCommand, String aLine, StringTokenizer aST) {

		// The constant is the receiver of each comparison, so a null command matches nothing and
		// the method returns false. Matching ignores case.
		boolean wKnownCommand = true;
		// Démarrage du serveur
		if (CMDE_START.equalsIgnoreCase(aCommand))
		{
			displayStart(aLine, aST);
		}
		// Arrêt du serveur
		else if (CMDE_END.equalsIgnoreCase(aCommand))
		{
			displayEnd(aLine, aST);
		}
		// Dump de la configuration
		else if (CMDE_SETTINGS.equalsIgnoreCase(aCommand))
		{
			displayEchoConfig(aLine, aST);
		}
		// Sinon commande non reconnue
		else
		{
			wKnownCommand = false;
		}

		return wKnownCommand;

	}
}
