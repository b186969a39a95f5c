package com.ixvodex.x3web.world;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.util.xml.CXmlAttributs;
import com.ixvodex.util.xml.CXmlFacilities;

import org.w3c.dom.Element;

/**
 * The CX3BoServer instances describes an BO Crystal Access Server (host, context, server port).
 *
 */

public class CX3BoServer extends CChildHost implements IDescriber, ITraceDescriber{
	private static final String HTTP = "http://";
	private static final String LIB_CONTEXT = "contexte";
	private static final String BO_DEFAULT_VERSION = "R2";
	
	/**
	 * A null server still yields an empty "boserver" tag, so the element is always present in the
	 * output.
	 */
	public static String toXml(CX3BoServer aX3BoServer){
		if(aX3BoServer != null) {
			return aX3BoServer.toXml();
		}
		return CXmlFacilities.genXmlOneTag("boserver", null, null);
	}
	
	private String pContext = null;
	private String pPort    = null;
	private String pVersion = null;
	
	/**
	 * create with XmlTree as parameters
	 */
	public CX3BoServer(CXmlAttributs attrs) {
		// Port and context are kept exactly as given and may be null.
		super(attrs.getProperty("hostname"), null);
		pPort = attrs.getProperty("port");
		pContext = attrs.getProperty(LIB_CONTEXT);
		
		pVersion = attrs.getProperty("version");
		// An absent or empty version falls back to "R2".
		if (pVersion == null || pVersion.equals("")) {
			pVersion = BO_DEFAULT_VERSION;
		}
	}

	public StringBuilder addDescrInSB(StringBuilder aSB) {
		super.addDescrInSB(aSB);
		CStringFacilities.addInStringDescr(aSB,"Port", getPort());	
		CStringFacilities.addInStringDescr(aSB, LIB_CONTEXT, getContext());
		return aSB;
	}
	
	/**
	 * @return TraceBuffer appended with data
	 */
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		super.addDescrInTB(aTB );
		
		aTB.appendDescr("Port", new String[] {getPort()});
		aTB.appendDescr(LIB_CONTEXT, new String[] {getContext()});
		return aTB;
	}
	
	/**
	 * Appends this object as an XML element to the given root element.
	 */
	public Element appendToDom(Element aRootElmt) {
		 // The DOM element is named "boserver", the same tag toXml writes.
		 Element wSolPrintElemnt = aRootElmt.getOwnerDocument().createElement("boserver");
		 super.appendToDom(wSolPrintElemnt);
		 wSolPrintElemnt.setAttribute("port",    getPort()); 
		 wSolPrintElemnt.setAttribute(LIB_CONTEXT, getContext()  ); 
		 wSolPrintElemnt.setAttribute("version", getVersion()  );
		 aRootElmt.appendChild(wSolPrintElemnt);
		 return wSolPrintElemnt;
	}
	
	/**
	 * get the HostName and Port
	 * @return address
	 */
	public String getAddress() {
		// "host/port", which also serves as the id. Example: "bo1" and "8080" give "bo1/8080".
		StringBuffer wSB = new StringBuffer();
		wSB.append(getHostName()).append('/');
		wSB.append(getPort());
		return wSB.toString();
	}
	
	/**
	 * get the Context of URL
	 * @return context
	 */
	public String getContext() {
		return pContext;
	}
	
	public String getId() { return getAddress(); }
	
	/**
	 * get the Port of URL
	 * @return port
	 */
	public String getPort() {
		return pPort;
	}
	
	/**
	 * get the complete URL
	 * @return url
	 */
	public String getUrl() {
		StringBuffer wSB = new StringBuffer();
		wSB.append(HTTP).append(getHostName());
		wSB.append(':').append(getPort());
		wSB.append('/').append(getContext());
		return wSB.toString();
	}
	
	/**
	 * Returns this object as an XML fragment.
	 */
	public String toXml() {
		StringBuffer wSB = new StringBuffer(128);
		wSB.append(super.toAttrbuts());  
        wSB.append(CXmlFacilities.genXmlOneAttrib("port",    getPort()));
        wSB.append(CXmlFacilities.genXmlOneAttrib(LIB_CONTEXT, getContext()));
        wSB.append(CXmlFacilities.genXmlOneAttrib("version", getVersion()));
		return CXmlFacilities.genXmlOneTag("boserver", wSB.toString(),null);
	}

	public String getVersion() {
		return pVersion;
	}

	public void setVersion(String pVersion) {
		this.pVersion = pVersion;
	}
}
