/*
 * Result of a manager lookup: the entry found or created, and whether this lookup created it.
 */
package com.ixvodex.x3.comm.client.ixvodex.wincache;

public class CDescrDomReply
{
    private CDescrDom pDescrDom = null;
    private boolean pIsNew = false;
    /**
     * pMustLoad and pMustWait start false and become true only through mustLoad() and mustWait();
     * nothing sets them back to false.
     */
    private boolean pMustLoad = false;
    private boolean pMustWait = false;

    CDescrDomReply(CDescrDom aDescrDom, boolean aIsNew)
    {
        pDescrDom = aDescrDom;
        pIsNew = aIsNew;
    }

    public CDescrDom getDescrDom()
    {
        return pDescrDom;
    }

    public boolean hasDescr()
    {
        return pDescrDom != null;
    }

    public boolean hasWait()
    {
        return pMustWait;
    }

    public boolean isNew()
    {
        return pIsNew;
    }

    public boolean mustBeLoaded()
    {
        return pMustLoad;
    }

    void mustLoad()
    {
        pMustLoad = true;
    }

    void mustWait()
    {
        pMustWait = true;
    }
}
