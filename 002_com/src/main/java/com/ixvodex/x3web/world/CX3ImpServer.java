/*
 * Describes a print server host read from XML attributes: host names from the parent plus a port
 * and a public port. It writes the same values back as a "printserver" DOM element or XML string.
 * It adds them to string and trace descriptions after the parent's entries. Its id is the host
 * name and port joined by a slash.
 */
package com.ixvodex.x3web.world;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.util.xml.CXmlAttributs;
import com.ixvodex.util.xml.CXmlFacilities;

import org.w3c.dom.Element;

public class CX3ImpServer extends CChildHost implements IDescriber, ITraceDescriber {

    /**
     * Null gives an empty "printserver" tag instead of failing.
     */
    static public String toXml(final CX3ImpServer aX3ImpServer) {
        if (aX3ImpServer != null)
            return aX3ImpServer.toXml();
        return CXmlFacilities.genXmlOneTag("printserver", null, null);
    }

    public CX3ImpServer(final CXmlAttributs attrs) {
        // Reads straight from attrs, so attrs must not be null; the names match those written by
        // appendToDom and toXml.
        super(attrs.getProperty("hostname"), attrs.getProperty("hostnamepublic"));
        pPort = attrs.getProperty("portnum");
        pPortPublic = attrs.getProperty("portpublicof");
    }

    private String pPort = null;
    private String pPortPublic = null;

    @Override
    public Element appendToDom(final Element aRootElmt) {
        // The element comes from the root's own document so it can be appended to it; the parent's
        // attributes are written first.
        final Element wSolPrintElemnt = aRootElmt.getOwnerDocument().createElement("printserver");
        super.appendToDom(wSolPrintElemnt);
        wSolPrintElemnt.setAttribute("portnum", getPort());
        wSolPrintElemnt.setAttribute("portpublicof", getPortPublic());
        aRootElmt.appendChild(wSolPrintElemnt);
        return wSolPrintElemnt;
    }

    /**
     * E.g. host "prt1" and port "1522" give "prt1/1522", which getId also returns.
     */
    public String getAddress() {
        final StringBuilder wSB = new StringBuilder();
        wSB.append(getHostName());
        wSB.append('/');
        wSB.append(getPort());
        return wSB.toString();
    }

    @Override
    public String getId() {
        return getAddress();
    }

    public String getPort() {
        return pPort;
    }

    /**
     * Returns the stored value as is, with no fallback to getPort when it is unset.
     */
    public String getPortPublic() {
        return pPortPublic;
    }

    @Override
    public StringBuilder addDescrInSB(final StringBuilder aSB) {
        super.addDescrInSB(aSB);
        CStringFacilities.addInStringDescr(aSB, "Port", getPort());
        CStringFacilities.addInStringDescr(aSB, "PortPublic", getPortPublic());
        return aSB;
    }

    @Override
    public CTraceBuffer addDescrInTB(final CTraceBuffer aTB) {
        super.addDescrInTB(aTB);
        aTB.appendDescr("Port", getPort());
        aTB.appendDescr("PortPublic", getPortPublic());
        return aTB;
    }

    /**
     * Generate an xml for this structure.<br>
     *
     * @return the xml string.
     */
    public String toXml() {
        final StringBuilder wSB = new StringBuilder(128);
        wSB.append(super.toAttrbuts());
        wSB.append(CXmlFacilities.genXmlOneAttrib("portnum", getPort()));
        wSB.append(CXmlFacilities.genXmlOneAttrib("portpublicof", getPortPublic()));
        return CXmlFacilities.genXmlOneTag("printserver", wSB.toString(), null);
    }
}
