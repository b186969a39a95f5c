/*
 * Runs side-by-side checks of two formatters that share one configuration: a Java formatter held
 * in pJFormater and a JNI-backed one held in pCFormater. Every configuration setter here writes
 * the same value into both, so later format and unformat calls can be compared on equal terms.
 * Inputs come from three places: the hard-coded tables in main and the test methods, the XML file
 * read by xmlTest, and the timing loops of testPerf. init must run before anything else, because
 * the formatters start with no month list, separators, date order or dynamic formats. Results are
 * printed to standard output; a failed call is traced with its exception text and reported to
 * callers as null.
 */
package com.ixvodex.testers.formater;

import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.util.CException;
import com.ixvodex.util.CFileFacilities;
import com.ixvodex.util.xml.CDomFacilities;
import com.ixvodex.x3.formater.CFormatFactory;
import com.ixvodex.x3.formater.CFormatJni;
import com.ixvodex.x3.formater.CFormaterFactory;
import com.ixvodex.x3.formater.IFormat;
import com.ixvodex.x3.formater.IFormater;
import com.ixvodex.x3.formaterJ.CJFmtFormat;
import com.ixvodex.x3.formaterJ.CJFmtFormater;
import com.ixvodex.x3.formaterJ.CJFmtObject;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * All state lives in the two static formatter fields, so every method is static, and a setting
 * changed by one test stays in force for every later call until it is changed again.
 */
public class CJFmtMain extends CJFmtObject {
	
	/**
	 * Twelve semicolon-separated month entries that init hands to both formatters through
	 * setMonthList; main and testFormatDate later replace them with other twelve-entry lists.
	 */
	private static final String MONTH_LIST = "Janvier;Fevrier;Mars;Avril;Mai;Juin;Juillet;Ao\u00ef\u00bf\u00bdt;Septembre;Octobre;Novembre;D\u00ef\u00bf\u00bdcembre";
	/**
	 * Date order code passed to setUserDateFormat, whose trace prints 0 as MDY, 1 as DMY and 2 as
	 * YMD, so this default is traced as DMY.
	 */
	private static final int DATE_SENS = 1;
	private static final String DATE_SEP = "/";
	/**
	 * Two-digit year pivot sent with the date order. Under this value main asserts that "61" gives
	 * 1961 and "17" gives 2017; under the later pivot 1950, 49 and 50 give 20xx and 51 gives 1951.
	 */
	private static final int DATE_PIVOT = 1957;
	private static final String DECIMAL_SEP = ",";
	private static final String THOUSAND_SEP = " ";
	/**
	 * Initial V and Z flags pushed to both formatters by init; several tests switch them and
	 * switch them back, and each switch stays in force for every call that follows.
	 */
	private static final boolean V_ON = true;
	private static final boolean Z_ON = false;
	
	/**
	 * Created once when the class loads and shared by every method; init checks isValid on it
	 * before any setting is applied.
	 */
	private static final CJFmtFormater pJFormater = new CJFmtFormater();
	/**
	 * Built through the factory with the "JNI" kind. It gets exactly the same settings as
	 * pJFormater. Each call builds its own format object for it through getCFormat instead of
	 * caching one.
	 */
	private static final IFormater pCFormater = CFormaterFactory.newFormater(CTracerNull.getInstance(), "JNI", false);
			
	//*********************************************************************************
	// Main
	//*********************************************************************************
	public static void main(String[] aArgs) {
	
		// init comes first because every call below depends on the month list, separators, flags,
		// date order and dynamic formats it loads into both formatters.
		try {
			init(false);
			// Most calls below go through this tester, which keeps its own view of the settings;
			// its text form is printed once all tester calls are done.
			CJFmtFdbTester wTester = CJFmtFdbTester.newTesterFRA();
			
			// Each javaFormat call repeats a value and format with the third argument set to false
			// or true, so both variants of the same input are run.
			wTester.javaFormat("MAJUSCULE","K:5b",false, true);
			wTester.javaFormat("006","K:5Xc",false, true);
			wTester.javaFormat("Cocodd","K:4X[-]4X[-]4X[-]4X[-]",false,true);
			wTester.javaFormat("Cocodd","K:4X[-]4X[-]4X[-]4X[-]",false,true);
			// This class's own jUnFormat, traced to the console for the Java formatter only; its
			// result is printed and not checked against anything.
			jUnFormat("Coco -     -     -     -","K:4X[-]4X[-]4X[-]4X[-]",true);
			wTester.javaFormat("Coco    ","K:4X[-]4X[-]4X[-]4X[-]",false,true);
	
			wTester.javaFormat("2500613564564","K:#[ ]##[ ]##[ ]#B[ ]###[ ]###[ ]##",false, true);
			wTester.javaFormat("2500613564564","K:#[ ]##[ ]##[ ]#B[ ]###[ ]###[ ]##",true, true);
			jUnFormat("2 50 06 13 564 564","K:#[ ]##[ ]##[ ]#B[ ]###[ ]###[ ]##",true);
			
			// Date inputs arrive in three shapes: eight digits, DD/MM/YY and a partial DD/MM. All
			// go through the same display format, so each shape reaches the parser.
			wTester.javaFormat("20080221", "DZ:DD[/]MM[/]YY", true, true);
			wTester.javaFormat("20080221", "DZ:DD[/]MM[/]YY", true, true);
			wTester.javaFormat("21/02/08", "DZ:DD[/]MM[/]YY", false, true);
			wTester.javaFormat("21/02", "DZ:DD[/]MM[/]YY", false, true);
			wTester.javaFormat("21/02", "DZ:DD[/]MM[/]YY", true, true);
			wTester.javaFormat("test", "K:6", true, true);
			jUnFormat("21/02/08", "DZ:DD[/]MM[/]YY", true);
			jUnFormat("21/02", "DZ:DD[/]MM[/]YY", true);
			wTester.javaFormat("20090506", "DZ:DDMMYYYY", true, true);
			wTester.javaFormat("27/12/07", "DZ:DD[/]MM[/]YY", false, true);
			wTester.javaFormat("20090506", "DZ:DD[/]MM[/]YY", true, true);
			// DZ, DzZ and Dz differ only in the flag letters before the colon, so the same value
			// shows how each flag combination changes the result.
			wTester.javaFormat("20090506", "DzZ:DD[/]MM[/]YY", true, true);
			wTester.javaFormat("20090506", "Dz:DD[/]MM[/]YY", true, true);
			wTester.javaFormat("20080102", "Dz:DD[ ]MMMMMMMMMM[ ]YYYY", true,true);
			
			// compareFmt takes only a value and a format. The block covers comma-decimal numbers
			// first, then empty and malformed dates such as day 42 or month 25, and short digit
			// strings of odd length.
			wTester.compareFmt("53,1336", "N:9.4#");
			wTester.compareFmt("10,00", "N:6.2#");
			wTester.compareFmt("10,00", "N:6.2");
			wTester.compareFmt("20080102", "Dz:DD[ ]MMMMMMMMMM[ ]YYYY");
			wTester.compareFmt("", "D:DD[/]MM[/]YY");
			wTester.compareFmt("01102", "D:DD[/]MM[/]YYYY");
			wTester.compareFmt("01/02/08", "D:DD[/]MM[/]YY");
			wTester.compareFmt("31/04/04", "D:DD[/]MM[/]YY");
			wTester.compareFmt("42/04/04", "D:DD[/]MM[/]YY");
			wTester.compareFmt("01011601", "D:DD[/]MM[/]YYYY");
			wTester.compareFmt("01251601", "D:DD[/]MM[/]YYYY");
			wTester.compareFmt("631001", "D:DD[/]MM[/]YYYY");
			wTester.compareFmt("011001", "D:DD[/]MM[/]YYYY");
			wTester.compareFmt("011000002", "D:DD[/]MM[/]YYYY");
			// The same expression text runs under KT and KTv1, which differ only in the v1 flag.
			wTester.compareFmt("((1-(C6/(C5+(C5=0))))*100)/(C7+(C7=0))", "KT:35X>25X");
			wTester.compareFmt("((1-(C6/(C5+(C5=0))))*100)/(C7+(C7=0))", "KTv1:35X>25X");
			
			// Each value comes once with a comma and once with a point, and with short and very
			// long fractions. DECIMAL_SEP is a comma, so the point forms cover the other
			// separator.
			wTester.compareFmt("5,4", "NPzc:9.2#");
			wTester.compareFmt("5,456789", "NPzc:9.2#");
			wTester.compareFmt("5.4", "NPzc:9.2#");
			wTester.compareFmt("5.456789", "NPzc:9.2#");
			wTester.compareFmt("4349,012945123455656560000000000000000000000000000000", "NPzc:9.2#");
			wTester.compareFmt("4349,250000000000000000000000000000000", "NPzc:9.2#");
			wTester.compareFmt("33.333333333333333333333333333333", "NPzc:9.2#");
			wTester.compareFmt("33.33333", "NPzc:9.2#");
			wTester.compareFmt("33.333333333333333333333333333333", "NPzc:9.2#");
			wTester.compareFmt("33.33333", "NPzc:9.2#");
			wTester.compareFmt("4,053293300806905610808782135485", "NPzc:9.2#");
			wTester.compareFmt("4.053293300806905610808782135485", "NPzc:9.2#");
			
			// The asserted text shows seven integer positions filled with '*' and grouped in
			// threes by the space separator, followed by three decimals after the comma: "* ***
			// **5,400".
			wTester.assertJFmt("5,4","N3*:7.3#","* *** **5,400",null);
			
			wTester.compareFmt("", "D:DD[/]MM[/]YY");
			
			wTester.compareFmt("123456789", "Nz:7.3#");
			
			wTester.compareFmt("115566", "K:2#[.az]2#[.zeaaz]2#[.zae]2#[.eaz]2#[ zaez]");			
			// "2/3/6" has one digit per part; the two asserted texts pad each part to two digits,
			// one of them in day-month-year order and the other in year-month-day order.
			wTester.assertJFmt("2/3/6","D:DD[/]MM[/]YY","02/03/06", "06/03/02");			
			wTester.compareFmt("020306", "D:DD[/]MM[/]YYYY");
			wTester.compareFmt(" A ", "K:11X");
			wTester.compareFmt(" A ", "Kv1:11X");			
			wTester.compareFmt("02/2/06", "D:DD[/]MM[/]YY");						
			wTester.compareFmt("", "D:DD[/]MM[/]YY");						
			// An empty format string with a thirty-digit value; both expected results are null.
			wTester.assertJFmt("012345678901234567890123456789","",null, null);
			wTester.compareFmt("15991231", "DZ:DD[/]MM[/]YY");			
			wTester.compareFmt("15991231", "D:DD[/]MM[/]YY");
			wTester.compareFmt("", "DZ:DD[/]MM[/]YY");
			wTester.compareFmt("", "D:DD[/]MM[/]YY");
			wTester.compareFmt("115566", "K:2#[.]2#[.]2#[.]2#[.]2#[ ]");
			// "281000" is asserted as "28/10/00", which is the six digits read as DDMMYY under the
			// DMY order set by init.
			wTester.assertJFmt("281000","D:DD[/]MM[/]YY","28/10/00",null);
			wTester.compareFmt("281001","D:DD[/]MM[/]YY");
			wTester.compareFmt("20001201","D:DD[/]MM[/]YY");
			wTester.compareFmt("000123456789016,005", "N+z:11F");
			// The asserted text drops the three leading zeros of "00012345678,005" and keeps the
			// fraction unchanged.
			wTester.assertJFmt("00012345678,005","N+z:11F","12345678,005",null);
			
			wTester.compareFmt("123456789016,005", "N+z:12.5");
			wTester.compareFmt("123456789016,00565056", "N+z:12.5");
			wTester.compareFmt("15991231", "DZ:DD[/]MM[/]YY");			
			wTester.assertJFmt("15991231","DzZ:DD[/]MM[/]YY",null,"");
			wTester.compareFmt("15991231", "Dz:DD[/]MM[/]YY");
			wTester.compareFmt("15991231", "D:DD[/]MM[/]YY");			
			
			// Partial dates "20/1" and "20/02" have both expected results null.
			wTester.assertJFmt("20/1","D:DD[/]MM[/]YY",null,null);
			wTester.assertJFmt("20/02","D:DD[/]MM[/]YY",null,null);
			wTester.compareFmt("//04", "D:DD[/]MM[/]YY");
			
			wTester.compareFmt("150", "NZ:11.2");			
			// Bracketed text in the format shows up around the digits in the asserted output,
			// "Debut150abc,00Fin": the value 150 gets ",00" for its two decimals.
			wTester.assertJFmt("150","N:[Debut]3[abc].2#[Fin]","Debut150abc,00Fin","Debut150abc,00Fin");
			// The same fraction goes through the N+z3 and Nv+z3 forms with comma and point
			// separators, so the v flag is checked against both decimal marks.
			wTester.compareFmt("0,7", "N+z3:11F");
			wTester.compareFmt("0.7", "N+z3:11F");
			wTester.compareFmt("0,7", "Nv+z3:11F");
			wTester.compareFmt("0.7", "Nv+z3:11F");
			
			wTester.compareFmt("0,256", "N+z3:11F");
			wTester.compareFmt("0.256", "N+z3:11F");
			wTester.compareFmt("0,256", "Nv+z3:11F");
			wTester.compareFmt("0.256", "Nv+z3:11F");
			
			wTester.compareFmt("13", "N+z3:5.2#");
			wTester.compareFmt("13,00", "Nv+z3:5.2#");
			
			// The input already contains the space group separator; the asserted text matches it.
			wTester.assertJFmt("14 322","N3z:14#", "14 322",null);
			
			wTester.compareFmt("12345678911,03205", "N+z3:15.5#",false);
			
			// One value goes through sign, fill and v-flag variants. With '*' fill the asserted
			// text pads to fourteen integer positions grouped in threes; without fill it is just
			// "14 322", prefixed with "+" when the format starts with N-.
			wTester.assertJFmt("14322","N+3zv*:14.0#", "** *** *** *14 322","** *** *** *14 322");
			wTester.assertJFmt("14322","N-3z:14.0#", "+14 322","+14 322");
			wTester.assertJFmt("14322","N-3zv1:14.0#", "+14 322","+14 322");
			wTester.assertJFmt("14322","N3z:14.0#", "14 322","14 322");
			wTester.assertJFmt("14322","N3zv1:14.0#", "14 322","14 322");
			
			// A 27-character string against formats that use '>' segments, with and without
			// bracketed literals.
			wTester.compareFmt("abcdefghijklmnopqrst12345~~", "K:10X>30X");
			wTester.compareFmt("abcdefghijklmnopqrst12345~~", "K:>10X");
			wTester.assertJFmt("abcdefghijklmnopqrst12345~~", "K:>10X>30X",null, null);
			wTester.compareFmt("abcdefghijklmnopqrst12345~~", "K:[Debut]10X[Milieu]>20X[Fin]");
			
			wTester.compareFmt("345678911,88", "N+z3:11.2#");
			
			// Nine M letters give a nine-character month field in the asserted text: "Mai" plus
			// six spaces.
			wTester.assertJFmt("20060509", "D:[debut]DD[.]MMMMMMMMM[.]YYYY[fin]", null, "debut09.Mai      .2006fin");
			wTester.assertJFmt("+21150,213","N-D0:[debut]####8.[Fin]##5#[Fin]", "debut000000021150,Fin2130000+Fin",null);
			
			wTester.compareFmt("10,5", "N:5.2#", false);
			
			wTester.compareFmt("+150", "N-D0:3#");
			// The asserted texts show the sign after the digits with D0, as in "150+", and before
			// them without it, as in "+150".
			wTester.assertJFmt("+150","N-D0:3.0#", "150+","150+");
			
			// A zero-width integer part with six decimals: the asserted texts keep only ",123000"
			// and place the sign after or before it according to D.
			wTester.assertJFmt("+150,123","N-D0:0.6#",",123000+",null);
			wTester.assertJFmt("+150,123","N-0:0.6#","+,123000",null);
			wTester.compareFmt("+150,3", "N-:4.1#");
			wTester.assertJFmt("+150","N-:4.0#", "+150","+150");
			wTester.compareFmt("+150", "N-:4#");
			
			// Literal segments inside a split integer/decimal layout; with D0 the integer part is
			// zero-padded and the sign moves to the end.
			wTester.assertJFmt("+150,23","N-D0:[debut]####2.[Fin]##3#[Fin]","debut000150,Fin23000+Fin",null);
			wTester.assertJFmt("+150,23","N-:[debut]####2.[Fin]##3#[Fin]","debut+150,Fin23000Fin",null);
			wTester.compareFmt("+150.23", "N+D*:####2.##3#");
			
			wTester.compareFmt("", "N:7.2#");
			wTester.compareFmt("85", "N:7.2#");
			
			wTester.compareFmt("+1234567,30", "N3:9.2#");
			wTester.compareFmt("+23345,3", "N:6.2#");
	
			// The same negative point-decimal value appears twice under N:7.2#, then once with a
			// long run of flag letters.
			wTester.compareFmt("-23345.3", "N:7.2#");
			wTester.compareFmt("-23345.3", "N:7.2#");
			wTester.compareFmt("-23345.3", "N+-AD0z53:5.2#");
			wTester.compareFmt("1234567911,88", "N+z3:11.2#");
			// With '*' fill and eleven integer positions the asserted text is "** *** *** 150,88";
			// with four positions it is "* 150,88". The 0-fill forms give the same shapes with
			// zeros.
			wTester.assertJFmt("150,88","N+z3*:11.2#", "** *** *** 150,88",null);
			wTester.assertJFmt("150,88","N+z3*:4.2#", "* 150,88",null);
			wTester.assertJFmt("150,88","N+z30:11.2#", "00 000 000 150,88",null);
			wTester.assertJFmt("150,88","N+z30:4.2#", "0 150,88",null);
			// Spaces inside "  - 3,2" are gone in the asserted "-3,200000", which also pads the
			// fraction to six digits.
			wTester.assertJFmt("  - 3,2", "Nz:7.6#", "-3,200000",null);
			// A lone decimal point runs through every combination of the z, 0 and v flags to cover
			// input that has no digits.
			wTester.compareFmt(".","Nz:7.6#");
			wTester.compareFmt(".","Nz0:7.6#");
			wTester.compareFmt(".","Nzv:7.6#");
			wTester.compareFmt(".","Nz0v:7.6#");
			wTester.compareFmt(".","Nzv1:7.6#");
			wTester.compareFmt(".","Nzv2:7.6#");
			wTester.compareFmt(".","N:7.6#");
	
			// Zero written as "+0", "0.0" and "0" under the same flags as above.
			wTester.compareFmt("+0","Nz:7.6#");
			wTester.compareFmt("+0","N:7.6#");
			wTester.compareFmt("0.0","Nz:7.6#");
			wTester.compareFmt("0.0","N:7.6#");
			wTester.compareFmt("0","Nz:7.6#");
			wTester.compareFmt("0","N:7.6#");	
			wTester.compareFmt("0","Nv2z:7.6#");
			wTester.compareFmt("0","Nv2:7.6#");
			
			// A blank-only value, an empty value and two spaces, each under the same flag
			// combinations, so blank handling is covered for every variant.
			wTester.compareFmt("              ","N0v2z:7.6#");
			wTester.compareFmt("              ","N0v2:7.6#");
			wTester.compareFmt("              ","Nv2z:7.6#");
			wTester.compareFmt("              ","Nv2:7.6#");
			wTester.compareFmt("              ","Nz0:7.6#");
			wTester.compareFmt("              ","N0:7.6#");
			wTester.compareFmt("              ","Nz:7.6#");
			wTester.compareFmt("              ","N:7.6#");
			wTester.compareFmt("","Nv2z:7.6#");
			wTester.compareFmt("","Nv2:7.6#");
			wTester.compareFmt("","Nz:7.6#");
			wTester.compareFmt("","N:7.6#");
			wTester.compareFmt("  ","Nv2z:7.6#");
			wTester.compareFmt("  ","Nv2:7.6#");
			wTester.compareFmt("  ","Nz:7.6#");
			wTester.compareFmt("  ","N:7.6#");
	
			// An all-zero value in full fixed layout, then zero and empty under the F form.
			wTester.compareFmt("0000000.000000","Nv2z0:7.6#");
			wTester.compareFmt("0000000.000000","N0v2:7.6#");
			wTester.compareFmt("0","Nz:7F");
			wTester.compareFmt("0","N:7F");
			wTester.compareFmt("","Nv2z:7F");
			wTester.compareFmt("","Nv2:7F");
			
			wTester.compareFmt("1234567911,88", "N+z3:11.2#");
			wTester.assertJFmt("150,88","N+z3*:11.2#", "** *** *** 150,88",null);
			wTester.assertJFmt("150,88","N+z3*:4.2#", "* 150,88",null);
	
			// The tester's Z setting is on only for the next two empty-value calls, then they run
			// again with it off, so the only difference is that setting.
			wTester.setZOn(true);	
			wTester.compareFmt("","N:7.6#");
			wTester.compareFmt("","Nz:7.6#");
			wTester.setZOn(false);	
			wTester.compareFmt("","N:7.6#");
			wTester.compareFmt("","Nz:7.6#");
	
			// The tester's V setting is on for the Kv2 call and then off for the plain K call.
			wTester.setVOn(true);
			wTester.compareFmt("","Kv2:10X",false);
			wTester.setVOn(false);			
			wTester.compareFmt("","K:10X",false);
			
			wTester.compareFmt("abcde","K:10X",false);			
			wTester.compareFmt(" abcde ","K:10X",false);
			
			// V stays on for the block of Kv2 calls with padded and blank values, and is turned
			// off again afterwards.
			wTester.setVOn(true);			
			wTester.compareFmt("abcde","Kv2:10X",false);			
			wTester.compareFmt(" rr rr  ","Kv2:10X",false);
			wTester.compareFmt("          ","Kv2:10X",false);
			wTester.compareFmt(" abcde ","Kv2:10X",false);
			wTester.compareFmt(" abcde ","Kv2:[    ]10X[    ]",false);			
	
			wTester.setVOn(false);
			
			// Letters, a trailing space and a digit go under the A and c codes with V off. The
			// same set runs again below with V on.
			wTester.compareFmt("ABC","K:3A",false);		
			wTester.assertJFmt("AB ", "K:3A", null, false);
			wTester.compareFmt("AB2","K:3A",false);		
			wTester.compareFmt("AB ","K:3c",false);		
			wTester.compareFmt("AA ","K:3c",false);		
			wTester.compareFmt("AB2","K:3c",false);		
			
			wTester.setVOn(true);	
			wTester.compareFmt("ABC","K:3A",false);		
			wTester.compareFmt("ABz","K:3A",false);	
			wTester.assertJFmt("AB ", "K:3A", null, false);
			wTester.compareFmt("AB2","K:3A",false);		
			wTester.compareFmt("AB ","K:3c",false);		
			wTester.compareFmt("AA ","K:3c",false);		
			
			wTester.compareFmt(" abcde ","K:[    ]10X[    ]",false);			
			// KTD with the token "if" in different spellings and spacing.
			wTester.compareFmt("if0 if1 if2 if3","KTD:20X",false);
			wTester.compareFmt("if if1 if2 if3","KTD:20X",false);
			wTester.assertJFmt("if0 if if2 if3","KTD:20X", null, false);
			
			// In the asserted text each "if" turns into "If", and the fifteen- and
			// hundred-character fields are padded with spaces between the literals.
			wTester.assertJFmt("if if if if", "KT:[if minuscule]15X[IF majuscule]100X[if minuscule]",
					  	"If minusculeif If If If    If majuscule                                                                                                    If minuscule",false);
				
			// A multi-line value with CRLF breaks: the asserted text keeps every break and changes
			// letter case word by word.
			wTester.assertJFmt("\r\nif vIrEBlC(wstr)='' then\r\nerrbox(\"\")\r\nelse\r\nFoRmat$('','','')\r\n", 
									"KT:100X",
									"\r\nIf vireblc(wstr)='' Then\r\nErrbox(\"\")\r\nElse\r\nformat$('','','')\r\n",false);
						
			// Empty and two-space values under X and A fields, with and without z.
			wTester.compareFmt("","K:10X",false);
			wTester.compareFmt("","Kz:10X",false);
			wTester.compareFmt("","K:10A",false);
			wTester.compareFmt("","Kz:10A",false);
			wTester.compareFmt("  ","K:10A",false);
			wTester.compareFmt("  ","Kz:10A",false);
		
			// Lower, mixed and upper case input under 2B, first with plain K and then with the KA
			// prefix.
			wTester.compareFmt("abc","K:2B");
			wTester.compareFmt("aB","K:2B");
			wTester.compareFmt("AB","K:2B");
	
			wTester.compareFmt("abc","KA:2B");
			wTester.compareFmt("aB","KA:2B");
			wTester.compareFmt("AB","KA:2B");
			
			// One value split across five codes with literals between them. It is run again with
			// assertions once the tester has its dynamic formats.
			wTester.compareFmt("a612bCd345eFgH", "KL:[debut]2B[.]2#[.]3A[.]3#[.]4a[fin]");
			wTester.compareFmt("   a  ","KAv2:10X");
			wTester.compareFmt("     ","KAv2:10X");
			wTester.compareFmt("A","KA:10X");
			wTester.compareFmt("A","KA:10a");
			wTester.compareFmt("abc","K:2B");
			wTester.compareFmt("abcdefghijk","K:5X");
			
			// The calls from here up to the next blank line appear twice in a row with identical
			// arguments.
			wTester.compareFmt("4261", "D:[debut]YYYY[SepYear]MM[SepMonth]DD[fin]");
			wTester.assertJFmt("14120","D:[debut]DD[.]MM[.]YY[fin]","debut14.12.00fin",null);
			wTester.assertJFmt("16/03","D:[debut]DD[.]MM[.]YY[fin]",null,null);
			wTester.compareFmt("16/03/63", "D:[debut]DD[.]MM[.]YY[fin]");
			wTester.compareFmt("16/03/63", "D:[debut]DD[.]MM[.]YYYY[fin]");
			wTester.compareFmt("16/03/45", "D:[debut]DD[.]MM[.]YYYY[fin]");
			wTester.compareFmt("160306", "D:[debut]DD[.]MM[.]YY[fin]");
			wTester.compareFmt("16032006", "D:[debut]DD[.]MM[.]YY[fin]");
			wTester.compareFmt("16032006", "D:[debut]DD[.]MMM[.]YYYY[fin]");
			// MMMM gives "Mars", which fills exactly four positions; nine M letters give "Mars"
			// plus five spaces.
			wTester.assertJFmt("16032006","D:[debut]DD[.]MMMM[.]YYYY[fin]","debut16.Mars.2006fin",null);
			wTester.assertJFmt("16032006","D:[debut]DD[.]MMMMMMMMM[.]YYYY[fin]","debut16.Mars     .2006fin",null);
			wTester.assertJFmt("20060509", "D:[debut]DD[.]MMMMMMMMM[.]YYYY[fin]", null, "debut09.Mai      .2006fin");
			// "19620517" with true and "17051962" with false are both asserted as "17/Mai
			// /62": ten M letters make "Mai" plus seven spaces.
			wTester.assertJFmt("19620517","D:DD[/]MMMMMMMMMM[/]YY","17/Mai       /62",true);
			wTester.assertJFmt("17051962","D:DD[/]MMMMMMMMMM[/]YY","17/Mai       /62",false);
			wTester.assertJFmt("170562","D:DD[/]MMMMMMMMMM[/]YYYY","17/Mai       /1962",false);
			wTester.compareFmt("17562","D:DD[/]MMMMMMMMMM[/]YYYY",false);		
			wTester.compareFmt("1751962","D:DD[/]MMMMMMMMMM[/]YYYY",false);	
			
			wTester.compareFmt("4261", "D:[debut]YYYY[SepYear]MM[SepMonth]DD[fin]");
			wTester.assertJFmt("14120","D:[debut]DD[.]MM[.]YY[fin]","debut14.12.00fin",null);
			wTester.assertJFmt("16/03","D:[debut]DD[.]MM[.]YY[fin]",null,null);
			wTester.compareFmt("16/03/63", "D:[debut]DD[.]MM[.]YY[fin]");
			wTester.compareFmt("16/03/63", "D:[debut]DD[.]MM[.]YYYY[fin]");
			wTester.compareFmt("16/03/45", "D:[debut]DD[.]MM[.]YYYY[fin]");
			wTester.compareFmt("160306", "D:[debut]DD[.]MM[.]YY[fin]");
			wTester.compareFmt("16032006", "D:[debut]DD[.]MM[.]YY[fin]");
			wTester.compareFmt("16032006", "D:[debut]DD[.]MMM[.]YYYY[fin]");
			wTester.assertJFmt("16032006","D:[debut]DD[.]MMMM[.]YYYY[fin]","debut16.Mars.2006fin",null);
			wTester.assertJFmt("16032006","D:[debut]DD[.]MMMMMMMMM[.]YYYY[fin]","debut16.Mars     .2006fin",null);
			wTester.assertJFmt("20060509", "D:[debut]DD[.]MMMMMMMMM[.]YYYY[fin]", null, "debut09.Mai      .2006fin");
			wTester.assertJFmt("19620517","D:DD[/]MMMMMMMMMM[/]YY","17/Mai       /62",true);
			wTester.assertJFmt("17051962","D:DD[/]MMMMMMMMMM[/]YY","17/Mai       /62",false);
			wTester.assertJFmt("170562","D:DD[/]MMMMMMMMMM[/]YYYY","17/Mai       /1962",false);
			wTester.compareFmt("17562","D:DD[/]MMMMMMMMMM[/]YYYY",false);		
			wTester.compareFmt("1751962","D:DD[/]MMMMMMMMMM[/]YYYY",false);	
			
			// DZ dates from three- and four-digit inputs, and layouts with only day/month,
			// month/day, day/year or year.
			wTester.compareFmt("1754","DZ:DD[/]MM[/]YYYY",false);
			
			wTester.assertJFmt("444","DZ:DD[/]MM[/]YYYY", null, false);
			wTester.assertJFmt("51","DZ:MM[-]DD", null, false);		
			wTester.assertJFmt("1705","DZ:DD[/]MM", null, true);
			wTester.assertJFmt("1705","DZ:MM[/]DD","05/17",false);
			wTester.compareFmt("1706","DZ:DD[/]YYYY",false);
			// The asserted years follow the pivot 1957: "61" gives 1961 and "17" gives 2017, and a
			// full "19610505" keeps 1961.
			wTester.assertJFmt("61","DZ:YYYY","1961",null);
			wTester.assertJFmt("19610505","DZ:YYYY", "1961", "1961");
			wTester.assertJFmt("17","DZ:YYYY","2017",null);
			wTester.assertJFmt("2017","DZ:YYYY","2017",null);
			wTester.compareFmt("","Dz:DD[/]MM[/]YY",false);
	
			// The tester switches to order 1, no separator and pivot 1950, with a lower-case month
			// list. The empty, DZ and DZz calls below run under those settings.
			wTester.setUserDateFormat(1, "",1950);
			wTester.setMonthList("janvier;fevrier;mars;avril;mai;juin;juillet;aout;septembre;octobre;novembre;d\u00ef\u00bf\u00bdcembre");
			wTester.compareFmt("","D:DD[/]MM[/]YY");
			wTester.compareFmt("","Dz:DD[/]MM[/]YY");
			wTester.compareFmt("","DZ:DD[/]MM[/]YY");
			wTester.assertJFmt("","DZz:DD[/]MM[/]YY","","");
			wTester.compareFmt("","DZ:DD[/]MMM[/]YY");
			wTester.assertJFmt("","DZz:DD[/]MMM[/]YY","","");
			wTester.compareFmt("","DZ:DD[/]MMMMM[/]YYYY");
			wTester.assertJFmt("","DZz:DD[/]MMMMM[/]YYYY","","");
			wTester.compareFmt("","DZ:DD[/]MM");
			wTester.assertJFmt("","DZz:DD[/]MM","","");
			wTester.compareFmt("15991231","DZ:DD[/]MM[/]YY",true);
			wTester.assertJFmt("15991231","DZz:DD[/]MM[/]YY","",true);
			wTester.assertJFmt("15991231","DZz:DD[/]MMM[/]YY","",true);
			wTester.compareFmt("15991231","DZ:DD[/]MM",true);
			wTester.assertJFmt("15991231","DZz:DD[/]MM","",true);
			// With day-first input, the asserted texts reorder to "05-17-2006" and show the month
			// as "MAY" in the MMM layouts.
			wTester.assertJFmt("17/05/2006","DZ:MM[-]DD[-]YYYY", "05-17-2006",false);
			wTester.assertJFmt("17/05/2006","DZ:MMM[-]YYYY[-]DD", "MAY-2006-17",false);
			wTester.compareFmt("17/05/2006","DZ:MMM",false);
			wTester.assertJFmt("05","DZ:MMM", "MAY",false);
			wTester.assertJFmt("5","DZ:MMM", "MAY",false);
			wTester.assertJFmt("2006","DZ:YYYY", "2006",false);		
			wTester.assertJFmt("6","DZ:YYYY", "2006",false);	
			wTester.assertJFmt("052006","DZ:YY[-]MM", "06-05", false);	
			wTester.assertJFmt("052006","DZ:MMM[-]YYYY", "MAY-2006", false);	
			wTester.compareFmt("052006","DZ:MMM[-]YYYY",true);	
			wTester.assertJFmt("0506","DZ:YY[-]MM", "06-05", false);
			wTester.compareFmt("0506","DZ:MMM[-]YYYY",false);
			// Order 2 with '-' and an English month list. The inputs in this block are written
			// year first, for example "2006/05/17", and give the same asserted texts as the
			// day-first block above.
			wTester.setUserDateFormat(2, "-", 1950);
			wTester.setMonthList("january;february;march;april;may;june;jully;august;september;october;november;december");			
			wTester.compareFmt("","DZ:YY[-]MM[-]DD");
			wTester.assertJFmt("","DZz:YY[-]MM[-]DD","","");
			wTester.compareFmt("","DZ:YY[-]MM");
			wTester.assertJFmt("","DZz:YY[-]MM","","");
			wTester.compareFmt("","DZ:MM[-]DD");
			wTester.assertJFmt("","DZz:MM[-]DD","","");
			wTester.compareFmt("15991231","DZ:YY[-]MM[-]DD",true);
			wTester.assertJFmt("15991231","DZz:YY[-]MM[-]DD","",true);
			wTester.assertJFmt("2006/05/17","DZ:MM[-]DD[-]YYYY", "05-17-2006",false);
			wTester.assertJFmt("2006/05/17","DZ:MMM[-]YYYY[-]DD", "MAY-2006-17",false);
			wTester.compareFmt("2006/05/17","DZ:MMM",false);
			wTester.assertJFmt("05","DZ:MMM", "MAY",false);
			wTester.assertJFmt("5","DZ:MMM", "MAY",false);
			wTester.assertJFmt("2006","DZ:YYYY", "2006",false);		
			wTester.assertJFmt("6","DZ:YYYY", "2006",false);	
			wTester.assertJFmt("200605","DZ:YY[-]MM", "06-05", false);	
			wTester.assertJFmt("200605","DZ:MMM[-]YYYY", "MAY-2006", false);	
			wTester.compareFmt("0605","DZ:YY[-]MM",false);	
			wTester.assertJFmt("0605","DZ:MMM[-]YYYY", "MAY-2006", false);	
			
			// Order 0 with '_'. Inputs are month first, so "06/13/11" is asserted as "13_06" and
			// "13_06_2011".
			wTester.setUserDateFormat(0,"_", 1950);
			wTester.compareFmt("","DZ:DD[_]MM[_]YY");
			wTester.assertJFmt("","DZz:DD[_]MM[_]YY","","");
			wTester.assertJFmt("1705", "DZ:DD[_]MM",null, null);
			wTester.assertJFmt("0517", "DZ:DD[_]MM","17_05", null);		
			wTester.assertJFmt("06/13/11", "DZ:DD[_]MM","13_06", null);
			wTester.assertJFmt("06/13/11", "DZ:DD[_]MM[_]YYYY","13_06_2011", null);
			wTester.compareFmt("","DZ:DD[_]MM");
			wTester.assertJFmt("","DZz:DD[_]MM","","");
			wTester.compareFmt("","DZ:MM[_]YY");
			wTester.assertJFmt("","DZz:MM[_]YY","","");
			wTester.compareFmt("15991231","DZ:MM[_]DD[_]YY",true);
			wTester.assertJFmt("15991231","DZz:MM[_]DD[_]YY","",true);
			
			wTester.compareFmt("05/17/2006","DZ:MM[-]DD[-]YYYY",false);
			wTester.assertJFmt("05/17/2006","DZ:MMM[-]YYYY[-]DD", "MAY-2006-17",false);
			wTester.compareFmt("05/17/2006","DZ:MMM",false);
			wTester.assertJFmt("05","DZ:MMM", "MAY",false);
			wTester.assertJFmt("5","DZ:MMM", "MAY",false);
			wTester.assertJFmt("2006","DZ:YYYY", "2006",false);		
			wTester.assertJFmt("6","DZ:YYYY", "2006",false);	
			wTester.assertJFmt("052006","DZ:YY[-]MM", "06-05", false);	
			wTester.assertJFmt("052006","DZ:MMM[-]YYYY", "MAY-2006", false);	
			wTester.assertJFmt("0506","DZ:YY[-]MM", "06-05", false);	
			wTester.compareFmt("0506","DZ:MMM[-]YYYY",false);	
			
			// With order 0 and pivot 1950, "050649" is month 05, day 06, year 49, asserted as
			// "06-05-2049". "50" also gives 2050, and "51" gives 1951.
			wTester.assertJFmt("050649","DZ:DD[-]MM[-]YYYY","06-05-2049", false);		
			wTester.assertJFmt("050650","DZ:DD[-]MM[-]YYYY","06-05-2050", false);
			wTester.assertJFmt("050651","DZ:DD[-]MM[-]YYYY","06-05-1951", false);
			// The same three dates written year first under order 2 and day first under order 1
			// are asserted with the same texts. "51056" has a one-digit day and still gives
			// "06-05-1951".
			wTester.setUserDateFormat(2,"_", 1950);
			wTester.assertJFmt("490506","DZ:DD[-]MM[-]YYYY","06-05-2049", false);		
			wTester.assertJFmt("500506","DZ:DD[-]MM[-]YYYY","06-05-2050", false);
			wTester.assertJFmt("510506","DZ:DD[-]MM[-]YYYY","06-05-1951", false);
			wTester.assertJFmt("51056","DZ:DD[-]MM[-]YYYY","06-05-1951", false);
			wTester.setUserDateFormat(1,"_", 1950);
			wTester.assertJFmt("060549","DZ:DD[-]MM[-]YYYY","06-05-2049", false);		
			wTester.assertJFmt("060550","DZ:DD[-]MM[-]YYYY","06-05-2050", false);
			wTester.assertJFmt("060551","DZ:DD[-]MM[-]YYYY","06-05-1951", false);
			
			// The tester gets the same six dynamic codes that init gave both formatters: d and e
			// build on c, f on d, and v on u.
			wTester.setNewDynamicFormat("c", "A#", "-/_");
			wTester.setNewDynamicFormat("d", "c", "*$?%");
			wTester.setNewDynamicFormat("e", "c", "_");
			wTester.setNewDynamicFormat("f", "d", "~");
			wTester.setNewDynamicFormat("u", "B", "_");
			wTester.setNewDynamicFormat("v", "u", "-");
			
			// The asserted text "debutA6.12.BCD.345.efghfin" shows 2B and 3A making letters upper
			// case and 4a making them lower case, with the literals between the fields.
			wTester.assertJFmt("a612bCd345eFgH", "KL:[debut]2B[.]2#[.]3A[.]3#[.]4a[fin]","debutA6.12.BCD.345.efghfin","debutA6.12.BCD.345.efghfin");		
			wTester.compareFmt("a612bCd345eFgH", "KL:[debut]2B[.]2#[.]3A[.]3#[.]4a[fin]");
			// Uses the dynamic code d after the built-in codes; the next call covers each of c, d,
			// e, f, u and v.
			wTester.compareFmt("a612bCd345eFgH/$", "KL:[debut]2B[.]2#[.]3A[.]3#[.]4a[.'d']2d[fin]");	
			wTester.compareFmt("A2/3-?3P_*_~Z2E__Z-","K:[c=']3c[' - d=']3d[' - e=']3e['- f=']4f[' - u=']3u[' - v=']3v[']");
			
			// Prints the tester's collected results before the untracked console-only calls that
			// follow.
			CJFmtMain.toConsole(wTester.toString(true));
		
			// From here, calls go to the static wrappers of this class. They print Java and JNI
			// results one after the other and check nothing.
			CJFmtMain.unFormat("5,40", "NPzc:9.2#");
			CJFmtMain.unFormat("5,45", "NPzc:9.2#");

			// The same value with and without the group spaces that the "N3*" format itself
			// produces.
			CJFmtMain.unFormat("******5,400", "N3*:7.3#");
			CJFmtMain.unFormat("* *** **5,400", "N3*:7.3#");
			
			CJFmtMain.unFormat("31-OCT-2005","D:DD[-]MMM[-]YYYY");

			CJFmtMain.unFormat("", "D:DD[/]MM[/]YY");
			
			CJFmtMain.unFormat("2/3/6","D:DD[/]MM[/]YY");
			
			CJFmtMain.unFormat(" ", "K:11X");
			CJFmtMain.unFormat(" ", "Kv:11X");

			CJFmtMain.unFormat("02/2/06", "D:DD[/]MM[/]YY");
			
			CJFmtMain.unFormat("", "D:DD[/]MM[/]YY");
			
			CJFmtMain.unFormat("012345678901234567890123456789","");
			
			// An input with a blank pair inside the dotted layout, then round trips of partial,
			// empty, z and Z inputs in the same layout.
			CJFmtMain.unFormat("01.01. .22. ", "K:2#[.]2#[.]2#[.]2#[.]2#[ ]");
			CJFmtMain.formatUnFormat("0101", "K:2#[.]2#[.]2#[.]2#[.]2#[ ]");
			CJFmtMain.formatUnFormat("", "Kz:2#[.]2#[.]2#[.]2#[.]2#[ ]");
			CJFmtMain.formatUnFormat("", "KZ:2#[.]2#[.]2#[.]2#[.]2#[ ]");
			
			CJFmtMain.formatUnFormat("0,99999999999", "N+z:11F");
			CJFmtMain.unFormat("0000000123456789016,000000", "N+z:11F");
			
			CJFmtMain.unFormat("150", "NZ:11.2");
			CJFmtMain.formatUnFormat(" ", "Kv:10X");
			CJFmtMain.formatUnFormat("", "KvC:3c");
			CJFmtMain.formatUnFormat("", "KC:3c");
			CJFmtMain.formatUnFormat("d", "KvC:3c");
			CJFmtMain.formatUnFormat("d", "KC:3c");
			
			CJFmtMain.formatUnFormat("", "N:6.2#");
			CJFmtMain.unFormat(" 0,7", "N+z3:5.2#");
			CJFmtMain.unFormat("0,7", "Nv+z3:5.2#");
			CJFmtMain.unFormat("0.7", "N+z3:5.2#");   
			CJFmtMain.unFormat("0.7", "Nv+z3:5.2#");
			CJFmtMain.unFormat("13,00", "N+z3:5.2#");
			CJFmtMain.unFormat("13,00", "Nv+z3:5.2#");
			// The same grouped number with two, one and zero decimals, then with no decimal mark
			// at all.
			CJFmtMain.unFormat(" 12 345 678 911,00", "N+z3:15.5#",true);
			CJFmtMain.unFormat(" 12 345 678 911,0", "N+z3:15.5#",true);
			CJFmtMain.unFormat(" 12 345 678 911,", "N+z3:15.5#",true);
			CJFmtMain.unFormat(" 12 345 678 911", "N+z3:15.5#",true);
			CJFmtMain.unFormat("14 322,", "N3z:14.0#");
			CJFmtMain.unFormat(" 14 322,", "N3z:14.0#");
			CJFmtMain.unFormat("14 322,", "N3zv:14.0#");
			CJFmtMain.unFormat(" 14 322,", "N3zv:14.0#");
			// Zero-padded and signed inputs go to only one formatter each, one per call.
			CJFmtMain.cUnFormat("000000000+14 322,","N3-z:14.0#",false);
			CJFmtMain.jUnFormat("+00 000 000 014 322,","N3-zv:14.0#",false);
			
			CJFmtMain.toConsole("");
			
			// Each formatter unformats its own output. If formatting fails, the wrapper returns
			// null and that null is passed on as the value to unformat.
			CJFmtMain.cUnFormat(cFormat("14322", "N3z:14.0#", false),"N3z:14.0#",false);
			CJFmtMain.jUnFormat(jFormat("14322", "N3z:14.0#", false),"N3z:14.0#",false);		
			CJFmtMain.cUnFormat(cFormat("14322", "N3zv:14.0#", false),"N3zv:14.0#",false);
			CJFmtMain.jUnFormat(jFormat("14322", "N3zv:14.0#", false),"N3zv:14.0#",false);		
			CJFmtMain.cUnFormat(cFormat("14322", "N-3zv:14.0#", false),"N-3zv:14.0#",false);
			CJFmtMain.jUnFormat(jFormat("14322", "N-3zv:14.0#", false),"N-3zv:14.0#",false);		
			
			// Runs the alphanumeric format table with both X3 flags through the console wrappers.
			CJFmtMain.testFormatAlphaNum();
			
		}catch (Exception e){
			// Any exception from init or the tester is printed with CException.eInString and not
			// rethrown, so main ends normally.
			CJFmtMain.toConsole(e);
		}
	}
	
	/*
	 * Compare les formateurs Java/Dll, puis sans et avec données X3
	 */
	public static boolean assertFormatOk(String aFmt, String aValue, StringBuilder aRpt){
		
		// Both format calls run with tracing off; the arguments are passed in value-then-format
		// order, the reverse of this method's own parameters.
		String wJ = jFormat(aValue, aFmt, false, false);
		String wC = cFormat(aValue, aFmt, false, false);
		
		// null on both sides counts as equal, so two failed calls do not produce a report line.
		boolean wOk = (wJ==null ? wC==null : wJ.equals(wC) );
		
		if ( !wOk ){
			aRpt.append("KO - Fmt[").append(aFmt).append("] - Value[").append(aValue).append("]\n");
			aRpt.append("   - Java[").append(wJ).append("] - Dll[").append(wC).append("]\n");			
		}
		
		// The non-short-circuit '&' runs both X3 variants even if the first fails, so the report
		// gets every mismatch in one pass.
		return assertFormatOk(aFmt, aValue, false, aRpt) & assertFormatOk(aFmt, aValue, true, aRpt);
	}
	
	/*
	 * Test de cohérence entre les formateurs Java et Dll
	 * 
	 * @param aFmt        Format
	 * @param aValue      Valeur
	 * @param aX3Data     true si données X3
	 * @param aRpt        Rapport KO
	 * @return true si les deux représentations (Java/Dll) ont le même format externe.
	 */
	public static boolean assertFormatOk(String aFmt, String aValue, boolean aX3Data, StringBuilder aRpt){
		
		// aX3Data goes to both formatters unchanged, so the two results come from the same input
		// mode.
		String wJ = jFormat(aValue, aFmt, aX3Data, false);
		String wC = cFormat(aValue, aFmt, aX3Data, false);
		
		// Null-aware comparison: a null result on one side matches only a null on the other.
		boolean wOk = (wJ==null ? wC==null : wJ.equals(wC) );
		
		if ( !wOk ){
			// A mismatch adds two lines to the caller's report: the inputs, then the Java and JNI
			// results in brackets.
			aRpt.append("KO - X3Data[").append(aX3Data).append("] - Fmt[").append(aFmt).append("] - Value[").append(aValue).append("]\n");
			aRpt.append("   - Java[").append(wJ).append("] - Dll[").append(wC).append("]\n");			
		}
		
		return wOk;
	}
	
	//*****************************************************************************************
	//                                     Initialisation
	//*****************************************************************************************
	private static void init(boolean aTrace) throws Exception {

		// The Java formatter's validity is checked before any setting is pushed to either
		// formatter.
		if ( !pJFormater.isValid()) errorPostStatic("JAVA formater not initialized");

		// Sends the class constants to both formatters in one pass; initProcessor applies month
		// list, separators, Z, V and date format in that order.
		initProcessor(MONTH_LIST,DECIMAL_SEP, THOUSAND_SEP, Z_ON, V_ON, DATE_SENS, DATE_SEP, DATE_PIVOT, aTrace);

		// Registers six dynamic codes on both formatters. d and e are based on c, f on d, and v on
		// u, and each is added after the code it is based on.
		initAddDynFmt("c", "A#", "-/_", aTrace);
		initAddDynFmt("d", "c", "*$?%", aTrace);
		initAddDynFmt("e", "c", "_", aTrace);
		initAddDynFmt("f", "d", "~", aTrace);
		initAddDynFmt("u", "B", "_", aTrace);
		initAddDynFmt("v", "u", "-", aTrace);

		// With tracing on, each formatter's own description is printed so the two setups can be
		// compared by eye.
		if ( aTrace ){
			toConsole("");
			toConsole(pJFormater.toStringDescr());			
			toConsole(pCFormater.toStringDescr());			
			toConsole("");
		}
		
	}
	
	/**
	 * Unformat table for K formats, then a format-only table that switches V through setVOn.
	 * Because V is shared state, the last setting here stays in force for every later test.
	 */
	public static void testUnFormatAlphaNum() throws Exception {
		
		CJFmtMain.unFormat("abc","K:2B");
		CJFmtMain.unFormat("aB","K:2B");
		CJFmtMain.unFormat("AB","K:2B");

		CJFmtMain.unFormat("abc","KA:2B");
		CJFmtMain.unFormat("aB","KA:2B");
		CJFmtMain.unFormat("AB","KA:2B");
		
		// Literal segments around a one-digit and a five-character field, then a four-group layout
		// given more digits than it holds, then a value with text after the closing literal.
		CJFmtMain.unFormat("XX1.12356XX5890","KAb:[XX]#[.]5X[XX]");
		CJFmtMain.unFormat("1234.5678.9012.34567895", "K:4#[.]4#[.]4#[.]4#");
		CJFmtMain.unFormat("debut56.12...bCd.345.eFgHfin   dqsdqs", "K:[debut]2B[.]2#2X[.]3B[.]3#[.]4a[fin]");
		
		// setVOn changes V on both formatters, so the calls until the next switch run under that
		// setting in both implementations.
		CJFmtMain.setVOn(true,true);
		CJFmtMain.format("", "Kv2:10X",false);
		CJFmtMain.setVOn(false,true);			
		CJFmtMain.format("", "K:10X",false);		
		CJFmtMain.format("abcde", "K:10X",false);			
		CJFmtMain.format(" abcde ", "K:10X",false);
		CJFmtMain.setVOn(true,true);			
		CJFmtMain.format("abcde", "Kv2:10X",false);			
		CJFmtMain.format(" rr rr  ", "Kv2:10X",false);
		CJFmtMain.format("          ", "Kv2:10X",false);
		CJFmtMain.format(" abcde ", "Kv2:10X",false);
		CJFmtMain.format(" abcde ", "Kv2:[    ]10X[    ]",false);			
		CJFmtMain.setVOn(false,true);
		CJFmtMain.format("ABC","K:3A",false);		
		CJFmtMain.format("AB ","K:3A",false);		
		CJFmtMain.format("AB2","K:3A",false);			
		CJFmtMain.format("AB ","K:3A",false);		
		CJFmtMain.format("AA ","K:3c",false);		
		CJFmtMain.format("AB2","K:3c",false);
		CJFmtMain.setVOn(true,true);	
		CJFmtMain.format("ABC","K:3A",false);		
		CJFmtMain.format("ABz","K:3A",false);			
		CJFmtMain.format("AB ","K:3A",false);		
		CJFmtMain.format("AB2","K:3A",false);			
		CJFmtMain.format("AB ","K:3A",false);		
		CJFmtMain.format("AA ","K:3c",false);		
		CJFmtMain.format(" abcde ","K:[    ]10X[    ]",false);			
		CJFmtMain.format("if0 if1 if2 if3","KTD:20X",false);
		CJFmtMain.format("if if1 if2 if3","KTD:20X",false);
		CJFmtMain.format("if0 if if2 if3","KTD:20X",false);
		CJFmtMain.format("if if if if", "KT:[if minuscule]15X[IF majuscule]100X[if minuscule]",false);				
		CJFmtMain.format("\r\nif vIrEBlC(wstr)='' then\r\nerrbox(\"\")\r\nelse\r\nFoRmat$('','','')\r\n", "KT:100X",false);				
		CJFmtMain.format("","K:10X",false);
		CJFmtMain.format("","Kz:10X",false);
		CJFmtMain.format("","K:10A",false);
		CJFmtMain.format("","Kz:10A",false);
		
		CJFmtMain.format("  ","K:10A",false);
		CJFmtMain.format("  ","Kz:10A",false);
	}
	
	/**
	 * Runs each format with both X3 flags through the four-call format wrapper, from B and A case
	 * conversions to a KPz time-like layout.
	 */
	public static void testFormatAlphaNum() throws Exception {
		
		CJFmtMain.format("abc","K:2B");
		CJFmtMain.format("aB","K:2B");
		CJFmtMain.format("AB","K:2B");

		CJFmtMain.format("abc","KA:2B");
		CJFmtMain.format("aB","KA:2B");
		CJFmtMain.format("AB","KA:2B");
		
		CJFmtMain.format("a612bCd345eFgH", "KL:[debut]2B[.]2#[.]3A[.]3#[.]4a[fin]");
		CJFmtMain.format("   a  ","KAv2:10X");
		CJFmtMain.format("     ","KAv2:10X");
		CJFmtMain.format("A","KA:10X");
		CJFmtMain.format("A","KA:10a");
		CJFmtMain.format("abcdefghijk","K:5X");
		
		CJFmtMain.format("23333","KPz:##[:]##");
	}
	
	/**
	 * Unformats dates with three-letter months, compact DDMMYY, and month names of several widths
	 * taken from the French list loaded by init.
	 */
	public static void testUnFormatDate() throws Exception {
		
		CJFmtMain.unFormat("62MAY17","D:YY[]MMM[]DD");
		CJFmtMain.unFormat("62MAY17","D:YYMMMDD");
		CJFmtMain.unFormat("62/MAY/17","D:YY[/]MMM[/]DD");		
		CJFmtMain.unFormat("17/MAY/62","D:DD[/]MMM[/]YY");
		CJFmtMain.unFormat("03/JAN/06","D:DD[/]MMM[/]YY");		
		
		CJFmtMain.unFormat("030106","D:DDMMYY");
		CJFmtMain.unFormat("03/01/2006","D:DD[/]MM[/]YYYY");
		CJFmtMain.unFormat("03/Janvier/2006","D:DD[/]MMMMMMM[/]YYYY");
		CJFmtMain.unFormat("03/D\u00ef\u00bf\u00bdce/2006","D:DD[/]MMMM[/]YYYY");
		CJFmtMain.unFormat("03/D\u00ef\u00bf\u00bdcembre/06","D:DD[/]MMMMMMMM[/]YY");
		CJFmtMain.unFormat("03/Juin      /2006","D:DD[/]MMMMMMMMMM[/]YYYY");
	}
	
	/**
	 * Format and unformat dates with literals and wide month fields first, then DZ partial dates
	 * and blank inputs. After that it switches the date order, separator and month list, and
	 * round-trips each case under the new settings.
	 */
	public static void testFormatDate() throws Exception {
		
		CJFmtMain.format("4261", "D:[debut]YYYY[SepYear]MM[SepMonth]DD[fin]");
		CJFmtMain.format("16/03/63", "D:[debut]DD[.]MM[.]YY[fin]");
		CJFmtMain.format("16/03/63", "D:[debut]DD[.]MM[.]YYYY[fin]");
		CJFmtMain.format("16/03/45", "D:[debut]DD[.]MM[.]YYYY[fin]");
		CJFmtMain.format("160306", "D:[debut]DD[.]MM[.]YY[fin]");
		CJFmtMain.format("16032006", "D:[debut]DD[.]MM[.]YY[fin]");
		CJFmtMain.format("16032006", "D:[debut]DD[.]MMM[.]YYYY[fin]");
		CJFmtMain.format("16032006", "D:[debut]DD[.]MMMM[.]YYYY[fin]");
		CJFmtMain.format("16032006", "D:[debut]DD[.]MMMMMMMMM[.]YYYY[fin]");
		CJFmtMain.format("20060509", "D:[debut]DD[.]MMMMMMMMM[.]YYYY[fin]");
		CJFmtMain.format("19620517","D:DD[/]MMMMMMMMMM[/]YY",true);
		CJFmtMain.format("17051962","D:DD[/]MMMMMMMMMM[/]YY",false);
		CJFmtMain.format("170562","D:DD[/]MMMMMMMMMM[/]YYYY",false);
		CJFmtMain.format("17562","D:DD[/]MMMMMMMMMM[/]YYYY",false);		
		CJFmtMain.format("1751962","D:DD[/]MMMMMMMMMM[/]YYYY",false);		
		// Unformats the padded month text that the same format produces, then the bare lower-case
		// name.
		CJFmtMain.unFormat("17/Mai       /62","D:DD[/]MMMMMMMMMM[/]YY",false);
		CJFmtMain.unFormat("17/mai/62","D:DD[/]MMMMMMMMMM[/]YY",false);
		
		CJFmtMain.format("1754","DZ:DD[/]MM[/]YYYY",false);
		CJFmtMain.format("444","DZ:DD[/]MM[/]YYYY",false);
		CJFmtMain.format("51","DZ:MM[-]DD",false);		
		CJFmtMain.unFormat("01-05","DZ:MM[-]DD",false);
		CJFmtMain.format("1705","DZ:DD[/]MM",false);
		CJFmtMain.unFormat("17/05","DZ:DD[/]MM",false);
		CJFmtMain.format("1705","DZ:MM[/]DD",false);
		CJFmtMain.unFormat("05/17","DZ:MM[/]DD",false);
		CJFmtMain.format("1706","DZ:DD[/]YYYY",false);
		CJFmtMain.unFormat("17/2006","DZ:DD[/]YYYY");
		CJFmtMain.format("61","DZ:YYYY");
		CJFmtMain.format("19610505","DZ:YYYY");
		CJFmtMain.unFormat("2005","DZ:YYYY");
		CJFmtMain.format("17","DZ:YYYY");
		CJFmtMain.format("2017","DZ:YYYY");
		CJFmtMain.unFormat("2017","DZ:YYYY");
		CJFmtMain.format("","Dz:DD[/]MM[/]YY",false);
		// Eight blanks and a bare "  /  /  " skeleton, with and without z.
		CJFmtMain.unFormat("        ","D:DD[/]MM[/]YY",false);
		CJFmtMain.unFormat("        ","Dz:DD[/]MM[/]YY",false);		
		CJFmtMain.unFormat("  /  /  ","D:DD[/]MM[/]YY",false);
		CJFmtMain.unFormat("  /  /  ","Dz:DD[/]MM[/]YY",false);
		
		// Settings changed here stay on both formatters after this method returns.
		CJFmtMain.setUserDateFormat(1, "",1950,true);
		CJFmtMain.setMonthList("janvier;fevrier;mars;avril;mai;juin;juillet;aout;septembre;octobre;novembre;d\u00ef\u00bf\u00bdcembre",true);
		CJFmtMain.formatUnFormat("","D:DD[/]MM[/]YY");
		CJFmtMain.formatUnFormat("","Dz:DD[/]MM[/]YY");
		CJFmtMain.formatUnFormat("","DZ:DD[/]MM[/]YY");
		CJFmtMain.formatUnFormat("","DZz:DD[/]MM[/]YY");
		CJFmtMain.formatUnFormat("","DZ:DD[/]MMM[/]YY");
		CJFmtMain.formatUnFormat("","DZz:DD[/]MMM[/]YY");
		CJFmtMain.formatUnFormat("","DZ:DD[/]MMMMM[/]YYYY");
		CJFmtMain.formatUnFormat("","DZz:DD[/]MMMMM[/]YYYY");		
		CJFmtMain.formatUnFormat("","DZ:DD[/]MM");
		CJFmtMain.formatUnFormat("","DZz:DD[/]MM");
		CJFmtMain.formatUnFormat("15991231","DZ:DD[/]MM[/]YY",true);
		CJFmtMain.formatUnFormat("15991231","DZz:DD[/]MM[/]YY",true);
		CJFmtMain.formatUnFormat("15991231","DZz:DD[/]MMM[/]YY",true);
		CJFmtMain.formatUnFormat("15991231","DZ:DD[/]MM",true);
		CJFmtMain.formatUnFormat("15991231","DZz:DD[/]MM",true);
		CJFmtMain.formatUnFormat("15991231","DZz:DD[/]MM",true);
		CJFmtMain.formatUnFormat("17/05/2006","DZ:MM[-]DD[-]YYYY",false);
		CJFmtMain.formatUnFormat("17/05/2006","DZ:MMM[-]YYYY[-]DD",false);
		CJFmtMain.formatUnFormat("17/05/2006","DZ:MMM",false);
		CJFmtMain.formatUnFormat("05","DZ:MMM",false);
		CJFmtMain.formatUnFormat("5","DZ:MMM",false);
		CJFmtMain.formatUnFormat("2006","DZ:YYYY",false);		
		CJFmtMain.formatUnFormat("6","DZ:YYYY",false);	
		CJFmtMain.formatUnFormat("052006","DZ:YY[-]MM",false);	
		CJFmtMain.formatUnFormat("052006","DZ:MMM[-]YYYY",false);	
		CJFmtMain.formatUnFormat("0506","DZ:YY[-]MM",false);	
		CJFmtMain.formatUnFormat("0506","DZ:MMM[-]YYYY",false);		
		
		// Order 2 with '-' and the English list; inputs in this block are year first.
		CJFmtMain.setUserDateFormat(2, "-", 1950,true);
		CJFmtMain.setMonthList("january;february;march;april;may;june;jully;august;september;october;november;december",true);
		CJFmtMain.formatUnFormat("","DZ:YY[-]MM[-]DD");
		CJFmtMain.formatUnFormat("","DZz:YY[-]MM[-]DD");
		CJFmtMain.formatUnFormat("","DZ:YY[-]MM");
		CJFmtMain.formatUnFormat("","DZz:YY[-]MM");
		CJFmtMain.formatUnFormat("","DZ:MM[-]DD");
		CJFmtMain.formatUnFormat("","DZz:MM[-]DD");
		CJFmtMain.formatUnFormat("15991231","DZ:YY[-]MM[-]DD",true);
		CJFmtMain.formatUnFormat("15991231","DZz:YY[-]MM[-]DD",true);
		CJFmtMain.formatUnFormat("2006/05/17","DZ:MM[-]DD[-]YYYY",false);
		CJFmtMain.formatUnFormat("2006/05/17","DZ:MMM[-]YYYY[-]DD",false);
		CJFmtMain.formatUnFormat("2006/05/17","DZ:MMM",false);
		CJFmtMain.formatUnFormat("05","DZ:MMM",false);
		CJFmtMain.formatUnFormat("5","DZ:MMM",false);
		CJFmtMain.formatUnFormat("2006","DZ:YYYY",false);		
		CJFmtMain.formatUnFormat("6","DZ:YYYY",false);	
		CJFmtMain.formatUnFormat("200605","DZ:YY[-]MM",false);	
		CJFmtMain.formatUnFormat("200605","DZ:MMM[-]YYYY",false);	
		CJFmtMain.formatUnFormat("0605","DZ:YY[-]MM",false);	
		CJFmtMain.formatUnFormat("0605","DZ:MMM[-]YYYY",false);	
		
		// Order 0 with '_'; inputs are month first.
		CJFmtMain.setUserDateFormat(0,"_", 1950,true);
		CJFmtMain.formatUnFormat("","DZ:DD[_]MM[_]YY");
		CJFmtMain.formatUnFormat("","DZz:DD[_]MM[_]YY");
		CJFmtMain.formatUnFormat("1705", "DZ:DD[_]MM");
		CJFmtMain.formatUnFormat("06/13/11", "DZ:DD[_]MM");
		CJFmtMain.formatUnFormat("","DZ:DD[_]MM");
		CJFmtMain.formatUnFormat("","DZz:DD[_]MM");
		CJFmtMain.formatUnFormat("","DZ:MM[_]YY");
		CJFmtMain.formatUnFormat("","DZz:MM[_]YY");
		CJFmtMain.formatUnFormat("15991231","DZ:MM[_]DD[_]YY",true);
		CJFmtMain.formatUnFormat("15991231","DZz:MM[_]DD[_]YY",true);
		CJFmtMain.formatUnFormat("05/17/2006","DZ:MM[-]DD[-]YYYY",false);
		CJFmtMain.formatUnFormat("05/17/2006","DZ:MMM[-]YYYY[-]DD",false);
		CJFmtMain.formatUnFormat("05/17/2006","DZ:MMM",false);
		CJFmtMain.formatUnFormat("05","DZ:MMM",false);
		CJFmtMain.formatUnFormat("5","DZ:MMM",false);
		CJFmtMain.formatUnFormat("2006","DZ:YYYY",false);		
		CJFmtMain.formatUnFormat("6","DZ:YYYY",false);	
		CJFmtMain.formatUnFormat("052006","DZ:YY[-]MM",false);	
		CJFmtMain.formatUnFormat("052006","DZ:MMM[-]YYYY",false);	
		CJFmtMain.formatUnFormat("0506","DZ:YY[-]MM",false);	
		CJFmtMain.formatUnFormat("0506","DZ:MMM[-]YYYY",false);			
		
	}	
	
	/**
	 * Number formats with sign and D variants, literals, fills, group separators, blank and zero
	 * inputs. It ends by switching Z on and off around empty values, leaving Z off.
	 */
	public static void testFormatNum() throws Exception {
		
		CJFmtMain.format("+150", "N-D0:3#");
		CJFmtMain.format("+150", "N-D0:3.0#");
		CJFmtMain.format("+150,123", "N-D0:0.6#");
		CJFmtMain.format("+150,123", "N-0:0.6#");
		CJFmtMain.format("+150,3", "N-:4.1#");		
		CJFmtMain.format("+150", "N-:4.0#"); 
		CJFmtMain.format("+150", "N-:4#");
		CJFmtMain.format("+150,23","N-D0:[debut]####2.[Fin]##3#[Fin]");
		CJFmtMain.format("+150,23","N-:[debut]####2.[Fin]##3#[Fin]");
		CJFmtMain.format("+150.23", "N+D*:####2.##3#");
		CJFmtMain.format("", "N:7.2#");
		CJFmtMain.format("85", "N:7.2#");
		CJFmtMain.format("+1234567,30", "N3:9.2#");
		CJFmtMain.format("+23345,3", "N:6.2#");

		CJFmtMain.format("-23345.3", "N:7.2#");
		CJFmtMain.format("-23345.3", "N:7.2#");
		CJFmtMain.format("-23345.3", "N+-AD0z53:5.2#");
		CJFmtMain.format("1234567911,88", "N+z3:11.2#");
		CJFmtMain.format("150,88","N+z3*:11.2#");
		CJFmtMain.format("150,88","N+z3*:4.2#");
		CJFmtMain.format("150,88","N+z30:11.2#");
		CJFmtMain.format("150,88","N+z30:4.2#");
		CJFmtMain.format("  - 3,2", "Nz:7.6#");
		CJFmtMain.format(".","Nz:7.6#");
		CJFmtMain.format(".","Nz0:7.6#");
		CJFmtMain.format(".","Nzv:7.6#");
		CJFmtMain.format(".","Nz0v:7.6#");
		CJFmtMain.format(".","Nzv1:7.6#");
		CJFmtMain.format(".","Nzv2:7.6#");
		CJFmtMain.format(".","N:7.6#");

		CJFmtMain.format("+0","Nz:7.6#");
		CJFmtMain.format("+0","N:7.6#");
		CJFmtMain.format("0.0","Nz:7.6#");
		CJFmtMain.format("0.0","N:7.6#");
		CJFmtMain.format("0","Nz:7.6#");
		CJFmtMain.format("0","N:7.6#");	
		CJFmtMain.format("0","Nv2z:7.6#");
		CJFmtMain.format("0","Nv2:7.6#");
		
		CJFmtMain.format("              ","N0v2z:7.6#");
		CJFmtMain.format("              ","N0v2:7.6#");
		CJFmtMain.format("              ","Nv2z:7.6#");
		CJFmtMain.format("              ","Nv2:7.6#");
		CJFmtMain.format("              ","Nz0:7.6#");
		CJFmtMain.format("              ","N0:7.6#");
		CJFmtMain.format("              ","Nz:7.6#");
		CJFmtMain.format("              ","N:7.6#");
		CJFmtMain.format("","Nv2z:7.6#");
		CJFmtMain.format("","Nv2:7.6#");
		CJFmtMain.format("","Nz:7.6#");
		CJFmtMain.format("","N:7.6#");
		CJFmtMain.format("  ","Nv2z:7.6#");
		CJFmtMain.format("  ","Nv2:7.6#");
		CJFmtMain.format("  ","Nz:7.6#");
		CJFmtMain.format("  ","N:7.6#");

		CJFmtMain.format("0000000.000000","Nv2z0:7.6#");
		CJFmtMain.format("0000000.000000","N0v2:7.6#");
		CJFmtMain.format("0","Nz:7F");
		CJFmtMain.format("0","N:7F");
		CJFmtMain.format("","Nv2z:7F");
		CJFmtMain.format("","Nv2:7F");

		CJFmtMain.format("1234567911,88", "N+z3:11.2#");
		CJFmtMain.format("150,88","N+z3*:11.2#");
		CJFmtMain.format("150,88","N+z3*:4.2#");

		CJFmtMain.setZOn(true,true);	
		CJFmtMain.format("","N:7.6#");
		CJFmtMain.format("","Nz:7.6#");
		CJFmtMain.setZOn(false,true);	
		CJFmtMain.format("","N:7.6#");
		CJFmtMain.format("","Nz:7.6#");
	
	}
	
	/**
	 * Each number layout goes through format then unformat. The formatted text from format(value,
	 * fmt, false) is fed straight back, so the Java result is what gets unformatted by both
	 * formatters.
	 */
	public static void testUnFormatNum() throws Exception {
		
		String wFmt = "N3-D0:[Debut]6[Milieu1].[Milieu2]2#[Fin]";
		String wValue = "150,3";
		// format returns the Java result; if formatting fails, null reaches unFormat.
		CJFmtMain.unFormat(CJFmtMain.format(wValue, wFmt, false), wFmt, false);

		wFmt = "N3-D0:[Debut]0[Milieu1].[Milieu2]0#[Fin]";
		wValue = "150,3";
		CJFmtMain.unFormat(CJFmtMain.format(wValue, wFmt, false), wFmt, false);

		wFmt = "N3-D0:13.4#";
		
		CJFmtMain.format("0",wFmt,false);
		// A hand-written string in the zero-padded, sign-last shape of the N3-D0 format.
		CJFmtMain.unFormat("0000000000000,0000+",wFmt,false);
		
		CJFmtMain.format("365879.257", "N3-D0:[--]13.[++]4#[++]",false);
		// Unformats text that carries the bracketed literals of the layout, then a plain string
		// against wFmt with X3 on.
		CJFmtMain.unFormat("--000+0000 365879,++2570++","N3-D0:[--]13.[++]4#[++]",false);
		CJFmtMain.unFormat("0000000 365879,2570+",wFmt,true);

		// A zero-width float layout, followed by unformat of a space-padded value with both X3
		// flags.
		wFmt = "N:0F";
		CJFmtMain.format("365879.257", wFmt,false);		
		CJFmtMain.unFormat("      365879,257",wFmt,false);
		CJFmtMain.unFormat("      365879,257",wFmt,true);
		
		wFmt = "N:0.0#";
		CJFmtMain.format("15", wFmt,false);
		CJFmtMain.unFormat("",wFmt,false);

		wFmt = "N:15F";
		CJFmtMain.format("15", wFmt,false);
		CJFmtMain.unFormat("             15",wFmt,false);
		CJFmtMain.unFormat("             15",wFmt,true);
		

		wFmt = "N3-D:12F";
		CJFmtMain.format("150,565689", wFmt,false);
		CJFmtMain.unFormat("   150,565689+",wFmt,false);

		wFmt = "N3-D:6.6#";
		CJFmtMain.format("150,565689", wFmt,false);
		CJFmtMain.unFormat("   150,565689+",wFmt,false);		
		
		CJFmtMain.format("150,565689", "N-D30:5.10#",false);		
		CJFmtMain.format("+150,23","N-D0:[debut]####2.[Fin]##3#[Fin]");	

		// Literal separators inside the integer layout; the unformat input repeats the literal
		// "Sep" twice before the decimal part.
		wFmt = "N:###[Sep]9[Sep].###";
		CJFmtMain.format("150,23",wFmt , false);
		CJFmtMain.unFormat("         150SepSep,230",wFmt , false);
		
		
		// Blank, empty and zero inputs to unformat, with and without z.
		CJFmtMain.unFormat("              ","Nz:7.6#");
		CJFmtMain.unFormat("              ","N:7.6#");		
		CJFmtMain.unFormat("","Nz:7.6#");
		CJFmtMain.unFormat("","N:7.6#");
		CJFmtMain.unFormat("0","Nz:7.6#");
		CJFmtMain.unFormat("0","N:7.6#");
		
		// Values with more integer digits than the eleven-position layout holds, alongside values
		// that fit.
		CJFmtMain.unFormat("12 345 678 911,00", "N+z3:11.2#",false);
		CJFmtMain.unFormat("  345 678 911,88", "N+z3:11.2#",false);
		CJFmtMain.unFormat("     678 911,55", "N+z3:11.2#",false);
		CJFmtMain.unFormat("345 678 911,88", "N+z3:11.2#");
		CJFmtMain.unFormat("12 345 678 911,00", "N+z3:11.2#");		
	}
	
	/**
	 * Formats that use the dynamic codes registered in init; they work only after init or
	 * xmlSetFmtDyn has added c to v.
	 */
	public static void testFormatDyn() throws Exception {
	
		CJFmtMain.format("a612bCd345eFgH", "KL:[debut]2B[.]2#[.]3A[.]3#[.]4a[fin]");
		CJFmtMain.format("a612bCd345eFgH/$", "KL:[debut]2B[.]2#[.]3A[.]3#[.]4a[.'d']2d[fin]");	
		CJFmtMain.format("A2/3-?3P_*_~Z2E__Z-","K:[c=']3c[' - d=']3d[' - e=']3e['- f=']4f[' - u=']3u[' - v=']3v[']");
	
	}	
	
	public static void xmlTest(String aFilePath) throws Exception {
		
		// Reads the whole file as UTF-8 before parsing, so the text is decoded in that charset
		// whatever the XML prolog declares.
		String wXml = new String(CFileFacilities.getFileData(aFilePath), "UTF-8");
		
		Document wDom = CDomFacilities.getDocument(wXml);
		
		// The root is looked up by the tag name "acxfmt". Dynamic formats come from its sfmts
		// child before any conf runs, so every conf can use them.
		Element wRoot = (Element)CDomFacilities.getNodeByTagName(wDom, "acxfmt");
		
		xmlSetFmtDyn(wRoot);	
		
		NodeList wNodeList = wRoot.getElementsByTagName("conf");

		// A document without conf elements is reported through errorPostStatic.
		if ( wNodeList ==null || wNodeList.getLength()==0 ) errorPostStatic("conf node not found");

		int wNbKo = 0;
		// conf elements run in document order. Settings changed in one conf stay on the shared
		// formatters for the next, because nothing resets them between confs.
		for (int i = 0; i < wNodeList.getLength(); i++) {
			wNbKo += xmlProcessConf((Element)wNodeList.item(i));
		}		

		// Prints the total of KO counts across all confs after each conf has printed its own
		// count.
		toConsole("NbKo="+wNbKo);
		
	}
	
	public static void xmlSetFmtDyn(Element aRoot) throws Exception {

		// Only the first sfmts child of the root is read.
		final Element wRoot = CDomFacilities.getFirstChildElmtByTag(aRoot, "sfmts");

		if ( wRoot == null ) errorPostStatic("sfmts node not found");

		NodeList wNodeList = wRoot.getElementsByTagName("sfmt");

		// Every sfmt under sfmts, at any depth, is registered in document order, so a code that
		// builds on another must come after it.
		if ( wNodeList ==null || wNodeList.getLength()==0 ) errorPostStatic("sfmt node not found");
		
		for (int i = 0; i < wNodeList.getLength(); i++) {
			Element wElmt = (Element)wNodeList.item(i);
			
			// DOM getAttribute returns an empty string for a missing attribute, so an sfmt without
			// comp is registered with an empty complement. Tracing is forced on.
			initAddDynFmt(wElmt.getAttribute("cod"), wElmt.getAttribute("fmt"), wElmt.getAttribute("comp"), true);
		}						
		
	}
	
	public static int xmlProcessConf(Element aConf) throws Exception {
		
		int wNbKo = 0;
		// The settings block, if present, is applied before the formats, so its values are in
		// force for this conf's checks.
		Element wElmt = CDomFacilities.getFirstChildElmtByTag(aConf, "settings");
		
		if ( wElmt !=null ){
			xmlProcessSettings(wElmt);
		}		
		
		wElmt = CDomFacilities.getFirstChildElmtByTag(aConf, "fmts");
		
		if ( wElmt !=null ){
			// fmts is optional; a conf without it adds zero to the total.
			wNbKo += xmlProcessFormats(wElmt);
		}

		toConsole("NbKo="+wNbKo);
		toConsole("");
		
		return wNbKo;
	}
	
	public static void xmlProcessSettings(Element aSetting) throws Exception {
		
		// Each setting element is handled by its case-insensitive "what" value; an unrecognised
		// value is skipped without a message.
		NodeList wNodeList = aSetting.getElementsByTagName("setting");
		
		for (int i = 0; i < wNodeList.getLength(); i++) {
			Element wSetting = (Element)wNodeList.item(i);
			
			String wWhat = wSetting.getAttribute("what");

			if ( wWhat.equalsIgnoreCase("von") ){
				
				// The feature is on only when "active" equals "on", ignoring case; any other text,
				// or a missing attribute, turns it off.
				setVOn(wSetting.getAttribute("active").equalsIgnoreCase("on"), true);
				
			}else if ( wWhat.equalsIgnoreCase("zon") ){
				
				setZOn(wSetting.getAttribute("active").equalsIgnoreCase("on"), true);		
				
			}else if ( wWhat.equalsIgnoreCase("date") ){
				
				// order and pivot are parsed with Integer.parseInt, so a missing attribute (an
				// empty string) or non-numeric text throws NumberFormatException out of xmlTest.
				int wOrder = Integer.parseInt(wSetting.getAttribute("order"));
				String wSep = wSetting.getAttribute("sep");
				int wPivot = Integer.parseInt(wSetting.getAttribute("pivot"));
				
				setUserDateFormat(wOrder, wSep, wPivot, true);		
				
			}else if ( wWhat.equalsIgnoreCase("dec") ){
				
				setUserDecimalSep(wSetting.getAttribute("sep"), true);		
				
			}else if ( wWhat.equalsIgnoreCase("dmilate") ){
				
				setUserThousandSep(wSetting.getAttribute("sep"), true);
				
			}else if ( wWhat.equalsIgnoreCase("monthslist") ){
				
				// Month ranks start at 1 and follow document order of the month elements under the
				// settings element, and each rank is set on both formatters.
				NodeList wMonths = aSetting.getElementsByTagName("month");
				for (int j = 0; j < wMonths.getLength(); j++) {
					setOneMonth(j+1, ((Element)wMonths.item(j)).getAttribute("id"), true);						
				}		
			}						
		}
	}
	
	public static int xmlProcessFormats(Element aFmt) throws Exception {
		
		int wNbKo = 0;
		// Walks the direct child elements of fmts one sibling at a time. Elements other than
		// format and deformat are skipped.
		for (Element wElmt = CDomFacilities.getFirstChildElmt(aFmt); wElmt != null ; wElmt = CDomFacilities.getFirstSiblingElmt(wElmt) ) {
			
			boolean wDoFormat = wElmt.getNodeName().equalsIgnoreCase("format");
			boolean wDoUnFormat = wElmt.getNodeName().equalsIgnoreCase("deformat");
			
			if ( wDoFormat || wDoUnFormat ){
				
				String wValue = wElmt.getAttribute("val");
				String wFormat = wElmt.getAttribute("fmt");
				// "brut" becomes the X3 data flag; only "true", ignoring case, sets it, and a
				// missing attribute gives false.
				boolean wBrut = wElmt.getAttribute("brut").equalsIgnoreCase("true");
				String wRefResult = wElmt.getAttribute("refresult");				
				
				if ( wDoFormat ){
					
					// The tracing wrappers are used, so every check prints its result even when it
					// passes.
					String wResult = jFormat(wValue, wFormat, wBrut);
					// A null result means the wrapper caught an exception. It is always counted as
					// KO, even when refresult is empty.
					if ( wResult == null || !wResult.equals(wRefResult) ) {
						toConsole("KO JAVA ["+wResult+"]");						
						toConsole("   REF  ["+wRefResult+"]");
						// Each format or deformat element can add up to two KOs, one for the Java
						// formatter and one for the JNI formatter.
						wNbKo += 1;
					}
				
					wResult = cFormat(wValue, wFormat, wBrut);
					if ( wResult == null || !wResult.equals(wRefResult) ) {
						toConsole("KO DLL  ["+wResult+"]");						
						toConsole("   REF  ["+wRefResult+"]");
						wNbKo += 1;
					}					
					
				}else{
					
					String wResult = jUnFormat(wValue, wFormat, wBrut);
					if ( wResult == null || !wResult.equals(wRefResult) ) {
						toConsole("KO JAVA ["+wResult+"]");						
						toConsole("   REF  ["+wRefResult+"]");
						wNbKo += 1;
					}					
					
					wResult = cUnFormat(wValue, wFormat, wBrut);
					if ( wResult == null || !wResult.equals(wRefResult) ) {
						toConsole("KO DLL  ["+wResult+"]");						
						toConsole("   REF  ["+wRefResult+"]");
						wNbKo += 1;
					}						
			
				}
			}
		}
		
		return wNbKo;
	}		
		
	/**
	 * Runs four timing groups in a fixed order, each with aCount iterations per formatter, first
	 * for format and then for unformat.
	 */
	public static void testPerf(int aCount) throws Exception {
		
		testPerfAlphanum(aCount);
		testPerfNum(aCount);
		testPerfFloat(aCount);
		testPerfDate(aCount);
	}
	
	public static void testPerfAlphanum(long aCount) throws Exception {
		
		String wValue1 = "a612bCd345eFgH";
		String wFormat1 = "K:[debut]2B[.]2#[.]3A[.]3#[.]4a[fin]";
		String wValue2 = "1610738516058";
		String wFormat2 = "K:1#[.]2#[.]2#[.]2#[.]3#[.]3#[/49]";
		
		// Both pairs use X3 data false; the second layout ends with a literal after its last
		// field.
		CJFmtMain.testPerf(aCount, wFormat1,wValue1, false, wFormat2,wValue2, false);
		
	}
	
	public static void testPerfDate(long aCount) throws Exception {

		String wValue1 = "20060509";
		String wFormat1 = "D:DD[.]MMMMMMMMM[.]YYYY";
		
		String wValue2 = "16/03/63";
		String wFormat2 = "D:DD[.]MM[.]YY";
		
		// Only the first pair uses X3 data; its value is an eight-digit date while the second is
		// already DD/MM/YY.
		testPerf(aCount, wFormat1,wValue1,true, wFormat2,wValue2,false);		

	}	
	
	public static void testPerfNum(long aCount) throws Exception {
		
		String wValue1 = "+21150,213";
		String wFormat1 = "N-D0:####8.##5#";
		
		String wValue2 = "10,5";
		String wFormat2 = "N:5.2#";
		
		testPerf(aCount, wFormat1, wValue1, false, wFormat2, wValue2, false);
	}

	public static void testPerfFloat(long aCount) throws Exception {
		
		String wValue1 = "+21150,213";
		String wFormat1 = "N:10F";		
		String wValue2 = "1002544154,51441";
		String wFormat2 = "N:20F";		
		testPerf(aCount, wFormat1, wValue1, false, wFormat2, wValue2, false);
		
	}	

	/**
	 * Times a single pair: the second pair is passed as null, so it is skipped in every loop.
	 */
	public static void testPerf(long aCount, String aFmt, String aValue, boolean aX3Data) throws Exception {
		
		testPerf(aCount,aFmt,aValue,aX3Data, null,null,false);
		
	}
	
	public static void testPerf(long aCount, String aFmt1, String aValue1, boolean aX3Data1, String aFmt2, String aValue2, boolean aX3Data2) throws Exception {
		
		// A pair runs only when both its format and its value are non-null.
		boolean wFmt1 = aFmt1 != null && aValue1 != null;			
		boolean wFmt2 = aFmt2 != null && aValue2 != null;	
		
		String wValJ1 = null;
		String wValJ2 = null;
		String wValC1 = null;
		String wValC2 = null;
		
		// Format Dll
		long wStart = System.currentTimeMillis();
		// Each iteration builds a new CFormatJni through getCFormat, so the JNI time includes
		// creating the format object as well as formatting.
		for (int i=0; i<aCount; i++){
			if ( wFmt1 ) pCFormater.formatField(getCFormat(aFmt1),aValue1,aX3Data1);
			if ( wFmt2 ) pCFormater.formatField(getCFormat(aFmt2),aValue2,aX3Data2);			
		}
		// Times come from System.currentTimeMillis, so counts that finish within a millisecond
		// show 0.
		long wTimeDll = System.currentTimeMillis()-wStart;		
		
		// Format Java
		wStart = System.currentTimeMillis();
		for (int i=0; i<aCount; i++){
			// The Java side parses or fetches the format through getFmtFormat on every iteration.
			// This is a different path from jFormat, which uses CFormatFactory.newFormatjava.
			if ( wFmt1 ) pJFormater.getFmtFormat(aFmt1).formatField(pJFormater,aValue1,aX3Data1);
			if ( wFmt2 ) pJFormater.getFmtFormat(aFmt2).formatField(pJFormater,aValue2,aX3Data2);				
		}
		long wTimeJava = System.currentTimeMillis()-wStart;		
		
		toConsole("Format - TimeJava["+wTimeJava+"] - TimeDll["+wTimeDll+"] - Count["+aCount+"]");		
	
		if ( wFmt1 ){
			// One result per formatter is taken outside the timed loops and becomes the input for
			// the unformat timing, so each formatter unformats its own output.
			wValJ1 = pJFormater.getFmtFormat(aFmt1).formatField(pJFormater,aValue1,aX3Data1);
			wValC1 = pCFormater.formatField(getCFormat(aFmt1),aValue1,aX3Data1);			
		}	
		
		if ( wFmt2 ){
			wValJ2 = pJFormater.getFmtFormat(aFmt2).formatField(pJFormater,aValue2,aX3Data2);
			wValC2 = pCFormater.formatField(getCFormat(aFmt2),aValue2,aX3Data2);			
		}	
		
		
		//UnFormat Dll
		wStart = System.currentTimeMillis();
		for (int i=0; i<aCount; i++){
			// A null format result skips that pair in the unformat loops, so the unformat time may
			// cover fewer calls than the format time.
			if ( wFmt1 && wValC1 != null) pCFormater.unformatField(getCFormat(aFmt1),wValC1,aX3Data1);
			if ( wFmt2 && wValC2 != null) pCFormater.unformatField(getCFormat(aFmt2),wValC2,aX3Data2);			
		}
		wTimeDll = System.currentTimeMillis()-wStart;
		
		//UnFormat JAVA
		wStart = System.currentTimeMillis();
		for (int i=0; i<aCount; i++){
			if ( wFmt1 && wValJ1 != null) pJFormater.getFmtFormat(aFmt1).unformatField(pJFormater,wValJ1,aX3Data1);
			if ( wFmt2 && wValJ2 != null) pJFormater.getFmtFormat(aFmt2).unformatField(pJFormater,wValJ2,aX3Data2);									
		}
		wTimeJava = System.currentTimeMillis()-wStart;		
		
		toConsole("UnFormat - TimeJava["+wTimeJava+"] - TimeDll["+wTimeDll+"] - Count["+aCount+"]");

		// Prints the source value, each formatter's output and each formatter's unformat of its
		// own output, outside the timed sections.
		if ( wFmt1 ){
			toConsole("Format["+aFmt1+"] - Value["+aValue1+"]");
			toConsole("FormatJ["+wValJ1+"]");
			toConsole("FormatC["+wValC1+"]");
			toConsole("UnFormatJ["+pJFormater.getFmtFormat(aFmt1).unformatField(pJFormater,wValJ1,aX3Data1)+"]");
			toConsole("UnFormatC["+pCFormater.unformatField(getCFormat(aFmt1),wValC1,aX3Data1)+"]");			
		}
		
		if ( wFmt2 ){
			toConsole("Format["+aFmt2+"] - Value["+aValue2+"]");
			toConsole("FormatJ["+wValJ2+"]");
			toConsole("FormatC["+wValC2+"]");	
			toConsole("UnFormatJ["+pJFormater.getFmtFormat(aFmt2).unformatField(pJFormater,wValJ2,aX3Data2)+"]");
			toConsole("UnFormatC["+pCFormater.unformatField(getCFormat(aFmt2),wValC2,aX3Data2)+"]");			
		}
		
		toConsole("");		
	}
	
	/**
	 * Times two pure-Java ways of turning wDec into a wSize-digit string padded with trailing
	 * zeros, each run wCount times.
	 */
	public static void testPerfJava1(){
		
		int wSize = 9;
		int wDec = 123;
		
		int wCount = 100000;
		String wResult = null;
		
		System.out.println("Dec="+wDec+" - Size="+wSize+" - Count="+wCount);
		
		long wStart = System.currentTimeMillis();
		for (int j = 0; j < wCount ; j++) {
			int wTmp = wDec;
			StringBuffer wBuf = new StringBuffer();
			// Counts decimal digits through a base-10 logarithm: for 123, log10 is about 2.09,
			// which truncates to 2, plus 1 gives 3.
			int wPowDec = (int)(Math.log(wTmp)/Math.log(10)) + 1;
			
			if ( wPowDec > wSize ){
				// More digits than wSize drops the excess low digits by dividing by the matching
				// power of ten; fewer digits are scaled up so the value fills wSize positions. For
				// 123 and size 9 this gives 123000000.
				wTmp = (int)(wTmp / Math.pow(10, wPowDec - wSize) );
			}else if ( wPowDec < wSize ){
				wTmp = (int)(wTmp * Math.pow(10, wSize - wPowDec));
			}
			
			// Takes digits from the most significant position down by dividing by 10^i and keeping
			// the remainder, so 123000000 is written as "123000000".
			for (int i = wSize -1; i >= 0; i--) {
				
				double wDiv = Math.pow(10, i);
				wBuf.append((int)(wTmp / wDiv));
				wTmp = (int)(wTmp % wDiv);				
				
			}			
		
			wResult = wBuf.toString();
		}		
		System.out.println(System.currentTimeMillis() - wStart);
		System.out.println(wResult);		
	
		wStart = System.currentTimeMillis();
		for (int j = 0; j < wCount ; j++) {
			StringBuffer wBuf = new StringBuffer();
			// The second way appends the decimal text and pads it with zeros, or cuts it to wSize
			// characters. For 123 it appends six zeros and gives the same "123000000".
			wBuf.append(wDec);
			int wLen = wBuf.length();
			if ( wLen > wSize ){
				wResult = wBuf.substring(0, wSize);
				
			}else{
				if ( wBuf.length() < wSize ){
					for (int i = 0; i < wSize - wLen; i++) wBuf.append('0');						
				} 						
			
				wResult = wBuf.toString();
			}
		}		
		System.out.println(System.currentTimeMillis() - wStart);
		System.out.println(wResult);		
		
	}
	
	/**
	 * Times two pure-Java ways of writing wInt right-aligned in wSize positions, with '*' as the
	 * fill and a space every three digits. Both give "*** *** **1 234 567" for 1234567 and size
	 * 15.
	 */
	public static void testPerfJava2(){

		Character wThousSep = new Character(' ');
		// True here, since wThousSep was just created.
		boolean wHasSepThousand = wThousSep != null;		
		Character wIntFill = new Character('*');
		int wSize = 15;
	
		int wInt = 1234567;
		
		int wCount = 10000;
		
		System.out.println("Int="+wInt+" - Size="+wSize+" - Count="+wCount);
		
		String wResult = null;
			
		long wStart = System.currentTimeMillis();
		for (int j = 0; j< wCount ; j++) {			
			
			StringBuffer wBuf = new StringBuffer();
			
			int wTmp = wInt;
			
			for (int i = 0 ; i< wSize; i++) {
		       
				// Takes digits from the units upward: the remainder by ten is the current digit,
				// and dividing by ten moves to the next one.
				int wUnit = wTmp - (wTmp/10)*10;
				wTmp /= 10;
		        
		        if ( wUnit==0 && wIntFill == null) break;
		        
		        // Before positions 3, 6, 9 and 12, counted from the units at 0, a separator goes
		        // in at the front, so the groups of three read from the right.
		        if ( wHasSepThousand && i >=3 && i % 3 ==0){					
					 wBuf.insert(0,wThousSep);
				}

		         // Each new character is inserted at index 0, so a text built from the units
		         // upward comes out in normal reading order.
		         if ( wUnit ==0 ) 
		        	 wBuf.insert(0,wIntFill.charValue()); // La valeur 0 est exprimée en fill
		         else 
		        	 wBuf.insert(0,wUnit);			
		    }
			 
			wResult = wBuf.toString();			
		}
		System.out.println(System.currentTimeMillis() - wStart);
		System.out.println(wResult);
		
		wStart = System.currentTimeMillis();
		for (int j = 0; j< wCount ; j++) {			
			
			StringBuffer wBuf = new StringBuffer();
			
			// The second way starts from the decimal text and writes left to right, from position
			// wMax-1 down to 0.
			String wStr = String.valueOf(wInt);
			int wLen = wStr.length();
			int wMax = 0;
			
		    // Without a fill the width is only the digit count; with a fill the full wSize
		    // positions are written.
		    if (wIntFill == null) 
		    	 wMax = wLen;
		    else
		    
		    	wMax = wSize;

		    for (int i = wMax - 1; i >=0; i--) {

		    	// A separator goes before every position whose one-based index is a multiple of
		    	// three, except the first position written, so the text never begins with a
		    	// separator.
		    	if ( wHasSepThousand && (i+1) >=3 && ((i+1)%3)==0 && (i+1)!=wMax ) wBuf.append(wThousSep);
		    	
		        // Positions below wLen take digits from the text, reading it from its first
		        // character, and higher positions take the fill character.
		        if ( i < wLen ){			        	  
			         wBuf.append(wStr.charAt(wLen - i -1));
			    }else{

			         wBuf.append(wIntFill.charValue());
			    }
		    }		
		    
		    wResult = wBuf.toString();
		}
		
		System.out.println(System.currentTimeMillis() - wStart);
		System.out.println(wResult);
		
		
	}
	
	
	//*****************************************************************************************
	//                                     Test en dur
	//*****************************************************************************************
	public static void testParsing() throws Exception {
		
		// Prints the parsed structure of each format through the Java formatter, from compact date
		// layouts and over-long month fields to a K format that uses many flag letters.
		CJFmtMain.toConsole(CJFmtMain.getJFormat("DZ:DDMMYY").toString());
		CJFmtMain.toConsole(CJFmtMain.getJFormat("DZ:[date=]YY[]MM[]DD").toString());
		CJFmtMain.toConsole(CJFmtMain.getJFormat("DZ:[date=]DD[//]MMM[/]YY").toString());
		CJFmtMain.toConsole(CJFmtMain.getJFormat("DZ:[date=]DDMMMMMMMMYYYY").toString());
		CJFmtMain.toConsole(CJFmtMain.getJFormat("DZ:MMMMMMMMYYYYDD").toString());
		CJFmtMain.toConsole(CJFmtMain.getJFormat("DZ:MMMMMMMMMMMMMMMMMMMMMMMMYYYYDD").toString());
		CJFmtMain.toConsole(CJFmtMain.getJFormat("N+z3:1.#").toString());
		CJFmtMain.toConsole(CJFmtMain.getJFormat("N+z3:11.2#").toString());
		CJFmtMain.toConsole(CJFmtMain.getJFormat("N+z3:12.2#").toString());
		CJFmtMain.toConsole(CJFmtMain.getJFormat("N+z3:11#1.2#").toString());
		CJFmtMain.toConsole(CJFmtMain.getJFormat("N+z3:11.2#").toString());
		CJFmtMain.toConsole(CJFmtMain.getJFormat("N+z3:1.2#").toString());
		CJFmtMain.toConsole(CJFmtMain.getJFormat("N+z3:1#2#3#").toString());
		CJFmtMain.toConsole(CJFmtMain.getJFormat("Kv3PXCzGbATt:[_]10X[_]9a[_]8a[_]7B[_]13b[_]3##[_]2L[_]2C[_]").toString());

		
	}	
	
	//*****************************************************************************************
	//                                      Utilitaires
	//*****************************************************************************************
	public static void toConsole(String aFmt){
		// The only output channel for the test methods; every trace, result and count passes
		// through here.
		System.out.println(aFmt);
	}
	
	public static void toConsole(Exception e) {
		
		// Prints the exception as text from CException.eInString instead of rethrowing it.
		toConsole(CException.eInString(e));

	}
	
	//*****************************************************************************************
	//                                  Fonctions d'interface
	//*****************************************************************************************
	public static void initProcessor(
			String aMonthList,
			String aDecSep,
			String aThouSep,
			boolean aZOn,
			boolean aVOn,
			int aDateSens,
			String aDateSep,
			int aDatePivot,
			boolean aTrace
			) throws Exception {
		
		// Sets month list, decimal separator, thousand separator, Z, V and date format in that
		// fixed order, each on both formatters.
		setMonthList(aMonthList,aTrace);
		setUserDecimalSep(aDecSep,aTrace);
		setUserThousandSep(aThouSep,aTrace);
		setZOn(aZOn,aTrace);
		setVOn(aVOn,aTrace);
		setUserDateFormat(aDateSens, aDateSep, aDatePivot,aTrace);		
		
	}
	
	public static void setUserThousandSep(String aThouSep, boolean aTrace) throws Exception {
		// Every setter below writes to the JNI formatter first and then the Java one, so the two
		// stay configured alike. With aTrace on, the value is echoed to the console.
		pCFormater.setUserThousandSep(aThouSep);
		pJFormater.setUserThousandSep(aThouSep);
		if( aTrace) toConsole("ThousandSep["+aThouSep+"]");
	}
	
	public static void setUserDecimalSep(String aDecSep, boolean aTrace) throws Exception {
		pCFormater.setUserDecimalSep(aDecSep);
		pJFormater.setUserDecimalSep(aDecSep);
		if( aTrace) toConsole("DecimalSep["+aDecSep+"]");
	}
	
	public static void setZOn(boolean aZOn, boolean aTrace) throws Exception {
		pCFormater.setZOn(aZOn);
		pJFormater.setZOn(aZOn);
		if( aTrace) toConsole("ZOn["+aZOn+"]");
	}
	
	public static void setVOn(boolean aVOn, boolean aTrace) throws Exception {
		pCFormater.setVOn(aVOn);
		pJFormater.setVOn(aVOn);
		if( aTrace) toConsole("VOn["+aVOn+"]");
	}
	
	public static void setMonthList(String aMonthList, boolean aTrace) throws Exception {
		pCFormater.setMonthList(aMonthList);
		pJFormater.setMonthList(aMonthList);
		if( aTrace) toConsole("MonthList["+aMonthList+"]");
	}	
	
	public static void setOneMonth(int aRank, String aMonth, boolean aTrace) throws Exception {
		
		pCFormater.setOneMonth(aRank,aMonth);
		pJFormater.setOneMonth(aRank,aMonth);
		if( aTrace) toConsole("Month["+aRank+"]="+aMonth);
	}
	
	public static void setUserDateFormat(int aDateSens, String aDateSep, int aDatePivot, boolean aTrace)  throws Exception {
	
		// Both formatters get the same order code, separator and pivot.
		pCFormater.setUserDateFormat(aDateSens, aDateSep, aDatePivot);
		pJFormater.setUserDateFormat(aDateSens, aDateSep, aDatePivot);		
		
		if( aTrace){
			// Trace text for the order code: 0 prints MDY, 1 DMY, 2 YMD, and any other code prints
			// "??".
			toConsole("DateOrder["+(aDateSens==0?"MDY":aDateSens==1?"DMY":aDateSens==2?"YMD":"??")+
					  "] - DateSep["+aDateSep+"] - DatePivot["+aDatePivot+"]");				
		}
	}
	
	public static void initAddDynFmt(String aCode, String aFormat, String aComplement, boolean aTrace) throws Exception {
		
		// Registers the code on the Java formatter first, then the JNI formatter; aComplement is
		// passed on unchanged to both.
		pJFormater.setNewDynamicFormat(aCode, aFormat, aComplement);
		pCFormater.setNewDynamicFormat(aCode, aFormat, aComplement);
		if( aTrace) toConsole("Add dynamic format - Code["+aCode+"] Format["+aFormat+"] Complement["+aComplement+"]");
		
	}
	
	//*****************************************************************************************
	//                       Fonctions de tests avec instrumentation et comparaison
	//*****************************************************************************************	
	public static void unFormat(String aValue, String aFmt){
	
		// Runs the pair of unformat calls with X3 data off, then on.
		CJFmtMain.unFormat(aValue, aFmt,false);
		CJFmtMain.unFormat(aValue, aFmt,true);
		
	}	
	
	public static void unFormat(String aValue, String aFmt, boolean aX3Data) {
		// Java first, then JNI, then a blank line, so the two results sit together in the output.
		jUnFormat(aValue, aFmt, aX3Data);
		cUnFormat(aValue, aFmt, aX3Data);
		toConsole(""); 		

	}	
	
	public static String jUnFormat(String aValue, String aFmt, boolean aX3Data) {
		
		Exception wExcep = null;
		String wResult = null;
		
		try	{

			// A fresh Java format object is built from the format string on every call.
			IFormat wJavaFormat = CFormatFactory.newFormatjava(CTracerNull.getInstance(), aFmt);
			wResult = pJFormater.unformatField(wJavaFormat, aValue, aX3Data);
		}
		catch (Exception e)
		{
			// A caught exception's message, or its class name when the message is null, takes the
			// place of the result in the trace line.
			wResult = e.getMessage() == null ? e.getClass().getName():e.getMessage();
		}
		toConsole("jUnFormat(\"" + aValue + "\",\""+aFmt+"\"," + aX3Data + ")=\"" + wResult+ "\"");
		
		return wExcep !=null ? null : wResult;
	}	
	
	public static String cUnFormat(String aValue, String aFmt, boolean aX3Data) {
		
		Exception wExcep = null;
		String wResult = null;
		
		try
		{
			// A fresh CFormatJni is built for each call through getCFormat.
			IFormat wFmt = getCFormat(aFmt);
			wResult = pCFormater.unformatField(wFmt, aValue, aX3Data);
		}
		catch (Exception e)
		{
			// Only the message is kept here, so an exception without one is traced as "null".
			wResult = e.getMessage();
		}
		
		toConsole("cUnFormat(\"" + aValue + "\",\""+aFmt+"\"," + aX3Data + ")=\"" + wResult+ "\"");
		return wExcep !=null ? null : wResult;
	}
	
	public static void formatUnFormat(String aValue, String aFmt) {
		// The null Boolean selects the overload that runs both the false and the true X3 pass.
		formatUnFormat(aValue,aFmt,(Boolean)null);
	}	
		
	public static void formatUnFormat(String aValue, String aFmt, boolean aX3Data) {
		// Boxes the flag so that exactly one X3 pass runs.
		formatUnFormat(aValue,aFmt, new Boolean(aX3Data));		
	}
	
	public static void formatUnFormat(String aValue, String aFmt, Boolean aX3Data) {
		
		String wResultJ = null;
		String wResultC = null;
		
		// A null flag runs both passes; TRUE runs only the true pass and FALSE only the false one.
		if ( aX3Data == null || !aX3Data.booleanValue() ) { 
			wResultJ = jFormat(aValue, aFmt, false);
			wResultC = cFormat(aValue, aFmt,false);

			// Each formatter unformats its own output. A failed format returns null, and the round
			// trip for that side is then skipped.
			if ( wResultJ !=null )jUnFormat(wResultJ, aFmt,false);
			if ( wResultC !=null )cUnFormat(wResultC, aFmt,false);
			toConsole(""); 		
		}
	
		if ( aX3Data == null || aX3Data.booleanValue() ) { 
			wResultJ = jFormat(aValue, aFmt, true);
			wResultC = cFormat(aValue, aFmt,true);

			if ( wResultJ !=null ) jUnFormat(wResultJ, aFmt,true);
			if ( wResultC !=null ) cUnFormat(wResultC, aFmt,true);
			toConsole(""); 				
		}
	}
	
	public static void format(String aValue, String aFmt){
		
		// Runs four format calls, Java then JNI with X3 false and then with X3 true, and returns
		// nothing.
		jFormat(aValue,aFmt,false);
		cFormat(aValue,aFmt,false);
		jFormat(aValue,aFmt,true);
		cFormat(aValue,aFmt,true);
		
		toConsole("");
	}
	
	public static String format(String aValue, String aFmt, boolean aX3Data){
		
		// Only the Java result is returned; the JNI result is printed and then discarded.
		String wResult = jFormat(aValue,aFmt,aX3Data);
		cFormat(aValue,aFmt,aX3Data);
		
		toConsole("");
		
		return wResult;
	}		

	public static String jFormat(String aValue, String aFmt, boolean aX3Data){
		// The short form always traces; assertFormatOk uses the longer overload to keep its checks
		// silent.
		return jFormat(aValue, aFmt, aX3Data,true);
	}
		
	public static String jFormat(String aValue, String aFmt, boolean aX3Data, boolean aTrace){
		
		boolean wError = false;
		String wResult = null;
		
		try
		{
			// A new Java format object is built on every call, unlike the testPerf loops, which go
			// through getFmtFormat.
			IFormat wJavaFormat = CFormatFactory.newFormatjava(CTracerNull.getInstance(), aFmt);
			wResult = pJFormater.formatField(wJavaFormat, aValue, aX3Data);
		}
		catch (Exception e)
		{
			// Marks the call as failed so that the exception text goes to the trace while the
			// caller receives null.
			wError = true;
			// Falls back to the class name when the exception has no message, so the trace always
			// shows a reason.
			wResult = e.getMessage() == null ? e.getClass().getName():e.getMessage();
		}
		
		if ( aTrace )toConsole("jFormat(\""+aValue+"\",\"" + aFmt + "\"," + aX3Data + ")=\"" + wResult + "\"");
		
		// null tells callers the call failed; xmlProcessFormats counts it as KO and formatUnFormat
		// skips the round trip.
		return wError ? null : wResult;
	}
	
	public static CJFmtFormat getJFormat(String aFmt) throws Exception {
		// Returns the Java formatter's parsed format object; testParsing prints its text form.
		return pJFormater.getFmtFormat(aFmt);
	}

	public static String cFormat(String aValue, String aFmt, boolean aX3Data){
		// Tracing on by default, as in the jFormat short form.
		return cFormat(aValue, aFmt, aX3Data, true);
	}
	
	public static String cFormat(String aValue, String aFmt, boolean aX3Data, boolean aTrace){
		
		String wResult = null;
		boolean wError = false;
		
		try
		{
			// Builds a fresh CFormatJni for the format string before formatting.
			IFormat wFmt = getCFormat(aFmt);
			wResult = pCFormater.formatField(wFmt, aValue, aX3Data);
		}
		catch (Exception e)
		{
			wError = true;
			// Only the message is kept, so an exception without one is traced as "null"; the
			// return value is still null.
			wResult = e.getMessage();
		}
		
		if ( aTrace)toConsole("cFormat(\"" + aValue + "\",\"" +  aFmt + "\"," + aX3Data + ")=\"" + wResult + "\"");
		
		// Same contract as jFormat: null on any exception, otherwise the JNI formatter's text.
		return wError ? null : wResult;
	}
	
	public static IFormat getCFormat(String aFmt) throws Exception {
		// Creates a new JNI format object on every call and caches none of them; every wrapper and
		// timing loop in this class calls it afresh.
		return new CFormatJni(CTracerNull.getInstance(), aFmt);
	}

}
