/*
 * Builds client-side variable objects from an XML variable node. instanciateVariable reads the
 * node's attributes, parses the SZ size string into integer and decimal digit counts, and picks a
 * CAdapiVariable subclass first by data type (TDO) and then by input type (TYP). A non-zero forced
 * TDO overrides the node's own type, size and format. It then sets formatting and initial style,
 * and traces the result. Shared static helpers map the MAF display mode to an entity state and
 * fill in date formats from the server's date format in the client configuration.
 */
package com.ixvodex.x3.comm.client.ixvodex.adapi;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.xml.CDomFacilities;
import com.ixvodex.x3.comm.client.ixvodex.adapi.client.IAdapiClient;
import com.ixvodex.x3.comm.protocol.CStructResu;

import org.w3c.dom.Element;

public class CAdapiVariableFactory extends CAdapiFactories
{
   /**
    * XML attribute names read from a variable node; ATT_PERIODE is only tested for presence, which
    * turns a date variable into a period variable.
    */
   static final String ATT_FMT = "FMT";
   static final String ATT_GTY = "GTY";
   static final String ATT_ID = "ID";
   static final String ATT_MAF = "MAF";
   static final String ATT_MLT = "MLT";
   static final String ATT_MNU = "MNU";
   static final String ATT_NAM = "NAM";
   static final String ATT_PERIODE = "DAI";
   static final String ATT_SIZE = "SZ";
   static final String ATT_STX = "STX";
   static final String ATT_TDO = "TDO";
   static final String ATT_TYP = "TYP";
   static final String LIB_ENTITY = " Entity";
   static final String LIB_MENU_ID = "menLocId";
   static final String LIB_METHOD_INSTANCIATE = "instanciateVariable";
   /**
    * Display mode codes read from MAF; only SAISI and AFFICHE map to a non-zero entity state in
    * modeAffichageToEntityState, so INVISIBLE and TECHNIQUE both end up as 0.
    */
   static final int VAR_MAF_AFFICHE = 2;
   static final int VAR_MAF_INVISIBLE = 3;
   static final int VAR_MAF_SAISI = 1;
   static final int VAR_MAF_TECHNIQUE = 4;

   /**
    * Extraction du nombre de décimales dans le SZ
    */
   static int extractNbDecimalsFromSZ(String aSZ)
   {
      // Digits after the dot give the decimals: "12.3" gives 3 and "8" gives 0; "12." throws
      // NumberFormatException because an empty string is parsed.
      int wPos = aSZ.indexOf('.');
      if(wPos > -1)
         return Integer.parseInt(aSZ.substring(wPos + 1));
      else
         return 0;
   }

   /**
    * Extraction du nombre d'entiers dans le SZ.
    * Doit fonctionner même sans ".", cas où il n'y a pas de décimales.
    */
   static int extractNbEntiersFromSZ(String aSZ)
   {
      // Digits before the dot give the integer part: "12.3" gives 12 and "8" gives 8; ".3" throws
      // NumberFormatException.
      int wPos = aSZ.indexOf('.');
      if(wPos > -1)
         return Integer.parseInt(aSZ.substring(0, wPos));
      else
         return Integer.parseInt(aSZ);
   }

   /**
    * Builds a plain single-line alpha column whose name and id are both aVarId, with a fixed size
    * of 99, an empty format and the input (SAISI) entity state.
    */
   static CAdapiVariable instanciateLeftListColumn(ITracer aTracer, IAdapiClient pAdapiExtremite, CAdapiStackedWindow aAdapiRequester, CAdapiRecord aAdapiRecord, int aEntityIndexBaseOne, String aVarId)
   {
      int wType;
      wType = CStructResu.TDO_ALPHA;
      CAdapiFormat wEF = CAdapiFormat.newEmptyFormat(pAdapiExtremite.getFormaterKind());
      CAdapiVariable wVariable = new CAdapiVariableAlpha(aTracer, aAdapiRecord, aEntityIndexBaseOne,
            aVarId, aVarId, wType, 99, false, wEF, CAdapiVariableFactory.modeAffichageToEntityState(VAR_MAF_SAISI));
      return wVariable;
   }

   /**
    * Instanciation en fonction des informations issues de l'XML.
    */
   static CAdapiVariable instanciateVariable(ITracer aTracer, IAdapiClient aAdapiClient, CAdapiStackedWindow aAdapiRequester, CAdapiRecord aAdapiRecord, int aEntityIndexBaseOne, String aId,
         Element aVariableNode, int aForcedTDO)
      throws Exception
   {
      String wVarId = CDomFacilities.getAttributValue(aVariableNode, ATT_ID);
      String wVarName = CDomFacilities.getAttributValue(aVariableNode, ATT_NAM);
      // The input type from TYP only matters for menu, alpha and blob data types, where it picks
      // among the sibling subclasses.
      int wInputType = extactType(aTracer, CDomFacilities.getAttributValue(aVariableNode, ATT_TYP));
      boolean wIsMultiLine = CDomFacilities.getOptionnalAttributBoolean(aVariableNode, ATT_MLT);
      // A non-zero aForcedTDO replaces TDO here and below also forces size 99 and an empty format
      // definition. SZ is still parsed first, so a malformed SZ throws even when the type is
      // forced.
      int wDataType = aForcedTDO != 0 ? aForcedTDO : extactType(aTracer, CDomFacilities.getAttributValue(aVariableNode, ATT_TDO));
      String wSZ = CDomFacilities.getAttributValue(aVariableNode, ATT_SIZE);
      int wEntiers = extractNbEntiersFromSZ(wSZ);
      int wDecimals = extractNbDecimalsFromSZ(wSZ);
      // Size is the total digit count, e.g. SZ "10.2" gives 10 + 2 = 12.
      int wVarSize = aForcedTDO != 0 ? 99 : (wEntiers + wDecimals);
      String wFormatDef = aForcedTDO != 0 ? "" : CDomFacilities.getAttributValue(aVariableNode, ATT_FMT);
      CAdapiFormat wFormat = new CAdapiFormat(aTracer, aAdapiClient.getFormaterKind(), wFormatDef);
      // MAF goes through extactType and then the display mode mapping, so an unknown mode yields
      // entity state 0.
      int wEntityState = CAdapiVariableFactory.modeAffichageToEntityState(extactType(aTracer, CDomFacilities.getAttributValue(aVariableNode, ATT_MAF)));
      CAdapiLocalMenu wX3LocalMenu = null;
      CAdapiClientConfig wConfig = aAdapiClient.getAdapiClientConfig();
      CAdapiVariable wVariable = null;
      switch(wDataType)
      {
         case CStructResu.TDO_SHORT:
         case CStructResu.TDO_INT:
         case CStructResu.TDO_DCB:
            // Numeric types share one class; the decimal count from SZ is applied after
            // construction.
            wVariable = new CAdapiVariableNum(aTracer, aAdapiRecord, aEntityIndexBaseOne, wVarName, wVarId, wDataType, wVarSize, wFormat, wEntityState);
            wVariable.setDecimal(wDecimals);
            break;
         case CStructResu.TDO_MENLOC:
         {
            // MNU holds the local menu number, resolved by the requester window; the menu found is
            // also reused in the trace below.
            int wLocalMenuId = CDomFacilities.getAttributValueInt(aVariableNode, ATT_MNU);
            wX3LocalMenu = aAdapiRequester.finLocalMenu(wLocalMenuId);
            if(wInputType == CAdapiVariable.VAR_TYPE_CHECK)
               wVariable = new CAdapiVariableCheck(aTracer, aAdapiRecord, aEntityIndexBaseOne, wVarName, wVarId, wDataType, wVarSize, wFormat, wEntityState, wX3LocalMenu);
            else if(wInputType == CAdapiVariable.VAR_TYPE_RADIOGROUP)
               wVariable = new CAdapiVariableRadio(aTracer, aAdapiRecord, aEntityIndexBaseOne, wVarName, wVarId, wDataType, wVarSize, wFormat, wEntityState, wX3LocalMenu);
            else
               wVariable = new CAdapiVariableLocalMenu(aTracer, aAdapiRecord, aEntityIndexBaseOne, wVarName, wVarId, wDataType, wVarSize, wFormat, wEntityState, wX3LocalMenu);
         }
            break;
         case CStructResu.TDO_ALPHA:
            // Input type picks the alpha variant; anything not listed falls back to a plain alpha
            // that honours the MLT multi-line flag.
            if(wInputType == CAdapiVariable.VAR_TYPE_RICHEDIT)
               wVariable = new CAdapiVariableRTF(aTracer, aAdapiRecord, aEntityIndexBaseOne, wVarName, wVarId, wDataType, wVarSize, wFormat, wEntityState);
            else if(wInputType == CAdapiVariable.VAR_TYPE_IMAGE)
            {
               // The blob server URL is read through the record's own client configuration.
               String wUrl = aAdapiRecord.getAdapiClient().getAdapiClientConfig().getUrlServerBlob();
               wVariable = new CAdapiVariableIMG(aTracer, aAdapiRecord, aEntityIndexBaseOne, wVarName, wVarId, wDataType, wVarSize, wFormat, wEntityState, wUrl);
            }
            else if(wInputType == CAdapiVariable.VAR_TYPE_PASSWORD)
               wVariable = new CAdapiVariablePass(aTracer, aAdapiRecord, aEntityIndexBaseOne, wVarName, wVarId, wDataType, wVarSize, wFormat, wEntityState);
            else if(wInputType == CAdapiVariable.VAR_TYPE_ICONE)
               wVariable = new CAdapiVariableIcone(aTracer, aAdapiRecord, aEntityIndexBaseOne, wVarName, wVarId, wDataType, wVarSize, wFormat, wEntityState);
            else
               wVariable = new CAdapiVariableAlpha(aTracer, aAdapiRecord, aEntityIndexBaseOne, wVarName, wVarId, wDataType, wVarSize, wIsMultiLine, wFormat, wEntityState);
            break;
         case CStructResu.TDO_CLOB:
            // A CLOB is always a rich-text variable, whatever the input type.
            wVariable = new CAdapiVariableRTF(aTracer, aAdapiRecord, aEntityIndexBaseOne, wVarName, wVarId, wDataType, wVarSize, wFormat, wEntityState);
            break;
         case CStructResu.TDO_DATE:
            // Deux types possibles DAT et DAI (période)
            int wLocalformat = wConfig.getIntParam("date.format");
            int wDatePivot = wConfig.getIntParam("date.pivot");
            wFormat = valiDateFormat(aTracer, aAdapiClient, wConfig, wFormat);
            if(CDomFacilities.hasAttributValue(aVariableNode, ATT_PERIODE))
               wVariable = new CAdapiVariablePeriod(aTracer, aAdapiRecord, aEntityIndexBaseOne, wVarName, wVarId, wDataType, wVarSize, wFormat, wEntityState, wLocalformat, wDatePivot);
            else
               wVariable = new CAdapiVariableDate(aTracer, aAdapiRecord, aEntityIndexBaseOne, wVarName, wVarId, wDataType, wVarSize, wFormat, wEntityState, wLocalformat, wDatePivot);
            break;
         case CStructResu.TDO_BLOB:
            if(wInputType == CAdapiVariable.VAR_TYPE_OFFICE)
            {
               // Office documents read GTY as an integer through extactType and use the office
               // server URL; every other blob is shown as an image.
               int wGTY = CAdapiVariableFactory.extactType(aTracer, CDomFacilities.getAttributValue(aVariableNode, ATT_GTY));
               String wUrl = aAdapiRecord.getAdapiClient().getAdapiClientConfig().getUrlServerOffice();
               wVariable = new CAdapiVariableOffice(aTracer, aAdapiRecord, aEntityIndexBaseOne, wVarName, wVarId, wDataType, wVarSize, wFormat, wEntityState, wUrl, wGTY);
            }
            else
            {
               String wUrl = aAdapiRecord.getAdapiClient().getAdapiClientConfig().getUrlServerBlob();
               wVariable = new CAdapiVariableIMG(aTracer, aAdapiRecord, aEntityIndexBaseOne, wVarName, wVarId, wDataType, wVarSize, wFormat, wEntityState, wUrl);
            }
            break;
         default:
            // Unknown data types are built as plain alpha variables.
            wVariable = new CAdapiVariableAlpha(aTracer, aAdapiRecord, aEntityIndexBaseOne, wVarName, wVarId, wDataType, wVarSize, wIsMultiLine, wFormat, wEntityState);
            break;
      }
      // Le caractère du format est à false si Web Services ou TDO est forcée
      wVariable.setMustBeFormated(wConfig.isInteractiveSession() && aForcedTDO == 0);
      // STX is optional; without it the variable keeps its default initial style.
      if(CDomFacilities.hasAttribut(aVariableNode, ATT_STX))
         wVariable.setInitialStyle(CDomFacilities.getAttributValue(aVariableNode, ATT_STX));
      ITracer wTracer = aTracer;
      // Tracing runs only at level 9 for the "fac" module. The buffer is pushed back after use,
      // and the local menu is described only when one was resolved.
      if(wTracer.traceLevelFilter(9) && wTracer.traceModuleFilter("fac"))
      {
         CTraceBuffer wTB = wTracer.popTraceBuffer();
         wTB.appendMethodName(LIB_METHOD_INSTANCIATE);
         wTB.append(LIB_ENTITY).append(':');
         wVariable.addEntityIdInTB(wTB);
         wVariable.addDescrInTB(wTB);
         if(wX3LocalMenu != null)
         {
            wX3LocalMenu.addDescrInTB(wTB);
         }
         wTracer.trace(CAdapiVariableFactory.class, 9, wTB);
         wTracer.pushTraceBuffer(wTB);
      }
      return wVariable;
   }

   /**
    * Conversion du mode d'affichage usine vers l'état CAdapiEntite.
    */
   public static int modeAffichageToEntityState(int aModeAffichage)
   {
      // Mapping examples: 1 (SAISI) gives 3, 2 (AFFICHE) gives 5, and any other value, including 3
      // and 4, gives 0.
      switch(aModeAffichage)
      {
         case VAR_MAF_SAISI:
            return 3;
         case VAR_MAF_AFFICHE:
            return 5;
         default:
            return 0;
      }
   }

   /**
    * Va ajouter les caractère de format.
    * Si le format n'est pas valide, on le recrée avec le format de date du serveur.
    */
   public static CAdapiFormat valiDateFormat(ITracer aTracer, IAdapiClient aAdapiClient, CAdapiClientConfig aConfig, CAdapiFormat aFormat)
   {
      // An invalid format is replaced by a new one built from the server date format. A valid
      // format lacking format characters is changed in place, so the caller's object is modified.
      if(!aFormat.isValid())
         aFormat = new CAdapiFormat(aTracer, aAdapiClient.getFormaterKind(), valiServerDateFormatDef(aConfig.getServerDateFormat()));
      else if(!aFormat.hasFormatChars())
         aFormat.setFormatChars(aConfig.getServerDateFormat());
      return aFormat;
   }

   /**
    * Vérification syntaxique de l'élément Format.
    */
   private static String valiServerDateFormatDef(String aFormatDef)
   {
      // A null definition becomes empty. A definition without ':' gets the "DZz:" prefix, e.g.
      // "DMY" becomes "DZz:DMY". One that already has ':' is kept as is.
      if(null == aFormatDef)
      {
         aFormatDef = "";
      }
      else if(aFormatDef.indexOf(':') < 0)
      {
         aFormatDef = "DZz:" + aFormatDef;
      }
      return aFormatDef;
   }
}
