/*
 * Password variable that holds the plain text and encrypts only on the way out. setInitialValue
 * decrypts the incoming value before storing it as the browser value, and getValueForServer
 * returns an encrypted clone of the server value.
 */
package com.ixvodex.x3.comm.client.ixvodex.adapi;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CException;
import com.ixvodex.util.encoder.CCrypton;
import com.ixvodex.x3.comm.protocol.CStructResu;

class CAdapiVariablePass extends CAdapiVariable implements Cloneable{
  
  CAdapiVariablePass(ITracer aTracer, CAdapiRecord aAdapiRecord, int aEntityIndexBaseOne, String aVarName, String aID,
      int aTdo, int aSize, CAdapiFormat aFormat, int aEntityState) {
    super(aTracer, aAdapiRecord, aEntityIndexBaseOne, aVarName, VAR_TYPE_PASSWORD, aID, aTdo, aSize, aFormat, aEntityState);
  }
  
  @Override
  public Object clone() {
    CAdapiVariablePass wVariable = new CAdapiVariablePass(pTracer, pAdapiRecord, pEntityIndexBaseOne, pName, pId, pDataType, pSize, pFormat, pEntityState); 
    wVariable.setMustBeFormated(this.mustBeFormated());
    cloneValues(wVariable);
    return wVariable;
  }

  public CStructResu getValueForServer() {
    CStructResu wResu = (CStructResu) pServerValue.clone();
    try {
      // An encryption failure is only traced, and the clone is then returned without the encrypted
      // text set.
      wResu.setStruValue(CCrypton.X3Crypt(pServerValue.getValue()));
    } catch (CException e) {
      pTracer.trace(this, "getValueForServer", e);
    }
    return wResu;
  }

  public void setInitialValue(CStructResu aValue) {
    try {
      // The caller's object is changed in place; if decryption fails, it is stored as received.
      aValue.setStruValue(CCrypton.X3Decrypt(aValue.getValue()));
    } catch (Exception e) {
      pTracer.trace(this, "setInitialServerValue", e);
    }
    super.storeBrowserValue(aValue);
  }
  
  @Override
  public String toStringDescr() {
    return super.toStringDescr();
  }

}
