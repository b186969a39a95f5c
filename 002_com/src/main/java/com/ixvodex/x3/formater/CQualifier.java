/*
 * Runs a validation pilot, an XML DOM document whose root holds dynamic-format definitions and
 * configuration blocks, against a JNI formatter obtained from CFormaterFactory. execValidation
 * first registers the sfmt entries found under the sfmts elements, then walks each conf element,
 * applying its settings before its format and deformat requests. Each request element receives a
 * dllresult attribute holding either the formatter output or the failure message, and the same
 * document, annotated in place, is returned. An unknown setting or a malformed numeric attribute
 * stops the walk with an exception.
 */
package com.ixvodex.x3.formater;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.util.xml.CDomFacilities;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CQualifier implements IDescriber, ITraceDescriber
{
    /**
     * Attribute names on pilot elements; dllresult is written back, while refresult is only read
     * for the failure trace.
     */
    final static String ATTR_ACTIVE = "active";
    final static String ATTR_BRUT = "brut";
    final static String ATTR_COD = "cod";
    final static String ATTR_COMP = "comp";
    final static String ATTR_DLLRESULT = "dllresult";
    final static String ATTR_REFRESULT = "refresult";
    final static String ATTR_FMT = "fmt";
    final static String ATTR_ID = "id";
    final static String ATTR_ORDER = "order";
    final static String ATTR_PIVOT = "pivot";
    final static String ATTR_SEP = "sep";
    final static String ATTR_VAL = "val";
    final static String ATTR_WHAT = "what";
    /**
     * Labels used in the failure trace of execFormating.
     */
    final static String LIB_BRUT = "brut";
    final static String LIB_VALUE = "val";
    final static String LIB_REF = "ref";
    final static String LIB_EXCEPTION = "EXCEPTION";
    final static String LIB_METHOD_EXECFORMATING = "execFormating";
    /**
     * Element names looked up in the pilot document.
     */
    final static String NODE_CONF = "conf";
    final static String NODE_DEFORMAT = "deformat";
    final static String NODE_FMTS = "fmts";
    final static String NODE_FORMAT = "format";
    final static String NODE_MONTH = "month";
    final static String NODE_SETTING = "setting";
    final static String NODE_SETTINGS = "settings";
    final static String NODE_SFMT = "sfmt";
    final static String NODE_SFMTS = "sfmts";
    /**
     * Compared with equals, so matching is case-sensitive: active must be exactly "on" and brut
     * exactly "true", and any other value counts as false.
     */
    final static String ON = "on";
    final static String TRUE = "true";
    /**
     * Accepted values of a setting's what attribute, dispatched in execSetting.
     */
    final static String WHAT_DATE = "date";
    final static String WHAT_DEC = "dec";
    final static String WHAT_MIL = "mil";
    final static String WHAT_MONTHLIST = "monthslist";
    final static String WHAT_VON = "von";

    final static String WHAT_ZON = "zon";

    /**
     * Single formatter that receives every setting and request, so settings from one conf block
     * carry over into later blocks.
     */
    IFormater pFormater;

    ITracer pTracer;

    public CQualifier(ITracer aTracer)
    {
        pTracer = aTracer;
        pFormater = CFormaterFactory.newFormater(aTracer, "JNI");
    }

    /**
     * Adds nothing, so toStringDescr yields an empty string.
     */
    public StringBuilder addDescrInSB(StringBuilder aSB)
    {
        return aSB;
    }

    public CTraceBuffer addDescrInTB(CTraceBuffer aTB)
    {
        return aTB;
    }

    private void execConf(Element aConfElmt) throws Exception
    {
        // Handles this conf element and each following conf sibling, settings before formats, so
        // each block's requests see that block's settings.
        while(aConfElmt != null)
        {
            execSettings(CDomFacilities.getFirstChildElmtByTag(aConfElmt, NODE_SETTINGS));
            execFormatings(CDomFacilities.getFirstChildElmtByTag(aConfElmt, NODE_FMTS));
            aConfElmt = CDomFacilities.getFirstSiblingElmtByTag(aConfElmt, NODE_CONF);
        }
    }

    private void execFormating(Element aFmtElmt) throws Exception
    {
        // Walks the first child of a fmts element and each following element sibling whatever its
        // tag; an element named format is formatted, any other name is unformatted.
        while(aFmtElmt != null)
        {
            String wNodeName = aFmtElmt.getNodeName();
            String wVal = aFmtElmt.getAttribute(ATTR_VAL);
            String wFmt = aFmtElmt.getAttribute(ATTR_FMT);
            String wBrut = aFmtElmt.getAttribute(ATTR_BRUT);
            String wResult = null;
            // Throwable is caught per element so one failing request does not stop the walk; its
            // message becomes the result, and that message may be null.
            try
            {
                if(wNodeName.equals(NODE_FORMAT))
                {
                    wResult = pFormater.formatField(new CFormatJni(pTracer, wFmt), wVal, wBrut.equals(TRUE));
                }
                else
                {
                    wResult = pFormater.unformatField(new CFormatJni(pTracer, wFmt), wVal, wBrut.equals(TRUE));
                }
            }
            catch(Throwable e)
            {
                wResult = e.getMessage();
                if(pTracer.traceLevelFilter(9))
                {
                    CTraceBuffer wTB = pTracer.popTraceBuffer();
                    wTB.appendMethodName(LIB_METHOD_EXECFORMATING);
                    wTB.append(wNodeName);
                    wTB.appendDescr(LIB_BRUT, new String[] { wBrut });
                    wTB.appendDescr(LIB_VALUE, new String[] { wVal });
                    wTB.appendDescr(LIB_REF, new String[] { aFmtElmt.getAttribute(ATTR_REFRESULT) });
                    wTB.appendDescr(LIB_EXCEPTION, new String[] { wResult });
                    pTracer.trace(this, 9, wTB);
                    pTracer.pushTraceBuffer(wTB);
                }
            }
            // setAttribute doit être fait dans toutes les alternatives
            aFmtElmt.setAttribute(ATTR_DLLRESULT, wResult);
            aFmtElmt = CDomFacilities.getFirstSiblingElmt(aFmtElmt);
        }
    }

    private void execFormatings(Element aFmtsElmt) throws Exception
    {
        while(aFmtsElmt != null)
        {
            execFormating(CDomFacilities.getFirstChildElmt(aFmtsElmt));
            aFmtsElmt = CDomFacilities.getFirstSiblingElmtByTag(aFmtsElmt, NODE_FMTS);
        }
    }

    private void execSetting(Element aSettingElmt) throws Exception
    {
        // Settings apply in document order; the first unknown what value throws, so earlier
        // settings stay applied while later settings and later conf blocks are never run.
        while(aSettingElmt != null)
        {
            String wWhat = aSettingElmt.getAttribute(ATTR_WHAT);
            if(wWhat.equals(WHAT_VON))
                execSettingVon(aSettingElmt);
            else if(wWhat.equals(WHAT_ZON))
                execSettingZon(aSettingElmt);
            else if(wWhat.equals(WHAT_DATE))
                execSettingDate(aSettingElmt);
            else if(wWhat.equals(WHAT_MIL))
                execSettingMil(aSettingElmt);
            else if(wWhat.equals(WHAT_MONTHLIST))
                execSettingMonthList(aSettingElmt);
            else if(wWhat.equals(WHAT_DEC))
                execSettingDec(aSettingElmt);
            else
            { //
                // node inconnu, qui provoque une exception
                //
                String wMess = CStringFacilities.sprintf("Unable to execute the setting node [%s].", wWhat);
                throw new Exception(wMess);
            }

            aSettingElmt = CDomFacilities.getFirstSiblingElmtByTag(aSettingElmt, NODE_SETTING);
        }
    }

    private void execSettingDate(Element aSettingElmt) throws Exception
    {
        // Integer.parseInt throws NumberFormatException for a non-numeric order or pivot, and it
        // propagates out of execValidation.
        int wOrder = Integer.parseInt(aSettingElmt.getAttribute(ATTR_ORDER));
        String wSeparator = aSettingElmt.getAttribute(ATTR_SEP);
        int wPivot = Integer.parseInt(aSettingElmt.getAttribute(ATTR_PIVOT));

        pFormater.setUserDateFormat(wOrder, wSeparator, wPivot);
    }

    private void execSettingDec(Element aSettingElmt) throws Exception
    {
        String wSeparator = aSettingElmt.getAttribute(ATTR_SEP);

        pFormater.setUserDecimalSep(wSeparator);
    }

    private void execSettingMil(Element aSettingElmt) throws Exception
    {
        String wSeparator = aSettingElmt.getAttribute(ATTR_SEP);

        pFormater.setUserThousandSep(wSeparator);
    }

    private void execSettingMonthList(Element aSettingElmt) throws Exception
    {
        // Exactly twelve month elements are needed: the loop stops at twelve so extras are
        // ignored, and fewer throw; for example, ten month elements leave wIdx at 10, which the
        // message reports.
        String[] wList = new String[12];

        Element wMonthElmt = CDomFacilities.getFirstChildElmtByTag(aSettingElmt, NODE_MONTH);
        int wIdx = 0;
        while(wMonthElmt != null && wIdx < 12)
        {
            wList[wIdx] = wMonthElmt.getAttribute(ATTR_ID);
            wMonthElmt = CDomFacilities.getFirstSiblingElmtByTag(wMonthElmt, NODE_MONTH);
            wIdx++;
        }
        if(wIdx != 12)
        {
            String wMess = CStringFacilities.sprintf("Not enougth month. There is(are) only [%s] definition(s).", String.valueOf(wIdx));

            throw new Exception(wMess);
        }
        pFormater.setMonthList(wList);
    }

    private void execSettings(Element aSettingsElmt) throws Exception
    {
        while(aSettingsElmt != null)
        {
            execSetting(CDomFacilities.getFirstChildElmtByTag(aSettingsElmt, NODE_SETTING));
            aSettingsElmt = CDomFacilities.getFirstSiblingElmtByTag(aSettingsElmt, NODE_SETTINGS);
        }
    }

    private void execSettingVon(Element aSettingElmt) throws Exception
    {
        String wActive = aSettingElmt.getAttribute(ATTR_ACTIVE);

        pFormater.setVOn(wActive.equals(ON));
    }

    private void execSettingZon(Element aSettingElmt) throws Exception
    {
        String wActive = aSettingElmt.getAttribute(ATTR_ACTIVE);

        pFormater.setZOn(wActive.equals(ON));
    }

    private void execSuperFormat(Element aSuperFormatElmt) throws Exception
    {
        // Each sfmt's cod, fmt and comp go to setNewDynamicFormat in document order.
        while(aSuperFormatElmt != null)
        {
            String wCode = aSuperFormatElmt.getAttribute(ATTR_COD);
            String wFmt = aSuperFormatElmt.getAttribute(ATTR_FMT);
            String wComp = aSuperFormatElmt.getAttribute(ATTR_COMP);
            pFormater.setNewDynamicFormat(wCode, wFmt, wComp);
            aSuperFormatElmt = CDomFacilities.getFirstSiblingElmtByTag(aSuperFormatElmt, NODE_SFMT);
        }
    }

    private void execSuperFormats(Element aSuperFormatsElmt) throws Exception
    {
        while(aSuperFormatsElmt != null)
        {
            execSuperFormat(CDomFacilities.getFirstChildElmtByTag(aSuperFormatsElmt, NODE_SFMT));
            aSuperFormatsElmt = CDomFacilities.getFirstSiblingElmtByTag(aSuperFormatsElmt, NODE_SFMTS);
        }
    }

    public Document execValidation(Document aXmlPilot) throws Exception
    {
        // The root's own tag is not checked; only its sfmts and conf children are used.
        Element wRootElmt = aXmlPilot.getDocumentElement();
        if(pTracer.traceLevelFilter(9))
        {
            CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName("execValidation");
            wTB.appendDescr("RootElmt", new String[] { wRootElmt.getNodeName() });
            pTracer.trace(this, 9, wTB);
            pTracer.pushTraceBuffer(wTB);
        }

        Element wElmt = CDomFacilities.getFirstChildElmtByTag(wRootElmt, NODE_SFMTS);

        // Dynamic formats are registered before any conf block runs, so they are in place when
        // format requests execute.
        execSuperFormats(wElmt);

        wElmt = CDomFacilities.getFirstChildElmtByTag(wRootElmt, NODE_CONF);
        execConf(wElmt);

        // The same document is returned, now carrying dllresult attributes.
        return aXmlPilot;
    }

    public int getLengthOfDescr()
    {
        // Initial capacity of the builder used by toStringDescr.
        return 64;
    }

    @Override
    public String toStringDescr()
    {
        StringBuilder wSB = new StringBuilder(getLengthOfDescr());
        return addDescrInSB(wSB).toString();
    }
}
