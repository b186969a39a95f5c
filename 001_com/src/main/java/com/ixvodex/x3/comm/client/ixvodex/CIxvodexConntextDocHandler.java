/*
 * Fills a CIxvodexContext from the events of a connection-context XML document. Only startElement
 * acts: it compares the element name, case-sensitively, with ten fixed names and passes the
 * element content to the matching context setter. Other names are ignored. Every other callback,
 * including the error callbacks, has an empty body, so nothing is rethrown from here. The context
 * must be supplied at construction.
 */
package com.ixvodex.x3.comm.client.ixvodex;

import com.ixvodex.util.xml.CXmlAttributs;
import com.ixvodex.util.xml.CXmlException;
import com.ixvodex.util.xml.CXmlSaxHandler;

class CIxvodexConntextDocHandler implements CXmlSaxHandler {
	
	CIxvodexContext pIxvodexContext;
	CIxvodexConntextDocHandler( CIxvodexContext aIxvodexConnect ){
		pIxvodexContext = aIxvodexConnect;
	}


	public void elementComment(String aContent) {
	}


	public void elementData(String aContent) {
	}


	public void endElement(String aName) {
	}


	public void error(CXmlException ex) {
	}


	public void fatalError(CXmlException ex) throws CXmlException {
	}


	public void localAddLineObj(Object aObject, int aLevel, String aLine) {
	}


	public void startDocument() {
	}


	/**
	 * The content arrives with the start event, so no state is kept between startElement and
	 * endElement. "serverhostname" is passed to setX3ServerHostname, not to a connection-hostname
	 * setter.
	 */
	public void startElement(String aName, CXmlAttributs attrs, String aContent) {
		if(aName.equals("adxfolder")){
    		pIxvodexContext.setX3Folder( aContent );
		}	else	if(aName.equals("adxdate")){
			   pIxvodexContext.setX3Date( aContent );
		}  else if(aName.equals("userid")){
			   pIxvodexContext.setX3UserId(aContent );
		}	else	if(aName.equals("password")){
			   pIxvodexContext.setX3Password( aContent );
		}	else 	if(aName.equals("language")){
			   pIxvodexContext.setX3Language( aContent );
		}  else if (aName.equals("serverhostname") ){
			pIxvodexContext.setX3ServerHostname( aContent );
		}	else 	if( aName.equals("serverport") ){
    		pIxvodexContext.setX3ServerPort( aContent );
		}	else 	if( aName.equals("osuserid") ){
    		pIxvodexContext.setOSUserId( aContent );
    	}  else if( aName.equals("ospassword") ){
    		pIxvodexContext.setOSPassword( aContent );
    	}  else if( aName.equals("runtimeTraceOption") ){
    		pIxvodexContext.setX3RuntimeTraceOptions( aContent );
		}
	}


	public void warning(CXmlException ex) {
	}

}
