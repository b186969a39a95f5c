package com.ixvodex.x3web.world;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.util.xml.CXmlAttributs;
import com.ixvodex.util.xml.CXmlFacilities;

import org.w3c.dom.Element;

/**
 * The CX3DocServer instances describes a Documentation Server with Url and public Url.
 *
 */

public class CX3DocServer extends CChild implements IDescriber, ITraceDescriber{
	
	/**
	 * A null server still yields an empty "doc" tag, so the element is always present.
	 */
	public static String toXml(CX3DocServer aDoc){
		if(aDoc != null) {
			return aDoc.toXml();
		}
		return CXmlFacilities.genXmlOneTag("doc", null, null);
	}
	
	private String pPublicUrl = null;
	private String pUrl = null;
	
	/**
	 * create with XmlTree as parameters
	 */
	public CX3DocServer(CXmlAttributs attrs) {
		// Either attribute may be absent. The has-tests check only for null, so an empty string
		// counts as set.
		pUrl       = attrs.getProperty("url");
		pPublicUrl = attrs.getProperty("urlpublic");
	}
	
	/**
	 * @return TraceBuffer appended with data
	 */
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		aTB.appendDescr("Url",  new String[] {getUrl()});
		aTB.appendDescr("UrlPublic", new String[] {getPublicUrl()});
		return aTB;
	}
	
	public StringBuilder addDescrInSB(StringBuilder aSB) {
		
		CStringFacilities.addInStringDescr(aSB,"Url"      , getUrl());	
		CStringFacilities.addInStringDescr(aSB,"UrlPublic", getPublicUrl());	
		return aSB;
	}
	
	/**
	 * Appends this object as an XML element to the given root element.
	 */
	public Element appendToDom(Element aRootElmt) {
		 Element wResult = aRootElmt.getOwnerDocument().createElement("doc");
		 // Attributes are written only when set, so a null value never reaches setAttribute.
		 if(hasUrl()) {
		     wResult.setAttribute("url"      , getUrl()); 
		 }
		 if(hasPublicUrl())
		 {
		     wResult.setAttribute("urlpublic", getPublicUrl()); 
		 }
		 aRootElmt.appendChild(wResult);
		 return wResult;
	}
	
    /**
     * Initial capacity of the StringBuilder used by toStringDescr.
     */
    public int getLengthOfDescr() { return 64;}
	
	/**
	 * get the public URL
	 * @return public url
	 */
	public String getPublicUrl() {
		return pPublicUrl;
	}
	
	/**
	 * get the complete URL
	 * @return url
	 */
	public String getUrl() {
		return pUrl;
	}
	
	/**
	 * The id is the URL and is null when no "url" attribute was given.
	 */
	public String getId() { return getUrl(); }
	
	public boolean hasPublicUrl() {
		return pPublicUrl != null;
	}
	
	public boolean hasUrl() {
		return pUrl != null;
	}
	
	public String toString() { return toStringDescr();}

	public String toStringDescr(){
		return addDescrInSB(new StringBuilder( getLengthOfDescr() )).toString();
	}
	
	/**
	 * Returns this object as an XML fragment.
	 */
	public String toXml() {
	    StringBuilder wSB = new StringBuilder (128);
	    if( hasUrl() ) {
	        wSB.append(CXmlFacilities.genXmlOneAttrib("url",       getUrl()));
	    }
        if( hasPublicUrl() ) {	   
            wSB.append(CXmlFacilities.genXmlOneAttrib("urlpublic", getPublicUrl()) );
        }
        return CXmlFacilities.genXmlOneTag("doc", wSB.toString(), null);
	}
}
