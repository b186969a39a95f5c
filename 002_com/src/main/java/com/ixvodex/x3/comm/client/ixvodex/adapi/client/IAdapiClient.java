package com.ixvodex.x3.comm.client.ixvodex.adapi.client;

import com.ixvodex.util.ITraverser;
import com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiClientConfig;
import com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiMenuBar;
import com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiMessage;
import com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiResources;
import com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiStackedWindows;
import com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiStatusBar;
import com.ixvodex.x3.comm.client.ixvodex.adapi.IAdapiModifiable;
import com.ixvodex.x3.comm.client.ixvodex.wincache.IDescrDomManager;
import com.ixvodex.x3.comm.client.ixvodex.wincache.IWinAsker;
import com.ixvodex.x3.comm.protocol.CConnectionNodeCounteurs;
import com.ixvodex.x3.comm.protocol.CStructIst;
import com.ixvodex.x3.comm.util.CCommException;
import com.ixvodex.x3.formater.IFormater;
import com.ixvodex.x3web.cache.CCacheContext;
import com.zenvonor.x3.bundle.resources.manager.IServiceResourceManager;
import com.zenvonor.x3.comm.protocol.client.IIxvodexClient;

/**
 * The Adapi client definition
 */

public interface IAdapiClient extends IWinAsker, IIxvodexClient
    {
    /**
     * Adds a logical message to be retrieved and sent later
     * @param oSource
     * @param sTitle
     * @param sMess
     * @param sProposedSolution
     */
    public void addLogicalErrorMess(Object oSource, String sTitle, String sMess, String sProposedSolution);

    /**
     * Find the modifiable window information using its unique xid
     *
     * @param oStructIst
     *
     * @return IAdapiModifiable
     */
    public IAdapiModifiable findModifiable(CStructIst oStructIst);

    /**
     * @return the client config instance
     */
    public CAdapiClientConfig getAdapiClientConfig();

    /**
     * @return the menu bar instance
     */
    public CAdapiMenuBar getAdapiMenuBar();

    /**
     * @return the resources instance
     */
    public CAdapiResources getAdapiResources();

    /**
     * @return the new resource manager disabling status
     */
    public boolean isAutoDeactivateResourceManager();

    /**
     * Set the new resource manager disabling status
     * @param bAutoDeactivateResourceManager
     */
    public void setAutoDeactivateResourceManager(boolean bAutoDeactivateResourceManager);

    /**
     * @return the new resource manager instance
     */
    public IServiceResourceManager getResourceManager();

    /**
     * @return the status bar instance
     */
    public CAdapiStatusBar getAdapiStatusBar();

    /**
     * @return the cache context
     */
    public CCacheContext getCacheContext();

    /**
     * @return the network counters
     */
    public CConnectionNodeCounteurs getCounters();

    /**
     * @return the formater
     */
    public IFormater getFormater();

    /**
     * @return the formater kind (valid when a formater is present)
     * @see IFormater
     */
    public int getFormaterKind();

    /**
     * @return the local index, base one, in alphanumeric format
     */
    public String getLocalIndexBaseOneInAlphanumFormat();

    /**
     * @return the stacked windows
     */
    public CAdapiStackedWindows getStackedWindows();

    /**
     * @return the unique client uuid
     */
    public String getUuid();

    /**
     * @return the windows descriptors
     */
    public IDescrDomManager getWinManager();

    /**
     * @return wether logical error messages are pending
     */
    public boolean hasLogicalErrorMess();

    /**
     * @return wether the formater updates must be sent to the web
     */
    public boolean hasModifiedFormater();

    /**
     * @return wether the menu updates must be sent to the web
     */
    public boolean hasModifiedMenus();

    /**
     * @return wether the status bar updates must be sent to the web
     */
    public boolean hasModifiedStatusBar();

    /**
     * @return wether the current windows are stacked
     */
    public boolean hasStackedWindow();

    /**
     * @return wether the formater is valid
     */
    public boolean hasValidFormater();

    /**
     * @return true if the logical error details should be included to the messages or not.
     */
    public boolean isWithLogicalErrDetails();

    /**
     * @return the popped message
     */
    public CAdapiMessage popLogicalErrorMess();

    /**
     * Notifies the server that the Adapi session timed out.
     * 
     * @return true if the session timed out otherwise false.
     * @throws CCommException if an error occurs
     */
    public boolean sendAckTimeOutSession() throws CCommException;

    /**
     * Browses all objects using a traverser
     * @param oTraverser
     * @return if the browseall was interrupted
     * @see ITraverser
     */
    public boolean traverseAll(ITraverser oTraverser);
    }
