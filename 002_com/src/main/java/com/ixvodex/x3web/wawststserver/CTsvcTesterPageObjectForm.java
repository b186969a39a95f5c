/*
 * Builds and handles the object tester page. The page is a form holding an object identifier,
 * several key values, input XML and a custom action code, and each request sends one create,
 * modify, read, delete, custom action or description call to the service server. genDoc drives
 * each request. When an action is present, it validates the shared context, clears the previous
 * result, copies request parameters into the page context with majContext, makes the call chosen
 * by the action id and stores the result. It then either redirects or renders the page. Rendering
 * reads everything back from that same page context, so entered values and the last result
 * reappear on the next display.
 */
package com.ixvodex.x3web.wawststserver;

import com.ixvodex.x3web.servlet.CHtmlDoc;
import com.ixvodex.x3web.servlet.CServletException;
import com.ixvodex.x3web.servlet.CServletResponse;
import com.ixvodex.x3web.servlet.templates.CMenu;
import com.ixvodex.x3web.wawststserver.main.CTsvcResult;

import java.util.Properties;

public class CTsvcTesterPageObjectForm extends CTsvcTesterPageObject {
    /**
     * Button names for the form. genDoc and majContext compare these same strings with
     * aContext.getAction() to choose the validation and the server call, so changing one affects
     * both the rendered button and the dispatch.
     */
    static final String INPUT_BTN_CREATE = "create";
    static final String INPUT_BTN_MODIFY = "modify";
    static final String INPUT_BTN_READ = "read";
    static final String INPUT_BTN_DELETE = "delete";
    static final String INPUT_BTN_ACTIONX = "doactionx";
    /**
     * Name shared by every key input. majContext reads it with getParameterValues, so the keys
     * arrive as one array in form order.
     */
    static final String INPUT_FIELDS_KEYS = "objectkeys";
    /**
     * Name of the hidden field that carries the custom action code. majContext requires it to be
     * non-empty only when the doactionx button was used.
     */
    static final String INPUT_HIDDEN_ACTIONX = "actionx";
    /**
     * Resource keys for the button and field labels, looked up through pResources.getLabel.
     */
    static final String KEY_LIB_BTN_CREATE = "tester.object.btn.create";
    static final String KEY_LIB_BTN_MODIFY = "tester.object.btn.modify";
    static final String KEY_LIB_BTN_READ = "tester.object.btn.read";
    static final String KEY_LIB_BTN_DELETE = "tester.object.btn.delete";
    static final String KEY_LIB_BTN_ACTIONX = "tester.object.btn.actionx";
    static final String KEY_LIB_FIELD_KEYS = "tester.object.field.keys";
    static final String KEY_LIB_FLDSET_OBJECT = "tester.object.legend.id";
    static final String KEY_MESS_NOACTIONX = "tester.object.actionx";
    
    static final String KEY_TITLE_PAGE = "tester.object";
    
    /**
     * Message keys for the missing-key error, the text of the hidden span and the success notice
     * set at the end of genDoc.
     */
    static final String KEY_MESS_NOKEY = "tester.object.nokey";
    static final String KEY_MESSAGE_GIVE_ACTIONX = "tester.object.give.actionx";
    static final String KEY_MESSAGE_OBJ_EXECUTED = "tester.object.executed";
    static final String KEY_LIB_DURATION = "duration";
    //Span
    static final String SPAN_ID_MESS_GIVE_ACTIONX = "oSpanMessGiveActionx";
    
    
    
    /**
     * True for create and modify, the two actions whose input XML majContext checks for being
     * non-empty. The custom action also sends XML, but its value is copied without that check.
     */
    private static boolean isActionNeedsData(final String aActionId) {
        return INPUT_BTN_MODIFY.equals(aActionId) || INPUT_BTN_CREATE.equals(aActionId);
    }
    /**
     * True for modify, read and delete, the actions for which majContext requires key values.
     * Create and description send no keys, and the custom action copies keys unchecked.
     */
    private static boolean isActionNeedsKeys(final String aActionId) {
        return INPUT_BTN_MODIFY.equals(aActionId) || INPUT_BTN_READ.equals(aActionId) || INPUT_BTN_DELETE.equals(aActionId);
    }
    //Constructor
    public CTsvcTesterPageObjectForm(final CTsvcTesterSvc aTsvcTesterSvc, final CMenu aMenu) {
        // The page title is resolved once from the resource bundle and handed to the base class.
        super(aTsvcTesterSvc,aMenu,aTsvcTesterSvc.getResources().getTitle(KEY_TITLE_PAGE));
    }
  //Display btn
    private String displayBtnsSpgm(final CTsvcTesterContext aContext) {
        // wLibs and wNames are parallel arrays: index i holds the label and the submitted name of
        // the same button, so both must be edited together. The last button, named description,
        // has no constant and reaches the fallback branch of genDoc.
        String[] wLibs = new String[6];
        wLibs[0] = pResources.getLabel(KEY_LIB_BTN_READ);
        wLibs[1] = pResources.getLabel(KEY_LIB_BTN_CREATE);
        wLibs[2] = pResources.getLabel(KEY_LIB_BTN_MODIFY);
        wLibs[3] = pResources.getLabel(KEY_LIB_BTN_DELETE);
        wLibs[4] = pResources.getLabel(KEY_LIB_BTN_ACTIONX);
        wLibs[5] = pResources.getLabel("tester.allpages.btn.description");
        String[] wNames = new String[6];
        wNames[0] = INPUT_BTN_READ;
        wNames[1] = INPUT_BTN_CREATE;
        wNames[2] = INPUT_BTN_MODIFY;
        wNames[3] = INPUT_BTN_DELETE;
        wNames[4] = INPUT_BTN_ACTIONX;
        wNames[5] = "description";
        return displayLineBtns(wLibs, wNames);
    }
  //Display Field
    private String displayFieldObjectIdent(final CTsvcTesterContext aContext) {
        // The field is named ident, the parameter majContext requires first. Its value is the id
        // last stored in the page context.
        String wLib =  pResources.getLabel("tester.allpages.field.id");
        String wVal = aContext.getPageObjectCtx().getId();
        return displayLineField(wLib, "ident", wVal);
    }

    private String displayFieldObjectKeys(final CTsvcTesterContext aContext) {
        String wLib = pResources.getLabel(KEY_LIB_FIELD_KEYS);
        // The raw keys array from the page context, null until setKeys has run, supplies the
        // values of the repeated key inputs.
        String[] wVals = aContext.getPageObjectCtx().getKeys();
        return displayLineFields(wLib, INPUT_FIELDS_KEYS, 20, 5, false, wVals);
    }
    
    private String displayHiddenActionX(final CTsvcTesterContext aContext) {
        String wVal = aContext.getPageObjectCtx().getActionX();
        // Writes the stored custom action code back into the hidden field, so it is posted again
        // with the next submit.
        return CHtmlDoc.genInputHidden(INPUT_HIDDEN_ACTIONX, wVal);
    }
    
  //Display
    private String displayPage(final CTsvcTesterContext aContext) {
        // Sections are appended in a fixed order: identity, hidden action field, hidden message
        // span, buttons, last result, input and context. The result comes from the page context,
        // so it is null after a request that was cleared and then failed before the call.
        StringBuilder wSB = new StringBuilder();
        wSB.append(displayFieldsetIdent(aContext));
        wSB.append(displayHiddenActionX(aContext));
        wSB.append(displaySpanMessGiveActionX());
        wSB.append(displayFieldsetControl(aContext));
        CTsvcTesterPageObjectFormCtx wPageObjectFormCtx = aContext.getPageObjectCtx();
        wSB.append(displayFieldsetResult(wPageObjectFormCtx.getTsvcResult()));
        wSB.append(displayFieldsetInput(aContext,wPageObjectFormCtx));
        wSB.append(displayFieldsetContext(aContext));
        return wSB.toString();
    }

    private String displaySpanMessGiveActionX() {
        String wMess = pResources.getMessage(KEY_MESSAGE_GIVE_ACTIONX);
        StringBuilder wAttributes = new StringBuilder();
        CHtmlDoc.addAttribut(wAttributes, "id", SPAN_ID_MESS_GIVE_ACTIONX);
        // Rendered with display:none, so the message is in the page but not visible; the id
        // SPAN_ID_MESS_GIVE_ACTIONX identifies it.
        CHtmlDoc.addAttribut(wAttributes, "style", "display:none;");
        return CHtmlDoc.genSpan(null, wMess, wAttributes.toString());
    }
    
    @Override
    String displayTableControl(final CTsvcTesterContext aContext) {
        StringBuilder wSB = new StringBuilder();
        wSB.append(displayBtnsSpgm(aContext));
        return CHtmlDoc.genTable(wSB.toString());
    }

    @Override
    String displayTableIdent(final CTsvcTesterContext aContext) {
        // The identity table holds the object id field followed by the key fields.
        StringBuilder wSB = new StringBuilder();
        wSB.append(displayFieldObjectIdent(aContext));
        wSB.append(displayFieldObjectKeys(aContext));
        return CHtmlDoc.genTable(wSB.toString());
    }
    
    
    
    //genDoc
    public CServletResponse genDoc(final CTsvcTesterContext aContext) throws CServletException {
        // isOk gates every later step, so the first failure stops the chain and its error is the
        // one left set.
        boolean isOk = true;
        // Marks this page as current before any processing, including the redirect check at the
        // end.
        aContext.setCurrent(CTsvcTesterContext.PAGE_TESTER_OBJECT);
        // Without an action, for example on a plain page load, nothing is validated or called and
        // the page is rendered from the stored context.
        if (aContext.hasAction()) {
            CTsvcTesterPageObjectFormCtx wPageObjectFormCtx = aContext.getPageObjectCtx();
            
            //Context valid 
            if (!aContext.isOk()) {
                // When the shared context is invalid, the previous result is not cleared and still
                // shows on the rendered page.
                aContext.setError(pResources.getMessage("tester.allpages.context.not.valid"));
                isOk = false;
            }
            
            //Clear result
            if (isOk) {
                // Dropped before validation, so a request rejected by majContext displays no
                // result from an earlier call.
                wPageObjectFormCtx.setTsvcResult(null);
            }
            
            //Maj Page Context
            if (isOk) {
                // Copies and checks the request parameters; on failure majContext has already set
                // the error.
                isOk = majContext(aContext, wPageObjectFormCtx);
            }
            
            //Call
            if (isOk) {
                String wSpgmId = wPageObjectFormCtx.getId();
                CTsvcResult wTsvcResult;
                // Each branch passes only what its call needs, read from the page context that
                // majContext has just updated.
                if (INPUT_BTN_CREATE.equals(aContext.getAction())) {
                    String wInputXml = wPageObjectFormCtx.getInputXml();
                    wTsvcResult = pTsvcTesterSvc.getTsvcServer().callObjectCreate(aContext.getTsvcHeaderCtx(), wSpgmId, wInputXml);
                } else if (INPUT_BTN_MODIFY.equals(aContext.getAction())) {
                    String wInputXml = wPageObjectFormCtx.getInputXml();
                    Properties wKeys = wPageObjectFormCtx.getKeysInProperties();
                    wTsvcResult = pTsvcTesterSvc.getTsvcServer().callObjectModify(aContext.getTsvcHeaderCtx(), wSpgmId, wKeys, wInputXml);
                } else if (INPUT_BTN_READ.equals(aContext.getAction())) {
                    Properties wKeys = wPageObjectFormCtx.getKeysInProperties(); 
                    wTsvcResult = pTsvcTesterSvc.getTsvcServer().callObjectRead(aContext.getTsvcHeaderCtx(), wSpgmId, wKeys);
                } else if (INPUT_BTN_DELETE.equals(aContext.getAction())) {
                    Properties wKeys = wPageObjectFormCtx.getKeysInProperties();
                    wTsvcResult = pTsvcTesterSvc.getTsvcServer().callObjectDelete(aContext.getTsvcHeaderCtx(), wSpgmId, wKeys);
                } else if (INPUT_BTN_ACTIONX.equals(aContext.getAction())) {
                    Properties wKeys = wPageObjectFormCtx.getKeysInProperties();
                    String wInputXml = wPageObjectFormCtx.getInputXml();
                    String wActionX = wPageObjectFormCtx.getActionX();
                    wTsvcResult = pTsvcTesterSvc.getTsvcServer().callObjectActionX(aContext.getTsvcHeaderCtx(), wSpgmId, wActionX, wKeys, wInputXml);
                } else {//cas description
                    // Any action not matched above, including the description button, fetches the
                    // object description using the id alone.
                    wTsvcResult = pTsvcTesterSvc.getTsvcServer().getObjectDescription(aContext.getTsvcHeaderCtx(), wSpgmId);
                }
                // Stored even when the call reports failure, so displayFieldsetResult still
                // receives the failed result.
                wPageObjectFormCtx.setTsvcResult(wTsvcResult);
                isOk = wTsvcResult.isOK();
                if (!isOk) {
                    // On a failed call, the error is built from the result's own messages.
                    aContext.setError(wTsvcResult.getAllMessagesBlokInStr());
                }
            }
            
            //OK
            if (isOk) {
                aContext.setMessage(pResources.getMessage(KEY_MESSAGE_OBJ_EXECUTED));
            }
        }
        // A redirect requested on the context takes priority over rendering the page.
        if (aContext.mustRedirect()) {
            return pTsvcTesterSvc.redirect(aContext);
        }
        return super.genDoc(aContext, CTsvcTesterContext.PAGE_TESTER_OBJECT, "POST", displayPage(aContext));
    }

    /**
     * Copies request parameters into the page context in four guarded steps: the id always, then
     * keys, input XML and custom action code depending on the action. Each step runs only if the
     * earlier ones passed, and values already copied stay in the context when a later step fails.
     * Example: a read whose objectkeys parameter is found empty stores the id, fails step 2 with
     * the no-key error and returns false, so genDoc makes no call.
     */
    private boolean majContext(final CTsvcTesterContext aContext, final CTsvcTesterPageObjectFormCtx aPageObjectFormCtx) {
        //1) Id
        boolean isOk = aContext.hasParameterNotEmpty("ident");
        if (!isOk) {
            aContext.setError(pResources.getMessage("tester.allpages.noident"));
        } else {
            //maj Id
            aPageObjectFormCtx.setId(aContext.getParameter("ident"));
        }
        
        //2) Keys
        if (isOk && isActionNeedsKeys(aContext.getAction())) {
            isOk = aContext.hasParameterNotEmpty(INPUT_FIELDS_KEYS); 
            if (!isOk) {
                aContext.setError(pResources.getMessage(KEY_MESS_NOKEY));
            } else {
                //maj Keys
                aPageObjectFormCtx.setKeys(aContext.getParameterValues(INPUT_FIELDS_KEYS));
            }
        }
        
        //3) InputXml
        if (isOk && isActionNeedsData(aContext.getAction())) {
            // The parameter name imputxml must match the input field's name exactly for create and
            // modify to pass.
            isOk = aContext.hasParameterNotEmpty("imputxml");
            if (!isOk) {
                aContext.setError(pResources.getMessage("tester.allpages.nodata"));
            } else {
                //maj Data
                aPageObjectFormCtx.setInputXml(aContext.getParameter("imputxml"));
            }
        }
        
        //4) ActionX c'est le cas ou l'on clic sur le bouton ActionX
        if (isOk && INPUT_BTN_ACTIONX.equals(aContext.getAction())) {
            // The custom action needs its code from the hidden field. Once the code is present,
            // keys and input XML are copied as submitted without the emptiness checks of steps 2
            // and 3, because those steps skip this action.
            isOk = aContext.hasParameterNotEmpty(INPUT_HIDDEN_ACTIONX);
            if (!isOk) {
                aContext.setError(pResources.getMessage(KEY_MESS_NOACTIONX));
            } else {
                //maj ActionX
                aPageObjectFormCtx.setActionX(aContext.getParameter(INPUT_HIDDEN_ACTIONX));
                //et tous le reste !
                aPageObjectFormCtx.setKeys(aContext.getParameterValues(INPUT_FIELDS_KEYS));
                aPageObjectFormCtx.setInputXml(aContext.getParameter("imputxml"));
            }
        }
        
        return isOk;
    }
}
