/*
 * Collects what one server reply carries for the client beyond the base reply: messages, modified
 * buttons, menu definitions, windows pushed and popped, file-open and UI-action requests, help and
 * session parameters, reports and a stamp. The builders (addMenuDef, addPushedWindow,
 * addPopedWindow, addAskOpenFile, addAdapiReport, addLeftUpdate) create their containers on first
 * use. Until something is added, the matching getters return null and the has* checks return
 * false. Menu definitions collect in a temporary menu bar that the next pushed window takes over,
 * so addMenuDef calls must come before the addPushedWindow they belong to. The describe methods
 * write the collected state into string or trace buffers.
 */
package com.ixvodex.x3.comm.client.ixvodex.adapi;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.util.reply.CReply;
import com.ixvodex.x3.comm.client.ixvodex.adapi.client.IAdapiClient;
import com.ixvodex.x3.comm.protocol.CStructIst;
import com.ixvodex.x3.comm.protocol.CStructProperty;

import java.util.ArrayList;
import java.util.Vector;

public class CX3Reply extends CAdapiReply implements IDescriber, ITraceDescriber  {
	
	public static final String		ADXPRODUCT				= "ADXProduct";
	public static final String		ADXTHEME				= "ADXTheme";
	/**
	 * Delimiters that oneValToString wraps around each value; their lengths are computed once so
	 * the builder can be sized exactly.
	 */
	private static final String		DEBUT_VAL				= "=[";
	private static final int		DEBUT_VAL_LENGTH		= DEBUT_VAL.length();
	public static final boolean		DS_CHANGE				= true;
	public static final boolean		DS_NO_CHANGE			= false;
	private static final String		FIN_VAL					= "]";
	private static final int		FIN_VAL_LENGTH			= FIN_VAL.length();
	public static final String		ID_CHG_VON				= "VOn";
	public static final String		ID_CHG_ZON				= "ZOn";

	public static final String		LIB_ACTION_ID			= "ActionId";												  		  
	public static final String 		LIB_HAS_ADAPIBUTTONS	= "hasAdapiButtons";
	public static final String 		LIB_HASHCODE			= "hashcode";
	public static final String 		LIB_LIB					= "Lib";
	public static final String		LIB_METHOD_ADDMENUDEF	= "addMenuDef";
	public static final String 		LIB_NB_FIELDS			= "nbModFields";
	public static final String 		LIB_NB_MESS				= "nbMessages";
	public static final String 		LIB_NB_MODBTNS			= "nbModBtns";															
	public static final String 		LIB_NB_MODBTNSD			= "nbModBtnsD";
	public static final String 		LIB_NB_MODDS			= "nbModDs";
	public static final String		LIB_REPLYID				= "id";														
	public static final boolean 	WINDOW_CHANGE			= true;
	public static final boolean 	WINDOW_NO_CHANGE		= false;
//--------------------------------------------------------------------------------------------------------
	private static Long convReplyLong(String aValue)
	{
		Long	wLong;
		
		// Parses aValue as a decimal long. Any unparsable text falls back to -9999, including
		// null, which the Long constructor rejects with NumberFormatException. For example "123"
		// gives 123 and "12a" gives -9999.
		try
		{
			wLong = new Long(aValue);
		}
		catch(NumberFormatException e)
		{	
			wLong = new Long(-9999);
		}
     	return wLong;
	}
//--------------------------------------------------------------------------------------------------------	
	private CAdapiButtons 			pAdapiButtons			= null;
	private String       			pAskOpenHelpParam      	= null;
	private String       			pAskOpenSessionParam 	= null;
	private CAdapiAskUiAction 		pAskUiAction			= null;
	private CAdapiAskOpenFiles     	pCallUiOpenFiles     	= null;
	/**
	 * Set to true by setChangeWindow, which addPushedWindow and addPopedWindow call; nothing in
	 * this class resets it. The describe methods print the window lists only while it is true.
	 */
	private Boolean					pChangeWindow			= new Boolean(false);
	private final Integer        	pETAT = null;
	/**
	 * Created by the first addLeftUpdate call; its presence alone makes hasLeftUpdate true.
	 */
	private Vector<String>			pLeftUpdateTargets		= null;
	private final  String        	pNEXT = null;
	private CAdapiStackedWindows  	pPopedWindows			= null;
	/**
	 * Windows pushed by this reply, in insertion order; index 0 is what getFirstPushedWindow and
	 * the deprecated getWINDOW report.
	 */
	private CAdapiStackedWindows  	pPusheddWindows			= null;
	private String					pReplyId				= null;
	private ArrayList<CAdapiReport>	pReports				= null;
	private Long         			pSTAMP					= null;
	private final CStructIst 		pTargetIst				= null;
	/**
	 * Menu definitions gathered by addMenuDef until addPushedWindow hands them to the pushed
	 * window and clears this field.
	 */
	private CAdapiMenuBar         	pTempoAdapiMenuBar     = null;
//======================================================================================================== 

	public CX3Reply(ITracer aTracer, IAdapiClient aAdapiClient, CReply aReply) 				
	{
		// Wraps an existing base reply and gives it a fresh CAdapiMessages, so the cast in
		// getX3Messages holds.
		super(aTracer, aAdapiClient, aReply, new CAdapiMessages(aTracer));
	}
	//----------------------------------------------------------------------------------------	
	public CX3Reply(ITracer aTracer, IAdapiClient aAdapiClient, int aOrderId) 								
	{
		// The status defaults to 1.
		this(aTracer, aAdapiClient, aOrderId, 1);
	}
	//----------------------------------------------------------------------------------------		
	public CX3Reply(ITracer aTracer, IAdapiClient aAdapiClient, int aOrderId, CAdapiException aException)
	{
		// Built with status 0, and the exception is recorded in the fresh message list.
		super(aTracer, aAdapiClient, aOrderId, 0, new CAdapiMessages(aTracer));
		getMessages().addException(aException); 
	}
	//----------------------------------------------------------------------------------------				
	public CX3Reply(ITracer aTracer, IAdapiClient aAdapiClient, int aOrderId, int aStatus) 			
	{
		super(aTracer, aAdapiClient, aOrderId, aStatus, new CAdapiMessages(aTracer));
	}
	//----------------------------------------------------------------------------------------
	public CX3Reply(ITracer aTracer, IAdapiClient aAdapiClient, int aOrderId, int aStatus, int aTypMess, String aMESS) 
	{
		this(aTracer, aAdapiClient, aOrderId, aStatus);
		// Null or empty text adds no message entry.
		if(aMESS != null && aMESS.length()> 0)
		{
			getMessages().addMessage(aTypMess, aMESS);
		}
	}
	//----------------------------------------------------------------------------------------
	public CX3Reply(ITracer aTracer, IAdapiClient aAdapiClient, Integer aOrderId) 							
	{
		// Unboxes the id, so a null aOrderId throws NullPointerException; the status defaults to
		// 1.
		this(aTracer, aAdapiClient, aOrderId.intValue(), 1);
	}
	//----------------------------------------------------------------------------------------
	public void addAdapiReport(ArrayList<CStructProperty> aReportParams)
	{
		// Each report gets an empty name. hasReport turns true with the first call and stays true.
		if(pReports == null)		
			pReports = new ArrayList<CAdapiReport>(); 
		pReports.add(new CAdapiReport(pTracer, "", aReportParams));
	}
	//----------------------------------------------------------------------------------------
	public CAdapiAskOpenFile addAskOpenFile(String aUrl, boolean isUrl)
	{
		// Creates the container on first use, then adds the entry and returns it.
		initCallUiOpenFiles();
		return pCallUiOpenFiles.addOneOpenFile(aUrl, isUrl);
	}
	//----------------------------------------------------------------------------------------

	@Override
	public StringBuilder addDescrFullInSB(StringBuilder aSB)
	{
		// Relies on super appending into the same builder, since its return value is not used; the
		// buttons and hash code follow the base description.
		super.addDescrFullInSB(aSB);
		if(pAdapiButtons != null)
			aSB = pAdapiButtons.addDescrInSB(aSB);
		CStringFacilities.addInStringDescr(aSB, LIB_HASHCODE, hashCode());
		return aSB;
	}

	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB)
	{
		// Unlike the full variant, this lists open-file and UI-action requests and gives only a
		// flag for the buttons, not the buttons themselves.
		super.addDescrInSB(aSB);
		if(hasAskOpenFile())
			pCallUiOpenFiles.addDescrInSB(aSB);
		if(hasAskUiAction())
			pAskUiAction.addDescrInSB(aSB);
		CStringFacilities.addInStringDescr(aSB, LIB_HAS_ADAPIBUTTONS, this.hasModifiedButtons());
		CStringFacilities.addInStringDescr(aSB, LIB_HASHCODE, hashCode());
		return aSB;
	}

	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB)
	{
		// Appends sections in a fixed order: base, non-empty open-file and UI-action requests,
		// buttons, target screen, window changes, stamp and state. Each section ends with a
		// newline.
		super.addDescrInTB(aTB);
		
		if(hasAskOpenFile())
			pCallUiOpenFiles.addDescrInTB(aTB);
			
		if(hasAskUiAction())
			pAskUiAction.addDescrInTB(aTB);
			
		if(pAdapiButtons != null)
		{
			pAdapiButtons.addDescrInTB(aTB);
			aTB.append('\n');
		}
		
		if(pTargetIst != null)
			aTB.appendDescr("TargetScreen", new String[] {pTargetIst.toStringDescr()}).append('\n');
		
	
		// Pushed and popped windows are printed only when the change flag is set. Every add*Window
		// call sets that flag, so any recorded window shows here.
		if(isWindowChanged())
		{
			aTB.appendDescr("WindowChanged", isWindowChanged()).append('\n');
			aTB.appendDescr("hasPushedWindow", hasPushedWindow()).append('\n');
			if(hasPushedWindow())
			{
				aTB.append("pushedWindows=[");
				pPusheddWindows.addDescrInTB(aTB); 
				aTB.append(']');
				aTB.append('\n');
			}
			aTB.appendDescr("hasPopedWindow", hasPopedWindow()).append('\n');
			if(hasPopedWindow())
			{
				aTB.append("popedWindows=[");
				pPopedWindows.addDescrInTB(aTB); 
				aTB.append(']');
				aTB.append('\n');
			}
		}
		
		if(pSTAMP != null)
			aTB.appendDescr("Stamp", new String[] {pSTAMP.toString()}).append('\n');
		
		if(pETAT != null)
			aTB.appendDescr("Etat", new String[] {pETAT.toString()}).append('\n');
		return aTB;
	}
	//----------------------------------------------------------------------------------------
	void addLeftUpdate(String aTarget)
	{
		if(pLeftUpdateTargets == null)
			pLeftUpdateTargets = new Vector<String>();
		pLeftUpdateTargets.addElement(aTarget);
	}
	//----------------------------------------------------------------------------------------
	public void addMenuDef(int aFlg, int aActionId, String aTxt, int aIdm, int aRng, int aIde, int aAcc) throws CAdapiException
	{

		// Traces at level 9 with a buffer taken from the tracer and pushed back after use. The
		// level check skips building the text when level 9 is filtered out.
		if(pTracer.traceLevelFilter(9))
		{
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_ADDMENUDEF);
			wTB.appendDescr(LIB_ACTION_ID, aActionId);
			wTB.appendDescr(LIB_LIB, new String[] {aTxt});
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		
		// Definitions build up in a temporary bar until the next addPushedWindow attaches it to
		// that window.
		if(pTempoAdapiMenuBar == null)
			pTempoAdapiMenuBar = new CAdapiMenuBar(pTracer);
		pTempoAdapiMenuBar.addMenuDef(aFlg, aActionId, aTxt, aIdm, aRng, aIde, aAcc);
	}
	//----------------------------------------------------------------------------------------
	public void addMessageAbort(Throwable e) 				{getMessages().addMessageAbort(e);}	
	public void addPopedWindow(CAdapiStackedWindow aAdapiRequesterWindow) 
	{
		if(pPopedWindows== null)
			pPopedWindows = new CAdapiStackedWindows(pTracer, getAdapiClient());
		pPopedWindows.add(aAdapiRequesterWindow);
		// Marking the window as changed is what makes the describe methods print the popped list.
		setChangeWindow();
	}
	//----------------------------------------------------------------------------------------
	public void addPushedWindow(CAdapiStackedWindow aAdapiRequesterWindow) 		
	{	
		if(pPusheddWindows == null)
		{
			pPusheddWindows = new CAdapiStackedWindows(pTracer, getAdapiClient());
		}
		pPusheddWindows.add(aAdapiRequesterWindow);
		// Menu definitions gathered before this push belong to this window. Clearing the temporary
		// bar afterwards makes hasModifiedMenus false, and later addMenuDef calls start a new bar
		// for the next pushed window.
		if(hasTempoAdapiMenuBar() )
		{
			 aAdapiRequesterWindow.setAdapiMenuBar(getTempoAdapiMenuBar());
			 razTempoAdapiMenuBar();
		}
		setChangeWindow();
	}
	//----------------------------------------------------------------------------------------
	public String getAllMess(){return getMessages().getAllMess();}
	/**
	 * Goes through getX3Messages, because the typed text comes from CAdapiMessages.
	 */
	public String getAllTypedMess(){return getX3Messages().getTypedMessages();}
	public CAdapiAskOpenFiles getAskOpenFiles() 			{return pCallUiOpenFiles;}
	public String getAskOpenHelpParam() 					{return pAskOpenHelpParam;}
	public String getAskOpenSessionParam() 					{ return pAskOpenSessionParam;}	
	public CAdapiAskUiAction getAskUiAction() { return pAskUiAction; }
	@Deprecated
	public String getBUTTON() {return null;}
	@Deprecated
	public String getCODACTION() {return null;}
	@Deprecated
	public int getCURS() {return 0;}
	@Deprecated
	public String getCURSOR(){return String.valueOf(getCURS());}
	/**
	 * Returns -1 when no state value is held.
	 */
	public int getETAT() 									{ return (pETAT != null) ? pETAT.intValue() : -1; }
	@Override
	public String getFirstMess()							{return getMess(0);}
	public String getFirstPopedWindowId() 
	{
		return getPopedWindowId(0);
	}
	/**
	 * @return the first adapi requester window, or null if none
	 */	
	public CAdapiStackedWindow getFirstPushedWindow() 
	{
		return getPushedWindow(0);
	}
	/**
	 * @return the first adapi requester window id, or null if none
	 */
	public String getFirstPushedWindowId() 
	{
		return getPushedWindowId(0);
	}
	/**
	 * @return the first adapi requester window stamp, or null if none
	 */
	public String getFirstPushedWindowStamp() 
	{
		return getPushedWindowStamp(0);
	}	
	/**
	 * @return the last poped adapi requester window id, or null if none
	 */	
	public String getLastPopedWindowId() 					
	{
		// size()-1 picks the last entry; with three popped windows it asks for index 2. Returns
		// null when nothing was popped.
		return pPopedWindows!= null ? getPopedWindowId(pPopedWindows.size()-1): null;
	}	
	/**
	 * @return the last pushed adapi requester window id, or null if none
	 */
	public String getLastPushedWindowId()
	{
		return pPusheddWindows != null ? getPushedWindowId(pPusheddWindows.size()-1) : null;
	}
	@Override
	public int getLengthOfDescr() 
	{
		// Adds 256 characters to the base estimate for this class's extra fields; toStringDescr
		// uses the total to size its builder.
		return 256 + super.getLengthOfDescr();
	}
	public String getMess(int aIdx){return getMessages().getMess(aIdx);}
	public CAdapiButtons getModifiedButtons(){return pAdapiButtons;	}
	public int getNbMessages(){return getMessages().getNbMessages();} 
	/**
	 * -1 means the collection was never created, which is distinct from a count of 0.
	 */
	public int getNbPopedWindows() {return pPopedWindows != null ? pPopedWindows.size() : -1; }	
	public int getNbPushedWindows() {return pPusheddWindows != null ? pPusheddWindows.size() : -1; }	
	public String getNEXT() {return pNEXT;}
	public String getPopedWindowId(int aIdx) 
	{
		// An index past the end, or no popped window at all, gives null instead of an exception.
		if(hasPopedWindow() && aIdx < pPopedWindows.size())
			return pPopedWindows.get(aIdx).getId();
		return null;
	}
	public CAdapiStackedWindows getPopedWindows() 
	{
		return pPopedWindows;
	}
	/**
	 * @return the aIdx adapi requester window if it exists else return null
	 */
	public CAdapiStackedWindow getPushedWindow(int aIdx) 
	{
		if(hasPushedWindow() && aIdx < pPusheddWindows.size())
			return pPusheddWindows.get(aIdx);
		return null;
	}
	/**
	 * @return the aIdx adapi requester window id if it exists, else return null
	 */
	public String getPushedWindowId(int aIdx) 
	{
		CAdapiStackedWindow wAdapiRequesterWindow;
		
		// The range check happens in getPushedWindow, so an index past the end gives null.
		wAdapiRequesterWindow = getPushedWindow(aIdx);
		if(wAdapiRequesterWindow != null)
			return wAdapiRequesterWindow.getId();
		return null;
	}
	public CAdapiStackedWindows getPushedWindows() 
	{
		return pPusheddWindows;
	}
	/**
	 * @return the aIdx adapi requester window stamp if it exists, else return null
	 */
	public String getPushedWindowStamp(int aIdx) 
	{
		CAdapiStackedWindow wAdapiRequesterWindow;
		
		wAdapiRequesterWindow = getPushedWindow(aIdx);
		if(wAdapiRequesterWindow != null)
			return wAdapiRequesterWindow.getTimeStampInString();
		return null;
	}
	/**
	 * @deprecated
	 */
	@Deprecated
	public String getReplyId() {return pReplyId;}
	public ArrayList<CAdapiReport> getReports() {return pReports;}
	@Deprecated
	public String getREPRISE() 								{return null;}
	/**
	 * Reads the client's overall window stack, not the windows pushed or popped by this reply.
	 */
	public CAdapiStackedWindows getStackedWindows()			{return getAdapiClient().getStackedWindows();}
	public String getTARGETFIELD() {return (pTargetIst != null) ? String.valueOf(pTargetIst.getField()) : null;}
	public String getTARGETFIELDIDX() {return (pTargetIst != null) ? String.valueOf(pTargetIst.getIdx()) : null;}
	public int getTARGETFIELDIDXInt() {return (pTargetIst != null) ? pTargetIst.getIdx() : -1;}
	public String getTARGETSCREEN() {return (pTargetIst != null) ? String.valueOf(pTargetIst.getScreen()) : null;}
	public CAdapiMenuBar getTempoAdapiMenuBar()				{return pTempoAdapiMenuBar;	}
	public int getTypFirstMess(){return getMessages().getTypMess(0);}
	public int getTypMess(int aIdx)							{return getMessages().getTypMess(aIdx);}
	@Deprecated
	public boolean getVERROU() {return false;}
	/**
	 * @deprecated
	 * @return the first pushed adapi requester window id  
	 */
	@Deprecated
	public String getWINDOW() {return getFirstPushedWindowId();	}
	@Deprecated
	public String getWindowStamp() {return getFirstPushedWindowStamp();}
	/**
	 * The cast holds for message lists set up by these constructors, since each one passes a
	 * CAdapiMessages.
	 */
	public CAdapiMessages getX3Messages(){	return (CAdapiMessages)getMessages();}
	/**
	 * A container that exists but is empty counts as no request.
	 */
	public boolean hasAskOpenFile() { return pCallUiOpenFiles != null && pCallUiOpenFiles.size() > 0; }
	public boolean hasAskOpenHelp()							{return pAskOpenHelpParam!= null;}
	public boolean hasAskOpenSession()						{return pAskOpenSessionParam != null ;}
	public boolean hasAskUiAction() { return pAskUiAction != null && pAskUiAction.size() > 0; }	
	@Deprecated
	public boolean hasErrorMessage(){return getMessages().hasErrorMessage();}
	boolean hasLeftUpdate() { return pLeftUpdateTargets != null; }
	@Override
	public boolean hasMessages(){return getMessages().hasMessages();}
	public boolean hasModifiedButtons(){ return pAdapiButtons != null;}
	/**
	 * False when there is no temporary bar, including after addPushedWindow has handed it to a
	 * window.
	 */
	public boolean hasModifiedMenus() 	{return pTempoAdapiMenuBar != null ? pTempoAdapiMenuBar.hasModifiedMenus() : false ;}
	public boolean hasPopedWindow(){return pPopedWindows!= null && pPopedWindows.size() > 0;}
	public boolean hasPushedWindow() 
	{ 
		return pPusheddWindows!= null && pPusheddWindows.size() > 0;
	}
	public boolean hasReport() {return pReports != null;}	
	public boolean hasStrongMessage(){return getMessages().hasStrongMessage();}
	public boolean hasTempoAdapiMenuBar() {return pTempoAdapiMenuBar != null;}    
	private void initCallUiOpenFiles()
	{
		if(pCallUiOpenFiles == null)
			pCallUiOpenFiles = new CAdapiAskOpenFiles();
	}
	@Deprecated
	public boolean isEnded() 								{ return true; }
	@Deprecated
	public boolean isInterrupted() 							{ return false;	}
	@Deprecated
	public boolean isRunning()                              { return true; }
	public boolean isWindowChanged() {return pChangeWindow.booleanValue();}
	/**
	 * Stops when the base status is not ok or any message is strong.
	 */
	public boolean mustStop(){return !isOk() || hasStrongMessage();}
	private String oneValToString(String aValue)
	{
		int wSize;
		StringBuilder wSB;

		// Exact capacity is the value length plus the delimiters: "42" gives 2+2+1=5 characters
		// and produces "=[42]".
		wSize = aValue.length()+ DEBUT_VAL_LENGTH + FIN_VAL_LENGTH;
		wSB = new StringBuilder(wSize);
		wSB.append(DEBUT_VAL).append(aValue).append(FIN_VAL);
		return wSB.toString();
	}
    void razTempoAdapiMenuBar()
    {
        // Drops only this reply's reference; the bar already attached to a pushed window stays
        // there.
        pTempoAdapiMenuBar = null;	
    }

	public void setAdapiButtons(CAdapiButtons aAdapiButtons) {	pAdapiButtons = aAdapiButtons;	}
	public void setAskOpenHelpParam(String aAskOpenHelpParam) {	pAskOpenHelpParam = aAskOpenHelpParam;}
	public void setAskOpenSession(String aOpenSessionParam) {pAskOpenSessionParam = aOpenSessionParam;}
	public void setAskUiAction(CAdapiAskUiAction aAskUiAction) { pAskUiAction = aAskUiAction; }
	/**
	 * One-way: nothing in this class sets the flag back to false.
	 */
	public void setChangeWindow(){ 	pChangeWindow = new Boolean(true);	}
	/**
	 * @deprecated
	 */
	@Deprecated
	public void setReplyId(String aReplyId) { pReplyId = aReplyId; }
	/**
	 * An unparsable stamp is stored as -9999 instead of failing, so pSTAMP is non-null after any
	 * call.
	 */
	public void setStamp(String aStamp){pSTAMP = convReplyLong(aStamp);}				

	@Override
	public String toStringDescr()
	{
		// Sizes the builder with getLengthOfDescr and uses the full variant, which adds the
		// buttons and the hash code.
		StringBuilder wSB = new StringBuilder(getLengthOfDescr());

		return addDescrFullInSB(wSB).toString();		

	}
	
	
	@Override
	public String toStringDescrFull() 
	{
		// Starts from the base description and appends each present value as Name=[value]; a
		// closing parenthesis ends the text.
		StringBuilder wSB = new StringBuilder (1024);
		wSB.append(super.toStringDescr()); 
		if(pTargetIst != null)
			wSB.append("TargetScreen").append(oneValToString(pTargetIst.toStringDescr()));
		if(pNEXT != null)
			wSB.append("Next").append(oneValToString(pNEXT.toString()));
		wSB.append("Messages").append(oneValToString(getMessages().toStringDescr())); 
		// The buffer size is written only when it is positive.
		if(this.getBufferSise() > 0)
			wSB.append("BufferSize").append(oneValToString(String.valueOf(getBufferSise())));
		if(this.isWindowChanged())
		{	
			wSB.append("WindowChanged=[").append(isWindowChanged()).append(']').append('\n');
			if(this.hasPushedWindow())
			{
				wSB.append("pushedWindows=[");
				pPusheddWindows.addDescrInSB(wSB); 
				wSB.append(']');
				wSB.append('\n');
			}
			if(this.hasPopedWindow())
			{
				wSB.append("popedWindows=[");
				pPopedWindows.addDescrInSB(wSB); 
				wSB.append(']');
				wSB.append('\n');
			}
		}
		if(pSTAMP != null)
			wSB.append("Stamp").append(oneValToString(pSTAMP.toString()));
		if(pETAT != null)
			wSB.append("Etat").append(oneValToString(pETAT.toString()));
		wSB.append(")");
		return wSB.toString();
	}
}
