/*
 * Drives one shared CJFmtFormater instance through format and unformat calls and prints every
 * input, result and error to standard output. The static initializer configures the instance
 * first: month names, separators, two flags, the date order, separator and pivot, then six added
 * field codes. Each test method then calls the helpers format, unFormat and formatUnFormat, which
 * pass through jFormat and jUnFormat so that an exception is printed rather than thrown. The
 * setters change the shared instance, so every later call sees the state an earlier test left
 * behind. main runs only the timing loops, at counts from 1 up to 100000.
 */
package com.ixvodex.testers.formater;

import com.ixvodex.util.CException;
import com.ixvodex.x3.formaterJ.CJFmtFormat;
import com.ixvodex.x3.formaterJ.CJFmtFormater;
import com.ixvodex.x3.formaterJ.CJFmtObject;

/**
 * Static-only harness; extending CJFmtObject is the only link to the formatting package beyond the
 * shared pJFormater field.
 */
public class CJFmtMainGCJ extends CJFmtObject {

	// Init Processor
	private static final String MONTH_LIST = "Janvier;Fevrier;Mars;Avril;Mai;Juin;Juillet;Août;Septembre;Octobre;Novembre;Décembre";
	// 0 = MDY, 1 = DMY, 2 = YMD
	private static final int DATE_SENS = 1;
	/**
	 * Date separator, order and pivot are passed as one group to setUserDateFormat through
	 * initProcessor.
	 */
	private static final String DATE_SEP = "/";
	/**
	 * Passed unchanged to the formatter as the date pivot; the later tests replace it with 1950.
	 */
	private static final int DATE_PIVOT = 1957;
	/**
	 * Decimal separator expected by the formatter, which is why the numeric test inputs such as
	 * "150,23" use a comma.
	 */
	private static final String DECIMAL_SEP = ",";
	private static final String THOUSAND_SEP = " ";
	/**
	 * Starting values for the two flags; setVOn and setZOn can change them later on the shared
	 * instance.
	 */
	private static final boolean V_ON = false;
	private static final boolean Z_ON = false;
	
	// Instantiate Processor
	private static final CJFmtFormater pJFormater = new CJFmtFormater();
	
	static {
		// The static field pJFormater appears above this block, so Java has already created it
		// when the block runs; moving the field below the block would leave it null here. A
		// failure stops the remaining steps, is printed, and leaves the instance only partly
		// configured without failing class loading.
		try {
			// Init Processor
			initProcessor(MONTH_LIST, DECIMAL_SEP, THOUSAND_SEP, Z_ON, V_ON, DATE_SENS, DATE_SEP, DATE_PIVOT);
			// Init new field type
			initAddDynFmt("c", "A#", "-/_");
			// Each code is registered after any code it names as its base: "d" and "e" extend "c",
			// "f" extends "d", and "v" extends "u".
			initAddDynFmt("d", "c", "*$?%");
			initAddDynFmt("e", "c", "_");
			initAddDynFmt("f", "d", "~");
			initAddDynFmt("u", "B", "_");
			initAddDynFmt("v", "u", "-");
			// Prints a blank line to separate the setup log from the test output.
			toConsole("");
		} catch (Exception e) {
			// Exceptions are printed through CException.eInString rather than rethrown from the
			// static block.
			toConsole(e);
		}
	}

	/**
	 * Runs the same four timing groups at five growing counts; an exception from any count skips
	 * the rest and is printed.
	 */
	public static void main(String[] args) {
		try {
			testPerf(1);
			testPerf(100);
			testPerf(1000);
			testPerf(10000);
			testPerf(100000);
		
		} catch (Exception e) {
			toConsole(e);
		}
	}
	
	/**
	 * Most calls pass false for the data flag, so each prints one line; the two-argument unFormat
	 * calls print both the false and true variants.
	 */
	public static void testUnFormatAlphaNum() throws Exception {
		unFormat("XX1.12356XX5890","KAb:[XX]#[.]5X[XX]");
		unFormat("1234.5678.9012.34567895","K:4#[.]4#[.]4#[.]4#");
		unFormat("debut56.12...bCd.345.eFgHfin   dqsdqs","K:[debut]2B[.]2#2X[.]3B[.]3#[.]4a[fin]");

		// The V flag lives on the shared formatter, so these toggles affect every following call
		// until the next setVOn.
		setVOn(true);
		format("","Kv2:10X",false);
		setVOn(false);
		format("","K:10X",false);
		format("abcde","K:10X",false);
		format(" abcde ","K:10X",false);
		setVOn(true);
		format("abcde","Kv2:10X",false);
		format(" rr rr  ","Kv2:10X", false);
		format("          ","Kv2:10X", false);
		format(" abcde ","Kv2:10X",false);
		format(" abcde ","Kv2:[    ]10X[    ]",false);
		setVOn(false);
		format("ABC","K:3A",false);
		format("AB ","K:3A",false);
		format("AB2","K:3A",false);
		format("AB ","K:3A",false);
		format("AA ","K:3c",false);
		format("AB2","K:3c",false);
		// No later call turns the flag back off, so it stays on after this method returns and
		// affects any test run after it.
		setVOn(true);
		format("ABC","K:3A",false);
		format("ABz","K:3A",false);
		format("AB ","K:3A",false);
		format("AB2","K:3A",false);
		format("AB ","K:3A",false);
		format("AA ","K:3c",false);

		format(" abcde ","K:[    ]10X[    ]",false);
		format("if0 if1 if2 if3","KTD:20X",false);
		format("if if1 if2 if3","KTD:20X",false);
		format("if0 if if2 if3","KTD:20X",false);
		format("if if if if","KT:[if minuscule]15X[IF majuscule]100X[if minuscule]",false);
		format("\r\nif vIrEBlC(wstr)='' then\r\nerrbox(\"\")\r\nelse\r\nFoRmat$('','','')\r\n", "KT:100X", false);
		format("","K:10X",false);
		format("","Kz:10X",false);	
		format("","K:10A",false);
		format("","Kz:10A",false);	
		format("  ","K:10A",false);
		format("  ","Kz:10A",false);	
	}
	
	/**
	 * Prints the pattern applied to one value under both data-flag settings.
	 */
	public static void testFormatAlphaNum() throws Exception {
		format("a612bCd345eFgH","KL:[debut]2B[.]2#[.]3A[.]3#[.]4a[fin]");
	}

	/**
	 * Each call unformats the same text twice, once with the data flag false and once true.
	 */
	public static void testUnFormatDate() throws Exception {
		unFormat("62MAY17","D:YY[]MMM[]DD");
		unFormat("62MAY17","D:YYMMMDD");
		unFormat("62/MAY/17","D:YY[/]MMM[/]DD");
		unFormat("17/MAY/62","D:DD[/]MMM[/]YY");
		unFormat("03/JAN/06","D:DD[/]MMM[/]YY");
		unFormat("030106","D:DDMMYY");
		unFormat("03/01/2006","D:DD[/]MM[/]YYYY");
		unFormat("03/Janvier/2006","D:DD[/]MMMMMMM[/]YYYY");
		unFormat("03/Déce/2006","D:DD[/]MMMM[/]YYYY");
		unFormat("03/Décembre/06","D:DD[/]MMMMMMMM[/]YY");
		unFormat("03/Juin      /2006","D:DD[/]MMMMMMMMMM[/]YYYY");
	}
	
	/**
	 * Besides the plain calls, this method changes the date order, separator, pivot and month list
	 * on the shared instance and does not restore them, so later callers inherit the last
	 * settings.
	 */
	public static void testFormatDate() throws Exception {
		// format
		format("4261","D:[debut]YYYY[SepYear]MM[SepMonth]DD[fin]");
		format("16/03/63","D:[debut]DD[.]MM[.]YY[fin]");
		format("16/03/63","D:[debut]DD[.]MM[.]YYYY[fin]");
		format("16/03/45","D:[debut]DD[.]MM[.]YYYY[fin]");
		format("160306","D:[debut]DD[.]MM[.]YY[fin]");
		format("16032006","D:[debut]DD[.]MM[.]YY[fin]");
		format("16032006","D:[debut]DD[.]MMM[.]YYYY[fin]");
		format("16032006","D:[debut]DD[.]MMMM[.]YYYY[fin]");
		format("16032006","D:[debut]DD[.]MMMMMMMMM[.]YYYY[fin]");
		format("20060509","D:[debut]DD[.]MMMMMMMMM[.]YYYY[fin]");
		format("19620517","D:DD[/]MMMMMMMMMM[/]YY", true);
		format("17051962","D:DD[/]MMMMMMMMMM[/]YY", false);
		format("170562","D:DD[/]MMMMMMMMMM[/]YYYY", false);
		format("17562","D:DD[/]MMMMMMMMMM[/]YYYY", false);
		format("1751962","D:DD[/]MMMMMMMMMM[/]YYYY", false);
		unFormat("17/Mai       /62","D:DD[/]MMMMMMMMMM[/]YY", false);
		unFormat("17/mai/62","D:DD[/]MMMMMMMMMM[/]YY", false);
		
		format("1754","DZ:DD[/]MM[/]YYYY",false);
		format("444","DZ:DD[/]MM[/]YYYY",false);
		format("51","DZ:MM[-]DD",false);
		unFormat("01-05","DZ:MM[-]DD",false);
		format("1705","DZ:DD[/]MM",false);
		unFormat("17/05","DZ:DD[/]MM",false);
		format("1705","DZ:MM[/]DD",false);
		unFormat("05/17","DZ:MM[/]DD",false);
		format("1706","DZ:DD[/]YYYY",false);
		unFormat("17/2006","DZ:DD[/]YYYY");
		format("61","DZ:YYYY");
		format("19610505","DZ:YYYY");
		unFormat("2005", "DZ:YYYY");
		format("17", "DZ:YYYY");
		format("2017", "DZ:YYYY");
		unFormat("2017", "DZ:YYYY");

		// Vide par convention
		format("","Dz:DD[/]MM[/]YY",false);
		unFormat("        ", "D:DD[/]MM[/]YY", false);
		unFormat("        ", "Dz:DD[/]MM[/]YY", false);
		unFormat("  /  /  ", "D:DD[/]MM[/]YY", false);
		unFormat("  /  /  ", "Dz:DD[/]MM[/]YY", false);
		
		// Selects the order labelled DMY with an empty separator and pivot 1950, with French
		// lower-case month names for the round trips below.
		setUserDateFormat(1, "", 1950);
		setMonthList("janvier;fevrier;mars;avril;mai;juin;juillet;aout;septembre;octobre;novembre;décembre");
		formatUnFormat("", "D:DD[/]MM[/]YY");
		formatUnFormat("", "Dz:DD[/]MM[/]YY");
		formatUnFormat("", "DZ:DD[/]MM[/]YY");
		formatUnFormat("", "DZz:DD[/]MM[/]YY");
		formatUnFormat("", "DZ:DD[/]MMM[/]YY");
		formatUnFormat("", "DZz:DD[/]MMM[/]YY");
		formatUnFormat("", "DZ:DD[/]MMMMM[/]YYYY");
		formatUnFormat("", "DZz:DD[/]MMMMM[/]YYYY");
		formatUnFormat("", "DZ:DD[/]MM");
		formatUnFormat("", "DZz:DD[/]MM");
		formatUnFormat("15991231", "DZ:DD[/]MM[/]YY", true);
		formatUnFormat("15991231", "DZz:DD[/]MM[/]YY", true);
		formatUnFormat("15991231", "DZz:DD[/]MMM[/]YY", true);
		formatUnFormat("15991231", "DZ:DD[/]MM", true);
		formatUnFormat("15991231", "DZz:DD[/]MM", true);
		formatUnFormat("15991231", "DZz:DD[/]MM", true);
		formatUnFormat("17/05/2006","DZ:MM[-]DD[-]YYYY", false);
		formatUnFormat("17/05/2006","DZ:MMM[-]YYYY[-]DD", false);
		formatUnFormat("17/05/2006","DZ:MMM", false);
		formatUnFormat("05","DZ:MMM", false);
		formatUnFormat("5","DZ:MMM", false);
		formatUnFormat("2006","DZ:YYYY", false);
		formatUnFormat("6","DZ:YYYY", false);
		formatUnFormat("052006","DZ:YY[-]MM", false);
		formatUnFormat("052006","DZ:MMM[-]YYYY", false);
		formatUnFormat("0506","DZ:YY[-]MM", false);
		formatUnFormat("0506","DZ:MMM[-]YYYY", false);

		// Switches to the order labelled YMD with "-" as separator and English month names.
		setUserDateFormat(2, "-", 1950);
		setMonthList("january;february;march;april;may;june;jully;august;september;october;november;december");
		formatUnFormat("", "DZ:YY[-]MM[-]DD");
		formatUnFormat("", "DZz:YY[-]MM[-]DD");
		formatUnFormat("", "DZ:YY[-]MM");
		formatUnFormat("", "DZz:YY[-]MM");
		formatUnFormat("", "DZ:MM[-]DD");
		formatUnFormat("", "DZz:MM[-]DD");
		formatUnFormat("15991231", "DZ:YY[-]MM[-]DD", true);
		formatUnFormat("15991231", "DZz:YY[-]MM[-]DD", true);
		formatUnFormat("2006/05/17","DZ:MM[-]DD[-]YYYY", false);
		formatUnFormat("2006/05/17","DZ:MMM[-]YYYY[-]DD", false);
		formatUnFormat("2006/05/17","DZ:MMM", false);
		formatUnFormat("05","DZ:MMM", false);
		formatUnFormat("5","DZ:MMM", false);
		formatUnFormat("2006","DZ:YYYY", false);
		formatUnFormat("6","DZ:YYYY", false);
		formatUnFormat("200605","DZ:YY[-]MM", false);
		formatUnFormat("200605","DZ:MMM[-]YYYY", false);
		formatUnFormat("0605","DZ:YY[-]MM", false);
		formatUnFormat("0605","DZ:MMM[-]YYYY", false);

		// Switches to the order labelled MDY with "_" while keeping the English month list set
		// above.
		setUserDateFormat(0, "_", 1950);
		formatUnFormat("", "DZ:DD[_]MM[_]YY");
		formatUnFormat("", "DZz:DD[_]MM[_]YY");
		formatUnFormat("1705", "DZ:DD[_]MM");
		formatUnFormat("06/13/11", "DZ:DD[_]MM");
		formatUnFormat("", "DZ:DD[_]MM");
		formatUnFormat("", "DZz:DD[_]MM");
		formatUnFormat("", "DZ:MM[_]YY");
		formatUnFormat("", "DZz:MM[_]YY");
		formatUnFormat("15991231", "DZ:MM[_]DD[_]YY", true);
		formatUnFormat("15991231", "DZz:MM[_]DD[_]YY", true);
		formatUnFormat("05/17/2006","DZ:MM[-]DD[-]YYYY", false);
		formatUnFormat("05/17/2006","DZ:MMM[-]YYYY[-]DD", false);
		formatUnFormat("05/17/2006","DZ:MMM", false);
		formatUnFormat("05","DZ:MMM", false);
		formatUnFormat("5","DZ:MMM", false);
		formatUnFormat("2006","DZ:YYYY", false);
		formatUnFormat("6","DZ:YYYY", false);
		formatUnFormat("052006","DZ:YY[-]MM", false);
		formatUnFormat("052006","DZ:MMM[-]YYYY", false);
		formatUnFormat("0506","DZ:YY[-]MM", false);
		formatUnFormat("0506","DZ:MMM[-]YYYY", false);
	}

	/**
	 * Two-argument format calls print both data-flag variants; the Z flag is turned on and then
	 * off at the end, returning it to the initial Z_ON value.
	 */
	public static void testFormatNum() throws Exception {
		format("+150","N-D0:3#");
		format("+150","N-D0:3.0#");
		format("+150,123","N-D0:0.6#");
		format("+150,123","N-0:0.6#");
		format("+150,3","N-:4.1#");
		format("+150","N-:4.0#");
		format("+150","N-:4#");
		format("+150,23","N-D0:[debut]####2.[Fin]##3#[Fin]");
		format("+150,23","N-:[debut]####2.[Fin]##3#[Fin]");
		format("+150.23","N+D*:####2.##3#");
		
		// Une virgule
		format("","N:7.2#");
		format("85","N:7.2#");
		format("+1234567,30","N3:9.2#");
		format("+23345,3","N:6.2#");
		format("-23345.3","N:7.2#");
		format("-23345.3","N:7.2#");
		format("-23345.3","N+-AD0z53:5.2#");
		format("1234567911,88","N+z3:11.2#");
		format("150,88","N+z3*:11.2#");
		format("150,88","N+z3*:4.2#");
		format("150,88","N+z30:11.2#");
		format("150,88","N+z30:4.2#");
		format("  - 3,2","Nz:7.6#");
		format(".","Nz:7.6#");
		format(".","Nz0:7.6#");
		format(".","Nzv:7.6#");
		format(".","Nz0v:7.6#");
		format(".","Nzv1:7.6#");
		format(".","Nzv2:7.6#");
		format(".","N:7.6#");
		format("+0","Nz:7.6#");
		format("+0","N:7.6#");
		format("0.0","Nz:7.6#");
		format("0.0","N:7.6#");
		format("0","Nz:7.6#");
		format("0","N:7.6#");
		
		format("0","Nv2z:7.6#");
		format("0","Nv2:7.6#");
		
		// V pur (pb X3)
		format("              ","N0v2z:7.6#");
		format("              ","N0v2:7.6#");
		format("              ","Nv2z:7.6#");
		format("              ","Nv2:7.6#");
		
		// empty ou blank
		format("              ","Nz0:7.6#");
		format("              ","N0:7.6#");
		format("              ","Nz:7.6#");
		format("              ","N:7.6#");
		format("","Nv2z:7.6#");
		format("","Nv2:7.6#");
		format("","Nz:7.6#");
		format("","N:7.6#");
		format("  ","Nv2z:7.6#");
		format("  ","Nv2:7.6#");
		format("  ","Nz:7.6#");
		format("  ","N:7.6#");
		
		format("0000000.000000","Nv2z0:7.6#");
		format("0000000.000000","N0v2:7.6#");

		format("0","Nz:7F");
		format("0","N:7F");
		format("","Nv2z:7F");
		format("","Nv2:7F");
		
		// Thousands en dur pour testes
		format("1234567911,88","N+z3:11.2#");
		format("150,88","N+z3*:11.2#");
		format("150,88","N+z3*:4.2#");

		// Shows the same empty input with the shared Z flag on and then off.
		setZOn(true);
		format("","N:7.6#");
		format("","Nz:7.6#");
		setZOn(false);
		format("","N:7.6#");
		format("","Nz:7.6#");		
	}
	
	/**
	 * Several cases chain format into unFormat; jFormat returns null on error, so unFormat then
	 * receives null as its value and prints the resulting error.
	 */
	public static void testUnFormatNum() throws Exception {
		String wFmt = "N3-D0:[Debut]6[Milieu1].[Milieu2]2#[Fin]";
		String wValue = "150,3";
		// Round trip: the formatted text is fed straight back through the same pattern.
		unFormat(format(wValue,wFmt,false),wFmt,false);
		wFmt = "N3-D0:[Debut]0[Milieu1].[Milieu2]0#[Fin]";
		wValue = "150,3";
		unFormat(format(wValue,wFmt,false),wFmt,false);
		wFmt = "N3-D0:13.4#";
		format("0",wFmt,false);
		unFormat("0000000000000,0000+",wFmt,false);
		format("365879.257","N3-D0:[--]13.[++]4#[++]",false);
		unFormat("--000+0000 365879,++2570++","N3-D0:[--]13.[++]4#[++]",false);
		unFormat("0000000 365879,2570+",wFmt,true);
		
		wFmt = "N:0F";
		format("365879.257",wFmt,false);
		unFormat("      365879,257",wFmt,false);
		unFormat("      365879,257",wFmt,true);
		wFmt = "N:0.0#";
		format("15",wFmt,false);
		unFormat("",wFmt,false);
		wFmt = "N:15F";
		format("15",wFmt,false);
		unFormat("             15",wFmt,false);
		unFormat("             15",wFmt,true);
		wFmt = "N3-D:12F";
		format("150,565689",wFmt,false);
		unFormat("   150,565689+",wFmt,false);
		wFmt = "N3-D:6.6#";
		format("150,565689",wFmt,false);
		unFormat("   150,565689+",wFmt,false);
		format("150,565689","N-D30:5.10#",false);
				
		format("+150,23","N-D0:[debut]####2.[Fin]##3#[Fin]");
		wFmt = "N:###[Sep]9[Sep].###";	
		format("150,23",wFmt,false);
		unFormat("         150SepSep,230",wFmt,false);

		unFormat("              ","Nz:7.6#");
		unFormat("              ","N:7.6#");
		unFormat("","Nz:7.6#");
		unFormat("","N:7.6#");
		unFormat("0","Nz:7.6#");
		unFormat("0","N:7.6#");
		
		// Free de V et Z et +	
		unFormat("12 345 678 911,00","N+z3:11.2#", false);
		unFormat("  345 678 911,88","N+z3:11.2#", false);
		unFormat("     678 911,55","N+z3:11.2#", false);
		unFormat("345 678 911,88","N+z3:11.2#");
		unFormat("12 345 678 911,00","N+z3:11.2#");
	}
	
	/**
	 * Uses the codes c, d, e, f, u and v added in the static initializer, so it depends on that
	 * setup having succeeded.
	 */
	public static void testFormatDyn() throws Exception {
		format("a612bCd345eFgH","KL:[debut]2B[.]2#[.]3A[.]3#[.]4a[fin]");
		format("a612bCd345eFgH/$","KL:[debut]2B[.]2#[.]3A[.]3#[.]4a[.'d']2d[fin]");
		// The pattern is built by concatenation so that each literal part labels which added code
		// formats the segment after it.
		format("A2/3-?3P_*_~Z2E__Z-","K:[c=']3c['"+" - d='"+"]3d['"+" - e='"+"]3e['- f='"+"]4f['"+" - u='"+"]3u['"+" - v='"+"]3v['"+"]");
	}
		
	/**
	 * Unformats the text twice, first with the data flag false and then true, each followed by a
	 * blank line.
	 */
	public static void unFormat(String aValue, String aFmt) {
		unFormat(aValue, aFmt, false);
		unFormat(aValue, aFmt, true);
	}
	
	/**
	 * Discards the result; the call only prints through jUnFormat and then a separator line.
	 */
	public static void unFormat(String aValue, String aFmt, boolean aX3Data) {
		jUnFormat(aValue, aFmt, aX3Data);
		toConsole("");
	}
		
	/**
	 * Note the argument order swap: the formatter takes the pattern first and the value second.
	 */
	public static String jUnFormat(String aValue, String aFmt, boolean aX3Data) {
		Exception wExcep = null;
		String wResult = null;
		try {
			wResult = pJFormater.unformatField(aFmt,aValue,aX3Data);
		} catch (Exception e) {
			wExcep = e;
			// An exception with no message is shown by its class name so that the printed line
			// never reads "null" for a failure.
			wResult = e.getMessage() == null ? e.getClass().getName() : e.getMessage();
		}
		toConsole("jUnFormat(\""+aFmt+"\",\""+aValue+"\","+aX3Data+")=\""+wResult+"\"");
		// Returns null on failure so that callers can tell an error from a result, since the
		// printed line shows both the same way.
		return wExcep != null ? null : wResult;
	}

	/**
	 * A null flag makes the three-argument overload run both the false and true round trips.
	 */
	public static void formatUnFormat(String aValue, String aFmt) {
		formatUnFormat(aValue, aFmt, null);
	}
	
	/**
	 * Boxes the flag so that true or false runs only the matching branch of the overload below.
	 */
	public static void formatUnFormat(String aValue, String aFmt, boolean aX3Data) {
		formatUnFormat(aValue, aFmt, new Boolean(aX3Data));
	}
	
	/**
	 * For each branch it runs, the formatted text is unformatted with the same pattern and flag; a
	 * failed format skips the unformat but still prints the blank separator.
	 */
	public static void formatUnFormat(String aValue, String aFmt, Boolean aX3Data) {
		String wResultJ;
		
		// Runs when the flag is null or false.
		if (aX3Data == null || !aX3Data.booleanValue()) {
			wResultJ = jFormat(aValue, aFmt, false);
			if (wResultJ != null) jUnFormat(wResultJ, aFmt, false);
			toConsole("");
		}
		
		// Runs when the flag is null or true; with null both branches run, false first.
		if (aX3Data == null || aX3Data.booleanValue()) {
			wResultJ = jFormat(aValue, aFmt, true);
			if (wResultJ != null) jUnFormat(wResultJ, aFmt, true);
			toConsole("");
		}
	}
	
	/**
	 * Formats under both flag values, then prints one blank line after the pair.
	 */
	public static void format(String aValue, String aFmt) {
		jFormat(aValue, aFmt, false);
		jFormat(aValue, aFmt, true);
		toConsole("");
	}
	
	/**
	 * Returns null when formatting failed, which lets callers such as testUnFormatNum chain the
	 * result into unFormat.
	 */
	public static String format(String aValue, String aFmt, boolean aX3Data) {
		String wResult = jFormat(aValue, aFmt, aX3Data);
		toConsole("");
		return wResult;
	}
	
	/**
	 * Same pattern as jUnFormat: catch, print the message or class name, and report failure by
	 * returning null.
	 */
	public static String jFormat(String aValue, String aFmt, boolean aX3Data) {
		boolean wError = false;
		String wResult = null;
		try {
			wResult = pJFormater.formatField(aFmt,aValue,aX3Data);
		} catch (Exception e) {
			wError = true;
			wResult = e.getMessage() == null ? e.getClass().getName() : e.getMessage();
		}
		toConsole("jFormat(\""+aFmt+"\",\""+aValue+"\","+aX3Data+")=\""+wResult+"\"");
		// On error wResult holds the message text, so it must not be returned as if it were a
		// result.
		return wError ? null : wResult;
	}
	
	/**
	 * Exposes the parsed pattern object; parse errors propagate to the caller instead of being
	 * printed.
	 */
	public static CJFmtFormat getJFormat(String aFmt) throws Exception {
		return pJFormater.getFmtFormat(aFmt);
	}
	
	/**
	 * Prints the parsed form of each pattern; the first pattern that throws stops the rest of the
	 * list.
	 */
	public static void testParsing() throws Exception {
		toConsole(getJFormat("DZ:DDMMYY").toString());
		toConsole(getJFormat("DZ:[date=]YY[]MM[]DD").toString());
		toConsole(getJFormat("DZ:[date=]DD[//]MMM[/]YY").toString());
		toConsole(getJFormat("DZ:[date=]DDMMMMMMMMYYYY").toString());
		toConsole(getJFormat("DZ:MMMMMMMMYYYYDD").toString());
		toConsole(getJFormat("DZ:MMMMMMMMMMMMMMMMMMMMMMMMYYYYDD").toString());
		toConsole(getJFormat("N+z3:1.#").toString());
		toConsole(getJFormat("N+z3:11.2#").toString());
		toConsole(getJFormat("N+z3:12.2#").toString());
		toConsole(getJFormat("N+z3:11#1.2#").toString());
		toConsole(getJFormat("N+z3:11.2#").toString());
		toConsole(getJFormat("N+z3:1.2#").toString());
		toConsole(getJFormat("N+z3:1#2#3#").toString());
		toConsole(getJFormat("Kv3PXCzGbATt:[_]10X[_]9a[_]8a[_]7B[_]13b[_]3##[_]2L[_]2C[_]").toString());
	}
	
	/**
	 ****************************************************************************************************
	 ******************************************* Tests performances *************************************
	 ****************************************************************************************************
	 */
	
	public static void testPerf(int aCount) throws Exception {
		// Runs the alphanumeric, numeric, floating and date groups in that order with the same
		// count.
		testPerfAlphanum(aCount);
		testPerfNum(aCount);
		testPerfFloat(aCount);
		testPerfDate(aCount);
	}
	
	/**
	 * The second pattern has no value-consuming part after its last literal; both run with the
	 * data flag false.
	 */
	public static void testPerfAlphanum(long aCount) throws Exception {
		String wValue1 = "a612bCd345eFgH";
		String wFormat1 = "K:[debut]2B[.]2#[.]3A[.]3#[.]4a[fin]";
		String wValue2 = "1610738516058";
		String wFormat2 = "K:1#[.]2#[.]2#[.]2#[.]3#[.]3#[/49]";
		// Both format-and-value pairs are timed together in one loop, so the printed time covers
		// both.
		testPerf(aCount, wFormat1, wValue1, false, wFormat2, wValue2, false);
	}

	/**
	 * Only the first date pair runs with the data flag true; the second uses false.
	 */
	public static void testPerfDate(long aCount) throws Exception {
		String wValue1 = "20060509";
		String wFormat1 = "D:DD[.]MMMMMMMMM[.]YYYY";
		String wValue2 = "16/03/63";
		String wFormat2 = "D:DD[.]MM[.]YY";
		testPerf(aCount, wFormat1, wValue1, true, wFormat2, wValue2, false);
	}

	/**
	 * Compares a pattern with literal parts against a short plain numeric one.
	 */
	public static void testPerfNum(long aCount) throws Exception {
		String wValue1 = "+21150,213";
		String wFormat1 = "N-D0:####8.##5#";
		String wValue2 = "10,5";
		String wFormat2 = "N:5.2#";
		testPerf(aCount, wFormat1, wValue1, false, wFormat2, wValue2, false);
	}
	
	/**
	 * Times the two "F" patterns with a short and a long value.
	 */
	public static void testPerfFloat(long aCount) throws Exception {
		String wValue1 = "+21150,213";
		String wFormat1 = "N:10F";
		String wValue2 = "1002544154,51441";
		String wFormat2 = "N:20F";
		testPerf(aCount, wFormat1, wValue1, false, wFormat2, wValue2, false);
	}
	
	/**
	 * Single-pair variant: passing nulls for the second pair turns wFmt2 off, so only the first
	 * pair is timed.
	 */
	public static void testPerf(long aCount, String aFmt, String aValue, boolean aX3Data) throws Exception {
		testPerf(aCount, aFmt, aValue, aX3Data, null, null, false);
	}
	
	/**
	 * Times aCount format calls, then aCount unformat calls on values formatted once outside the
	 * timer, then prints each pair's pattern, value, formatted and unformatted result. The pattern
	 * is looked up through getFmtFormat inside each iteration, so that lookup is part of the
	 * measured time. Exceptions are not caught here and abort the run.
	 */
	public static void testPerf(long aCount, String aFmt1, String aValue1, boolean aX3Data1, String aFmt2, String aValue2, boolean aX3Data2) throws Exception {
		// A pair takes part only when both its pattern and value are given.
		boolean wFmt1 = aFmt1 != null && aValue1 != null;
		boolean wFmt2 = aFmt2 != null && aValue2 != null;
		long wStart;
		long wTimeJava;
		String wValJ1 = null;
		String wValJ2 = null;
		
		wStart = System.currentTimeMillis();
		// Formatted results are discarded; this loop only measures time in milliseconds.
		for(int i = 0; i < aCount; i++) {
			if (wFmt1) pJFormater.getFmtFormat(aFmt1).formatField(pJFormater,aValue1,aX3Data1);
			if (wFmt2) pJFormater.getFmtFormat(aFmt2).formatField(pJFormater,aValue2,aX3Data2);
		}
		wTimeJava = System.currentTimeMillis() - wStart;
		toConsole("Format - TimeJava["+wTimeJava+"] - Count["+aCount+"]");
		
		// Reference results are produced once before the unformat timer starts, so formatting is
		// not counted in that timing.
		if (wFmt1) wValJ1 = pJFormater.getFmtFormat(aFmt1).formatField(pJFormater,aValue1,aX3Data1); 
		if (wFmt2) wValJ2 = pJFormater.getFmtFormat(aFmt2).formatField(pJFormater,aValue2,aX3Data2);
		wStart = System.currentTimeMillis();
		// A pair whose formatted value is null is left out of the unformat loop.
		for(int i = 0; i < aCount; i++) {
			if (wFmt1 && wValJ1 != null) pJFormater.getFmtFormat(aFmt1).unformatField(pJFormater,wValJ1,aX3Data1);
			if (wFmt2 && wValJ2 != null) pJFormater.getFmtFormat(aFmt2).unformatField(pJFormater,wValJ2,aX3Data2);
		}
		wTimeJava = System.currentTimeMillis() - wStart;
		toConsole("UnFormat - TimeJava["+wTimeJava+"] - Count["+aCount+"]");
		
		if (wFmt1) {
			toConsole("Format["+aFmt1+"] - Value["+aValue1+"]");
			toConsole("FormatJ["+wValJ1+"]");
			// The unformat call is repeated here outside the timer to show its result.
			toConsole("UnFormatJ["+pJFormater.getFmtFormat(aFmt1).unformatField(pJFormater,wValJ1,aX3Data1)+"]");
		}
		
		if (wFmt2) {
			toConsole("Format["+aFmt2+"] - Value["+aValue2+"]");
			toConsole("FormatJ["+wValJ2+"]");
			toConsole("UnFormatJ["+pJFormater.getFmtFormat(aFmt2).unformatField(pJFormater,wValJ2,aX3Data2)+"]");
		}
		
		toConsole("");
	}

	/**
	 * Compares two ways to make a fixed-width digit string from wDec, each run wCount times,
	 * printing elapsed milliseconds and the last result. For 123 and width 9 both give
	 * "123000000".
	 */
	public static void testPerfJava1() {
		// Tests perfs optimisation récupération des unités pour format pur numérique
		int wSize = 9;
		int wDec = 123;
		int wCount = 100000;
		String wResult = null;

		System.out.println("Dec="+wDec+" - Size="+wSize+" - Count="+wCount);
		
		// Mixte integer et modulo
		long wStart = System.currentTimeMillis();
		for (int j = 0; j < wCount; j++) {
			int wTmp = wDec;
			StringBuilder wBuf = new StringBuilder();
			// Digit count through log10: log(123)/log(10) is about 2.09, truncated to 2, plus 1
			// gives 3.
			int wPowDec = (int)(Math.log(wTmp)/Math.log(10))+1; // puissance de 10 suivant la longueur
			// Longer values are cut down to wSize leading digits; shorter ones are scaled up by
			// the missing powers of ten, e.g. 123 times 10^6 gives 123000000.
			if (wPowDec > wSize) {
				wTmp = (int) (wTmp / (Math.pow(10, wPowDec-wSize))); // optimisation
			} else if (wPowDec < wSize) { // float
				wTmp = (int) (wTmp * Math.pow(10, wSize-wPowDec));
			}
			
			// Peels one digit per power of ten from the highest: 123000000 divided by 10^8 gives
			// 1, the remainder 23000000 then yields 2, and so on.
			for (int i = wSize-1; i >= 0; i--) {
				double wDiv =  Math.pow(10, i);
				wBuf.append((int)(wTmp/wDiv));
				wTmp = (int)(wTmp % wDiv);
			}
			wResult = wBuf.toString();
		}
		System.out.println(System.currentTimeMillis() - wStart);
		System.out.println(wResult);
		
		// String
		wStart = System.currentTimeMillis();
		// String route: append the number, then truncate to wSize characters or pad on the right
		// with '0' up to wSize.
		for (int j = 0; j < wCount; j++) {
			StringBuilder wBuf = new StringBuilder();
			wBuf.append(wDec); 
			int wLen = wBuf.length();
			// A value with more than wSize digits keeps only its leading wSize digits, matching
			// the division branch of the first loop.
			if (wLen > wSize) {
				wResult = wBuf.substring(0, wSize); // optimisation
			} else {
				if (wBuf.length() < wSize) {
					for (int i=0; i < wSize-wLen; i++) wBuf.append('0');
				}
				wResult = wBuf.toString();
			}
		}
		System.out.println(System.currentTimeMillis() - wStart);
		System.out.println(wResult);
	}
	
	/**
	 * Compares two ways to right-align wInt in wSize digit positions with a thousands separator
	 * and a fill character, each run wCount times with elapsed milliseconds printed. For 1234567,
	 * width 15, separator ' ' and fill '*', both produce "*** *** **1 234 567": 15 digit positions
	 * plus 4 separators.
	 */
	public static void testPerfJava2() {
		// Tests perfs optimisation où mixte entre String et
		Character wThousSep = new Character(' ');
		// Always true here since the separator is set; the variable stands in for the optional
		// case inside the loops.
		boolean wHasSepThousand = wThousSep != null;
		Character wIntFill = new Character('*');
		int wSize = 15;
		int wInt = 1234567;
		int wCount = 10000;

		System.out.println("Int="+wInt+" - Size="+wSize+" - Count="+wCount);
		String wResult = null;
		
		// Optimisé
		long wStart = System.currentTimeMillis();
		for (int j = 0; j < wCount; j++) {
			StringBuilder wBuf = new StringBuilder();
			int wTmp = wInt;
			// Builds from the right: each pass takes the lowest digit of wTmp and inserts it at
			// the front of the buffer.
			for (int i=0; i<wSize; i++) {
				int wUnit = wTmp - (wTmp/10)*10; // modulo
				wTmp /= 10;
				// With a fill character set this never breaks, so every one of the wSize positions
				// is written.
				if (wUnit == 0 && wIntFill == null) break; // optimisé en fin de chaine suivant fill !
				// Before the 4th, 7th, 10th and 13th digit from the right (i equal to 3, 6, 9 and
				// 12) a separator goes in front, giving four separators for width 15.
				if (wHasSepThousand && i >= 3 && i % 3 == 0) wBuf.insert(0, wThousSep); // thousand
				// Once wTmp reaches 0, every remaining position yields unit 0 and gets the fill
				// character, e.g. positions 8 to 15 for 1234567.
				if(wUnit == 0) wBuf.insert(0, wIntFill.charValue()); // fill
				else wBuf.insert(0, wUnit);
			}
			
			wResult = wBuf.toString();
		}
		System.out.println(System.currentTimeMillis() - wStart);
		System.out.println(wResult);
		
		wStart = System.currentTimeMillis();
		// Builds from the left with appends: position i counts from the right, so i from wMax-1
		// down to 0 writes the leftmost character first.
		for (int j = 0; j < wCount; j++) {
			StringBuilder wBuf = new StringBuilder();
			String wStr = String.valueOf(wInt);
			int wLen = wStr.length();
			int wMax = 0;
			// Without a fill character only the digits themselves are written; with one the width
			// is always wSize.
			if (wIntFill == null) wMax = wLen; else wMax = wSize;
			for (int i = wMax - 1; i >= 0; i--) {
				// A separator precedes positions 12, 9, 6 and 3 counted from the right; position
				// wMax itself is skipped so the string never starts with a separator.
				if (wHasSepThousand && i+1 >= 3 && (i+1) % 3 == 0 && (i+1) != wMax) wBuf.append(wThousSep);
				if (i < wLen) {
					// Position i from the right maps to index wLen-i-1, e.g. i=6 picks '1', the
					// first of the seven digits of 1234567.
					wBuf.append(wStr.charAt(wLen-i-1));
				} else {
					wBuf.append(wIntFill.charValue());
				}
			}
			wResult = wBuf.toString();
		}
		System.out.println(System.currentTimeMillis() - wStart);
		System.out.println(wResult);
	}
	
	/**
	 * Single output point for the class; every line the tests print passes through here.
	 */
	public static void toConsole(String aFmt) {
		System.out.println(aFmt);
	}
	
	/**
	 * Prints the text form of the exception produced by CException.eInString.
	 */
	public static void toConsole(Exception e) {
		toConsole(CException.eInString(e));
	}
	
	/**
	 * Initialisation du formateur
	 * @param aMonthList
	 * @param aDecSep
	 * @param aThouSep
	 * @param aZOn
	 * @param aVOn
	 * @param aDateSens
	 * @param aDateSep
	 * @param aDatePivot
	 * @throws Exception
	 */
	public static void initProcessor(String aMonthList, String aDecSep, String aThouSep, boolean aZOn, boolean aVOn, int aDateSens, String aDateSep, int aDatePivot) throws Exception {
		// Passage des valeurs utilisateur à l'instance
		setMonthList(aMonthList);
		// Each setter updates the shared formatter and echoes the value it received, so the setup
		// log shows the starting configuration in order.
		setUserDecimalSep(aDecSep);
		setUserThousandSep(aThouSep);
		setZOn(aZOn);
		setVOn(aVOn);
		setUserDateFormat(aDateSens, aDateSep, aDatePivot);
	}
	
	/**
	 * Passes the string unchanged and prints it in brackets so that a space separator stays
	 * visible.
	 */
	public static void setUserThousandSep(String aThouSep) throws Exception {
		pJFormater.setUserThousandSep(aThouSep);
		toConsole("ThousandSep["+aThouSep+"]");
	}
	
	/**
	 * Same pattern as the other setters: delegate to the shared instance, then log.
	 */
	public static void setUserDecimalSep(String aDecSep) throws Exception {
		pJFormater.setUserDecimalSep(aDecSep);
		toConsole("DecimalSep["+aDecSep+"]");
	}
	
	/**
	 * Changes the shared Z flag; every later format and unformat call sees the new value.
	 */
	public static void setZOn(boolean aZOn) throws Exception {
		pJFormater.setZOn(aZOn);
		toConsole("ZOn["+aZOn+"]");
	}
	
	/**
	 * Changes the shared V flag, which tests toggle around groups of calls.
	 */
	public static void setVOn(boolean aVOn) throws Exception {
		pJFormater.setVOn(aVOn);
		toConsole("VOn["+aVOn+"]");
	}
	
	/**
	 * Takes the twelve names as one ';'-separated string and hands it on unchanged.
	 */
	public static void setMonthList(String aMonthList) throws Exception {
		pJFormater.setMonthList(aMonthList);
		toConsole("MonthList["+aMonthList+"]");
	}
	
	/**
	 * Order, separator and pivot are always set together in one call.
	 */
	public static void setUserDateFormat(int aDateSens, String aDateSep, int aDatePivot) throws Exception {
		pJFormater.setUserDateFormat(aDateSens, aDateSep, aDatePivot);
		// The label is for the log only: 0, 1 and 2 print as MDY, DMY and YMD, and any other value
		// prints "??" while still being passed on unchanged.
		toConsole("DateOrder["+(aDateSens==0?"MDY":aDateSens==1?"DMY":aDateSens==2?"YMD":"??")+"] - DateSep["+aDateSep+"] - DatePivot["+aDatePivot+"]");
	}
	
	/**
	 * Registers a new field code aCode based on aFormat with the extra characters in aComplement;
	 * a base that is itself an added code must be registered first, as in the static initializer.
	 */
	public static void initAddDynFmt(String aCode, String aFormat, String aComplement) throws Exception {
		pJFormater.setNewDynamicFormat(aCode, aFormat, aComplement);
		toConsole("Add dynamic format - Code["+aCode+"] Format["+aFormat+"] Complement["+aComplement+"]");
	}
}
