/*
 * Routes button updates to four button groups (bas, menu, bandeau, droit) held in a fixed array
 * indexed by the CAdapiButtonsGroup IDX constants. majButton turns a button id into a kind mask
 * and the mask into group indices. It then creates or updates the button in each selected group,
 * so one id can live in several groups at once. isModified, razModifications, size and the
 * describers fan out over all four groups, so changes build up until razModifications clears them.
 * Each entry point writes a trace at level 9 for module "btn".
 */
package com.ixvodex.x3.comm.client.ixvodex.adapi;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.IDescriber;
import com.ixvodex.util.ITraversable;
import com.ixvodex.util.ITraverser;
import com.ixvodex.x3.comm.client.ixvodex.adapi.client.IAdapiClient;

public class CAdapiButtons implements IDescriber, ITraceDescriber, ITraversable
{
   static final String     LIB_ENABLE                     = "enabled";           //$NON-NLS-1$
   static final String     LIB_ID                         = "id";                //$NON-NLS-1$
   static final String     LIB_KIND                       = "kind";              //$NON-NLS-1$
   static final String     LIB_LIB                        = "libelle";           //$NON-NLS-1$
   static final String     LIB_METHOD_ISMODIFIED          = "isModified";        //$NON-NLS-1$
   static final String     LIB_METHOD_MAJBUTTON           = "majButton";         //$NON-NLS-1$
   static final String     LIB_METHOD_RAZMODIF            = "razModification";   //$NON-NLS-1$
   static final String     LIB_METHOD_REMOVEBUTTONS       = "removeAllButtons";  //$NON-NLS-1$
   static final String     LIB_MODIFIED                   = "modified";          //$NON-NLS-1$
   /**
    * Must match the number of IDX constants; the array and every loop below rely on it.
    */
   private static final int NBGROUPS                      = 4;                   //Nombre de groupes de boutons

   /**
    * Filled once by the constructor, one slot per IDX; the droit slot holds a
    * CAdapiButtonsGroupDroit, whose removeAllButtons keeps its buttons.
    */
   CAdapiButtonsGroup[]    pAdapiButtonsGroups            = new CAdapiButtonsGroup[NBGROUPS];
   IAdapiClient            pAdapiExtremite;
   ITracer                 pTracer;

   public CAdapiButtons(ITracer aTracer, IAdapiClient aAdapiExtremite)
   {
      pTracer = aTracer;
      pAdapiExtremite = aAdapiExtremite;

      pAdapiButtonsGroups[CAdapiButtonsGroup.IDX_BAS] =
         new CAdapiButtonsGroup(pTracer, CAdapiButtonsGroup.KIND_BAS);

      pAdapiButtonsGroups[CAdapiButtonsGroup.IDX_MENU] =
         new CAdapiButtonsGroup(pTracer, CAdapiButtonsGroup.KIND_MENU);

      pAdapiButtonsGroups[CAdapiButtonsGroup.IDX_BANDEAU] =
         new CAdapiButtonsGroup(pTracer, CAdapiButtonsGroup.KIND_BANDEAU);

      pAdapiButtonsGroups[CAdapiButtonsGroup.IDX_DROIT] =
         new CAdapiButtonsGroupDroit(pTracer, CAdapiButtonsGroup.KIND_DROIT);
   }

   public StringBuilder addDescrInSB(StringBuilder aSB)
   {
      for (int i = 0; i < NBGROUPS; i++)
      {
         pAdapiButtonsGroups[i].addDescrInSB(aSB);
      }
      return aSB;
   }

   @Override
   public CTraceBuffer addDescrInTB(CTraceBuffer aTB)
   {
      for (int i = 0; i < NBGROUPS; i++)
      {
         pAdapiButtonsGroups[i].addDescrInTB(aTB);
      }
      return aTB;
   }

   public CAdapiButtonsGroup getButtonsGroupBas()
   {
      return pAdapiButtonsGroups[CAdapiButtonsGroup.IDX_BAS];
   }

   public CAdapiButtonsGroup getButtonsGroupDroit()
   {
      return pAdapiButtonsGroups[CAdapiButtonsGroup.IDX_DROIT];
   }

   public CAdapiButtonsGroup getButtonsGroupMenu()
   {
      return pAdapiButtonsGroups[CAdapiButtonsGroup.IDX_MENU];
   }

   public int getLengthOfDescr()
   {
      int wLength = 0;
      for (int i = 0; i < NBGROUPS; i++)
      {
         wLength += pAdapiButtonsGroups[i].getLengthOfDescr();
      }
      // Adds 16 to each group's estimate: four empty groups give 16 + 4 × 32 = 144, and two
      // buttons in one group add 2 × 48 for 240.
      return 16 + wLength;
   }

   /**
    * Les boutons sont-ils modifiés par rapport aux boutons de la trame précédente.
    * 
    * @return <code>true</code> si les boutons sont modifiés sinon <code>false</code>.
    */
   public boolean isModified()
   {
      boolean wIsModified = false;
      // Stops at the first modified group; the result is traced before it is returned.
      for (int i = 0; i < NBGROUPS; i++)
      {
         if (pAdapiButtonsGroups[i].isModified())
         {
            wIsModified = true;
            break;
         }
      }
      if (pTracer.traceLevelFilter(9)
         && pTracer.traceModuleFilter("btn"))
      {
         final CTraceBuffer wTB = pTracer.popTraceBuffer();
         wTB.appendMethodName(LIB_METHOD_ISMODIFIED);
         wTB.appendDescr(LIB_MODIFIED, wIsModified);

         pTracer.trace(this, 9, wTB);
         pTracer.pushTraceBuffer(wTB);
      }

      return wIsModified;
   }

   /**
    * Converts a kind mask into group indices in the order BAS, MENU, BANDEAU, DROIT. It counts the
    * set bits first so the array has the exact size, then fills it. For KIND_MENU | KIND_DROIT
    * (0x0A) the result is {1, 3}; a mask of 0 gives an empty array, and bits above 0x08 are
    * ignored.
    */
   int[] kindToIdxs(int aKind)
   {
      int wNbIdx = 0;
      final boolean wBas = (aKind & CAdapiButtonsGroup.KIND_BAS) > 0;
      if (wBas)
      {
         wNbIdx++;
      }

      final boolean wMenu = (aKind & CAdapiButtonsGroup.KIND_MENU) > 0;
      if (wMenu)
      {
         wNbIdx++;
      }
      final boolean wBandeau = (aKind & CAdapiButtonsGroup.KIND_BANDEAU) > 0;
      if (wBandeau)
      {
         wNbIdx++;
      }

      final boolean wDroit = (aKind & CAdapiButtonsGroup.KIND_DROIT) > 0;
      if (wDroit)
      {
         wNbIdx++;
      }
      int wOffset = 0;
      final int[] wIdxs = new int[wNbIdx];
      if (wBas)
      {
         wIdxs[wOffset] = CAdapiButtonsGroup.IDX_BAS;
         wOffset++;
      }
      if (wMenu)
      {
         wIdxs[wOffset] = CAdapiButtonsGroup.IDX_MENU;
         wOffset++;
      }
      if (wBandeau)
      {
         wIdxs[wOffset] = CAdapiButtonsGroup.IDX_BANDEAU;
         wOffset++;
      }
      if (wDroit)
      {
         wIdxs[wOffset] = CAdapiButtonsGroup.IDX_DROIT;
         wOffset++;
      }
      return wIdxs;
   }

   /**
    * Met à jour un bouton grâce à son identifiant.
    * 
    * @param aId identifiant du <code>Button</code>
    * @param aFlag état du <code>Button</code>
    */
   public void majButton(int aId, boolean aFlag)
   {
      // Passes null text and help, so on an existing button the label and help are replaced by
      // null and the button is marked modified.
      majButton(aId, aFlag, null, null);
   }

   public void majButton(int aId, boolean aFlag, String aText, String aHelp)
   {
      // The kind comes from the id alone; id 1026, for example, maps to MENU | DROIT and updates
      // both of those groups.
      final int wKind = CAdapiButtonsGroup.buttonIdToButtonKind(aId);
      if (pTracer.traceLevelFilter(9)
         && pTracer.traceModuleFilter("btn"))
      {
         final CTraceBuffer wTB = pTracer.popTraceBuffer();
         wTB.appendMethodName(LIB_METHOD_MAJBUTTON);
         wTB.appendDescr(LIB_ID, aId);
         wTB.appendDescr(LIB_KIND, new String[]{CAdapiButtonsGroup.kindToString(wKind)});
         wTB.appendDescr(LIB_ENABLE, aFlag);

         pTracer.trace(this, 9, wTB);
         pTracer.pushTraceBuffer(wTB);
      }

      final int[] wIdxs = kindToIdxs(wKind);
      final int wMax = wIdxs.length;
      for (int i = 0; i < wMax; i++)
      {
         // Each group keeps its own CAdapiButton for the id, so a button present in two groups
         // carries two separate states and modified flags.
         CAdapiButtonsGroup wGroup = pAdapiButtonsGroups[wIdxs[i]];
         boolean wNewButton = wGroup.majButton(aId, aFlag, aText, aHelp);
         if (wNewButton)
         {
            // The whole group is dumped only when this call added a button to it, not on plain
            // updates.
            wGroup.traceDump();
         }
      }
   }

   public void razModifications()
   {
      if (pTracer.traceLevelFilter(9)
         && pTracer.traceModuleFilter("btn"))
      {
         final CTraceBuffer wTB = pTracer.popTraceBuffer();
         wTB.appendMethodName(LIB_METHOD_RAZMODIF);

         pTracer.trace(this, 9, wTB);
         pTracer.pushTraceBuffer(wTB);
      }
      // Clears the modified flag of every button in every group, so the next isModified reports
      // only later changes.
      for (int i = 0; i < NBGROUPS; i++)
      {
         pAdapiButtonsGroups[i].razModifications();
      }
   }

   public void removeAllButtons(int aKindOfBuffon)
   {
      if (pTracer.traceLevelFilter(9)
         && pTracer.traceModuleFilter("btn"))
      {
         final CTraceBuffer wTB = pTracer.popTraceBuffer();
         wTB.appendMethodName(LIB_METHOD_REMOVEBUTTONS);
         wTB.appendDescr(LIB_KIND, new String[]{CAdapiButtonsGroup.kindToString(aKindOfBuffon)});

         pTracer.trace(this, 9, wTB);
         pTracer.pushTraceBuffer(wTB);
      }
      // aKindOfBuffon is a kind mask, so several groups can be emptied in one call; the droit
      // group's override keeps its buttons.
      final int[] wIdxs = kindToIdxs(aKindOfBuffon);
      final int wMax = wIdxs.length;
      for (int i = 0; i < wMax; i++)
      {
         pAdapiButtonsGroups[wIdxs[i]].removeAllButtons();
      }
   }

   /**
    * Taille totale des boutons.
    * 
    * @return la taille totale des boutons.
    */
   public int size()
   {
      int wSize = 0;
      for (int i = 0; i < NBGROUPS; i++)
      {
         // Sums the per-group counts, so an id present in two groups counts twice.
         wSize += pAdapiButtonsGroups[i].size();
      }
      return wSize;
   }

   @Override
   public String toStringDescr()
   {
      return new StringBuilder(getLengthOfDescr()).toString();
   }

   @Override
   public boolean traverseChilds(ITraverser aTraverser)
   {
      // Walks the groups in index order, skips null slots, and returns true as soon as the
      // traverser returns true.
      final int wMax = pAdapiButtonsGroups.length;
      CAdapiButtonsGroup wEntry;
      for (int i = 0; i < wMax; i++)
      {
         wEntry = pAdapiButtonsGroups[i];
         if (wEntry != null)
         {
            if (aTraverser.doWhenTraverse(wEntry, i))
            {
               return true;
            }
         }
      }
      return false;
   }
}
