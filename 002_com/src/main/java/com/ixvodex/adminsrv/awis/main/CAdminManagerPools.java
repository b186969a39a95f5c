/*
 * Handles pool administration requests for an admin server. Each public action reads the entries
 * elements of the input request and checks the configuration. It then forwards one call per entry
 * id, or a single call for the "*" id, to a lazily built CPoolsAdministrator, and appends the
 * collected replies under an admreply element of the output. Pool definitions take two shapes: the
 * nested tree the pools administrator uses, and a flat "console" form where each value is one
 * element whose name encodes its path. CConsoleDef flattens a tree into that form for getdef
 * replies, and CPoolDef rebuilds the tree from console entries before setdef sends it; both rely
 * on the same separators: '_' between levels, '-' before an attribute and "xx" before an instance
 * number. setdef first rejects duplicate aliases, then reads all current definitions to choose
 * between add and update for each received entry.
 */
package com.ixvodex.adminsrv.awis.main;

import com.ixvodex.adminsrv.awis.cfg.pools.CPoolsAdministrator;
import com.ixvodex.adminsrv.commons.CAdminAbstractManager;
import com.ixvodex.adminsrv.commons.CAdminContext;
import com.ixvodex.adminsrv.commons.CAdminError;
import com.ixvodex.adminsrv.commons.CAdminResetVerbs;
import com.ixvodex.adminsrv.commons.EAdminResetVerbId;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.CXDomUtils;
import com.ixvodex.util.CXFileText;
import com.ixvodex.util.IXLog;
import com.ixvodex.util.xml.CDomFacilities;
import com.ixvodex.util.xml.CXmlFormater;

import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CAdminManagerPools extends CAdminAbstractManager {

	public static final String  ATTR_ALIAS                 = "alias";
	public static final String  ATTR_FORMAT                = "format";
	public static final String  ATTR_ID                    = "id";
	/**
	 * Attribute holding the instance number of a repeated element; it is folded into flat names
	 * instead of being emitted as its own console parameter.
	 */
	static final String         ATTR_NUMXX                 = "xxnum";
	public static final String  ATTR_REQUEST               = "request";

	public static final String  METHOD_CREATE              = "create";
	public static final String  METHOD_DELETE              = "delete";
	public static final String  METHOD_GETDEF              = "getdef";
	public static final String  METHOD_LIST                = "list";
	/**
	 * Joins a flat node name and its instance number, so chanel with xxnum 2 becomes chanelxx2;
	 * CPoolDef splits at the first occurrence of this text to recover both parts.
	 */
	private static final String NOD_NUM_SEP                = "xx";
	/**
	 * Pool id meaning every pool: callPoolAction makes one call with it instead of one call per
	 * entry, and setdef refuses it.
	 */
	public static final String  STAR_POOL_ID               = "*";

	public static final String  TAG_ADMREPLY               = "admreply";
	public static final String  TAG_ENTRIES                = "entries";
	/**
	 * Console-form parameter names: validDefs reads the alias one to detect duplicates, and
	 * buildEntriedIdentifier reads the other four to label a pool in the error message.
	 */
	public static final String  TAG_ALIAS                  = "pool.def.alias";
	public static final String  TAG_SOLUTION               = "pool.def.solution";
	public static final String  TAG_SERVER                 = "pool.def.server";
	public static final String  TAG_PORT                   = "pool.def.port";
	public static final String  TAG_FOLDER                 = "pool.def.folder";
	/**
	 * Separator between the parts of the identifier built by buildEntriedIdentifier.
	 */
	public static final String  ID_SEP                     = " / ";
	public static final String  TAG_MESSAGE                = "message";

	/**
	 * Flattens one pool definition tree into a console-format entries element held in its own DOM,
	 * where each text leaf or attribute becomes a child whose name encodes its path. The
	 * constructor does all the work, so the result is in getRootElmt once construction returns.
	 */
	class CConsoleDef extends CXDomUtils {
		/**
		 * Root of the console entries; it keeps the source id and format="console", which
		 * convertPoolDefsToConsoleDefs relies on to keep this element while it drops the
		 * originals.
		 */
		Element pConsoleDeflElmt;
		IXLog   pLog;

		CConsoleDef(IXLog aLog, Element aPoolDefElmt) throws Exception {
			pLog = aLog;
			pConsoleDeflElmt = setRootElmt(TAG_ENTRIES);
			pConsoleDeflElmt.setAttribute(ATTR_ID, aPoolDefElmt.getAttribute(ATTR_ID));
			pConsoleDeflElmt.setAttribute(ATTR_FORMAT, "console");
			// Level 0 starts at the first child of the definition, so the definition element
			// itself never becomes a parameter.
			readElements(0, getFirstChildElmt(aPoolDefElmt), "pool.def");
		}

		/**
		 * Adds one flat parameter element named aName holding aValue, and logs the pair through
		 * the enclosing manager.
		 */
		private void appendNewConsoleParam(String aName, String aValue) throws Exception {
			Element wCurrentElmt = createElement(aName);
			setTextValue(wCurrentElmt, aValue);
			pConsoleDeflElmt.appendChild(wCurrentElmt);
			CAdminManagerPools.this.logWriteDescr(aName, aValue);
		}

		/**
		 * Appends the instance number to a name, so chanel with xxnum 1 gives chanelxx1; without a
		 * usable number the name is returned unchanged.
		 */
		private String appendNumInstance(String aName, Element aPoolDefElmt) {
			int wNumInstance = getNumInstance(aPoolDefElmt);
			if (wNumInstance == 0) {
				return aName;
			}
			return aName + NOD_NUM_SEP + wNumInstance;
		}

		/**
		 * add the attribute name to the node name
		 * @param aName
		 * @param aAttrName
		 * @return
		 */
		private String getAttributeName(String aName, String aAttrName) {
			// '-' is the separator CPoolDef.hasAttrSep looks for, e.g. trace.def.trace_chanelxx1
			// with attribute level gives trace.def.trace_chanelxx1-level.
			return aName + '-' + aAttrName;
		}

		/**
		 * A level-0 element gets the prefix trace.def. when it is named trace (case ignored) and
		 * pool.def. otherwise; a deeper element is joined to its parent's flat name with '_'.
		 * Example: server at level 0 gives pool.def.server, and chanel under trace gives
		 * trace.def.trace_chanel.
		 */
		private String getElementName(int aLevel, String aBaseName, String aName) {
			if (aLevel == 0) {
				if (aName.equalsIgnoreCase("trace")) {
					return "trace.def." + aName;
				}
				return "pool.def." + aName;
			} else {
				return aBaseName + '_' + aName;
			}
		}

		/**
		 * Reads xxnum as an int; an empty or unparsable value gives 0, which appendNumInstance
		 * treats as no number, so xxnum="abc" leaves the name as it is.
		 */
		private int getNumInstance(Element aPoolDefElmt) {
			String wNumInstance = aPoolDefElmt.getAttribute(ATTR_NUMXX);
			if (wNumInstance.length() == 0) {
				return 0;
			}
			try {
				return Integer.parseInt(wNumInstance);
			} catch (Throwable e) {
				return 0;
			}
		}

		/**
		 * Emits the parameters for one element, then recurses into its children with this
		 * element's flat name as their base. An element without attributes contributes its text;
		 * an element with attributes contributes one parameter per attribute, and its own text is
		 * not emitted.
		 */
		public void readElement(int aLevel, Element aPoolDefElmt, String aBaseName) throws Exception {
			String wNewName = getElementName(aLevel, aBaseName, aPoolDefElmt.getNodeName());
			// create console parameter for node
			if (!aPoolDefElmt.hasAttributes()) {
				String wValue = CXDomUtils.getTextNode(aPoolDefElmt);
				// A parameter is written only when the text is non-empty after cleanStartOfString.
				if (CStringFacilities.cleanStartOfString(wValue).length() > 0) {
					appendNewConsoleParam(wNewName, wValue);
				}
			} else {
				// Only elements carrying attributes get the instance suffix, and the suffixed name
				// is also the base for their children.
				wNewName = appendNumInstance(wNewName, aPoolDefElmt);
				NamedNodeMap wNamedNodeMap = aPoolDefElmt.getAttributes();
				int wMax = wNamedNodeMap.getLength();
				for (int wI = 0; wI < wMax; wI++) {
					Node wAttributeNode = wNamedNodeMap.item(wI);
					String wAttrName = wAttributeNode.getNodeName();
					// xxnum is already part of the name through appendNumInstance, so it is not
					// emitted again as an attribute parameter.
					if (!wAttrName.equals(ATTR_NUMXX)) {
						String wFullName = getAttributeName(wNewName, wAttrName);
						appendNewConsoleParam(wFullName, CXDomUtils.getTextNode(wAttributeNode));
					}
				}
			}
			// read child
			Element wChild = getFirstChildElmt(aPoolDefElmt);
			if (wChild != null) {
				// Children use the possibly suffixed name as their base, so the paths under
				// chanelxx1 and chanelxx2 stay distinct.
				readElements(aLevel + 1, wChild, wNewName);
			}
		}

		/**
		 * read a list of elements
		 * @param aLevel current deep level
		 * @param aPoolDefElmt first element of this level
		 * @param aBaseName name of first node parrent
		 * @throws Exception
		 */
		private void readElements(int aLevel, Element aPoolDefElmt, String aBaseName) throws Exception {
			while (aPoolDefElmt != null) {
				readElement(aLevel, aPoolDefElmt, aBaseName);
				// The loop ends when getFirstSiblingElmt yields null, so a null start element
				// produces nothing.
				aPoolDefElmt = getFirstSiblingElmt(aPoolDefElmt);
			}
		}
	}

	/**
	 * Rebuilds a pool definition tree from console-format parameters, reversing CConsoleDef. Each
	 * parameter name is split on '_' into nested elements, on '-' into an attribute and on "xx"
	 * into an instance number. The constructor builds the whole tree, and toXml serialises it.
	 */
	class CPoolDef extends CXDomUtils {
		static final String ATTR_NAME       = "name";
		static final String ATTR_XXNUM      = "xxnum";
		/**
		 * Names forced by forceTraceNames onto the trace element and its first and second chanel,
		 * whatever values the request held.
		 */
		static final String CHANEL_ONE_NAME = "POOLGR";
		static final String CHANEL_TWO_NAME = "POOLCN";
		static final String ONE             = "1";
		static final String TAG_CHANEL      = "chanel";
		static final String TAG_TRACE       = "trace";
		static final String TRACECLI_NAME   = "POOL";
		static final String TWO             = "2";
		IXLog               pLog;

		/**
		 * Creation of a pool.def
		 * @param aLog
		 * @param aConsolelDefElmt
		 * @throws Exception
		 */
		CPoolDef(IXLog aLog, Element aConsolelDefElmt) throws Exception {
			pLog = aLog;
			pLog.logBeginStep("init CPoolDef");
			// create pool.def node
			Element wPoolDeflElmt = setRootElmt(TAG_ENTRIES);
			// Only the id attribute is carried over from the console entries; format is not
			// copied.
			wPoolDeflElmt.setAttribute(ATTR_ID, aConsolelDefElmt.getAttribute(ATTR_ID));
			// add console parameter
			Element wParamElmt = getFirstChildElmt(aConsolelDefElmt);
			while (wParamElmt != null) {
				readConsoleParam(wPoolDeflElmt, wParamElmt);
				wParamElmt = getFirstSiblingElmt(wParamElmt);
			}
			// Runs after every parameter has been placed, because the chanel elements it names
			// exist only once their attributes have been added.
			forceTraceNames(wPoolDeflElmt);
			pLog.logEndStep();
		}

		/**
		 * add a node in pool.def tree structure with this text as value and a path for this node with or without attribut
		 * @param aParentElmt
		 * @param aParamName
		 * @param wValue
		 * @throws Exception
		 */
		private void addNodeInPoolDef(Element aParentElmt, String aParamName, String wValue) throws Exception {
			pLog.logBeginStep("addNodeInAwssDef");
			// Example: trace_chanelxx1-level with value 3 first finds or creates trace, then
			// handles chanelxx1-level under it; that part has no '_', so it becomes attribute
			// level="3" on the chanel whose xxnum is 1. Because '_' is tested before '-', a name
			// such as a-b_c is split at the '_' first.
			if (hasSubNodeSep(aParamName)) {
				int wPosSubNodeSep = getPosOfSubNodeSep(aParamName);
				String wFirstLevelNodeName = extractNodeName(aParamName, wPosSubNodeSep);
				Element wParentElmt = createElmtInPoolDef(aParentElmt, wFirstLevelNodeName);
				String wSubLevelName = extractSubLevelName(aParamName, wPosSubNodeSep);
				addNodeInPoolDef(wParentElmt, wSubLevelName, wValue);
			} else {
				if (!hasAttrSep(aParamName)) {
					// With neither separator, the value becomes the text of a child named
					// aParamName, e.g. server with value h gives a server element holding h.
					CXDomUtils.appendTextChildElmt(aParentElmt, aParamName, wValue);
					pLog.logWriteDescr("appendTextChildElmt", aParamName);
				} else {
					// add a attribute
					String wNodeName = extractNodeName(aParamName, getPosOfAttrSep(aParamName));
					// The element is found or created first, so several attributes of the same
					// name and number land on one element.
					Element wParamElmt = createElmtInPoolDef(aParentElmt, wNodeName);
					String wAttrName = extractAttrName(aParamName, getPosOfAttrSep(aParamName));
					wParamElmt.setAttribute(wAttrName, wValue);
					pLog.logWriteDescr("setAttribute", wAttrName);
				}
			}
			pLog.logEndStep();
		}

		/**
		 * create a sub node named aNodeName in aParentElmt or return the existing node
		 * @param aParentElmt
		 * @param aNodeName WARNING POSSIBLY NOT ESCAPED
		 * @return
		 */
		private Element createElmtInPoolDef(Element aParentElmt, String aNodeName) {
			// A name with a number, such as chanelxx2, matches only a chanel child whose xxnum is
			// 2, while a name without one matches the first child with that tag. A newly created
			// child gets xxnum when a number was given.
			String wNum = extractNumFromNodeName(aNodeName);
			aNodeName = removeNumFromNodeName(aNodeName);
			Element wElemnt = null;
			if (wNum == null) {
				wElemnt = getFirstChildElmtByTag(aParentElmt, aNodeName);
			} else {
				wElemnt = getFirstChildElmtByTagAndAttribut(aParentElmt, aNodeName, ATTR_NUMXX, wNum);
			}
			if (wElemnt == null) {
				wElemnt = appendChildElmt(aParentElmt, aNodeName);
				if (wNum != null) {
					wElemnt.setAttribute(ATTR_NUMXX, wNum);
				}
				pLog.logWriteDescr("appendChildElmt", aNodeName);
			}
			return wElemnt;
		}

		private String extractAttrName(String aConsoleParamName, int aPos) {
			return aConsoleParamName.substring(aPos + 1);
		}

		private String extractNodeName(String aConsoleParamName, int aPos) {
			return aConsoleParamName.substring(0, aPos);
		}

		/**
		 * search the number to add in the node name<br>
		 * the number is separate by <b>xx</b>
		 * @param aNodeName
		 * @return
		 */
		private String extractNumFromNodeName(String aNodeName) {
			// Everything after the first xx is taken as the number, e.g. chanelxx12 gives 12; a
			// name without xx gives null.
			String wNum = null;
			int wPos = aNodeName.indexOf(NOD_NUM_SEP);
			if (wPos != -1) {
				wNum = aNodeName.substring(wPos + NOD_NUM_SEP.length());
			}
			return wNum;
		}

		/**
		 * Splits the same way as extractAttrName but at the '_' position, e.g.
		 * trace_chanelxx1-level with position 5 gives chanelxx1-level.
		 */
		private String extractSubLevelName(String aConsoleParamName, int aPos) {
			return aConsoleParamName.substring(aPos + 1);
		}

		/**
		 * Force the name for trace and his child,<br>
		 * trace name is "POOL"<br>
		 * first chanel is POOLGR<br>
		 * second chanel is POOLCN<br>
		 * @param aPoolDeflElmt
		 */
		private void forceTraceNames(Element aPoolDeflElmt) {
			pLog.logBeginStep("forceTraceNames");
			Element wTraceElmt = getFirstChildElmtByTag(aPoolDeflElmt, TAG_TRACE);
			if (wTraceElmt != null) {
				wTraceElmt.setAttribute(ATTR_NAME, TRACECLI_NAME);
				// set first chanel name
				Element wChanelUnElemt = getFirstDescElmtByTagAndAttribut(wTraceElmt, TAG_CHANEL, ATTR_XXNUM, ONE);
				if (wChanelUnElemt != null) {
					wChanelUnElemt.setAttribute(ATTR_NAME, CHANEL_ONE_NAME);
				} else {
					pLog.logWrite("Can't find node <chanel xxnum=\"1\" ... >");
				}
				// set second chanel name
				Element wChanelDeuxElemt = getFirstDescElmtByTagAndAttribut(wTraceElmt, TAG_CHANEL, ATTR_XXNUM, TWO);
				if (wChanelDeuxElemt != null) {
					wChanelDeuxElemt.setAttribute(ATTR_NAME, CHANEL_TWO_NAME);
				} else {
					pLog.logWrite("Can't find node <chanel xxnum=\"2\" ... >");
				}
			} else {
				pLog.logWrite("Can't find node <trace  ... >");
			}
			pLog.logEndStep();
		}

		private int getPosOfAttrSep(String aConsoleParamName) {
			return aConsoleParamName.indexOf('-');
		}

		private int getPosOfSubNodeSep(String aConsoleParamName) {
			return aConsoleParamName.indexOf('_');
		}

		private boolean hasAttrSep(String aConsoleParamName) {
			return getPosOfAttrSep(aConsoleParamName) > -1;
		}

		private boolean hasSubNodeSep(String aConsoleParamName) {
			return getPosOfSubNodeSep(aConsoleParamName) > -1;
		}

		/**
		 * add in aPoolDefElmt the content of aParamNode
		 * @param aPoolDefElmt the parent node
		 * @param aParamNode
		 * @throws Exception
		 */
		private void readConsoleParam(Element aPoolDefElmt, Element aParamNode) throws Exception {
			pLog.logBeginStep("readConsoleParam");
			String wParamName = aParamNode.getNodeName();
			// Only the part after the last '.' is kept, so pool.def.server gives server and
			// trace.def.trace_chanelxx1-level gives trace_chanelxx1-level; the trace element is
			// then found again from the first path segment.
			int wPos = wParamName.lastIndexOf('.');
			wParamName = wParamName.substring(wPos + 1);
			String wValue = CXDomUtils.getTextNode(aParamNode);
			CAdminManagerPools.this.logWriteDescr(wParamName, wValue);
			addNodeInPoolDef(aPoolDefElmt, wParamName, wValue);
			pLog.logEndStep();
		}

		private String removeNumFromNodeName(String aNodeName) {
			// Cuts the name at the first xx, the counterpart of extractNumFromNodeName, so
			// chanelxx2 gives chanel.
			int wPos = aNodeName.indexOf(NOD_NUM_SEP);
			if (wPos != -1) {
				aNodeName = aNodeName.substring(0, wPos);
			}
			return aNodeName;
		}

		@Override
		public String toXml() throws Exception {
			return CXDomUtils.toXml(getRootElmt());
		}
	}

	/**
	 * Configuration taken from the config manager at construction; its host, port and paths build
	 * the pools administrator, and isConfigOk gates every action on it.
	 */
	private CAdminConfigAwis       pConfig                = null;

	/**
	 * Built on first use by getPoolsAdministrator and reused for later calls.
	 */
	private CPoolsAdministrator    pPoolsAdministrator    = null;

	/**
	 * File context cast from the admin context, used to locate the current and empty pool
	 * configuration files.
	 */
	private CAdminFileContext      pAdminFileContext;

	public CAdminManagerPools(CAdminContext aEnv) throws Exception {
		// Takes the configuration from the CAdminManagerConfig registered in the context's manager
		// list, so that manager must be present and the cast must hold.
		this(aEnv, //
				((CAdminManagerConfig) aEnv.getListOfManager().getManager(CAdminManagerConfig.class)) //
						.getConfig(false));
	}

	private CAdminManagerPools(CAdminContext aEnv, CAdminConfigAwis aConfig) throws Exception {
		// mgrpools is the identifier passed to the base manager.
		super(aEnv, "mgrpools");
		pConfig = aConfig;
		pAdminFileContext = (CAdminFileContext) aEnv.getFileContext();
	}

	/**
	 * Copies each entries child of a reply into the output admreply. cloneElement targets the
	 * output's owner document, because DOM refuses to append a node that belongs to another
	 * document.
	 */
	private void addEntriesInAdmReplyElmt(Element aOutputPoolsElmt, Element aReceivedPools) {
		logBeginStep("addEntriesInAdmReplyElmt");
		Element wReceivedPool = CXDomUtils.getFirstChildElmtByTag(aReceivedPools, TAG_ENTRIES);
		while (wReceivedPool != null) {
			Element wClonedPool = CXDomUtils.cloneElement(aOutputPoolsElmt.getOwnerDocument(), wReceivedPool, true);
			logWriteDescr("ClonedPool", wClonedPool.getAttribute(ATTR_ALIAS));
			aOutputPoolsElmt.appendChild(wClonedPool);
			logWriteDescr("NbChildPool", CXDomUtils.getNbChildElmtByTag(aOutputPoolsElmt, TAG_ENTRIES));
			wReceivedPool = CXDomUtils.getFirstSiblingElmtByTag(wReceivedPool, TAG_ENTRIES);
		}
		logEndStep();
	}

	/**
	 * Calls the action once with * when any input entries element has id *, and otherwise once per
	 * entries element using its id. In the * case the reply's whole admreply is cloned and
	 * replaces the output element, so callers must use the returned element. With no entries,
	 * isRequestOk adds the poolreq.noid warning and no call is made.
	 */
	private Element callPoolAction(Element aOutputPoolsElmt, IPoolActionCaller aPoolActionCaller, Element aInputDataElmt) throws Exception {
		logBeginStep("callPoolAction");
		if (hasStarPoolId(aInputDataElmt)) {
			logWriteDescr("PoolAlias", STAR_POOL_ID);
			CXDomUtils wXDomUtils = aPoolActionCaller.callPoolAction(STAR_POOL_ID);
			logDom(wXDomUtils);
			aOutputPoolsElmt = CXDomUtils.cloneElement(aOutputPoolsElmt.getOwnerDocument(), getAdmReplyElmt(wXDomUtils), true);
		} else {
			NodeList wPools = aInputDataElmt.getElementsByTagName(TAG_ENTRIES);
			int wNbPools = wPools.getLength();
			if (isRequestOk(wNbPools)) {
				for (int wI = 0; wI < wNbPools; wI++) {
					String wPoolAlias = ((Element) wPools.item(wI)).getAttribute(ATTR_ID);
					logWriteDescr("PoolAlias", wPoolAlias);
					CXDomUtils wXDomUtils = aPoolActionCaller.callPoolAction(wPoolAlias);
					logDom(wXDomUtils);
					addEntriesInAdmReplyElmt(aOutputPoolsElmt, getAdmReplyElmt(wXDomUtils));
				}
			}
		}
		logEndStep();
		return aOutputPoolsElmt;
	}

	/**
	 * create and format a pool.def from aConsoleDef
	 * @param aConsolelDefElmt description of pool
	 * @return the xml representation of a pools.def
	 * @throws Exception
	 */
	private String convertConsoleDefToPoolDef(Element aConsolelDefElmt) throws Exception {
		logBeginStep("convertConsoleDefToPoolDef");
		// CPoolDef builds the tree in its own DOM; only the serialised XML leaves this method.
		CPoolDef wPoolDef = new CPoolDef(getContext().getLog(), aConsolelDefElmt);
		String wXml = wPoolDef.toXml();
		logXml(wXml);
		logEndStep();
		return wXml;
	}

	/**
	 * create all pools in console format<br>
	 * and remove the pools which are not in console format
	 * @param aAdmReply the reply of pooladmin request
	 * @return the aAdmReply with pool in console format
	 * @throws Exception
	 */
	private Element convertPoolDefsToConsoleDefs(Element aAdmReply) throws Exception {
		logBeginStep("convertPoolDefsToConsoleDefs");
		// convert pools def in console def
		NodeList wDefs = aAdmReply.getElementsByTagName(TAG_ENTRIES);
		int wMax = wDefs.getLength();
		for (int wI = 0; wI < wMax; wI++) {
			Element wPoolDefElmt = (Element) wDefs.item(wI);
			logWriteDescr("convert PoolDefs ", wPoolDefElmt.getAttribute(ATTR_ID));
			convertPoolDefToConsoleDef(aAdmReply, wPoolDefElmt);
		}
		// delete pools in awis format
		Element wPoolDefElmt = CXDomUtils.getFirstChildElmt(aAdmReply);
		// wMax and wI serve only the log line below.
		wMax = aAdmReply.getElementsByTagName(TAG_ENTRIES).getLength();
		int wI = 0;
		while (wPoolDefElmt != null) {
			// The next sibling is read before removeChild, which detaches the current element and
			// would lose the link to the rest.
			Element wNexPoolDefElmt = CXDomUtils.getFirstSiblingElmt(wPoolDefElmt);
			if (!wPoolDefElmt.hasAttribute(ATTR_FORMAT)) {
				logWriteDescr("remove PoolDefs ", wPoolDefElmt.getAttribute(ATTR_ID) + ' ' + wI + '/' + wMax);
				aAdmReply.removeChild(wPoolDefElmt);
			}
			wPoolDefElmt = wNexPoolDefElmt;
			wI++;
		}
		logEndStep();
		return aAdmReply;
	}

	/**
	 * convert aPoolDefElmt in console def and append it to aAdmReply
	 * @param aAdmReply
	 * @param aPoolDefElmt
	 * @throws Exception
	 */
	private void convertPoolDefToConsoleDef(Element aAdmReply, Element aPoolDefElmt) throws Exception {
		logBeginStep("convertPoolDefToConsoleDef");
		CConsoleDef wConsoleDef = new CConsoleDef(getContext().getLog(), aPoolDefElmt);
		logXml(wConsoleDef.toXml());
		// importNode copies the console entries into the reply's document, because they were built
		// in the CConsoleDef's own DOM.
		aAdmReply.appendChild(aAdmReply.getOwnerDocument().importNode(wConsoleDef.getRootElmt(), true));
		logEndStep();
	}

	private Element getAdmReplyElmt(CXDomUtils aXDomUtils) {
		// Takes the first admreply descendant of a reply's root; callers pass it on to
		// addEntriesInAdmReplyElmt or cloneElement.
		return CXDomUtils.getFirstDescElmtByTag(aXDomUtils.getRootElmt(), TAG_ADMREPLY);
	}

	private CPoolsAdministrator getPoolsAdministrator() throws Exception {
		// Every caller reaches this only after isConfigOk returned true; the service path is the
		// server virtual path followed by the services path.
		if (pPoolsAdministrator == null) {
			pPoolsAdministrator = new CPoolsAdministrator(getContext(), pConfig.getLocalHost(), pConfig.getTomcatHttpPort(), pConfig.getServerVirtualPath()
					+ pConfig.getServicesPath());
		}
		return pPoolsAdministrator;
	}

	private boolean hasStarPoolId(Element aInputDataElmt) {
		// True when any entries element under the input, at any depth, has id *.
		return CXDomUtils.getFirstDescElmtByTagAndAttribut(aInputDataElmt, TAG_ENTRIES, ATTR_ID, STAR_POOL_ID) != null;
	}

	private boolean isConfigOk() {
		// A failed check adds the cfg.nocfg warning and logs why; the action methods then reply
		// with an empty admreply.
		boolean wIsConfigOk = pConfig.isConfigOk();
		if (!wIsConfigOk) {
			addMsgWarning("cfg.nocfg");
			logWriteDescr("Config.hasParameters=", pConfig.hasParameters());
			logWriteDescr("Config.MustBeReconfig", pConfig.isConfigMustBeReconfig());
		}
		return wIsConfigOk;
	}

	private boolean isRequestOk(int aNbPool) {
		boolean wIsRequestOk = aNbPool > 0;
		if (!wIsRequestOk) {
			addMsgWarning("poolreq.noid");
		}
		return wIsRequestOk;
	}

	private void logDom(CXDomUtils aXDomUtils) {
		// Used only for logging: the reply DOM is serialised and pretty-printed.
		String wXml = CDomFacilities.toXmlSecure(aXDomUtils.getDom());
		CXmlFormater wXmlFormater = new CXmlFormater();
		logWrite(wXmlFormater.format(wXml));
	}

	private void logXml(Element aElmt) throws Exception {
		logXml(CXDomUtils.toXml(aElmt));
	}

	private void logXml(String aXml) {
		logWrite(new CXmlFormater().format(aXml));
	}

	@Override
	public void mgrGetInfo(String aProfileId, Element aElmt) throws Exception {
		logBeginStep("mgrGetInfo - ID=" + getID());
		logEndStep();
	}

	@Override
	public void mgrResetConfig(String aProfileId, CAdminResetVerbs aListOfResetVerb) throws Exception {
		logBeginStep("mgrResetConfig");
		logWriteDescr("mgrId", getID());
		// Only the POOLS reset verb touches the pool configuration file.
		if (aListOfResetVerb.containsVerb(EAdminResetVerbId.POOLS)) {
			cleanAdxPoolConfigFile();
		}
		logEndStep();
	}

	/**
	 * replace the content of the real file with the empty one<br>
	 * set poolsadmin must recreate parameters file
	 * @throws Exception
	 */
	private void cleanAdxPoolConfigFile() throws Exception {
		logBeginStep("cleanAdxPoolConfigFile");
		// Nothing changes unless both the current file and the empty template exist; each missing
		// file is only logged.
		CXFileText wFile = getCurrentAdxPoolConfigFile();
		if (wFile.exists()) {
			CXFileText wEmptyFile = getEmptyAdxPoolConfigFile();
			if (wEmptyFile.exists()) {
				logWrite("Duplicate content of [emptyadxpoolconfig.xml] in [adxpoolconfig_wsvc.xml]");
				wEmptyFile.duplicateIn(wFile, false);
			} else {
				logWrite("File \"emptyadxpoolconfig\" not found - " + wEmptyFile.getAbsolutePath());
			}
		} else {
			logWrite("File \"adxpoolconfig_wsvc\" not found - " + wFile.getAbsolutePath());
		}
		logEndStep();
	}

	private CXFileText getCurrentAdxPoolConfigFile() throws Exception {
		return pAdminFileContext.getCurrentAdxPoolConfigFile(false);
	}

	private CXFileText getEmptyAdxPoolConfigFile() throws Exception {
		return pAdminFileContext.getEmptyAdxPoolConfigFile(false);
	}

	private void poolDefAdd(Element aOutputPoolsElmt, String aPoolAlias, Element aPoolElmt) throws Exception {
		logBeginStep("poolDefAdd");
		// Converts the console entries to a pool definition, sends it under its alias with
		// poolSetDef and copies the reply's entries into the output.
		CXDomUtils wXDomUtils = getPoolsAdministrator().poolSetDef(aPoolAlias, convertConsoleDefToPoolDef(aPoolElmt));
		addEntriesInAdmReplyElmt(aOutputPoolsElmt, getAdmReplyElmt(wXDomUtils));
		logEndStep();
	}

	private void poolDefUpdate(Element aOutputPoolsElmt, String aPoolAlias, Element aPoolElmt) throws Exception {
		logBeginStep("poolDefUpdate");
		// Sends the same poolSetDef request as poolDefAdd; only the logged step name differs.
		CXDomUtils wXDomUtils = getPoolsAdministrator().poolSetDef(aPoolAlias, convertConsoleDefToPoolDef(aPoolElmt));
		addEntriesInAdmReplyElmt(aOutputPoolsElmt, getAdmReplyElmt(wXDomUtils));
		logEndStep();
	}

	/**
	 * Deletes the definition of each requested pool, or of every pool with id *, and appends the
	 * replies under a new admreply.
	 */
	public void poolDelDef(Element aOutputDataElmt, String aProfileId, Element aInputDataElmt) throws Exception {
		logBeginStep("poolDelDef");
		// The output element is handed to setDom before createElmt builds the reply element; each
		// action method keeps this order.
		setDom(aOutputDataElmt);
		Element wOutputPoolsElmt = createElmt(TAG_ADMREPLY);
		if (isConfigOk()) {
			IPoolActionCaller wPoolActionCaller = new IPoolActionCaller() {

				@Override
				public CXDomUtils callPoolAction(String aPoolAlias) throws Exception {
					return CAdminManagerPools.this.getPoolsAdministrator().poolDelDef(aPoolAlias);
				}
			};
			wOutputPoolsElmt = callPoolAction(wOutputPoolsElmt, wPoolActionCaller, aInputDataElmt);
		}
		// The admreply is appended even when the configuration check failed, so the caller always
		// gets one, possibly empty.
		aOutputDataElmt.appendChild(wOutputPoolsElmt);
		logEndStep();
	}

	/**
	 * Reads the definitions, then converts each one to console format and drops the originals, so
	 * the reply holds only format=console entries.
	 */
	public void poolGetDef(Element aOutputDataElmt, String aProfileId, Element aInputDataElmt) throws Exception {
		logBeginStep("poolGetDef");
		setDom(aOutputDataElmt);
		Element wAdmReplyElmt = createElmt(TAG_ADMREPLY);
		if (isConfigOk()) {
			IPoolActionCaller wPoolActionCaller = new IPoolActionCaller() {

				@Override
				public CXDomUtils callPoolAction(String aPoolAlias) throws Exception {
					return CAdminManagerPools.this.getPoolsAdministrator().poolGetDef(aPoolAlias);
				}
			};
			// Generate all pool def
			wAdmReplyElmt = callPoolAction(wAdmReplyElmt, wPoolActionCaller, aInputDataElmt);
			// Convert pool def to console def
			wAdmReplyElmt = convertPoolDefsToConsoleDefs(wAdmReplyElmt);
		}
		aOutputDataElmt.appendChild(wAdmReplyElmt);
		logEndStep();
	}

	public void poolGetInfos(Element aOutputDataElmt, String aProfileId, Element aInputDataElmt) throws Exception {
		logBeginStep("poolGetInfos");
		setDom(aOutputDataElmt);
		Element wOutputPoolsElmt = createElmt(TAG_ADMREPLY);
		if (isConfigOk()) {
			IPoolActionCaller wPoolActionCaller = new IPoolActionCaller() {

				@Override
				public CXDomUtils callPoolAction(String aPoolAlias) throws Exception {
					return CAdminManagerPools.this.getPoolsAdministrator().poolGetInfos(aPoolAlias);
				}
			};
			wOutputPoolsElmt = callPoolAction(wOutputPoolsElmt, wPoolActionCaller, aInputDataElmt);
		}
		aOutputDataElmt.appendChild(wOutputPoolsElmt);
		logEndStep();
	}

	public void poolGetState(Element aOutputDataElmt, String aProfileId, Element aInputDataElmt) throws Exception {
		logBeginStep("poolGetState");
		setDom(aOutputDataElmt);
		Element wOutputPoolsElmt = createElmt(TAG_ADMREPLY);
		if (isConfigOk()) {
			IPoolActionCaller wPoolActionCaller = new IPoolActionCaller() {

				@Override
				public CXDomUtils callPoolAction(String aPoolAlias) throws Exception {
					return CAdminManagerPools.this.getPoolsAdministrator().poolGetState(aPoolAlias);
				}
			};
			wOutputPoolsElmt = callPoolAction(wOutputPoolsElmt, wPoolActionCaller, aInputDataElmt);
		}
		aOutputDataElmt.appendChild(wOutputPoolsElmt);
		logEndStep();
	}

	public void poolGetVers(Element aOutputDataElmt, String aProfileId, Element aInputDataElmt) throws Exception {
		logBeginStep("poolGetVers");
		setDom(aOutputDataElmt);
		Element wOutputPoolsElmt = createElmt(TAG_ADMREPLY);
		if (isConfigOk()) {
			IPoolActionCaller wPoolActionCaller = new IPoolActionCaller() {

				@Override
				public CXDomUtils callPoolAction(String aDummy) throws Exception {
					return CAdminManagerPools.this.getPoolsAdministrator().poolGetVers();
				}
			};
			wOutputPoolsElmt = callPoolAction(wOutputPoolsElmt, wPoolActionCaller, aInputDataElmt);
		}
		aOutputDataElmt.appendChild(wOutputPoolsElmt);
		logEndStep();
	}

	public void poolLock(Element aOutputDataElmt, String aProfileId, Element aInputDataElmt) throws Exception {
		logBeginStep("poolLock");
		setDom(aOutputDataElmt);
		Element wOutputPoolsElmt = createElmt(TAG_ADMREPLY);
		if (isConfigOk()) {
			IPoolActionCaller wPoolActionCaller = new IPoolActionCaller() {

				@Override
				public CXDomUtils callPoolAction(String aPoolAlias) throws Exception {
					return CAdminManagerPools.this.getPoolsAdministrator().poolLock(aPoolAlias);
				}
			};
			wOutputPoolsElmt = callPoolAction(wOutputPoolsElmt, wPoolActionCaller, aInputDataElmt);
		}
		aOutputDataElmt.appendChild(wOutputPoolsElmt);
		logEndStep();
	}

	/**
	 * Allow creation of pool on this server with a request like
	 * http://[server]:[port]?request=setdef&format=console<br>
	 * the content of the request look like<br>
	 * <b>&lt;request reqid="setdef" format="console" track="yes"></b><br>
	 * &nbsp&nbsp &nbsp&nbsp<b>&lt;entries id="MYTSOL/M-MYPROV/X-z203.0.113.10/IM-80/"></b><br>
	 * &nbsp&nbsp &nbsp&nbsp &nbsp&nbsp&nbsp&nbsp<b>&lt;pool></b><br>
	 * &nbsp&nbsp &nbsp&nbsp &nbsp&nbsp&nbsp&nbsp<b>&lt;server></b> ....<b>&lt;/server></b><br>
	 * &nbsp&nbsp &nbsp&nbsp &nbsp&nbsp&nbsp&nbsp<b>&lt;port></b> ....<b>&lt;/port></b><br>
	 * <br>
	 * &nbsp&nbsp &nbsp&nbsp &nbsp&nbsp&nbsp&nbsp....<br>
	 * <br>
	 * &nbsp&nbsp &nbsp&nbsp &nbsp&nbsp&nbsp&nbsp <b>&lt;diagnostic>  &lt;description></b> ....<b>&lt;/description> &lt;/diagnostic></b><br>
	 * &nbsp&nbsp &nbsp&nbsp &nbsp&nbsp&nbsp&nbsp<b>&lt;/pool></b><br>
	 * &nbsp&nbsp &nbsp&nbsp<b>&lt;/entries></b><br>
	 * <b>&lt;/request></b></b><br>
	 * 
	 * @param aOutputDataElmt
	 * @param aProfileId
	 * @param aInputDataElmt
	 * @throws Exception
	 */
	public void poolSetDef(Element aOutputDataElmt, String aProfileId, Element aInputDataElmt) throws Exception {
		logBeginStep("poolSetDef");
		// Duplicate aliases are checked before the configuration and before any request goes out,
		// so one duplicate aborts the whole setdef.
		validDefs(aInputDataElmt);
		setDom(aOutputDataElmt);
		Element wOutputPoolsElmt = createElmt(TAG_ADMREPLY);
		if (isConfigOk()) {
			if (hasStarPoolId(aInputDataElmt)) {
				CAdminError.errPost(getContext().getResources(), "err.poolreq.starid");
			}
			// with a setdef as input the awiscfg must call a getdef
			@SuppressWarnings("null")
			CXDomUtils wCurrentDefs = getPoolsAdministrator().poolGetDef(STAR_POOL_ID);
			@SuppressWarnings("null")
			Element wAdmReply = CXDomUtils.getFirstDescElmtByTag(wCurrentDefs.getRootElmt(), TAG_ADMREPLY);
			// get pools defs received
			NodeList wReceivedEntriesDefs = aInputDataElmt.getElementsByTagName(TAG_ENTRIES);
			int wNbReceivedPoolDefs = wReceivedEntriesDefs.getLength();
			logWriteDescr("NbReceivedPoolDefs", wNbReceivedPoolDefs);
			if (isRequestOk(wNbReceivedPoolDefs)) {
				for (int wI = 0; wI < wNbReceivedPoolDefs; wI++) {
					Element wEntriesElmt = (Element) wReceivedEntriesDefs.item(wI);
					String wEntriesId = wEntriesElmt.getAttribute(ATTR_ID);
					logWriteDescr("ReceivedEntriesDef(" + wI + ")", wEntriesId);
					logXml(wEntriesElmt);
					// A missing admreply in the current definitions counts as no existing pools,
					// so every received entry is added.
					if ((wAdmReply == null) || (CXDomUtils.getFirstDescElmtByTagAndAttribut(wAdmReply, TAG_ENTRIES, ATTR_ID, wEntriesId) == null)) {
						poolDefAdd(wOutputPoolsElmt, wEntriesId, wEntriesElmt);
					} else {
						poolDefUpdate(wOutputPoolsElmt, wEntriesId, wEntriesElmt);
					}
				}
			}
		}
		aOutputDataElmt.appendChild(wOutputPoolsElmt);
		logEndStep();
	}

	/**
	 * Starts each requested pool, or every pool with *, through the same callPoolAction path as
	 * the other single-request actions.
	 */
	public void poolStart(Element aOutputDataElmt, String aProfileId, Element aInputDataElmt) throws Exception {
		logBeginStep("poolStart");
		setDom(aOutputDataElmt);
		Element wOutputPoolsElmt = createElmt(TAG_ADMREPLY);
		if (isConfigOk()) {
			IPoolActionCaller wPoolActionCaller = new IPoolActionCaller() {

				@Override
				public CXDomUtils callPoolAction(String aPoolAlias) throws Exception {
					return CAdminManagerPools.this.getPoolsAdministrator().poolStart(aPoolAlias);
				}
			};
			wOutputPoolsElmt = callPoolAction(wOutputPoolsElmt, wPoolActionCaller, aInputDataElmt);
		}
		aOutputDataElmt.appendChild(wOutputPoolsElmt);
		logEndStep();
	}

	public void poolStop(Element aOutputDataElmt, String aProfileId, Element aInputDataElmt) throws Exception {
		logBeginStep("poolStop");
		setDom(aOutputDataElmt);
		Element wOutputPoolsElmt = createElmt(TAG_ADMREPLY);
		if (isConfigOk()) {
			IPoolActionCaller wPoolActionCaller = new IPoolActionCaller() {

				@Override
				public CXDomUtils callPoolAction(String aPoolAlias) throws Exception {
					return CAdminManagerPools.this.getPoolsAdministrator().poolStop(aPoolAlias);
				}
			};
			wOutputPoolsElmt = callPoolAction(wOutputPoolsElmt, wPoolActionCaller, aInputDataElmt);
		}
		aOutputDataElmt.appendChild(wOutputPoolsElmt);
		logEndStep();
	}

	public void poolUnLock(Element aOutputDataElmt, String aProfileId, Element aInputDataElmt) throws Exception {
		logBeginStep("poolUnLock");
		setDom(aOutputDataElmt);
		Element wOutputPoolsElmt = createElmt(TAG_ADMREPLY);
		if (isConfigOk()) {
			IPoolActionCaller wPoolActionCaller = new IPoolActionCaller() {

				@Override
				public CXDomUtils callPoolAction(String aPoolAlias) throws Exception {
					return CAdminManagerPools.this.getPoolsAdministrator().poolUnLock(aPoolAlias);
				}
			};
			wOutputPoolsElmt = callPoolAction(wOutputPoolsElmt, wPoolActionCaller, aInputDataElmt);
		}
		aOutputDataElmt.appendChild(wOutputPoolsElmt);
		logEndStep();
	}

	/**
	 * Throws on the first alias seen twice among the received entries, taking the alias from the
	 * text of the first pool.def.alias descendant. Example: if entries A and B both have alias P1,
	 * the exception is thrown when B is reached, and the message names B's solution, folder,
	 * server and port.
	 */
	public void validDefs(Element aInputDataElmt) throws Exception {
		logBeginStep("validDefs");
		HashMap<String, String> wAliases = new HashMap<String, String>();
		// Collect receive defs aliases
		NodeList wReceivedEntriesDefs = aInputDataElmt.getElementsByTagName(TAG_ENTRIES);
		int wNbReceivedPoolDefs = wReceivedEntriesDefs.getLength();
		logWriteDescr("NbReceivedPoolDefs", wNbReceivedPoolDefs);
		if (isRequestOk(wNbReceivedPoolDefs)) {
			for (int wI = 0; wI < wNbReceivedPoolDefs; wI++) {
				Element wEntriesElmt = (Element) wReceivedEntriesDefs.item(wI);
				String wEntriesId = wEntriesElmt.getAttribute(ATTR_ID);
				Element wAliasElmt = CXDomUtils.getFirstDescElmtByTag(wEntriesElmt, TAG_ALIAS);
				String wAlias = CXDomUtils.getTextNode(wAliasElmt);
				logWrite("ReceivedEntriesDef(" + wI + "): EntriesId=[" + wEntriesId + "] Alias=[" + wAlias + ']');
				if (wAliases.containsKey(wAlias)) {
					throwAliasAlreadyExists(wAlias, wEntriesElmt);
				}
				wAliases.put(wAlias, wEntriesId);
			}
		}
		logEndStep();
	}

	/**
	 * Throw an exception for this duplicated alias<br>
	 * The message contains the identifier of the pool
	 * @param aAlias
	 * @param aEntriesElmt
	 * @throws Exception
	 */
	private void throwAliasAlreadyExists(String aAlias, Element aEntriesElmt) throws Exception {
		// build identifier for the bad pool
		String wEntriedIdentifier = buildEntriedIdentifier(aEntriesElmt);
		// get msg
		String wMess = getContext().getResources().getMsgErr("poolreq.setdef.alias.double", aAlias, wEntriedIdentifier);
		logWrite(wMess);
		// throw error
		throw new Exception(wMess);
	}

	private String buildEntriedIdentifier(Element aEntriesElmt) throws Exception {
		// Example: solution S1, folder F1, server srv and port 8080 give S1 / F1 / srv / 8080; a
		// missing element is appended by StringBuffer as the text null.
		StringBuffer wSB = new StringBuffer();
		wSB.append(getEntriesParam(aEntriesElmt, TAG_SOLUTION));
		wSB.append(ID_SEP);
		wSB.append(getEntriesParam(aEntriesElmt, TAG_FOLDER));
		wSB.append(ID_SEP);
		wSB.append(getEntriesParam(aEntriesElmt, TAG_SERVER));
		wSB.append(ID_SEP);
		wSB.append(getEntriesParam(aEntriesElmt, TAG_PORT));
		return wSB.toString();
	}

	private String getEntriesParam(Element aEntriesElmt, String aTagName) throws Exception {
		Element wElmt = CXDomUtils.getFirstDescElmtByTag(aEntriesElmt, aTagName);
		// Returns null when the tag is absent.
		return wElmt != null ? CXDomUtils.getTextNode(wElmt) : null;
	}
}
