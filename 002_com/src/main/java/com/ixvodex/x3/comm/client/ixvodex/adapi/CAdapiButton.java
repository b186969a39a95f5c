/*
 * Models one button's state (id, enabled flag, label and help text) together with a sticky
 * modified flag that its group reads to report changes. The package-private setters all go through
 * setModified, which can only add true, so the flag stays set across several updates until
 * razModification clears it. A newly built button always starts modified. Both describer methods
 * write the same id, enabled, modified and label fields, one into a StringBuilder and one into a
 * trace buffer.
 */
package com.ixvodex.x3.comm.client.ixvodex.adapi;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;

public class CAdapiButton implements IDescriber, ITraceDescriber
{   
   static final boolean      DESABLE     = false;
   static final boolean      ENABLE      = true;
   static final String       LIB_ENABLED = "enabled"; //$NON-NLS-1$
   static final String       LIB_ID      = "Id";        //$NON-NLS-1$
   static final String       LIB_LIB     = "Lib";       //$NON-NLS-1$
   static final String       LIB_LIBELLE = "libelle";   //$NON-NLS-1$
   static final String       LIB_MODIFIED = "modified"; //$NON-NLS-1$
   static final String       STR_DESABLE = "0";         //$NON-NLS-1$
   static final String       STR_ENABLE  = "1";         //$NON-NLS-1$
   static final String       STR_NOHELP  = "";          //$NON-NLS-1$

   /**
    * Starts enabled, so the constructor's setEnabled call compares the requested flag against
    * true.
    */
   boolean                   pEnabled    = ENABLE;
   String                    pHelp       = null;
   int                       pId;                       
   /**
    * Kind mask of the group that created the button; isBtnDroit and isBtnMenu test it for
    * equality, so a combined mask would match neither.
    */
   int                        pKind;
   String                    pLibelle    = null;
   boolean                    pModified   = true;
   ITracer                        pTracer;

   CAdapiButton(ITracer aTracer, int aKind, int aId, boolean aEnabled, String aLibelle, String aHelp)
   {
      pTracer = aTracer;
      pKind = aKind;
      pId = aId;

      pLibelle = aLibelle;
      pHelp = aHelp;

      // Goes through setEnabled so the value follows the same path as later updates; the modified
      // flag is then forced to true whatever setEnabled computed.
      setEnabled(aEnabled);
      pModified = true;

      // Traces only at level 9 for module "btn"; the buffer taken with popTraceBuffer is handed
      // back with pushTraceBuffer once traced.
      if (pTracer.traceLevelFilter(9)
         && pTracer.traceModuleFilter("btn"))
      {
         final CTraceBuffer wTB = pTracer.popTraceBuffer();
         wTB.appendConstructorName();
         wTB.appendDescr(LIB_ID, pId);
         wTB.appendDescr(LIB_ENABLED, aEnabled);
         wTB.appendDescr(LIB_MODIFIED, pModified);

         pTracer.trace(this, 9, wTB);
         pTracer.pushTraceBuffer(wTB);
      }
   }

   public StringBuilder addDescrInSB(StringBuilder aSB)
   {
      CStringFacilities.addInStringDescr(aSB, LIB_ID, pId);
      CStringFacilities.addInStringDescr(aSB, LIB_ENABLED, pEnabled);
      CStringFacilities.addInStringDescr(aSB, LIB_MODIFIED, pModified);
      CStringFacilities.addInStringDescr(aSB, LIB_LIB, pLibelle);

      return aSB;
   }

   @Override
   public CTraceBuffer addDescrInTB(CTraceBuffer aTB)
   {
      aTB.appendDescr(LIB_ID, pId);
      aTB.appendDescr(LIB_ENABLED, pEnabled);
      aTB.appendDescr(LIB_MODIFIED, pModified);
      aTB.appendDescr(LIB_LIB, new String[]{pLibelle});
      return aTB;
   }

   /**
    * Retourne l'état (actif ou non) du Button
    * 
    * @see com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiButton#ENABLE
    * @see com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiButton#DESABLE
    * 
    * @return l'état du <code>Button</code>
    */
   public boolean getEnable()
   {
      return pEnabled;
   }

   public String getEnableInString()
   {
      // Encodes the flag as "1" for enabled and "0" for disabled.
      return pEnabled ? STR_ENABLE : STR_DESABLE;
   }

   /**
    * Retourne l'identifiant du <code>Button</code>.
    * 
    * @return l'identifiant du <code>Button</code>.
    */
   public int getId()
   {
      return pId;
   }

   public String getIdInSting()
   {
      return String.valueOf(pId);
   }

   public int getLengthOfDescr()
   {
      return 32;
   }

   /**
    * Retourne le libéllé associé au Button
    * 
    * @return le libéllé à afficher
    */
   public String getLibelle()
   {
      return pLibelle;
   }

   public boolean hasLibelle()
   {
      return pLibelle != null;
   }

   public boolean isBtnDroit()
   {
      return pKind == CAdapiButtonsGroup.KIND_DROIT;
   }

   public boolean isBtnMenu()
   {
      return pKind == CAdapiButtonsGroup.KIND_MENU;
   }

   /**
    * Le <code>Button</code> est-il modifié par rapport à son état précédent.
    * 
    * @return <code>true</code> si le <code>Button</code> est modifié sinon <code>false</code>.
    */
   public boolean isModified()
   {
      return pModified;
   }

   /**
    * Only way to clear the modified flag; the group calls it on every button when a change cycle
    * is acknowledged.
    */
   void razModification()
   {
      pModified = false;
   }

   void setEnabled(boolean aEnabled)
   {
      // Marks a change only when the value differs: an enabled button set to false becomes
      // modified, while setting it to true leaves the flag as it was.
      setModified(aEnabled != pEnabled);
      pEnabled = aEnabled;
   }

   void setHelp(String aHelp)
   {
      // Marks the button modified even when the new help equals the old one, null included.
      setModified(true);
      pHelp = aHelp;
   }

   void setLibelle(String aLibelle)
   {
      setModified(true);
      pLibelle = aLibelle;
   }

   private void setModified(boolean aModified)
   {
      // OR keeps an earlier true, so setEnabled(false) followed by setEnabled(true) leaves the
      // button modified until razModification.
      pModified |= aModified;
   }

   @Override
   public String toStringDescr()
   {
      return new StringBuilder(getLengthOfDescr()).toString();
   }
}
