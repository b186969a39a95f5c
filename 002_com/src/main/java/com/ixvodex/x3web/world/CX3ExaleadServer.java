package com.ixvodex.x3web.world;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.util.xml.CXmlAttributs;
import com.ixvodex.util.xml.CXmlFacilities;

import org.w3c.dom.Element;

/**
 * The CX3ExaleadServer instances describes an Exalead Access Server (host,  and port).
 *
 */

public class CX3ExaleadServer extends CChildHost implements IDescriber, ITraceDescriber{
	private static final String HTTP = "http://";
	private static final String EX_DEFAULT_VERSION = "1";
	
	/**
	 * False until the instance toXml runs. setHasDump can reset it.
	 */
	private boolean hasDump =false;
	/**
	 * This static helper takes a CX3BoServer and produces a "boserver" tag. It never touches
	 * hasDump.
	 */
	public static String toXml(CX3BoServer aX3BoServer){
		if(aX3BoServer != null) {
			return aX3BoServer.toXml();
		}
		return CXmlFacilities.genXmlOneTag("boserver", null, null);
	}
	
	private String pPort    = null;
	private String pVersion = null;
	
	/**
	 * create with XmlTree as parameters
	 */
	public CX3ExaleadServer(CXmlAttributs attrs) {
		super(attrs.getProperty("hostname"), null);
		pPort = attrs.getProperty("port");
		pVersion = attrs.getProperty("version");		
		// An absent or empty version falls back to "1".
		if (pVersion == null || pVersion.equals("")) {
			pVersion = EX_DEFAULT_VERSION;
		}
	}

	public StringBuilder addDescrInSB(StringBuilder aSB) {
		super.addDescrInSB(aSB);
		
		CStringFacilities.addInStringDescr(aSB,"Port", getPort());	
		
		return aSB;
	}
	
	/**
	 * @return TraceBuffer appended with data
	 */
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		super.addDescrInTB(aTB );
		
		aTB.appendDescr("Port", new String[] {getPort()});
		
		return aTB;
	}
	
	/**
	 * Appends this object as an XML element to the given root element.
	 */
	public Element appendToDom(Element aRootElmt) {
		 // The DOM element is named "exalead", the same tag toXml writes.
		 // appendToDom does not set hasDump.
		 Element wSolPrintElemnt = aRootElmt.getOwnerDocument().createElement("exalead");
		 super.appendToDom(wSolPrintElemnt);
		 wSolPrintElemnt.setAttribute("port", getPort());  
		 wSolPrintElemnt.setAttribute("version",  getVersion());
		 aRootElmt.appendChild(wSolPrintElemnt);
		 return wSolPrintElemnt;
	}
	
	/**
	 * get the HostName and Port
	 * @return address
	 */
	public String getAddress() {
		// "host/port", which also serves as the id.
		StringBuffer wSB = new StringBuffer();
		wSB.append(getHostName()).append('/');
		wSB.append(getPort());
		
		return wSB.toString();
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
		wSB.append('/');
		return wSB.toString();
	}
	
	/**
	 * Returns this object as an XML fragment and marks it as dumped.
	 */
	public String toXml() {
		// The flag is set before the XML is built, so it is true even if building fails.
		this.hasDump = true;
		StringBuffer wSB = new StringBuffer(128);
		wSB.append(super.toAttrbuts());  
        wSB.append(CXmlFacilities.genXmlOneAttrib("port", getPort()));
        wSB.append(CXmlFacilities.genXmlOneAttrib("version", getVersion()));
		return CXmlFacilities.genXmlOneTag("exalead", wSB.toString(),null);
	}

	public String getVersion() {
		return pVersion;
	}

	public void setVersion(String pVersion) {
		this.pVersion = pVersion;
	}
	public boolean isHasDump() {
		return hasDump;
	}
	public void setHasDump(boolean hasDump) {
		this.hasDump = hasDump;
	}
}
