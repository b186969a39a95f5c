/*
 * Holds the ordered top-level menus of a menu bar and builds them from flat menu definitions. Each
 * definition either adds a new top-level menu or, when flag bit value 8 is set, is routed to the
 * menu with the matching id. That menu is found by a depth-first search, or created on the fly
 * with a generated label if it is absent. Every definition raises a modified flag that stays set
 * until razModifications clears it. Traversal sorts the menus in place before visiting them, and
 * all tracing borrows a buffer from the tracer and pushes it back when done.
 */
package com.ixvodex.x3.comm.client.ixvodex.adapi;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.util.ITraversable;
import com.ixvodex.util.ITraverser;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The bar is itself the list of its menus, so add, get and sort act directly on the menus it
 * holds.
 */
public class CAdapiMenuBar extends ArrayList<CAdapiMenu> implements IDescriber, ITraceDescriber, ITraversable{

	private static final long serialVersionUID = 3618142268440065593L;
	final static String LIB_ERR = "err";
	final static String LABEL_MENU_SEPARATOR = "MENU_SEPARATOR";
	final static String LABEL_MENU_FICHIER_MOTHER = "MENU_FICHIER_MOTHER";
	final static String LABEL_MENU_FICHIER_GIRL = "MENU_FICHIER_GIRL";
	final static String LABEL_MENU_EDITION_GIRL = "MENU_EDITION_GIRL";
	final static String LABEL_MENU_AFFICHAGE_GIRL = "MENU_AFFICHAGE_GIRL";
	final static String LABEL_MENU_AIDE = "MENU_AIDE";
	final static String LABEL_MENU_CTX_GRID = "MENU_CTX_GRID";
	final static String LABEL_MENU_CTX_LISTVIEW = "MENU_CTX_LISTVIEW";
	final static String LABEL_MENU_RICHEDIT = "MENU_RICHEDIT";
	final static String LABEL_MENU_CTX_RICHEDIT = "MENU_CTX_RICHEDIT";
	final static String LABEL_MENU_CTX_EDIT = "MENU_CTX_EDIT";          
	final static String LABEL_MENU_CTX_COMBO = "MENU_CTX_COMBO";
	final static String LABEL_MENU_CTX_CHECK = "MENU_CTX_CHECK";
	final static String LABEL_MENU_CTX_RADIO = "MENU_CTX_RADIO";
	final static String LABEL_MENU_EDITION_UNDO = "MENU_EDITION_UNDO";
	final static String LABEL_MENU_EDITION_CUT = "MENU_EDITION_CUT";
	final static String LABEL_MENU_EDITION_COPY = "MENU_EDITION_COPY";
	final static String LABEL_MENU_EDITION_PASTE = "MENU_EDITION_PASTE";
	final static String LABEL_MENU_FICHIER_OWN = "MENU_FICHIER_MOTHER";
	final static String LABEL_MENU_EDITION_OWN = "MENU_EDITION_OWN";
	final static String LABEL_MENU_AFFICHAGE_OWN = "MENU_AFFICHAGE_OWN";
	final static String LABEL_MENU_FICHIER_EDITORL4G = "MENU_FICHIER_EDITORL4G";
	final static String LABEL_MENU_EDITION_EDITOR = "MENU_EDITION_EDITOR";
	final static String LABEL_MENU_TOOL_EDITORL4G = "MENU_TOOL_EDITORL4G";
	final static String LABEL_MENU_TOOL_GIRL = "MENU_TOOL_GIRL";
	final static String LABEL_MENU_TOOL_OWN = "MENU_TOOL_OWN";
	final static String LABEL_MENU_TOOL_MOTHER = "MENU_TOOL_MOTHER";
	final static String LABEL_MENU_FICHIER_EDITORRTF = "MENU_FICHIER_EDITORRTF";
	final static String LABEL_ID = "Id";
	final static String LIB_CANT_SORT = "### can't sort";               
	final static String LIB_METHOD_SORT_VALUES = "sortValues";
	final static String LIB_METHOD_RAZ_MODIFS = "razModifications";
	final static String MAIN_ID = "MAIN";
	/**
	 * Known menu ids; getClientMenuLabel maps each of them to the label constant with the same
	 * name suffix, for generated placeholder menus.
	 */
	static final int ID_MENU_SEPARATOR = 275;
	static final int ID_MENU_FICHIER_OWN = 293;
	static final int ID_MENU_EDITION_OWN = 294;
	static final int ID_MENU_AFFICHAGE_OWN = 295;
	static final int ID_MENU_FICHIER_EDITORL4G = 296;
	static final int ID_MENU_EDITION_EDITOR = 297;
	static final int ID_MENU_TOOL_EDITORL4G = 298;
	static final int ID_MENU_TOOL_GIRL = 299;
	static final int ID_MENU_TOOL_OWN = 300;
	static final int ID_MENU_TOOL_MOTHER = 301;
	static final int ID_MENU_FICHIER_EDITORRTF = 302;
	static final int ID_MENU_FICHIER_MOTHER 	= 276;
	static final int ID_MENU_FICHIER_GIRL 		= 277;
	static final int ID_MENU_EDITION_GIRL 		= 278;
	static final int ID_MENU_AFFICHAGE_GIRL 	= 279;
	static final int ID_MENU_AIDE 				= 280;
	static final int ID_MENU_CTX_GRID 			= 281;
	static final int ID_MENU_CTX_LISTVIEW 		= 282;
	static final int ID_MENU_RICHEDIT 			= 283;
	static final int ID_MENU_CTX_RICHEDIT 		= 284;
	static final int ID_MENU_CTX_EDIT 			= 285;
	static final int ID_MENU_CTX_COMBO 			= 286;
	static final int ID_MENU_CTX_CHECK 			= 287;
	static final int ID_MENU_CTX_RADIO 			= 288;
	static final int ID_MENU_EDITION_UNDO 		= 289;
	static final int ID_MENU_EDITION_CUT 		= 290;
	static final int ID_MENU_EDITION_COPY 		= 291;
	static final int ID_MENU_EDITION_PASTE 		= 292;

	/**
	 * Builds a placeholder label as the id, a comma and the matching label constant, e.g. 280
	 * gives "280,MENU_AIDE"; an id outside the table still keeps its number, as in "5,unknown
	 * menuid".
	 */
	private static String getClientMenuLabel(int aId) {
		StringBuilder wsb = new StringBuilder(32);
		wsb.append(aId).append(',');
		switch(aId){
		case ID_MENU_SEPARATOR : wsb.append(LABEL_MENU_SEPARATOR); break;
		case ID_MENU_FICHIER_MOTHER: wsb.append(LABEL_MENU_FICHIER_MOTHER); break;
		case ID_MENU_FICHIER_GIRL: wsb.append(LABEL_MENU_FICHIER_GIRL); break;
		case ID_MENU_EDITION_GIRL: wsb.append(LABEL_MENU_EDITION_GIRL); break;
		case ID_MENU_AFFICHAGE_GIRL: wsb.append(LABEL_MENU_AFFICHAGE_GIRL); break;
		case ID_MENU_AIDE: wsb.append(LABEL_MENU_AIDE); break;
		case ID_MENU_CTX_GRID: wsb.append(LABEL_MENU_CTX_GRID); break;
		case ID_MENU_CTX_LISTVIEW: wsb.append(LABEL_MENU_CTX_LISTVIEW); break;
		case ID_MENU_RICHEDIT: wsb.append(LABEL_MENU_RICHEDIT); break;
		case ID_MENU_CTX_RICHEDIT: wsb.append(LABEL_MENU_CTX_RICHEDIT); break;
		case ID_MENU_CTX_EDIT: wsb.append(LABEL_MENU_CTX_EDIT); break;
		case ID_MENU_CTX_COMBO: wsb.append(LABEL_MENU_CTX_COMBO); break;
		case ID_MENU_CTX_CHECK: wsb.append(LABEL_MENU_CTX_CHECK); break;
		case ID_MENU_CTX_RADIO: wsb.append(LABEL_MENU_CTX_RADIO); break;
		case ID_MENU_EDITION_UNDO: wsb.append(LABEL_MENU_EDITION_UNDO); break;
		case ID_MENU_EDITION_CUT: wsb.append(LABEL_MENU_EDITION_CUT); break;
		case ID_MENU_EDITION_COPY: wsb.append(LABEL_MENU_EDITION_COPY); break;
		case ID_MENU_EDITION_PASTE: wsb.append(LABEL_MENU_EDITION_PASTE); break;
		case ID_MENU_FICHIER_OWN: wsb.append(LABEL_MENU_FICHIER_OWN); break;
		case ID_MENU_EDITION_OWN: wsb.append(LABEL_MENU_EDITION_OWN); break;
		case ID_MENU_AFFICHAGE_OWN: wsb.append(LABEL_MENU_AFFICHAGE_OWN); break;
		case ID_MENU_FICHIER_EDITORL4G: wsb.append(LABEL_MENU_FICHIER_EDITORL4G); break;
		case ID_MENU_EDITION_EDITOR: wsb.append(LABEL_MENU_EDITION_EDITOR); break;
		case ID_MENU_TOOL_EDITORL4G: wsb.append(LABEL_MENU_TOOL_EDITORL4G); break;
		case ID_MENU_TOOL_GIRL: wsb.append(LABEL_MENU_TOOL_GIRL); break;
		case ID_MENU_TOOL_OWN: wsb.append(LABEL_MENU_TOOL_OWN); break;
		case ID_MENU_TOOL_MOTHER: wsb.append(LABEL_MENU_TOOL_MOTHER); break;
		case ID_MENU_FICHIER_EDITORRTF: wsb.append(LABEL_MENU_FICHIER_EDITORRTF); break;
		default : wsb.append("unknown menuid");
		}
		return wsb.toString();
	}

	/**
	 * Identifies the bar in its descriptions; MAIN_ID unless another id is given.
	 */
	String pId;
    ITracer pTracer;
    /**
     * Set by every addMenuDef call and cleared only by razModifications.
     */
    private boolean pHasModifiedMenus = false;

    CAdapiMenuBar(ITracer aTracer) {
    	this(aTracer,MAIN_ID);
    }
    
    /**
     * At trace level 9 the new bar is described by its id.
     */
    CAdapiMenuBar(ITracer aTracer, String aId) {
        super();
    	pTracer = aTracer;
        pId = aId;
        if (pTracer.traceLevelFilter(9)) {
            CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendConstructorName();
            addDescrInTB(wTB);
            pTracer.trace(this, 9, wTB);
            pTracer.pushTraceBuffer(wTB);
        }	
    }

    public StringBuilder addDescrInSB(StringBuilder aSB) {
        CStringFacilities.addInStringDescr(aSB, LABEL_ID, pId);
        return aSB;
    }

    public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
        aTB.appendDescr(LABEL_ID, new String[]{pId});
        return aTB;
    }

	public CTraceBuffer addFullDescrInTB(CTraceBuffer aTB) {
		return addFullDescrInTB(aTB,'\n');
	}
	
	/**
	 * Writes the bar's id, then each menu's own description preceded by aSeparator, in list order;
	 * an empty bar yields only the id.
	 */
	public CTraceBuffer addFullDescrInTB(CTraceBuffer aTB,char aSeparator) {
		this.addDescrInTB(aTB);
		for (int wI=0,wMax=this.size();wI<wMax;wI++){
			CAdapiMenu wMenu = this.get(wI);
			aTB.append(aSeparator);
			wMenu.addDescrInTB(aTB);
		}
		return aTB;
	}


    /**
     * Flag bit value 8 selects the branch: aFlg 9 gives ((9&8)>>3)=1, so the definition goes
     * inside the existing menu aMenuId, while aFlg 4 gives 0 and starts a new top-level menu.
     */
    void addMenuDef(int aFlg,int aActionId,String aTxt,int aMenuId,int aRng, int aIde, int aAcc) throws CAdapiException {
    	final boolean wCreationItem = ((aFlg & 8)>>3)!=0;
    	if (!wCreationItem){ 
    		aActionId = aMenuId;
    		// The new top-level menu is appended at the end; its place among siblings is only
    		// settled when traverseChilds sorts the list.
    		CAdapiMenu wMenu = new CAdapiMenu(pTracer,aIde,aTxt,aIde,aRng,aMenuId); 
    		add(wMenu);
    	}else{
    		CAdapiMenu wMenu = findMenu(aMenuId);
    		// When no menu with that id exists yet, a placeholder is appended after the highest
    		// top-level rank: ranks 10 and 30 give 40, an empty bar gives 10. The definition is
    		// then handed to the found or created menu.
    		if (wMenu==null){
    			wMenu = new CAdapiMenu(pTracer,aMenuId,getClientMenuLabel(aMenuId),aMenuId,getLastRng()+10,999);
    			add(wMenu);
    		}
    		wMenu.addMenuDef(aFlg,aActionId,aTxt,aMenuId,aRng,aIde,aAcc);
    	}
    	pHasModifiedMenus = true;
    }
    
    /**
     * Depth-first: each top-level menu is checked by id and then searched through its own
     * descendants before the next top-level menu, so the first match in that order wins; null when
     * nothing matches.
     */
    private CAdapiMenu findMenu(int aMenuId){
    	for (int wI=0,wMax=this.size();wI<wMax;wI++){
    		CAdapiMenu wMenu = this.get(wI);
    		if (wMenu.getMenuId()==aMenuId){
    			return wMenu;
    		}
    		wMenu = wMenu.findMenu(aMenuId);
    		if (wMenu!=null) return wMenu;
    	}
    	return null;
    }
    
    public String getId() {
        return pId;
    }

	/**
	 * Only top-level menus count and the maximum starts from 0, so an empty bar, or one with only
	 * negative ranks, gives 0.
	 */
	private int getLastRng() {
		int wLastRng=0;
		for (int wI=0,wMax=this.size();wI<wMax;wI++){
			wLastRng = Math.max(wLastRng,this.get(wI).getRng());
		}
		return wLastRng;		
	}

	public int getLengthOfDescr() {
        // Capacity estimate for the description: 16 characters plus the id length, or 16 when
        // there is no id.
        return pId != null ? 16+pId.length() : 16;
    }
	
	public boolean hasModifiedMenus(){
		return pHasModifiedMenus;
	}
	
	/**
	 * Call once the modifications have been handled; the flag is cleared whether or not tracing is
	 * on.
	 */
	public void razModifications() {
	 	if (pTracer.traceLevelFilter(1)){
	     	CTraceBuffer wTB = pTracer.popTraceBuffer();
	    	wTB.appendMethodName(LIB_METHOD_RAZ_MODIFS);
	    	pTracer.trace(this, 1, wTB);
	    	pTracer.pushTraceBuffer(wTB);
	    }
		pHasModifiedMenus = false;
	}
	
	void setId(String aId) {
        pId = aId;
    }
    
	/**
	 * Reorders the bar in place by the menus' natural ordering. A failing sort is traced at level
	 * 9 and otherwise swallowed, so the caller carries on with the list as it stands.
	 */
	private void sortValues(){ 
		try {
			Collections.sort(this);
		} catch (Exception e) {
	    	if (pTracer.traceLevelFilter(9)){
		    	CTraceBuffer wTB = pTracer.popTraceBuffer();
		    	wTB.appendMethodName(LIB_METHOD_SORT_VALUES);
		    	wTB.append(LIB_CANT_SORT);
		    	wTB.appendDescr(LIB_ERR,e);
		    	pTracer.trace(this, 9, wTB);
		    	wTB.delete();
		    	wTB.appendMethodName(LIB_METHOD_SORT_VALUES);
		    	this.addFullDescrInTB(wTB);
		    	pTracer.pushTraceBuffer(wTB);
		    }
		}
	}

    public String toStringDescr() {
        return new StringBuilder(getLengthOfDescr()).toString();
    }
    @Override
    public boolean traverseChilds(ITraverser aTraverser) {
    	final int wMax;
    	// Sorting is skipped for zero or one menu, where the order cannot change; with more menus
    	// the bar itself is reordered before the visit.
    	if ((wMax = this.size())>1) sortValues();
    	for (int wI=0;wI<wMax;wI++){
			Object wEntry = this.get(wI);
			// A true answer from the traverser stops the walk at once and is passed up; false
			// means every menu was visited.
			if (aTraverser.doWhenTraverse(wEntry,wI)) return true;
    	}
		return false;
    }

}
