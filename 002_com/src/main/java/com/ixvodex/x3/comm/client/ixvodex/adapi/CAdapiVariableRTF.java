/*
 * Rich-text variable whose browser value is the server value's text as it stands, or an empty
 * string when no server value is set, without going through the superclass.
 */
package com.ixvodex.x3.comm.client.ixvodex.adapi;

import com.ixvodex.tracecli.ITracer;

class CAdapiVariableRTF extends CAdapiVariable implements Cloneable{

  CAdapiVariableRTF(ITracer aTracer, CAdapiRecord aAdapiRecord, int aEntityIndexBaseOne, String aVarName, String aID,
      int aTdo, int aSize, CAdapiFormat aFormat, int aEntityState) {
    super(aTracer, aAdapiRecord, aEntityIndexBaseOne, aVarName, VAR_TYPE_RICHEDIT, aID, aTdo, aSize, aFormat, aEntityState);
  }
  
  @Override
  public Object clone() {
    // The clone is rebuilt from the same constructor arguments, then gets the formatting flag and
    // the values.
    CAdapiVariableRTF wVariable = new CAdapiVariableRTF(pTracer, pAdapiRecord, pEntityIndexBaseOne, pName, pId, pDataType, pSize, pFormat, pEntityState); 
    wVariable.setMustBeFormated(this.mustBeFormated());
    cloneValues(wVariable);
    return wVariable;
  }
  @Override
  public String getBrowserValue(){
    if (pServerValue != null){
      return pServerValue.getValue();
    }else {
      return "";

    }
  }


}
