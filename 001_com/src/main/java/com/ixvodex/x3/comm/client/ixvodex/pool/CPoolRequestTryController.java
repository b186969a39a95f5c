/*
 * Decides whether a pooled request should be sent again, using the rules held by
 * CPoolRequestTryConfig. updateState classifies the latest try by matching its reply's CException
 * against each rule key. On a match it sets FAILRETRY with that key as the reason; otherwise it
 * sets SUCCESSRETRY. isRetry then takes the error key seen most often in the tries list, looks up
 * its maximum, and allows another try only while the retry count is under that maximum and within
 * pMaxPoolEntry + 1.
 */
package com.ixvodex.x3.comm.client.ixvodex.pool;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CConfigBase;
import com.ixvodex.util.CException;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public class CPoolRequestTryController {

    private static String               LIB_CONST                 = "CPoolRequestTryController";

    private JSONObject                  pJSon                     = null;
    private CPoolRequestTries           pListTry                  = null;
    private int                         pDefaultMaxRetry          = -1;
    private int                         pMaxPoolEntry             = 0;

    private ITracer                     pTracer                   = null;

    private CPoolRequestTryConfig       pConfigTry                = null;

    public int getMaxPoolEntry() { return pMaxPoolEntry; }
    public void setMaxPoolEntry(int maxPoolEntry) { pMaxPoolEntry = maxPoolEntry; }
    private int                         pCurrentMaxRetry          = 0;

    public CPoolRequestTryController(ITracer aTracer, CConfigBase aConfig, CPoolRequestTries aListTry) {
        pListTry = aListTry;
        // The config's initPoolRequestConfigTry must have run first; otherwise reading the JSON
        // below fails with an exception other than JSONException.
        pConfigTry = CPoolRequestTryConfig.getPoolRequestConfigTry();
        pTracer = aTracer;
        try {
            pJSon = pConfigTry.getJSonObject();

            if (pTracer.traceLevelFilter(9)) {
                CTraceBuffer wTB = pTracer.popTraceBuffer();

                wTB.appendMethodName(LIB_CONST);
                wTB.appendDescr("max default retry", pDefaultMaxRetry);
                // At trace level 9, each rule key and its maximum are written to the trace buffer.
                for (String wKey : pJSon.keySet()) {
                    wTB.append("\n");
                    wTB.appendDescr(" retry_err", new String[] { wKey });
                    wTB.appendDescr(" max retry", new String[] { pJSon.optString(wKey) });
                    wTB.append("\n");
                }
                wTB.appendDescr("max default retry", pDefaultMaxRetry);

                pTracer.trace(this, 9, wTB);
                pTracer.pushTraceBuffer(wTB);
            }
        } catch (JSONException e) {
            pJSon = null;
        }
    }

    public boolean updateState(CPoolRequestTry aTry) {
        // A throwable that is not a CException, including null, counts as a success and so never
        // triggers a retry.
        Throwable e = aTry.getReply().getThrowable();
        if (e instanceof CException) {
            CException wException = (CException) e;
            Iterator<String> wIt = pJSon.keySet().iterator();
            boolean match = false;
            String aKey = null;
            // The update clause runs after each body, so match is tested on the key just read, and
            // the loop stops with aKey holding it. With keys "100" then "8", "100" does not match,
            // "8" matches, and aKey ends as "8". An empty rule set leaves match false.
            for (; wIt.hasNext() && !match;match = wException.match(aKey))
                aKey = wIt.next();
            if (match) {
                aTry.setWhy(aKey);
                aTry.setTryState(CPoolRequestTry.ETryState.FAILRETRY);
            } else {
                aTry.setTryState(CPoolRequestTry.ETryState.SUCCESSRETRY);
            }
            return match;
        } else {
            aTry.setTryState(CPoolRequestTry.ETryState.SUCCESSRETRY);
        }
        return false;
    }

    public int getCurrentMaxRetry() {
        return pCurrentMaxRetry;
    }

    public boolean isRetry() {
        boolean result = false;
        if ( pListTry.getLastTry().getTryState() == CPoolRequestTry.ETryState.SUCCESSRETRY )
            result = false; // derniere reponse ayant reussi.
        else {
            String errKey = pListTry.getMostPresentErr();
            if ( errKey == null )
                result = false;
            else {
                try {
                    // getInt throws JSONException when the key is absent or its value is not
                    // numeric; both cases give no retry.
                    int wNbMax = pJSon.getInt(errKey);
                    // Recorded only when the lookup succeeds, so getCurrentMaxRetry keeps the last
                    // maximum that was found.
                    pCurrentMaxRetry = wNbMax;
                    int nbTry = pListTry.getCountRetry();
                    // Two bounds apply. With wNbMax 8 and pMaxPoolEntry 3, a count of 4 passes (4
                    // < 8 and 4 <= 4), but a count of 5 fails the pool bound even though it is
                    // under 8.
                    result = nbTry < wNbMax && nbTry <= (pMaxPoolEntry + 1);
                } catch (JSONException e) {
                    result = false; // rien dans le JSON, pas d'iteration de retry.
                }
            }
        }
        return result;
    }
}
