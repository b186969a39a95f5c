/*
 * Time-of-day variable that converts between the server form, four digits HHMM, and a
 * five-character display form with a separator between hours and minutes. The separator defaults
 * to ':' and can be replaced at construction. formatData and unFormatData check length and the
 * formatting flag before delegating to the inherited formatter calls. formatHimself and
 * unformatHimself do the actual splicing. clone rebuilds the variable with the same separator and
 * copies its values.
 */
package com.ixvodex.x3.comm.client.ixvodex.adapi;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3.comm.protocol.CStructResu;

class CAdapiVariableHour extends CAdapiVariable implements Cloneable
{
   private static final String LIB_MIN_SEPARATOR = "MinSeparator";
   private static final char SYMBOL_MINUTE = ':';
   private char pHourSymbolMinute = SYMBOL_MINUTE;

   /**
    * Private so that every instance is built through the separator constructor; the input type is
    * always VAR_TYPE_EDIT.
    */
   private CAdapiVariableHour(ITracer aTracer, CAdapiRecord aAdapiRecord, int aEntityIndexBaseOne, String aVarName, String aID, int aTdo,
         int aSize, CAdapiFormat aFormat, int aEntityState)
   {
      super(aTracer, aAdapiRecord, aEntityIndexBaseOne, aVarName, VAR_TYPE_EDIT, aID, aTdo, aSize, aFormat, aEntityState);
   }

   CAdapiVariableHour(ITracer aTracer, CAdapiRecord aAdapiRecord, int aEntityIndexBaseOne, String aVarName, String aID, int aTdo,
         int aSize, CAdapiFormat aFormat, int aEntityState, char aHourSymbolMinute)
   {
      this(aTracer, aAdapiRecord, aEntityIndexBaseOne, aVarName, aID, aTdo, aSize, aFormat, aEntityState);
      // Assigned after this(...) so it replaces the field's default ':'.
      pHourSymbolMinute = aHourSymbolMinute;
   }

   @Override
   public StringBuilder addDescrInSB(StringBuilder aSB)
   {
      super.addDescrInSB(aSB);
      // Adds the separator to the inherited description so text and trace output both show it.
      CStringFacilities.addInStringDescr(aSB, LIB_MIN_SEPARATOR, pHourSymbolMinute);
      return aSB;
   }

   @Override
   public CTraceBuffer addDescrInTB(CTraceBuffer aTB)
   {
      super.addDescrInTB(aTB);
      aTB.appendDescr(LIB_MIN_SEPARATOR, pHourSymbolMinute);
      return aTB;
   }

   @Override
   public Object clone()
   {
      // The copy keeps the formatting flag and separator, and cloneValues then carries over the
      // current values.
      CAdapiVariableHour wVariable = new CAdapiVariableHour(pTracer, pAdapiRecord, pEntityIndexBaseOne, pName, pId, pDataType, pSize, pFormat, pEntityState, pHourSymbolMinute);
      wVariable.setMustBeFormated(mustBeFormated());
      wVariable.pHourSymbolMinute = pHourSymbolMinute;
      cloneValues(wVariable);
      return wVariable;
   }

   /**
    * Le data vient du serveur et doit être formaté.
    */
   @Override
   String formatData(CStructResu aData)
   {
      String wValue = aData.getValue();
      // Guards run in order: an unformatted variable returns the raw value, even null. Null and
      // empty pass through, and anything other than 4 characters is returned with "???" appended,
      // e.g. "930" gives "930???", while "0930" goes to the formatter.
      if(!mustBeFormated())
         return wValue;
      if(wValue == null)
         return null;
      if(wValue.length() == 0)
         return wValue;
      if(wValue.length() != 4)
         return wValue.concat("???");
      return callFormater(wValue);
   }

   /**
    * Transforme l'information de l'IHM d'une variable en donnée à poster sur X3.
    */
   @Override
   public String formatDataAfterEdit(String aValue)
      throws CAdapiException
   {
      // Unlike formatData and unFormatData, no length check is done before the formatter is
      // called.
      if(!mustBeFormated())
         return aValue;
      if(aValue == null)
         return null;
      if(aValue.length() == 0)
         return aValue;
      return callFormaterAfterEdit(aValue);
   }

   /**
    * Formateur propre à la variable.
    * On utilise un substring pour que l'on est toujours un chaîne de 5 caractères par format HH:MM.
    */
   @Override
   String formatHimself(String aValue)
      throws CAdapiException
   {
      // Example: "0930" with ':' gives "09:30". Characters past index 4 are ignored, and a value
      // shorter than 4 throws StringIndexOutOfBoundsException.
      String wHour = aValue.substring(0, 2);
      String wMin = aValue.substring(2, 4);
      StringBuilder wSB = new StringBuilder(5);
      wSB.append(wHour).append(pHourSymbolMinute).append(wMin);
      ITracer wTracer = getRecord().getAdapiClient().getTracer();
      if(wTracer.traceLevelFilter(9))
      {
         CTraceBuffer wTB = wTracer.popTraceBuffer();
         wTB.appendMethodName("formatHimself");
         wTB.appendDescr("Value", new String[] { aValue });
         wTB.appendDescr("Result", new String[] { wSB.toString() });
         wTracer.trace(this, 9, wTB);
         wTracer.pushTraceBuffer(wTB);
      }
      return wSB.toString();
   }

   /**
    * Transforme l'information de l'IHM d'une variable en donnée à poster sur X3.
    */
   @Override
   public String unFormatData(String aValue)
      throws CAdapiException
   {
      // Display values must be exactly 5 characters: "09:30" goes on to the unformatter, while
      // "9:30" comes back as "9:30???".
      if(!mustBeFormated())
         return aValue;
      if(aValue == null)
         return null;
      if(aValue.length() == 0)
         return aValue;
      if(aValue.length() != 5)
         return aValue.concat("???");
      return callUnFormater(aValue);
   }

   @Override
   String unformatHimself(String aValue)
      throws CAdapiException
   {
      // The character at index 2 is skipped without checking it against the separator, so "09h30"
      // also gives "0930".
      String wHour = aValue.substring(0, 2);
      String wMin = aValue.substring(3, 5);
      StringBuilder wSB = new StringBuilder(4);
      wSB.append(wHour).append(wMin);
      ITracer wTracer = getRecord().getAdapiClient().getTracer();
      if(wTracer.traceLevelFilter(9))
      {
         CTraceBuffer wTB = wTracer.popTraceBuffer();
         wTB.appendMethodName("unFormatData");
         wTB.appendDescr("Value", new String[] { aValue });
         wTB.appendDescr("Result", new String[] { wSB.toString() });
         wTracer.trace(this, 9, wTB);
         wTracer.pushTraceBuffer(wTB);
      }
      return wSB.toString();
   }
}
