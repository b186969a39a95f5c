package com.ixvodex.x3.formaterJ;

/**
 * Definitions of format of date, numeric and alphanumerical.<br>
 * The public variables of this class constitute the language of the formatter.
 * <p>
 * This class also provides common utilities (errors, characters, strings, exceptions).
 */
public class CJFmtObject {

	// GENERAL
	public final static char F_STRUCT_NOVISIBLE     = '-'; // element Not Visible
	public final static char F_STRUCT_SEPARATOR     = ':'; // data separator
	public final static char F_STRUCT_ATTRIBBEGIN   = '{';
	public final static char F_STRUCT_ATTRIBEND     = '}';
	public final static char F_STRUCT_ATTRIBSEP     = ',';
	public final static char F_TYP_ALPHANUM         = 'K'; // Alphanum
	public final static char F_TYP_NUMERIC          = 'N'; // Number
	public final static char F_TYP_DATE             = 'D'; // Date
	public final static char F_TYP_LIBELLE          = 'L'; // Label

	// F_TYP_ALPHAN
	public final static char F_STYP_ALP_EDITORHLP   = 'H'; // Editor HLP
	public final static char F_STYP_ALP_EDITORRTF   = 'R'; // Editor RTF
	/**
	 * '1' to '3' are also used by the F_OPT_VRBLC_ codes and '3' by F_OPT_NUM_SEP_THOUSAND, so a
	 * code is read relative to its section of the format.
	 */
	public final static char F_STYP_ALP_RTF_CLOB1   = '1'; // RTF CLOB 1 Format
	public final static char F_STYP_ALP_RTF_CLOB2   = '2'; // RTF CLOB 2 Format
	public final static char F_STYP_ALP_RTF_CLOB3   = '3'; // RTF CLOB 3 Format
	public final static char F_STYP_ALP_EDITORL4G   = '@'; // Editor L4G
	public final static char F_STYP_ALP_XECUTABLE   = 'U'; // Executable
	public final static char F_STYP_ALP_STYLE       = 'V'; // Styles
	public final static char F_STYP_ALP_LABEL       = 'W'; // Labels
	public final static char F_STYP_ALP_IMAGE       = 'I'; // Image Elements
	public final static char F_OPT_GEN_DISABLED     = 'P'; // Disabled
	public final static char F_OPT_GEN_NOVALUE_IFEMPTY = 'z'; // If field empty no value transmitted

	// F_TYP_ALPHANUM
	public final static char F_OPT_ALP_CHECK_CASSE  = 'A'; // Case-sensitives verifications
	public final static char F_OPT_ALP_L4G          = 'T'; // L4G calls

	// F_TYP_ALPHANUM / F_OPT_ALP_L4G
	public final static char F_OPT_L4G_NOTOKADX     = 'D';

	// F_TYP_ALPHANUM
	public final static char F_OPT_ALP_LEFTALIGN    = 'b'; // Left alignment
	public final static char F_OPT_ALP_VIREBLC      = 'v'; // Modification of associated blanks
	public final static char F_OPT_VRBLC_BEGIN      = '0'; // Remove blanks at the beginning of the string
	public final static char F_OPT_VRBLC_END        = '1'; // Remove blanks at the end of the string
	public final static char F_OPT_VRBLC_BEGINEND   = '2'; // Remove blanks at beginning and at the end of a string
	public final static char F_OPT_VRBLC_FIRSTWORD  = '3'; // Keep the first word
	public final static char F_OPT_VRBLC_ALL        = '4'; // Remove all the blanks
	public final static char F_OPT_VRBLC_DOUBLE     = '5'; // Double blanks

	// F_TYP_NUMERIC
	public final static char F_OPT_NUM_SEP_THOUSAND = '3'; // Add 1000 separator (in whole part)
	/**
	 * Same character as F_STRUCT_NOVISIBLE.
	 */
	public final static char F_OPT_NUM_SIGN         = '-'; // Sign
	public final static char F_OPT_NUM_POSITIVE     = '+'; // Print the '+' sign
	/**
	 * 'D' also stands for F_TYP_DATE, F_FRM_DAY and F_OPT_L4G_NOTOKADX; its meaning depends on
	 * where it appears.
	 */
	public final static char F_OPT_NUM_SIGN_RIGHT   = 'D'; // Sign after the number
	public final static char F_OPT_NUM_ADJUSTINT_0  = '0'; // Adjust the integer part with '0'
	public final static char F_OPT_NUM_ADJUSTINT_STAR = '*'; // Adjust the integer part with '*'

	// F_TYP_DATE
	public final static char F_OPT_DATE_ACCEPTNULL  = 'Z'; // accept no date value

	// Date, alphanumerical and numeric pFormat
	public final static char F_FRM_COMMENT_BEGIN    = '[';
	public final static char F_FRM_COMMENT_END      = ']';

	// Alphanumerical pFormat
	public final static char F_FRM_LETTER_UPPERCASE = 'A'; // letter to print in uppercase
	public final static char F_FRM_LETTER_LOWERCASE = 'a'; // letter to print in lowercase
	public final static char F_FRM_LETTER           = 'L'; // character 'A' to 'Z' or 'a' to 'z'
	public final static char F_FRM_DIGIT            = '#'; // numeral character from '0' to '9'
	public final static char F_FRM_DIGIT_LETUPPER   = 'B'; // numeral character or uppercase letter
	public final static char F_FRM_DIGIT_LETLOWER   = 'b'; // numeral character or lowercase letter
	public final static char F_FRM_DIGIT_LETTER     = 'C'; // numeral character or letter
	public final static char F_FRM_ALPHANUM         = 'X'; // character 'A' to 'Z' or 'a' to 'z' or numeral character '0' to '9'

	// General pFormat
	public final static char F_FRM_SEP_DECIMAL      = '.'; // Decimal separator
	public final static char F_FRM_YEAR             = 'Y'; // Year number
	public final static char F_FRM_MONTH            = 'M'; // Month number
	public final static char F_FRM_DAY              = 'D'; // Day number
	public final static char F_FRM_FLOAT            = 'F';
	public final static char F_FRM_SPLIT            = '>';

	// Date sens
	public final static int FTM_X3DATE_MDY          = 0;
	public final static int FTM_X3DATE_DMY          = 1;
	public final static int FTM_X3DATE_YMD          = 2;

	// Format Default
	public final static int FTM_X3DATE_DEF_PIVOT    = 1957; // pivot year

	public final static int FTM_X3DATE_DEF_ORDER    = FTM_X3DATE_YMD;

	// Day
	public final static int FMT_DATE_DAY_DD         = 2; // number of digits

	// Year
	public final static int FMT_DATE_YEAR_YY        = 2; // number of digits
	public final static int FMT_DATE_YEAR_YYYY      = 4; // number of digits

	// Month
	public final static int FMT_DATE_MONTH_MM       = 2; // number of digits
	public final static int FMT_DATE_MONTH_MMM      = 3; // number of digits

	// Separators
	public final static char FTM_X3NUM_SEP_DEC      = '.'; // Decimal separator in X3 format
	public final static char FTM_NUM_SEP_DECIMALES  = '.';
	public final static char FTM_INPUT_SEP_DATE     = '/'; // Date separator

	// Integer and character special values (instead of null value)
	public static final Integer NULL_INT = new Integer(-1);
	/**
	 * Sentinel standing for "no character".
	 */
	public static final Character NULL_CHAR = new Character((char)0);

	private final static String DESCR_VALUE_START = "=[";
	private final static char   DESCR_VALUE_END   = ']';
	private final static String NULL              = "null";

	// Errors.

	/**
	 * Raises an exception {@link CJFmtException CJFmtException} whose message includes the pFormat.
	 * 
	 * @param aMsg error message.
	 * @param aFormatDescr optional pFormat description.
	 * @throws CJFmtException throw the exception thus built.
	 */
	public void errorPost(String aMsg, String aFormatDescr) throws CJFmtException {
		throw new CJFmtException (aMsg+((aFormatDescr==null) ? "" : " - Format='"+aFormatDescr+"'") );
	}

	/**
	 * Raises an exception {@link CJFmtException CJFmtException} whose message includes the class of object.
	 * 
	 * @param aMsg error message.
	 * @throws CJFmtException throw the exception thus built.
	 */
	public void errorPost(String aMsg) throws CJFmtException {
		throw new CJFmtException (aMsg+" - Class='"+getClassName()+"'" );
	}
	
	/**
	 * Returns the class name of "this" without package.
	 *
	 * @return the className.	 */
	public String getClassName() {
		// Inner classes keep their "Outer$Inner" form, since only the package is cut.
		String wClass = this.getClass().getName();
		int wIdx = wClass.lastIndexOf('.');
		if (wIdx != -1) {
			wClass = wClass.substring(wIdx+1);
		}
		return wClass;
	}
	
	/**
	 * Raises an exception {@link CJFmtException CJFmtException} whose message includes the pFormat.
	 * 
	 * @param aMsg error message.
	 * @param aFormatDescr optional pFormat description.
	 * @throws CJFmtException throw the exception thus built.
	 */
	public static void errorPostStatic(String aMsg, String aFormatDescr) throws CJFmtException {
		
		errorPostStatic(aMsg+((aFormatDescr==null) ? "" : " - Format='"+aFormatDescr+"'"));
	}

	/**
	 * Raises an exception {@link CJFmtException CJFmtException}.
	 * 
	 * @param aMsg error message.
	 * @throws CJFmtException throw the exception thus built.
	 */
	public static void errorPostStatic(String aMsg) throws CJFmtException {

		throw new CJFmtException (aMsg);
	}

	/**
	 * Convertit une chaine de caractères en nombre entier. 
	 * 
	 * @param aStr
	 * @return le nombre, ou NULL_INT si la chaine n'est pas convertible.
	 */
	public static Integer str2Int(String aStr) {
		try {
			// Integer.parseInt throws on null, empty, spaced, non-numeric or out-of-range text;
			// every such case yields NULL_INT.
			return new Integer(Integer.parseInt(aStr));
		}
		catch(Exception e) {
			return CJFmtObject.NULL_INT;
		}
	}

	
	/**
	 * Looks if it is an uppercase letter 'A' to 'Z'.
	 * 
	 * @param aChar letter to test
	 * @return true if it is an uppercase letter
	 */
	public static boolean isLetterUp(char aChar) {

		return (aChar >= 'A') && (aChar <= 'Z');
	}
	
	/**
	 * Looks if it is a lowercase letter 'a' to 'z'.
	 * 
	 * @param aChar letter to test
	 * @return true if it is a lowercase letter
	 */
	public static boolean isLetterLow(char aChar) {
		
		return (aChar >= 'a') && (aChar <= 'z');
	}
	
	/**
	 * Looks if it is a letter 'A' to 'Z' or 'a' to 'z'.
	 * 
	 * @param aChar letter to test 
	 * @return true if it is a letter
	 */
	public static boolean isLetter(char aChar) {
		// ASCII letters only; accented letters return false.
		return (aChar >= 'A' && aChar <= 'Z') || 								
				  (aChar >= 'a' && aChar <= 'z');
	}

	/**
	 * Looks if it is a digit '0' to '9'.
	 * 
	 * @param aChar character to test
	 * @return true if it is a digit
	 */
	public static boolean isDigit(char aChar) {
			// ASCII digits only, unlike Character.isDigit.
			return (aChar >= '0' && aChar <= '9');
	}

	/**
	 * return the max val between a and b.
	 * 
	 * @return the max
	 */
	public static int max(int a, int b) {
		
		return (a > b) ? a : b;
	}

	/**
	 * return the min val between a and b.
	 * 
	 * @return the min
	 */
	public static int min(int a, int b) {
		
		return (a < b) ? a : b;
	}
	
	/**
	 * Is this chain null empty or composed of spaces only?
	 *
	 * @param aStr any chain of character.
	 * @return true if the chain is null empty or composed of spaces only
	 */
	public static boolean strIsNullEmptyOrSpaceOnly(String aStr) {
				
		if (aStr == null || aStr.length() == 0) {
			return true;
		}
		
		int wLen = aStr.length();		
		// Both ends are checked first so most non-blank strings exit early. Only ' ' counts, so a
		// tab makes the result false. A single " " passes with an empty loop.
		if (aStr.charAt(0) != ' ' || aStr.charAt(wLen-1) != ' ') return false;
		
		for (int wI=1; wI < wLen-1; ++wI) {
			if (aStr.charAt(wI) != ' ') return false;
		}
		return true;
	} 
	
	/**
	 * Trim (all sides: beginning, end) when using the space character.
	 *
	 * @param aStr any character string.
	 * @return the chain trimmed (all sides: beginning, end) or aStr itself.
	 */
	public static String strFullTrim(String aStr) {

		return strFullTrim(aStr, null);
	} 

	/**
	 * Trim (all sides: beginning, end) of the given characters (space, tab, new line and carriage return by default).
	 *
	 * @param aStr any character string.
	 * @param aBadChars the characters to remove, may be null.
	 * @return the chain trimmed (all sides: beginning, end), or a copy of aStr if null or empty.
	 */
	public static String strFullTrim(String aStr, String aBadChars) {

		if (aStr == null || aStr.length() == 0) {
			// An empty input returns a new String instead of the same instance.
			return (aStr == null) ? null : new String (aStr);
		}
		
		// Initialiser les caractères à ignorer le cas échéant.
		String wBadChars = aBadChars;
		if (wBadChars == null) {
			// Default set: space, tab, line feed, carriage return.
			wBadChars = " \t\n\r";
 		}

		// Indexer les opérations sur le début.
		int wLen = aStr.length();		
		int wPos = 0;			
		for(; wPos<wLen; wPos++) {
			if (wBadChars.indexOf(aStr.charAt(wPos)) == -1) break; // Stop dès qu'un caractère ne fait pas partie des caractères à ignorer.
			}
		
		// Obtenir la nouvelle chaine
		String wRes = aStr.substring(wPos, wLen);

		// Chaine vide.
		if (wRes.length() == 0) {
			// Every character was in wBadChars.
			return wRes;
		}
		
		// Indexer les opérations sur la fin.
		wLen = wRes.length();		
		// wRes starts with a character outside wBadChars, so this loop stops with wPos >= 0.
		for(wPos=wLen-1; wPos>=0; wPos--) {
			if (wBadChars.indexOf(wRes.charAt(wPos)) == -1) break; // Stop dès qu'un caractère ne fait pas partie des caractères à ignorer.
			}
		
		// Obtenir la nouvelle chaine
		wRes = wRes.substring(0, wPos+1);
			
		return wRes;
	} 

	/**
	 * Right trim when using the space character.
	 *
	 * @param aStr any character string.
	 * @return the chain trimmed at the end or aStr itself.
	 */
	public String strRightTrim(String aStr) {
		// Only ' ' is trimmed. The same instance is returned when nothing is removed, and an
		// all-space string becomes "".
		if (aStr == null) return aStr;
		if (aStr.length() == 0) return aStr;
		
		int wLastSpaceIdx = -1; 
		int wLen = aStr.length();         
		wLastSpaceIdx = wLen-1;
		while (wLastSpaceIdx >= 0 && aStr.charAt(wLastSpaceIdx) == ' ' ) {
			wLastSpaceIdx--;
		}
		++wLastSpaceIdx;
		if (wLastSpaceIdx != wLen) {
          return aStr.substring(0, wLastSpaceIdx);
		}
		return aStr;
	}	

	// Utilitaires concernant toString().
	public static void addInStringDescr (StringBuilder aSB, String aId, String aValue) {
		// Produces " id=[value]".
		aSB.append(' ').append(aId).append(DESCR_VALUE_START).append(aValue).append(DESCR_VALUE_END);
	}
	
	public static void addInStringDescr (StringBuilder aSB, String aId, int aValue) {		
		aSB.append(' ').append(aId).append(DESCR_VALUE_START).append(aValue).append(DESCR_VALUE_END);
	}

	public static void addInStringDescr (StringBuilder aSB, String aId, boolean aValue) {
		aSB.append(' ').append(aId).append(DESCR_VALUE_START).append(aValue).append(DESCR_VALUE_END);
	}

	/**
	 * Add the simple class name of an object in StringBuilder (for toString method).
	 *
	 * @param aSB any StringBuilder object.
	 * @param aObject any Object, maybe null.
	 * @return aSB completed.
	 */
	public static StringBuilder addClasseNameAndCodeInSB (StringBuilder aSB, Object aObject) {
		if (aObject == null) {
			aSB.append(NULL);
		}
		else {
			Class<?> wClass = aObject.getClass();
			String   wName = "null";
			if (wClass != null) {
				wName = wClass.getName();
				int wPos = wName.lastIndexOf('.');
				if (wPos > -1 && wPos < wName.length()-1) {
					// Keeps the text after the last '.', then after the last '$'. Both cuts are
					// skipped when the separator is the last character.
					wName = wName.substring(wPos+1);
				}

				// Si la classe est une classe interne, on ne garde que la partie après le signe dollar.
				wPos = wName.lastIndexOf('$');
				if (wPos > -1 && wPos < wName.length()-1) {
					wName = wName.substring(wPos+1);
				}
			}
			aSB.append(wName);
		}  						
		return aSB;
	}
	
	/**
	 * Build chain of character with only one char (useful for left-adjustment).
	 *
	 * @param aChar character to use
	 * @param aLen chain length
	 * @return string made of aLen times aChar
	 */
    public static String buildStringFromChar(char aChar, int aLen) {

        // aLen 0 gives ""; a negative aLen makes the array allocation throw
        // NegativeArraySizeException.
        char [] wBuffer = new char[aLen];
        for (int wI=0 ; wI < aLen ; wI++) {
            wBuffer[wI] = aChar;
        }

        return String.valueOf(wBuffer);
    }
    	
    /**
     * Returns a complete exception.
     * <p>
     * The different levels of causes are separated by newlines.
     * 
     * @param aException
     * @return the full exception
     */
    public static String exceptionToString(Throwable aException) {
    	return exceptionToString(aException, "", "\n");
    }
	
    /**
     * Returns a complete exception.
     * <p>
     * The different levels of causes are separated by aSepLine.
     * <p>
     * The stack is indented by two more spaces.
     * 
     * @param aException
     * @param aIndent
     * @param aSepLine
     * @return the full exception
     */
    public static String exceptionToString(Throwable aException, String aIndent, String aSepLine) {
    	    	
    	StringBuilder wBuffer = new StringBuilder();
    	
    	// The stack is indented by aIndent plus two spaces; the header and message use aIndent.
    	return exceptionToString(wBuffer, aException, aIndent, aIndent+"  ", false, aSepLine).toString();
    }
    
    /**
     * Returns a complete exception.
     * <p>
     * The different levels of causes are indented, separated by aSepLine.
     * 
     * @param aBuffer
     * @param aException
     * @param aIndent1
     * @param aIndent2
     * @param aIsCause, true if aException is a cause of another exception
     * @param aNewLine
     * @return the full exception
     */
	public static StringBuilder exceptionToString(StringBuilder aBuffer, Throwable aException, String aIndent1, String aIndent2, 
																																										   boolean aIsCause, String aNewLine) {
		if (aException == null) return aBuffer; // condition d'arrêt de la récursivité
		
		aBuffer.append(aIndent1).append(aIsCause ? "**Cause**" : "**Exception**").append(" - Class[").append(aException.getClass().getSimpleName()).append(']');				
		aBuffer.append(aNewLine);

		String wMsg = (aException.getMessage() == null) ? "" : aException.getMessage();  
		aBuffer.append(aIndent1).append(wMsg);
		// Avoids a blank line when the message already ends with the separator.
		if (!wMsg.endsWith(aNewLine)) {
			aBuffer.append(aNewLine);
		}

		exceptionStackToString(aBuffer, aException, aIndent1+aIndent2, aIsCause, aNewLine);
		
		if (aException.getCause() != null) {
			// Causes are printed at the same indentation as the top exception, each marked
			// "**Cause**".
			exceptionToString(aBuffer, aException.getCause(), aIndent1, aIndent2, true, aNewLine); // récursion
		}
		return aBuffer;
	}

	/**
	 * Add in aBuffer the Stack of an exception.
	 * 
	 * @param aBuffer
	 * @param aException
	 * @param aIndent
	 * @param aNewLine
	 * @return aBuffer completed.
	 */
	public static StringBuilder exceptionStackToString(StringBuilder aBuffer, Throwable aException, String aIndent, boolean aIsCause, String aNewLine)  {
		if (aException == null) return aBuffer;  // Reinforcement
		
		StackTraceElement [] wStack = aException.getStackTrace();
		// No "--Stack--" header is written when the trace is empty.
		if (wStack == null || wStack.length <= 0) return aBuffer;
		
		aBuffer.append(aIndent).append("--Stack--").append(aNewLine);

		for (int i=0; i<wStack.length; ++i) {
			StackTraceElement wStElmt = wStack[i];
			aBuffer.append(aIndent).append(wStElmt.toString()).append(aNewLine);
		}
		return aBuffer;
	}	
	
	/**
	 * Returns in a string the kind of sens.
	 *
	 * @return "MDY", "DMY", "YMD" or "UNKNOWN"
	 */
	public static String dateSens2Str(int aSens) {
			
		// Unknown values map to "UNKNOWN" rather than throwing.
		if (aSens == FTM_X3DATE_MDY) return "MDY";
		if (aSens == FTM_X3DATE_DMY) return "DMY";
		if (aSens == FTM_X3DATE_YMD) return "YMD";

		return "UNKNOWN";
	}
}
