package com.ixvodex.x3web.wacacheserver;

import com.ixvodex.util.CResources;
import com.ixvodex.x3web.servlet.CHtmlDoc;
import com.ixvodex.x3web.servlet.CServletException;
import com.ixvodex.x3web.servlet.CServletResponse;
import com.ixvodex.x3web.servlet.templates.CMenu;
import com.ixvodex.x3web.servlet.templates.CPage;

import java.util.Enumeration;

/** displays the list of locks</br>
 * for example, a generation request locks the generator and blocks any other attempt of simultaneous generation
 * @see CGenerator
 */
public class CLockPageView extends CPage
{
///<title of the html page
   private static final String PAGE_TITLE            = "lock.view";
   
///<labels for transition between pages
   public static final String  BTN_REFRESH           = "REFRESH";
   /**
    * Action value compared with aContext.getAction() in genDoc. Choosing it drops every lock.
    */
   public static final String  BTN_CANCELLOKS        = "CANCEL";

   // name of the request parameter holding the refresh delay
   private static final String PARAM_DELAY           = "refreshdelay";

///<resource labels
   private static final String LIB_BTN_REFRESH       = "lock.view.btn.refresh";
   private static final String LIB_BTN_CANCELLOKS    = "lock.view.btn.cancellocks";
   /**
    * These delay labels come from the transport view resource keys.
    */
   private static final String LIB_DELAY             = "transport.view.auto";
   private static final String LIB_AUTO_NO           = "transport.view.auto.no";
   private static final String LIB_AUTO_5s           = "transport.view.auto.5s";
   private static final String LIB_AUTO_30s          = "transport.view.auto.30s";
   private static final String LIB_AUTO_1m           = "transport.view.auto.1m";
   private static final String LIB_AUTO_10m          = "transport.view.auto.10m";
   static final String         LIB_LOCKS             = "lock.view.legend.list";

///<deft reload time in seconds
   private static final int    TIME_REFRESH          = 30; // in secondes
   private CLockSvc            pLockSvc;
   private CResources          pResources;
   
   
/** constructor and first displayed page
 * @param aLockSvc object LockService which is working on the locks
 * @param aTraceSvc object TraceSvc which centralized the traces
 * @param aMenu
 */
   public CLockPageView(CLockSvc aLockSvc, CCacheTraceSvc aTraceSvc, CMenu aMenu) {
      super(aLockSvc, aMenu, aLockSvc.getResources().getTitle( PAGE_TITLE ) );
      pLockSvc = aLockSvc;
      pResources = pLockSvc.getResources();
   }

   
/** generates the HTML page listing the locks
 * @param aContext  
 * @return a string representation of the page
 * @throws com.ixvodex.x3web.servlet.CServletException
 */
   public CServletResponse genDoc(CLockContext aContext) throws CServletException {

      // 21 is the page id that CLockSvc.switchPage routes to this view.
      aContext.setCurrent( CLockContext.PAGE_LOCK_VIEW );

      //manage delay
      int wDelay = TIME_REFRESH;// by default
      try {
         // A missing parameter makes parseInt throw. The delay stored in the context is then used,
         // otherwise the 30 s default.
         wDelay = Integer.parseInt( aContext.getHttpServletRequest().getParameter( PARAM_DELAY ) );
      }
      catch( Exception e ) {
         // no valid delay in the request, take the one stored in the context
         if( aContext.hasDelay() )
            wDelay = aContext.getDelay();
      }

      // put action into the context
      if( aContext.getAction().equals( BTN_REFRESH ) ) {
         //we do nothing else but a refresh
      }
      else if( aContext.getAction().equals( BTN_CANCELLOKS ) ) {
         // Removes every lock, whoever holds it.
         pLockSvc.clear();
      }
      // according to the context, provides the right page
      if (aContext.mustRedirect()) {
         // A redirect returns before any page is built, so none of the rendering below runs.
         return redirect(aContext);
      }

      aContext.setCurrent( CLockContext.PAGE_LOCK_VIEW );

      StringBuilder wHeader = new StringBuilder();
      // set the delay parameter to setup the auto reload of the page while there are some locks in the list
      if( ! pLockSvc.isEmpty() ) {
         // Auto-reload is only emitted while locks exist. The action is reset to refresh so the
         // reload URL does not repeat the action just handled.
         aContext.setAction( BTN_REFRESH );
         aContext.setDelay( wDelay );
         if( wDelay > 0 )
            wHeader.append( CHtmlDoc.genMetaRefresh( wDelay, aContext.toUrl( getUrl() ) ) );
      }
      StringBuilder wBody = new StringBuilder();
      {
         // title part
         wBody.append( CHtmlDoc.genTitle( getTitle(), 3 ) );

         // menu part
         wBody.append( genMenu( CLockContext.PAGE_LOCK_VIEW ) );

         // main part
         StringBuilder wForm = new StringBuilder();
         {
            wForm.append( aContext.toHtml() );
            wForm.append( genButtons(wDelay) );
         }
         wBody.append( CHtmlDoc.genForm( "oPilotForm", getUrl(), "", wForm.toString() ) );
         wBody.append( CHtmlDoc.genFiedlset( pResources.getLabel( LIB_LOCKS ), genLockInfos() ) );
      }
      return new CServletResponse(getTitle(), genHeader( wHeader.toString() ), wBody.toString() );
   }

   
   /**
    * @param aDelay delay for reload in seconds
    * @return a string representation of the buttons including automatic reload
    */
   private String genButtons(int aDelay) {
      StringBuilder wLines = new StringBuilder( 1024 );
      StringBuilder wCells = new StringBuilder( 1024 );
      {
         // Both buttons share this onclick attribute and are told apart by their value.
         String wAttributsBtn = CHtmlDoc.genAttribut( "onclick", "send(this)" );
         // refresh button
         wCells.append( CHtmlDoc.genTCell( "TScellInput",
               CHtmlDoc.genInputButton( null, CLockPageView.BTN_REFRESH, pResources.getLabel( LIB_BTN_REFRESH ), wAttributsBtn ) )
               );

         // delay selector
         String wAttributsSel = CHtmlDoc.genAttribut( "onchange", "sendAction('" + BTN_REFRESH + "')" );
         wCells.append( CHtmlDoc.genTCell( "TScell", pResources.getLabel( LIB_DELAY ) ) );
         String[] wDelayLibs = new String[] { 
               pResources.getLabel( LIB_AUTO_NO ),
               pResources.getLabel( LIB_AUTO_5s ),
               pResources.getLabel( LIB_AUTO_30s ),
               pResources.getLabel( LIB_AUTO_1m ),
               pResources.getLabel( LIB_AUTO_10m ) 
         };
         // Delays in seconds, matched by index with wDelayLibs. The selected option is an index
         // into both arrays.
         String[] wDelayValues = new String[] { "0", "5", "30", "60", "600" };
         // A delay outside the list, for example 45, leaves the first option selected.
         int wSelectedOption = 0;
         if( aDelay == 5 )
            wSelectedOption = 1;
         else if( aDelay == 30 )
            wSelectedOption = 2;
         else if( aDelay == 60 )
            wSelectedOption = 3;
         else if( aDelay == 600 )
            wSelectedOption = 4;

         wCells.append(
               CHtmlDoc.genTCell( "TScellInput", CHtmlDoc.genSelect( PARAM_DELAY, wDelayValues, wDelayLibs, wSelectedOption, wAttributsSel ) )
               );

         // cancel locks
         wCells.append( CHtmlDoc.genTCell( "TScellInput",
               CHtmlDoc.genInputButton( null, CLockPageView.BTN_CANCELLOKS, pResources.getLabel( LIB_BTN_CANCELLOKS ), wAttributsBtn ) )
               );
      }
      wLines.append( CHtmlDoc.genTLine( "TSline", wCells.toString() ) );
      return CHtmlDoc.genFiedlset( "", CHtmlDoc.genTable( wLines.toString(), CHtmlDoc.genAttributClass( "TStable" ) ) );
   }

   
   private String genLockInfos() {
      StringBuilder wSB = new StringBuilder();
      StringBuilder wSB1 = new StringBuilder();
      {
         // The count is read separately from the key listing below, so it can differ if locks
         // change in between.
         wSB1.append(" Nb lock(s)=[").append(pLockSvc.getNbLocks()).append(']');
         wSB.append(CHtmlDoc.genTag( "p", wSB1.toString() ));
      }

      String wKey;
      wSB1 = new StringBuilder();
      for( Enumeration<String> wKeys = pLockSvc.getLockKeys(); wKeys.hasMoreElements(); ) {
         wKey = wKeys.nextElement();
         // Null when the lock has been removed since its key was listed; the parentheses are then
         // left empty.
         ILocker wLocker = pLockSvc.getLocker(wKey);

         StringBuilder wSB2 = new StringBuilder(64);
         wSB2.append( escapeHtml( wKey ) ).append( " (locked by:" );
         if( wLocker != null ) {
            // String.valueOf turns a null whoIAm() into the text "null" instead of failing.
            wSB2.append( escapeHtml( String.valueOf( wLocker.whoIAm() ) ) );
         }
         wSB2.append( ')' );
         wSB1.append(CHtmlDoc.genLine( wSB2.toString()));
      }
      wSB.append( CHtmlDoc.genUList( wSB1.toString() ) );
      return wSB.toString();
   }


   /**
    * Escapes the five HTML-special characters so keys and locker names cannot alter the markup.
    * For example "a<b" becomes "a&lt;b". A null argument is rendered as "null".
    */
   private static String escapeHtml(String aText) {
      String wText = String.valueOf( aText );
      StringBuilder wSB = new StringBuilder( wText.length() + 16 );
      for( int wI = 0; wI < wText.length(); wI++ ) {
         char wChar = wText.charAt( wI );
         switch( wChar ) {
         case '<': wSB.append( "&lt;" ); break;
         case '>': wSB.append( "&gt;" ); break;
         case '&': wSB.append( "&amp;" ); break;
         case '"': wSB.append( "&quot;" ); break;
         case '\'': wSB.append( "&#39;" ); break;
         default: wSB.append( wChar );
         }
      }
      return wSB.toString();
   }

}
