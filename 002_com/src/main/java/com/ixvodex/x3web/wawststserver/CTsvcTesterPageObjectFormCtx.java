/*
 * Holds the object page state for keys and the custom action code, on top of the id, input XML and
 * result inherited from the base class.
 */
package com.ixvodex.x3web.wawststserver;

import com.ixvodex.tracecli.ITracer;

import java.util.Properties;

/** Page Object ctx.
 *
 */
public class CTsvcTesterPageObjectFormCtx extends CTsvcTesterPageCtxInputXml {
 //private attribut
    private String pActionX = null;
    private String[] pKeys = null;
    /**
     * Rebuilt from the keys array by setKeys and never set on its own; callers get this same
     * instance.
     */
    private Properties pPropertiesKeys = new Properties();
    
 //Constructor
    CTsvcTesterPageObjectFormCtx(final ITracer aTracer) {
        super(aTracer);
    }
    
 //Property methods
    String getActionX() {
        return pActionX;
    }

    String[] getKeys() {
        return pKeys;
    }
    Properties getKeysInProperties() {
        return pPropertiesKeys;
    }
    
    boolean hasActionX() {
        return pActionX != null && pActionX.length() > 0;
    }
    
    boolean hasKeys() {
        return pKeys != null && pKeys.length > 0;
    }
    
    void setActionX(final String aActionX) {
        pActionX = aActionX;
    }

    /**
     * Keeps the raw array for redisplay and rebuilds the properties sent to the server, each key
     * under its array index. Null entries are skipped, and the first empty string ends the list.
     * Example: {"A", null, "C", "", "E"} gives 0=A and 2=C.
     */
    void setKeys(final String[] aKeys) {
        pKeys = aKeys; 
        //Création des properties keys
        pPropertiesKeys.clear();
        if (aKeys != null) {
            int wMax = aKeys.length;
            for (int wI = 0; wI < wMax; wI++) {
                String wKey = aKeys[wI];
                if (wKey != null && wKey.length() == 0) {
                    break;
                }
                if (wKey != null) {
                    pPropertiesKeys.setProperty(String.valueOf(wI), wKey);
                }
            }
        }
    }
}
