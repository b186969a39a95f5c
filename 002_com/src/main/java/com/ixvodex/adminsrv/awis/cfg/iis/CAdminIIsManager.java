package com.ixvodex.adminsrv.awis.cfg.iis;

import com.ixvodex.adminsrv.awis.main.CAdminFileContext;
import com.ixvodex.adminsrv.commons.CAdminCommandLauncher;
import com.ixvodex.adminsrv.commons.CAdminContext;
import com.ixvodex.util.CXDomUtils;
import com.ixvodex.util.CXOSCommand;

import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Management of the IIs server: <BR>
 * 1- It launches scripts to manage the IIS server <BR>
 * 2- It analyzes the reply via DOM
 */
public class CAdminIIsManager extends CAdminCommandLauncher {
	
	static final String LIB_METHOD_CALLIIS = "callIIs";
	
	final static String LIB_REPLY_KO = "the status of the reply of the script is ko.";
	
	/**
	 * Placeholder passed in the server-name slot by createServer; the real name of the new server
	 * is read back from the reply by getNewServer.
	 */
	final static String DUMMY = "???";

	final static String NODE_ACTION = "action";

	final static String NODE_ARG = "arg";
	final static String NODE_ARGS = "args";
	final static String NODE_ERR = "error";
	final static String NODE_NAME = "name";
	final static String NODE_NUM = "num";
	final static String NODE_DESCR = "descr";
	final static String NODE_DATA = "data";
	final static String NODE_INFO = "info" ;
	final static String NODE_REPLY = "reply";
	final static String NODE_SERVER = "server";
	final static String NODE_SERVERSTATE = "serverstate";
	final static String NODE_SERVERCOMMENT = "servercomment";
	final static String NODE_VIRTUALDIR = "virtualdir";
	final static String NODE_BINDING = "binding";

	final static String ATTR_HOSTNAME = "hostname";
	final static String ATTR_ID = "id";
	final static String ATTR_IP = "ip";
	final static String ATTR_MACHINE_NAME = "machinename";
	final static String ATTR_MESS = "mess";
	final static String ATTR_NAME = "name";
	final static String ATTR_PORT = "port";
	final static String ATTR_SRV_COMMENT = "servercomment";
	final static String ATTR_VIRTPATH = "virtpath";
	final static String ATTR_STATUS = "status";

	final static String ACTION_CREATE = "create";
	final static String ACTION_DELETE = "delete";
	final static String ACTION_GETSTATE = "state";
	final static String ACTION_START = "start";
	final static String ACTION_STOP = "stop";

	final static String STATUS_OK = "ok";
	final static String STATUS_KO = "ko";

	final static String IP_ALL = "all";

	final static String VIRTDIR_ROOT = "root";
	/**
	 * Add one param in the string of params (internal use)
	 * @param aScriptParams - the string of params 
	 * @param aParam - the consistent param
	 * @return aScriptParams  
	 */
	private static StringBuffer addOneParamInSB(StringBuffer aScriptParams
			, String aParam) {
		// Each value gets a leading space and is wrapped in double quotes, so "a" then "b" gives
		// "a" "b". A value holding a double quote is not escaped.
		aScriptParams.append(' ').append('"').append(aParam).append('"');
		return aScriptParams;
	}	
	
	/**
	 * Get the text node of the first element children 
	 * that corresponds to the specified tag. (internal use)
	 * @param aElmt - The parent element
	 * @param aTagName - the tag name
	 * @return the text node
	 */
	private static String getTextNodeOfFirstChildElmtByTag (
			Element aElmt
			, String aTagName)
	{
			
			String wResult = null;
			Node wTextNode = null;
			Element wElmt = CXDomUtils.getFirstChildElmtByTag(aElmt, aTagName);
			if (wElmt != null) {
				wTextNode = CXDomUtils.getFirstChildText( wElmt ) ;				
			}
			// A missing tag or an element without text gives "" rather than null, so callers can
			// concatenate the result directly.
			wResult = (wTextNode != null)?CXDomUtils.getTextNode( wTextNode ):"";
			return wResult;
	}

	/**
	 * The reply dom of the list of web sites script (internal use as cache)
	 */
	private CXDomUtils pListOfWebSitesReplyDom = null ;
	
	/**
	 * The file that constains all the files of the admin (scripts, properties..) 
	 */
	private CAdminFileContext pAdminFileContext;
	
	/**
	 * The host thought which send all the commands.
	 */
	private String pSrvHostName;

	/** 
	 * Constructor 
	 */
	public CAdminIIsManager(CAdminContext aContext
			, String aSrvHostName) throws Exception {
		super(aContext);
		pSrvHostName = aSrvHostName;
		pAdminFileContext = (CAdminFileContext)aContext.getFileContext();
	}
	
	

	/**
	 * Build the exception message from the error element of the reply
	 */
	private String buildExceptionMessage(Element aExceptionElmt) {
		StringBuffer wSB = new StringBuffer(128);
		// The parts are joined with no separator: name "E", num "5" and descr "x" give "E5x". A
		// missing part adds nothing.
		wSB.append( getTextNodeOfFirstChildElmtByTag( aExceptionElmt, NODE_NAME ) );
		wSB.append( getTextNodeOfFirstChildElmtByTag( aExceptionElmt, NODE_NUM  ) );
		wSB.append( getTextNodeOfFirstChildElmtByTag( aExceptionElmt, NODE_DESCR ) );
		return wSB.toString();
	}
	
	/**
	 * Extract the Array of Ports from the xml reply result root element 
	 * @param aReplyElmt - The root DOM element of the reply.
	 * @return the Array of ports.
	 */
	private ArrayList<String> buildListOfPorts (Element aReplyElmt) {
		ArrayList<String> wListOfPorts = new ArrayList<String>() ;
		// Bindings are searched among all descendants in document order, so the bindings of every
		// server end up in one flat list.
		NodeList wBindings = aReplyElmt.getElementsByTagName(NODE_BINDING)	;
		int wMax = wBindings.getLength();
		for (int wI=0; wI<wMax; wI++) {
			Element wBinding = (Element)wBindings.item(wI);
			String wStr = wBinding.getAttribute(ATTR_IP) ;
			if ( (wStr.length() > 0) && (!wStr.equals(IP_ALL))) {
				wStr += ':' ;
				wStr += wBinding.getAttribute(ATTR_PORT);
			} else {
				wStr = wBinding.getAttribute(ATTR_PORT);
			}
			wListOfPorts.add( wStr);
		}
		return wListOfPorts;
	}

	/**
	 * Build the name of the vitual directory.
	 */
	private String buildVirtDirName(String aServerName, String aVirtPath) {
		// No separator is added between "root" and the path, so aVirtPath must start with one.
		// Server "site" with path "/doc" gives "site/root/doc".
		StringBuffer wSB = new StringBuffer() ;
		wSB.append(aServerName);
		wSB.append('/');
		wSB.append(VIRTDIR_ROOT);
		wSB.append(aVirtPath);
		return wSB.toString();
	}

	/**
	 * Call a script IIs and receive a XML reply parsed via a CXDomUtils.
	 * Throws an exception when the status of the reply is ko.
	 */
	private CXDomUtils callIIs (String aSrvHostName, String aScriptName 
			,String... aScriptParams) throws Exception {
		logBeginStep(LIB_METHOD_CALLIIS) ;
		
		CXOSCommand wXOSCommand = runScript(aScriptName, aScriptParams) ;
		
		// The script's whole standard output is parsed as the XML reply.
		CXDomUtils wReplyDom = new CXDomUtils(wXOSCommand.getRunStdOutput());
		
		Element wReplyElmt = wReplyDom.getRootElmt();
		// Only an explicit "ko" status throws. A missing status attribute reads as "" and counts
		// as success.
		if (wReplyElmt.getAttribute(ATTR_STATUS).equals(STATUS_KO) ) {
			throw instanciateException(wReplyElmt);
		}
		logEndStep();
		return wReplyDom;
	}
	
	/**
	 * Call the list of web sites script.
	 * The reply dom is stored in cache.
	 */
	private CXDomUtils callIIsListOfWebSites() throws Exception {
		logBeginStep("callIIsListOfWebSites") ;
		// The list script runs at most once per manager instance. Later calls reuse the reply,
		// even after a create or delete. A failed call caches nothing, so the next call retries.
		if (pListOfWebSitesReplyDom == null) {
			StringBuffer wScriptParams = new StringBuffer(128);
			wScriptParams.append(' ').append('"').append(pSrvHostName).append('"');
			CXDomUtils wReplyDom = callIIs(pSrvHostName
					, pAdminFileContext.getNameScriptListOfWebSites()
					, wScriptParams.toString());
			pListOfWebSitesReplyDom = wReplyDom;
		}
		logEndStep();
		return pListOfWebSitesReplyDom;
	}
	
	/**
	 * Manage some actions on the iis server. 
	 * @param aAction - The action.
	 * @param aServerName - The id of the server
	 * @param aIIsServer - The informations of the server (for create)
	 * @return the reply dom that contains action elements.
	 * @throws Exception in case of error.
	 */
	private CXDomUtils callIIsManagerOfServer(String aAction, String aServerName
			, CAdminIIsServer aIIsServer) throws Exception {
		StringBuffer wScriptParams = new StringBuffer(128);
		// Argument order is host, action, server name, then the server's port, path and comment.
		// It must match the order the script reads.
		addOneParamInSB(wScriptParams, pSrvHostName);
		addOneParamInSB(wScriptParams, aAction);
		addOneParamInSB(wScriptParams, aServerName);
		if (aIIsServer != null) {
			aIIsServer.addParamsInSB(wScriptParams);
		}
		return callIIs( pSrvHostName
				, pAdminFileContext.getNameScriptManagerOfServer(), wScriptParams.toString());
	}

	/**
	 * Manage some actions on the iis virtual dir. 
	 * @param aAction - The action.
	 * @param aVirtDirName - The full name of the virtual dir
	 * @return the reply dom that contains action elements. 
	 * @throws Exception in case of error.
	 */
	private CXDomUtils callIIsManagerOfVirtDir (String aAction, String aVirtDirName
			, CAdminIIsVirtDir aIIsVirtDir) throws Exception {
		StringBuffer wScriptParams = new StringBuffer(128);
		// Argument order is host, action, full virtual dir name, then path, comment and access
		// from aIIsVirtDir.
		wScriptParams.append(' ').append('"').append(pSrvHostName).append('"');
		wScriptParams.append(' ').append('"').append(aAction).append('"');
		wScriptParams.append(' ').append('"').append(aVirtDirName).append('"');

		if (aIIsVirtDir != null) {
			aIIsVirtDir.addParamsInSB(wScriptParams);
		}
		return callIIs(pSrvHostName
				, pAdminFileContext.getNameScriptManagerOfVirtDir(), wScriptParams.toString());
	}

	
	/**
	 * create a server on its host.
	 * @param aIIsServer - The informations of the server (for create)
	 * @return the DOM element which describe the  
	 * action info (contains server state and info error).
	 * @throws Exception in case of error.
	 */
	public Element createServer( CAdminIIsServer aIIsServer)
			throws Exception
	{
		CXDomUtils wReplyDom = 
			callIIsManagerOfServer(ACTION_CREATE, DUMMY, aIIsServer);
		Element wElmt = 
			CXDomUtils.getFirstDescElmtByTagAndAttribut(
					wReplyDom.getRootElmt(), NODE_ACTION, ATTR_ID, ACTION_CREATE);
		return wElmt;
	}
	
	/**
	 * create a virtual dir on its host. 
	 * @param aServerName - The name  of the server.
	 * @param aIIsVirtDir - The definition of the virtual dir
	 * @return the DOM action info (contains virtual directory state and info error).
	 * @throws Exception in case of error.
	 */
	public Element createVirtDir(String aServerName
			, CAdminIIsVirtDir aIIsVirtDir)
			throws Exception
	{
		// aIIsVirtDir must not be null, because its virtual path is read before the script call.
		String wVirtDirName = buildVirtDirName(aServerName, aIIsVirtDir.getVirtPath());
		CXDomUtils wReplyDom = callIIsManagerOfVirtDir(ACTION_CREATE, wVirtDirName, aIIsVirtDir);
		Element wElmt = CXDomUtils.getFirstDescElmtByTagAndAttribut(
				wReplyDom.getRootElmt(), NODE_ACTION, ATTR_ID, ACTION_CREATE);
		return wElmt;
	}
	
	/**
	 * delete the server .
	 * @param aServerName - The name  of the server.
	 * @return the reply dom.
	 * @throws Exception in case of error.
	 */
	public CXDomUtils deleteServer(String aServerName)
			throws Exception
	{
		return callIIsManagerOfServer(ACTION_DELETE, aServerName, null);
	}
	
	/**
	 * delete the virtual directory.
	 * @param aVirtDirName - The name virtual path of the vdir as this path is stored on xml.
	 * @return the reply dom.
	 * @throws Exception in case of error.
	 */
	public CXDomUtils deleteVirtDir(String aVirtDirName)
			throws Exception
	{
		return callIIsManagerOfVirtDir(ACTION_DELETE, aVirtDirName, null);
	}
	
	/**
	 * delete a virtual directory on its host.
	 * @param aServerName - The name  of the server.
	 * @param aVirtPath The path of the virtal dir
	 * @return the reply dom.
	 * @throws Exception in case of error.
	 */
	public CXDomUtils deleteVirtDir(String aServerName
			, String aVirtPath)
			throws Exception
	{
		return deleteVirtDir(buildVirtDirName(aServerName, aVirtPath));
	}
	
	/**
	 * Extract the name of the item from an reply 
	 * @param aActionReply - The action element of the reply.
	 * @return the name of the item.
	 * @throws Exception in case of error.
	 */
	private String extractNameFromActionReply(Element aActionReply)
			throws Exception
	{
		// The action element must have a name child holding the created item's name.
		Element wNodeServerState = CXDomUtils.getFirstChildElmtByTag(
				aActionReply, NODE_NAME );
		String wServerName = CXDomUtils.getTextNode( wNodeServerState );
		logWriteDescr("name", wServerName );
		return wServerName;
	}

	/**
	 * Extract the state of the server or virtual directory  
	 * @param aActionReply - The action element of the reply.
	 * @return the state.
	 * @throws Exception in case of error.
	 */
	private int extractStateFromActionReply(Element aActionReply)
			throws Exception
	{
		int wState = 0;
		Element wNodeServerState = CXDomUtils.getFirstChildElmtByTag(
				aActionReply, NODE_SERVERSTATE );
		String wServerState = CXDomUtils.getTextNode( wNodeServerState );
		logWriteDescr("serverstate", wServerState);
		// Throws NumberFormatException when the serverstate text is not an integer.
		wState = Integer.parseInt(wServerState);
		return wState;
	}

	/**
	 * Get the comment that is associated to the iis server whose id is the
	 * specified port.
	 * @param aSrvPort - the id of the server.
	 * @return the comment of the server. 
	 * @throws Exception when there is no web site on the port.
	 */
	public String getCommentOfServerOnPort( String aSrvPort)
			throws Exception
	{
		// The comment is read as an attribute of the server element. DOM returns "" when the
		// attribute is absent.
		return getServerOfPort(aSrvPort).getAttribute( NODE_SERVERCOMMENT);
	}

	
	/**
	 * Get the array of the ports of each server.
	 * @return the array of ports, empty when they can't be read.
	 * @throws Exception in case of error.
	 */
	public ArrayList<String> getListOfPorts ()
			throws Exception
	{ 
		ArrayList<String> wResult = null;
		try {
			// Any failure (script, parsing or a "ko" status) becomes a warning and an empty list.
			// Callers cannot tell "no sites" from "could not read".
			wResult =  buildListOfPorts( callIIsListOfWebSites().getRootElmt());
		}
		catch (Exception wEx) {
			addMsgWarning("iis.cantgetports", wEx.getMessage());
			wResult = new ArrayList<String>();
		}
		return wResult;
	}

	/**
	 * Get the name of the iis server corresponding to the id.
	 * @param aSrvPort - The id of the server.
	 * @return the name of the server.
	 * @throws Exception in case of error.
	 */
	public String getNameOfServerOnPort( String aSrvPort)
			throws Exception
	{
		return getServerOfPort(aSrvPort).getAttribute( NODE_NAME);
	}
 
	/**
	 * create a IISServer item on its host.
	 * @param aIIsServer - The information of the server.
	 * @return the name of the new server.
	 * @throws Exception - in case of error.
	 */
	public String getNewServer(CAdminIIsServer aIIsServer)
			throws Exception
	{
		return extractNameFromActionReply( createServer(aIIsServer));
	}
	
	/**
	 * create a IISVirtialDir item on its host.
	 * @param aServerName - The name  of the server.
	 * @param aIIsVirtDir - The information of the virtual dir
	 * @return the name of the new server virtual dir.
	 * @throws Exception - in case of error.
	 */
	public String getNewVirtDir(String aServerName, CAdminIIsVirtDir aIIsVirtDir)
			throws Exception
	{
		return extractNameFromActionReply( createVirtDir(aServerName, aIIsVirtDir));
	}
	
	
	/**
	 * Get the DOM element that corresponds to the iis server, only if the
	 * server listen on the specified port (nor zero, nor "all", nor ip address
	 * are supported.)
	 * @param aSrvPort - the port listened by the server on its host.
	 * @return the DOM element.
	 * @throws Exception in case of error.
	 */
	public Element getServerOfPort( String aSrvPort)
			throws Exception
	{
		CXDomUtils wListOfWebSitesDom = callIIsListOfWebSites();
		// Matches on the port attribute alone, so a binding with a specific ip is also found. The
		// binding's parent node is taken as the server element.
		Element wBindingElmt = CXDomUtils.getFirstDescElmtByTagAndAttribut(
				wListOfWebSitesDom.getRootElmt(), NODE_BINDING, ATTR_PORT, aSrvPort); 
		return (Element)wBindingElmt.getParentNode();
	}
	
	/**
	 * get the state of the server  
	 * @param aServerName - The name  of the server.
	 * @return the dom element of the State of the server.
	 * @throws Exception in case of error.
	 */
	public Element getStateInfosOfServer(String aServerName )
			throws Exception
	{
		CXDomUtils wReplyDom = callIIsManagerOfServer(ACTION_GETSTATE, aServerName, null);
		return CXDomUtils.getFirstDescElmtByTagAndAttribut(
				wReplyDom.getRootElmt(), NODE_ACTION, ATTR_ID, ACTION_GETSTATE);
	}	
	
	/**
	 * get the state of the virtual dir.
	 * @param aVirtDirName - The full name  of the virtual dir (servername/root/virtpath)
	 * @return the dom element of the state
	 * @throws Exception in case of error.
	 */
	public Element getStateInfosOfVirtDir(String aVirtDirName )
			throws Exception
	{
		CXDomUtils wReplyDom = callIIsManagerOfVirtDir(ACTION_GETSTATE, aVirtDirName, null);
		return CXDomUtils.getFirstDescElmtByTagAndAttribut(
				wReplyDom.getRootElmt(), NODE_ACTION, ATTR_ID, ACTION_GETSTATE);
	}
	
	/**
	 * Get the state of a server.
	 * @param aServerName - The name  of the server.
	 * @return the state of the server.
	 * @throws Exception in case of error.
	 */
	public int getStateOfServer( String aServerName )
			throws Exception
	{
		Element wElmt = getStateInfosOfServer(aServerName);
		return	extractStateFromActionReply( wElmt );
	}
	
	/**
	 * Returns true when the host has a server, whose port is specified. 
	 *  When there is no server, returns false.
	 */
	public boolean hasServerOnPort(String aSrvPort)
		throws Exception
	{
		boolean wResult = false;
		
		logBeginStep("hasServerOnPort");
				Iterator<String> wIt = getListOfPorts().iterator();
				while (wIt.hasNext()) {
					String wPort = wIt.next() ;
					if (wPort.equals(aSrvPort)) {
						wResult = true;
						break; // for
					}
				}
				logEndStep();
			return wResult;
	}

	/**
	 * Create an exception when the status of the reply is error.
	 * The message of the exception is the message that is 
	 * displayed in the reply of the script.
	 */
	private Exception instanciateException(Element aReplyElmt) {
		// The error element may sit at any depth. Without one, a generic message is used.
		Element wErrorElmt = CXDomUtils.getFirstDescElmtByTag( 
				aReplyElmt, NODE_ERR);
		Exception wResult = null;
		if (wErrorElmt == null) {
			wResult  = new Exception(LIB_REPLY_KO);
		} else {
			wResult =	new Exception(buildExceptionMessage(wErrorElmt));			
		}
		return wResult;
	}

	/**
	 * indicates if the the virtual dir exists on host or not. 
	 * The commande to get the virtual dir list is called, and the reply is analyzed.
	 * @param aServerName - The name  of the server.
	 * @param aVirtPath The path of the virtal dir
	 * @return true if the virtual dir exists, else false.
	 * @throws Exception in case of error.
	 */
	public boolean isVirtDirExists( String aServerName, String aVirtPath
			)
			throws Exception
	{	
		Element wServerElmt = null;
		Element wVirtDirElmt = null;
		CXDomUtils wListOfWebSitesDom = callIIsListOfWebSites();
		// Uses the cached site list. The virtual dir is searched only under the server whose name
		// attribute matches, so the same virtpath on another server is not counted.
		wServerElmt = CXDomUtils.getFirstDescElmtByTagAndAttribut
			(wListOfWebSitesDom.getRootElmt(), NODE_SERVER, ATTR_NAME, aServerName);
		if (wServerElmt != null) {
			wVirtDirElmt = CXDomUtils.getFirstDescElmtByTagAndAttribut
			(wServerElmt, NODE_VIRTUALDIR, ATTR_VIRTPATH, aVirtPath);
		}
		return (wVirtDirElmt != null)?true:false;
	}
	
	/**
	 * Start a IIs server on  the specified host.
	 * @param aServerName - The name of the iis server  
	 * @return the state of the server.
	 * @throws Exception in case of error.
	 */
	public int startServer( String aServerName)
			throws Exception
	{
		CXDomUtils wReplyDom = callIIsManagerOfServer(ACTION_START, aServerName, null);
		// The reply's action element is chosen by an id equal to the action sent. Its serverstate
		// text is the returned state.
		Element wElmt = CXDomUtils.getFirstDescElmtByTagAndAttribut
			(wReplyDom.getRootElmt(), NODE_ACTION, ATTR_ID, ACTION_START);
		return extractStateFromActionReply(wElmt);
	}
	
	/**
	 * Stop a IIs server on  the specified host.
	 * @param aServerName - The name of the iis server  
	 * @return the state of the server.
	 * @throws Exception in case of error.
	 */
	public int stopServer( String aServerName)
			throws Exception
	{
		CXDomUtils wReplyDom = callIIsManagerOfServer(ACTION_STOP, aServerName, null);
		Element wElmt = CXDomUtils.getFirstDescElmtByTagAndAttribut
			(wReplyDom.getRootElmt(), NODE_ACTION, ATTR_ID, ACTION_STOP);
		return extractStateFromActionReply( wElmt );
	}
}
