package com.ixvodex.x3web.world;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CException;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.xml.CXmlAttributs;
import com.ixvodex.util.xml.CXmlException;
import com.ixvodex.util.xml.CXmlSaxHandler;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * SAX handler that builds the X3 world description.
 */
public class CX3WorldSaxHandler implements CXmlSaxHandler {

	static final String ATT_APPSRV = "applisrv";

	static final String ATT_ARCHIVE = "archiveof";

	static final String ATT_BUS = "business";

	static final String ATT_DEFAULT = "default";

	static final String ATT_FOLDER = "folder";

	static final String ATT_GEN = "generate";

	static final String ATT_HOST = "hostname";

	static final String ATT_ID = "id";

	static final String ATT_LIB = "lib";

	static final String ATT_OSPASS = "pass";

	static final String ATT_OSUSER = "user";

	static final String ATT_PATH = "path";

	static final String ATT_PILOT = "pilot";

	static final String ATT_PORT = "portnum";

	static final String ATT_PRODUCT = "product";

	static final String ATT_PROTOCOL = "protocol";

	static final String ATT_PUBHOST = "hostnamepublic";

	static final String ATT_PUBPORT = "portpublicof";

	static final String ATT_PUBURL = "urlpublic";

	static final String ATT_PUSH = "push";

	static final String ATT_SRVCNX = "srvcnx";

	static final String ATT_URL = "url";

	static final String ATT_VERSOLSUP = "versolsup";

	/** AdapiApplication TAG */
	public static final String TAG_ADAPIAPP = "adapiapplication";

	/** AdapiApplication ID atribute TAG */
	public static final String TAG_ADAPIAPP_ID = "id";

	/** Library atribute TAG */
	public static final String TAG_ADAPIAPP_LIB = "lib";

	/** AdapiApplication LIST TAG - not handled */
	public static final String TAG_ADAPIAPP_LIST = "adapiapplicationlist";

	/** Path atribute TAG */
	public static final String TAG_ADAPIAPP_PATH = "path";

	/** archiveOf atribute TAG */
	public static final String TAG_ADAPIAPP_ARCHIVE = "archiveof";

	/** Lang TAG */
	public static final String TAG_LANG = "lang";

	/** Lang ID atribute TAG */
	public static final String TAG_LANG_ID = "id";

	/** Lamguage Library atribute TAG */
	public static final String TAG_LANG_LIB = "lib";

	/** Lang LIST TAG - not handled */
	public static final String TAG_LANG_LIST = "langlist";

	/** Main TAG */
	public static final String TAG_MAIN = "x3world";

	/** Service TAG */
	public static final String TAG_SERVICE = "service";

	/** Service application TAG */
	public static final String TAG_SERVICE_APPSRV = "applisrv";

	/** Service default atribute TAG */
	public static final String TAG_SERVICE_DEFAULT = "default";

	/** Port atribute TAG */
	public static final String TAG_SERVICE_PORT = "portnum";

	/** Public Port atribute TAG */
	public static final String TAG_SERVICE_PUBPORT = "portpublicof";

	/** Service Connexion atribute TAG */
	public static final String TAG_SERVICE_SRVCNX = "srvcnx";

	/** OS password atribute TAG */
	public static final String TAG_SERVICE_OSPASS = "pass";

	/** OS user atribute TAG */
	public static final String TAG_SERVICE_OSUSER = "user";

	/** Document TAG */
	public static final String TAG_SOLDOC = "doc";

	/** Solution public url TAG */
	public static final String TAG_SOLDOC_PUBURL = "urlpublic";

	/** Solution url TAG */
	public static final String TAG_SOLDOC_URL = "url";

	/** HTTP TAG */
	public static final String TAG_SOLHTTP = "http";

	public static final String TAG_SOLHTTP_ALIAS = "httpalias";

	public static final String TAG_SOLHTTP_FILEPATH = "filepath";

	public static final String TAG_SOLHTTP_NETWORKPATH = "networkpath";

	/** HTTP host name TAG */
	public static final String TAG_SOLHTTP_HOST = "hostname";

	/** HTTP port TAG */
	public static final String TAG_SOLHTTP_PORT = "portnum";

	/** HTTP public host name TAG */
	public static final String TAG_SOLHTTP_PUBHOST = "hostnamepublic";

	/** HTTP public port TAG */
	public static final String TAG_SOLHTTP_PUBPORT = "portpublicof";

	/** Print server TAG */
	public static final String TAG_SOLPRINT = "printserver";

	/** Print servet host name TAG */
	public static final String TAG_SOLPRINT_HOST = "hostname";

	/** Print servet port TAG */
	public static final String TAG_SOLPRINT_PORT = "portnum";

	/** Print server public host name TAG */
	public static final String TAG_SOLPRINT_PUBHOST = "hostnamepublic";

	/** Print server public port TAG */
	public static final String TAG_SOLPRINT_PUBPORT = "portpublicof";

	/** Server Business TAG */
	public static final String TAG_SOLBO = "boserver";

	/** Server Business host name TAG */
	public static final String TAG_SOLBO_HOST = "hostname";

	/** Server Business port TAG */
	public static final String TAG_SOLBO_PORT = "port";

	/** Server Business context TAG */
	public static final String TAG_SOLBO_CONTEXT = "contexte";

	/** Server Business version TAG */
	public static final String TAG_SOLBO_VERSION = "version";

	/** Exalead server TAG */
	public static final String TAG_SOLEX = "exalead";

	/** Exalead host name TAG */
	public static final String TAG_SOLEX_HOST = "hostname";

	/** Exalead host port TAG */
	public static final String TAG_SOLEX_PORT = "port";

	/** Exalead version TAG */
	public static final String TAG_SOLEX_VERSION = "version";

	/** Solution TAG */
	public static final String TAG_SOLUTION = "solution";

	/** SolutionList TAG -- not handled */
	public static final String TAG_SOLUTION_LIST = "solutionlist";

	/** Solution id TAG */
	public static final String TAG_SOLUTION_ID = "id";

	/** Solution product TAG */
	public static final String TAG_SOLUTION_PRODUCT = "product";

	/** Solution direct source path TAG */
	public static final String TAG_SOLUTION_DIRECTSRC = "directsourcepath";

	/** Solution library TAG */
	public static final String TAG_SOLUTION_LIB = "lib";

	/** Solution version TAG */
	public static final String TAG_SOLUTION_VERSOLSUP = "versolsup";

	/** X3Application TAG */
	public static final String TAG_X3APP = "x3application";

	/** X3 archive TAG */
	public static final String TAG_X3APP_ARCHIVE = "archiveof";

	/** Folder TAG */
	public static final String TAG_X3APP_FOLDER = "folder";

	/** Generate TAG (generator server flag) */
	public static final String TAG_X3APP_GEN = "generate";

	/** x3application server host name TAG */
	public static final String TAG_X3APP_HOST = "hostname";

	/** X3application library TAG */
	public static final String TAG_X3APP_LIB = "lib";

	/** X3application list TAG -- not handled */
	public static final String TAG_X3APP_LIST = "x3applicationlist";

	/** X3application public host name TAG */
	public static final String TAG_X3APP_PUBHOST = "hostnamepublic";

	private CAdapiApplication pCurrentAdapiApp = null;

	private CX3Application pCurrentX3App = null;

	private CX3Folder pCurrentX3Folder = null;

	private CX3Server pCurrentX3Server = null;

	private CX3Service pCurrentX3Service = null;

	private ITracer pTracer;

	/**
	 * Error messages in first-seen order, without duplicates.
	 */
	private Vector<String> pVectorError = new Vector<String>();

	private CX3Solution pCurrentX3Solution = null;

	private CX3World pX3World = null;

	static final String LIB_METODD_DECODESTARTELEM = "decodeStartElement";
	static final String LIB_NAME = "Name";
	static final String LIB_NBATTRIB = "NbAttributs";

	static final String LIB_ID = "id";
	static final String LIB_LIB = "lib";
	static final String LIB_ADAPIAPP = "AdapiApp";

	static final String LIB_PORT = "Port";
	static final String LIB_SERVERHOST = "hostname";
	static final String LIB_SERVICEEXISTS = "X3ServiceExists";
	static final String LIB_GENERATORSRV = "isGeneratorSrv";
	static final String LIB_SERVEREXISTS = "X3ServerExists";
	static final String LIB_SERVERNBPORTS = "NbPorts";

	static final String LIB_METODD_DECODEENDELEM = "decodeEndElement";
	static final String LIB_END = " -----";
	
	/**
	 * Constructor
	 * 
	 * @param aX3World The X3world instance that is under reading process.
	 */
	public CX3WorldSaxHandler(CX3World aX3World) {
		super();
		pX3World = aX3World;
		// The tracer comes from the world at construction, so aX3World must not be null.
		pTracer = pX3World.getTracer();
	}

	/**
	 * Add a new error item to the list.
	 * 
	 * @param aError Error message.
	 */
	public void addError(String aError) {
		// Identical messages are kept once, in the order they were first reported; the same fault
		// seen on many elements yields a single entry.
		if (pVectorError.contains(aError) == false)
			pVectorError.addElement(aError);
	}

	/**
	 * Build record error message.
	 * 
	 * @param aCurentRec Current record name.
	 * @param aIdxValue Record key
	 * @param e Error obj.
	 * @return Error message
	 */
	private String buildRecErrString(String aCurentRec, String aIdxValue, Exception e) {
		// Example: record "port", value "abc" gives "Rec[port]Idx[abc]" followed directly by the
		// exception text.
		StringBuilder wStrBuff = new StringBuilder();
		wStrBuff.append("Rec[").append(aCurentRec).append("]Idx[").append(aIdxValue).append("]");
		wStrBuff.append(e.toString());
		return wStrBuff.toString();
	}

	/**
	 * Receive notification of character data inside an element.
	 * 
	 * @param ch The array of characters to analyse.
	 * @param start The index of start characters to add in the String.
	 * @param length The number of characters to add in the String.
	 */
	public void characters(char[] ch, int start, int length) {
		// Nothing to do.
	}

	/**
	 * Build the world objects matching the start of an element.
	 * 
	 * @param aName The element name
	 * @param attrs The element attributes
	 * @param aContent The element content
	 */
	public void decodeStartElement(String aName, CXmlAttributs attrs, String aContent) throws Exception {
		// Element names are lowercased before matching, so tags match whatever their case in the
		// file; every TAG_ constant compared below must therefore be lowercase.
		aName = aName.toLowerCase();
		if (pTracer.traceLevelFilter(10)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METODD_DECODESTARTELEM);
			wTB.appendDescr(LIB_NAME, aName);
			// -1 is traced when no attribute set was given.
			wTB.appendDescr(LIB_NBATTRIB, (attrs == null ? -1 : attrs.size()));
			pTracer.trace(this, 10, wTB);
			pTracer.pushTraceBuffer(wTB);
		}

		if (aName.equals(TAG_MAIN)) {
			// Root element, nothing to do.
		}

		else if (aName.equals(TAG_SOLUTION)) {
			// The new solution becomes the parent for every following doc, http, printserver,
			// boserver, exalead and adapiapplication element. If one of those comes before any
			// solution, the null parent throws and startElement records the error.
			pCurrentX3Solution = new CX3Solution(pX3World, attrs);
			if (pTracer.traceLevelFilter(9)) {
				CTraceBuffer wTB = pTracer.popTraceBuffer();
				wTB.appendMethodName(LIB_METODD_DECODESTARTELEM);
				wTB.appendDescr(LIB_ID, pCurrentX3Solution.getId());
				wTB.appendDescr(LIB_LIB, pCurrentX3Solution.getLib());
				pTracer.trace(this, 9, wTB);
				pTracer.pushTraceBuffer(wTB);
			}
			pX3World.getX3Solutions().addX3Solution(pCurrentX3Solution);
		} else if (aName.equals(TAG_SOLDOC)) {
			pCurrentX3Solution.addServerDoc(new CX3DocServer(attrs));
		} else if (aName.equals(TAG_SOLHTTP)) {
			pCurrentX3Solution.addServerHttp(new CX3HttpServer(attrs));
		} else if (aName.equals(TAG_SOLPRINT)) {
			pCurrentX3Solution.addServerX3Imp(new CX3ImpServer(attrs));
		} else if (aName.equals(TAG_SOLBO)) {
			pCurrentX3Solution.addServerBo(new CX3BoServer(attrs));
		} else if (aName.equals(TAG_SOLEX)) {
			String hostName = attrs.getProperty(TAG_SOLEX_HOST);
			
			// Exalead servers are shared: reuse the one already known for this host.
			CListExaleadServer wServers = CListExaleadServer.getListExaleadServer();
			CX3ExaleadServer wServerEx = wServers.getServer(hostName);
			if (wServerEx == null) {
				wServerEx = new CX3ExaleadServer(attrs);
				wServers.addServer(wServerEx);
			}
			
			// The shared instance is attached, so solutions declaring the same Exalead host hold
			// the same object. Attributes of any later declaration for that host are ignored.
			pCurrentX3Solution.addServerExalead(wServerEx);
		}

		else if (aName.equals(TAG_ADAPIAPP)) {

			pCurrentAdapiApp = new CAdapiApplication(pCurrentX3Solution, attrs);
			if (pTracer.traceLevelFilter(9)) {
				CTraceBuffer wTB = pTracer.popTraceBuffer();
				wTB.appendMethodName(LIB_METODD_DECODESTARTELEM);
				wTB.appendDescr(LIB_ID, pCurrentAdapiApp.getId());
				wTB.appendDescr(LIB_LIB, pCurrentAdapiApp.getLib());
				pTracer.trace(this, 9, wTB);
				pTracer.pushTraceBuffer(wTB);
			}
			// The Adapi application is registered both world-wide and under the current solution.
			// Following lang and x3application elements attach to it.
			pX3World.addAdapiApplication(pCurrentAdapiApp);
			pCurrentX3Solution.addAdapiApplication(pCurrentAdapiApp);
		} else if (aName.equals(TAG_LANG)) {
			pCurrentAdapiApp.addLang(attrs);
		}

		else if (aName.equals(TAG_X3APP)) {
			String wHostName = attrs.getProperty(TAG_X3APP_HOST);

			// Servers are keyed by host name and reused across x3application elements. The public
			// host name and generate flag come only from the first declaration of a host.
			pCurrentX3Server = pX3World.getX3Servers().getX3Server(wHostName);
			boolean wX3ServerExists = (pCurrentX3Server != null ? true : false);
			if (pTracer.traceLevelFilter(9)) {
				CTraceBuffer wTB = pTracer.popTraceBuffer();
				wTB.appendMethodName(LIB_METODD_DECODESTARTELEM);
				wTB.appendDescr(LIB_SERVERHOST, wHostName);
				wTB.appendDescr(LIB_ADAPIAPP, pCurrentAdapiApp.getId());
				wTB.appendDescr(LIB_SERVEREXISTS, wX3ServerExists);
				pTracer.trace(this, 9, wTB);
				pTracer.pushTraceBuffer(wTB);
			}

			if (pCurrentX3Server == null) {
				String wPublicHostname = attrs.getProperty(TAG_X3APP_PUBHOST);
				boolean wGenerate = attrs.getBooleanProperty(TAG_X3APP_GEN);

				pCurrentX3Server = new CX3Server(wHostName, wPublicHostname, wGenerate);
				pX3World.getX3Servers().addX3Server(pCurrentX3Server);
			}

			// The application needs the server resolved above. The folder is built after it
			// because it takes the application, then is linked back with setX3Folder.
			pCurrentX3App = new CX3Application(pCurrentX3Solution, pCurrentAdapiApp, pCurrentX3Server, attrs);
			pX3World.getX3Applications().addX3Application(pCurrentX3App);
			pCurrentAdapiApp.addX3Application(pCurrentX3App);

			pCurrentX3Folder = new CX3Folder(attrs.getProperty(TAG_X3APP_FOLDER), pCurrentAdapiApp, pCurrentX3App);
			pCurrentX3App.setX3Folder(pCurrentX3Folder);
		}

		else if (aName.equals(TAG_SERVICE)) {
			// Services are keyed by port within the current server. pCurrentX3Server is set only
			// by an x3application element and cleared at its end, so a service outside one throws
			// and is recorded by startElement.
			int wPort = CChild.paramToInt(attrs.getProperty(TAG_SERVICE_PORT));
			pCurrentX3Service = pCurrentX3Server.findService(wPort);

			boolean wX3ServiceExists = (pCurrentX3Service != null ? true : false);
			if (pTracer.isTraceDebugOn()) {
				CTraceBuffer wTB = pTracer.popTraceBuffer();
				wTB.appendMethodName(LIB_METODD_DECODESTARTELEM);
				wTB.appendDescr(LIB_PORT, wPort);
				wTB.appendDescr(LIB_SERVERHOST, pCurrentX3Server.getHostName());
				wTB.appendDescr(LIB_SERVERNBPORTS, pCurrentX3Server.getNbPorts());
				wTB.appendDescr(LIB_SERVICEEXISTS, wX3ServiceExists);
				wTB.appendDescr(LIB_GENERATORSRV, pCurrentX3Server.isGeneratrorServer());
				pTracer.trace(this, 9, wTB);
				pTracer.pushTraceBuffer(wTB);
			}

			if (wX3ServiceExists == false) {
				boolean wDefault = CChild.paramToBoolean(attrs.getProperty(TAG_SERVICE_DEFAULT));
				int wPortPub = CChild.paramToInt(attrs.getProperty(TAG_SERVICE_PUBPORT));
				boolean wSrvApp = CChild.paramToBoolean(attrs.getProperty(TAG_SERVICE_APPSRV));
				String wOsUser = attrs.getProperty(TAG_SERVICE_OSUSER);
				String wOsPass = attrs.getProperty(TAG_SERVICE_OSPASS);

				pCurrentX3Service = new CX3Service(attrs.getProperty(TAG_SERVICE_SRVCNX), wPort, wDefault, wPortPub,
						wSrvApp, wOsUser, wOsPass);
				pCurrentX3Server.addService(pCurrentX3Service);

				// Runtime kind: an application-server service gives MAIN; otherwise a generator
				// server gives TEST and any other server FULL.
				CX3RuntimeKind wRuntimeKind = (wSrvApp ? CX3RuntimeKind.MAIN : null);
				if (wRuntimeKind == null)
					wRuntimeKind = (pCurrentX3Server.isGeneratrorServer() ? CX3RuntimeKind.TEST : CX3RuntimeKind.FULL);

				CX3Runtime wX3Runtime = new CX3Runtime(pCurrentX3Server.getHostName(), wPort, wRuntimeKind, wOsUser,
						wOsPass);

				// A new runtime is linked to the solution, the Adapi application and the X3
				// application alike.
				pCurrentX3Solution.addRuntime(wX3Runtime);
				pCurrentAdapiApp.addRuntime(wX3Runtime);
				pCurrentX3App.addRuntime(wX3Runtime);
			}

			else {
				// The service already exists because an earlier x3application declared the same
				// host and port. Its runtime is looked up in the current solution only. If that
				// solution does not hold it, an error is recorded and the current applications are
				// not linked.
				CX3Runtime wX3Runtime = pCurrentX3Solution.findRuntime(pCurrentX3Server.getHostName(), wPort);
				if (wX3Runtime == null)
					addError("Solution[" + pCurrentX3Solution.getId() + "] - X3Runtime[" + pCurrentX3Server.getHostName()
							+ "/" + wPort + "] not found");

				else {
					pCurrentAdapiApp.addRuntime(wX3Runtime);
					pCurrentX3App.addRuntime(wX3Runtime);
				}
			}

			// The folder is added to the service whether it was just created or reused, including
			// when no runtime was found.
			pCurrentX3Service.addFolder(pCurrentX3Folder);
		}
	}
	
    /**
     * Keys and values are cast to String; a null attribute set gives an empty string.
     */
    private String dumpCXmlAttributs(CXmlAttributs attrs) {
        StringBuilder wSB = new StringBuilder();
        if (attrs != null)
            for (Iterator<Map.Entry<Object, Object>> wIterator = attrs.entrySet().iterator(); wIterator.hasNext();) {
                Map.Entry<Object, Object> wEntry = wIterator.next();
                CStringFacilities.addInStringDescr(wSB, (String) wEntry.getKey(), (String) wEntry.getValue());
            }
        return wSB.toString();
    }

	/**
	 * Receive notification of an XML elementData.
	 * 
	 * @param aContent The character string
	 */
	public void elementData(String aContent) {
		// Nothing to do.
	}

	/**
	 * Receive notification of an XML elementComment.
	 * 
	 * @param aContent The character string
	 */
	public void elementComment(String aContent) {
		// Nothing to do.
	}

	/**
	 * Receive notification of the end of an element.
	 * 
	 * @param aName The element type name.
	 */
	public void endElement(String aName) {
		decodeEndElement(aName);
	}

	/**
	 * Receive notification of the end of an element.
	 * 
	 * @param aName The element type name.
	 */
	public void decodeEndElement(String aName) {
		aName = aName.toLowerCase();
		if (pTracer.traceLevelFilter(10)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METODD_DECODEENDELEM);
			wTB.appendDescr(LIB_NAME, aName);
			wTB.append(LIB_END);
			pTracer.trace(this, 10, wTB);
			pTracer.pushTraceBuffer(wTB);
		}

		// Only the application and server are cleared. The solution, Adapi application, folder and
		// service stay set until the next element of their kind replaces them.
		if (aName.equals(TAG_X3APP)) {
			pCurrentX3App = null;
			pCurrentX3Server = null;
		}
	}

	/**
	 * Receive notification of a recoverable error.
	 * 
	 * @param ex The parse exception.
	 */
	public void error(CXmlException ex) {
		// Recoverable errors and warnings are only recorded; parsing continues.
		addError(getInfoString("Error", ex));
	}

	/**
	 * Generate the error list
	 * 
	 * @return Error as string
	 */
	public String errorsToString() {
		StringBuilder wStrBuff = new StringBuilder();
		// Messages are joined with '\n' and no trailing separator; no errors gives an empty
		// string.
		for (Enumeration<String> wEnum = pVectorError.elements(); wEnum.hasMoreElements();) {
			if (wStrBuff.length() > 0)
				wStrBuff.append('\n');
			wStrBuff.append(wEnum.nextElement());
		}
		return wStrBuff.toString();
	}

	/**
	 * Receive notification of a unrecoverable error.
	 * 
	 * @param ex The parse exception.
	 */
	public void fatalError(CXmlException ex) throws CXmlException {
		// The error is recorded before rethrowing, so errorsToString still reports it after
		// parsing stops.
		addError(getInfoString("Fatal_Error", ex));
		throw ex;
	}

	/**
	 * Generate message info String with accurate reading localisation (file, line, col, message texte)
	 * 
	 * @param aKind Error kind
	 * @param aEx Error obkect
	 * @return Message info as string
	 */
	private String getInfoString(String aKind, CXmlException aEx) {
		StringBuilder str = new StringBuilder();
		str.append("Kind=").append(aKind);
		str.append(",File=");
		// Only the last path segment is kept, e.g. "file:/a/b/world.xml" gives "world.xml". A null
		// system id leaves File= empty.
		String systemId = aEx.getSystemId();
		if (systemId != null) {
			int index = systemId.lastIndexOf('/');
			if (index != -1)
				systemId = systemId.substring(index + 1);
			str.append(systemId);
		}
		str.append(",Line=").append(aEx.getLineNumber());
		str.append(",Col=").append(aEx.getColumnNumber());
		str.append(",Mess=").append(aEx.getMessage());
		return str.toString();
	}

	/**
	 * Return the value that represents a integer property
	 * 
	 * @param aValue Integer property as String to decode
	 * @param aRecName Sax record
	 * @return integer value
	 */
	public int getIntValue(String aValue, String aRecName) {
		// -1 is returned on any parse failure, a null value included, since Integer.parseInt
		// throws NumberFormatException for it. A literal "-1" cannot be told apart from a failure
		// except through the error list.
		int wIdx = -1;
		try {
			wIdx = Integer.parseInt(aValue);
		} catch (NumberFormatException e) {
			addError(buildRecErrString(aRecName, aValue, e));
		}
		return wIdx;
	}

	/**
	 * Receive notification of ignorable whitespace in element
	 * content.
	 * 
	 * @see CXmlSaxHandler
	 */
	public void ignorableWhitespace(char[] ch, int start, int length) {
		// Nothing to do.
	}

	/**
	 * Return true if at least one error was detected.
	 * 
	 * @return True if the error list is not empty
	 */
	public boolean isExistError() {
		return pVectorError.size() > 0;
	}

	public void localAddLineObj(Object aObject, int aLevel, String aLine) {
		pTracer.trace(aObject, aLevel, aLine);
	}

	/**
	 * Receive notification of the beginning of a document.
	 * 
	 * @see CXmlSaxHandler
	 */
	public void startDocument() {
		pTracer.trace(this, 1, "startDocument: begin");
		// Errors are reset at each document start, so the list reflects only the last parse. The
		// current-element references are not reset.
		pVectorError.removeAllElements();
	}

	/**
	 * Receive notification of the beginning of an element.
	 * 
	 * @see CXmlSaxHandler
	 */
	public void startElement(String aName, CXmlAttributs attrs, String aContent) {
		// Any exception while decoding an element is recorded and traced instead of propagated, so
		// parsing goes on with the next element. The message holds the tag, its attributes and the
		// exception text.
		try {
			decodeStartElement(aName, attrs, aContent);
		} catch (Exception e) {
			StringBuilder wSB = new StringBuilder();
			wSB.append(" TAG=[").append(aName).append(']');
			wSB.append(dumpCXmlAttributs(attrs)).append('\n');
			wSB.append(CException.eInString(e));
			
			addError(wSB.toString());
			pTracer.trace(this, e);
		}		
	}

	/**
	 * Receive notification of a warning.
	 * 
	 * @param ex The parse exception.
	 */
	public void warning(CXmlException ex) {
		addError(getInfoString("Warning", ex));
	}
}
