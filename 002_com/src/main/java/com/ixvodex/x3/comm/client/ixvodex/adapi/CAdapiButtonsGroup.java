/*
 * Holds the buttons of one group in a Hashtable keyed by button id, and decides from a button id
 * which groups a button belongs to. entrySet is overridden to return a sorted copy. Every walk
 * here (traverseChilds, traceDump, addButtonGroupInSB) therefore follows
 * CIntegerMapEntryComparator rather than hash order. The inner traverser classes plug into
 * traverseChilds to describe, test, filter or reset buttons; a traverser returning true stops the
 * walk and makes traverseChilds return true. The kind bits and IDX slots are shared with
 * CAdapiButtons, which routes updates to the groups.
 */
package com.ixvodex.x3.comm.client.ixvodex.adapi;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.CTraverser;
import com.ixvodex.util.IDescriber;
import com.ixvodex.util.ITraversable;
import com.ixvodex.util.ITraverser;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Un container pour tous les boutons de la forme.
 * <p>
 * Hashtable : <code>key</code> -&gt; l'identifiant du bouton et <code>value</code> -&gt; le bouton
 * lui-même.
 */
public class CAdapiButtonsGroup extends Hashtable<Integer, CAdapiButton>
                                implements IDescriber, ITraceDescriber, ITraversable
{
   /**
    * Writes each button's walk index followed by its description into one trace buffer; it returns
    * false so every button is written.
    */
   private class CTraverserAddDescrInTB extends CTraverser implements ITraverser
   {
      CTraceBuffer pTraceBuffer;

      CTraverserAddDescrInTB(CTraceBuffer aTraceBuffer)
      {
         pTraceBuffer = aTraceBuffer;
      }

      public boolean doWhenTraverse(Object aValue, int aIdx, ITraverser.When aWhen)
      {
         pTraceBuffer.appendDescr(LIB_IDX, aIdx);
         ((ITraceDescriber) aValue).addDescrInTB(pTraceBuffer);

         return false;
      }
   }

   /**
    * Returns the button's modified flag, so the walk stops at the first modified button and
    * isModified gets true.
    */
   private class CTraverserIsModified extends CTraverser implements ITraverser
   {
      public boolean doWhenTraverse(Object aValue, int aIdx, ITraverser.When aWhen)
      {
         return ((CAdapiButton) aValue).isModified();
      }
   }

   /**
    * Passes only modified buttons to the wrapped traverser, numbering them by their rank among
    * modified buttons rather than their rank in the group. With buttons flagged unmodified,
    * modified, modified, the wrapped traverser sees indexes 0 and 1. Its return value is passed
    * back, so it can stop the walk.
    */
   private class CTraverserModifiedValueFilter extends CTraverser implements ITraverser
   {
      /**
       * Starts at 0 in each new filter, so traverseModifiedButtons restarts the numbering on every
       * call.
       */
      int                       pModifiedIdx       = 0;
      ITraverser                pSpecificTraverser;
      ITracer                   pTracer;

      CTraverserModifiedValueFilter(ITracer aTracer, ITraverser aSpecificTraverser)
      {
         pTracer = aTracer;
         pSpecificTraverser = aSpecificTraverser;
      }

      public boolean doWhenTraverse(Object aValue, int aIdx, ITraverser.When aWhen)
      {
         if (pTracer.traceLevelFilter(9)
            && pTracer.traceModuleFilter("btn"))
         {
            final CAdapiButton wButton = (CAdapiButton) aValue;
            
            final CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName("doWhenTraverse");
            wTB.appendDescr(LIB_KIND, new String[]{getKindInString()});
            wButton.addDescrInTB(wTB);

            pTracer.trace(this, 9, wTB);
            pTracer.pushTraceBuffer(wTB);
         }
         if (((CAdapiButton) aValue).isModified())
         {
            boolean wTraversingState = pSpecificTraverser.doWhenTraverse(aValue, pModifiedIdx);
            pModifiedIdx++;
            return wTraversingState;
         }
         return false;
      }
   }

   /**
    * Clears each button's modified flag; it returns false so the walk covers the whole group.
    */
   private class CTraverserRazModification extends CTraverser implements ITraverser
   {
      public boolean doWhenTraverse(Object aValue, int aIdx, ITraverser.When aWhen)
      {
         ((CAdapiButton) aValue).razModification();
         return false;
      }
   }

   private static final long serialVersionUID          = -9163090855224661027L;

   /**
    * Slot of each group in the CAdapiButtons array; CAdapiButtons.kindToIdxs maps each KIND bit to
    * its slot.
    */
   public static final int   IDX_BANDEAU               = 2;
   public static final int   IDX_BAS                   = 0;
   public static final int   IDX_DROIT                 = 3;
   public static final int   IDX_MENU                  = 1;

   public static final int   KIND_BANDEAU              = 0x00000004;

   /**
    * Types de boutons, combinables sous forme de masque.
    */
   public static final int   KIND_BAS               = 0x00000001;
   public static final int   KIND_DROIT                = 0x00000008;
   public static final int   KIND_MENU                 = 0x00000002;

   private static final String LIB_IDX               = "Idx";
   private static final String LIB_KIND              = "Kind";
   private static final String LIB_KIND_BANDEAU      = "BANDEAU";
   private static final String LIB_KIND_BAS          = "BAS";
   private static final String LIB_KIND_DROIT        = "DROIT";
   private static final String LIB_KIND_MENU         = "MENU";
   private static final String LIB_METHOD_MAJBUTTON  = "majButton";
   private static final String LIB_NEW_BUTTON        = "new";

   int                         pKind;
   ITracer                     pTracer;
   static final String       LIB_METHOD_DUMP             = "traceDump";

   /**
    * Maps a button id to a kind mask. The range tests run before the switch, so an id inside a
    * range takes the range's kind: 2124 to 2142 gives BAS, 2224 to 2242 and 3024 to 3042 give
    * MENU, and 1153 to 1201 inclusive gives DROIT. The switch then lists single ids, some with two
    * kinds; 1116, for example, gives BAS | MENU. Any other id falls back to MENU, so the result is
    * never 0.
    */
   static int buttonIdToButtonKind(int aButtonId)
   {
      if ((aButtonId >= 2124 && aButtonId < 2143) || (aButtonId >= 2224 && aButtonId < 1024.1219))
      {
         return KIND_BAS;
      }
      if ((aButtonId >= 2224 && aButtonId < 2243) || (aButtonId >= 3024 && aButtonId < 3043))
      {
         return KIND_MENU;
      }
      if (aButtonId >= 1153 && aButtonId <= 1201)
      {
         return KIND_DROIT;
      }
      switch (aButtonId)
      {
         case 1026 :
            return KIND_MENU | KIND_DROIT;
         case 1028 :
            return KIND_BAS;
         case 1119:
            return KIND_MENU;
         case 1115:
         case 1120:
         case 1121:
         case 1122:
         case 1123:
            return KIND_MENU | KIND_BANDEAU;
         case 1066:
         case 1068:
         case 1069:
         case 2053:
            return KIND_BAS;
         case 1169:
         case 1171:
         case 1172:
            return KIND_MENU;
         case 2816 :
            return KIND_BAS;
         case 2817 :
            return KIND_MENU;
         case 2845 :
            return KIND_BAS;
         case 2818: 
         case 2819: 
         case 2820: 
            return KIND_MENU | KIND_BANDEAU;
         case 2821: 
         case 2822: 
         case 2823: 
         case 1031 :
            return KIND_MENU;
         case 1116 :
         case 1117 :
         case 1118 :
            return KIND_BAS | KIND_MENU;
      }
      return KIND_MENU;
   }

   /**
    * Joins the names of the set bits with commas in the order BAS, MENU, BANDEAU, DROIT; KIND_MENU
    * | KIND_BANDEAU gives "MENU,BANDEAU" and 0 gives an empty string.
    */
   static String kindToString(int aKind)
   {
      final StringBuilder wSB = new StringBuilder(64);
      if ((aKind & KIND_BAS) > 0)
      {
         wSB.append(LIB_KIND_BAS);
      }
      if ((aKind & KIND_MENU) > 0)
      {
         // A comma is added only when a name already precedes it, so the result never starts with
         // a comma.
         if (wSB.length() > 0)
         {
            wSB.append(',');
         }
         wSB.append(LIB_KIND_MENU);
      }
      if ((aKind & KIND_BANDEAU) > 0)
      {
         if (wSB.length() > 0)
         {
            wSB.append(',');
         }
         wSB.append(LIB_KIND_BANDEAU);
      }
      if ((aKind & KIND_DROIT) > 0)
      {
         if (wSB.length() > 0)
         {
            wSB.append(',');
         }
         wSB.append(LIB_KIND_DROIT);
      }
      return wSB.toString();
   }

   /**
    * Contructeur.
    * 
    * @param aTracer traceur.
    * @param aKind type des boutons du groupe.
    */
   CAdapiButtonsGroup(ITracer aTracer, int aKind)
   {
      super();

      pTracer = aTracer;
      pKind = aKind;
   }

   /**
    * Ajoute un bouton au groupe.
    * 
    * @param aId identifiant du <code>button</code>
    * @param aAdapiButton le bouton
    * @return le bouton précédemment associé à cet identifiant, ou <code>null</code>.
    */
   private CAdapiButton addButton(int aId, CAdapiButton aAdapiButton)
   {
      // Hashtable.put replaces any button already stored under the id and returns the replaced
      // one.
      return put(aId, aAdapiButton);
   }

   private StringBuilder addButtonGroupInSB(StringBuilder aSB)
   {
      // Iterates the sorted copy from entrySet; each button is written with its toString, not with
      // its addDescrInSB.
      final Iterator<Map.Entry<Integer, CAdapiButton>> wIterator = entrySet().iterator();
      Map.Entry<Integer, CAdapiButton> wEntry;
      while (wIterator.hasNext())
      {
         wEntry = wIterator.next();
         CStringFacilities.addInStringDescr(aSB, wEntry.getKey().toString(),
                     wEntry.getValue().toString());
      }
      return aSB;
   }

   private CTraceBuffer addButtonGroupInTB(CTraceBuffer aTB)
   {
      traverseChilds(new CTraverserAddDescrInTB(aTB));
      return aTB;
   }

   public StringBuilder addDescrInSB(StringBuilder aSB)
   {
      CStringFacilities.addInStringDescr(aSB, LIB_KIND, getKindInString());
      addButtonGroupInSB(aSB);
      return aSB;
   }

   @Override
   public CTraceBuffer addDescrInTB(CTraceBuffer aTB)
   {
      aTB.appendDescr(LIB_KIND, new String[]{getKindInString()});
      addButtonGroupInTB(aTB);
      return aTB;
   }

   public int getKind()
   {
      return pKind;
   }

   public String getKindInString()
   {
      return kindToString(pKind);
   }

   public int getLengthOfDescr()
   {
      // Estimates the description size as 32 plus 48 per button; three buttons give 176.
      return 32 + size() * 48;
   }

   /**
    * Les boutons sont-ils modifiés par rapport aux boutons de la trame précédente.
    * 
    * @return <code>true</code> si les boutons sont modifiés sinon <code>false</code>.
    */
   public boolean isModified()
   {
      return traverseChilds(new CTraverserIsModified());
   }

   void removeAllButtons()
   {
      // Hashtable.clear empties the group; CAdapiButtonsGroupDroit overrides this method.
      clear();
   }

   /**
    * Met à jour un bouton grâce à son identifiant.
    * 
    * @param aId identifiant du <code>Button</code>
    * @param aFlag état du <code>Button</code>
    */
   boolean majButton(int aId, boolean aFlag, String aLibelle, String aHelp)
   {
      // A missing id creates a button built with the group's kind, and that button starts
      // modified.
      CAdapiButton wAdapiButton = get(aId);
      boolean wNewButton = wAdapiButton == null;
      if (wNewButton)
      {
         wAdapiButton = new CAdapiButton(pTracer, pKind, aId, aFlag, aLibelle, aHelp);
         addButton(aId, wAdapiButton);
      }
      else
      {
         // An existing button is updated field by field: setLibelle and setHelp always mark it
         // modified, while setEnabled does so only when the flag changes.
         wAdapiButton.setEnabled(aFlag);
         wAdapiButton.setLibelle(aLibelle);
         wAdapiButton.setHelp(aHelp);
      }
      if (pTracer.traceLevelFilter(9)
         && pTracer.traceModuleFilter("btn"))
      {
         final CTraceBuffer wTB = pTracer.popTraceBuffer();
         wTB.appendMethodName(LIB_METHOD_MAJBUTTON);
         wTB.appendDescr(LIB_KIND, new String[]{getKindInString()});
         wTB.appendDescr(LIB_NEW_BUTTON, wNewButton);
         wAdapiButton.addDescrInTB(wTB);

         pTracer.trace(this, 9, wTB);
         pTracer.pushTraceBuffer(wTB);
      }
      // A true result tells CAdapiButtons to dump the group to the trace.
      return wNewButton;
   }

   void razModifications()
   {
      traverseChilds(new CTraverserRazModification());
   }

   @Override
   public String toStringDescr()
   {
      return new StringBuilder(getLengthOfDescr()).toString();
   }

   @Override
   public Set<Map.Entry<Integer, CAdapiButton>> entrySet()
   {
      // Builds a new TreeSet on every call, which costs a sort for each walk; removing from the
      // returned set leaves the table unchanged.
      final TreeSet<Map.Entry<Integer, CAdapiButton>> wTreeSet =
               new TreeSet<>(new CIntegerMapEntryComparator());
      wTreeSet.addAll(super.entrySet());
      return wTreeSet;
   }

   public boolean traverseModifiedButtons(ITraverser aTraverser)
   {
    // Wraps the caller's traverser in a fresh filter so that only modified buttons reach it;
    // returns true if the caller's traverser stopped the walk.
    return traverseChilds(new CTraverserModifiedValueFilter(pTracer, aTraverser));
   }

   /**
    * Writes "nbBtn", then each button as rank_id, or rank_id_label when it has a label, separated
    * by spaces inside braces, e.g. {0_1160 1_1161_lab}.
    */
   final void traceDump()
   {
      if (pTracer.traceLevelFilter(9)
         && pTracer.traceModuleFilter("btn"))
      {
         final CTraceBuffer wTB = pTracer.popTraceBuffer();
         wTB.appendMethodName(LIB_METHOD_DUMP);
         wTB.appendDescr("nbBtn", size());
         wTB.append(' ').append('{');
         // The rank counts from 0 in sorted order and is not the button id.
         final Iterator<Map.Entry<Integer, CAdapiButton>> wIterator = entrySet().iterator();
         CAdapiButton wButton;
         Map.Entry<Integer, CAdapiButton> wEntry;
         int wI = 0;
         while (wIterator.hasNext())
         {
            wEntry = wIterator.next();
            wButton = wEntry.getValue();
            if (wI > 0)
            {
               wTB.append(' ');
            }
            wTB.append(wI).append('_').append(wButton.getId());
            if (wButton.hasLibelle())
            {
               wTB.append('_').append(wButton.getLibelle());
            }
            wI++;
         }
         wTB.append('}');
         pTracer.trace(this, 9, wTB);
         pTracer.pushTraceBuffer(wTB);
      }
   }

   @Override
   public boolean traverseChilds(ITraverser aTraverser)
   {
      // wI counts each visited button in sorted order and is the index handed to the traverser;
      // the walk stops on the first true.
      final Iterator<Map.Entry<Integer, CAdapiButton>> wIterator = entrySet().iterator();
      Map.Entry<Integer, CAdapiButton> wEntry;
      int wI = 0;
      while (wIterator.hasNext())
      {
         wEntry = wIterator.next();
         if (aTraverser.doWhenTraverse(wEntry.getValue(), wI))
         {
            return true;
         }
         wI++;
      }
      return false;
   }
}
