/*
 * Models a reply to a server order, adding to the status and messages kept by CCommReply what the
 * exchange changed on the client: session settings, a target structure, a program result, splash
 * data, a pushed window and flags such as end node received or stay in command mode. Language,
 * profile and styles setters record a dedicated field and also write into one session settings
 * list, created on the first write. Profile and styles values may arrive as "id^timestamp" and are
 * split into the two parts. Description methods append settings, target and result after the base
 * description, to a StringBuilder or to a trace buffer.
 */
package com.ixvodex.x3.comm.client.ixvodex;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.util.ITraverser;
import com.ixvodex.util.reply.CReply;
import com.ixvodex.util.reply.CReplyMessages;
import com.ixvodex.x3.comm.protocol.CStructIst;
import com.ixvodex.x3.comm.protocol.defs.CDefAction;
import com.ixvodex.x3.comm.util.CCommException;
import com.ixvodex.x3.comm.util.CCommReply;

import java.util.ArrayList;

public class CIxvodexReply extends CCommReply implements IDescriber, ITraceDescriber
{
   static final String ID_CHG_LANG = "lang";
   static final String ID_CHG_MONTH_LIBS = "months";
   static final String ID_CHG_PROFILE = "profil";
   static final String ID_CHG_PROFILE_TSTAMP = "profiltstamp";
   static final String ID_CHG_STYLES = "styles";
   static final String ID_CHG_STYLES_TSTAMP = "styleststamp";
   static final String ID_CHG_DATE = "date";
   static final String ID_CHG_FOLDER_SRC = "foldersrc";
   static final String ID_CHG_USER = "user";

   /**
    * Ids preloaded, with null values, into every new CSessionSettings, in this order. The date id
    * and the two timestamp ids are not here, so they are appended after these entries when first
    * set.
    */
   static final String[] IDS_CHG =
   { ID_CHG_FOLDER_SRC, ID_CHG_LANG, ID_CHG_MONTH_LIBS, ID_CHG_PROFILE, ID_CHG_STYLES, ID_CHG_USER };

   private static final String LIB_SPGMRESULT = "SpgmResult";
   private static final String LIB_TARGETIST = "TargetIst";

   private static final String LIB_METHOD_SETONESET = "setOneSessionSetting";

   CIxvodexWindow pIxvodexWindow = null;
   private String pChangedIxvodexLang = null;
   private String pChangedIxvodexProfileId = null;
   private String pChangedIxvodexProfileTStamp = null;
   private String pChangedIxvodexStylesFileName = null;
   private String pChangedIxvodexStylesTStamp = null;

   private boolean pEndNodeReceived = false;
   private CIxvodexExecIstArgs pExecIstArgs = null;
   private CSessionSettings pSessionSettings = null;
   CIxvodexSpgmResult pSpgmResult = null;
   private CSplashInfos pSplashInfos = null;
   private boolean pStayInCommandMode = false;

   private CStructIst pTargetIst = null;

   protected ITracer pTracer;
   protected boolean pAskCloseSession;

   /**
    * Ordered list of two-element [id, value] arrays. Lookup by id ignores case and scans the list.
    * An entry whose value is null still counts as present for get and containsProperty, but
    * descriptions and traversal skip it.
    */
   class CSessionSettings extends ArrayList<String[]>
   {
      private static final long serialVersionUID = -3069212967006499804L;

      CSessionSettings()
      {
         int wMax = CIxvodexReply.IDS_CHG.length;
         for (int wI = 0; wI < wMax; wI++)
         {
            this.add(instanciateEntry(CIxvodexReply.IDS_CHG[wI], null));
         }
      }

      StringBuilder addDescrInSB(final StringBuilder aSB)
      {
         String[] wEntry;
         int wMax = this.size();
         for (int wI = 0; wI < wMax; wI++)
         {
            wEntry = super.get(wI);
            // Skips the preloaded ids that were never given a value, so only set values show in
            // the description.
            if (wEntry[1] != null)
            {
               CStringFacilities.addInStringDescr(aSB, wEntry[0], wEntry[1]);
            }
         }
         return aSB;
      }

      CTraceBuffer addDescrInTB(final CTraceBuffer aTB)
      {
         String[] wEntry;
         int wMax = this.size();
         for (int wI = 0; wI < wMax; wI++)
         {
            wEntry = super.get(wI);
            if (wEntry[1] != null)
            {
               aTB.appendDescr(wEntry[0], new String[]
               { wEntry[1] });
               aTB.append('\n');
            }
         }
         return aTB;
      }

      /**
       * True for every preloaded id even when its value is still null, because the constructor
       * adds those entries up front.
       */
      boolean containsProperty(final String aId)
      {
         return get(aId) != null;
      }

      /**
       * Returns the live entry array, not a copy, so writing its second cell changes the setting.
       * Returns the first match ignoring case; an unknown or null id gives null, since
       * equalsIgnoreCase(null) is false.
       */
      String[] get(final String aId)
      {
         for (String[] wEntry : this)
         {
            if (wEntry[0].equalsIgnoreCase(aId))
            {
               return wEntry;
            }
         }
         return null;
      }

      String getProperty(final String aId)
      {
         String[] wSessionSetting = get(aId);
         return wSessionSetting != null ? wSessionSetting[1] : null;
      }

      String[] instanciateEntry(final String aId, final String aValue)
      {
         String[] wEntry = new String[2];
         wEntry[0] = aId;
         wEntry[1] = aValue;
         return wEntry;
      }

      /**
       * An existing id keeps its position and only has its value replaced; an unknown id is
       * appended at the end. Putting null leaves the entry in the list with a null value.
       */
      void put(final String aId, final String aValue)
      {
         String[] wEntry;

         wEntry = get(aId);
         if (wEntry != null)
         {
            wEntry[1] = aValue;
         }
         else
         {
            add(instanciateEntry(aId, aValue));
         }
      }

      /**
       * Stops at the first entry for which the traverser returns true and reports true. The index
       * passed is the position in the whole list, null entries included: if only "lang" is set, it
       * is passed with index 1 because "foldersrc" sits at 0.
       */
      public boolean traverseValues(final ITraverser aTraverser)
      {
         String[] wEntry;
         int wMax = this.size();
         for (int wI = 0; wI < wMax; wI++)
         {
            wEntry = super.get(wI);
            if (wEntry[1] != null && aTraverser.doWhenTraverse(wEntry, wI))
               return true;
         }
         return false;
      }
   }

   public ITracer getTracer()
   {
      return pTracer;
   }

   public void setTracer(final ITracer tracer)
   {
      this.pTracer = tracer;
   }

   /**
    * Each constructor hands its other arguments to CCommReply and keeps the tracer. The tracer
    * must not be null, since addMessage, setOneSessionSetting and setSplashInfos call it without a
    * check.
    */
   public CIxvodexReply(ITracer aTracer, final CReply aReply)
   {
      super(aReply);
      this.pTracer = aTracer;
   }

   public CIxvodexReply(ITracer aTracer, final CReply aReply, final CReplyMessages aReplyMessages)
   {
      super(aReply, aReplyMessages);
      this.pTracer = aTracer;
   }

   public CIxvodexReply(ITracer aTracer, final int aStatus)
   {
      super(aStatus);
      this.pTracer = aTracer;
   }

   public CIxvodexReply(ITracer aTracer, final int aOrderId, final CCommException e)
   {
      super(aOrderId, e);
      this.pTracer = aTracer;
   }

   public CIxvodexReply(ITracer aTracer, final int aOrderId, final int aStatus)
   {
      super(aOrderId, aStatus);
      this.pTracer = aTracer;
   }

   public CIxvodexReply(ITracer aTracer, final int aOrderId, final int aSTAT, final CReplyMessages aReplyMessages)
   {
      super(aOrderId, aSTAT, aReplyMessages);
      this.pTracer = aTracer;
   }

   public CIxvodexReply(ITracer aTracer, final Throwable e)
   {
      super(e);
      this.pTracer = aTracer;
   }

   /**
    * Shared by the short and the full StringBuilder descriptions, so both list the same extra
    * parts after the base text.
    */
   private StringBuilder addCommonDescrInSB(StringBuilder aSB)
   {
      if (hasSessionSettings())
      {
         this.pSessionSettings.addDescrInSB(aSB);
      }
      if (this.pTargetIst != null)
      {
         aSB.append(CIxvodexReply.LIB_TARGETIST).append(':');
         this.pTargetIst.addDescrInSB(aSB);
      }
      if (hasSpgmResult())
      {
         aSB.append(CIxvodexReply.LIB_SPGMRESULT).append(':');
         this.pSpgmResult.addDescrInSB(aSB);
      }
      return aSB;
   }

   @Override
   public StringBuilder addDescrFullInSB(final StringBuilder aSB)
   {
      super.addDescrFullInSB(aSB);
      addCommonDescrInSB(aSB);
      return aSB;
   }

   @Override
   public StringBuilder addDescrInSB(final StringBuilder aSB)
   {
      super.addDescrInSB(aSB);
      addCommonDescrInSB(aSB);
      return aSB;
   }

   /**
    * Same parts as addCommonDescrInSB, but for the trace buffer, with a newline after each part.
    */
   @Override
   public CTraceBuffer addDescrInTB(final CTraceBuffer aTB)
   {
      super.addDescrInTB(aTB);
      if (hasSessionSettings())
      {
         pSessionSettings.addDescrInTB(aTB);
      }
      if (this.pTargetIst != null)
      {
         aTB.append(CIxvodexReply.LIB_TARGETIST).append(':');
         this.pTargetIst.addDescrInTB(aTB);
         aTB.append('\n');
      }
      if (hasSpgmResult())
      {
         aTB.append(CIxvodexReply.LIB_SPGMRESULT).append(':');
         this.pSpgmResult.addDescrInTB(aTB);
         aTB.append('\n');
      }
      return aTB;
   }

   public void addMessage(final CIxvodexMessage aIxvodexMessage)
   {
      getMessages().addMessage(aIxvodexMessage);
   }

   protected CIxvodexMessage addMessage(final int aType, final int aAction, final String aMessage, final String aTitre, final int aDefBtn, final int aSleep,
                                       final int aChx)
   {
      CIxvodexMessage wIxvodexMessage = new CIxvodexMessage(pTracer, aType, aMessage, aTitre, aDefBtn, aSleep, aChx);

      // The trace buffer is borrowed with popTraceBuffer and handed back with pushTraceBuffer once
      // the trace at level 9 is written.
      if (pTracer.isTraceDebugOn())
      {
         CTraceBuffer wTB = pTracer.popTraceBuffer();
         wTB.appendMethodName("addMessage");
         wTB.appendDescr("OK", isOk());
         wIxvodexMessage.addDescrInTB(wTB);
         pTracer.trace(this, 9, wTB);
         pTracer.pushTraceBuffer(wTB);
      }

      addMessage(wIxvodexMessage);
      return wIxvodexMessage;
   }

   /**
    * Fills action, default button, sleep and choice with 0 and the title with an empty string.
    */
   public CIxvodexMessage addMessage(final int aType, final String aMessage)
   {
      return addMessage(aType, 0, aMessage, "", 0, 0, 0);
   }

   /**
    * Returns the text before the first '^', or the whole value when there is none; null stays
    * null. For example "P1^123" gives "P1".
    */
   private String extractId(final String aCompositeId)
   {
      int wPosSeparator = aCompositeId != null ? aCompositeId.indexOf('^') : -1;
      if (wPosSeparator > -1)
      {
         return aCompositeId.substring(0, wPosSeparator);
      }
      return aCompositeId;
   }

   private String extractTimeStamp(final String aCompositeId)
   {
      int wPosSeparator = aCompositeId != null ? aCompositeId.indexOf('^') : -1;
      // The second test rejects a '^' in last position, so "P1^" gives null instead of an empty
      // timestamp, while "P1^123" gives "123".
      if (wPosSeparator > -1 && wPosSeparator < aCompositeId.length() - 1)
      {
         return aCompositeId.substring(wPosSeparator + 1);
      }
      return null;
   }

   public int getActionId()
   {
      return getOrderId();
   }

   public CIxvodexSpgmResult getIxvodexSpgmResult()
   {
      return pSpgmResult;
   }

   public String getChangedIxvodexLang()
   {
      return pChangedIxvodexLang;
   }

   public String getChangedIxvodexProfileId()
   {
      return pChangedIxvodexProfileId;
   }

   public String getChangedIxvodexProfileTStamp()
   {
      return pChangedIxvodexProfileTStamp;
   }

   public String getChangedIxvodexStylesFileName()
   {
      return pChangedIxvodexStylesFileName;
   }

   public String getChangedIxvodexStylesTStamp()
   {
      return pChangedIxvodexStylesTStamp;
   }

   public CIxvodexExecIstArgs getExecIstArgs()
   {
      return pExecIstArgs;
   }

   public CIxvodexWindow getLastPushedWindow()
   {
      return pIxvodexWindow;
   }

   @Override
   public int getLengthOfDescr()
   {
      // Capacity hint for the StringBuilders of toStringDescr and toStringDescrFull; 128 extra
      // characters on top of the base estimate.
      return 128 + super.getLengthOfDescr();
   }

   /**
    * Attention retourne un tableau aujourd'hui.
    * 
    * @param aSessionSettingId
    */
   public String[] getSessionSetting(final String aSessionSettingId)
   {
      // Needs at least one prior setting write; until then pSessionSettings is null and this call
      // throws NullPointerException. The same holds for getSessionSettingValue and
      // traverseSessionSettings.
      return pSessionSettings.get(aSessionSettingId);
   }

   public String getSessionSettingValue(final String aSessionSettingId)
   {
      return pSessionSettings.getProperty(aSessionSettingId);
   }

   public CSplashInfos getSplashInfos()
   {
      return pSplashInfos;
   }

   public boolean getStayInCommandMode()
   {
      return pStayInCommandMode;
   }

   public CStructIst getTargetIst()
   {
      return pTargetIst;
   }

   public boolean hasAskCloseSession()
   {
      return pAskCloseSession;
   }

   public boolean hasChangedIxvodexLang()
   {
      return pChangedIxvodexLang != null;
   }

   public boolean hasChangedIxvodexProfileId()
   {
      return pChangedIxvodexProfileId != null;
   }

   public boolean hasChangedIxvodexProfileTStamp()
   {
      return pChangedIxvodexProfileTStamp != null;
   }

   public boolean hasChangedIxvodexStylesFileName()
   {
      return pChangedIxvodexStylesFileName != null;
   }

   public boolean hasChangedIxvodexStylesTStamp()
   {
      return pChangedIxvodexStylesTStamp != null;
   }

   public boolean hasEndNodeReceived()
   {
      return pEndNodeReceived;
   }

   public boolean hasExecIstArgs()
   {
      return pExecIstArgs != null;
   }

   boolean hasMessagesStop()
   {
      return getMessages().hasTypOfMessage(4);
   }

   public boolean hasPushedWindow()
   {
      return pIxvodexWindow != null;
   }

   public boolean hasSessionSetting(final String aSessionSettingId)
   {
      // Once any setting was written, this is true for every id in IDS_CHG, even when that id's
      // value is still null.
      return hasSessionSettings() && pSessionSettings.containsProperty(aSessionSettingId);
   }

   public boolean hasSessionSettings()
   {
      // The size test is true as soon as the list exists, because its constructor preloads the
      // IDS_CHG entries.
      return pSessionSettings != null && pSessionSettings.size() > 0;
   }

   public boolean hasSpgmResult()
   {
      return pSpgmResult != null;
   }

   public boolean hasSplashInfos()
   {
      return pSplashInfos != null;
   }

   public boolean hasStayInCommandMode()
   {
      return pStayInCommandMode;
   }

   public boolean hasTargetIst()
   {
      return pTargetIst != null;
   }

   private void initSessionSettings()
   {
      // Creates the list only once, so later writes keep the values already stored.
      if (pSessionSettings == null)
      {
         pSessionSettings = new CSessionSettings();
      }
   }

   public String orderToString()
   {
      return CDefAction.actionToString(pOrderId);
   }

   public void setAskCloseSession(final boolean aAskCloseSession)
   {
      pAskCloseSession = aAskCloseSession;
   }

   void setChangedIxvodexDate(final String aIxvodexDate)
   {
      setOneSessionSetting(ID_CHG_DATE, aIxvodexDate);
   }

   void setChangedIxvodexFolderSource(final String aIxvodexFolderSource)
   {
      setOneSessionSetting(ID_CHG_FOLDER_SRC, aIxvodexFolderSource);
   }

   void setChangedIxvodexLang(final String aChangedIxvodexLang)
   {
      // The language is kept both in its own field, read by hasChangedIxvodexLang, and in the
      // settings list under "lang".
      pChangedIxvodexLang = aChangedIxvodexLang;
      setOneSessionSetting(ID_CHG_LANG, pChangedIxvodexLang);
   }

   /**
    * For "P1^123" the profile id "P1" goes to the field and to "profil", and "123" goes to the
    * timestamp field and to "profiltstamp". Without a timestamp part, an earlier profile timestamp
    * is left as it was.
    */
   void setChangedIxvodexProfileId(final String aIxvodexProfileId)
   {
      final String wProfileId = extractId(aIxvodexProfileId);
      pChangedIxvodexProfileId = wProfileId;
      setOneSessionSetting(ID_CHG_PROFILE, wProfileId);
      final String wProfileTStamp = extractTimeStamp(aIxvodexProfileId);
      if (wProfileTStamp != null)
      {
         pChangedIxvodexProfileTStamp = wProfileTStamp;
         setOneSessionSetting(ID_CHG_PROFILE_TSTAMP, wProfileTStamp);
      }
   }

   void setChangedIxvodexUserId(final String aIxvodexUserId)
   {
      setOneSessionSetting(ID_CHG_USER, aIxvodexUserId);
   }

   public void setChangedMonthLibs(final String aMonthLibs)
   {
      setOneSessionSetting(ID_CHG_MONTH_LIBS, aMonthLibs);
   }

   void setChangedStylesFileName(final String aChangedStylesFileName)
   {
      // Same split as for the profile: file name before '^' to "styles", timestamp after it to
      // "styleststamp" only when present.
      String wStylesFileName = extractId(aChangedStylesFileName);
      pChangedIxvodexStylesFileName = wStylesFileName;
      setOneSessionSetting(ID_CHG_STYLES, wStylesFileName);
      String wStylesFileNameTStamp = extractTimeStamp(aChangedStylesFileName);
      if (wStylesFileNameTStamp != null)
      {
         pChangedIxvodexStylesTStamp = wStylesFileNameTStamp;
         setOneSessionSetting(ID_CHG_STYLES_TSTAMP, wStylesFileNameTStamp);
      }
   }

   void setEndNodeReceived(final boolean aEndNodeReceived)
   {
      pEndNodeReceived = aEndNodeReceived;
   }

   void setExecIstArgs(final CIxvodexExecIstArgs aExecIst)
   {
      pExecIstArgs = aExecIst;
   }

   void setLastPushedWindow(final CIxvodexWindow aIxvodexWindow)
   {
      pIxvodexWindow = aIxvodexWindow;
   }

   /**
    * Ajoute ou remplace le setting pour la clé donnée.
    * 
    * @param aId
    * @param aValue
    */
   public void setOneSessionSetting(final String aId, final String aValue)
   {
      // Settings are created on demand, so the list exists before put is called.
      initSessionSettings();
      pSessionSettings.put(aId, aValue);

      if (pTracer.isTraceDebugOn())
      {
         CTraceBuffer wTB = pTracer.popTraceBuffer();
         wTB.appendMethodName(LIB_METHOD_SETONESET);
         wTB.appendDescr(aId, new String[]
         { aValue });
         pTracer.trace(this, 9, wTB);
         pTracer.pushTraceBuffer(wTB);
      }
   }

   void setSpgmResult(final CIxvodexSpgmResult aSpgmResult)
   {
      pSpgmResult = aSpgmResult;
   }

   void setSplashInfos(final byte[] aData)
   {
      // Each call builds a new CSplashInfos from the raw bytes and replaces the previous one.
      pSplashInfos = new CSplashInfos(pTracer, false, aData);

      if (pTracer.isTraceDebugOn())
      {
         CTraceBuffer wTB = pTracer.popTraceBuffer();
         wTB.appendMethodName("setSplashInfos");
         pSplashInfos.addDescrInTB(wTB);
         pTracer.trace(this, 9, wTB);
         pTracer.pushTraceBuffer(wTB);
      }
   }

   void setStayInCommandMode()
   {
      // One-way flag: no method of this class sets it back to false.
      pStayInCommandMode = true;
   }

   public void setTargetAdxId(final CStructIst aTargetIst)
   {
      pTargetIst = aTargetIst;
   }

   @Override
   public String toStringDescr()
   {
      // Sizes the builder with getLengthOfDescr so most descriptions fit without growing it.
      return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
   }

   public String toStringDescrFull()
   {
      return addDescrFullInSB(new StringBuilder(getLengthOfDescr())).toString();
   }

   /**
    * Parcours les réglages de session.
    * <p>
    * Pour chaque réglage: String[] avec deux éléments -> id , valeur.
    * 
    * @param aTraverser
    */
   public void traverseSessionSettings(final ITraverser aTraverser)
   {
      // Only entries with a non-null value reach the traverser; whether the traversal stopped
      // early is not returned to the caller.
      pSessionSettings.traverseValues(aTraverser);
   }

}
