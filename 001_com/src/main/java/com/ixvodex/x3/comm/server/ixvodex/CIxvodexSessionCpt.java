package com.ixvodex.x3.comm.server.ixvodex;

/**
 * <code>CIxvodexSessionCpt</code><br>
 * Compteur de PID pour les sessions.
 */
class CIxvodexSessionCpt {

    private static CIxvodexSessionCpt sIxvodexSessionCpt = new CIxvodexSessionCpt();

    static int newPID() {
        return sIxvodexSessionCpt.getNewPID();
    }

    private int pPID = 0;

    /**
     * @return id de référence unique de la session sauf bouclage de variable.
     */
    private synchronized int getNewPID() {
        // Synchronized so two threads never get the same PID; the first is 1, and the int wraps
        // past Integer.MAX_VALUE.
        pPID++;
        return pPID;
    }
}
