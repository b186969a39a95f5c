package com.ixvodex.x3web.cache;

/**
 * Iinterface that notifies access to cache and track of rendered productions.
 * rq : SCACHECLI methods call no tracker as code has taken care of all.
 *
 */
public interface ICachePutTracker {

    /**
     * The put method renders dependend files.
     *
     * @param aCacheFileCli file which is put in cache
     */

    void trackPutFile(final CCacheFile aCacheFileCli);

}
