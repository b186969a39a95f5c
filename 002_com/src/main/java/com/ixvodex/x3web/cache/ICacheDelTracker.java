package com.ixvodex.x3web.cache;

/**
 * Iinterface that notifies access to cache and track of rendered destructions.
 * rq : SCACHECLI methods call no tracker as code has taken care of all.
 *
 */
public interface ICacheDelTracker {

    /**
     * The delete method must be rendered.
     *
     * @param aCacheFileCli file which is to delete
     */

    void trackDelFile(final CCacheFile aCacheFileCli);

}
