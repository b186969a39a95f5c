package com.ixvodex.x3.comm.client.ixvodex.adapi;

import com.ixvodex.tracecli.ITracer;

public class CAdapiVariableRadio extends CAdapiVariableLocalMenu implements Cloneable{
  CAdapiVariableRadio(ITracer aTracer, CAdapiRecord aAdapiRecord, int aEntityIndexBaseOne, String aVarName, String aID, int aTdo, int aSize, CAdapiFormat aFormat, int aEntityState, CAdapiLocalMenu aLocalMenu ) {
    super(aTracer, aAdapiRecord, aEntityIndexBaseOne, aVarName, 11, aID, aTdo, aSize, aFormat, aEntityState, aLocalMenu);
  }
  
  @Override
  public Object clone() {
    CAdapiVariableRadio wVariable = new CAdapiVariableRadio(pTracer, pAdapiRecord, pEntityIndexBaseOne, pName, pId, pDataType, pSize, pFormat, pEntityState, pLocalMenu); 
    wVariable.setMustBeFormated(this.mustBeFormated());
    cloneValues(wVariable);
    return wVariable;
  }
  
  /**
   * On fait appel a super si on est en interactif sans valeur serveur, ou si on n' est pas en interactif et que la variable n' est pas editable
   */
  @Override
  public String getBrowserValue() {
    // In both server-value branches the stored value is returned as received; every other case is
    // left to CAdapiVariableLocalMenu. The choice depends on the session being interactive, not on
    // the variable.
    if (pAdapiRecord.getAdapiClient().isInteractiveSession()) {
      if (pServerValue != null) {
        return pServerValue.getValue();
      }else {
        return super.getBrowserValue();
      }
    } else {
      if (this.isStateEditable() && pServerValue != null){
        return pServerValue.getValue();
      }else{
        return super.getBrowserValue();
      }
    }
  }
}
