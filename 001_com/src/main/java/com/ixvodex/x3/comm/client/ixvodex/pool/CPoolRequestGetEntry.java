package com.ixvodex.x3.comm.client.ixvodex.pool;

/**
 * 
 * Class that allows you to recover a user's connection during a temporary disconnection or when an entry disappears!
 * It requests a socket (from the pool) but does nothing else.
 *
 */
public class CPoolRequestGetEntry extends CPoolRequestChangeCtxStd
{
    
    public CPoolRequestGetEntry(CPoolObjectBase aFather,
            String aUserId,
            String aUserPass,
            String aLang) {
        // The sixth argument is the anonymous flag, the same one the standard context change gets
        // in CPoolRequestSpgm. This request is never anonymous.
        super(aFather, NO_ID, aUserId, aUserPass, aLang, false);
    }

    /** We must execute and not cached! */
    @Override
    boolean isLocalRequest() {
        return true;
    }

}
