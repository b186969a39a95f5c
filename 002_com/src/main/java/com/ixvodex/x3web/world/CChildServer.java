/*
 * Represents a server: an id, host names inherited from the host base class, and ports held both
 * in a hashtable by port id and in a vector in insertion order. addPort fills both collections and
 * keeps at most one added port flagged default. removePort takes a port out by vector index and
 * clears the default reference when it points to that port. The default port drives calcUrl and
 * the default-port getters, which fall back to the first port added. Servers compare and test
 * equal by id.
 */
package com.ixvodex.x3web.world;

import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;

import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class CChildServer
  extends CChildHost
  implements Comparator<CChildServer>,IDescriber,ITraceDescriber {

  final static String LIB_ID="id";

  private String pId;
  private CChildPort pDefaultPort =null;
  private final Hashtable<String,CX3Service> pPorts =
    new Hashtable<String,CX3Service>();
  private final Vector<CX3Service> pPortsV =
    new Vector<CX3Service>();

  CChildServer(String aId,int aProtocol,
      String aHostName, String aPublicHostNameOf){
    super(aHostName,aPublicHostNameOf);
    setId(aId);
  }
   /* ------------------------------------------------------------------ */

  @Override
  public StringBuilder addDescrInSB(StringBuilder aSB) {
    // The full description is the mini one: id, host names, then the port list.
    addDescrMiniInSB(aSB);
    return aSB;
  }

  public StringBuilder addDescrMiniInSB(StringBuilder aSB) {
    CStringFacilities.addInStringDescr(aSB,LIB_ID,pId);
    super.addDescrInSB(aSB);
    addDescrPortsInSB(aSB);
    return aSB;
  }

  private StringBuilder addDescrPortsInSB(StringBuilder aSB) {

    final int wSize =pPorts.size();
    aSB.append(" Port");
    // Example: ports 80 and 443 give Port(s)=(2)[80,443], listed in the hashtable's enumeration
    // order. One port gives Port=[80], and no ports give Port=[].
    if (wSize>1){
      aSB.append("(s)=(").append(pPorts.size()).append(')');
    }
    else {
      aSB.append('=');
    }

    final StringBuilder wSBp = new StringBuilder();
    Enumeration<CX3Service> wPorts =pPorts.elements();
    while (wPorts.hasMoreElements()){
      if (wSBp.length()>0){
        wSBp.append(',');
      }
      wSBp.append(wPorts.nextElement().getPortNum());
    }
    aSB.append('[').append(wSBp.toString()).append(']');

    return aSB;
  }

  /* --------------  package methods ------------------ */
  void addPort(CX3Service aPort){
    // A duplicate id overwrites the hashtable entry but still appends to the vector.
    pPorts.put(aPort.getId(),aPort);
    pPortsV.addElement(aPort);
    if (aPort.getDefault()){
      // The first port flagged default wins; later default ports have their flag turned off, so at
      // most one added port keeps it.
      if (pDefaultPort==null){
        pDefaultPort =aPort;
      }
      else {
        aPort.setDefault(false);
      }
    }
  }

  protected String calcUrl(){
    final StringBuilder wSB=new StringBuilder(64);
    // Without a default port, the prefix for protocol code 0 is used and no port number is
    // written. Example: default port 8080 with prefix p on host h gives p followed by h:8080/.
    if (pDefaultPort!=null){
      wSB.append(pDefaultPort.getProtocolPref());
    }
    else {
      wSB.append(CX3World.protocolToPrefix(0));
    }
    wSB.append(getHostName());
    if (pDefaultPort!=null){
      wSB.append(':').append(pDefaultPort.getPortNumInString());
    }
    wSB.append('/');
    return wSB.toString();
  }

   /* -------------------------------------------------------------- */

  public int compare(CChildServer o1, CChildServer o2)
    throws ClassCastException{
    // Orders servers by id in String natural order, whichever server compare is called on.
    return o1.getId().compareTo(o2.getId());
  }
  /* --------------------------------------------------------------------- */
  boolean containsPort(String aId){
    return pPorts.containsKey(aId);
  }
  /* -------------------------------------------------------------- */
  @Override
  public boolean equals(Object obj)
    throws ClassCastException{
    // A non-CChildServer argument, null included, gives false.
    if (!(obj instanceof CChildServer)){
      return false;
    }
    return ((CChildServer)obj).getId().equals(getId());
  }
  /**
   * Gives ??? only when the server has no ports at all.
   */
  public String getDefaultPorProtocolId(){
    final CChildPort wPort =getDefaultPort();
    if (wPort!=null){
      return wPort.getProtocolId();
    }
    return "???";
  }
  /**
   * pDefaultPort is null when no port was flagged default or after the default was removed. The
   * first port in insertion order is returned instead, and null means there are no ports.
   */
  public CChildPort getDefaultPort(){
    if (pDefaultPort!=null){
      return pDefaultPort;
    }
    if (getNbPorts()>0){
      return pPortsV.firstElement();
    }
    return null;
  }
  /* --------------------------------------------------------------*/
  public int getDefaultPortNum(){
    final CChildPort wPort =getDefaultPort();
    if (wPort!=null){
      return wPort.getPortNum();
    }
    // -1 when there are no ports, so getDefaultPortNumString then gives -1.
    return -1;
  }
  /* --------------------------------------------------------------*/
  public String getDefaultPortNumString(){
     return String.valueOf(getDefaultPortNum());
  }
  /* -------------------------------------------------------------- */
  public String getId(){
    return pId;
  }

  public int getLengthOfDescr() {
    return 128;
  }
  /* -------------------------------------------------------------- */
  public int getNbPorts(){
    return pPortsV.size();
  }
  /* -------------------------------------------------------------- */
  public CChildPort getPort(int aPortNum){
    return getPort(String.valueOf(aPortNum));
  }
  /* -------------------------------------------------------------- */
  public CChildPort getPort(String aId){
    return pPorts.get(aId);
  }
  /* --------------------------------------------------------------*/
  Enumeration<CX3Service> getPorts(){
    return pPortsV.elements();
  }
  /* --------------------------------------------------------------*/
  public Vector<CX3Service> getPortsInList(){
    // Returns the internal vector itself; changes made through it reach neither the hashtable nor
    // the default reference.
    return pPortsV;
  }
  /* --------------------------------------------------------------*/
  public void removePort(int aIdx){
    // Throws ArrayIndexOutOfBoundsException for an index outside the vector, before anything is
    // removed.
    CChildPort wPort =pPortsV.elementAt(aIdx);
    final String wId =wPort.getId();
    pPorts.remove(wId);
    pPortsV.removeElementAt(aIdx);
    // Reference comparison: the default is cleared only if this exact object was the default.
    // getDefaultPort then falls back to the first remaining port.
    if (pDefaultPort==wPort){
      pDefaultPort =null;
    }
  }
  /* --------------------------------------------------------------*/
  private void setId(String aId){
    pId =paramToString(aId);
  }
  /* --------------------------------------------------------------*/
  public Enumeration<String> toAddresses(){
    Vector<String> wAddresses = new Vector<String>();
    Enumeration<CX3Service> wPorts =pPorts.elements();
    while (wPorts.hasMoreElements()){
      final CX3Service wCurrentPort=wPorts.nextElement();
      final String wAdresse =wCurrentPort.toAddresse(getHostName());
      wAddresses.addElement(wAdresse);
    }
    return wAddresses.elements();
  }
  /* --------------------------------------------------------------*/
  @Override
  @Deprecated
  public String toString(){
    return toStringDescr();
  }
  /* --------------------------------------------------------------*/
  public String toStringDescrMini(){
    return addDescrMiniInSB(new StringBuilder(getLengthOfDescr())).toString();
  }


}
