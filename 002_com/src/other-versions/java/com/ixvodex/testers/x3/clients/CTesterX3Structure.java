package com.ixvodex.testers.x3.clients;

import com.ixvodex.util.CException;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.tester.CConsoleTester;
import com.ixvodex.util.tester.CTesterException;
import com.ixvodex.x3.comm.client.sadfsq.ISadfsqActivityListner;
import com.ixvodex.x3.comm.protocol.CSegment;
import com.ixvodex.x3.comm.protocol.ISegmentListner;
import com.zenvonor.x3.comm.protocol.object.CX3Structure;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Console tester that lists the XML structure files under configs/structure and prints every
 * segment it receives.
 */
public class CTesterX3Structure extends CConsoleTester implements ISegmentListner 
{
	static final String FOLDER_CONFIGS   = "configs";
	static final String FOLDER_STRUCTURE = "structure";

	
	
	static final String CMD_LISTSTRUCTUREXML = "liststruct";
	static final String CMD_LISTLOADSTRUCTURE = "listloadedstruct";
	
	static final String CMD_LOADSTRUCTURE = "loadstruct";
	static final String CMD_DUMPSTRUCTURE = "dumpstruct";
	
	
	
	/**
	 * Recense les fichiers XML de structure du répertoire de configuration
	 * et les affiche si demandé.
	 */
	private void listStructure(boolean display)
	{
		// This is a relative path, so it is resolved against the working directory.
		File wFile = new File(FOLDER_CONFIGS + File.separatorChar + FOLDER_STRUCTURE );
		if (wFile.exists() && wFile.isDirectory())
		{
			// Only .xml files are counted, so the displayed indexes run from 0 without gaps.
			int i = 0;
			for (File item : wFile.listFiles())
			{
				// The match is case-sensitive, so a file ending in ".XML" is ignored.
				if (item.getAbsolutePath().endsWith(".xml"))
				{
					if (display) addLine( (i) + " " + item.getName().replace(".xml", ""));
					// The list keeps names across calls and never adds one twice. replace strips
					// every ".xml" in the name, e.g. "a.xml.xml" becomes "a".
					if (!plistStructure.contains(item.getName().replace(".xml", "")))
					plistStructure.add(item.getName().replace(".xml", ""));
					i++;
				}
			}
			
		}
		
	}
	
	
	List<String> plistStructure = new ArrayList<String>();
	
	Map<String, CX3Structure>pLoadedStructure = new HashMap<String, CX3Structure>();
	
	
	/**
	 * Always returns true and echoes the progress through the tester's timestamped addLine.
	 */
	class CActivityistner implements ISadfsqActivityListner
	{
		/**
		 * Container à prévenir.
		 */
		CTesterX3Structure pTester = null;

		/**
		 * Constructeur/injecteur du container.
		 * 
		 * @param aTester Testeur à prévenir.
		 */
		CActivityistner( CTesterX3Structure aTester)
		{
			pTester = aTester;
		}

		/**
		 * Méthode appelée pour signaler la progression d'une activité.
		 * 
		 * @param aActivityLib Libellé.
		 * @param aPercent Progression entre 0 et 100;
		 * @return true.
		 */
		@Override
		public boolean listenActivity(String aActivityLib, int aPercent ) 
		{
			StringBuilder wSB = new StringBuilder();
			wSB.append(aActivityLib);
			// e.g. activity "Chargement" at 40 gives "Chargement : [40/100]".
			wSB.append(String.format(" : [%d/100]", aPercent));
			pTester.addLine(wSB.toString());
			return true;
		}
	}

	class FileJs implements FileFilter
	{

		@Override
		public boolean accept(File pathname)
		{
			return pathname.getName().endsWith(".js");
		}
		
	}
	

	public static void main(String[] args)
	{
		 
		 try
		 {
			main(new CTesterX3Structure(args));
		}
		 catch (Throwable e)
		 {
			System.out.println("main(): EXCEPTION\n");
			System.out.println(CException.eInString(e));
			System.exit(1);
		}
	}
	

	 public CTesterX3Structure(String[] aArgs) throws CTesterException
	 {
		super(aArgs);
	}

	/**
	 * Returns the buffer it was given, so calls can be chained.
	 */
	public StringBuilder addConfigPathInSB(StringBuilder aSB)
	{
		aSB.append(System.getProperty("user.dir"));
		aSB.append(File.separatorChar);
		aSB.append(FOLDER_CONFIGS);
		return aSB;
	 }
	 
	 /**
	  * Préfixe chaque ligne par l'heure courante.
	  */
	 @Override
 	public void addLine(String aLine)
 	{
 		// Every line gets the time prefix, including activity progress and structure listings.
 		StringBuilder wSB = new StringBuilder();
 		wSB.append(CStringFacilities.getTimeStringMMSSmmm());
 		wSB.append(' ');
 		wSB.append(aLine);
 		super.addLine(wSB.toString());
 	}
	 
	 /**
	  * e.g. with user.dir "/work" and sub-folder "structure", this appends
	  * "/work/configs/structure" on Unix.
	  */
	 public StringBuilder addSubConfigPathInSB(StringBuilder aSB, String aSubFolder)
	 {
		 return addConfigPathInSB(aSB).append(File.separatorChar).append(aSubFolder);
	}
	 

	 /**
	  * Construit l'aide du testeur.
	  *
	  * @param aSB buffer destiné à recevoir l'aide.
	  */
	 @Override
	 protected void buildHelp(StringBuilder aSB)
	 {
		super.buildHelp(aSB);
	}
	 

	/**
	 * Cette méthode tente d'effectuer une commande. Elle retourne false si elle ne l'a pas reconnue.
	 *
	 * @param aCommand String Commande identifiée.
	 * @param aLine String Chaine entière.
	 * @param aST StringTokenizer ST en position de lecture/analyse des fragments.
	 */
	public boolean monitorCommand(String aCommand, String aLine, StringTokenizer aST)
	{
		// aCommand must not be null because it is the receiver of the comparison.
		if (aCommand.equalsIgnoreCase(CMD_LISTSTRUCTUREXML))
		{
			listStructure(true);
			return true;
		}
		else if (aCommand.equalsIgnoreCase(CMD_LOADSTRUCTURE))
		{
			return true;
		}
		
		return false;
	}

	@Override
	public String[] getCorrections()
	{
		return null;
	}

	@Override
	public String getVersion()
	{
		return "X3WebJuliet";
	}

	@Override
	public String whichListnerAmI()
	{
		return CStringFacilities.getClasseName(this.getClass());
	}

	
	@Override
	public boolean listenSegment(CSegment aSegment)
	{
		addLine(1,aSegment.toStringDescr());
		return true;
	}

}
