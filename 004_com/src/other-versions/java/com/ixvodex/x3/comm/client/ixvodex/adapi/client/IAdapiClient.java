/*
 * Declares the client contract that adds to IWinAsker and IIxvodexClient. Logical error messages
 * go in through addLogicalErrorMess and are read back with the has and pop methods. The formatter,
 * menu bar and status bar each have a getter and a has-modified query. Further accessors cover
 * stacked windows, configuration, resources, counters, window manager, uuid and cache context.
 * Only abstract methods are declared, so every behaviour comes from implementations.
 */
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
import com.zenvonor.x3.comm.protocol.client.IIxvodexClient;

/**
 * One contract for the client: an implementation must provide the IWinAsker and IIxvodexClient APIs
 * as well as the state accessors declared here.
 */
public interface IAdapiClient extends IWinAsker, IIxvodexClient {

    // <**< Logical Error mess
    public void addLogicalErrorMess(Object source, String type, String title, String mess);

    public boolean hasLogicalErrorMess();

    /**
     * Hands back one CAdapiMessage, while addLogicalErrorMess takes the source, type, title and
     * text as separate arguments.
     */
    public CAdapiMessage popLogicalErrorMess();

    public boolean isWithLogicalErrDetails();

    // Repose Ackuitement timout
    public boolean sendAckTimeOutSession() throws CCommException;
    
    /**
     * Takes an ITraverser and returns a boolean whose meaning is left to implementations.
     */
    public boolean traverseAll(ITraverser it);
    
    // FORMATER
    public IFormater getFormater();
    
    /**
     * The kind is a plain int, kept apart from the IFormater object that getFormater returns.
     */
    public int getFormaterKind();
    
    public boolean hasModifiedFormater();
    
    // MENU BAR
    public boolean hasModifiedMenus();
    
    public CAdapiMenuBar getAdapiMenuBar();
    
    // STATUS BAR
    public boolean hasModifiedStatusBar();
    
    public CAdapiStatusBar getAdapiStatusBar();
    
    public String getLocalIndexBaseOneInAlphanumFormat();
    
    public CAdapiStackedWindows getStackedWindows();
    
    public boolean hasStackedWindow();
    
    /**
     * Maps a protocol CStructIst to an IAdapiModifiable; the contract does not say what is
     * returned when nothing matches.
     */
    public IAdapiModifiable findModifiable(CStructIst struIst);

    public CAdapiClientConfig getAdapiClientConfig();

    public CAdapiResources getAdapiResources();
    
    public CConnectionNodeCounteurs getCounters();
    
    public IDescrDomManager getWinManager();
    
    public String getUuid();

    public CCacheContext getCacheContext();
    
    /**
     * The contract fixes no order in which this is called relative to getFormater and
     * hasModifiedFormater.
     */
    public boolean hasValidFormater();
}
