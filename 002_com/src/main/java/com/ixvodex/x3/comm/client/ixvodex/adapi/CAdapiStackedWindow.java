/*
 * Represents one window on the ADAPI window stack and builds its content from an XML description
 * DOM. The constructor parses the stamp, creates empty lists of local menus, screens, data sources
 * and left lists, then loads the DOM unless the id is "&ROOT". When a DOM is found, it builds the
 * window model, local menus, screens and left lists in that order. Later calls look up data
 * sources and menus, apply a complement description string to the row and column counts, and hand
 * traversal on to the screen list. Each trace block pops the tracer's shared buffer, fills it,
 * traces it and pushes it back.
 */
package com.ixvodex.x3.comm.client.ixvodex.adapi;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.util.ITraversable;
import com.ixvodex.util.ITraverser;
import com.ixvodex.x3.comm.client.ixvodex.adapi.client.CAdapiRequest;
import com.ixvodex.x3.comm.client.ixvodex.adapi.client.IAdapiClient;
import com.ixvodex.x3.comm.client.ixvodex.wincache.CDescrException;
import com.ixvodex.x3.comm.protocol.CSegment;
import com.ixvodex.x3.comm.protocol.CStructIst;
import com.ixvodex.x3.comm.protocol.IExceptionListner;
import com.ixvodex.x3.comm.protocol.ISegmentListner;
import com.ixvodex.x3web.cache.CCacheCli;
import com.ixvodex.x3web.installparams.CInstallParams;

import java.util.Iterator;
import java.util.StringTokenizer;

import org.w3c.dom.Document;

/**
 * Class which store LM, datasources, screens and left lists.
 */
public class CAdapiStackedWindow extends CAdapiEntity implements IExceptionListner, ISegmentListner, IDescriber,
    ITraceDescriber, ITraversable {

    /**
     * Builds a semicolon-separated line: the fixed tag, then the request's action id converted by
     * CAdapi.order2String, then the request's own duration text.
     */
    @Deprecated
	static String formatDuration(CAdapiRequest aRequest) {
		StringBuilder wSB = new StringBuilder(64);
		wSB.append(".REQUEST_DURATION;");
		wSB.append(CAdapi.order2String(aRequest.getActionId())).append(';');
		wSB.append(aRequest.formatDuration());
		return wSB.toString();
	}
	static final String LABEL_HAS_ADAPIMENUS = "hasAdapiMenus";
	static final String LABEL_HAS_DOM = "hasDescrDom";
    static final String LABEL_ID = "Id";
	static final String LABEL_MENLOC_ID = "MenuId";
    static final String LABEL_METHOD_FIND_MENLOC = "finLocalMenu";
    static final String LABEL_WINDOW = "Window";
    static final String LIB_AFTER_DESCR_LOADING = "AfterLoadingDescr";
	static final String LIB_BEFORE_DESCR_LOADING = "BeforeLoadingDescr";
	static final String LIB_DOM_ALREADY_AVAILABLE = "DescrDomAlreadyAvalable";
	static final String LIB_END_OF_INIT = " EndOfInstanciate";
	static final String LIB_ID = "Id";
	static final String LIB_METHOD_ADDMENUDEF = "addMenuDef";
	static final String LIB_METHOD_INIT_MENL = "initLocalMenus";
	static final String LIB_NBDS = "NbDataSrc";
	static final String LIB_NBLM = "NbLMen";
	static final String LIB_TEXT = "TXT";

	private CAdapiMenuBar pAdapiMenuBar = null;
	private final CAdapiListOfScreens pAdapiScreens;
	private CAdapiWindow pAdapiWindow;
	protected Document pDescrDom;
	private final String pFunctionId;
	private final CAdapiListOfDataSrcs pListOfDataSrcs;
	private final CAdapiListOfLeftLists pListOfLeftLists;
	/**
	 * Derived from the base-one entity index in the constructor, so entity index 1 gives local
	 * index 0.
	 */
	int pLocalIndexBaseZero;
    private final CAdapiListOfLocalMenus pLocalMenus;

	private String pNdOWinComplementDescr = null;
	public String pPrimaryLeftListId;
	/**
	 * Stays -1 until setScreenToShow is called.
	 */
	int pScreenToShow = -1;
	
	/**
	 * Holds -1 when no stamp was given or the stamp could not be parsed, which makes hasTimeStamp
	 * false and getTimeStampInString return "".
	 */
	private long pTimeStamp = -1;

	/**
	 * Millisecond form of the stamp, passed to the window manager when it looks up or reports the
	 * description DOM.
	 */
	private long pTimeStampMilliSec = -1;

	/**
	 * Stays -1 until setStackLevel is called.
	 */
	private int stackLevel = -1;
	
	public CAdapiStackedWindow(ITracer aTracer, IAdapiClient aAdapiClient, String aWindowId, String aFunctionId,
        String aStamp, int aEnityIndexBaseOne) throws Exception 
    {
		super(aTracer, aAdapiClient, aWindowId, aEnityIndexBaseOne, CAdapiEntityTyp.WINDOW);
        pFunctionId = aFunctionId;
		// This must run before any DOM lookup below, because both the level-9 trace and
		// loadDesrDom pass pTimeStampMilliSec.
		setStamp(aStamp);
		pLocalIndexBaseZero = aEnityIndexBaseOne - 1;
		// The four lists are created before the DOM is loaded, so they exist, though empty, even
		// for "&ROOT" or when no DOM is found.
		pLocalMenus = new CAdapiListOfLocalMenus(pTracer, aAdapiClient);
		pAdapiScreens = new CAdapiListOfScreens(pTracer, aAdapiClient, this);
		pListOfDataSrcs = new CAdapiListOfDataSrcs(pTracer, aAdapiClient, this);
		pListOfLeftLists = new CAdapiListOfLeftLists(pTracer, aAdapiClient, this);
		if(pTracer.traceLevelFilter(5)) {
		    CTraceBuffer wTB = pTracer.popTraceBuffer();
		    wTB.appendConstructorName();
		    wTB.append(LIB_BEFORE_DESCR_LOADING);
		    wTB.appendDescr(LIB_ID, aWindowId);
            // At level 9, and only for a real window, the trace also records whether the window
            // manager already holds the DOM.
            if(pTracer.traceLevelFilter(9) && ("&ROOT".equals(aWindowId)) == false) {
                // on interroge le window manager sur la présence du dom utile pour le debug
                wTB.appendDescr(LIB_DOM_ALREADY_AVAILABLE, pAdapiClient.getWinManager().isDescrDomOfWindowAvailable(pTracer, aWindowId, pTimeStampMilliSec, pAdapiClient.getCacheContext()));
            }
			pTracer.trace(this, 5, wTB);
			pTracer.pushTraceBuffer(wTB);
		}

		if(!"&ROOT".equals(aWindowId)) {
		    // ne tenter le chargement du Dom que si ce n'est pas la fenêtre fictive 'root'
            loadDesrDom(aWindowId);
		}

		if(pTracer.traceLevelFilter(9)) {
		    CTraceBuffer wTB = pTracer.popTraceBuffer();
		    wTB.appendConstructorName();
		    wTB.append(LIB_AFTER_DESCR_LOADING);
		    wTB.appendDescr(LABEL_HAS_DOM, hasDescrDom());
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		// Without a DOM, pAdapiWindow stays null, so the getWindow*InString methods return a
		// message and setNDOWinComplementDescr only stores its string. Left lists are built last
		// because their factory receives the already filled screen list.
		if(hasDescrDom()) {
			pAdapiWindow = CAdapiWindowFactory.instanciate(pTracer, aAdapiClient, this, pDescrDom);
			initLocalMenus();
			initAdapiScreens();
			initLeftLists();
		}
		if(pTracer.traceLevelFilter(9)) {
		    CTraceBuffer wTB = pTracer.popTraceBuffer();
		    wTB.appendConstructorName();
		    wTB.append(LIB_END_OF_INIT);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}
	
	@Override
 	public StringBuilder addDescrInSB(StringBuilder aSB) {
		// Describes the id, the data source count, the local menu count and whether the menu bar
		// reports modified menus.
		CStringFacilities.addInStringDescr(aSB, LIB_ID, pId);
		CStringFacilities.addInStringDescr(aSB, LIB_NBDS, pListOfDataSrcs.size());
		CStringFacilities.addInStringDescr(aSB, LIB_NBLM, pLocalMenus.size());
		CStringFacilities.addInStringDescr(aSB, LABEL_HAS_ADAPIMENUS, hasModifiedMenus());
		return aSB;
	}

	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		aTB.appendDescr(LIB_ID, pId);
		aTB.appendDescr(LIB_NBDS, pListOfDataSrcs.size());
		aTB.appendDescr(LIB_NBLM, pLocalMenus.size());
		// The menu bar is optional; its description and a newline are added only once
		// setAdapiMenuBar has run.
		if(pAdapiMenuBar != null) {
			pAdapiMenuBar.addDescrInTB(aTB);
			aTB.append('\n');
		}
		return aTB;
	}

	/**
	 * Permet de créer une ligne dans une datasource
	 */
	void appendRecInDs(String aDataSourceID) throws CAdapiException {
		// findOneDs throws NO_DATASRC for an unknown id, so appendLocalRecord is only ever called
		// on an existing data source.
		CAdapiDataSrc wDataSrc = findOneDs(aDataSourceID);
		wDataSrc.appendLocalRecord();
	}

	public CAdapiDataSrc findOneDs(String aDataSourceID) throws CAdapiException {
		// Unlike getOneDs, which returns null, an unknown id here raises a CAdapiException that
		// names the id.
		CAdapiDataSrc wDataSrc = pListOfDataSrcs.get(aDataSourceID);
		if(wDataSrc == null) {
		    throw new CAdapiException(CAdapiException.NO_DATASRC, "unknown DataSource:[" + aDataSourceID + "]");
        }
		return wDataSrc;
	}

	CAdapiLocalMenu finLocalMenu(int aLocalMenuId) {
		return pLocalMenus.get(aLocalMenuId);
	}

	public CAdapiMenuBar getAdapiMenuBar() {
		return pAdapiMenuBar;
	}

	@Override
	public String getAdxId() {
		// Uses the base-one entity index in alphanumeric form, not the base-zero local index.
		return getEntityIndexBaseOneInAlphanumFormat();
	}

	Iterator<CAdapiEntity> getDataSrcs() {
		return pListOfDataSrcs.iterator();
	}

    public String getFunctionId() {
        return pFunctionId;
    }

	@Override
	public String getId() {
		return pId;
	}

	@Override
	public String getIstDescr() {
		return CStringFacilities.toStringDescr("win", getEntityIndexBaseOne());
	}
	
	@Override
	public int getLengthOfDescr() {
		// This fixed size is used only as the initial builder capacity in toStringDescr.
		return 48;
	}

    public int getLocalIndex() {
        return pLocalIndexBaseZero;
    }

    /**
     * @deprecated use getLocalIndexInString().
     * Never add 1 on local index to get index base one
     * <br>Retourne l'index de la fenêtre commençant à 1
	 */
	@Deprecated
	public String getLocalIndexBaseOneInString() {
		return String.valueOf(getEntityIndexBaseOne());
	}
	
    /**
     * Retourne l'index de la fenêtre commençant à 0
     */
    public String getLocalIndexInString() {
        return String.valueOf(getLocalIndex());
    }

    public String getNdOWinComplementDescr() {
		return pNdOWinComplementDescr;
	}

	CAdapiDataSrc getOneDs(String aDataSourceID) {
		return pListOfDataSrcs.get(aDataSourceID);
	}

	public int getScreenToShow() {
		return pScreenToShow;
	}

	public int getStackLevel() {
        return stackLevel;
    }

	public String getTimeStampInString() {
		// Returns "" rather than "-1" when there is no stamp.
		return pTimeStamp != -1 ? String.valueOf(pTimeStamp) : "";
	}

	public long getTimeStampMilliSec() {
		// Callers get 0 instead of the internal -1 when there is no stamp.
		return pTimeStampMilliSec != -1 ? pTimeStampMilliSec : 0;
	}
	
	public String getWindowModeleInString() {
		// Each of these getters returns an explanatory message instead of a value when no window
		// model was built.
		if(pAdapiWindow != null) {
		    return String.valueOf(pAdapiWindow.getModele());
        }
		return "cant get model, pAdapiWindow == null";
	}

	public String getWindowNbColonnesInString() {
		if(pAdapiWindow != null) {
		    return String.valueOf(pAdapiWindow.getNbColonnes());
        }
		return "cant get NbColonnes, pAdapiWindow == null";
	}

	public String getWindowNbLignesInString() {
		if(pAdapiWindow != null) {
		    return String.valueOf(pAdapiWindow.getNbLignes());
        }
		return "cant get NbLignes, pAdapiWindow == null";
	}
	
	public String getWindowTypeInString() {
		if(pAdapiWindow != null) {
		    return String.valueOf(pAdapiWindow.getType());
        }
		return "cant get type, pAdapiWindow == null";
	}

	boolean hasDescrDom() {
		return pDescrDom != null;
	}
	
	public boolean hasModifiedMenus() {
        // False when no menu bar has been set.
        return pAdapiMenuBar != null && pAdapiMenuBar.hasModifiedMenus();
    }
	
    public boolean hasNdOWinComplementDescr() {
        return pNdOWinComplementDescr != null;
    }

    public boolean hasTimeStamp() {
		return pTimeStamp != -1;
	}

	void initAdapiScreens() throws Exception {
		// The screens factory fills the screen list and the data source list from the same DOM, so
		// data sources exist only after this call.
		CAdapiListOfScreensFactory.instanciateScreens(pTracer, pAdapiClient, this, pDescrDom, pAdapiScreens, pListOfDataSrcs);
	}

    /**
     * init left lists after screens have beeb created
     * @throws CAdapiException 
     */
    protected void initLeftLists() throws CAdapiException {
        // A CAdapiException from the factory is rethrown unchanged; any other exception is wrapped
        // as CANT_INSTANCIATE, so callers only see CAdapiException.
        try {
            CAdapiListOfLeftListsFactory.instanciateLeftLists(pTracer, pAdapiClient, this, pAdapiScreens, pDescrDom, pListOfLeftLists);
        } catch(CAdapiException e) {
            throw e;
        } catch(Exception e) {
			throw new CAdapiException(CAdapiException.CANT_INSTANCIATE, e);
		}
	}

	protected void initLocalMenus() throws CAdapiException {
		// récupérer les menuslocaux - CAdapiLocalMenu
		try {
			// Unlike initLeftLists, every exception is wrapped here, including a CAdapiException
			// thrown by the factory.
			CAdapiListOfLocalMenusFactory.instanciateLocalMenus(pTracer, pAdapiClient, this, pDescrDom, pLocalMenus);
		} catch(Exception e) {
			throw new CAdapiException(CAdapiException.CANT_INSTANCIATE, e);
		}
	}

	public boolean listenException(Throwable e) {
		if(pTracer.traceLevelFilter(9)) {
		    CTraceBuffer wTB = pTracer.popTraceBuffer();
		    wTB.appendMethodName("listenException");
			pTracer.trace(this, "listenException", e);
			pTracer.pushTraceBuffer(wTB);
		}
		return false;
	}

	public boolean listenSegment(CSegment aSegment) {
		if(pTracer.traceLevelFilter(9)) {
		    CTraceBuffer wTB = pTracer.popTraceBuffer();
		    wTB.appendMethodName("listenSegment");
			aSegment.addDescrFullInTB(wTB, pTracer.getLevel());
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}

		pTracer.trace(this, 9, ".doSegment\tbegin");
		
		return false;
	}

    protected void loadDesrDom(String aWindowId) throws CDescrException {
    	try {
        	// The resource manager is tried first only when the install property is "on" (case
        	// ignored) and the client has not turned it off. The path is built as, for example,
        	// "GEN/FRA/FENS/W1" for language "FRA" and window "W1", plus the solution and dossier
        	// of the cache context.
        	CInstallParams param = CInstallParams.getInstallParams(null);
            if ("on".equalsIgnoreCase(param.getProperty("all.host.resource.manager.new"))
    				&& !(getAdapiClient().isAutoDeactivateResourceManager())) {
	    		pDescrDom = getAdapiClient().getResourceManager().getDom("GEN/" + getAdapiClient().getIxvodexContext().getLanguage() + "/FENS/"
	    				+ aWindowId, ".xml", getAdapiClient().getCacheContext().getX3Solution(), 
	    				getAdapiClient().getCacheContext().getX3Dossier(), false);
        	} 
        	// Falls back to the window manager when the resource manager was skipped or returned
        	// no DOM.
        	if (pDescrDom == null) {
	    		// récupération du descripteur dom de description d'un window
	    		pDescrDom = pAdapiClient.getWinManager().getDescrDomOfWindow(pAdapiClient, aWindowId, pTimeStampMilliSec, pAdapiClient.getCacheContext());
        	}
    	} catch (Exception e) {
    		e.printStackTrace();
    		if(pTracer != null) {
    			pTracer.trace("can't retrieve dom " + e.getMessage());
    		}
    		// After any failure the client's flag is set, so later windows of the same client skip
    		// the resource manager. The window manager is then asked directly, and an exception
    		// from that retry is not caught here.
    		if(!getAdapiClient().isAutoDeactivateResourceManager()) {
        		getAdapiClient().setAutoDeactivateResourceManager(true);
        	}
    		pDescrDom = pAdapiClient.getWinManager().getDescrDomOfWindow(pAdapiClient, aWindowId, pTimeStampMilliSec, pAdapiClient.getCacheContext());
    	}
    }
	

    @Override
	void razModification() {
		// Also clears the menu bar's modifications, which the base reset does not reach.
		super.razModification();
		if(pAdapiMenuBar != null) {
			pAdapiMenuBar.razModifications();
		}
	}

    void setAdapiMenuBar(CAdapiMenuBar aAdapiMenuBar) {
		pAdapiMenuBar = aAdapiMenuBar;
		// The argument must not be null, because the bar is given this window's id at once.
		pAdapiMenuBar.setId(pId);
	}

	public void setNDOWinComplementDescr(String aComplementDescr) {
		pNdOWinComplementDescr = aComplementDescr;
		// si la fenêtre dit gérer le nombre de lignes et de colonnes, on le prend en compte dans le window model
		if (pAdapiWindow != null && aComplementDescr.indexOf(';') > -1) {
			  StringTokenizer wST = new StringTokenizer(aComplementDescr, ";");
			  // For example "M;20;80" leaves the first token unused and sets 20 rows and 80
			  // columns; "M;20" has only two tokens, so both counts stay unchanged.
			  if (wST.countTokens() >= 3) {
				  wST.nextToken(); // window modele				  
				  pAdapiWindow.setNbLignes(wST.nextToken());
				  pAdapiWindow.setNbColonnes(wST.nextToken());
			  }
		  }	
	}
	
	public void setScreenToShow(int aScreenToShow) {
		pScreenToShow = aScreenToShow;
	}
	
	public void setStackLevel(int stackLevel) {
        this.stackLevel = stackLevel;
    }
	
	private void setStamp(String aStamp) {
		try {
			// Any failure, such as a null or non-numeric stamp, resets both values to -1 instead
			// of leaving one of them set.
			pTimeStamp = Long.parseLong(aStamp);
			pTimeStampMilliSec = CCacheCli.timeStampToMillisecs(aStamp);
		} catch(Exception e) {
			pTimeStamp = -1;
			pTimeStampMilliSec = -1;
		}
	}

	public void setXmlDataOfDS(String aXmlFlow) throws CAdapiException {
		// Only the flow length is traced at level 9; no data source is changed here.
		if(pTracer.traceLevelFilter(9)) {
		    CTraceBuffer wTB = pTracer.popTraceBuffer();
		    wTB.appendMethodName("setXmlDataOfDS");
			wTB.appendDescr("XmlFlowLength", aXmlFlow.length());
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}

	@Override
	public String toStringDescr() {
		// The capacity from getLengthOfDescr only sizes the builder; nothing is appended, so the
		// result is an empty string.
		return new StringBuilder(getLengthOfDescr()).toString();
	}

	public boolean traverseAll(ITraverser aTraverser) {
		// All three traversals go through the screen list; the menus, data sources and left lists
		// are not visited.
		return pAdapiScreens.traverseAll(aTraverser);
	}

	@Override
	public boolean traverseChilds(ITraverser aTraverser) {
		return pAdapiScreens.traverseChilds(aTraverser);
	}

	boolean traverseSettable(CStructIst aStructIst, IAdapiModifier aAdapiSetter) {
		return pAdapiScreens.traverseSettable(aStructIst, aAdapiSetter);
	}
	
	public String whichListnerAmI() {
		return CStringFacilities.getClasseName(this.getClass());
	}
}
