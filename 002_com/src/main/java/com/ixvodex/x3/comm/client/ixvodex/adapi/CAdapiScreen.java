/*
 * Represents one screen of a stacked window and forwards traversal and data-source registration to
 * a list of entities. The first constructor builds a fresh data-source list with this screen; the
 * second reuses a list built elsewhere, as the left-list screen does. Base-one indices 33, 34 and
 * 35 mark the virtual screens for buttons, left lists and tab titles. Any index below 33 is an
 * ordinary tabbed screen. Identifier and description strings are built by extending those of the
 * requester window.
 */
package com.ixvodex.x3.comm.client.ixvodex.adapi;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.util.ITraversable;
import com.ixvodex.util.ITraverser;
import com.ixvodex.x3.comm.client.ixvodex.adapi.client.IAdapiClient;
import com.ixvodex.x3.comm.protocol.CStructIst;

public class CAdapiScreen extends CAdapiEntity implements ITraversable,IDescriber,ITraceDescriber
{
   static final char PREFIX_SPECIAL = '_';
   /**
    * Zero-based indices of the three virtual screens. Entity indices are base one, so the checks
    * below compare against these values plus one, giving 33, 34 and 35.
    */
   static final int SCREEN_BUTTONS_NUM_ZERO_BASED = 32;
   static final int SCREEN_LEFTLIST_NUM_ZERO_BASED = 33;
   static final int SCREEN_TABTITLES_NUM_ZERO_BASED = 34;

   public  static final String SCREEN_ID_BUTTONS = "_BUTTONS";
   public  static final String SCREEN_ID_LEFTLIST = "_SCRNLEFT";
   public  static final String SCREEN_ID_TABTITLES = "_TABTITLE";

   CAdapiListOfEntity pListOfEntity;
   CAdapiStackedWindow pAdapiRequesterWindow;

   /**
    * Builds a trace label from a zero-based index. 33 gives "33|SCREEN_LEFTLIST(34,AH)", and 32
    * and 34 give the buttons and tab-title forms the same way. Any other index, such as 5, gives
    * just "5".
    */
   static String screenZeroBaseIdxToWhatScreen( int aIdx )
   {
      if ( aIdx == SCREEN_LEFTLIST_NUM_ZERO_BASED )
         return String.valueOf(aIdx) + "|SCREEN_LEFTLIST("+String.valueOf(aIdx+1)+",AH)";
      else if ( aIdx == SCREEN_BUTTONS_NUM_ZERO_BASED )
         return String.valueOf(aIdx) + "|SCREEN_BUTTONS("+String.valueOf(aIdx+1)+",AG)";
      else if ( aIdx == SCREEN_TABTITLES_NUM_ZERO_BASED )
         return String.valueOf(aIdx) + "|SCREEN_TABTITLES("+String.valueOf(aIdx+1)+",AI)";
      else
         return String.valueOf(aIdx);
   }

   //creer une liste vide de datasources
   CAdapiScreen( ITracer aTracer, IAdapiClient aAdapClient,CAdapiStackedWindow aAdapiRequesterWindow, int aEntityIndexbaseOne, String aScreenId)
   {
      super(aTracer, aAdapClient, aScreenId, aEntityIndexbaseOne,CAdapiEntityTyp.SCREEN);
      pAdapiRequesterWindow = aAdapiRequesterWindow;
      // The new data-source list is built with the requester window and with this screen.
      pListOfEntity =  new CAdapiListOfDataSrcs(aTracer, aAdapClient, aAdapiRequesterWindow, this);
   }

   //utilise une liste de datasources deja construite (leftlists)
   @SuppressWarnings("javadoc")
   CAdapiScreen( ITracer aTracer, IAdapiClient aAdapClient,CAdapiStackedWindow aAdapiRequesterWindow, int aEntityIndexbaseOne, String aScreenId, CAdapiListOfEntity aListOfEntity)
   {
      super(aTracer, aAdapClient, aScreenId,aEntityIndexbaseOne,CAdapiEntityTyp.SCREEN);
      pAdapiRequesterWindow = aAdapiRequesterWindow;
      // The given list is stored as is, not copied, so the screen and whoever built the list refer
      // to the same object. A null list is accepted here, as the dummy screen passes one.
      pListOfEntity =  aListOfEntity;
   }

   @Override @SuppressWarnings("javadoc")
   public StringBuilder addDescrInSB( StringBuilder aSB )
   {
      CStringFacilities.addInStringDescr(aSB,"Id",pId);
      return aSB;
   }

   @Override @SuppressWarnings("javadoc")
   public CTraceBuffer addDescrInTB(CTraceBuffer aTB )
   {
      aTB.appendDescr("Id", pId);
      return aTB;
   }

   @Override @SuppressWarnings("javadoc")
   public String getAdxId()
   {
      // Appends a comma and this screen's base-one index in alphanumeric form to the window
      // identifier. This relies on the requester window being non-null.
      return pAdapiRequesterWindow.getAdxId() + ',' + getEntityIndexBaseOneInAlphanumFormat();
   }

   @Override @SuppressWarnings("javadoc")
   public String getIstDescr()
   {
      // Adds an "srn" entry holding the base-one index after the window's own description.
      return pAdapiRequesterWindow.getIstDescr() + CStringFacilities.toStringDescr("srn", getEntityIndexBaseOne() );
   }

   @Override @SuppressWarnings("javadoc")
   public int getLengthOfDescr()
   {
      // Size estimate for a description: 16 plus the id length. An id of 8 characters gives 24,
      // and a null id gives 16.
      return 2+14+((pId != null)? pId.length() : 0);
   }

   /**
    * @return returns true if this is the virtual screen used to track buttons, false otherwise
    */
   public boolean isScreenButtons()
   {
      // Base-one 33 is the buttons screen; 34 and 35 are checked the same way below.
      return pEntityIndexBaseOne == SCREEN_BUTTONS_NUM_ZERO_BASED + 1;
   }

   /**
    * @return returns true if this is the virtual screen used to track leftlists, false otherwise
    */
   public boolean isScreenLeftList()
   {
      return pEntityIndexBaseOne == SCREEN_LEFTLIST_NUM_ZERO_BASED + 1;
   }

   /**
    * @return returns true if this is the virtual screen used to track string informations (tab titles and buttons names), false otherwise
    */
   public boolean isScreenTabTitle()
   {
      return pEntityIndexBaseOne == SCREEN_TABTITLES_NUM_ZERO_BASED + 1;
   }

   /**
    * @return returns true if this is a normal "tab" screen (as opposed to special screens used to track buttons, lefltists or titles)
    */
   public boolean isScreenTabbed()
   {
      // True for every index below 33, including values under 1, so all three virtual screens are
      // excluded.
      return pEntityIndexBaseOne < SCREEN_BUTTONS_NUM_ZERO_BASED + 1;
   }

   void pushDataSrc(final String aIdc, final CAdapiDataSrc aDataSrc)
   {
      // Registers the data source under key aIdc in the screen's list. On the left-list screen,
      // this list is the shared left-list collection.
      pListOfEntity.push(aIdc, aDataSrc);
   }

   @Override @SuppressWarnings("javadoc")
   public String toStringDescr()
   {
      StringBuilder wSB = new StringBuilder( getLengthOfDescr() );
      return wSB.toString();
   }

   @SuppressWarnings("javadoc")
   public boolean traverseAll(ITraverser aTraverser)
   {
      // Both traversals delegate to the entity list and return its result unchanged.
      return pListOfEntity.traverseAll(aTraverser);
   }

   @Override @SuppressWarnings("javadoc")
   public boolean traverseChilds(ITraverser aTraverser)
   {
      return pListOfEntity.traverseChilds(aTraverser);
   }

   /**
    * Passes the instance structure and modifier to the list and returns its boolean result
    * unchanged.
    */
   boolean traverseSettable( final CStructIst aStructIst, final IAdapiModifier aAdapiSetter)
   {
      return pListOfEntity.traverseSettable(aStructIst,aAdapiSetter);
   }
}
