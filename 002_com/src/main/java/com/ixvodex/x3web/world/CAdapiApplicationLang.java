/*
 * Holds one language of an adapi application, as a language code and its label, built either from
 * XML attributes "id" and "lib" or from direct values. It renders itself as a text description, a
 * trace entry or a "lang" XML element.
 */
package com.ixvodex.x3web.world;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.util.CResources;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.util.xml.CXmlAttributs;
import com.ixvodex.util.xml.CXmlFacilities;

public class CAdapiApplicationLang implements IDescriber, ITraceDescriber {
  private String pLang;
  private String  pLib;

  public CAdapiApplicationLang( CXmlAttributs aAttrs) {
    this( aAttrs.getProperty( "id"), aAttrs.getProperty( "lib"));
  }

  public CAdapiApplicationLang( String aLang, String aLib) {
    pLang= aLang;
    // setLib reads pLang for its fallback, so pLang has to be assigned first.
    setLib( aLib);
  }

  public StringBuilder addDescrInSB( StringBuilder aSB) {
    CStringFacilities.addInStringDescr( aSB, "lang", pLang);
    CStringFacilities.addInStringDescr( aSB, "id", pLib);
    return aSB;
  }

  public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
    aTB.appendDescr("lang", new String[] {pLang});
    aTB.appendDescr("id", new String[] {pLib});
    return aTB;
  }

  public String getLang() {
    return pLang;
  }

  public int getLengthOfDescr() {
    return 32;
  }

  public String getLib() {
    return pLib;
  }

  private void setLib( String aLib) {
    // A null or empty label, such as "", is replaced by the label CResources gives for the
    // language code.
    if (aLib==null || aLib.length()<=0)
      pLib= CResources.getLangLib( pLang);
    else
      pLib= aLib;
  }

  public String toStringDescr() {
    return addDescrInSB( new StringBuilder( getLengthOfDescr())).toString();
  }

  /**
   * CAdapiApplication.langsToXml joins these elements inside its "langlist" tag.
   */
  String toXml() {
    StringBuilder wSBatt= new StringBuilder( 128);
    wSBatt.append( CXmlFacilities.genXmlOneAttrib( "id", pLang));
    wSBatt.append( CXmlFacilities.genXmlOneAttrib( "lib", pLib));
    return CXmlFacilities.genXmlOneTag( "lang", wSBatt.toString(), null);
  }
}
