/*
 * Builds and handles the list tester page, where an identifier, a set of criteria values and a
 * line count produce either a query or a list description call to the service server. genDoc
 * checks the shared context, clears the last result, copies parameters with majContext and makes
 * the call chosen by the action. It then stores the result and either redirects or renders. All
 * state lives in the list page context, so values and the last result persist between displays.
 * Criteria are optional, while a query needs a positive line count.
 */
package com.ixvodex.x3web.wawststserver;

import com.ixvodex.x3web.servlet.CHtmlDoc;
import com.ixvodex.x3web.servlet.CServletException;
import com.ixvodex.x3web.servlet.CServletResponse;
import com.ixvodex.x3web.servlet.templates.CMenu;
import com.ixvodex.x3web.wawststserver.main.CTsvcResult;

import java.util.Properties;

public class CTsvcTesterPageObjectList extends CTsvcTesterPageObject {
    
    /**
     * Button and field names. The query name is also the action id that genDoc and majContext
     * test, and all criteria inputs share one name that is read as an array.
     */
    static final String INPUT_BTN_QUERY = "query";
    static final String INPUT_TEXTS_CRITERIAS = "criterias";
    static final String INPUT_TEXT_NBLINES = "nblines";
    
    static final String KEY_LIB_BTN_QUERY = "tester.list.btn.query";
    static final String KEY_LIB_FIELD_CRITERIAS = "tester.list.field.criterias";
    static final String KEY_LIB_FIELD_NBLINES = "tester.list.field.nblines";
    
    //Key de titre Page
    static final String KEY_TITLE_PAGE = "tester.list";
    
    /**
     * Message keys for the missing-criteria notice and the two line-count errors.
     */
    static final String KEY_MESS_NOCRITERIA = "tester.list.nocriteria";
    static final String KEY_MESS_NONBLINE = "tester.list.nonblines";
    static final String KEY_MESS_NBLINE_NMUST_POSITIV = "tester.list.nblines.must.positiv";
    
    static final String KEY_MESSAGE_LIST_EXECUTED = "tester.list.executed";
    static final String KEY_LIB_DURATION = "duration";

    public CTsvcTesterPageObjectList(final CTsvcTesterSvc aTsvcTesterSvc, final CMenu aMenu) {
        // The title is resolved once from resources and given to the base class.
        super(aTsvcTesterSvc,aMenu, aTsvcTesterSvc.getResources().getTitle(KEY_TITLE_PAGE));
    }

// Display for Form
    private String displayBtnsList(final CTsvcTesterContext aContext) {
        // Parallel label and name arrays for the two buttons. Description has no constant and
        // falls to the else branch of genDoc.
        String[] wLibs = new String[2];
        wLibs[0] = pResources.getLabel(KEY_LIB_BTN_QUERY);
        wLibs[1] = pResources.getLabel("tester.allpages.btn.description");
        String[] wNames = new String[2];
        wNames[0] = INPUT_BTN_QUERY;
        wNames[1] = "description";
        return displayLineBtns(wLibs, wNames);
    }
        
    private String displayFieldListCriterias(final CTsvcTesterContext aContext) {
        String wLib = pResources.getLabel(KEY_LIB_FIELD_CRITERIAS);
        // The stored criteria array fills the repeated criteria inputs; it is null until
        // setCriterias or setNoCriteria runs.
        String[] wVals = aContext.getPageListCtx().getCriterias();
        return displayLineFields(wLib, INPUT_TEXTS_CRITERIAS, 20, 5, false, wVals);
    }

    private String displayFieldListIdent(final CTsvcTesterContext aContext) {
        String wLib = pResources.getLabel("tester.allpages.field.id");
        String wVal = aContext.getPageListCtx().getId();
        return displayLineField(wLib, "ident", wVal);
    }
    
    private String displayFieldListNbLines(final CTsvcTesterContext aContext) {
        String wLib = pResources.getLabel(KEY_LIB_FIELD_NBLINES);
        // Shows the stored count as text: 10 until a valid query sets another value.
        int wVal = aContext.getPageListCtx().getNbLines();
        return displayLineField(wLib, INPUT_TEXT_NBLINES, 20, String.valueOf(wVal));
    }
 // Display
    private String displayPage(final CTsvcTesterContext aContext) {
        // Unlike the object form, this page has no input section, hidden field or message span.
        StringBuilder wSB = new StringBuilder();
        wSB.append(displayFieldsetIdent(aContext));
        wSB.append(displayFieldsetControl(aContext));
        wSB.append(displayFieldsetResult(aContext.getPageListCtx().getTsvcResult()));
        wSB.append(displayFieldsetContext(aContext));
        return wSB.toString();
    }

    @Override
    String displayTableControl(final CTsvcTesterContext aContext) {
        StringBuilder wSB = new StringBuilder();
        wSB.append(displayBtnsList(aContext));
        return CHtmlDoc.genTable(wSB.toString());
    }

    @Override
    String displayTableIdent(final CTsvcTesterContext aContext) {
        StringBuilder wSB = new StringBuilder();
        wSB.append(displayFieldListIdent(aContext));
        wSB.append(displayFieldListCriterias(aContext));
        wSB.append(displayFieldListNbLines(aContext));
        return CHtmlDoc.genTable(wSB.toString());
    }

    //GenDoc
    public CServletResponse genDoc(final CTsvcTesterContext aContext) throws CServletException {
        // isOk gates each step, so the first failure ends processing with its error.
        boolean isOk = true;
        aContext.setCurrent(CTsvcTesterContext.PAGE_TESTER_LIST);
        // With no action, the page is only rendered from the stored list context.
        if (aContext.hasAction()) {
            CTsvcTesterPageObjectListCtx wPageObjectListCtx = aContext.getPageListCtx();
            //Context valid 
            if (!aContext.isOk()) {
                aContext.setError(pResources.getMessage("tester.allpages.context.not.valid"));
                isOk = false;
            }
            
            //Clear result
            if (isOk) {
                // Cleared before validation, so a request rejected by majContext shows no earlier
                // result. An invalid context leaves the old result in place.
                wPageObjectListCtx.setTsvcResult(null);
            }
            
            //Maj Page Context
            if (isOk) {
                isOk = majContext(aContext, wPageObjectListCtx);
            }
            
            //Call
            if (isOk) {
                String wListId = wPageObjectListCtx.getId();
                CTsvcResult wTsvcResult;
                // Query sends the criteria properties and the line count. Any other action,
                // including description, asks only for the list description.
                if (INPUT_BTN_QUERY.equals(aContext.getAction())) {
                    Properties wCriterias = wPageObjectListCtx.getCriteriasInProperties();
                    int wNbLines = wPageObjectListCtx.getNbLines();
                    wTsvcResult = pTsvcTesterSvc.getTsvcServer().callQuery(aContext.getTsvcHeaderCtx(), wListId, wCriterias, wNbLines);
                } else {//cas description
                    wTsvcResult = pTsvcTesterSvc.getTsvcServer().getListDescription(aContext.getTsvcHeaderCtx(), wListId);
                }
                // Stored even on failure, so the failed result can still be displayed.
                wPageObjectListCtx.setTsvcResult(wTsvcResult);
                isOk = wTsvcResult.isOK();
                if (!isOk) {
                    aContext.setError(wTsvcResult.getAllMessagesBlokInStr());
                }
            }
            
            //OK
            if (isOk) {
                aContext.setMessage(pResources.getMessage(KEY_MESSAGE_LIST_EXECUTED));
            }
        }
        // A requested redirect replaces rendering.
        if (aContext.mustRedirect()) {
            return pTsvcTesterSvc.redirect(aContext);
        }   
        return super.genDoc(aContext, CTsvcTesterContext.PAGE_TESTER_LIST, "POST", displayPage(aContext));
    }

    /**
     * Copies parameters in up to three steps: ident is always required, and for a query the
     * criteria are optional while the line count is required. Missing criteria set a message
     * rather than an error and reset the stored criteria to none. isOk stays true, so the query
     * still runs with no criteria properties.
     */
    private boolean majContext(final CTsvcTesterContext aContext, final CTsvcTesterPageObjectListCtx aPageObjectListCtx) {
        //1) Id
        boolean isOk = aContext.hasParameterNotEmpty("ident");
        if (!isOk) {
            aContext.setError(pResources.getMessage("tester.allpages.noident"));
        } else {
            //maj Id
            aPageObjectListCtx.setId(aContext.getParameter("ident"));
        }
        
        //2) Criterias si action list
        if (isOk && INPUT_BTN_QUERY.equals(aContext.getAction())) {
            //le cas aucun criteria n'est valide
            boolean wHasCriterias = aContext.hasParameterMultipleNotEmpty(INPUT_TEXTS_CRITERIAS);
            if (!wHasCriterias) {
                aContext.setMessage(pResources.getMessage(KEY_MESS_NOCRITERIA));
                aPageObjectListCtx.setNoCriteria();
            } else {
                //maj
                aPageObjectListCtx.setCriterias(aContext.getParameterValues(INPUT_TEXTS_CRITERIAS));
            }
        }
        //3) NbLines si action list.
        if (isOk && INPUT_BTN_QUERY.equals(aContext.getAction())) {
            // nblines must be present and parse to a positive int; -1 is the fallback passed to
            // getParameterInt, which the test below rejects just like 0. Example: 25 is stored,
            // while 0 or -3 gives the must-be-positive error and the old count stays.
            isOk = aContext.hasParameterNotEmpty(INPUT_TEXT_NBLINES);
            if (!isOk) {
                aContext.setError(pResources.getMessage(KEY_MESS_NONBLINE));
            } else {
                int wNbLines = aContext.getParameterInt(INPUT_TEXT_NBLINES, -1);
                isOk = wNbLines > 0;
                if (!isOk) {
                    aContext.setError(pResources.getMessage(KEY_MESS_NBLINE_NMUST_POSITIV));
                } else {
                    //maj Nb Lines
                    aPageObjectListCtx.setNbLines(wNbLines);
                }
            }
        }
        return isOk;
    }
}
