/*
 * Builds one process-wide set of retry rules from configuration: a JSON object that maps error
 * keys to maximum attempt counts, plus a default maximum. initPoolRequestConfigTry must run before
 * getPoolRequestConfigTry, which returns null until then. CPoolRequestTryController reads the
 * rules through getJSonObject. Any rule whose value is the string "default" takes the configured
 * default maximum. If reading the JSON fails, a fixed fallback rule set is used instead.
 */
package com.ixvodex.x3.comm.client.ixvodex.pool;

import com.ixvodex.util.CConfigBase;
import com.ixvodex.util.CException;
import com.ixvodex.util.IFormatedLog;
import org.json.JSONObject;

public class CPoolRequestTryConfig {
    private static CPoolRequestTryConfig sConfigTry = null;

    private static String PARAMETER_ERR             = "socket.err.retry";
    private static String PARAMETER_MAX             = "socket.err.default.maxretry";
    private static String DEFAULT                   = "default";

    private int          pDefaultMaxRetry = -1;
    private JSONObject   pJSon = null;
    private IFormatedLog pLogger;

    public int getDefaultMaxRetry() {
        return pDefaultMaxRetry;
    }

    public JSONObject getJSonObject() {
        return pJSon;
    }

    public void setDefaultMaxRetry(int aDefaultMax) {
        pDefaultMaxRetry = aDefaultMax;
    }

    private CPoolRequestTryConfig(IFormatedLog aLogger, CConfigBase aConfig) {
        pLogger = aLogger;

        // The default maximum is read first because the loop below copies it into every "default"
        // rule. This call sits outside the try, so an exception here leaves the constructor.
        setDefaultMaxRetry(aConfig.getIntParam(PARAMETER_MAX));

        try {
            pJSon = aConfig.getJSonParam(PARAMETER_ERR);
            for (String wKey : pJSon.keySet()) {
                // Only values equal to the string "default" are replaced; numeric values are kept.
                // For example, {"SocketException":"default"} with a maximum of 5 becomes
                // {"SocketException":5}.
                if (pJSon.get(wKey).equals(DEFAULT))
                    pJSon.put(wKey, getDefaultMaxRetry());
            }
        } catch (Exception e) {
            pLogger.logLine(this, "LECTURE JSON CONFIG", new CException(-1, "can't initialize CPoolRequestConfigTry", new Object[] { e }));
            // Any exception while reading or rewriting the JSON is logged, and the hard-coded
            // rules replace the configured ones entirely.
            pJSon = newDefaultConfigSecure();
        }
    }

    /**
     * Regles de retry par defaut, lues par CPoolRequestTryController : cle d'erreur -> nombre maximum d'essais.
     */
    private JSONObject newDefaultConfigSecure() {
        JSONObject wJSONObject = new JSONObject();

        try {
            // Counts are stored as strings; org.json's getInt, used by the controller, converts a
            // numeric string such as "8" to 8.
            wJSONObject.accumulate("100", "8");
            wJSONObject.accumulate("8", "2");

            wJSONObject.accumulate("SocketException", "8");
        } catch (Throwable e) {
            pLogger.logLine(this, "CREATE DEFAULT JSON CONFIG", new CException(-1, "Unable to add rule.", new Object[] { e }));
        }

        return wJSONObject;
    }

    static void initPoolRequestConfigTry(IFormatedLog aLogger, CConfigBase aConfig) {
        // Each call replaces the shared instance, so controllers built afterwards see the new
        // rules.
        sConfigTry = new CPoolRequestTryConfig(aLogger, aConfig);
    }

    static CPoolRequestTryConfig getPoolRequestConfigTry() {
        return sConfigTry;
    }
}
