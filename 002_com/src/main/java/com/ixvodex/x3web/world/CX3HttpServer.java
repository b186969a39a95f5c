/*
 * Describes an HTTP server host read from XML attributes: host names from the parent, plus port,
 * public port, alias, file path and network path. The same attribute names are written back out,
 * either by appendToDom as a DOM "http" element or by toXml as a string tag. The parent's part is
 * always written first. String and trace descriptions add these values after the parent's entries.
 * The public port falls back to the private port when none is set, and the id and URL are both
 * built from host name and port.
 */
package com.ixvodex.x3web.world;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.util.xml.CXmlAttributs;
import com.ixvodex.util.xml.CXmlFacilities;

import java.net.URL;

import org.w3c.dom.Element;

public class CX3HttpServer extends CChildHost implements IDescriber, ITraceDescriber {

    /**
     * Returns the server's own XML, or an empty "http" tag when given null, so callers can
     * serialize an optional server without checking.
     */
    static public String toXml(final CX3HttpServer aHttpSrv) {
        if (aHttpSrv != null)
            return aHttpSrv.toXml();
        return CXmlFacilities.genXmlOneTag("http", null, null);
    }

    public CX3HttpServer(final CXmlAttributs attrs) {
        // The attribute names read here are the same ones appendToDom and toXml write.
        super(getAttribut(attrs, "hostname"), getAttribut(attrs, "hostnamepublic"));
        pPort = getAttribut(attrs, "portnum");
        pPortPublic = getAttribut(attrs, "portpublicof");
        pHttpAlias = getAttribut(attrs, "httpalias");
        pFilePath = getAttribut(attrs, "filepath");
        pNetworkPath = getAttribut(attrs, "networkpath");
    }

    private String pFilePath;
    private String pHttpAlias;
    private String pNetworkPath;
    private String pPort;
    private String pPortPublic;

    @Override
    public StringBuilder addDescrInSB(final StringBuilder aSB) {
        super.addDescrInSB(aSB);
        CStringFacilities.addInStringDescr(aSB, "Port", getPort());
        CStringFacilities.addInStringDescr(aSB, "PortPublic", getPortPublic());
        CStringFacilities.addInStringDescr(aSB, "httpalias", getHttpAlias());
        CStringFacilities.addInStringDescr(aSB, "filepath", getFilePath());
        CStringFacilities.addInStringDescr(aSB, "networkpath", getNetworkPath());
        return aSB;
    }

    @Override
    public CTraceBuffer addDescrInTB(final CTraceBuffer aTB) {
        super.addDescrInTB(aTB);
        aTB.appendDescr("Port", getPort());
        aTB.appendDescr("PortPublic", getPortPublic());
        aTB.appendDescr("httpalias", getHttpAlias());
        aTB.appendDescr("filepath", getFilePath());
        aTB.appendDescr("networkpath", getNetworkPath());
        return aTB;
    }

    @Override
    public Element appendToDom(final Element aRootElmt) {
        // The element is created from the root's own document so it can be appended there; the
        // parent host sets its attributes before the port and path ones.
        final Element wSolHttpElemnt = aRootElmt.getOwnerDocument().createElement("http");
        super.appendToDom(wSolHttpElemnt);
        wSolHttpElemnt.setAttribute("portnum", getPort());
        // Writes the effective public port, which is the private port when no public one was
        // given.
        wSolHttpElemnt.setAttribute("portpublicof", getPortPublic());
        wSolHttpElemnt.setAttribute("httpalias", getHttpAlias());
        wSolHttpElemnt.setAttribute("filepath", getFilePath());
        wSolHttpElemnt.setAttribute("networkpath", getNetworkPath());
        aRootElmt.appendChild(wSolHttpElemnt);
        return wSolHttpElemnt;
    }

    public String getFilePath() {
        return pFilePath;
    }

    /**
     * Joins host name and port with a slash, e.g. host "web1" and port "8124" give "web1/8124";
     * getId returns this string.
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

    public String getHttpAlias() {
        return pHttpAlias;
    }

    public URL getUrl() throws Exception {
        final StringBuilder wSB = new StringBuilder();
        wSB.append("http");
        wSB.append("://");
        wSB.append(getHostName());
        wSB.append(':');
        wSB.append(getPort());
        wSB.append(getHttpAlias());
        return new URL(wSB.toString());
    }

    public String getNetworkPath() {
        return pNetworkPath;
    }

    public String getPort() {
        return pPort;
    }

    public String getPortPublic() {
        if (hasPublicPort())
            return pPortPublic;
        return getPort();
    }

    /**
     * A public port counts as set only when it is neither null nor empty.
     */
    public boolean hasPublicPort() {
        return pPortPublic != null && !pPortPublic.equals("");
    }

    /**
     * Same attributes as appendToDom, built as text: the parent's attributes first, then port and
     * paths, wrapped in an "http" tag.
     */
    public String toXml() {
        final StringBuilder wSB = new StringBuilder(128);
        wSB.append(super.toAttrbuts());
        wSB.append(CXmlFacilities.genXmlOneAttrib("portnum", getPort()));
        wSB.append(CXmlFacilities.genXmlOneAttrib("portpublicof", getPortPublic()));
        wSB.append(CXmlFacilities.genXmlOneAttrib("httpalias", getHttpAlias()));
        wSB.append(CXmlFacilities.genXmlOneAttrib("filepath", getFilePath()));
        wSB.append(CXmlFacilities.genXmlOneAttrib("networkpath", getNetworkPath()));
        return CXmlFacilities.genXmlOneTag("http", wSB.toString(), null);
    }
}
