/*
 * Describes one service port: its number, a public port number, a protocol code and a default
 * flag. CX3World turns the protocol code into a name and a URL prefix. The prefix starts each
 * address built from a host name and either port. Ports order and compare equal by port number
 * alone. They are written out as descriptions, as a short number/yes-or-no stream and as a service
 * XML tag.
 */
package com.ixvodex.x3web.world;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.util.xml.CXmlFacilities;

import java.util.Comparator;

class CChildPort
  extends CChild implements Comparator<CChildPort>,IDescriber,ITraceDescriber{

  static final boolean DEFAULT =true;
  static final String YES="yes";

  /**
   * Builds the key used as a port id from padNumString with a width of 4, so getId and this method
   * give the same string for the same number.
   */
  static String portNumToId(int aPortNum){
    final StringBuilder wSB =new StringBuilder(5);
    wSB.append(CStringFacilities.padNumString(aPortNum, 4));
    return wSB.toString();
  }

  private boolean pDefault =false;
  private int pPortNum;
  private int pPortPubNum;
  private int pProtocol;

  CChildPort(int aPortNum,int aPortPubNum,boolean aDefault){
    // Delegates with protocol code 5 as the protocol used when none is given.
    this(aPortNum,aPortPubNum, 5, aDefault);
  }
  public CChildPort(int aPortNum,int aPortPubNum,int aProtocol,boolean aDefault){
    pPortNum =aPortNum;
    pPortPubNum =aPortPubNum;
    pProtocol =aProtocol;
    pDefault =aDefault;
  }

  @Override
  public StringBuilder addDescrInSB(StringBuilder aSB) {

    CStringFacilities.addInStringDescr(aSB,"portnum",pPortNum);
    CStringFacilities.addInStringDescr(aSB,"portpublicof",pPortPubNum);
    CStringFacilities.addInStringDescr(aSB,"default",pDefault);

    return aSB;
  }

  @Override
  public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
    aTB.appendDescr("portnum",pPortNum);
    aTB.appendDescr("portpublicof",pPortPubNum);
    aTB.appendDescr("default",pDefault);
    return aTB;
  }

  /**
   * Example: prefix p, host h and port 8080 give p followed by h:8080; the prefix comes first and
   * nothing follows the port.
   */
  private String buildAddresse(String aHostName,int aPortNum){
    final StringBuilder wSB =new StringBuilder();
    wSB.append(getProtocolPref());
    wSB.append(aHostName);
    wSB.append(':');
    wSB.append(aPortNum);
    return wSB.toString();
  }


  /* ---------------------------------------------------------- */
  //implements Comparator<CChildPort>
  public int compare(CChildPort o1,CChildPort o2)
    throws ClassCastException{

    final int wPort1 =o1.getPortNum();
    final int wPort2 =o2.getPortNum();
    // Returns -1, 0 or 1 rather than a subtraction, so large or negative port numbers cannot
    // overflow the result.
    if (wPort1==wPort2){
      return 0;
    }
    if (wPort1<wPort2){
      return -1;
    }
    return 1;
  }
  /* ---------------------------------------------------------- */
  @Override
  public boolean equals(Object obj)
    throws ClassCastException{
    // A non-CChildPort argument, null included, gives false.
    if (!(obj instanceof CChildPort)){
      return false;
    }
    // Only the port number counts; the public port, the protocol and the default flag are ignored.
    return ((CChildPort)obj).getPortNum()==getPortNum();
  }
  public boolean getDefault(){
    return pDefault;
  }
  public String getId(){
    return portNumToId(getPortNum());
  }
  public int getLengthOfDescr() {
    return 64;
  }
  public int getPortNum(){
    return pPortNum;
  }
  public String getPortNumInString(){
    return String.valueOf(pPortNum);
  }
  public String getPortString(){
    return getPortNumInString();
  }
  public String getProtocolId(){
    return CX3World.protocolToString(pProtocol);
  }
  public String getProtocolPref(){
    return CX3World.protocolToPrefix(pProtocol);
  }
  public int getPublicPort(){
    return pPortPubNum;
  }
  public boolean hasPublicPort(){
    // A public port of -1 means none was given.
    return (pPortPubNum!=-1);
  }
  public void setDefault(boolean aDefault){
    pDefault =aDefault;
  }
  public String toAddresse(String aHostName){
    return buildAddresse(aHostName,pPortNum);
  }
  public String toAddressePublic(String aHostName){
    // Same form as toAddresse, with the public port number in place of the port number.
    return buildAddresse(aHostName,pPortPubNum);
  }
  /**
   * Example: port 80 with the default flag set gives 80/yes, and without it gives 80/no.
   */
  public String toStream(){
    final StringBuilder wSB =new StringBuilder();
    wSB.append(pPortNum);
    wSB.append('/');
    if (pDefault){
      wSB.append(YES);
    }
    else {
      wSB.append("no");
    }
    return wSB.toString();
  }
  @Override
  public String toString() {
    return toStringDescr();
  }
  /* pour le describer */
  @Override
  public String toStringDescr() {
    return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
  }
  String toXml(){

    final StringBuilder wSBatt =new StringBuilder(128);
    wSBatt.append(CXmlFacilities.genXmlOneAttrib("portnum",String.valueOf(pPortNum)));
    wSBatt.append(CXmlFacilities.genXmlOneAttrib("portpublicof",String.valueOf(pPortPubNum)));
    // The default attribute is written only when true, so its absence means the port is not the
    // default.
    if (pDefault){
      wSBatt.append(CXmlFacilities.genXmlOneAttrib("default",YES));
    }

    return CXmlFacilities.genXmlOneTag("service",
        wSBatt.toString(),
          null);

  }


}
