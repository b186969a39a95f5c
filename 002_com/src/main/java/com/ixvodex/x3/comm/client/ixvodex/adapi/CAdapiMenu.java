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
 * A menu, is an ArrayList of MenuItem. It can be seen as a 
 * sub-menu of {@link CAdapiMenuItem} 
 *
 *
 */
public class CAdapiMenu extends CAdapiMenuItem implements IDescriber, ITraceDescriber, ITraversable, Cloneable {
	// @formatter:off
	/* ******************************************************************************************
	   * Class and instance variables
       ****************************************************************************************** */

	static final String LABEL_SIZE = "Size" ; //$NON-NLS-1$
	static final String LIB_ERR = "err" ; //$NON-NLS-1$
	static final String LIB_CANT_SORT = "### can't sort" ; 
	static final String LIB_METHOD_SORT_VALUES = "sortValues" ; //$NON-NLS-1$
	/**
	 * The pItems are the inner items and sub-menus. Could be other menu or CAdapiMenuItem
	 */
	ArrayList<CAdapiMenuItem> pItems = new ArrayList<CAdapiMenuItem>(); 

	// @formatter:on

	/* ******************************************************************************************
	   * Constructor. Specific for CAdapiMenu, not for simple CAdapiMenuItem
       ****************************************************************************************** */
	/**
	 * 
	 * @param aTracer
	 * @param aActionId
	 * @param aTxt
	 * @param aMenuId
	 * @param aRng
	 * @param aIde
	 */
	CAdapiMenu(ITracer aTracer, int aActionId, String aTxt, int aMenuId,int aRng, int aIde) {
		// Sub-menus carry -1 where simple items carry an accelerator value.
		super(aTracer, aActionId, aTxt, aMenuId, aRng, aIde, -1);
	}

	/* ******************************************************************************************
	   * Public member functions
       ****************************************************************************************** */
	/**
	 *  Adding in a StringBuilder the Descriptive informations of the menu
	 */
	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB) {
		// A null item list is described as size 0.
		CStringFacilities.addInStringDescr(aSB,LABEL_SIZE, this.pItems != null ? this.pItems.size() : 0);
		return aSB;
	}

	/**
	 *  Adding in a TraceBuffer the Descriptive informations of the menu
	 */
	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		aTB.appendDescr("Id",this.pId); //$NON-NLS-1$
		aTB.appendDescr(LABEL_SIZE, this.pItems != null ? this.pItems.size() : 0);
		return aTB;
	}
	
	public CTraceBuffer addFullDescrInTB(CTraceBuffer aTB) {
		return this.addFullDescrInTB(aTB, '\n');
	}
	
	public CTraceBuffer addFullDescrInTB(CTraceBuffer aTB, char aSeparator) {
		// Items follow the menu header, each preceded by aSeparator, and only one level deep: a
		// sub-menu item writes its header and size, not its children.
		this.addDescrInTB(aTB);
		final int wMax=this.pItems.size();
		for(int wI=0;wI<wMax; wI++) {
			final CAdapiMenuItem wItem=this.pItems.get(wI);
			aTB.append(aSeparator);
			wItem.addDescrInTB(aTB);
		}
		return aTB;
	}

	/**
	 * 
	 * @param aFlg
	 * @param aActionId
	 * @param aTxt
	 * @param aMenuId
	 * @param aRng
	 * @param aIde
	 * @param aAcc
	 */
	void addMenuDef(int aFlg, int aActionId, String aTxt, int aMenuId,int aRng, int aIde, int aAcc) throws CAdapiException{
		// Flag bit 8 set : simple item, otherwise a sub-menu
		final boolean wCreationItem=((aFlg & 8) >>3)!=0;
		// Mask 8 tests the fourth bit. aFlg=9 gives 1, a simple item, and aFlg=4 gives 0, an empty
		// sub-menu.
		if (wCreationItem) {
			this.pItems.add(new CAdapiMenuItem(this.pTracer, aActionId, aTxt, aMenuId, aRng, aIde, aAcc));
		} else {
			this.pItems.add(new CAdapiMenu(this.pTracer, aActionId, aTxt, aMenuId,aRng, aIde));
		}
	}
	
	
	/**
	 * Clones the menu headers but does not clone the items
	 * 
	 * @return the menu cloned
	 */
	@Override
	public Object clone() {
		// Does not call super.clone. The copy starts with an empty item list and the stored action
		// id pId.
		return new CAdapiMenu(this.pTracer, this.pId, this.pLibelle, this.pMenuId,this.pRng, this.pIde);
	}

	/**
	 * Recursive search : returns the FIRST submenu with aMenuId, or null when not found
	 * 
	 * @param aMenuId
	 * @return
	 */
	CAdapiMenu findMenu(int aMenuId) {
		// Depth-first search. A direct child is matched before its subtree is searched, but an
		// earlier sibling's whole subtree is searched before later siblings. The cast relies on
		// isItemSubMenu being true only for CAdapiMenu.
		final int wMax=this.pItems.size();
		for(int wI=0; wI<wMax; wI++) {
			final CAdapiMenuItem wItem=this.pItems.get(wI);
			if(wItem.isItemSubMenu()) {
				CAdapiMenu wSubMenu=(CAdapiMenu)wItem;
				if(wSubMenu.getMenuId()==aMenuId) {
					return wSubMenu;
				} else {
					wSubMenu=wSubMenu.findMenu(aMenuId);
					if(wSubMenu!=null) {
						return wSubMenu;
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * MenuId of the menu that is up in the hierarchy
	 * @return
	 */
	public int getMenuIdPere() {
		// The parent menu id is the pIde value given at construction.
		return this.pIde;
	}

	@Override
	public int getLengthOfDescr() {
		return 32;
	}

	@Override
	public int getMenuId() {
		return this.pMenuId;
	}

	private void sortValues() {
	    try {
	        // Sorts pItems in place by the items' natural order, so the stored order changes for
	        // every later use. A failing comparison is only traced, and the items stay in whatever
	        // order the sort left them.
	        Collections.sort(this.pItems);
        } catch (Exception e) {
            if(this.pTracer.traceLevelFilter(ITracer.LEVEL_9)) {
                CTraceBuffer wTB=this.pTracer.popTraceBuffer();
                wTB.appendMethodName(LIB_METHOD_SORT_VALUES);
                wTB.append(LIB_CANT_SORT);
                wTB.appendDescr(LIB_ERR, e);
                this.pTracer.trace(this, ITracer.LEVEL_9, wTB);
                // The buffer is cleared after the error trace and then refilled with the full menu
                // description before being pushed back.
                wTB.delete();
                wTB.appendMethodName(LIB_METHOD_SORT_VALUES);
                this.addFullDescrInTB(wTB);
                this.pTracer.pushTraceBuffer(wTB);
            }
            
        }		
    }

	@Override
	public String toStringDescr() {
		StringBuilder wSB=new StringBuilder(this.getLengthOfDescr());		
		return wSB.toString();
	}

	/**
	 * Sorts the items, then traverses them
	 */
	@Override
	public boolean traverseChilds(ITraverser aTraverser) {
		final int wMax=this.pItems.size();
		// Sorting is skipped for zero or one item. wMax is read first, so the loop bound holds
		// because sorting keeps the size.
		if (wMax>1) {
		    this.sortValues();
		}
		for (int wI = 0; wI < wMax; wI++) {
			final Object wEntry = this.pItems.get(wI);
			if(aTraverser.doWhenTraverse(wEntry, wI)) {
				return true;
			}
		}
		return false;
	}

}
