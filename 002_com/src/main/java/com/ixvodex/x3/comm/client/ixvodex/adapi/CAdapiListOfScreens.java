/*
 * Holds the screens of a stacked window, both as an indexed list and in the inherited id map, plus
 * pseudo screens reached at fixed indexes 32 to 34. Screens are added through pushScreen or
 * pushScreenLeftList. The id dumps, traversals and traverseSettable all fetch screens by
 * zero-based index through get. traverseSettable either hands a structure down to its screen or
 * makes the screen itself the modifiable target.
 */
package com.ixvodex.x3.comm.client.ixvodex.adapi;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.util.ITraversable;
import com.ixvodex.util.ITraverser;
import com.ixvodex.x3.comm.client.ixvodex.adapi.client.IAdapiClient;
import com.ixvodex.x3.comm.protocol.CStructIst;

/**
 * List of screen of a window  
 *
 */
public class CAdapiListOfScreens extends CAdapiListOfEntity 
implements IDescriber, ITraceDescriber, ITraversable {
	private static final long serialVersionUID = 3618985585335743793L;
	static final String LIB_SCREEN_ID = "ScreenId" ; //$NON-NLS-1$
	static final String MESS_NO_SCREEN_AVAILABLE = "no screen available" ; //$NON-NLS-1$
	static final String LIB_METHOD_GET = "get" ; //$NON-NLS-1$
	// Pseudo Screen
	CAdapiScreen pScreenButtons = null ;
	CAdapiScreen pScreenLeftList = null ;
	CAdapiScreen pScreenTabTitles = null ;

	/**
	 * The button and tab-title pseudo screens are created here with screen numbers 33 and 35. The
	 * left-list slot stays null until pushScreenLeftList runs, so hasScreenLeftList is false
	 * before that.
	 */
	CAdapiListOfScreens(ITracer aTracer,IAdapiClient aAdapClient,CAdapiStackedWindow aAdapiRequesterWindow) {
		super(aTracer, aAdapClient,aAdapiRequesterWindow);
		// Setting dummy screens for buttons and tab titles
		this.pScreenButtons=new CAdapiScreenDummy(aTracer,aAdapClient,aAdapiRequesterWindow,33,"_BUTTONS"); //$NON-NLS-1$
		this.pScreenTabTitles=new CAdapiScreenDummy(aTracer,aAdapClient,aAdapiRequesterWindow,35,"_TABTITLE"); //$NON-NLS-1$

	}



	@Override
	void addIdsInSB(StringBuilder aSB) {
		// Walks only the entries actually added to the list, so the button and tab-title pseudo
		// screens are left out. Ids are joined by commas with no trailing separator, e.g. screens
		// A, B and C give "A,B,C".
		final int wMax=this.size();
		for(int wI=0; wI<wMax; wI++) {
			if(wI>0) {aSB.append(',');}
			aSB.append(((CAdapiScreen)get(wI)).getId());
		}
	}

	@Override
	void addIdsInTB(CTraceBuffer aTB) {
		final int wMax=this.size();
		for(int wI=0; wI<wMax; wI++) {
			if(wI>0) {aTB.append(',');}
			aTB.append(((CAdapiScreen)get(wI)).getId());
		}
	}

	@Override
	public CAdapiEntity get(int aIdx) {
		// Indexes below 32 come from the list when in range. Indexes 32, 33 and 34 map to the
		// button, left-list and tab-title pseudo screens. An index below 32 but past size, or from
		// 35 up, returns null.
		if(aIdx<32 && this.size()>aIdx) {return super.get(aIdx);}
		if(aIdx==32) {return pScreenButtons;} // Special value : screen=33 !!!
		if(aIdx==33) {return pScreenLeftList;} // Special value : screen=34 !!!
		if(aIdx==34) {return pScreenTabTitles;} // Special value : screen=35 !!!
		return null; // No object at this index !
		
	}
	
	CAdapiScreen getScreenLeftList() {
		return pScreenLeftList;
	}
	

	boolean hasScreenButtons() {
		return pScreenButtons!=null;
	}

	boolean hasScreenLeftList() {
		return pScreenLeftList!=null;
	}

	boolean hasScreenTabTitles() {
		return pScreenTabTitles!=null;
	}

	/**
	 * Pushing screen inside SCN container
	 * @param aId       Id of the screen
	 * @param aAdapiScreen The CAdapiScreen 
	 */
	void pushScreen(String aId, CAdapiScreen aAdapiScreen) {
		// The screen goes into the ordered list, which fixes its zero-based index, and into the id
		// map for lookup by id.
		this.add(aAdapiScreen);
		this.pListedThings.put(aId, aAdapiScreen);
	}

	/**
	 * Registers the left list screen and pushes it in the list
	 * @param aAdapiScreen
	 */
	void pushScreenLeftList(CAdapiScreen aAdapiScreen) {
		// Stored before pushing, so the same screen is reachable both at index 33 and at its own
		// list position.
		this.pScreenLeftList=aAdapiScreen;
		this.pushScreen(aAdapiScreen.getId(), aAdapiScreen);		
	}
	
	
	@Override
	public boolean traverseAll(ITraverser aTraverser) {
		// Depth-first: each screen is offered before its contents, and the first true from either
		// stops the walk and is returned.
		final int wMax=this.size();
		for(int wI=0; wI<wMax; wI++) {
			CAdapiScreen wScreen=(CAdapiScreen)this.get(wI);
			if(aTraverser.doWhenTraverse(wScreen,wI)) {return true;}
			if(wScreen.traverseAll(aTraverser)) {return true;}
		}
		return false;
	}

	@Override
	public boolean traverseChilds(ITraverser aTraverser) {
		final int wMax=this.size();
		for(int wI=0; wI<wMax; wI++) {
			CAdapiScreen wEntry=(CAdapiScreen)this.get(wI);
			if(aTraverser.doWhenTraverse(wEntry, wI)) {return true;}
		}
		return false;
	}

	/**
	 * Traverse all the Screen of the CAdapiStackedWindow objects and set the accurate aAdapiModifiable
	 * @param aStructIst
	 * @param aAdapiSetter
	 * @return
	 */
	@Override
	boolean traverseSettable(CStructIst aStructIst, IAdapiModifier aAdapiSetter) {		
		// An unknown index makes a message from the screen number, the screen count and the window
		// id, then returns false.
		final int wI=aStructIst.getScreenZeroBase();
		final CAdapiScreen wAdapiScreen=(CAdapiScreen)this.get(wI);
		if(wAdapiScreen==null) {
			String wMess=this.pAdapClient.getAdapiResources().getMessage("error.scrn.unknown"); //$NON-NLS-1$
			wMess=CStringFacilities.sprintf(wMess,CAdapiScreen.screenZeroBaseIdxToWhatScreen(wI),String.valueOf(this.size()),this.pAdapiRequesterWindow.getAdxId()); 
			aAdapiSetter.setLogicalErrMess(wMess);
			return false;
		}
		if(aStructIst.isScreenIst()==false) {			
			return wAdapiScreen.traverseSettable(aStructIst,aAdapiSetter);
		}
		// The popped trace buffer is pushed back after use so it can be reused.
		if(this.pTracer.traceLevelFilter(ITracer.LEVEL_9)) {
			CTraceBuffer wTB=this.pTracer.popTraceBuffer();
			wTB.appendMethodName("traverseSettable"); //$NON-NLS-1$
			wTB.appendDescr(LIB_SCREEN_ID, new String[]{wAdapiScreen.getId()});
			this.pTracer.trace(this ,ITracer.LEVEL_9, wTB);
			this.pTracer.pushTraceBuffer(wTB);
		}
		return aAdapiSetter.setAdapiModifiable(aStructIst,wAdapiScreen);

	}
}
