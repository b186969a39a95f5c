package com.ixvodex.testers.x3.servers;

import com.ixvodex.util.CException;
import com.ixvodex.util.tester.CConsoleTester;
import com.ixvodex.util.tester.CTesterException;
import com.ixvodex.x3.comm.server.CX3Runtime;

import java.util.StringTokenizer;

/**
 * Console tester that starts, dumps and stops the X3 services through a single CX3Runtime.
 */
public class CTesterX3Server extends CConsoleTester
{
    
	/**
	 * Libellé de la commande d'arrêt des services.
	 */
	private static final String CMDE_END        = "end";

	/**
	 * Libellé de la commande de démarrage des services.
	 */
	private static final String CMDE_START     = "start";
	
	/**
	 * listage des services du serveur
	 */
	private static final String CMDE_DUMP = "dump";
	
    /**
    * Corrections.
    */
   private static final String[] CORRECTIONS =  {"2001/09/10: Creation"
                                                 };
   
   /**
    * Version du présent sous-projet.
    */
   private static final String VERSION = "2001/04/10,12:00:00,000";


	/**
	 * Point d'entrée: lance le testeur dans la console.
	 */
	public static void main(String[] args)
	{
		try
		{
			main(new CTesterX3Server(args));
		}
		catch (Throwable e)
		{
			System.out.println("main(): EXCEPTION\n");
			System.out.println(CException.eInString(e));
			
			System.exit(1);
		}
	}

    
	/**
	 * Runtime des services X3.
	 */
	CX3Runtime pX3Runtime = null;


	/**
	 * Constructeur standard. Juste pour passer les arguments au niveau supérieur.
	 */
	public CTesterX3Server(String[] aArgs) throws CTesterException
	{
		super(aArgs);
	}


	@Override
	protected void buildHelp(StringBuilder aHelp)
	{
		super.buildHelp(aHelp);
        aHelp.append('\n');
	}


	/**
	 * Arrêt du serveur.
	 */
   	private void displayEnd(String aLine, StringTokenizer aST)
	{
        addLine(1, "end BEGIN");

        try
        {
            // end needs a started runtime; otherwise it only reports NOTOK.
            if (pX3Runtime == null)
            {
                throw new Exception("pX3Runtime est nul. Aucune fermeture possible");
            }
            destroyServices();
            super.addLineAndPrompt(1, "end END OK");
        }
        catch (Throwable e)
        {
            super.addLine(e);
            super.addLineAndPrompt(1, "end END NOTOK");
        }
	}
   	
   	/**
	 * Arrête les services s'ils sont démarrés.
	 * @throws Exception
	 */
	private void destroyServices() throws Exception
	{
		// The null check lets disposeTester call this whether or not the services were started.
		if (pX3Runtime != null)
		{
			pX3Runtime.endServices();
			// The reference is cleared only after endServices() returns, so if stopping throws the
			// runtime is kept and end can be retried.
			pX3Runtime = null;
		}
	}

	/**
	 * Démarrage du serveur.
	 */
	private void displayStart(String aLine, StringTokenizer aST)
	{
		addLine(1, "start BEGIN");
		try
		{
			// A second start is refused while a runtime exists.
			if (pX3Runtime != null)
			{
				throw new Exception("pX3Runtime n'est pas null. Aucune creation possible");
			}
			// The runtime is assigned before launching. If launchServices() fails it still counts
			// as started, so end is needed before a new start.
			pX3Runtime  = new CX3Runtime(pTracer);
            pX3Runtime.launchServices();
            // The bridging session factory is installed only after the services have been
            // launched.
            pX3Runtime.getIxvodexService().setSessionFactory(new CIxvodexSessionFactory(pTracer));
            addLine(pX3Runtime.toStringDescr());
			addLineAndPrompt(1, "start END OK");
		}
		catch (Throwable e)
		{
			super.addLine(e);
			super.addLineAndPrompt(1, "start END NOTOK");
		}
	}
	
	
	/**
	 * Affiche la description des services.
	 */
	private void displayDump(String aLine, StringTokenizer aST)
	{
        addLine(1, "dump START");
        try
        {
            if (pX3Runtime == null)
            {
                throw new Exception("la liste de services est nulle. Pas de dump possible");
            }
            addLine(pX3Runtime.toStringDescr());
            addLineAndPrompt(1, "dump END OK");
        }
        catch (Throwable e)
        {
            super.addLine(e);
            super.addLineAndPrompt(1, "dump END NOTOK");
        }
	}
    /**
     * Commande de test (sans traitement).
     */
	private void displayTest(String aLine, StringTokenizer aST)
    {
        addLine(1, "test START");
        try
        {
            super.addLineAndPrompt(1, "test END OK");
        }
        catch (Throwable e)
        {
        	super.addLine(e);
            super.addLineAndPrompt(1, "test END NOTOK");
     
        }
    }

	/**
	 * Arrête les services avant de libérer le testeur.
	 */
	@Override
	public void disposeTester()
	{
		// Errors from stopping are logged, not rethrown, so the parent disposal always runs.
		try
		{
			destroyServices();
		}
		catch (Throwable e)
		{

			super.addLine(e);
		}
		super.disposeTester();
	}

	/**
	 * Corrections du testeur.
	 */
	public String[] getCorrections()
	{
		return CORRECTIONS;
	}

	/**
	 * Nom du client de traces.
	 */
	protected String getTraceClientName()
	{
		return "UTIL";
	}

	/**
	 * Retourne la version du testeur. Le formatage est:
	 * annee/mois/date,heure:min:sec,millisec.
	 */
	public String getVersion() {
		return VERSION;
	}


	/**
	 * Par défaut on ne modifie en rien les arguments du container.
	 *
	 * @param args String[]
	 */
	public String[] initArgs(String[] args)
	{
		// The arguments are passed through unchanged.
		return args;
	}


	/**
	 * Initialisation standard du testeur.
	 */
	@Override
	public void initTester() throws CException
	{
		super.initTester();
	}
	

	public boolean monitorCommand(String aCommand, String aLine, StringTokenizer aST)
	{
		// "test" has no constant and only prints OK. Matching ignores case for every command.
		boolean wKnownCommand = true;
		// Commande de test
		if ("test".equalsIgnoreCase(aCommand))
		{
			displayTest(aLine, aST);
		}
		// Démarrage des services
		else if (CMDE_START.equalsIgnoreCase(aCommand))
		{
			displayStart(aLine, aST);
		}
		// Arrêt des services
		else if (CMDE_END.equalsIgnoreCase(aCommand))
		{
			displayEnd(aLine, aST);
		}
		// Dump des services
		else if (CMDE_DUMP.equalsIgnoreCase(aCommand))
		{
			displayDump(aLine, aST);
		}
		// Sinon commande non reconnue
		else
		{
			wKnownCommand = false ;
		}
		return wKnownCommand ;
	}
	
	
}
