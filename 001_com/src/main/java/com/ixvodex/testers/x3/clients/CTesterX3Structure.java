/*
 * Console tester for X3 structure definitions. liststruct numbers the .xml files in
 * configs/structure, and loadstruct parses one of them into a CX3Structure kept in
 * pLoadedStructure. dumpstruct prints a kept structure as XML, and listloadedstruct prints the
 * kept names. Loading and dumping resolve their argument through getStructureName, which rescans
 * the folder first, so an index works even before any listing.
 */
package com.ixvodex.testers.x3.clients;

import com.ixvodex.util.CException;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.CXFileText;
import com.ixvodex.util.xml.CDomFacilities;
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

public class CTesterX3Structure extends CConsoleTester implements  ISegmentListner {

	static final  String  FOLDER_CONFIGS     = "configs";
	static final  String  FOLDER_STRUCTURE   = "structure";
	static final  String  CMD_LISTSTRUCTUREXML    = "liststruct";
	static final  String  CMD_LISTLOADSTRUCTURE   = "listloadedstruct";
	static final  String  CMD_LOADSTRUCTURE       = "loadstruct";
	static final  String  CMD_DUMPSTRUCTURE       = "dumpstruct";

	/**
	 * Structure names without the .xml suffix, in the order first seen; entries are only appended,
	 * never removed or reordered, so a name keeps its index across listings.
	 */
	List<String>  plistStructure = new ArrayList<>();

	private void listStructure(boolean display) {
		File wFile = new File(FOLDER_CONFIGS + File.separatorChar+ FOLDER_STRUCTURE);
		if (wFile.exists() && wFile.isDirectory()) {
			int i=0;
			for (File item : wFile.listFiles()) {
				// The suffix test is case-sensitive, so a file named A.XML is skipped and gets no
				// index.
				if (item.getAbsolutePath().endsWith(".xml")) {
					if (display)
						addLine(i + " " + item.getName().replace(".xml", ""));
					// Checking before adding keeps each name once when the folder is listed again,
					// as getStructureName does on every loadstruct or dumpstruct.
					if ( ! plistStructure.contains(item.getName().replace(".xml", ""))) 
						plistStructure.add(item.getName().replace(".xml", ""));
					i++;
				}
			}
		}
	}
	

	/**
	 * Parsed structures keyed by the resolved name; loading a name again replaces the earlier
	 * entry, and listloadedstruct prints keys in hash order, not load order.
	 */
	Map<String,CX3Structure> pLoadedStructure = new HashMap<>();

	/**
	 * @return the structure name the next token gives: a name, or its index in liststruct
	 */
	private String getStructureName(StringTokenizer aST) {
		// A missing argument makes nextToken throw NoSuchElementException, and a bad index throws
		// NumberFormatException or IndexOutOfBoundsException; both callers catch these and print
		// them.
		String wName = aST.nextToken();
		listStructure(false);
		// Only the first character decides: "2" picks plistStructure entry 2, "order" is used as
		// typed, and "2x" fails in parseInt.
		return Character.isDigit(wName.charAt(0)) ? plistStructure.get(Integer.parseInt(wName)) : wName;
	}

	/**
	 * Loads configs/structure/[name].xml as a structure, kept under its name.
	 */
	private void loadStructure(StringTokenizer aST) {
		try {
			String wName = getStructureName(aST);
			String wXml = new CXFileText(FOLDER_CONFIGS + File.separatorChar + FOLDER_STRUCTURE, wName + ".xml").readAll();
			// The text is parsed to a DOM and the structure is built from the document root
			// element, with the raw text passed along as well.
			CX3Structure wStructure = CX3Structure.getStructureFromXml(CDomFacilities.getDocument(wXml).getDocumentElement(), null, false, false, wXml);
			pLoadedStructure.put(wName, wStructure);
			addLine(wName + " loaded, root [" + wStructure.getElementName() + ']');
		} catch (Exception e) {
			addLine(e);
		}
	}

	/**
	 * Writes the XML of a loaded structure, built from its tree.
	 */
	private void dumpStructure(StringTokenizer aST) {
		try {
			String wName = getStructureName(aST);
			// After loadstruct order, dumpstruct 0 also finds it when order is entry 0, since both
			// commands resolve names the same way.
			if (!pLoadedStructure.containsKey(wName)) throw new Exception("The structure [" + wName + "] is not loaded.");
			addLine(pLoadedStructure.get(wName).DumpXml());
		} catch (Exception e) {
			addLine(e);
		}
	}
	/** --------------------------------------------------
	 * Listener d'activité du SADFSQ
	 *
	 */
	class CActivityistner implements ISadfsqActivityListner {

		CActivityistner(CTesterX3Structure aTester) {
			super();
			pTester = aTester;
		}

		@Override
		public boolean listenActivity(String aActivityLib, int aPercent) {
			
			// Builds for example "Loading : [40/100]" for label Loading and percent 40, and every
			// report is answered with true.
			StringBuilder  wSB = new StringBuilder();
			wSB.append(aActivityLib);
			wSB.append(String.format(" : [%d/100]", aPercent));

			pTester.addLine(wSB.toString());
			return true;
		}

		CTesterX3Structure  pTester;
	}
	

	class FileJs implements FileFilter {

		@Override
		public boolean accept(File pathname) {
			return pathname.getName().endsWith(".js");
		}

	}

	public static void main(String args[]) {

		try {
			CConsoleTester.main(new CTesterX3Structure(args));
		} catch (Throwable e) {
			System.out.println("main(): EXCEPTION\n");
			System.out.println(CException.eInString(e));
			System.exit(1);
		}


	}

	public CTesterX3Structure(String[] aArgs) throws CTesterException {
		super(aArgs);
	}

	public StringBuilder addConfigPathInSB(StringBuilder aSB) {
		// Yields the absolute configs folder under user.dir, the same folder that the relative
		// paths in listStructure and loadStructure resolve to.
		aSB.append(System.getProperty("user.dir"));
		aSB.append(File.separatorChar);
		aSB.append(CTesterX3Structure.FOLDER_CONFIGS);

		return(aSB);
	}

	@Override
	public void addLine(String aLine) {

		// Every line written through this method is prefixed with the time text from
		// CStringFacilities and a space.
		StringBuilder  wSB = new StringBuilder();
		wSB.append(CStringFacilities.getTimeStringMMSSmmm());
		wSB.append(' ');
		wSB.append(aLine);

		super.addLine(wSB.toString());

	}

	public StringBuilder addSubConfigPathInSB(StringBuilder aSB, String aSubFolder) {

		return(addConfigPathInSB(aSB).append(File.separatorChar).append(aSubFolder));
	}

	@Override
	protected void buildHelp(StringBuilder aHelp) {
		super.buildHelp(aHelp);
	}

	/** ----------------------------------------------------
	 *  
	 *  @see com.ixvodex.util.tester.CConsoleTester#monitorCommand(java.lang.String, java.lang.String, java.util.StringTokenizer)
	 */
	public boolean monitorCommand(String aCommand, String aLine, StringTokenizer aST) {
		// Commands match case-insensitively, and returning false for any other command leaves it
		// unhandled here.
		if (aCommand.equalsIgnoreCase(CMD_LISTSTRUCTUREXML)) {
			listStructure(true);
		} else if (aCommand.equalsIgnoreCase(CMD_LOADSTRUCTURE)) {
			loadStructure(aST);
		} else if (aCommand.equalsIgnoreCase(CMD_DUMPSTRUCTURE)) {
			dumpStructure(aST);
		} else if (aCommand.equalsIgnoreCase(CMD_LISTLOADSTRUCTURE)) {
			for (String wName : pLoadedStructure.keySet()) addLine(wName);
		} else {
			return(false);
		}			
		return(true);
	}

	/** ----------------------------------------------------
	 *  
	 *  @see com.ixvodex.util.tester.CConsoleTester#getCorrections()
	 */
	public String[] getCorrections() {
		return null;
	}

	/** ----------------------------------------------------
	 *  
	 *  @see com.ixvodex.util.tester.CConsoleTester#getVersion()
	 */
	public String getVersion() {
		return "X3WebJuliet";
	}

	/** ----------------------------------------------------
	 *  
	 *  @see com.ixvodex.x3.comm.protocol.ISegmentListner#listenSegment(com.ixvodex.x3.comm.protocol.CSegment)
	 */
	@Override
	public boolean listenSegment(CSegment aSegment) {
		// Each received segment is written as its description at level 1, and true is returned for
		// every segment.
		addLine(1, aSegment.toStringDescr());
		return(true);
	}

	/** ----------------------------------------------------
	 *  
	 *  @see com.ixvodex.x3.comm.protocol.ISegmentListner#whichListnerAmI()
	 */
	@Override
	public String whichListnerAmI() {
		return(CStringFacilities.getClasseName(getClass()));
	}

}
