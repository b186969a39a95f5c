/*
 * Holds a host name and an optional public host name for a child entry, and writes them into text
 * descriptions, trace buffers, DOM attributes and XML attribute strings. When the public name is
 * null or empty, getPublicHostName falls back to the host name. Descriptions list the public name
 * only when it differs from the host name. The DOM and XML output carry both attributes every
 * time.
 */
package com.ixvodex.x3web.world;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.util.xml.CXmlFacilities;

import org.w3c.dom.Element;

abstract class CChildHost extends CChild implements IDescriber, ITraceDescriber {

  private String pName;
  private String pPublicHostName;

  CChildHost(String aName, String aPublicHostName) {
    pName = paramToString(aName);
    pPublicHostName = paramToString(aPublicHostName);
  }

  @Override
  public StringBuilder addDescrInSB(StringBuilder aSB) {
    CStringFacilities.addInStringDescr(aSB, "hostname", getHostName());
    if (hasRealPublicHostName()) {
      CStringFacilities.addInStringDescr(aSB, "hostnamepublic", getPublicHostName());
    }
    return aSB;
  }

  @Override
  public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
    aTB.appendDescr("hostname", getHostName());
    if (hasRealPublicHostName()) {
      aTB.appendDescr("hostnamepublic", getPublicHostName());
    }
    return aTB;
  }

  public Element appendToDom(Element aRootElmt) {
    aRootElmt.setAttribute("hostname", getHostName());
    // This goes through the fallback, so hostnamepublic repeats hostname when no public name was
    // given.
    aRootElmt.setAttribute("hostnamepublic", getPublicHostName());
    return aRootElmt;
  }

  public String getHostName() {
    return pName;
  }

  @Override
  public int getLengthOfDescr() {
    // Initial capacity of the builder in toStringDescr; the builder grows past it when needed.
    return 64;
  }

  public String getPublicHostName() {
    if (hasPublicHostName()) {
      return pPublicHostName;
    }
    return getHostName();
  }

  private boolean hasRealPublicHostName() {
    // Example: host a with public name a gives false, so descriptions leave out the repeated name.
    return hasPublicHostName() && !pPublicHostName.equals(getHostName());
  }

  public boolean hasPublicHostName() {
    return ((pPublicHostName != null) && !pPublicHostName.equals(""));
  }

  public String toAttrbuts() {
    StringBuilder wSB = new StringBuilder(128);
    wSB.append(CXmlFacilities.genXmlOneAttrib("hostname", getHostName()));
    wSB.append(CXmlFacilities.genXmlOneAttrib("hostnamepublic", getPublicHostName()));
    return wSB.toString();
  }

  /* pour le describer */

  @Override
  public String toStringDescr() {
    return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
  }

}
