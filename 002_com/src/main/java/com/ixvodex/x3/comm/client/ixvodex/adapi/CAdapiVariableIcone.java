package com.ixvodex.x3.comm.client.ixvodex.adapi;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.x3.comm.protocol.CStructIst;
import com.ixvodex.x3.comm.protocol.CStructResu;

/**
 * Icon variable, built with input type 29. Its value is an integer, and NO_ICON (-1) means no
 * icon.
 */
public class CAdapiVariableIcone extends CAdapiVariable implements Cloneable
{
   static final int NO_ICON = -1;

   CAdapiVariableIcone(ITracer aTracer, CAdapiRecord aAdapiRecord, int aEntityIndexBaseOne, String aVarName, String aID, int aTdo,
         int aSize, CAdapiFormat aFormat, int aEntityState)
   {
      super(aTracer, aAdapiRecord, aEntityIndexBaseOne, aVarName, VAR_TYPE_ICONE, aID, aTdo, aSize, aFormat, aEntityState);
   }

   @Override
   public Object clone()
   {
      CAdapiVariableIcone wVariable = new CAdapiVariableIcone(pTracer, pAdapiRecord, pEntityIndexBaseOne, pName, pId, pDataType, pSize, pFormat, pEntityState);
      wVariable.setMustBeFormated(mustBeFormated());
      cloneValues(wVariable);
      // A clone does not keep the icon. After the values are copied, its server value is reset to
      // NO_ICON and marked modified without counting the change.
      wVariable.setServerValue(null, new CStructResu(pTracer, CStructResu.X3TYP_INT, NO_ICON));
      wVariable.forceServerValueModificationWhithoutCount();
      return wVariable;
   }

   /**
    * Le data vient du serveur et doit être formaté.
    */
   @Override
   String formatData(CStructResu aData)
   {
      // The integer is shown as plain decimal text, so NO_ICON becomes "-1".
      return String.valueOf(aData.getIntValue());
   }

   /**
    * Transforme l'information de l'IHM d'une variable en donnée à poster sur X3.
    * La valeur est retournée telle quelle.
    */
   @Override
   public String formatDataAfterEdit(String aValue)
      throws CAdapiException
   {
      return aValue;
   }

   /**
    * Recopie la valeur issue du serveur dans le pServerValue.<br>
    */
   @Override
   public void setServerValue(CStructIst aStructIst, CStructResu aResu)
   {
      // A null server result is changed in place to NO_ICON before being stored, so the caller's
      // aResu is modified.
      if(aResu.isNull())
         aResu.setIntValue(NO_ICON);
      super.setServerValue(aStructIst, aResu);
   }
}
