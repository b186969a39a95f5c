/*
 * Turns a server reply object into the XML DOM reply sent back to the browser. The main
 * createReply overload builds a root element whose A attribute packs connection number, action id,
 * internal id and status, then appends optional sections in a fixed order: session settings,
 * instances, formats, buttons, ask nodes, reports, status bar, menus, windows, messages and
 * counters. Most sections come from inner traverser classes whose doWhenTraverse callbacks run
 * once per child and write into one shared Document. Window content is built as two parallel
 * trees, data and GUI modifications, level by level: window, screen, data source or left list,
 * line, variable. A failing callback is traced and swallowed, so the other entities still reach
 * the reply.
 */
package com.ixvodex.x3web.wawebserver;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CException;
import com.ixvodex.util.CTraverser;
import com.ixvodex.util.CXDomUtils;
import com.ixvodex.util.CXStringUtils;
import com.ixvodex.util.CXTimer;
import com.ixvodex.util.ITraversable;
import com.ixvodex.util.ITraverser;
import com.ixvodex.util.reply.CReplyMessage;
import com.ixvodex.util.xml.CDomFacilities;
import com.ixvodex.util.xml.CXmlFormater;
import com.ixvodex.x3.comm.client.ixvodex.CIxvodexExecIstArgs;
import com.ixvodex.x3.comm.client.ixvodex.CIxvodexMessage;
import com.ixvodex.x3.comm.client.ixvodex.CIxvodexSpgmResult;
import com.ixvodex.x3.comm.client.ixvodex.CSplashInfos;
import com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiAskOpenFile;
import com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiAskOpenFiles;
import com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiAskUiAction;
import com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiButton;
import com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiButtonsGroup;
import com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiDataSrc;
import com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiDataSrcLine;
import com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiEntity;
import com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiInstance;
import com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiLeftList;
import com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiLeftListHierarchic;
import com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiLeftListLine;
import com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiLeftListLineLevel;
import com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiLeftListLineNode;
import com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiLeftListRecursiv;
import com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiMenu;
import com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiMenuBar;
import com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiMenuItem;
import com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiMessage;
import com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiMessages;
import com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiReport;
import com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiScreen;
import com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiStackedWindow;
import com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiStackedWindows;
import com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiStatusBar;
import com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiStatusIcon;
import com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiVariable;
import com.ixvodex.x3.comm.client.ixvodex.adapi.CX3Reply;
import com.ixvodex.x3.comm.client.ixvodex.adapi.client.CAdapiClient;
import com.ixvodex.x3.comm.client.ixvodex.adapi.client.IAdapiClient;
import com.ixvodex.x3.comm.protocol.CConnectionNodeCounteur;
import com.ixvodex.x3.comm.protocol.CConnectionNodeCounteurs;
import com.ixvodex.x3.comm.protocol.CStructProperty;
import com.ixvodex.x3.formater.IDynamicFormat;
import com.ixvodex.x3web.installparams.CInstallParams;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

public class CRequestReplyBuilder
{
	/**
	 * The constants below are written verbatim as element or attribute names and values in the
	 * reply, so changing one changes the XML the client parses. Several share a value but sit on
	 * different elements: ATT_ID, ATT_BUTTON_ID, ATT_LIGNE_ID and ATT_ICON_ACTION_ID are all "I",
	 * and ATT_MESSAGE_LIBTEXT and ATT_MESSAGE_LIBNUM are both "t" on the C2 and C1 children.
	 */
	static final String ACTION_ID_NOT_OK = "-1";
	private static final String ATT_ACC = "a";
	private static final String ATT_BUTTON_ID = "I";
	private static final String ATT_BUTTON_STATUS = "S";
	private static final String ATT_BUTTONS_BANDEAU_ID = "IH";
	private static final String ATT_BUTTONS_BANDEAU_STATUS = "SH";
	private static final String ATT_BUTTONS_BAS_ID = "IB";
	private static final String ATT_BUTTONS_BAS_STATUS = "SB";
	private static final String ATT_BUTTONS_DROIT_ID = "ID";
	private static final String ATT_BUTTONS_DROIT_LIBS = "ld";
	private static final String ATT_BUTTONS_DROIT_STATUS = "SD";
	private static final String ATT_BUTTONS_MENU_ID = "IM";
	private static final String ATT_BUTTONS_MENU_STATUS = "SM";
	private static final String ATT_CURRENT_IST = "C";
	private static final String ATT_CURRENT_IST_FORMAT = "IstFmt";
	private static final String ATT_CURRENT_IST_STATE = "IstState";
	static final String ATT_DOUBLE_COUNTER_ADOID = "adoId";
	static final String ATT_DOUBLE_COUNTER_ADXID = "adxId";
	static final String ATT_DOUBLE_COUNTER_COLOR = "color";
	static final String ATT_DOUBLE_COUNTER_FORMAT = "format";
	static final String ATT_DOUBLE_COUNTER_STATE = "state";
	static final String ATT_DOUBLE_COUNTER_STYLE = "style";
	static final String ATT_DOUBLE_COUNTER_TITLE = "title";
	static final String ATT_DOUBLE_COUNTER_VALUE = "value";
	private static final String ATT_DS_COMPLEMENT_LOAD = "complement_load";
	private static final String ATT_DS_IMAGE_COPY = "ImageCopy";
	private static final String ATT_DS_LINES_MODIFIED = "m";
	private static final String ATT_DS_NB_LINES_PARTIAL = "NbLinesPartial";
	private static final String ATT_DS_NB_LINES_TOTAL = "NbLinesTotal";
	private static final String ATT_DS_PARTIAL_LOAD = "partial_load";
	private static final String ATT_DS_REBIND_COPY = "RebindCopy";
	private static final String ATT_DYNAMIC_FORMAT_COMPLEMENT = "C";
	private static final String ATT_DYNAMIC_FORMAT_SUBRYPE = "S";
	private static final String ATT_DYNAMIC_FORMAT_TYPE = "T";
	static final String ATT_EXEC_ELAPSE_DURATION = "exec_duration";
	private static final String ATT_ICON_ACTION_ID = "I";
	private static final String ATT_ICON_IMG_ID = "IC";
	private static final String ATT_ICON_MODIFIED = "m";
	private static final String ATT_ICON_VISIBLE = "S";
	private static final String ATT_ICONE = "ico";
	private static final String ATT_ID = "I";
	private static final String ATT_IST_ERRFLAG = "error";
	private static final String ATT_IST_ERRMESS = "errormess";
	private static final String ATT_IST_ERRTYP = "errortyp";
	private static final String ATT_IST_FORMAT = "format";
	private static final String ATT_IST_IST = "C";
	private static final String ATT_IST_ISTFORMAT = "IstFmt";
	private static final String ATT_IST_ROUGHVALUE = "roughvalue";
	private static final String ATT_IST_WHICH = "which";
	private static final String ATT_LIB = "l";
	private static final String ATT_LIGNE_ID = "I";
	private static final String ATT_LL_EMPTY = "llEmpty";
	private static final String ATT_LL_FORMAT = "llFormat";
	private static final String ATT_LL_IMAGE_COPY = "ImageCopy";
	private static final String ATT_LL_YES = "llType";
	private static final String ATT_MAIN_REPLY_ATTRIBUTS = "A";
	private static final String ATT_MENU_PERE = "F";
	private static final String ATT_MESSAGE_ACTION = "affsyncaction";
	static final String ATT_MESSAGE_APPRCHX = "appchoix";
	static final String ATT_MESSAGE_DEFBTN = "D";
	static final String ATT_MESSAGE_LIBNUM = "t";
	static final String ATT_MESSAGE_LIBTEXT = "t";
	static final String ATT_MESSAGE_MAXSLEEP = "O";
	private static final String ATT_MESSAGE_TYPE = "T";
	private static final String ATT_MODIF_CHOICES = "desabled_choices";
	private static final String ATT_MODIF_COLOR = "c";
	private static final String ATT_MODIF_FORMAT = "f";
	private static final String ATT_MODIF_STATE = "s";
	private static final String ATT_MODIF_STYLE = "style";
	private static final String ATT_MODIF_TITLE = "t";
	private static final String ATT_MVT = "m";
	static final String ATT_NOTDIFF_COUNTER_VALUE = "notdiff";
	private static final String ATT_OPEN_COMPLEMENT = "I";
	private static final String ATT_RNG = "r";
	private static final String ATT_SERVER_ELAPSE_DURATION = "server_duration";
	static final String ATT_SESSION_HTTP = "H";
	private static final String ATT_STATUS_TEXT_ONE = "text1";
	private static final String ATT_STATUS_TEXT_TWO = "text2";
	private static final String ATT_STAY_COMMAND_MODE = "mc";
	/**
	 * Boolean attributes are always written as one of these two strings by the boolean
	 * addAttribute overload, so a true flag reaches the client as "1".
	 */
	public static final String ATT_VALUE_NON = "0";
	public static final String ATT_VALUE_OUI = "1";
	private static final String ATT_WINDOW_FUNC = "function";
	private static final String ATT_WINDOW_ID = "W";
	private static final String ATT_WINDOW_MODEL = "window_model";
	private static final String ATT_WINDOW_NCO = "window_nco";
	private static final String ATT_WINDOW_NLI = "window_nli";
	private static final String ATT_WINDOW_OPEN = "O";
	private static final String ATT_WINDOW_SHOW_SCREEN = "num_screen_to_show";
	private static final String ATT_WINDOW_TIMESTAMP = "window_stamp";
	private static final String ATT_WINDOW_TYPE = "window_type";
	private static final String ATT_XID = "X";
	static final String DEFAULT_MESSAGE_TITLE = "";
	private static final String FALG_YES = "yes";
	static final String LIB_BROWSER_VALUE = "BrowserValue";
	static final String LIB_DELTA_FROM_INIT = "DeltaFromInit";
	static final String LIB_HAS_GUIMOD = "hasGuiMod.";
	static final String LIB_HAS_GUIMOD_ATTR = "buildGuiModAttr";
	static final String LIB_HAS_GUIMOD_COLOR = "isModifiedColor";
	static final String LIB_HAS_GUIMOD_FORMAT = "isFormatModified";
	static final String LIB_HAS_GUIMOD_STATE = "isModifiedState";
	static final String LIB_HAS_GUIMOD_STYLE = "isModifiedStyle";
	static final String LIB_HAS_GUIMOD_TITLE = "isModifiedTitle";
	static final String LIB_HAS_MODIF = "hasValMod.";
	static final String LIB_ID = "Id";
	private static final String LIB_METHO_BSPR = "buildSubReplySpgm";
	static final String LIB_METHOD_BUILDGUIMOD = "buildGuiMod";
	static final String LIB_METHOD_DOWHENTRAVERSE = "doWhenTraverse";
	static final String LIB_NODE_VARIABLE = "Var";
	static final String LIB_WITH_DOUBLE_COUNTER = "WithDoubleCounter";
	static final String LIB_WITH_NODE_COUNTER = "WithNodeCounter";
	static final String LIB_X3TYP = "X3Typ";
	static final String NODE_ADX_FOLDER = "FOLD";
	static final String NODE_ADX_MAINRUNTIME = "MAINRUNTIME";
	static final String NODE_ADX_PRODUCT = "PROD";
	static final String NODE_ADX_THEME = "THEME";
	static final String NODE_ASK = "ask";
	static final String NODE_BRANCH_LABEL = "n1";
	private static final String NODE_BUTTON = "B";
	private static final String NODE_BUTTONS_LIST = "BS";
	static final String NODE_CLOSE_SESSION = "close_session";
	static final String NODE_COUNTER = "node";
	static final String NODE_COUNTER_NODEID = "id";
	static final String NODE_COUNTERS = "nodecounters";
	static final String NODE_COUNTERS_BUILD_DURATION = "BuildDuration";
	static final String NODE_COUNTERS_DISPATCH_DURATION = "DispatchDuration";
	static final String NODE_COUNTERS_ELAPSED = "ElapsedDuration";
	static final String NODE_COUNTERS_ID = "Id";
	static final String NODE_COUNTERS_NB = "Nb";
	static final String NODE_COUNTERS_NBSEG = "NbSegments";
	static final String NODE_COUNTERS_NBSEG_DNODE = "NbDoubleNode";
	static final String NODE_COUNTERS_NBSEG_LERR = "NbLogicalErr";
	static final String NODE_COUNTERS_NULL_SIZE = "NullBytes";
	static final String NODE_COUNTERS_SIZE = "Size";
	static final String NODE_COUNTERS_WAIT_BEFORE = "WaitBefore";
	static final String NODE_COUNTERS_WAIT_BETWEEN = "WaitBetween";
	private static final String NODE_DATA = "D";
	private static final String NODE_DATASOURCE = "ds";
	static final String NODE_DIAG_CONTROLER = "DIAG";
	static final String NODE_DOUBLE_COUNTER = "doublecounter";
	static final String NODE_DOUBLE_COUNTERS = "doublecounters";
	private static final String NODE_DYNAMIC_FORMAT = "FD";
	private static final String NODE_DYNAMIC_FORMATS = "FDS";
	private static final String NODE_DYNAMIC_MONTH = "month";
	private static final String NODE_DYNAMIC_MONTHS = "months";
	static final String NODE_END_REPLY = "ENDR";
	static final String NODE_FORMATER = "FORMATER";
	private static final String NODE_GUIMOD = "gui";
	static final String NODE_HTTP_SESSION_ID = "HSID";
	private static final String NODE_IST = "ist";
	static final String NODE_KNBRESEND = "KNBRESEND";
	static final String NODE_KTIMEFORRESEND = "KTIMEFORRESEND";
	static final String NODE_KTIMEFLOWER = "KSPINNINGFLOWER";
	static final String NODE_KTIMEFORRESENDLOST = "KTIMEFORRESENDLOST";
	static final String NODE_KTIMEFORRESENDRES = "KTIMEFORRESENDRES";
	static final String NODE_KTIMEGETMESS = "KTIMEGETMESS";
	static final String NODE_KTIMEGETMESSREPLY = "KTIMEGETMESSREPLY";
	static final String NODE_KTIMEGETMESSREPLYNEXT = "KTIMEGETMESSREPLYNEXT";
	static final String NODE_KTIMEGETMESSREPLYSTART = "KTIMEGETMESSREPLYSTART";
	static final String NODE_LANG = "LANG";
	private static final String NODE_MAIN_REPLY = "RP";
	private static final String NODE_MENU = "MN";
	private static final String NODE_MENU_BAR = "MB";
	private static final String NODE_MENU_ITEM = "MI";
	private static final String NODE_MESSAGE = "M";
	private static final String NODE_MESSAGE_DETAIL = "detail";
	static final String NODE_MESSAGE_LIB = "L1";
	static final String NODE_MESSAGE_LIB_SUITE = "L2";
	static final String NODE_MESSAGE_PROGRESSMAX = "VM";
	static final String NODE_MESSAGE_PROGRESSVAL = "V";
	static final String NODE_MESSAGE_TITLE = "T";
	static final String NODE_MESSAGE_VLCNUM = "C1";
	static final String NODE_MESSAGE_VLCTEXT = "C2";
	static final String NODE_OFFLINE = "offline";
	static final String NODE_OPEN_FILE = "open_file";
	static final String NODE_OPEN_HELP = "open_help";
	static final String NODE_OPEN_SESSION = "open_session";
	static final String NODE_POOLING_INTERVAL = "POOLING_INTERVAL";
	static final String NODE_RECORD_KEYBOARD = "RECORD_KEYBOARD";
	public static final String NODE_RECORD = "r";
	private static final String NODE_REPORT = "REPORTJOB";
	static final String NODE_REPORT_PARAM = "PARAM";
	static final String NODE_REPORT_PARAM_ID = "ID";
	static final String NODE_REPORT_PARAM_VAL = "VALUE";
	static final String NODE_REPORT_PARAMS = "PARAMS";
	private static final String NODE_SCREEN = "scr";
	static final String NODE_SESSION_SETTINGS = "sessionsettings";
	static final String NODE_SOURCE_ADX_PAGES = "X";
	static final String NODE_SOURCE_LOCAL_PAGES = "L";
	static final String NODE_SPLASH = "splash";
	static final String NODE_SPLASH_CLIENT = "client";
	static final String NODE_SPLASH_CLIENT_NUM = "clientnum";
	static final String NODE_SPLASH_DATE_MAX = "validdatemax";
	static final String NODE_SPLASH_DATE_MIN = "validdatemin";
	static final String NODE_SPLASH_DISTRIBUTOR = "distributor";
	static final String NODE_SPLASH_SERIAL_NUM = "serialnum";
	static final String NODE_SPLASH_STRING = "string";
	private static final String NODE_STATUS_BAR = "SB";
	private static final String NODE_STATUS_ICON = "SI";
	private static final String NODE_SUB_REPLY = "R";
	static final String NODE_VIRTPATH_BI = "BI";
	static final String NODE_VIRTPATH_DTD = "DTD";
	static final String NODE_VIRTPATH_PAGE_AND_SOL = "P";
	static final String NODE_VIRTPATH_SESSION = "K";
	static final String NODE_X3FILEVERSION = "x3fileversion";
	/**
	 * Status strings form the fourth field of the root A attribute; createReply chooses between
	 * them from the server reply's isOk result.
	 */
	public static final String STATUS_NOTOK = "0";
	public static final String STATUS_OK = "1";
	/**
	 * Message type codes go into the T attribute of each M element. createReplyError and the
	 * Throwable overload of addMessage use TYPE_MESSAGE_ERR_HTTP2; the invalid-character warning
	 * passes the int 1, which is written as the same text as TYPE_MESSAGE_ERROR.
	 */
	public static final String TYPE_MESSAGE_ERR_HTTP1 = "98";
	public static final String TYPE_MESSAGE_ERR_HTTP2 = "99";
	public static final String TYPE_MESSAGE_ERROR = "1";
	public static final String TYPE_MESSAGE_INFO_ACKNOW = "11";
	public static final String TYPE_MESSAGE_INFO_POPUP = "10";
	public static final String TYPE_MESSAGE_INFO_TEMPON_PROGRESS = "13";
	public static final String TYPE_MESSAGE_INFO_TEMPON_SIMPLE = "12";
	public static final String TYPE_MESSAGE_INFO_TEMPON_VALIDCAR = "14";
	public static final String TYPE_MESSAGE_INFO_WEBADMIN = "15";
	public static final String TYPE_MESSAGE_INFO1 = "4";
	public static final String TYPE_MESSAGE_INTERRUPT = "5";
	public static final String TYPE_MESSAGE_WARNING = "2";
	private static final char VALUES_SEPARATOR = ',';

	/**
	 * Walks the stacked windows and their descendants recursively and mirrors each entity that has
	 * repeated modifications as a doublecounter element holding the counts. Each entity gets its
	 * own traverser instance bound to that entity's element, so nesting in the XML follows nesting
	 * in the entity tree.
	 */
	class CTraverserDoubleCounters extends CTraverser implements ITraverser
	{
		/**
		 * Element that each finished entity node is appended to; child traversers get the entity's
		 * own node here.
		 */
		Node pParentNode;

		CTraverserDoubleCounters(Node aParentNode)
		{
			pParentNode = aParentNode;
		}

		/**
		 * Builds the element detached first and attaches it only at the end, so entities with
		 * nothing to report leave no trace. The returned flag is always false.
		 */
		@Override
		public boolean doWhenTraverse(Object aValue, int aIdx, When aWhen)
		{
			boolean wTraversingState = false;
			CAdapiEntity wEntity = null;
			try
			{
				wEntity = (CAdapiEntity) aValue;
				Node wEntityNode = ceateNode(pParentNode, NODE_DOUBLE_COUNTER);
				// Each counter attribute appears only when its has-multiple test is true; an
				// entity with one color change and three title changes gets only a title
				// attribute.
				if (wEntity.hasMultipleColorModifications())
				{
					addAttribute((Element) wEntityNode, ATT_DOUBLE_COUNTER_COLOR, wEntity.getNbColorModifications());
				}
				if (wEntity.hasMultipleFormatModifications())
				{
					addAttribute((Element) wEntityNode, ATT_DOUBLE_COUNTER_FORMAT, wEntity.getNbFormatModifications());
				}
				if (wEntity.hasMultipleStateModifications())
				{
					addAttribute((Element) wEntityNode, ATT_DOUBLE_COUNTER_STATE, wEntity.getNbStateModifications());
				}
				if (wEntity.hasMultipleStyleModifications())
				{
					addAttribute((Element) wEntityNode, ATT_DOUBLE_COUNTER_STYLE, wEntity.getNbStyleModifications());
				}
				if (wEntity.hasMultipleServerValueModifications())
				{
					addAttribute((Element) wEntityNode, ATT_DOUBLE_COUNTER_VALUE, wEntity.getNbServerValueModifications());
				}
				if (wEntity.hasServerNotDiffValueModifications())
				{
					addAttribute((Element) wEntityNode, ATT_NOTDIFF_COUNTER_VALUE, wEntity.getNbServerNotDiffValueModifications());
				}
				if (wEntity.hasMultipleTitleModifications())
				{
					addAttribute((Element) wEntityNode, ATT_DOUBLE_COUNTER_TITLE, wEntity.getNbTitleModifications());
				}
				// Recursion: children are traversed with a new instance whose parent is this
				// entity's element, so a child with counts keeps this element non-empty even when
				// the entity itself has none.
				if (wEntity instanceof ITraversable)
				{
					((ITraversable) wEntity).traverseChilds(new CTraverserDoubleCounters(wEntityNode));
				}
				// The two id attributes are added only after this test; adding them earlier would
				// make every node have attributes and every entity would be appended.
				if (wEntityNode.hasChildNodes() || wEntityNode.hasAttributes())
				{
					addAttribute((Element) wEntityNode, ATT_DOUBLE_COUNTER_ADXID, wEntity.getAdxId());
					addAttribute((Element) wEntityNode, ATT_DOUBLE_COUNTER_ADOID, wEntity.getEntityId());
					pParentNode.appendChild(wEntityNode);
				}
			} catch (Throwable e)
			{
				// Failure of one entity is traced with its description and swallowed, so the
				// sibling entities are still processed.
				StringBuilder wSB = new StringBuilder();
				wSB.append("doWhenTraverse").append('\t').append('*');
				if (null != wEntity)
				{
					wEntity.addDescrInSB(wSB);
				}
				pTracer.trace(this, wSB, e);
			}
			return wTraversingState;
		}
	}

	/**
	 * Debug traverser used by testTraverseAll at trace level 10: it writes one trace line per
	 * visited object, the full entity id for CAdapiEntity instances and toString() for anything
	 * else.
	 */
	public class CTraverserDump extends CTraverser implements ITraverser
	{
		int pLevel = 0;
		/**
		 * Shadows the enclosing builder's tracer; this traverser writes only to the tracer passed
		 * to its constructor.
		 */
		ITracer pTracer;

		CTraverserDump(ITracer aTracer)
		{
			pTracer = aTracer;
		}

		/**
		 * trace l'identifiant complet si CAdapiEntity, sinon toString()
		 */
		@Override
		public boolean doWhenTraverse(Object aObj, int aIdx, When aWhen)
		{
			boolean wTraversingState = false;
			if (aObj instanceof CAdapiEntity)
			{
				pTracer.trace(aObj, ((CAdapiEntity) aObj).getEntityFullId());
			} else
			{
				pTracer.trace(aObj, aObj.toString());
			}
			return wTraversingState;
		}
	}

	/**
	 * Writes each reply message as an M element under the given root. Messages flagged as
	 * web-server messages are emitted only when logical error details are enabled, and then with
	 * their detail strings as detail children.
	 */
	class CTraverserXmAdapiMessageBuilder extends CTraverser implements ITraverser
	{
		Node pMessBoxNode;

		CTraverserXmAdapiMessageBuilder(Node aMessBoxNode)
		{
			pMessBoxNode = aMessBoxNode;
		}

		@Override
		public boolean doWhenTraverse(Object aValue, int aIdx, When aWhen)
		{
			try
			{
				if (aValue instanceof CAdapiMessage)
				{
					CAdapiMessage wAdapiMessage = (CAdapiMessage) aValue;
					// Web-server messages are not reported to traceRequestActivity, while every
					// other CAdapiMessage is both written and reported.
					if (wAdapiMessage.isWebServerMessage())
					{
						if (pWithLogicalErrDetails)
						{
							Node wMessNode = addMessage(pMessBoxNode, wAdapiMessage);
							wAdapiMessage.traverseChilds(new CTraverserXmlMessDetailsBuilder(wMessNode));
						}
					} else
					{
						addMessage(pMessBoxNode, wAdapiMessage);
						pRequestServer.traceRequestActivity(wAdapiMessage);
					}
				} else
				{
					// Any value that is not a CAdapiMessage is cast to CReplyMessage; another type
					// fails the cast, is traced, and produces no element.
					addMessage(pMessBoxNode, (CReplyMessage) aValue);
				}
			} catch (Throwable e)
			{
				pTracer.trace(this, "doWhenTraverse", e);
			}
			return false;
		}
	}

	/**
	 * Writes one ist element per instance carried by the reply, filtered by window: only instances
	 * whose window index is at or below the target entity's window are written.
	 */
	@SuppressWarnings("unused")
	class CTraverserXmlAdapiInstanceBuilder extends CTraverser implements ITraverser
	{
		Document pDocument;
		Node pFatherNode;
		/**
		 * Zero means no target window is known, and then every instance passes the filter. With a
		 * target in window 2, instances in windows 1 and 2 are written and one in window 3 is
		 * skipped.
		 */
		int pTargetWindowIdx = 0;

		CTraverserXmlAdapiInstanceBuilder(Document aDocument, Node aFatherNode, CAdapiEntity aTargetEntity)
		{
			pDocument = aDocument;
			pFatherNode = aFatherNode;
			initTargetWin(aTargetEntity);
		}

		@Override
		public boolean doWhenTraverse(Object aValue, int aIdx, When aWhen)
		{
			Element wIst;
			try
			{
				CAdapiInstance wAdapiInstance = (CAdapiInstance) aValue;
				if (isInVisibleWindow(wAdapiInstance.getIst().getWin()))
				{
					// Passing no entity means invalid characters may be replaced but no warning
					// message is added for an instance value.
					String wInstanceValue = handleFormatNonXmlCharacter(pDocument.getDocumentElement(), wAdapiInstance.getValue());
					wIst = (Element) addChildNodeWithText(pFatherNode, NODE_IST, wInstanceValue);
					wIst.setAttribute(ATT_IST_WHICH, wAdapiInstance.getKindInString());
					wIst.setAttribute(ATT_IST_IST, wAdapiInstance.getIstInString());
					wIst.setAttribute(ATT_IST_FORMAT, wAdapiInstance.getFormatKindInString());
					wIst.setAttribute(ATT_IST_ISTFORMAT, wAdapiInstance.getFormatInString());
					if (wAdapiInstance.hasRoughValue())
					{
						wIst.setAttribute(ATT_IST_ROUGHVALUE, wAdapiInstance.getRoughValue());
					}
					if (wAdapiInstance.hasException())
					{
						wIst.setAttribute(ATT_IST_ERRFLAG, FALG_YES);
						wIst.setAttribute(ATT_IST_ERRTYP, wAdapiInstance.getExceptionTyp());
						wIst.setAttribute(ATT_IST_ERRMESS, wAdapiInstance.getExceptionMess());
					}
				}
			} catch (Throwable e)
			{
				pTracer.trace(this, "doWhenTraverse", e);
				addChildNodeWithText(pFatherNode, NODE_IST, CException.eInString(e));
			}
			return false;
		}

		/**
		 * Reads the window from the target's ist; with a null target the index stays 0, which
		 * isTargetWinUnknown treats as accept-all.
		 */
		private void initTargetWin(CAdapiEntity aTargetEntity)
		{
			if (null != aTargetEntity)
			{
				pTargetWindowIdx = aTargetEntity.getAdxIst().getWin();
			}
		}

		private boolean isInVisibleWindow(int aAdapiInstanceWinIdx)
		{
			return isTargetWinUnknown() || aAdapiInstanceWinIdx <= pTargetWindowIdx;
		}

		private boolean isTargetWinUnknown()
		{
			return (0 == pTargetWindowIdx);
		}
	}

	/**
	 * Handles one data source of a tabbed screen: it builds a data element named by the source id,
	 * meant for the window data node, and a ds element under the screen's GUI node, then hands
	 * both to CTraverserXmlBuilderDataSrcRec for the lines. The image and rebind choice made here
	 * flows down to every line and variable.
	 */
	class CTraverserXmlBuilderDataSrc extends CTraverserXmlBuilderEntity implements ITraverser
	{
		Node pScreenGuiModNode;
		Node pWinDataNode;

		CTraverserXmlBuilderDataSrc(Node aWinDataNode, Node aScreenGuiModNode)
		{
			pWinDataNode = aWinDataNode;
			pScreenGuiModNode = aScreenGuiModNode;
		}

		/**
		 * Both elements stay detached until the lines are traversed; each is attached only if it
		 * ended up with content, so untouched sources add nothing to the reply.
		 */
		@Override
		public boolean doWhenTraverse(Object aValue, int aIdx)
		{
			boolean wTraversingState = false;
			CAdapiDataSrc wAdapiDataSrc = null;
			try
			{
				wAdapiDataSrc = (CAdapiDataSrc) aValue;
				String wId = wAdapiDataSrc.getId();
				boolean wWantDsImageCopy = wAdapiDataSrc.mustSendImageCopyToBrowser();
				// Rebind is asked only when no image copy is wanted, so at most one of the two
				// flags is true at this point.
				boolean wWantDsRebindCopy = !wWantDsImageCopy ? wAdapiDataSrc.mustSendRebindCopyToBrowser() : false;
				Node wDataSrcDataNode = ceateNode(pWinDataNode, wId);
				// Load attributes are written only for sources where isBlocTableau is true; for
				// others the data element carries only what the lines put in it.
				if (wAdapiDataSrc.isBlocTableau())
				{
					// On a complete load either ImageCopy or RebindCopy is marked (image wins),
					// and the m attribute tells whether lines were added or suppressed.
					if (wAdapiDataSrc.isCompleteLoading())
					{
						if (wWantDsImageCopy)
						{
							addAttribute((Element) wDataSrcDataNode, ATT_DS_IMAGE_COPY, wWantDsImageCopy);
						} else if (wWantDsRebindCopy)
						{
							addAttribute((Element) wDataSrcDataNode, ATT_DS_REBIND_COPY, wWantDsRebindCopy);
						}
						addAttribute((Element) wDataSrcDataNode, ATT_DS_LINES_MODIFIED, wAdapiDataSrc.hasLinesAddedOrSuppressed());
					} else
					{
						// A load that is not complete always forces an image copy, so every
						// non-suppressed line sends its values. The counts go with it, for example
						// NbLinesPartial 50 and NbLinesTotal 200, plus partial_load or else
						// complement_load set to 1.
						wWantDsImageCopy = true;
						addAttribute((Element) wDataSrcDataNode, ATT_DS_IMAGE_COPY, wWantDsImageCopy);
						addAttribute((Element) wDataSrcDataNode, ATT_DS_NB_LINES_PARTIAL, wAdapiDataSrc.getNbPartialLines());
						addAttribute((Element) wDataSrcDataNode, ATT_DS_NB_LINES_TOTAL, wAdapiDataSrc.size());
						if (wAdapiDataSrc.isPartialLoading())
						{
							addAttribute((Element) wDataSrcDataNode, ATT_DS_PARTIAL_LOAD, 1);
						} else
						{
							if (wAdapiDataSrc.isComplementaryLoading())
							{
								addAttribute((Element) wDataSrcDataNode, ATT_DS_COMPLEMENT_LOAD, 1);
							}
						}
					}
				}
				// Created even without GUI changes because line and variable traversers hang their
				// own gui records under it.
				Node wDataSrcGuiModNode = ceateNode(pScreenGuiModNode, NODE_DATASOURCE);
				addAttribute((Element) wDataSrcGuiModNode, ATT_ID, wId);
				boolean wDataSrcHasGuiMod = wAdapiDataSrc.hasGuiModModifications();
				if (wDataSrcHasGuiMod)
				{
					buildGuiMod(wDataSrcGuiModNode, wAdapiDataSrc);
				}
				if (pTracer.traceLevelFilter(9))
				{
					CTraceBuffer wTB = pTracer.popTraceBuffer();
					wTB.appendMethodName("doWhenTraverse");
					wTB.appendDescr(LIB_ID, wAdapiDataSrc.getEntityId());
					wTB.appendDescr(ATT_DS_IMAGE_COPY, wWantDsImageCopy);
					wTB.appendDescr(ATT_DS_REBIND_COPY, wWantDsRebindCopy);
					boolean wHasValMod = wAdapiDataSrc.hasServerValueModification();
					if (wHasValMod)
					{
						wTB.appendDescr(LIB_HAS_MODIF, wHasValMod);
					}
					boolean wHasGuiMod = wAdapiDataSrc.hasGuiModModifications();
					if (wHasGuiMod)
					{
						wTB.appendDescr(LIB_HAS_GUIMOD, wHasGuiMod);
					}
					pTracer.trace(this, 9, wTB);
					pTracer.pushTraceBuffer(wTB);
				}
				// The traversal's result becomes this method's return value, so a line traverser's
				// flag propagates back up to the screen.
				wTraversingState = wAdapiDataSrc.traverseChilds(new CTraverserXmlBuilderDataSrcRec(wDataSrcDataNode, wWantDsImageCopy, wWantDsRebindCopy, wDataSrcGuiModNode));
				if (wDataSrcDataNode.hasChildNodes())
				{
					pWinDataNode.appendChild(wDataSrcDataNode);
				}
				// The GUI element is also marked ImageCopy or RebindCopy so the client applies the
				// GUI changes to the same full copy as the data.
				if (wDataSrcGuiModNode.hasChildNodes() || wDataSrcHasGuiMod)
				{
					if (wWantDsImageCopy)
					{
						addAttribute((Element) wDataSrcGuiModNode, ATT_DS_IMAGE_COPY, wWantDsImageCopy);
					} else if (wWantDsRebindCopy)
					{
						addAttribute((Element) wDataSrcGuiModNode, ATT_DS_REBIND_COPY, wWantDsRebindCopy);
					}
					pScreenGuiModNode.appendChild(wDataSrcGuiModNode);
				}
			} catch (Throwable e)
			{
				StringBuilder wSB = new StringBuilder();
				wSB.append("doWhenTraverse").append('\t').append('*');
				if (null != wAdapiDataSrc)
				{
					wAdapiDataSrc.addDescrInSB(wSB);
				}
				pTracer.trace(this, wSB, e);
			}
			return wTraversingState;
		}
	}

	/**
	 * Handles one line of a data source, building an r record in the data tree and a parallel r
	 * record in the GUI tree, and delegates the line's variables to CTraverserXmlBuilderVar with
	 * the same image and rebind flags.
	 */
	class CTraverserXmlBuilderDataSrcRec extends CTraverserXmlBuilderEntity implements ITraverser
	{
		private final Node pDataSrcDataNode;
		private final Node pDataSrcGuiModNode;
		private final boolean pWantDataSrcImage;
		private final boolean pWantDataSrcRebind;

		CTraverserXmlBuilderDataSrcRec(Node aDataSrcDataNode, boolean aWantDataSrcImage, boolean aWantDataSrcRebind, Node aDataSrcGuiModNode)
		{
			pDataSrcDataNode = aDataSrcDataNode;
			pWantDataSrcImage = aWantDataSrcImage;
			pWantDataSrcRebind = aWantDataSrcRebind;
			pDataSrcGuiModNode = aDataSrcGuiModNode;
		}

		@Override
		public boolean doWhenTraverse(Object aValue, int aIdx)
		{
			boolean wTraversingState = false;
			CAdapiDataSrcLine wDataSrcLine = null;
			try
			{
				wDataSrcLine = (CAdapiDataSrcLine) aValue;
				// When an image copy is sent, a suppressed line produces nothing at all, in either
				// tree.
				if (pWantDataSrcImage && wDataSrcLine.isSuppressed())
				{
					return wTraversingState;
				}
				Node wRecDataNode = ceateNode(pDataSrcDataNode, NODE_RECORD);
				// Lines for which isBlocFiche is true carry no line id; other lines get their
				// 1-based local index, so the third line is sent as I="3".
				if (!wDataSrcLine.isBlocFiche())
				{
					addAttribute((Element) wRecDataNode, ATT_LIGNE_ID, wDataSrcLine.getLocalIndexBaseOneInString());
				}
				addAttribute((Element) wRecDataNode, ATT_MVT, wDataSrcLine.getMvtInString());
				Node wRecGuiModNode = ceateNode(pDataSrcGuiModNode, NODE_RECORD);
				if (!wDataSrcLine.isBlocFiche())
				{
					addAttribute((Element) wRecGuiModNode, ATT_LIGNE_ID, wDataSrcLine.getLocalIndexBaseOneInString());
				}
				boolean wRecordHasGuiMod = wDataSrcLine.hasGuiModModifications();
				if (wRecordHasGuiMod)
				{
					buildGuiMod(wRecGuiModNode, wDataSrcLine);
				}
				if (pTracer.isTraceDebugOn()) // pour perfo, ultra out si desactive
				{
					CTraceBuffer wTB = pTracer.popTraceBuffer();
					wTB.appendMethodName("doWhenTraverse");
					wTB.appendDescr(LIB_ID, wDataSrcLine.getEntityId());
					boolean wHasValMod = wDataSrcLine.hasServerValueModification();
					if (wHasValMod)
					{
						wTB.appendDescr(LIB_HAS_MODIF, wHasValMod);
					}
					boolean wHasGuiMod = wDataSrcLine.hasGuiModModifications();
					if (wHasGuiMod)
					{
						wTB.appendDescr(LIB_HAS_GUIMOD, wHasGuiMod);
					}
					pTracer.trace(this, 9, wTB);
					pTracer.pushTraceBuffer(wTB);
				}
				// Suppressed lines skip their variables, so such a record holds only its movement
				// attribute.
				if (!wDataSrcLine.isSuppressed())
				{
					wTraversingState = wDataSrcLine.traverseChilds(new CTraverserXmlBuilderVar(wRecDataNode, pWantDataSrcImage, pWantDataSrcRebind, wRecGuiModNode, wDataSrcLine.getLocalIndex()));
				}
				// A record is kept when it got variable data and the index is non-negative, or
				// when the line is suppressed, in which case the empty record with its m attribute
				// is still sent.
				if ((wRecDataNode.hasChildNodes() && aIdx > -1) // existeDatas
						|| wDataSrcLine.isSuppressed())
				{
					pDataSrcDataNode.appendChild(wRecDataNode);
				}
				// The GUI record is attached when a variable added a child or the line itself has
				// GUI modifications, even if buildGuiMod wrote no attribute.
				if (wRecGuiModNode.hasChildNodes() || wRecordHasGuiMod)
				{
					pDataSrcGuiModNode.appendChild(wRecGuiModNode);
				}
			} catch (Throwable e)
			{
				StringBuilder wSB = new StringBuilder();
				wSB.append("doWhenTraverse").append('\t').append('*');
				if (null != wDataSrcLine)
				{
					wDataSrcLine.addDescrInSB(wSB);
				}
				pTracer.trace(this, wSB, e);
			}
			return wTraversingState;
		}
	}

	/**
	 * Base for the entity builders: it maps the three-argument traverser callback onto a
	 * two-argument one, ignoring the When phase, and supplies buildGuiMod, which turns an entity's
	 * modified properties into short attributes on a GUI element.
	 */
	abstract class CTraverserXmlBuilderEntity implements ITraverser
	{
		boolean buildGuiMod(Node aGuiModNode, CAdapiEntity aEntity) throws Exception
		{
			return buildGuiMod(aGuiModNode, aEntity, false);
		}

		/**
		 * Returns true if at least one attribute was written. With aDeltaFromInit, color and style
		 * are also written when they merely differ from their initial value, even without a
		 * modification flag; e.g. an unmodified but non-initial color still yields the c attribute
		 * and true. Format is never written here; the variable subclass adds it.
		 */
		boolean buildGuiMod(Node aGuiModNode, CAdapiEntity aEntity, boolean aDeltaFromInit) throws Exception
		{
			boolean wNewAttribute = false;
			if (aEntity.isModifiedTitle())
			{
				addAttribute((Element) aGuiModNode, ATT_MODIF_TITLE, aEntity.getTitle());
				wNewAttribute = true;
			}
			boolean wHasAttModifColor = aEntity.isModifiedColor() || (aDeltaFromInit && !aEntity.isInitialColor());
			if (wHasAttModifColor)
			{
				addAttribute((Element) aGuiModNode, ATT_MODIF_COLOR, aEntity.getColorInString());
				wNewAttribute = true;
			}
			// Field entities are cast to CAdapiVariable; for those where isBlocCell is true no
			// state attribute is written here, while createReply writes the target cell's state on
			// the root instead.
			if (aEntity.isModifiedState())
			{
				if (aEntity.isFieldEntity())
				{
					if (!((CAdapiVariable) aEntity).isBlocCell())
					{
						addAttribute((Element) aGuiModNode, ATT_MODIF_STATE, aEntity.getStateInString());
						wNewAttribute = true;
					}
				} else
				{
					addAttribute((Element) aGuiModNode, ATT_MODIF_STATE, aEntity.getStateInString());
					wNewAttribute = true;
				}
			}
			if (aEntity.isChoicesModified())
			{
				addAttribute((Element) aGuiModNode, ATT_MODIF_CHOICES, aEntity.getListOfDesabledChoices());
				wNewAttribute = true;
			}
			boolean wHasAttModifStyle = aEntity.isStyleModified() || (aDeltaFromInit && !aEntity.isInitialStyle());
			if (wHasAttModifStyle)
			{
				addAttribute((Element) aGuiModNode, ATT_MODIF_STYLE, aEntity.getStyle());
				wNewAttribute = true;
			}
			// The trace reports every test, including the delta-from-initial reason for color and
			// style, at level 9 only.
			if (pTracer.traceLevelFilter(9))
			{
				CTraceBuffer wTB = pTracer.popTraceBuffer();
				wTB.appendMethodName("buildGuiMod");
				wTB.appendDescr(LIB_DELTA_FROM_INIT, aDeltaFromInit);
				wTB.appendDescr(LIB_HAS_GUIMOD_ATTR, wNewAttribute);
				wTB.appendDescr(LIB_HAS_GUIMOD_TITLE, aEntity.isModifiedTitle());
				wTB.appendDescr(LIB_HAS_GUIMOD_COLOR, wHasAttModifColor, aDeltaFromInit && !aEntity.isInitialColor() ? LIB_DELTA_FROM_INIT : null);
				wTB.appendDescr(LIB_HAS_GUIMOD_FORMAT, aEntity.isFormatModified());
				wTB.appendDescr(LIB_HAS_GUIMOD_STATE, aEntity.isModifiedState());
				wTB.appendDescr(LIB_HAS_GUIMOD_STYLE, wHasAttModifStyle, aDeltaFromInit && !aEntity.isInitialStyle() ? LIB_DELTA_FROM_INIT : null);
				pTracer.trace(this, 9, wTB);
				pTracer.pushTraceBuffer(wTB);
			}
			return wNewAttribute;
		}

		/**
		 * Subclasses implement this two-argument form; the When phase is not passed on to them.
		 */
		abstract public boolean doWhenTraverse(Object aValue, int aIdx);

		@Override
		public boolean doWhenTraverse(Object aValue, int aIdx, When aWhen)
		{
			return doWhenTraverse(aValue, aIdx);
		}
	}

	/**
	 * Left-list variant of the data source builder: it reuses the inherited window data and screen
	 * GUI nodes, marks the data element as a left list, and picks one of three line traversers
	 * depending on whether the list is recursive, hierarchic or flat.
	 */
	class CTraverserXmlBuilderLeftList extends CTraverserXmlBuilderDataSrc implements ITraverser
	{
		CTraverserXmlBuilderLeftList(Node aWinDataNode, Node aScreenGuiModNode)
		{
			super(aWinDataNode, aScreenGuiModNode);
		}

		@Override
		public boolean doWhenTraverse(Object aValue, int aIdx)
		{
			boolean wTraversingState = false;
			CAdapiLeftList wAdapiLeftList = null;
			try
			{
				wAdapiLeftList = (CAdapiLeftList) aValue;
				String wId = wAdapiLeftList.getId();
				int wIsHierarchicLevel = 0;
				Node wLeftListDataNode = ceateNode(pWinDataNode, wId);
				// llType is always set to 1, so the data element is identified as a left list even
				// when it holds no lines.
				addAttribute((Element) wLeftListDataNode, ATT_LL_YES, 1);
				if (wAdapiLeftList.isEmpty())
				{
					addAttribute((Element) wLeftListDataNode, ATT_LL_EMPTY, wAdapiLeftList.isEmptyInString());
				}
				// For hierarchic lists the number of key parts becomes the tree depth given to
				// CTraverserXmlBuilderLeftListLineLevel; the cast goes through Object before
				// narrowing.
				if (wAdapiLeftList.isHierarchic())
				{
					addAttribute((Element) wLeftListDataNode, ATT_LL_FORMAT, wAdapiLeftList.getListFormatInString());
					wIsHierarchicLevel = ((CAdapiLeftListHierarchic) (Object) wAdapiLeftList).getNbKeyParts();
				} else
				{
					// For recursive lists ImageCopy is set only when a line was added to an empty
					// list; otherwise no copy mode is sent.
					if (wAdapiLeftList.isRecursive())
					{
						boolean wImageCopy = ((CAdapiLeftListRecursiv) (Object) wAdapiLeftList).hasAddingLineInEmptyList();
						if (wImageCopy)
						{
							addAttribute((Element) wLeftListDataNode, ATT_LL_IMAGE_COPY, wImageCopy);
						}
					}
				}
				Node wLeftListGuiModNode = ceateNode(pScreenGuiModNode, NODE_DATASOURCE);
				addAttribute((Element) wLeftListGuiModNode, ATT_ID, wId);
				boolean wDataSrcHasGuiMod = wAdapiLeftList.hasGuiModModifications();
				if (wDataSrcHasGuiMod)
				{
					buildGuiMod(wLeftListGuiModNode, wAdapiLeftList);
				}
				if (pTracer.traceLevelFilter(9))
				{
					CTraceBuffer wTB = pTracer.popTraceBuffer();
					wTB.appendMethodName("doWhenTraverse");
					wTB.appendDescr(LIB_ID, wAdapiLeftList.getEntityId());
					boolean wHasValMod = wAdapiLeftList.hasServerValueModification();
					if (wHasValMod)
					{
						wTB.appendDescr(LIB_HAS_MODIF, wHasValMod);
					}
					boolean wHasGuiMod = wAdapiLeftList.hasGuiModModifications();
					if (wHasGuiMod)
					{
						wTB.appendDescr(LIB_HAS_GUIMOD, wHasGuiMod);
					}
					pTracer.trace(this, 9, wTB);
					pTracer.pushTraceBuffer(wTB);
				}
				// Recursive lists take precedence over hierarchic ones; a recursive list starts
				// its node traverser at level 1.
				if (wAdapiLeftList.isRecursive())
				{
					wTraversingState = wAdapiLeftList.traverseChilds(new CTraverserXmlBuilderLeftListLineNode(wLeftListDataNode, wLeftListGuiModNode, 1));
				} else
				{
					if (wAdapiLeftList.isHierarchic())
					{
						wTraversingState = wAdapiLeftList
								.traverseChilds(new CTraverserXmlBuilderLeftListLineLevel(wLeftListDataNode, wIsHierarchicLevel, wLeftListGuiModNode));
					} else
					{
						wTraversingState = wAdapiLeftList.traverseChilds(new CTraverserXmlBuilderLeftListLine(wLeftListDataNode, wLeftListGuiModNode));
					}
				}
				// A list whose lines were added or suppressed is sent even with no child data, so
				// a list that became empty still reaches the client with its llEmpty flag.
				if (wLeftListDataNode.hasChildNodes() || wAdapiLeftList.hasLinesAddedOrSuppressed())
				{
					pWinDataNode.appendChild(wLeftListDataNode);
				}
				if (wLeftListGuiModNode.hasChildNodes() || wDataSrcHasGuiMod)
				{
					pScreenGuiModNode.appendChild(wLeftListGuiModNode);
				}
			} catch (Throwable e)
			{
				StringBuilder wSB = new StringBuilder();
				wSB.append("doWhenTraverse").append('\t').append('*');
				if (null != wAdapiLeftList)
				{
					wAdapiLeftList.addDescrInSB(wSB);
				}
				pTracer.trace(this, wSB, e);
			}
			return wTraversingState;
		}
	}

	/**
	 * Handles one line of a flat left list: r records in both trees carrying the 1-based line id,
	 * with variables written by CTraverserXmlBuilderVar without image or rebind mode.
	 */
	@SuppressWarnings("unused")
	class CTraverserXmlBuilderLeftListLine extends CTraverserXmlBuilderEntity implements ITraverser
	{
		Node pDataSrcDataNode;
		Node pDataSrcGuiModNode;

		CTraverserXmlBuilderLeftListLine(Node aDataSrcDataNode, Node aDataSrcGuiModNode)
		{
			pDataSrcDataNode = aDataSrcDataNode;
			pDataSrcGuiModNode = aDataSrcGuiModNode;
		}

		@Override
		public boolean doWhenTraverse(Object aValue, int aIdx)
		{
			boolean wTraversingState = false;
			CAdapiLeftListLine wLeftListLine = null;
			try
			{
				wLeftListLine = (CAdapiLeftListLine) aValue;
				Node wRecDataNode = ceateNode(pDataSrcDataNode, NODE_RECORD);
				addAttribute((Element) wRecDataNode, ATT_LIGNE_ID, wLeftListLine.getLocalIndexBaseOneInString());
				Node wRecGuiModNode = ceateNode(pDataSrcGuiModNode, NODE_RECORD);
				addAttribute((Element) wRecGuiModNode, ATT_LIGNE_ID, wLeftListLine.getLocalIndexBaseOneInString());
				boolean wRecordHasGuiMod = wLeftListLine.hasGuiModModifications();
				if (wRecordHasGuiMod)
				{
					buildGuiMod(wRecGuiModNode, wLeftListLine);
				}
				if (pTracer.traceLevelFilter(9))
				{
					CTraceBuffer wTB = pTracer.popTraceBuffer();
					wTB.appendMethodName("doWhenTraverse");
					wTB.appendDescr(LIB_ID, wLeftListLine.getEntityId());
					boolean wHasValMod = wLeftListLine.hasServerValueModification();
					if (wHasValMod)
					{
						wTB.appendDescr(LIB_HAS_MODIF, wHasValMod);
					}
					boolean wHasGuiMod = wLeftListLine.hasGuiModModifications();
					if (wHasGuiMod)
					{
						wTB.appendDescr(LIB_HAS_GUIMOD, wHasGuiMod);
					}
					pTracer.trace(this, 9, wTB);
					pTracer.pushTraceBuffer(wTB);
				}
				// The three-argument constructor leaves image and rebind off, so only variables
				// whose server value changed send data.
				wTraversingState = wLeftListLine.traverseChilds(new CTraverserXmlBuilderVar(wRecDataNode, wRecGuiModNode, wLeftListLine.getLocalIndex()));
				// As in the data source case, the data record is kept only if some variable
				// produced data and the index is non-negative.
				if (wRecDataNode.hasChildNodes() && aIdx > -1)
				{
					pDataSrcDataNode.appendChild(wRecDataNode);
				}
				if (wRecGuiModNode.hasChildNodes() || wRecordHasGuiMod)
				{
					pDataSrcGuiModNode.appendChild(wRecGuiModNode);
				}
			} catch (Throwable e)
			{
				StringBuilder wSB = new StringBuilder();
				wSB.append("doWhenTraverse").append('\t').append('*');
				if (null != wLeftListLine)
				{
					wLeftListLine.addDescrInSB(wSB);
				}
				pTracer.trace(this, wSB, e);
			}
			return wTraversingState;
		}
	}

	/**
	 * Builds hierarchic left lists as nested r elements, one level per key part. pBranchKeys and
	 * pBranchNodes hold the branch path of the previous line and persist across callbacks of one
	 * list, so consecutive lines sharing leading keys share branch elements.
	 */
	@SuppressWarnings("unused")
	class CTraverserXmlBuilderLeftListLineLevel extends CTraverserXmlBuilderLeftListLine implements ITraverser
	{
		static final String LIB_LAST_LEVEL = "LastLevel";
		static final String LIB_MAX_LEVEL = "MaxLevel";
		static final String LIB_METHOD_BUILDHDATANODES = "buildHiDataNodes";

		/**
		 * Index i holds the key and element of the open branch at depth i; null means no branch is
		 * open there.
		 */
		String[] pBranchKeys = null;
		Node[] pBranchNodes = null;

		CTraverserXmlBuilderLeftListLineLevel(Node aDataSrcDataNode, int aHierachicLevel, Node aDataSrcGuiModNode)
		{
			super(aDataSrcDataNode, aDataSrcGuiModNode);
			pBranchNodes = new Node[aHierachicLevel];
			pBranchKeys = new String[aHierachicLevel];
		}

		/**
		 * Records the key, creates an r element whose n1 child holds the label, and attaches it
		 * either to the data element (depth 0) or to the open branch one level up. Deeper levels
		 * are cleared so the next line rebuilds them. With depth 2 and lines (A,x), (A,y), (B,x):
		 * A and x are built; then only y under A; then B and a new x under B.
		 */
		Node buildHiDataNode(int aKeyPartLevel, String aKey, String aLib)
		{
			pBranchKeys[aKeyPartLevel] = aKey;
			Node wBranchNode = ceateNode(pDataSrcDataNode, NODE_RECORD);
			Node wColumNode = addChildNode(wBranchNode, NODE_BRANCH_LABEL);
			setNodeTextValue(wColumNode, aLib);
			pBranchNodes[aKeyPartLevel] = wBranchNode;
			if (aKeyPartLevel == 0)
			{
				pDataSrcDataNode.appendChild(wBranchNode);
			} else
			{
				pBranchNodes[aKeyPartLevel - 1].appendChild(wBranchNode);
			}
			int wMax = pBranchKeys.length;
			for (int wI = aKeyPartLevel + 1; wI < wMax; wI++)
			{
				pBranchKeys[wI] = null;
				pBranchNodes[wI] = null;
			}
			return wBranchNode;
		}

		/**
		 * Compares each key part of the line with the open branch at that level and builds a new
		 * branch where it differs. Only the branch at the last level gets the line id, so leaves
		 * point to lines and upper levels are labels.
		 */
		void buildHiDataNodes(CAdapiLeftListLineLevel aLeftListLineLevel)
		{
			if (!aLeftListLineLevel.isEntrySup())
			// rien si entree superieure
			{
				int wMax = pBranchKeys.length;
				int wLastLevel = wMax - 1;

				if (pTracer.traceLevelFilter(9))
				{
					CTraceBuffer wTB = pTracer.popTraceBuffer();
					wTB.appendMethodName(LIB_METHOD_BUILDHDATANODES);
					wTB.appendDescr(LIB_MAX_LEVEL, wMax);
					aLeftListLineLevel.addDescrFullInTB(wTB);
					pTracer.trace(this, 9, wTB);
					pTracer.pushTraceBuffer(wTB);
				}
				for (int wI = 0; wI < wMax; wI++)
				{
					String wKey = aLeftListLineLevel.getKeyPartValue(wI);
					if (!hasSameKeyPartAtLevel(wI, wKey))
					{
						// The branch label is the browser value of the variable at the same index
						// as the key part.
						String wLib = aLeftListLineLevel.getVarUnSecure(wI).getBrowserValue();
						Node wBranchNode = buildHiDataNode(wI, wKey, wLib);
						if (wI == wLastLevel)
						// dernier niveau
						{
							addAttribute((Element) wBranchNode, ATT_LIGNE_ID, aLeftListLineLevel.getLocalIndexBaseOneInString());
						}
					}
				}
			}
		}

		/**
		 * The data tree for these lines comes only from buildHiDataNodes, run when the line's
		 * server value changed; this method attaches only the GUI record.
		 */
		@Override
		public boolean doWhenTraverse(Object aValue, int aIdx)
		{
			boolean wTraversingState = false;
			CAdapiLeftListLineLevel wLeftListLineLevel = null;
			try
			{
				wLeftListLineLevel = (CAdapiLeftListLineLevel) aValue;
				Node wRecDataNode = ceateNode(pDataSrcDataNode, NODE_RECORD);
				addAttribute((Element) wRecDataNode, ATT_LIGNE_ID, wLeftListLineLevel.getLocalIndexBaseOneInString());
				if (wLeftListLineLevel.hasServerValueModification())
				{
					buildHiDataNodes(wLeftListLineLevel);
				}
				Node wRecGuiModNode = ceateNode(pDataSrcGuiModNode, NODE_RECORD);
				addAttribute((Element) wRecGuiModNode, ATT_LIGNE_ID, wLeftListLineLevel.getLocalIndexBaseOneInString());
				boolean wRecordHasGuiMod = wLeftListLineLevel.hasGuiModModifications();
				if (wRecordHasGuiMod)
				{
					buildGuiMod(wRecGuiModNode, wLeftListLineLevel);
				}
				if (pTracer.traceLevelFilter(9))
				{
					CTraceBuffer wTB = pTracer.popTraceBuffer();
					wTB.appendMethodName("doWhenTraverse");
					wTB.appendDescr(LIB_ID, wLeftListLineLevel.getEntityId());
					boolean wHasValMod = wLeftListLineLevel.hasServerValueModification();
					if (wHasValMod)
					{
						wTB.appendDescr(LIB_HAS_MODIF, wHasValMod);
					}
					boolean wHasGuiMod = wLeftListLineLevel.hasGuiModModifications();
					if (wHasGuiMod)
					{
						wTB.appendDescr(LIB_HAS_GUIMOD, wHasGuiMod);
					}
					pTracer.trace(this, 9, wTB);
					pTracer.pushTraceBuffer(wTB);
				}
				wTraversingState = wLeftListLineLevel.traverseChilds(new CTraverserXmlBuilderVar(wRecDataNode, wRecGuiModNode, wLeftListLineLevel.getLocalIndex()));
				if (wRecGuiModNode.hasChildNodes() || wRecordHasGuiMod)
				{
					pDataSrcGuiModNode.appendChild(wRecGuiModNode);
				}
			} catch (Throwable e)
			{
				StringBuilder wSB = new StringBuilder();
				wSB.append("doWhenTraverse").append('\t').append('*');
				if (null != wLeftListLineLevel)
				{
					wLeftListLineLevel.addDescrInSB(wSB);
				}
				pTracer.trace(this, wSB, e);
			}
			return wTraversingState;
		}

		boolean hasKeyPartAtLevel(int aIdx)
		{
			return null != pBranchKeys[aIdx];
		}

		/**
		 * False when no branch is open at that level, which forces a new branch even for an
		 * identical key after a reset.
		 */
		boolean hasSameKeyPartAtLevel(int aIdx, String aKey)
		{
			return hasKeyPartAtLevel(aIdx) && (pBranchKeys[aIdx].equals(aKey));
		}
	}

	/**
	 * Handles recursive left lists: node entries become nested r records, recursing with a new
	 * traverser bound to the node's records, while other children are treated as variables and
	 * written straight into the records this traverser was given.
	 */
	class CTraverserXmlBuilderLeftListLineNode extends CTraverserXmlBuilderEntity implements ITraverser
	{
		Node pDataSrcDataNode;
		Node pDataSrcGuiModNode;
		int pLevel = 0;
		/**
		 * Variable writer bound to the same data and GUI records as this traverser, so a node's
		 * variables land inside that node's r element.
		 */
		CTraverserXmlBuilderVar pXmlBuilderVar;

		CTraverserXmlBuilderLeftListLineNode(Node aDataSrcDataNode, Node aDataSrcGuiModNode, int aLevel)
		{
			pDataSrcDataNode = aDataSrcDataNode;
			pDataSrcGuiModNode = aDataSrcGuiModNode;
			pLevel = aLevel;
			pXmlBuilderVar = new CTraverserXmlBuilderVar(aDataSrcDataNode, aDataSrcGuiModNode, aLevel);
		}

		@Override
		public boolean doWhenTraverse(Object aValue, int aIdx)
		{
			// Node entries recurse; anything else is passed to the variable writer with the START
			// phase.
			if (aValue instanceof CAdapiLeftListLineNode)
			{
				return doWhenTraverseNode(aValue, aIdx);
			} else
			{
				return pXmlBuilderVar.doWhenTraverse(aValue, aIdx, When.START);
			}
		}

		public boolean doWhenTraverseNode(Object aValue, int aIdx)
		{
			boolean wTraversingState = false;
			CAdapiLeftListLineNode wLeftListNode = null;
			try
			{
				wLeftListNode = (CAdapiLeftListLineNode) aValue;
				if (pTracer.traceLevelFilter(9))
				{
					CTraceBuffer wTB = pTracer.popTraceBuffer();
					wTB.appendMethodName("doWhenTraverse");
					wTB.appendDescr("num", aIdx);
					wTB.appendDescr(CTraverserXmlBuilderLeftListLineLevel.LIB_LAST_LEVEL, pLevel);
					wLeftListNode.addDescrInTB(wTB);
					pTracer.trace(this, 9, wTB);
					pTracer.pushTraceBuffer(wTB);
				}
				// Each node record carries its movement and its 1-based line id in the data tree,
				// and only the line id in the GUI tree.
				Node wRecDataNode = ceateNode(pDataSrcDataNode, NODE_RECORD);
				addAttribute((Element) wRecDataNode, ATT_MVT, wLeftListNode.getMvtInString());
				addAttribute((Element) wRecDataNode, ATT_LIGNE_ID, wLeftListNode.getLocalIndexBaseOneInString());
				Node wRecGuiModNode = ceateNode(pDataSrcGuiModNode, NODE_RECORD);
				addAttribute((Element) wRecGuiModNode, ATT_LIGNE_ID, wLeftListNode.getLocalIndexBaseOneInString());
				boolean wRecordHasGuiMod = wLeftListNode.hasGuiModModifications();
				if (wRecordHasGuiMod)
				{
					buildGuiMod(wRecGuiModNode, wLeftListNode);
				}
				if (pTracer.traceLevelFilter(9))
				{
					CTraceBuffer wTB = pTracer.popTraceBuffer();
					wTB.appendMethodName("doWhenTraverse");
					wTB.appendDescr(LIB_ID, wLeftListNode.getEntityId());
					boolean wHasValMod = wLeftListNode.hasServerValueModification();
					if (wHasValMod)
					{
						wTB.appendDescr(LIB_HAS_MODIF, wHasValMod);
					}
					boolean wHasGuiMod = wLeftListNode.hasGuiModModifications();
					if (wHasGuiMod)
					{
						wTB.appendDescr(LIB_HAS_GUIMOD, wHasGuiMod);
					}
					pTracer.trace(this, 9, wTB);
					pTracer.pushTraceBuffer(wTB);
				}
				wTraversingState = wLeftListNode.traverseChilds(new CTraverserXmlBuilderLeftListLineNode(wRecDataNode, wRecGuiModNode, pLevel++));
				// A node record is attached only if its variables or child nodes produced data and
				// the index is non-negative.
				if (wRecDataNode.hasChildNodes() && aIdx > -1)// existeDatas
				{
					pDataSrcDataNode.appendChild(wRecDataNode);
				}
				if (wRecGuiModNode.hasChildNodes() || wRecordHasGuiMod)
				{
					pDataSrcGuiModNode.appendChild(wRecGuiModNode);
				}
			} catch (Throwable e)
			{
				StringBuilder wSB = new StringBuilder();
				wSB.append("doWhenTraverse").append('\t').append('*');
				if (null != wLeftListNode)
				{
					wLeftListNode.addDescrInSB(wSB);
				}
				pTracer.trace(this, wSB, e);
			}
			return wTraversingState;
		}
	}

	/**
	 * Handles one screen of a window: it creates an scr GUI element with the screen id and
	 * alphanumeric index, then sends tabbed screens to the data source builder and left-list
	 * screens to the left-list builder; other screens get no child traversal.
	 */
	class CTraverserXmlBuilderScreen extends CTraverserXmlBuilderEntity implements ITraverser
	{
		Node pWinDataNode;
		Node pWinGuiModNode;

		CTraverserXmlBuilderScreen(Node aWinDataNode, Node aWinGuiModNode)
		{
			pWinDataNode = aWinDataNode;
			pWinGuiModNode = aWinGuiModNode;
		}

		@Override
		public boolean doWhenTraverse(Object aValue, int aIdx)
		{
			boolean wTraversingState = false;
			try
			{
				CAdapiScreen wAdapiScreen = (CAdapiScreen) aValue;
				String wId = wAdapiScreen.getId();
				String wXid = wAdapiScreen.getEntityIndexBaseOneInAlphanumFormat();
				Node wScreenGuiModNode = ceateNode(pWinGuiModNode, NODE_SCREEN);
				addAttribute((Element) wScreenGuiModNode, ATT_ID, wId);
				addAttribute((Element) wScreenGuiModNode, ATT_XID, wXid);
				boolean wScreenHasGuiMod = wAdapiScreen.hasGuiModModifications();
				if (wScreenHasGuiMod)
				{
					buildGuiMod(wScreenGuiModNode, wAdapiScreen);
				}
				if (pTracer.traceLevelFilter(9))
				{
					CTraceBuffer wTB = pTracer.popTraceBuffer();
					wTB.appendMethodName("doWhenTraverse");
					wTB.appendDescr(LIB_ID, wAdapiScreen.getEntityId());
					wTB.appendDescr(LIB_HAS_MODIF, wAdapiScreen.hasModifications());
					pTracer.trace(this, 9, wTB);
					pTracer.pushTraceBuffer(wTB);
				}
				if (wAdapiScreen.isScreenTabbed())
				{
					wTraversingState = wAdapiScreen.traverseChilds(new CTraverserXmlBuilderDataSrc(pWinDataNode, wScreenGuiModNode));
				} else if (wAdapiScreen.isScreenLeftList())
				{
					wTraversingState = wAdapiScreen.traverseChilds(new CTraverserXmlBuilderLeftList(pWinDataNode, wScreenGuiModNode));
				}
				// The scr element is attached only when a child added content or the screen itself
				// has GUI modifications.
				if (wScreenGuiModNode.hasChildNodes() || wScreenHasGuiMod)
				{
					pWinGuiModNode.appendChild(wScreenGuiModNode);
				}
			} catch (Throwable e)
			{
				pTracer.trace(this, "doWhenTraverse", e);
			}
			return wTraversingState;
		}
	}

	/**
	 * Writes one variable of a line: its value as a child of the line's data record when needed,
	 * and its GUI attributes as a child of the line's GUI record.
	 */
	class CTraverserXmlBuilderVar extends CTraverserXmlBuilderEntity implements ITraverser
	{
		static final String EMPTY = "";
		/**
		 * Combo variables produce two elements: one named by the id with the server value, and one
		 * with this prefix holding the displayed text; an id ST gives ST and C_ST.
		 */
		static final String LOCAL_MENU_VALUE_PREFIX = "C_";
		int pLineLocalIndex;
		Node pRecDataNode;
		Node pRecGuiModNode;
		boolean pWantDataSrcImage;
		boolean pWantDataSrcRebind;

		CTraverserXmlBuilderVar(Node aRecDataNode, boolean aWantDataSrcImage, boolean aWantDataSrcRebind, Node aRecGuiModNode, int aLineLocalIndex)
		{
			pRecDataNode = aRecDataNode;
			pWantDataSrcImage = aWantDataSrcImage;
			pWantDataSrcRebind = aWantDataSrcRebind;
			pRecGuiModNode = aRecGuiModNode;
			pLineLocalIndex = aLineLocalIndex;
		}

		CTraverserXmlBuilderVar(Node aRecDataNode, Node aRecGuiModNode, int aLineLocalIndex)
		{
			this(aRecDataNode, false, false, aRecGuiModNode, aLineLocalIndex);
		}

		/**
		 * Overload rather than override, because the parameter is CAdapiVariable; calls from
		 * doWhenTraverse pick this one and add the format attribute for left-list columns whose
		 * format changed.
		 */
		boolean buildGuiMod(Node aGuiModNode, CAdapiVariable aVariable, boolean aDeltaFromInit) throws Exception
		{
			boolean wNewAttribute = super.buildGuiMod(aGuiModNode, aVariable, aDeltaFromInit);
			if (aVariable.isLeftListCol() && aVariable.isFormatModified())
			{
				addAttribute((Element) aGuiModNode, ATT_MODIF_FORMAT, aVariable.getFormat().getString());
				wNewAttribute = true;
			}
			return wNewAttribute;
		}

		@Override
		public boolean doWhenTraverse(Object aValue, int aIdx)
		{
			boolean wTraversingState = false;
			CAdapiVariable wVariable = null;
			try
			{
				wVariable = (CAdapiVariable) aValue;
				String wId = wVariable.getId();
				String wBrowserValue = EMPTY;
				// A value is sent when the server changed it or when an image copy is wanted;
				// otherwise no data element is created and the value stays EMPTY.
				if (wVariable.isServerValueModified() || pWantDataSrcImage)
				{
					wBrowserValue = wVariable.getBrowserValue();
					wBrowserValue = handleFormatNonXmlCharacter(pRecDataNode.getOwnerDocument().getDocumentElement(), wBrowserValue, wVariable);

					if (wVariable.isInputTypeCombo())
					{
						Node wVarDataNode = addChildNode(pRecDataNode, wId);
						setNodeTextValue(wVarDataNode, wVariable.getServerValue());
						Node wVarLibelleNode = addChildNode(pRecDataNode, LOCAL_MENU_VALUE_PREFIX + wId);
						setNodeTextValue(wVarLibelleNode, wBrowserValue);
					} else if (wVariable.isInputTypeRichText() || wVariable.isInputTypeEditMultiLine())
					{
						Node wVarDataNode = addChildNode(pRecDataNode, wId);
						setNodeCDATAValue(wVarDataNode, wBrowserValue);
					} else
					{
						Node wVarDataNode = addChildNode(pRecDataNode, wId);
						setNodeTextValue(wVarDataNode, wBrowserValue);
						if (wVariable.isInputTypeIcone())
						{
							addAttribute((Element) wVarDataNode, ATT_ICONE, true);
						}
					}
				}
				// In image or rebind mode every variable gets a GUI check with delta-from-initial,
				// so non-default colors and styles are resent with the copy; the element is
				// attached only when an attribute was actually written.
				if (mustBuildGuiMod(wVariable) || pWantDataSrcImage || pWantDataSrcRebind)
				{
					Node wVarGuiModNode = ceateNode(pRecGuiModNode, wId);
					boolean wAttributAdded = buildGuiMod(wVarGuiModNode, wVariable, pWantDataSrcImage || pWantDataSrcRebind);
					if (wAttributAdded) // seulement si attributs
					{
						pRecGuiModNode.appendChild(wVarGuiModNode);
					}
				}
				if (pTracer.traceLevelFilter(9))
				{
					CTraceBuffer wTB = pTracer.popTraceBuffer();
					wTB.appendMethodName("doWhenTraverse");
					wTB.appendDescr(LIB_ID, wVariable.getEntityId(), pLineLocalIndex);
					boolean wHasValMod = wVariable.hasServerValueModification();
					if (wHasValMod)
					{
						wTB.appendDescr(LIB_HAS_MODIF, wHasValMod);
					}
					boolean wHasGuiMod = wVariable.hasGuiModModifications();
					if (wHasGuiMod)
					{
						wTB.appendDescr(LIB_HAS_GUIMOD, wHasGuiMod);
					}
					// Rich text values are traced with the type and cut at 256 characters; other
					// values are traced in full, with the variable description added at level 10.
					if (!wVariable.isInputTypeRichText())
					{
						wTB.appendDescr(LIB_BROWSER_VALUE, wBrowserValue);
						if (pTracer.traceLevelFilter(10))
						{
							wVariable.addDescrInTB(wTB);
						}
					} else
					{
						wTB.appendDescr(LIB_X3TYP, wVariable.getX3TypeInString());
						int wLen = wBrowserValue.length();
						if (wLen > 256)
						{
							wBrowserValue = wBrowserValue.substring(0, 256) + "... trucated at 256";
						}
						wTB.appendDescr(LIB_BROWSER_VALUE, wBrowserValue);
					}
					pTracer.trace(this, 9, wTB);
					pTracer.pushTraceBuffer(wTB);
				}
			} catch (Throwable e)
			{
				CTraceBuffer wTB = pTracer.popTraceBuffer();
				wTB.appendMethodName("doWhenTraverse").append('\t').append('*');
				if (null != wVariable)
				{
					wVariable.addDescrInTB(wTB);
				}
				pTracer.trace(this, wTB, e);
				pTracer.pushTraceBuffer(wTB);
			}
			return wTraversingState;
		}

		private boolean mustBuildGuiMod(CAdapiVariable aVariable)
		{
			return aVariable.hasGuiModModifications() || (aVariable.isLeftListCol() && aVariable.isFormatModified());
		}
	}

	/**
	 * Handles one stacked window: it appends a D data element straight to the root so screens can
	 * write into it, adds an MB menu bar when menus changed, builds a detached gui element, runs
	 * the screen builder, and appends the gui element after the screens.
	 */
	class CTraverserXmlBuilderWin extends CTraverserXmlBuilderEntity implements ITraverser
	{
		Document pDocument;

		CTraverserXmlBuilderWin(Document aDocument)
		{
			pDocument = aDocument;
		}

		@Override
		public boolean doWhenTraverse(Object aValue, int aIdx)
		{
			boolean wTraversingState = false;
			try
			{
				CAdapiStackedWindow wStackedWindow = (CAdapiStackedWindow) aValue;
				if (pTracer.traceLevelFilter(9))
				{
					CTraceBuffer wTB = pTracer.popTraceBuffer();
					wTB.appendMethodName("doWhenTraverse");
					wTB.appendDescr(LIB_ID, wStackedWindow.getEntityId());
					wTB.appendDescr(LIB_HAS_MODIF, wStackedWindow.hasModifications());
					pTracer.trace(this, 9, wTB);
					pTracer.pushTraceBuffer(wTB);
				}
				String wId = wStackedWindow.getId();
				String wXid = wStackedWindow.getEntityIndexBaseOneInAlphanumFormat();
				Node wDataNode = addEmptyNodeDataWithId(pDocument.getDocumentElement(), wId);
				addAttribute((Element) wDataNode, ATT_XID, wXid);
				if (wStackedWindow.hasModifiedMenus())
				{
					Node wMenuBarNode = addEmptyNodeMenuBarWithId(pDocument.getDocumentElement(), wId, wXid);
					wStackedWindow.getAdapiMenuBar().traverseChilds(new CTraverserXmlMenusBuilder(pDocument, wMenuBarNode));
				}
				// The gui element always holds ATT_ID and ATT_XID, so the later test passes and
				// every traversed window ends with a gui element placed after its D element.
				Node wWindowGuiModNode = createEmptyNodeGuiModWithId(pDocument.getDocumentElement(), wId);
				addAttribute((Element) wWindowGuiModNode, ATT_XID, wXid);
				boolean wWindowHasGuiMod = wStackedWindow.hasGuiModModifications();
				if (wWindowHasGuiMod)
				{
					buildGuiMod(wWindowGuiModNode, wStackedWindow);
				}
				wTraversingState = wStackedWindow.traverseChilds(new CTraverserXmlBuilderScreen(wDataNode, wWindowGuiModNode));
				if (wWindowGuiModNode.hasChildNodes() || wWindowGuiModNode.hasAttributes())
				{
					pDocument.getDocumentElement().appendChild(wWindowGuiModNode);
				}
			} catch (Throwable e)
			{
				pTracer.trace(this, "doWhenTraverse", e);
			}
			return wTraversingState;
		}
	}

	/**
	 * Writes modified button groups. Groups of kind KIND_DROIT become a BS list of B elements with
	 * id, status and label; every other kind becomes comma-joined id and status strings set as
	 * attributes on the root.
	 */
	class CTraverserXmlButtonsBuilder extends CTraverser implements ITraverser
	{
		Document pReply;

		class CTraverserXmlButtonBuilder extends CTraverser implements ITraverser
		{
			/**
			 * Accumulators shared with the enclosing callback; each button appends a comma first,
			 * so ids 3 and 7 give ",3,7" with a leading comma.
			 */
			StringBuilder pIds;
			StringBuilder pLibs;
			StringBuilder pStats;

			CTraverserXmlButtonBuilder(StringBuilder aIds, StringBuilder aStats, StringBuilder aLibs)
			{
				pIds = aIds;
				pStats = aStats;
				pLibs = aLibs;
			}

			public boolean doWhenTraverse(Object aValue, int aIdx, When aWhen)
			{
				CAdapiButton wButton = (CAdapiButton) aValue;
				try
				{
					pIds.append(',').append(wButton.getIdInSting());
					pStats.append(',').append(wButton.getEnableInString());
					if (wButton.isBtnDroit())
					{
						// Labels are collected only for buttons where isBtnDroit is true.
						pLibs.append(',').append(wButton.getLibelle());
					}
				} catch (Throwable e)
				{
					pTracer.trace(this, "doWhenTraverse", e);
				}
				return false;
			}
		}

		class CTraverserXmlButtonDroitBuilder extends CTraverser implements ITraverser
		{
			Node pNodeButtons;

			CTraverserXmlButtonDroitBuilder(Node aButtons)
			{
				pNodeButtons = aButtons;
			}

			public boolean doWhenTraverse(Object aValue, int aIdx, When aWhen)
			{
				CAdapiButton wButton = (CAdapiButton) aValue;
				try
				{
					Node wNodeButton = addChildNode(pNodeButtons, NODE_BUTTON);
					addAttribute((Element) wNodeButton, ATT_BUTTON_ID, wButton.getIdInSting());
					addAttribute((Element) wNodeButton, ATT_BUTTON_STATUS, wButton.getEnableInString());
					setNodeTextValue(wNodeButton, wButton.getLibelle());
				} catch (Throwable e)
				{
					pTracer.trace(this, "doWhenTraverse", e);
				}
				return false;
			}
		}

		CTraverserXmlButtonsBuilder(Document aReply)
		{
			pReply = aReply;
		}

		public boolean doWhenTraverse(Object aValue, int aIdx, When aWhen)
		{
			CAdapiButtonsGroup wGroup = (CAdapiButtonsGroup) aValue;
			try
			{
				// Unmodified groups are skipped entirely, leaving the previous client state as is.
				if (wGroup.isModified())
				{
					int wKind = wGroup.getKind();
					StringBuilder wIds = new StringBuilder(128);
					StringBuilder wStats = new StringBuilder(128);
					StringBuilder wLibs = new StringBuilder(128);
					// 8 : boutons droits
					if (wKind != CAdapiButtonsGroup.KIND_DROIT)
					{
						wGroup.traverseModifiedButtons(new CTraverserXmlButtonBuilder(wIds, wStats, wLibs));
						setResult(wKind, wIds.toString(), wStats.toString(), wLibs.toString());
					} else
					{
						Node wNodeButtons = addChildNode(pReply.getDocumentElement(), NODE_BUTTONS_LIST);
						wGroup.traverseModifiedButtons(new CTraverserXmlButtonDroitBuilder(wNodeButtons));
					}
				}
			} catch (Throwable e)
			{
				pTracer.trace(this, "doWhenTraverse", e);
			}
			return false;
		}

		/**
		 * Maps the group kind to one pair of root attributes; an unknown kind writes nothing, and
		 * a repeated kind overwrites the earlier attributes.
		 */
		public void setResult(int aKind, String aIds, String aStats, String aLibs)
		{
			try
			{
				switch (aKind)
				{
					case CAdapiButtonsGroup.KIND_BANDEAU:
						addBtnStatBANDEAU(pReply, aIds, aStats);
						break;
					case CAdapiButtonsGroup.KIND_BAS:
						addBtnStatBAS(pReply, aIds, aStats);
						break;
					case CAdapiButtonsGroup.KIND_DROIT:
						addBtnStatDROIT(pReply, aIds, aStats, aLibs);
						break;
					case CAdapiButtonsGroup.KIND_MENU:
						addBtnStatMENU(pReply, aIds, aStats);
						break;
				}
			} catch (Throwable e)
			{
				pTracer.trace(this, "setResult", e);
			}
		}
	}

	/**
	 * Writes one FD element per dynamic format, with type, subtype and complement attributes.
	 */
	class CTraverserXmlDynamicFormatBuilder extends CTraverser implements ITraverser
	{
		Document pDocument;
		Node pFatherNode;

		CTraverserXmlDynamicFormatBuilder(Document aDocument, Node aFatherNode)
		{
			pDocument = aDocument;
			pFatherNode = aFatherNode;
		}

		@Override
		public boolean doWhenTraverse(Object aValue, int aIdx, When aWhen)
		{
			try
			{
				IDynamicFormat wDynamicFormat = (IDynamicFormat) aValue;
				addEmptyNodeDynamicFormat(pFatherNode, wDynamicFormat.getType(), wDynamicFormat.getSubType(), wDynamicFormat.getComplement());
			} catch (Throwable e)
			{
				pTracer.trace(this, "doWhenTraverse", e);
			}
			return false;
		}
	}

	/**
	 * Writes menus recursively: a CAdapiMenu becomes an MN element whose children are traversed
	 * into it, a CAdapiMenuItem becomes an MI element, and any other type raises
	 * ClassCastException, which is traced so that entry is left out.
	 */
	class CTraverserXmlMenusBuilder extends CTraverser implements ITraverser
	{
		Document pDocument;
		Node pFatherNode;

		CTraverserXmlMenusBuilder(Document aDocument, Node aFatherNode)
		{
			pDocument = aDocument;
			pFatherNode = aFatherNode;
		}

		@Override
		public boolean doWhenTraverse(Object aValue, int aIdx, When aWhen)
		{
			try
			{
				if (aValue instanceof CAdapiMenu)
				{
					CAdapiMenu wAdapiMenu = (CAdapiMenu) aValue;
					Node wMenuNode = addEmptyNodeMenuWithId(pFatherNode, wAdapiMenu.getId(), wAdapiMenu.getRng(), wAdapiMenu.getLibelle(), wAdapiMenu.getMenuIdPere());
					wAdapiMenu.traverseChilds(new CTraverserXmlMenusBuilder(pDocument, wMenuNode));
				} else if (aValue instanceof CAdapiMenuItem)
				{
					CAdapiMenuItem wAdapiMenuItem = (CAdapiMenuItem) aValue;
					addEmptyNodeMenuItemWithAction(pFatherNode, wAdapiMenuItem.getId(), wAdapiMenuItem.getRng(), wAdapiMenuItem.getAcc(), wAdapiMenuItem.getLibelle());
				} else
				{
					throw new ClassCastException(aValue.getClass().getName());
				}
			} catch (Throwable e)
			{
				pTracer.trace(this, "doWhenTraverse", e);
			}
			return false;
		}
	}

	class CTraverserXmlMessDetailsBuilder extends CTraverser implements ITraverser
	{
		Node pMessNode;

		CTraverserXmlMessDetailsBuilder(Node aMessNode)
		{
			pMessNode = aMessNode;
		}

		@Override
		public boolean doWhenTraverse(Object aValue, int aIdx, When aWhen)
		{
			try
			{
				String wMessDetails = (String) aValue;
				addMessageDetails(pMessNode, wMessDetails);
			} catch (Throwable e)
			{
				pTracer.trace(this, "doWhenTraverse", e);
			}
			return false;
		}
	}

	/**
	 * Writes one month element per traversed name, with the traversal index as id and the name as
	 * label.
	 */
	class CTraverserXmlMonthsBuilder extends CTraverser implements ITraverser
	{
		Document pDocument;
		Node pFatherNode;

		CTraverserXmlMonthsBuilder(Document aDocument, Node aFatherNode)
		{
			pDocument = aDocument;
			pFatherNode = aFatherNode;
		}

		@Override
		public boolean doWhenTraverse(Object aValue, int aIdx, When aWhen)
		{
			Node wNode;
			try
			{
				wNode = addChildNode(pFatherNode, NODE_DYNAMIC_MONTH);
				addAttribute((Element) wNode, ATT_ID, String.valueOf(aIdx));
				addAttribute((Element) wNode, ATT_LIB, (String) aValue);
			} catch (Throwable e)
			{
				pTracer.trace(this, "doWhenTraverse", e);
			}
			return false;
		}
	}

	/**
	 * Each traversed CStructProperty must hold String key and value; it becomes one PARAM element.
	 */
	class CTraverserXmlReportBuilder extends CTraverser implements ITraverser
	{
		Document pDocument;
		Node pFatherNode;

		CTraverserXmlReportBuilder(Document aDocument, Node aFatherNode)
		{
			pDocument = aDocument;
			pFatherNode = aFatherNode;
		}

		@Override
		public boolean doWhenTraverse(Object aValue, int aIdx, When wWhen)
		{
			try
			{
				CStructProperty wEntry = (CStructProperty) aValue;
				addNodeReportParam(pFatherNode, (String) wEntry.getKey(), (String) wEntry.getValue());
			} catch (Throwable e)
			{
				pTracer.trace(this, "doWhenTraverse", e);
			}
			return false;
		}
	}

	/**
	 * One SI element per status icon, with visible and modified written as 1 or 0.
	 */
	class CTraverserXmlSatusBarBuilder extends CTraverser implements ITraverser
	{
		Document pDocument;
		Node pFatherNode;

		CTraverserXmlSatusBarBuilder(Document aDocument, Node aFatherNode)
		{
			pDocument = aDocument;
			pFatherNode = aFatherNode;
		}

		@Override
		public boolean doWhenTraverse(Object aValue, int aIdx, When aWhen)
		{
			try
			{
				CAdapiStatusIcon wStatusIcon = (CAdapiStatusIcon) aValue;
				addEmptyNodeStatusIcon(pFatherNode, wStatusIcon.getImgId(), wStatusIcon.getActionId(), wStatusIcon.getVisble(), wStatusIcon.isModified());
			} catch (Throwable e)
			{
				pTracer.trace(this, "doWhenTraverse", e);
			}
			return false;
		}
	}

	/**
	 * Each entry is a two-string array of element name and text; the name comes from the data, so
	 * a name that is not a valid XML name makes createElement throw a DOMException, which is
	 * traced and skipped.
	 */
	class CTraverserXmlSessionSettingsBuilder extends CTraverser implements ITraverser
	{
		Document pDocument;
		Node pFatherNode;

		CTraverserXmlSessionSettingsBuilder(Document aDocument, Node aFatherNode)
		{
			pDocument = aDocument;
			pFatherNode = aFatherNode;
		}

		@Override
		public boolean doWhenTraverse(Object aValue, int aIdx, When aWhen)
		{
			try
			{
				String[] wEntry = (String[]) aValue;
				addChildNodeWithText(pFatherNode, wEntry[0], wEntry[1]);
			} catch (Throwable e)
			{
				pTracer.trace(this, "doWhenTraverse", e);
			}
			return false;
		}
	}

	/**
	 * Variant for values with no owning variable: characters may be replaced, but no warning
	 * message or duration trace is produced.
	 */
	private static String handleFormatNonXmlCharacter(Element aRootElement, String aBrowserValue)
	{
		return handleFormatNonXmlCharacter(aRootElement, aBrowserValue, null);
	}

	/**
	 * Si le formateur XML est actif, remplace les caracteres non valides en XML ; pour une variable, ajoute un message d'avertissement.
	 */
	private static String handleFormatNonXmlCharacter(Element aRootElement, String aBrowserValue, CAdapiVariable aEntity)
	{
		CInstallParams wParam = CWebAppSvc.getInstallParams();
		String wHandleFormatOn = wParam.getProperty("all.web.webserver.xml.formatter");
		if ("on".equals(wHandleFormatOn))
		{
			CXTimer wTimer = new CXTimer();
			try
			{
				wTimer.start();
				String wFirstMatch = CDomFacilities.hasNonXmlUtf8Character(aBrowserValue);
				if (wFirstMatch != null)
				{
					String wEncapsulate = wParam.getProperty("all.web.webserver.xml.formatter.encapsulate", CDomFacilities.ENCAPSULATE_NON_XML_CHAR);
					aBrowserValue = CDomFacilities.replaceNonXmlUtf8Character(aBrowserValue, wEncapsulate);

					if (null != aEntity)
					{
						wFirstMatch = CXStringUtils.strtoHexadecimal(wFirstMatch);
						String wFormatMessage = CWebAppSvc.getWebAppResources().getMessage("xml.not.valid.1");
						String wFormatMessageDetail = CWebAppSvc.getWebAppResources().getMessage("xml.not.valid.2");
						String wCharacterHexaEncapsulate = wEncapsulate + "0x" + wFirstMatch + wEncapsulate;
						String wMessage = String.format(wFormatMessage, aBrowserValue, wCharacterHexaEncapsulate);
						String wMessageDetail = String.format(wFormatMessageDetail, wCharacterHexaEncapsulate, aEntity.getAdxIst().getScreenAlphaId(), aEntity.getAdxIst().getBlocAlphaId(), aEntity.getAdxIst().getFieldId(), aEntity.getAdxIst().getIdx());
						addMessage(aRootElement, 1, wMessage, wMessageDetail, "Bad Character");
					}

					return aBrowserValue;
				}
			} finally
			{
				// The finally block runs on the early return too, so a variable's check duration
				// is traced whether or not a character was replaced.
				long wDuration = wTimer.stop();
				if (null != aEntity)
				{
					aEntity.getAdapiClient().getTracer().trace("check xml invalide character Duration=[" + wDuration + "]");
				}
			}
		}
		return aBrowserValue;
	}

	public static void addAttribute(Element aNode, String aAttributeName, boolean aValue)
	{
		aNode.setAttribute(aAttributeName, aValue ? ATT_VALUE_OUI : ATT_VALUE_NON);
	}

	public static void addAttribute(Element aNode, String aAttributeName, int aValue)
	{
		aNode.setAttribute(aAttributeName, String.valueOf(aValue));
	}

	public static void addAttribute(Element aNode, String aAttributeName, String aValue)
	{
		aNode.setAttribute(aAttributeName, aValue);
	}

	public static void addBtnStatBANDEAU(Document aDocument, String aBtnIds, String aStats)
	{
		addAttribute(aDocument.getDocumentElement(), ATT_BUTTONS_BANDEAU_ID, aBtnIds);
		addAttribute(aDocument.getDocumentElement(), ATT_BUTTONS_BANDEAU_STATUS, aStats);
	}

	public static void addBtnStatBAS(Document aDocument, String aBtnIds, String aStats)
	{
		addAttribute(aDocument.getDocumentElement(), ATT_BUTTONS_BAS_ID, aBtnIds);
		addAttribute(aDocument.getDocumentElement(), ATT_BUTTONS_BAS_STATUS, aStats);
	}

	public static void addBtnStatDROIT(Document aDocument, String aBtnIds, String aStats, String aLibs)
	{
		addAttribute(aDocument.getDocumentElement(), ATT_BUTTONS_DROIT_ID, aBtnIds);
		addAttribute(aDocument.getDocumentElement(), ATT_BUTTONS_DROIT_STATUS, aStats);
		addAttribute(aDocument.getDocumentElement(), ATT_BUTTONS_DROIT_LIBS, aLibs);
	}

	public static void addBtnStatMENU(Document aDocument, String aBtnIds, String aStats)
	{
		addAttribute(aDocument.getDocumentElement(), ATT_BUTTONS_MENU_ID, aBtnIds);
		addAttribute(aDocument.getDocumentElement(), ATT_BUTTONS_MENU_STATUS, aStats);
	}

	/**
	 * ceateNode only creates a detached element; this helper also appends it as the parent's last
	 * child. The traversers use ceateNode when they decide later whether a node is worth
	 * attaching.
	 */
	public static Node addChildNode(Node aNodeParent, String aNodeName)
	{
		return aNodeParent.appendChild(ceateNode(aNodeParent, aNodeName));
	}

	/**
	 * CDATA keeps markup characters in titles and labels unescaped; addChildNodeWithText uses a
	 * plain text node instead.
	 */
	static Node addChildNodeWithData(Node aNodeParent, String aNodeName, String aText)
	{
		Node wNode = addChildNode(aNodeParent, aNodeName);
		setNodeCDATAValue(wNode, aText);
		return wNode;
	}

	static Node addChildNodeWithText(Node aNodeParent, String aNodeName, String aText)
	{
		Node wNode = addChildNode(aNodeParent, aNodeName);
		setNodeTextValue(wNode, aText);
		return wNode;
	}

	/**
	 * Every key and value in the config must be a String, otherwise the cast throws
	 * ClassCastException out of this method; each entry becomes a child element named by its key.
	 */
	static void addConnectingParams(Node aNodeParent, CRequestConfig aConnectingParams)
	{
		for (Iterator<Map.Entry<Object, Object>> wHashtableIterator = aConnectingParams.entrySet().iterator(); wHashtableIterator.hasNext();)
		{
			Map.Entry<Object, Object> wEntry = wHashtableIterator.next();
			String wKey = (String) wEntry.getKey();
			String wValue = (String) wEntry.getValue();
			addChildNodeWithText(aNodeParent, wKey, wValue);
		}
	}

	/**
	 * retourne le nouveau node insere, l'id est dans un attribut.
	 */
	public static Node addEmptyNodeDataWithId(Node aNodeParent, String aId)
	{
		Node wNode = addChildNode(aNodeParent, NODE_DATA);
		addAttribute((Element) wNode, ATT_ID, aId);
		return wNode;
	}

	/**
	 * retourne le nouveau node insere, l'id est dans un attribut.
	 */
	public static Node addEmptyNodeMenuBarWithId(Node aNodeParent, String aId, String aIdx)
	{
		Node wNode = addChildNode(aNodeParent, NODE_MENU_BAR);
		addAttribute((Element) wNode, ATT_ID, aId);
		addAttribute((Element) wNode, ATT_XID, aIdx);
		return wNode;
	}

	static Node addEmptyNodeStatusBar(Node aNodeParent, String aText1, String aText2)
	{
		Node wNode = addChildNode(aNodeParent, NODE_STATUS_BAR);
		addAttribute((Element) wNode, ATT_STATUS_TEXT_ONE, aText1);
		addAttribute((Element) wNode, ATT_STATUS_TEXT_TWO, aText2);
		return wNode;
	}

	static Node addEmptyNodeStatusIcon(Node aNodeParent, int aImgId, int aActionId, boolean aVisible, boolean aModified)
	{
		Node wNode = addChildNode(aNodeParent, NODE_STATUS_ICON);
		addAttribute((Element) wNode, ATT_ICON_IMG_ID, aImgId);
		addAttribute((Element) wNode, ATT_ICON_ACTION_ID, aActionId);
		addAttribute((Element) wNode, ATT_ICON_VISIBLE, aVisible ? 1 : 0);
		addAttribute((Element) wNode, ATT_ICON_MODIFIED, aModified ? 1 : 0);
		return wNode;
	}

	/**
	 * A DOM Document accepts one document element, so a second call on the same document throws a
	 * DOMException.
	 */
	static Node addMainNode(Document aDoc, String aNodeName)
	{
		Element wElement = aDoc.createElement(aNodeName);
		return aDoc.appendChild(wElement);
	}

	/**
	 * addMainReplyNode() Creation du node racine RP insere par appendChild, et renvoi du node.
	 */
	static Node addMainReplyNode(Document aDoc)
	{
		return addMainNode(aDoc, NODE_MAIN_REPLY);
	}

	/**
	 * Synchronous display messages carry an action attribute and one of three layouts:
	 * valid-character messages (open: title, lib, lib suite and labels in attributes of C2 and C1;
	 * otherwise values as CDATA in C2 and C1), progress messages (open: title; otherwise lib, max
	 * and value), or title, text and lib suite. Other messages carry default button, choice and
	 * max sleep attributes with title and text.
	 */
	static Node addMessage(Node aNode, CAdapiMessage aAdapiMessage)
	{
		Node wMessage = addChildNode(aNode, NODE_MESSAGE);
		addAttribute((Element) wMessage, ATT_MESSAGE_TYPE, aAdapiMessage.getTyp());
		if (aAdapiMessage.isAffSynchrone())
		{
			addAttribute((Element) wMessage, ATT_MESSAGE_ACTION, aAdapiMessage.getAffSyncAction());
			if (aAdapiMessage.isAffSynchroneValidCar())
			{
				if (aAdapiMessage.isAffSynchroneActionOpen())
				{
					addChildNodeWithData(wMessage, NODE_MESSAGE_TITLE, aAdapiMessage.getTitle());
					addChildNodeWithData(wMessage, NODE_MESSAGE_LIB, aAdapiMessage.getLib());
					addChildNodeWithData(wMessage, NODE_MESSAGE_LIB_SUITE, aAdapiMessage.getVLC_LibSuite());
					Node wNode = addChildNode(wMessage, NODE_MESSAGE_VLCTEXT);
					addAttribute((Element) wNode, ATT_MESSAGE_LIBTEXT, aAdapiMessage.getVLC_LibText());
					wNode = addChildNode(wMessage, NODE_MESSAGE_VLCNUM);
					addAttribute((Element) wNode, ATT_MESSAGE_LIBNUM, aAdapiMessage.getVLC_LibNumero());
				} else
				{
					addChildNodeWithData(wMessage, NODE_MESSAGE_VLCTEXT, aAdapiMessage.getVLC_ValText());
					addChildNodeWithData(wMessage, NODE_MESSAGE_VLCNUM, aAdapiMessage.getVLC_ValNumero());
				}
			} else if (aAdapiMessage.isAffSynchroneProgress())
			{
				if (aAdapiMessage.isAffSynchroneActionOpen())
				{
					addChildNodeWithData(wMessage, NODE_MESSAGE_TITLE, aAdapiMessage.getTitle());
				} else
				{
					addChildNodeWithData(wMessage, NODE_MESSAGE_LIB, aAdapiMessage.getLib());
					addChildNodeWithData(wMessage, NODE_MESSAGE_PROGRESSMAX, aAdapiMessage.getProgressMax());
					addChildNodeWithData(wMessage, NODE_MESSAGE_PROGRESSVAL, aAdapiMessage.getProgressValue());
				}
			} else
			{
				addChildNodeWithData(wMessage, NODE_MESSAGE_TITLE, aAdapiMessage.getTitle());
				addChildNodeWithData(wMessage, NODE_MESSAGE_LIB, aAdapiMessage.getMess());
				addChildNodeWithData(wMessage, NODE_MESSAGE_LIB_SUITE, aAdapiMessage.getVLC_LibSuite());
			}
		} else
		{
			addAttribute((Element) wMessage, ATT_MESSAGE_DEFBTN, aAdapiMessage.getDefBtn());
			addAttribute((Element) wMessage, ATT_MESSAGE_APPRCHX, aAdapiMessage.getChx());
			addAttribute((Element) wMessage, ATT_MESSAGE_MAXSLEEP, aAdapiMessage.getUserMaxSleep());
			addChildNodeWithData(wMessage, NODE_MESSAGE_TITLE, aAdapiMessage.getTitle());
			addChildNodeWithData(wMessage, NODE_MESSAGE_LIB, aAdapiMessage.getMess());
		}
		return wMessage;
	}

	/**
	 * This overload writes no type attribute, only title and text.
	 */
	static Node addMessage(Node aNode, CIxvodexMessage aIxvodexMessage)
	{
		Node wMessage = addChildNode(aNode, NODE_MESSAGE);
		addChildNodeWithData(wMessage, NODE_MESSAGE_TITLE, aIxvodexMessage.getTitle());
		addChildNodeWithData(wMessage, NODE_MESSAGE_LIB, aIxvodexMessage.getMess());
		return wMessage;
	}

	static Node addMessage(Node aNode, CReplyMessage aReplyMessage)
	{
		Node wMessage = addChildNode(aNode, NODE_MESSAGE);
		addAttribute((Element) wMessage, ATT_MESSAGE_TYPE, aReplyMessage.getTyp());
		addChildNodeWithData(wMessage, NODE_MESSAGE_LIB, aReplyMessage.getMess());
		return wMessage;
	}

	/**
	 * addMessage(Node aNode, String aType, String aMess) Creation d'un node M avec un titre vide.
	 */
	static void addMessage(Node aNode, String aType, String aMess)
	{
		addMessage(aNode, aType, aMess, DEFAULT_MESSAGE_TITLE);
	}

	static Node addMessage(Node aNode, String aType, String aMess, String aTitle)
	{
		Node wMessage = addChildNode(aNode, NODE_MESSAGE);
		addAttribute((Element) wMessage, ATT_MESSAGE_TYPE, aType);
		addChildNodeWithData(wMessage, NODE_MESSAGE_TITLE, aTitle);
		addChildNodeWithData(wMessage, NODE_MESSAGE_LIB, aMess);
		return wMessage;
	}

	/**
	 * Text and detail are joined by a blank line: "Bad value" and "Field X" give "Bad
	 * value\n\nField X".
	 */
	static Node addMessage(Node aNode, int aType, String aMess, String aDetail, String aTitle)
	{
		Node wMessage = addChildNode(aNode, NODE_MESSAGE);
		addAttribute((Element) wMessage, ATT_MESSAGE_TYPE, aType);
		addChildNodeWithData(wMessage, NODE_MESSAGE_TITLE, aTitle);
		addChildNodeWithData(wMessage, NODE_MESSAGE_LIB, aMess + "\n\n" + aDetail);
		return wMessage;
	}

	/**
	 * The short exception text becomes the message body and the localized message becomes the
	 * title, both under type TYPE_MESSAGE_ERR_HTTP2.
	 */
	static Node addMessage(Node aNode, Throwable e)
	{
		return addMessage(aNode, TYPE_MESSAGE_ERR_HTTP2, CException.eMiniInString(e), e.getLocalizedMessage());
	}

	static void addMessageDetails(Node aNode, String aMessDtails)
	{
		addChildNodeWithData(aNode, NODE_MESSAGE_DETAIL, aMessDtails);
	}

	/**
	 * addMessages(Node aNode, String aType, String[] aListOfMess) Appel de addMessage() pour chaque message.
	 */
	static void addMessages(Node aNode, String aType, String[] aListOfMess)
	{
		for (int wI = 0, wMax = aListOfMess.length; wI < wMax; wI++)
		{
			addMessage(aNode, aType, aListOfMess[wI], DEFAULT_MESSAGE_TITLE);
		}
	}

	/**
	 * transmet au browser la demande de fermeture de session.
	 */
	public static void addNodeAskCloseSession(Node aNodeParent)
	{
		addChildNode(aNodeParent, NODE_CLOSE_SESSION);
	}

	public static void addNodeAskHelp(Node aNodeParent, String aOpenHelpParam)
	{
		Node wNode = addChildNode(aNodeParent, NODE_OPEN_HELP);
		setNodeTextValue(wNode, aOpenHelpParam);
	}

	public static void addNodeAskOpenSession(Node aNodeParent, String aOpenSessionParam)
	{
		Node wNode = addChildNode(aNodeParent, NODE_OPEN_SESSION);
		setNodeTextValue(wNode, aOpenSessionParam);
	}

	static Node addNodeReportParam(Node aNodeParent, String aKey, String aValue)
	{
		Node wNodeParam = addChildNode(aNodeParent, NODE_REPORT_PARAM);
		Node wNodeId = addChildNode(wNodeParam, NODE_REPORT_PARAM_ID);
		setNodeTextValue(wNodeId, aKey);
		Node wNodeValue = addChildNode(wNodeParam, NODE_REPORT_PARAM_VAL);
		setNodeCDATAValue(wNodeValue, aValue);
		return wNodeParam;
	}

	/**
	 * buildSubReplyCore(Document aDoc) Appel a addMainReplyNode() pour creation du node RP, puis ajout des attributs de base.
	 */
	private static Document buildSubReplyCore(Document aDoc, String aConnectNumber, String aActionId, String aInternalId, String aStatus)
	{
		Node wMainNode = addMainReplyNode(aDoc);
		addAttribute((Element) wMainNode, "ID", aInternalId);
		StringBuilder wSBReplyA = new StringBuilder(64);
		wSBReplyA.append(aConnectNumber).append(',');
		wSBReplyA.append(aActionId).append(',');
		wSBReplyA.append(aInternalId).append(',');
		wSBReplyA.append(aStatus).append(',');
		addAttribute((Element) wMainNode, ATT_MAIN_REPLY_ATTRIBUTS, wSBReplyA.toString());
		return aDoc;
	}

	/**
	 * The parent must be a node inside a document: a Document's getOwnerDocument returns null,
	 * which would fail here. The element is returned unattached.
	 */
	public static Element ceateNode(Node aNodeParent, String aNodeName)
	{
		Document wDocument = aNodeParent.getOwnerDocument();
		return wDocument.createElement(aNodeName);
	}

	/**
	 * createReplyEmpty() Appel de getEmptyDocument() puis buildSubReplyCore() avec 1 en status. Cree le document Reply
	 **/
	public static Document createReplyEmpty(String aConnectNumber, String aActionId, String aInternalId)
	{
		// Uses CXmlTools.getEmptyDocument rather than the instance factory, so it needs no builder
		// instance; status is always STATUS_OK.
		return buildSubReplyCore(CXmlTools.getEmptyDocument(), aConnectNumber, aActionId, aInternalId, STATUS_OK);
	}

	/**
	 * createReplyError(String aErrMessage) Cree le document Reply en erreur puis ajoute le message aErrMessage de type 99.
	 */
	public static Document createReplyError(String aConnectNumber, String aActionId, String aInternalId, String aErrMessage)
	{
		// Status is STATUS_NOTOK and the text is added as a type 99 message with an empty default
		// title.
		Document wReply = buildSubReplyCore(CXmlTools.getEmptyDocument(), aConnectNumber, aActionId, aInternalId, STATUS_NOTOK);
		addMessage(wReply.getDocumentElement(), TYPE_MESSAGE_ERR_HTTP2, aErrMessage);
		return wReply;
	}

	/**
	 * createReplyError(String aErrMessage, Throwable aError) Cree le document Reply en erreur puis ajoute le message de l'exception.
	 */
	public static Document createReplyError(String aConnectNumber, String aActionId, String aInternalId, Throwable aError)
	{
		Document wReply = buildSubReplyCore(CXmlTools.getEmptyDocument(), aConnectNumber, aActionId, aInternalId, STATUS_NOTOK);
		addMessage(wReply.getDocumentElement(), aError);
		return wReply;
	}

	/**
	 * Non implementee : retourne toujours null.
	 */
	public static Node getNodeByTagName(Document aDom, String aTagName)
	{
		return null;
	}

	/**
	 * Non implementee : retourne toujours null.
	 */
	public static Node getNodeByTagNameAndOneAtt(Document aDom, String aTagName, String aAttribId, String aAttribValue)
	{
		return null;
	}

	/**
	 * Appends rather than replaces: a second call on the same node adds a second CDATA child after
	 * the first.
	 */
	public static void setNodeCDATAValue(Node aNode, String aValue)
	{
		Document wDocument = aNode.getOwnerDocument();
		CDATASection wText = wDocument.createCDATASection(aValue);
		aNode.appendChild(wText);
	}

	/**
	 * Appends a text node after any existing children, so calling it twice concatenates the two
	 * values in the element.
	 */
	public static void setNodeTextValue(Node aNode, String aValue)
	{
		Document wDocument = aNode.getOwnerDocument();
		Text wText = wDocument.createTextNode(aValue);
		aNode.appendChild(wText);
	}

	private ITracer pTracer = null;
	/**
	 * Feature flags fixed at construction from the request config; createReply and
	 * createReplyInfosLastReply add counter sections only when they are set.
	 */
	private final boolean pWithDoubleCounter;
	private final boolean pWithLogicalErrDetails;
	private final boolean pWithNodeCounter;
	/**
	 * Document factory used by getNewDocument and hence by every instance reply builder.
	 */
	private final CXmlTools pXmlAccess;

	private CInstallParams params;

	private final String temporaryfolder;

	private final CRequestServer pRequestServer;

	/**
	 * CRequestReplyBuilder() Constructeur.
	 */
	public CRequestReplyBuilder(CRequestServer aRequestServer, ITracer aTracer, CXmlTools aXmlAccess, CRequestConfig aRequestConfig, CEbisClient aEbisClient)
	{
		pRequestServer = aRequestServer;
		pTracer = aTracer;
		pXmlAccess = aXmlAccess;
		try
		{
			params = CInstallParams.getInstallParams(null);
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		temporaryfolder = System.getProperty("java.io.tmpdir");
		pWithNodeCounter = aRequestConfig.getBoolParam("counter.node.on");
		pWithDoubleCounter = aRequestConfig.getBoolParam("counter.double.on");
		pWithLogicalErrDetails = aRequestConfig.getBoolParam("logicalerr.details.on");
		if (pTracer.traceLevelFilter(5))
		{
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendConstructorName();
			wTB.appendDescr(LIB_WITH_NODE_COUNTER, pWithNodeCounter);
			wTB.appendDescr(LIB_WITH_DOUBLE_COUNTER, pWithDoubleCounter);
			pTracer.trace(this, 5, wTB);
			pTracer.pushTraceBuffer(wTB);
		}

	}

	/**
	 * Copies each name and value pair of the action as an attribute. For xtechfileid, only the
	 * tail from the last backslash, or if none the last slash, is kept, separator included:
	 * "C:\tmp\a.pdf" gives "\a.pdf", "dir/b.txt" gives "/b.txt", and "c.txt" is left unchanged.
	 */
	private void addAttributs(Element aElement, CAdapiAskUiAction aAttributs)
	{
		for (int wI = 0, wMax = aAttributs.size(); wI < wMax; wI++)
		{
			String[] wEntry = aAttributs.get(wI);
			String entryReal = wEntry[1];
			// pour l'id de fichier technique, ne garder que la fin du chemin
			if (wEntry[0].equalsIgnoreCase("xtechfileid"))
			{
				int index = entryReal.lastIndexOf("\\");
				if (index < 0)
				{
					index = entryReal.lastIndexOf("/");
				}
				entryReal = entryReal.substring(index < 0 ? 0 : index);
			}
			addAttribute(aElement, wEntry[0], entryReal);
		}
	}

	public Node addEmptyNodeDynamicFormat(Node aNodeParent, String aType, String aSubType, String aComplement) throws Exception
	{
		Node wNode = addChildNode(aNodeParent, NODE_DYNAMIC_FORMAT);
		addAttribute((Element) wNode, ATT_DYNAMIC_FORMAT_TYPE, aType);
		addAttribute((Element) wNode, ATT_DYNAMIC_FORMAT_SUBRYPE, aSubType);
		addAttribute((Element) wNode, ATT_DYNAMIC_FORMAT_COMPLEMENT, aComplement);
		return wNode;
	}

	/**
	 * Attached counterpart of createEmptyNodeGuiModWithId: the gui element is appended
	 * immediately.
	 */
	public Node addEmptyNodeGuiModWithId(Node aNodeParent, String aId) throws Exception
	{
		Node wNode = addChildNode(aNodeParent, NODE_GUIMOD);
		addAttribute((Element) wNode, ATT_ID, aId);
		return wNode;
	}

	/**
	 * The accelerator attribute is written only for values above zero, and the label goes into
	 * CDATA content rather than an attribute.
	 */
	public Node addEmptyNodeMenuItemWithAction(Node aNodeParent, int aId, int aRng, int aAcc, String aLibelle) throws Exception
	{
		Node wNode = addChildNode(aNodeParent, NODE_MENU_ITEM);
		addAttribute((Element) wNode, ATT_ID, String.valueOf(aId));
		addAttribute((Element) wNode, ATT_RNG, String.valueOf(aRng));
		if (aAcc > 0)
		// sinon pas d'attribut
		{
			addAttribute((Element) wNode, ATT_ACC, String.valueOf(aAcc));
		}
		setNodeCDATAValue(wNode, aLibelle);
		return wNode;
	}

	/**
	 * Unlike menu items, a menu carries its label as the l attribute and its father menu id as F.
	 */
	public Node addEmptyNodeMenuWithId(Node aNodeParent, int aId, int aRng, String aLibelle, int aMenuIdPere) throws Exception
	{
		Node wNode = addChildNode(aNodeParent, NODE_MENU);
		addAttribute((Element) wNode, ATT_ID, String.valueOf(aId));
		addAttribute((Element) wNode, ATT_RNG, String.valueOf(aRng));
		addAttribute((Element) wNode, ATT_LIB, aLibelle);
		addAttribute((Element) wNode, ATT_MENU_PERE, String.valueOf(aMenuIdPere));
		return wNode;
	}

	/**
	 * addOneRPChild() Cree un nouveau sous-noeud en fin de liste sous le node racine DocumentElement()
	 */
	public Node addOneRPChild(Document aDocument, String aNodeName) throws Exception
	{
		return addChildNode(aDocument.getDocumentElement(), aNodeName);
	}

	public Node addOneRPChild(Document aDocument, String aNodeName, String aTextValue) throws Exception
	{
		Node wNodeVariable = addChildNode(aDocument.getDocumentElement(), aNodeName);
		setNodeCDATAValue(wNodeVariable, aTextValue);
		return wNodeVariable;
	}

	/**
	 * Parses the XML text into a separate document and deep-imports its root into the reply,
	 * because a DOM node cannot be appended to a document other than its owner. The copy sits
	 * under a new D element.
	 */
	public Node addSubNodesInNewSubNodeData(Node aNodeParent, String aXmlDatas) throws Exception
	{
		Node wNode = addChildNode(aNodeParent, NODE_DATA);
		CXDomUtils wDomUtils = new CXDomUtils(aXmlDatas);
		Document wXmlDom = wDomUtils.getDom();
		Node wDocumentElement = wXmlDom.getDocumentElement();
		Node wNodesToInsert = aNodeParent.getOwnerDocument().importNode(wDocumentElement, true);
		wNode.appendChild(wNodesToInsert);
		return wNode;
	}

	/**
	 * Same import as addSubNodesInNewSubNodeData, but the parsed root is appended directly to the
	 * given parent with no D wrapper.
	 */
	public void addSubNodesInOwnerDocument(Node aNodeParent, String aXmlDatas) throws Exception
	{
		Document wDocument = aNodeParent.getOwnerDocument();
		CXDomUtils wDomUtils = new CXDomUtils(aXmlDatas);
		Document wXmlDom = wDomUtils.getDom();
		Node wDocumentElement = wXmlDom.getDocumentElement();
		Node wNodeToInsert = wDocument.importNode(wDocumentElement, true);
		aNodeParent.appendChild(wNodeToInsert);
	}

	/**
	 * Creates, attaches and fills an element with CDATA under the given father; the document
	 * argument is not used.
	 */
	public Node addSubOneRPChild(Document aDocument, Node aNodeFather, String aNodeName, String aTextValue) throws Exception
	{
		Node wNodeVariable = ceateNode(aNodeFather, aNodeName);
		aNodeFather.appendChild(wNodeVariable);
		setNodeCDATAValue(wNodeVariable, aTextValue);
		return wNodeVariable;
	}

	/**
	 * The target entity decides which windows' instances are written; see
	 * CTraverserXmlAdapiInstanceBuilder.
	 */
	void buildSubReplyAdapiInstances(Document aDocument, CX3Reply aX3Reply, CAdapiEntity aTargetEntity)
	{
		aX3Reply.traverseAdapiInstances(new CTraverserXmlAdapiInstanceBuilder(aDocument, aDocument.getDocumentElement(), aTargetEntity));
	}

	/**
	 * buildSubReplyAskUi(Document aDoc, CAdapiAskUiAction aAskUiAttributs) appel en package a createReply(). Construit le node ask.
	 */
	private void buildSubReplyAskUi(Document aDoc, CAdapiAskUiAction aAskUiAttributs)
	{
		Element wAskUiElmt = (Element) addChildNode(aDoc.getDocumentElement(), NODE_ASK);
		addAttributs(wAskUiElmt, aAskUiAttributs);
	}

	void buildSubReplyClientDynamicFormats(Document aDoc, IAdapiClient aAdapiClient)
	{
		Node wDynFormatsNode = addChildNode(aDoc.getDocumentElement(), NODE_DYNAMIC_FORMATS);
		aAdapiClient.getFormater().traverseChilds(new CTraverserXmlDynamicFormatBuilder(aDoc, wDynFormatsNode));
	}

	/**
	 * The menu bar's X attribute is the client's alphanumeric index, while window menu bars use
	 * the window's own index.
	 */
	void buildSubReplyClientMenuBar(Document aDoc, IAdapiClient aAdapiClient)
	{
		CAdapiMenuBar wClientMenuBar = aAdapiClient.getAdapiMenuBar();
		Node wMenuBarNode = addEmptyNodeMenuBarWithId(aDoc.getDocumentElement(), wClientMenuBar.getId(), aAdapiClient.getLocalIndexBaseOneInAlphanumFormat());
		wClientMenuBar.traverseChilds(new CTraverserXmlMenusBuilder(aDoc, wMenuBarNode));
	}

	void buildSubReplyClientMonthList(Document aDoc, IAdapiClient aAdapiClient)
	{
		Node wDynFormatsNode = addChildNode(aDoc.getDocumentElement(), NODE_DYNAMIC_MONTHS);
		aAdapiClient.getFormater().traverseMonth(new CTraverserXmlMonthsBuilder(aDoc, wDynFormatsNode));
	}

	/**
	 * Texts 1 and 2 go as attributes; icons are written as SI children.
	 */
	private void buildSubReplyClientStatusBar(Document aDoc, IAdapiClient aAdapiClient)
	{
		CAdapiStatusBar wAdapiStatusBar = aAdapiClient.getAdapiStatusBar();
		Node wStatusBarNode = addEmptyNodeStatusBar(aDoc.getDocumentElement(), wAdapiStatusBar.getText(1), wAdapiStatusBar.getText(2));
		wAdapiStatusBar.traverseChilds(new CTraverserXmlSatusBarBuilder(aDoc, wStatusBarNode));
	}

	/**
	 * The doublecounters element is always added, and stays empty when the client has no stacked
	 * window.
	 */
	private void buildSubReplyDoubleCounters(Document aDoc, IAdapiClient aAdapiClient)
	{
		Node wDoubleCounters = addChildNode(aDoc.getDocumentElement(), NODE_DOUBLE_COUNTERS);
		if (aAdapiClient.hasStackedWindow())
		{
			CTraverserDoubleCounters wTraverserDoubleCounters = new CTraverserDoubleCounters(wDoubleCounters);
			aAdapiClient.getStackedWindows().traverseChilds(wTraverserDoubleCounters);
		}
	}

	/**
	 * Wraps the element in a new ask node. If building the element fails, an error message node is
	 * added and returned in its place.
	 */
	@SuppressWarnings("unused")
	private Node buildSubReplyExecIst(Document aDocument, CIxvodexExecIstArgs aExecIst)
	{
		Node wNode;
		try
		{
			Element wExecIstElmt = aExecIst.toDomElement(aDocument);
			Element wAskUiElmt = (Element) addChildNode(aDocument.getDocumentElement(), NODE_ASK);
			wNode = wAskUiElmt.appendChild(wExecIstElmt);
		} catch (Exception e)
		{
			wNode = addMessage(aDocument.getDocumentElement(), e);
		}
		return wNode;
	}

	private void buildSubReplyNodeCounter(Node aNode, CConnectionNodeCounteur aNodeCounteur)
	{
		Node wNodeCounter = addChildNode(aNode, NODE_COUNTER);
		addChildNodeWithText(wNodeCounter, NODE_COUNTER_NODEID, aNodeCounteur.getNodeId());
		addChildNodeWithText(wNodeCounter, NODE_COUNTERS_NBSEG, String.valueOf(aNodeCounteur.getNbSegment()));
		addChildNodeWithText(wNodeCounter, NODE_COUNTERS_NBSEG_LERR, String.valueOf(aNodeCounteur.getNbLogicalErr()));
		addChildNodeWithText(wNodeCounter, NODE_COUNTERS_NBSEG_DNODE, String.valueOf(aNodeCounteur.getNbDoubleNode()));
		addChildNodeWithText(wNodeCounter, NODE_COUNTERS_SIZE, String.valueOf(aNodeCounteur.getSize()));
		addChildNodeWithText(wNodeCounter, NODE_COUNTERS_NULL_SIZE, String.valueOf(aNodeCounteur.getNbNullBytes()));
		addChildNodeWithText(wNodeCounter, NODE_COUNTERS_BUILD_DURATION, aNodeCounteur.getUnformatedBuildDuration());
		addChildNodeWithText(wNodeCounter, NODE_COUNTERS_DISPATCH_DURATION, aNodeCounteur.getUnformatedDispatchDuration());
	}

	/**
	 * Totals come first, then one node element per entry in the counters map, in its iteration
	 * order.
	 */
	private void buildSubReplyNodeCounters(Document aDoc, IAdapiClient aAdapiClient)
	{
		CConnectionNodeCounteurs wCounters = aAdapiClient.getCounters();
		Node wNodeCounters = addChildNode(aDoc.getDocumentElement(), NODE_COUNTERS);
		addChildNodeWithText(wNodeCounters, CRequestReplyBuilder.NODE_COUNTERS_NBSEG, String.valueOf(wCounters.getNbSegment()));
		addChildNodeWithText(wNodeCounters, CRequestReplyBuilder.NODE_COUNTERS_NBSEG_LERR, String.valueOf(wCounters.getNbLogicalErr()));
		addChildNodeWithText(wNodeCounters, CRequestReplyBuilder.NODE_COUNTERS_NBSEG_DNODE, String.valueOf(wCounters.getNbDoubleNode()));
		addChildNodeWithText(wNodeCounters, CRequestReplyBuilder.NODE_COUNTERS_SIZE, String.valueOf(wCounters.getSize()));
		addChildNodeWithText(wNodeCounters, CRequestReplyBuilder.NODE_COUNTERS_NULL_SIZE, String.valueOf(wCounters.getNbNullBytes()));
		addChildNodeWithText(wNodeCounters, CRequestReplyBuilder.NODE_COUNTERS_WAIT_BEFORE, wCounters.getUnformatedWaitBeforeDuration());
		addChildNodeWithText(wNodeCounters, CRequestReplyBuilder.NODE_COUNTERS_BUILD_DURATION, wCounters.getUnformatedBuildDuration());
		addChildNodeWithText(wNodeCounters, CRequestReplyBuilder.NODE_COUNTERS_DISPATCH_DURATION, wCounters.getUnformatedDispatchDuration());
		addChildNodeWithText(wNodeCounters, CRequestReplyBuilder.NODE_COUNTERS_WAIT_BETWEEN, wCounters.getUnformatedWaitBetweenDuration());
		addChildNodeWithText(wNodeCounters, CRequestReplyBuilder.NODE_COUNTERS_ELAPSED, wCounters.getUnformatedElapsedDuration());
		for (Iterator<Map.Entry<Integer, CConnectionNodeCounteur>> wIt = wCounters.entrySet().iterator(); wIt.hasNext();)
		{
			CConnectionNodeCounteur wCounterOfNode = wIt.next().getValue();
			buildSubReplyNodeCounter(wNodeCounters, wCounterOfNode);
		}
	}

	private void buildSubReplyOpenFile(Node aOpenFileNode, CAdapiAskOpenFile aOpenFileAttributs)
	{
		addAttributs((Element) aOpenFileNode, aOpenFileAttributs);
	}

	/**
	 * One open_file element per request, each filled from that request's name and value pairs.
	 */
	private void buildSubReplyOpenFiles(Document aDoc, CAdapiAskOpenFiles aAskOpenFiles)
	{
		for (int wI = 0, wMax = aAskOpenFiles.size(); wI < wMax; wI++)
		{
			Node wOpenFileNode = addChildNode(aDoc.getDocumentElement(), NODE_OPEN_FILE);
			buildSubReplyOpenFile(wOpenFileNode, aAskOpenFiles.get(wI));
		}
	}

	/**
	 * buildSubReplyReportJob(Document aDoc, CAdapiReport aAdapiReport) appel par iteration sur la liste des reports
	 */
	private void buildSubReplyReportJob(Document aDoc, CAdapiReport aAdapiReport)
	{
		Node wReportNode = addChildNode(aDoc.getDocumentElement(), NODE_REPORT);
		Node wParamsNode = addChildNode(wReportNode, NODE_REPORT_PARAMS);
		aAdapiReport.traverseChilds(new CTraverserXmlReportBuilder(aDoc, wParamsNode));
	}

	/**
	 * buildSubReplyReportJobs(Document aDoc, List<CAdapiReport> aAdapiReportJobs) appel en package a createReply()
	 */
	private void buildSubReplyReportJobs(Document aDoc, List<CAdapiReport> aAdapiReportJobs)
	{
		for (int wI = 0, wMax = aAdapiReportJobs.size(); wI < wMax; wI++)
		{
			buildSubReplyReportJob(aDoc, aAdapiReportJobs.get(wI));
		}
	}

	/**
	 * buildSubReplySessionSettings(Document aDocument, CX3Reply aX3Reply) appele en package a createReply()
	 */
	void buildSubReplySessionSettings(Document aDocument, CX3Reply aX3Reply)
	{
		Node wNode = addChildNode(aDocument.getDocumentElement(), NODE_SESSION_SETTINGS);
		aX3Reply.traverseSessionSettings(new CTraverserXmlSessionSettingsBuilder(aDocument, wNode));
	}

	/**
	 * The element from the result is appended to the root; on failure an error message is added
	 * instead. At debug trace level it is also pretty-printed by traceSubReplySpgm.
	 */
	@SuppressWarnings("unused")
	private void buildSubReplySpgm(Document aDocument, CIxvodexSpgmResult aIxvodexSpgmResult)
	{
		Node wParentNode = aDocument.getDocumentElement();
		try
		{
			Element wSpgmElement = aIxvodexSpgmResult.toDomElement(aDocument);
			if (pTracer.isTraceDebugOn())
			{
				traceSubReplySpgm(CDomFacilities.toXml(wSpgmElement));
			}
			wParentNode.appendChild(wSpgmElement);
		} catch (Exception e)
		{
			addMessage(wParentNode, e);
		}
	}

	/**
	 * Exactly four client strings and four distributor strings are written; a shorter array throws
	 * ArrayIndexOutOfBoundsException, which is not caught here and leaves createReply.
	 */
	void buildSubReplySplashInfos(Document aDoc, CSplashInfos aSplashInfos)
	{
		Node wSplashNode = addChildNode(aDoc.getDocumentElement(), NODE_SPLASH);
		addChildNodeWithText(wSplashNode, NODE_SPLASH_SERIAL_NUM, aSplashInfos.getSerialNum());
		addChildNodeWithText(wSplashNode, NODE_SPLASH_CLIENT_NUM, aSplashInfos.getClientNum());
		addChildNodeWithText(wSplashNode, NODE_SPLASH_DATE_MIN, aSplashInfos.getX3ValidDateMinInString());
		addChildNodeWithText(wSplashNode, NODE_SPLASH_DATE_MAX, aSplashInfos.getX3ValidDateMaxInString());
		Node wStringsNode = addChildNode(wSplashNode, NODE_SPLASH_CLIENT);
		String[] wClientStrings = aSplashInfos.getClientStrings();
		for (int wI = 0; wI < 4; wI++)
		{
			addChildNodeWithText(wStringsNode, NODE_SPLASH_STRING, wClientStrings[wI]);
		}
		wStringsNode = addChildNode(wSplashNode, NODE_SPLASH_DISTRIBUTOR);
		String[] wDistributorStrings = aSplashInfos.getDistributorStrings();
		for (int wI = 0; wI < 4; wI++)
		{
			addChildNodeWithText(wStringsNode, NODE_SPLASH_STRING, wDistributorStrings[wI]);
		}
	}

	/**
	 * Returns the gui element unattached, so the caller decides once all screens are built whether
	 * to append it.
	 */
	public Element createEmptyNodeGuiModWithId(Node aNodeParent, String aId) throws Exception
	{
		Element wElement = ceateNode(aNodeParent, NODE_GUIMOD);
		addAttribute(wElement, ATT_ID, aId);
		return wElement;
	}

	/**
	 * createReply() Creation du document avec le node racine RP.
	 * 
	 * @throws Exception
	 */
	public Document createReply() throws Exception
	{
		Document wReply = getNewDocument();
		addMainReplyNode(wReply);
		return wReply;
	}

	/**
	 * createReply() Creation du document reply a partir de la reponse X3.
	 * 
	 * @throws Exception
	 */
	public Document createReply(String aConnectNumber, String aActionId, String aInternalId, CX3Reply aX3Reply) throws Exception
	{
		pRequestServer.traceRequestActivity(aX3Reply);
		String wStatus = (aX3Reply.isOk() ? STATUS_OK : STATUS_NOTOK);
		Document wDocReply = createReplyCore(aConnectNumber, aActionId, aInternalId, wStatus);
		addAttribute(wDocReply.getDocumentElement(), ATT_SERVER_ELAPSE_DURATION, String.valueOf(aX3Reply.getDuration()));
		IAdapiClient wAdapiClient = aX3Reply.getAdapiClient();
		CAdapiEntity wTargetEntity = null;
		boolean wHasTargetIst = aX3Reply.hasTargetIst();
		// C is always present, set to the target ist's code or to the empty string when there is
		// no target.
		addAttribute(wDocReply.getDocumentElement(), ATT_CURRENT_IST, wHasTargetIst ? aX3Reply.getTargetIst().getAlphanumCodage() : "");

		if (pTracer.traceLevelFilter(10))
		{
			testTraverseAll(wAdapiClient);
		}
		// For a target that is a field entity, its validated format is sent, and for a bloc cell
		// also its state, which buildGuiMod does not write for bloc cells.
		if (wHasTargetIst)
		{
			wTargetEntity = aX3Reply.getTargetEntity();
			if ((null != wTargetEntity) && wTargetEntity.isFieldEntity())
			{
				addAttribute(wDocReply.getDocumentElement(), ATT_CURRENT_IST_FORMAT, aX3Reply.validTargetFormat(wTargetEntity.getFormat()));
				if (((CAdapiVariable) wTargetEntity).isBlocCell())
				{
					addAttribute(wDocReply.getDocumentElement(), ATT_CURRENT_IST_STATE, wTargetEntity.getStateInString());
				}
			}
		}
		// The mc attribute is written only when true; its absence means false.
		if (aX3Reply.hasStayInCommandMode())
		{
			addAttribute(wDocReply.getDocumentElement(), ATT_STAY_COMMAND_MODE, "1");
		} // sinon pas d'attribut
		if (aX3Reply.hasSessionSettings())
		{
			buildSubReplySessionSettings(wDocReply, aX3Reply);
		}
		if (aX3Reply.hasAdapiInstance())
		{
			buildSubReplyAdapiInstances(wDocReply, aX3Reply, wTargetEntity);
		}
		if (wAdapiClient.hasModifiedFormater())
		{
			if (wAdapiClient.getFormater().hasModifiedDynamicFormats())
			{
				buildSubReplyClientDynamicFormats(wDocReply, wAdapiClient);
			}
			if (wAdapiClient.getFormater().hasModifiedMonthList())
			{
				buildSubReplyClientMonthList(wDocReply, wAdapiClient);
			}
		}
		if (aX3Reply.hasModifiedButtons())
		{
			aX3Reply.getModifiedButtons().traverseChilds(new CTraverserXmlButtonsBuilder(wDocReply));
		}
		if (aX3Reply.hasAskOpenSession())
		{
			addNodeAskOpenSession(wDocReply.getDocumentElement(), aX3Reply.getAskOpenSessionParam());
		}
		if (aX3Reply.hasAskCloseSession())
		{
			addNodeAskCloseSession(wDocReply.getDocumentElement());
		}
		if (aX3Reply.hasAskOpenHelp())
		{
			addNodeAskHelp(wDocReply.getDocumentElement(), aX3Reply.getAskOpenHelpParam());
		}
		if (aX3Reply.hasReport())
		{
			buildSubReplyReportJobs(wDocReply, aX3Reply.getReports());
		}
		if (aX3Reply.hasAskOpenFile())
		{
			buildSubReplyOpenFiles(wDocReply, aX3Reply.getAskOpenFiles());
		}
		if (aX3Reply.hasAskUiAction())
		{
			buildSubReplyAskUi(wDocReply, aX3Reply.getAskUiAction());
		}
		if (aX3Reply.hasSplashInfos())
		{
			buildSubReplySplashInfos(wDocReply, aX3Reply.getSplashInfos());
		}
		if (wAdapiClient.hasModifiedStatusBar())
		{
			buildSubReplyClientStatusBar(wDocReply, wAdapiClient);
		}
		if (wAdapiClient.hasModifiedMenus())
		{
			buildSubReplyClientMenuBar(wDocReply, wAdapiClient);
		}
		CAdapiStackedWindows wStackedWindows = aX3Reply.getStackedWindows();
		// Windows are always traversed, even when nothing changed; each window's D and gui
		// elements are appended to the root.
		wStackedWindows.traverseChilds(new CTraverserXmlBuilderWin(wDocReply));
		if (aX3Reply.hasPopedWindow())
		{
			CAdapiStackedWindows wListOfRequesters = aX3Reply.getPopedWindows();
			for (int wI = 0, wImax = wListOfRequesters.size(); wI < wImax; wI++)
			{
				setReplyFromCAdapiRequesterWindowPoped(wDocReply, wListOfRequesters.get(wI));
			}
		}
		if (aX3Reply.hasPushedWindow())
		{
			CAdapiStackedWindows wListOfRequesters = aX3Reply.getPushedWindows();
			for (int wI = 0, wImax = wListOfRequesters.size(); wI < wImax; wI++)
			{
				setReplyFromCAdapiRequesterWindowPushed(wDocReply, wListOfRequesters.get(wI));
			}
		}
		// Logical error messages are handed from the client to the server reply before the message
		// section below, so they are written in this same reply.
		if (wAdapiClient.hasLogicalErrorMess())
		{
			aX3Reply.addLogicalErrorMess(wAdapiClient.popLogicalErrorMess());
		}
		if (aX3Reply.hasSpgmResult())
		{
			buildSubReplySpgm(wDocReply, aX3Reply.getIxvodexSpgmResult());
		}
		if (aX3Reply.hasExecIstArgs())
		{
			buildSubReplyExecIst(wDocReply, aX3Reply.getExecIstArgs());
		}
		if (aX3Reply.hasMessages())
		{
			CAdapiMessages wX3Messages = aX3Reply.getX3Messages();
			wX3Messages.traverseChilds(new CTraverserXmAdapiMessageBuilder(wDocReply.getDocumentElement()));
		}
		if (pWithNodeCounter)
		{
			buildSubReplyNodeCounters(wDocReply, wAdapiClient);
		}
		if (pWithDoubleCounter)
		{
			buildSubReplyDoubleCounters(wDocReply, wAdapiClient);
		}
		// The finished root is reported to the request server before being returned.
		pRequestServer.traceRequestActivity(wDocReply.getDocumentElement());
		return wDocReply;
	}

	/**
	 * createReplyCore() Creation du document de base avec le status donne.
	 * 
	 * @throws Exception
	 */
	Document createReplyCore(String aConnectNumber, String aActionId, String aInternalId, boolean aStatus) throws Exception
	{
		Document wDocReply = getNewDocument();
		String wStatus = (aStatus ? STATUS_OK : STATUS_NOTOK);
		return buildSubReplyCore(wDocReply, aConnectNumber, aActionId, aInternalId, wStatus);
	}

	/**
	 * createReplyCore() Creation du document de base avec le status donne.
	 * 
	 * @throws Exception
	 */
	Document createReplyCore(String aConnectNumber, String aActionId, String aInternalId, String aStatus) throws Exception
	{
		Document wDocReply = getNewDocument();
		return buildSubReplyCore(wDocReply, aConnectNumber, aActionId, aInternalId, aStatus);
	}

	/**
	 * createReplyCoreWithMess() Creation du document de base, avec les messages s'il y en a.
	 * 
	 * @throws Exception
	 */
	public Document createReplyCoreWithMess(String aConnectNumber, String aActionId, String aInternalId, CX3Reply aX3Reply) throws Exception
	{
		String wStatus = (aX3Reply.isOk() ? STATUS_OK : STATUS_NOTOK);
		Document wDocReply = createReplyCore(aConnectNumber, aActionId, aInternalId, wStatus);
		if (aX3Reply.hasMessages())
		{
			CAdapiMessages wX3Messages = aX3Reply.getX3Messages();
			wX3Messages.traverseChilds(new CTraverserXmAdapiMessageBuilder(wDocReply.getDocumentElement()));
		}
		return wDocReply;
	}

	/**
	 * Cree le reply d'infos du dernier paquet recu : compteurs de nodes et doubles compteurs si actives.
	 */
	public Document createReplyInfosLastReply(String aConnectNumber, String aActionId, String aInternalId, CAdapiClient aAdapiClient) throws Exception
	{
		Document wDocReply = createReplyCore(aConnectNumber, aActionId, aInternalId, STATUS_OK);
		if (pWithNodeCounter)
		{
			buildSubReplyNodeCounters(wDocReply, aAdapiClient);
		}
		if (pWithDoubleCounter)
		{
			buildSubReplyDoubleCounters(wDocReply, aAdapiClient);
		}
		return wDocReply;
	}

	/**
	 * getNewDocument() appel de getNewDocument() dans XmlTools.
	 * 
	 * @throws Exception
	 */
	public Document getNewDocument() throws Exception
	{
		return pXmlAccess.getNewDocument();
	}

	/**
	 * getTreeAsText(Document aDomTree) Appel de toXmlSecure de CDomFacilities, retourne l'arbre DOM en texte.
	 */
	@Deprecated
	public String getTreeAsText(Document aDomTree) throws Exception
	{
		return CDomFacilities.toXmlSecure(aDomTree);
	}

	/**
	 * setReplyFromCAdapiRequesterWindowPoped(Document aReply, CAdapiStackedWindow aRequesterW) Suppression d'une fenetre (O = 0)
	 * 
	 * @throws Exception
	 */
	private Document setReplyFromCAdapiRequesterWindowPoped(Document aReply, CAdapiStackedWindow aRequesterW) throws Exception
	{
		Node wNodeR = addChildNode(aReply.getDocumentElement(), NODE_SUB_REPLY);

		addAttribute((Element) wNodeR, ATT_WINDOW_OPEN, "0"); // pop
		addAttribute((Element) wNodeR, ATT_WINDOW_ID, aRequesterW.getId()); // id window
		return aReply;
	}

	/**
	 * setReplyFromCAdapiRequesterWindowPushed(Document aReply, CAdapiStackedWindow aRequesterW) Creation d'une nouvelle fenetre (O = 1)
	 * 
	 * @throws Exception
	 */
	private Document setReplyFromCAdapiRequesterWindowPushed(Document aReply, CAdapiStackedWindow aRequesterW) throws Exception
	{
		Node wNodeR = addChildNode(aReply.getDocumentElement(), NODE_SUB_REPLY);
		addAttribute((Element) wNodeR, ATT_WINDOW_ID, aRequesterW.getId()); // id window
		addAttribute((Element) wNodeR, ATT_WINDOW_OPEN, "1"); // push
		addAttribute((Element) wNodeR, ATT_WINDOW_TIMESTAMP, aRequesterW.getTimeStampInString()); // TimeStamped
		addAttribute((Element) wNodeR, ATT_WINDOW_FUNC, aRequesterW.getFunctionId()); // Ordered Function
		addAttribute((Element) wNodeR, ATT_WINDOW_TYPE, aRequesterW.getWindowTypeInString()); // Window Type
		addAttribute((Element) wNodeR, ATT_WINDOW_MODEL, aRequesterW.getWindowModeleInString()); // Window Model
		addAttribute((Element) wNodeR, ATT_WINDOW_NLI, aRequesterW.getWindowNbLignesInString()); // Window Nb Lignes
		addAttribute((Element) wNodeR, ATT_WINDOW_NCO, aRequesterW.getWindowNbColonnesInString()); // Window Nb Colonnes
		addAttribute((Element) wNodeR, ATT_WINDOW_SHOW_SCREEN, aRequesterW.getScreenToShow()); // Screen to show
		if (aRequesterW.hasNdOWinComplementDescr())
		{
			addAttribute((Element) wNodeR, ATT_OPEN_COMPLEMENT, aRequesterW.getNdOWinComplementDescr());
		} // sinon complement Open vide
		return aReply;
	}

	/**
	 * test du traverser
	 */
	private void testTraverseAll(IAdapiClient aAdapiClient)
	{
		try
		{
			aAdapiClient.traverseAll(new CTraverserDump(pTracer));
		} catch (Exception e)
		{
			pTracer.trace(this, e);
		}
	}

	/**
	 * traceSubReplySpgm(String aXml) appel par buildSubReplySpgm() si la trace debug est active
	 */
	private void traceSubReplySpgm(String aXml)
	{
		CTraceBuffer wTB = pTracer.popTraceBuffer();
		wTB.appendMethodName(LIB_METHO_BSPR);
		CXmlFormater wFormater = new CXmlFormater(pTracer);
		wTB.append(wFormater.format(aXml));
		pTracer.trace(this, 9, wTB);
		pTracer.pushTraceBuffer(wTB);
	}

}
