/*
 * Builds typed messages for web service results and turns exceptions into readable text. Each
 * message pairs a one-character type code with a text: "1" info, "2" warning, "3" blocking, "4"
 * exception, "5" zone. The static factories fill in both the code and the text. exceptionToString
 * walks an exception and its cause chain into one shared StringBuilder, calling getMsgException
 * for each headline and exceptionStackToString for each stack. For tracing, each message maps its
 * code to a four-letter label through typeToString.
 */
package com.zenvonor.x3.bundle.shared.web.webservice;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.util.CStringFacilities;

import java.io.FileNotFoundException;

public class CAdxMessage  {
    
    /**
     * Package name of this class, read at class load. exceptionStackToString matches frame class
     * names against it as a case-insensitive prefix.
     */
    public static String WSCV_SERVLET_PACKAGE               = CAdxMessage.class.getPackage().getName();
    public static final String LIB_EMPTY                    = "";
    private static final String LIB_MESS                    = "message";
    private static final String LIB_MESS_BLOK               = "BLOK";
    private static final String LIB_MESS_EXEP               = "EXEP";
    private static final String LIB_MESS_INFO               = "INFO";
    private static final String LIB_MESS_WARN               = "WARN";
    private static final String LIB_MESS_ZONE               = "ZONE";
    public static final String LIB_OK                       = "OK";
    private static final String LIB_TYPE                    = "type";
    /**
     * Type codes. The factories and typeToString repeat these values as literals, so a change must
     * be made in each place.
     */
    public static final String MESS_BLOK                    = "3";
    public static final String MESS_EXEP                    = "4";
    public static final String MESS_INFO                    = "1";
    public static final String MESS_WARN                    = "2";
    public static final String MESS_ZONE                    = "5";
    
    /**
     * Appends nothing when the exception is null or its stack is empty.
     */
    public static StringBuilder exceptionStackToString(StringBuilder aBuffer, Throwable aException, String aIndent, boolean aIsCause, String aNewLine) {
        if(aException != null) {
            StackTraceElement[] wStack = aException.getStackTrace();
            if(wStack != null && wStack.length > 0) {
                aBuffer.append(aIndent).append("--Stack--").append(aNewLine);
                // the stack is cut after the outermost frame belonging to this package
                int wStopStack = wStack.length - 1;
                // Scans from the outermost frame toward index 0 and stops at the first hit. With
                // no hit, wStopStack keeps length - 1 and every frame is printed. Example: with 10
                // frames, where frames 2 and 6 are in this package, wStopStack becomes 6, so
                // frames 0 to 6 are written.
                for(int i = wStopStack; i >= 0; i--) {
                    if(startsWith(wStack[i].getClassName(), WSCV_SERVLET_PACKAGE, false)) {
                        wStopStack = i;
                        break;
                    }
                }
                for(int i = 0; i <= wStopStack; i++) {
                    String wElmt = wStack[i].toString();
                    aBuffer.append(aIndent).append(wElmt).append(aNewLine);
                }
                return aBuffer;
            }
        }
        return aBuffer;
    }

    /**
     * Writes a headline, then the getMsgException text, then the stack indented by aIndent1 +
     * aIndent2, and then recurses into the cause with aIsCause true. Causes keep the same
     * aIndent1, so the chain lines up rather than nesting deeper.
     */
    public static StringBuilder exceptionToString(StringBuilder aBuffer, Throwable aException, String aIndent1, String aIndent2, boolean aIsCause, String aNewLine) {
        if(aException != null) {
            aBuffer.append(aIndent1).append(aIsCause ? "**Cause**" : "**Exception**").append(" - Class[").append(aException.getClass().getSimpleName()).append(']').append(aNewLine);
            String wMsg = getMsgException(aException);
            aBuffer.append(aIndent1).append(wMsg);
            // getMsgException never returns null. A message that already ends in the separator
            // does not get a second one.
            if(!wMsg.endsWith(aNewLine))
                aBuffer.append(aNewLine);
            exceptionStackToString(aBuffer, aException, aIndent1 + aIndent2, aIsCause, aNewLine);
            if(aException.getCause() != null)
                exceptionToString(aBuffer, aException.getCause(), aIndent1, aIndent2, true, aNewLine);
        }
        return aBuffer;
    }

    /**
     * Example: IllegalStateException("bad") with no cause yields "**Exception** -
     * Class[IllegalStateException]\nbad\n  --Stack--\n", then one line per kept frame, each
     * indented by two spaces.
     */
    public static String exceptionToString(Throwable aException) {
        return exceptionToString(aException, "", "\n");
    }

    public static String exceptionToString(Throwable aException, String aIndent, String aSepLine) {
        StringBuilder wBuffer = new StringBuilder();
        return exceptionToString(wBuffer, aException, aIndent, aIndent + "  ", false, aSepLine).toString();
    }

    /**
     * Checks run in this order. Null and NullPointerException give fixed texts.
     * NoClassDefFoundError and ArrayIndexOutOfBoundsException give the class name, a space and the
     * message. FileNotFoundException gives the message in brackets, e.g.
     * "FileNotFoundException[a.txt]". Anything else gives its message, or its simple class name
     * when the message is null or empty. The result is never null.
     */
    public static String getMsgException(Throwable aExcep) {
        if(aExcep == null)
            return "Null exception";
        if(aExcep instanceof NullPointerException)
            return "Null pointer exception";
        if(aExcep instanceof NoClassDefFoundError)
            return NoClassDefFoundError.class.getSimpleName() + " " + aExcep.getMessage();
        else if(aExcep instanceof ArrayIndexOutOfBoundsException)
            return ArrayIndexOutOfBoundsException.class.getSimpleName() + " " + aExcep.getMessage();
        if(aExcep instanceof FileNotFoundException)
            return aExcep.getClass().getSimpleName() + "[" + aExcep.getMessage() + "]";
        if(aExcep.getMessage() == null || aExcep.getMessage().length() == 0)
            return aExcep.getClass().getSimpleName();
        else
            return aExcep.getMessage();
    }

    public static CAdxMessage newAdxMessageBlock(String aLib) {
        return new CAdxMessage("3", aLib);
    }

    /**
     * aThrowable must be non-null. A null message yields a message that containsMessage treats as
     * empty.
     */
    public static CAdxMessage newAdxMessageBlock(Throwable aThrowable) {
        return new CAdxMessage("3", aThrowable.getMessage());
    }

    public static CAdxMessage newAdxMessageException(Throwable aThrowable) {
        return new CAdxMessage("4", exceptionToString(aThrowable));
    }

    public static CAdxMessage newAdxMessageInfo(String aLib) {
        return new CAdxMessage("1", aLib);
    }

    public static CAdxMessage newAdxMessageInfoOk() {
        return new CAdxMessage("1", "OK");
    }

    public static CAdxMessage newAdxMessageZone(String aZone) {
        return new CAdxMessage("5", aZone);
    }

    public static boolean startsWith(String aStr, String aPrefix, boolean aCaseSentive) {
        if(aStr == null || aPrefix == null)
            return false;
        String wStr = aCaseSentive ? aStr : aStr.toLowerCase();
        String wPrefix = aCaseSentive ? aPrefix : aPrefix.toLowerCase();
        return wStr.startsWith(wPrefix);
    }

    /**
     * Null or unknown codes fall back to "INFO".
     */
    private static String typeToString(String aType) {
        if("1".equals(aType))
            return "INFO";
        if("2".equals(aType))
            return "WARN";
        if("3".equals(aType))
            return "BLOK";
        if("4".equals(aType))
            return "EXEP";
        if("5".equals(aType))
            return "ZONE";
        return "INFO";
    }

    public String message;
    public String type;

    public CAdxMessage() {
        this("1", "");
    }

    public CAdxMessage(String aType, String aMessage) {
        this.setType(aType);
        this.setMessage(aMessage);
    }

    public StringBuilder addDescrInSB(StringBuilder aSB) {
        CStringFacilities.addInStringDescr(aSB, "type", typeToString(this.getType()));
        CStringFacilities.addInStringDescr(aSB, "message", this.getMessage());
        return aSB;
    }

    public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
        aTB.appendDescr("type", new String[] {
            typeToString(this.getType()) });
        aTB.appendDescr("message", new String[] {
            this.getMessage() });
        return aTB;
    }

    /**
     * True only for non-null, non-empty text. CAdxResultXml drops messages that fail this when it
     * seeds its array.
     */
    public boolean containsMessage() {
        return this.message != null && this.message.length() > 0;
    }

    public String getMessage() {
        return this.message;
    }

    public String getType() {
        return this.type;
    }

    public void setMessage(String aMessage) {
        this.message = aMessage;
    }

    public void setType(String aType) {
        this.type = aType;
    }

    public String toStringDescr() {
        return this.addDescrInSB(new StringBuilder(128)).toString();
    }
}
