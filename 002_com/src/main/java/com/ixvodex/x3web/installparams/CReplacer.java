/*
 * Expands $$paramId$$ markers in file content by looking each id up in a CInstallParams and
 * inserting its value. For .reg and .js files, judged by the extension before any .mdl suffix,
 * backslashes in each inserted value are doubled. An id with no value aborts the whole replacement
 * with a CInstallException of reason CANT_REPLACE, so no partly expanded text is returned.
 */
package com.ixvodex.x3web.installparams;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CXStringUtils;

/**
 * static class to exchange $$paramId$$ into masks.
 */

public class CReplacer {

    static final String EXT_MDL = ".mdl";
    private static final String EXT_REG = ".reg";
    private static final String EXT_JS = ".js";

    private static String extractExtension(String aFileName) {
        // the extension is the one before ".mdl"
        int wPos = aFileName.indexOf(EXT_MDL);
        // Examples: "setup.reg.mdl" gives ".reg", "run.js" gives ".js", and a name without a dot
        // gives the empty string.
        if (wPos > -1) aFileName = aFileName.substring(0, wPos);
        wPos = aFileName.lastIndexOf('.');
        if (wPos > -1) return aFileName.substring(wPos);
        return "";
    }

    private static boolean mustDoubleAntiSlash(String aFileName) {
        String wExt = extractExtension(aFileName);
        if (wExt.equals(EXT_REG)) return true;
        if (wExt.equals(EXT_JS)) return true;
        return false;
    }
    
    private final static String ANTI_SLASH = "\\";
    private final static String DOUBLE_ANTI_SLASH = "\\\\";
    private final static String DELIM = "$$";

    
    /**
     * Replace in aContent paramNames by paramValues according to aParams
     */
    static public String replaceParams(String aFileName, String aContent, CInstallParams aParams)
            throws CInstallException {
        // Passing no tracer makes the full version skip all tracing.
        return replaceParams(null, aFileName, aContent, aParams);
    }

    /**
     * Replace in aContent paramNames by paramValues according to aParams
     * @throws CInstallException if a parameter can't be replaced
     */
    static public String replaceParams(ITracer aTracer, String aFileName, String aContent, CInstallParams aParams) throws CInstallException {
        if (aTracer != null && aTracer.traceLevelFilter(9)) {
            CTraceBuffer wTB0 = aTracer.popTraceBuffer();
            wTB0.appendMethodName("replaceParams");
            wTB0.appendDescr("ContentLength", aContent.length());
            wTB0.appendDescr("NbParams", aParams.size());
            aTracer.trace(CReplacer.class, 9, wTB0);
            aTracer.pushTraceBuffer(wTB0);
        }
        
        try {
            int wMax = aContent.length();
            // Empty content, or content without any "$$", is returned as is, with no lookups and
            // no file-name check.
            if (wMax == 0) return aContent;
            if (aContent.indexOf(DELIM) == -1) return aContent;
            boolean wMustDoubleAntiSlash = mustDoubleAntiSlash(aFileName);
            // Sized for 10% growth, e.g. 1000 characters reserve 1100; longer output just grows
            // the builder.
            int wResultLength = new Double(wMax * 1.1).intValue();
            StringBuilder wSB = new StringBuilder(wResultLength);
            int wSizeDelim = DELIM.length();
            int wPosStart = 0;
            // Starting at minus the delimiter length makes the first pass search from 0. Trace for
            // "a$$X$$b" with X = "v": copy "a", find X between positions 3 and 4, and append "v".
            // The next search from 6 finds nothing, and the tail "b" is added after the loop,
            // giving "avb".
            int wPosEnd = 0 - wSizeDelim;
            String wParamId;
            String wValue;
            int wNbReplace = 0;
            while (wPosStart < wMax) {
                wPosEnd = wPosEnd + wSizeDelim;
                wPosStart = aContent.indexOf(DELIM, wPosEnd);
                if (wPosStart == -1) break;
                wSB.append(aContent.substring(wPosEnd, wPosStart));
                wPosStart = wPosStart + wSizeDelim;
                wPosEnd = aContent.indexOf(DELIM, wPosStart);
                // With an unmatched opening "$$", the text from that "$$" on is copied as is and
                // the loop ends here.
                if (wPosEnd == -1) {
                    wSB.append(aContent.substring(wPosStart - wSizeDelim));
                    break;
                }
                wParamId = aContent.substring(wPosStart, wPosEnd);
                // Ids are used verbatim, including the empty id produced by "$$$$".
                wValue = aParams.getProperty(wParamId);
                if (aTracer != null && aTracer.traceLevelFilter(9)) {
                    CTraceBuffer wTB1 = aTracer.popTraceBuffer();
                    wTB1.appendMethodName("replaceParams");
                    wTB1.appendDescr(wParamId, wValue);
                    aTracer.trace(CReplacer.class, 9, wTB1);
                    aTracer.pushTraceBuffer(wTB1);
                }
                if (wValue == null) {
                    throw new Exception("Can't replace paramId=[" + wParamId + "] in file [" + aFileName + "]");
                }
              
                // Doubling happens after the lookup, so a value C:\dir becomes C:\\dir only in
                // .reg and .js files.
                if (wMustDoubleAntiSlash) wValue = CXStringUtils.strReplaceAll(wValue,ANTI_SLASH, DOUBLE_ANTI_SLASH);
                
                wSB.append(wValue);
                wNbReplace++;
            }
            // Copies the text after the last closing delimiter; nothing is added when that
            // delimiter ends the content.
            if (wPosStart == -1 && wPosEnd > 0) if (wPosEnd < wMax) wSB.append(aContent.substring(wPosEnd));
           
            if (aTracer != null && aTracer.traceLevelFilter(9)) {
                CTraceBuffer wTB2 = aTracer.popTraceBuffer();
                wTB2.appendMethodName("replaceParams");
                wTB2.appendDescr("NbReplace", wNbReplace);
                aTracer.trace(CReplacer.class, 9, wTB2);
                aTracer.pushTraceBuffer(wTB2);
            }
            
            return wSB.toString();
        } catch (Exception e) {
            // Any exception in the scan, including the missing-value one above, is rethrown as
            // CANT_REPLACE with the original message.
            throw new CInstallException(CInstallException.CANT_REPLACE, e.getMessage());
        }
    }
};
