/*
 * Describes one catalogue parameter read from a param element: its id attribute, an optional
 * initial value, and several true/false flags, each taken from a child element's text. Instances
 * come from newField, which builds the object and then calls load. The getters then answer the
 * questions CPPConsoleRepository asks when filtering parameters. A missing valueinit child is kept
 * as a null initial value, and that null drives both hasInitialValue and the computed flag.
 */
package com.ixvodex.adminsrv.awis.preparepatch;

import com.ixvodex.adminsrv.commons.CAdminContext;
import com.ixvodex.adminsrv.commons.CAdminObject;
import com.ixvodex.util.CXDomUtils;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

class CPPConsoleRepositoryField
    extends CAdminObject {

   static CPPConsoleRepositoryField newField(CAdminContext aContext, Element aFieldElmt) throws Exception {
      CPPConsoleRepositoryField wF = new CPPConsoleRepositoryField(aContext);
      wF.load(aFieldElmt);
      return wF;
   }

   private final static String NO_VALUE = null;

   private final static String TAG_EXPERT = "expert";
   private final static String TAG_INITBYCONSOLE = "initbyconsole";
   private final static String TAG_INITBYINSTALL = "initbyinstall";
   private final static String TAG_LOCKED = "locked";
   private final static String TAG_VALUEINIT = "valueinit";

   private final static String VALUE_TRUE = "true";

   /**
    * Placeholder id kept only if load is never called.
    */
   private String pId = "???";
   private String pInitialValue = NO_VALUE;

   private boolean pIsExpert = false;
   private boolean pIsInitByConsole = false;
   private boolean pIsInitByInstall = false;
   private boolean pIsLocked = false;

   /**
    * Not read from XML; set only by initIsComputed from the initial value.
    */
   private boolean pIsComputed = false;

   public CPPConsoleRepositoryField(CAdminContext aContext) throws Exception {
      super(aContext);
   }

   /**
    * Only the text true, in any letter case, gives true. A missing child, missing text or any
    * other text gives false.
    */
   private boolean getChildElmtBooleanByTag(Element aFieldElmt, String atagName) {
      String wText = getChildElmtTextByTag(aFieldElmt, atagName);
      return (wText != null && VALUE_TRUE.equalsIgnoreCase(wText));
   }

   /**
    * Returns the content of the first text child of the first child element with that tag, or null
    * when either one is absent.
    */
   private String getChildElmtTextByTag(Element aFieldElmt, String atagName) {
      String wText = NO_VALUE;
      Element wChildElmt = CXDomUtils.getFirstChildElmtByTag(aFieldElmt, atagName);
      if (wChildElmt != null) {
         Node wNodeText = CXDomUtils.getFirstChildText(wChildElmt);
         if (wNodeText != null) {
            wText = wNodeText.getTextContent();
         }
      }
      return wText;
   }

   String getId() {
      return pId;
   }

   boolean hasInitialValue() {
      // A null text means there is no initial value; any other text counts as one.
      return getInitialValue() != NO_VALUE;
   }

   String getInitialValue() {
      return pInitialValue;
   }

   boolean isComputed() {
      return pIsComputed;
   }

   boolean isExpert() {
      return pIsExpert;
   }

   boolean isInitByConsole() {
      return pIsInitByConsole;
   }

   boolean isInitByInstall() {
      return pIsInitByInstall;
   }

   /**
    * True when there is no initial value, or when aValue equals it ignoring case. For example, an
    * initial value N with the value n gives true, and a null initial value gives true for any
    * value.
    */
   boolean isInitialValueIfAny(String wValue) {
      return !hasInitialValue() || isInitialValue(wValue);
   }

   /**
    * equalsIgnoreCase returns false for a null argument, so a null value never matches.
    */
   boolean isInitialValue(String wValue) {
      return hasInitialValue() && pInitialValue.equalsIgnoreCase(wValue);
   }

   boolean isLoked() {
      return pIsLocked;
   }

   /**
    * The initial value must be read before initIsComputed, which tests it. The id becomes the map
    * key in CPPConsoleRepositoryFields.
    */
   void load(Element aFieldElmt) throws Exception {
      pId = aFieldElmt.getAttribute("id");

      pInitialValue = getChildElmtTextByTag(aFieldElmt, TAG_VALUEINIT);
      initIsComputed();

      pIsLocked = getChildElmtBooleanByTag(aFieldElmt, TAG_LOCKED);
      pIsExpert = getChildElmtBooleanByTag(aFieldElmt, TAG_EXPERT);
      pIsInitByInstall = getChildElmtBooleanByTag(aFieldElmt, TAG_INITBYINSTALL);
      pIsInitByConsole = getChildElmtBooleanByTag(aFieldElmt, TAG_INITBYCONSOLE);
   }

   private void initIsComputed() {
      if (hasInitialValue()) {
         // Any value that contains $$, such as a$$b, marks the field as computed. Without an
         // initial value the flag stays false.
         pIsComputed = (getInitialValue().contains("$$"));
      }
   }

}
