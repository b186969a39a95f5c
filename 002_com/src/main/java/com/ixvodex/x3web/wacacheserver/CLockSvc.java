package com.ixvodex.x3web.wacacheserver;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CConfig;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3web.installparams.CInstallParams;
import com.ixvodex.x3web.servlet.CServletException;
import com.ixvodex.x3web.servlet.CServletFacilities;
import com.ixvodex.x3web.servlet.CServletResponse;
import com.ixvodex.x3web.servlet.templates.CContext;
import com.ixvodex.x3web.servlet.templates.CServletSvc;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** rules locking syst√®me for requesting the generator manager in order to prevent from parralel generation<br />
 * <em>what happens</em>
 * <ul>
 * <li>the facade entitiesxml requests the generation to the generator
 * <li>the generator will 
 * <ul>
 *    <li>verify if the entity has already been generated
 *    <li>if not, verifies whether a generation is underway
 *    <li>if not, after <em>locking the generation is true and then launch the generation</em>
 * </ul>
 * </ul>
 * <ul>
 * <li>a 2nd demand for generation comes across these filters. What happens ?
 * <li>the generator wouldn't add the 2nd demand in its waiting list, otherwise it would be generating twice
 * <li>what is done is that you get the object in order to be able to get into a wait state (wait(...)) 
 * before any other demand.<br/>
 * You are then sleeping (in a state of sleep) and you wait to be woken up. 
 * And when you wake up, you can check if yes the generation has finished (at least in its first stage).<br/>
 * If no, you go for a nap again, otherwise you come out of the mechanism and you run
 * </ul>
 * @see CEntityTransformer#genXmlDataSrc(CEntityContext)
 * @see CGenerator#genEntity(CGeneratorEntity)
 * @see CLock
 * @see CGeneratorEntity
 */
public class CLockSvc extends CServletSvc
{
   private static final long           serialVersionUID      = -674060989003716831L;
   /**
    * Only the first constructed instance is registered. Later instances do not replace it.
    */
   private static CLockSvc             sLockSvc              = null;

///<labels for traces
   static final String                 LIB_ENTITY            = "Entity";
   static final String                 LIB_EXIST             = "Exists";
   static final String                 LIB_HOLDED            = "Holded";
   static final String                 LIB_REMOVED           = "Removed";
   static final String                 LIB_METHOD_LOCK       = "run";
   static final String                 LIB_METHOD_REMOVELOCK = "removeLock";
   static final String                 LIB_METHOD_GETLOCK    = "getLock";

///<Traceability
///<explicitly show the version of this WebService
   public static final String          SVC_VERSION           = "X3WebJuliet";
   public static final String          SVC_BUILD_DATE        = "Tuesday, 2008 january 01 at 12:00:00";
   public static final String          SVC_BUILD_NUM         = "Juliet-2008,01,01-12:00:00";

///<html constants
   private static final String         SVC_TITLE             = "LockSvc";
   private static final String         SVC_URL               = "/servlet/LockSvc";

///<monitor which removes the orphan locks
   private CLockMonitor                pLockMonitor;

   private CLockPageView               pLockPageView;


   
/** centralizes the cache generation in order to forbid parralel generation on the same entity
* @param aGeneratorEntity
* @return the key of the lock
*/
   public static String buildKey(final CGeneratorEntity aGeneratorEntity) {
      // Two entities with equal application id, kind, language and id map to the same key and so
      // share one lock.
      return buildKey( aGeneratorEntity.getAdapiAppliId(), aGeneratorEntity.getWhat(), aGeneratorEntity.getLanguage(), aGeneratorEntity.getId() );
   }

   
/** see the description of {@link CLockSvc#buildKey(CGeneratorEntity)}
 * @param aAdapiAppliId
 * @param aWhat
 * @param aLanguage
 * @param aId
 * @return the key of the lock
 */
   public static String buildKey( String aAdapiAppliId, int aWhat, String aLanguage, String aId ) {
      // Parts are joined with '_'. For example ("APP", w, "ENG", "42") gives "APP_" +
      // whatToString(w) + "_ENG_42". A null part is appended as "null".
      StringBuilder wSB = new StringBuilder( 64 );
      {
         wSB.append( aAdapiAppliId ).append( '_' );
         wSB.append( CGeneratorEntity.whatToString( aWhat ) );
         wSB.append( '_' );
         wSB.append( aLanguage );
         wSB.append( '_' );
         wSB.append( aId );
      }
      return wSB.toString();
   }


   /**
    * Null until a CLockSvc has been constructed.
    */
   public static CLockSvc getLockSvc() {
      return sLockSvc;
   }


///<list of locks returned by the generator manager into a hash table
   private Hashtable<String, CLock>    pLocks                = new Hashtable<String, CLock>();

///<Trace module
   private ITracer                     pTracer;
   

/** default constructor
 */
   public CLockSvc() {
      super( SVC_TITLE, new CLockMenu(), CWebAppSvc.getWebAppResources() );
      setVersion( SVC_VERSION );
      setUrl( "../.." + CWebAppSvc.getVirtualPath() + SVC_URL );
      setFirstPage(CLockContext.PAGE_LOCK_VIEW);

      if( sLockSvc == null )
         sLockSvc = this;

      // get the trace service
      CCacheTraceSvc wTraceSvc = CCacheTraceSvc.getCacheTraceSvc();
      // The tracer must be set before the monitor is built, because the monitor's constructor
      // keeps it. The monitor is only started in init.
      pTracer = wTraceSvc.getTracer();

      pLockMonitor = new CLockMonitor(pTracer, this);
      pLockPageView = new CLockPageView(this, wTraceSvc, getMenu());
   }


/** removes all the locks
 */
   public void clear() {
      pLocks.clear();
   }


/** stops the lock monitor and destroys the service
 * @see javax.servlet.GenericServlet#destroy()
 */
   @Override
   public void destroy() {
      // must be called first 
      pLockMonitor.stopMonitor();

      // then call super cll
      super.destroy();
   }


/** not supposed to be called directly
 * @see javax.servlet.http.HttpServlet#doGet(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
 */
   @Override
   public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
      CLockContext wContext = new CLockContext( request );

      // generate the page according to the context
      if( pTracer.traceLevelFilter(1) ) {
         StringBuilder wSB = new StringBuilder( ".doGet\t" );
         {
            wSB.append( wContext.toStringDescr() );
         }
         pTracer.trace( this, 1, wSB );
      }
      // 0 means no page was requested, so the lock page 21 is used.
      int wCurrent = wContext.getCurrent();
      if( wCurrent == 0 ) {
         wCurrent = CLockContext.PAGE_LOCK_VIEW;
         wContext.setChoice( wCurrent );
      }

      CServletResponse wDocument;
      try {
         // Any failure while building the page becomes an error page, so a response is always
         // sent.
         wDocument = switchPage( wCurrent, wContext );
      }
      catch( Exception e ) {
         wDocument = genDocError( wContext, e );
      }
      wDocument.send( response );
   }


/** gets the lock object belonging to this entity
 * @param aAdapiAppliId
 * @param aGeneratorWhat
 * @param aLanguage
 * @param aId
 * @see CLockSvc#buildKey
 * @return a {@link CLock} object
 */
   public synchronized CLock getLock(String aAdapiAppliId, int aGeneratorWhat, String aLanguage, String aId) {
      // build the key
      String wKey = buildKey( aAdapiAppliId, aGeneratorWhat, aLanguage, aId );
      CLock wLock = null;
      synchronized( this ) {
         wLock = pLocks.get( wKey );
      }
      // Level 9 traces every lookup, including lookups from isLock.
      if( pTracer.traceLevelFilter( 9 ) ) {
         CTraceBuffer wTB = pTracer.popTraceBuffer();
         {
            wTB.appendMethodName(LIB_METHOD_GETLOCK);
            wTB.appendDescr( LIB_ENTITY, new String []{ wKey } );
            wTB.appendDescr( LIB_EXIST, wLock!= null );
            if( wLock != null ) {
               wTB.append(wLock.toStringDescr());
            }
         }
         pTracer.trace( this, 9, wTB );
         pTracer.pushTraceBuffer( wTB );
      }
      return wLock;
   }


/** displays the locker
 * @param aKey
 * @return the locker
 */
   public ILocker getLocker(String aKey) {
      // Returns null when no lock is registered for the key.
      CLock wLock = pLocks.get(aKey);
      return wLock != null ? wLock.getLocker() : null;
   }


/** lists the keys to access the lock
 * @return an enumeration of the list of locks
 */
   public Enumeration<String> getLockKeys() {
      // Enumerates the live table, not a snapshot.
      return pLocks.keys();
   }


   /**
    * Returns the live table itself. The monitor iterates it and unlocks through this service.
    */
   Hashtable<String, CLock> getLocks() {
      return pLocks;
   }


/** add the list of locks
 * @return the number of locks
 */
   public int getNbLocks() {
      return pLocks.size();
   }


/** is useful in case of error
 * @param aKey
 * @param aException
 * @return the held lock
 */
   CLock holdLock(String aKey, Exception aException) {
      // The lock stays in the table. The lock is returned even when hold fails, and null is
      // returned when the key is unknown.
      CLock wLock = pLocks.get(aKey);
      boolean wDone = wLock != null;
      if( wDone ) {
         wDone = wLock.hold(aException);
      }
      return wLock;
   }


/** initialises the service
 * <ul>
 * <li>write into logging file
 * <li>reads and logs the parameters
 * <li>configure 
 * <li>and start the lock monitor
 * </ul>
 * @param config
 * @throws javax.servlet.ServletException
 */
   @Override
   public void init(ServletConfig config) throws ServletException {
      // The parent servlet is initialised first, before the service logs.
      super.init(config);

      // log the begining
      log( CServletFacilities.buildLigneBegin( SVC_TITLE ) );

      // log the initial configuration
      String wParams = CServletFacilities.buildParamString(config);
      log(".init: ServletConfig:["+wParams+"]");

      // read the parameters from the property file
      // in order to get the duration for locks (beyond this time, it will consider as out of order and then will be removed)
      CInstallParams wInstallParams = CWebAppSvc.getInstallParams();
      CConfig wConfig = new CConfig(pTracer);
      // read the parameter in the property file
      String wFullPrefixParam = CInstallParams.buildFullPrefixParam(CInstallParams.PREFIX_CACHESERVER, CStringFacilities.getClasseName( this.getClass() ));
      log(CStringFacilities.toStringDescr( "Prefix of parameters", wFullPrefixParam ));

      wInstallParams.putPrefixedParamsInProperties( wFullPrefixParam, wConfig, false );
      log(CStringFacilities.toStringDescr( "Nb parameters read in CInstallParams", wConfig.toStringDescrFull("\n")) );

      // setup the monitor
      String wMaxDuration = wConfig.getProperty("orphan.lock.max.duration");
      log(CStringFacilities.toStringDescr( "MaxDurationOfLocks", wMaxDuration));
      // Set before the monitor starts and before new locks are created, since putLock passes this
      // duration to each new CLock.
      pLockMonitor.setMaxDuration(wMaxDuration);

      // start the monitor
      log(".init: start LockMonitor");
      // The monitor thread starts only here. destroy stops it.
      pLockMonitor.start();

      // log the ending
      log(CServletFacilities.buildLigneEnd(SVC_TITLE));
   }


/** verifies if there exist some locks without counting the parralel locks
 * @see CGenerator#where_why_who_what_cb
 * @return <b>true</b> if there are some locks
 */
   public boolean isEmpty() {
      // Returns true when the table holds no lock at all.
      return pLocks.isEmpty();
   }


/** verifies if there exists a lock
 * @param aAdapiAppliId
 * @param aGeneratorWhat
 * @param aLanguage
 * @param aId
 * @see CLockSvc#getLock()
 * @return <b>true</b> if there exists one
 */
   public boolean isLock(String aAdapiAppliId, int aGeneratorWhat, String aLanguage, String aId) {
      // Goes through getLock, so the check is traced at level 9.
      return ( getLock(aAdapiAppliId, aGeneratorWhat, aLanguage, aId) != null );
   }


/** locks the entity
 * @param aGeneratorEntity
 * @param aLocker
 * @see #lock(String, int, String, String, ILocker)
 * @return a CLockInfo
 */
   public CLockInfo lock(final CGeneratorEntity aGeneratorEntity, final ILocker aLocker) {
      return putLock( buildKey( aGeneratorEntity ), aLocker );
   }


/** locks an entity
 * @param aAdapiAppliId
 * @param aWhat
 * @param aLanguage
 * @param aId
 * @param aLocker
 * @see CLockSvc#getLock()
 * @return a CLockInfo
 */
   public CLockInfo lock(String aAdapiAppliId, int aWhat, String aLanguage, String aId, final ILocker aLocker) {
      return putLock( buildKey( aAdapiAppliId, aWhat, aLanguage, aId ), aLocker );
   }


/** traces and locks the entity
 * @param aKey
 * @param aLocker
 * @return a CLockInfo
 */
   private synchronized CLockInfo putLock(final String aKey, final ILocker aLocker) {
      // Traced before the table changes, so traceLock still sees the previous lock for this key.
      if( pTracer.traceLevelFilter( 5 ) )
         traceLock( aKey, aLocker );

      // now verifies if the lock exists 
      CLock wLock;
      ILocker wOldLocker = null;
      // An existing key keeps its CLock object, only its locker is replaced, and the previous
      // locker is returned.
      if( ( wLock = pLocks.get( aKey) ) != null ) {
         // already exist, remember the old locker
         wOldLocker = wLock.putLocker( aLocker );
      }
      else {
         wLock = new CLock( pTracer, aKey, aLocker, pLockMonitor.getMaxDuration() );
         // do not forget to register the new CLock into the hashtable
         pLocks.put( aKey, wLock );
      }

      // wOldLocker is null when the lock was just created.
      return new CLockInfo( wLock, wOldLocker );
   }


/** removes the registered lock, or holds it if an exception occured
 * @param aKey
 * @param aException
 * @see #isLock(String, int, String, String)
 * @return the removed or held lock
 */
   private synchronized CLock removeLock(final String aKey, final Exception aException) {
      // With an exception, the entry stays in the table and is held. Without one, it is removed.
      CLock wLock;
      if( aException != null )
         wLock = holdLock( aKey, aException );
      else
         wLock = pLocks.remove( aKey );
      // Traced as false when no lock existed for the key.
      boolean wDone = ( wLock != null );

      if( pTracer.traceLevelFilter( 5 ) ) {
         CTraceBuffer wTB = pTracer.popTraceBuffer();
         {
            wTB.appendMethodName(LIB_METHOD_REMOVELOCK);
            wTB.appendDescr( LIB_ENTITY, new String []{ aKey } );
            wTB.appendDescr( ( aException != null ) ? LIB_HOLDED : LIB_REMOVED, wDone );
            if( wLock != null )
               wLock.addDescrInTB(wTB);
         }
         pTracer.trace( this, 5, wTB );
         pTracer.pushTraceBuffer( wTB );
      }
      return wLock;
   }


   @Override
   public CServletResponse switchPage( int aPageId, CContext aContext ) throws CServletException {
      // Only page 21 is served here; other ids go to the parent service.
      switch( aPageId ) {
      case CLockContext.PAGE_LOCK_VIEW:
         // text response
         return pLockPageView.genDoc( (CLockContext)aContext );
      default:
         return super.switchPage(aPageId, aContext);
      }
   }


/**
 * @param aKey
 * @param aLocker
 */
   private void traceLock(final String aKey, final ILocker aLocker) {
      // trace the locker
      CTraceBuffer wTB = pTracer.popTraceBuffer();
      {
         wTB.appendMethodName(LIB_METHOD_LOCK);
         wTB.appendDescr( LIB_ENTITY, new String []{ aKey } );

         // Reads the table before putLock modifies it. No existing lock means a first locker.
         CLock wOldLock = pLocks.get( aKey );
         if( wOldLock == null ) {
            // ok no lock then show the locker name
            wTB.appendDescr( "FirstLocker", new String []{ CStringFacilities.getClasseName( aLocker.getClass() ) } );
         }
         else {
            wTB.append('\n');
            // lets look the old locker ...
            if( ! wOldLock.hasLocker() )
               wTB.appendDescr( "OldLocker", new String []{ "no locker in wOldLock ???" } );
            else {
               wTB.appendDescr( "OldLocker", new String []{ wOldLock.getLockerName() } );
               if( pTracer.traceLevelFilter( 9 ) ) {
                  wTB.append('\n').append('{');
                  wOldLock.getLocker().addDescrInTB(wTB);
                  wTB.append('}');
               }
            }
            wTB.append('\n');
            wTB.appendDescr( "NewLocker", new String []{ CStringFacilities.getClasseName( aLocker.getClass() ) } );
            if( pTracer.traceLevelFilter( 9 ) ) {
               wTB.append('\n').append('{');
               aLocker.addDescrInTB(wTB);
               wTB.append('}');
            }
         }
      }
      // write the trace
      pTracer.trace( this, 5, wTB );
      pTracer.pushTraceBuffer( wTB );
   }


/** unlocks the entity
 * @param aGeneratorEntity
 * @param aException 
 * @see #removeLock(String, Exception)
 * @return the removed or held lock
 */
   CLock unlock(final CGeneratorEntity aGeneratorEntity, Exception aException) {
      return removeLock( buildKey( aGeneratorEntity ), aException );
   }


/** unlocks the entity
 * @param aGeneratorEntity
 * @see #removeLock(String, Exception)
 * @see #unlock(CGeneratorEntity, Exception)
 * @return the removed lock
 */
   CLock unlock(final CGeneratorEntity aGeneratorEntity) {
      return removeLock( buildKey( aGeneratorEntity ), null );
   }


/** unlocks the entity
 * @param aKey
 * @see #removeLock(String, Exception)
 * @see #unlock(CGeneratorEntity, Exception)
 */
   void unlock(final String aKey) {
      removeLock( aKey, null );
   }


/** unlocks all the locks created by this locker
 * @param aLocker
 * @param aException
 * @see #removeLock(String, Exception)
 * @return an array list of locks
 */
   List<CLock> unlockAll(final ILocker aLocker, final Exception aException) {
      // Keys are collected first and removed afterwards, because removing through the table while
      // its entrySet iterator is open would fail that iterator.
      int wNbEntityToBeUnlocked = 0;

      // first get the entites to be unlocked
      ArrayList<String> wKeys = new ArrayList<String>();
      CLock wLock;
      synchronized( pLocks ) {
         Iterator<Map.Entry<String, CLock>> wLocks = pLocks.entrySet().iterator();
         while( wLocks.hasNext() ) {
            Map.Entry<String, CLock> wEntry = wLocks.next();
            wLock = wEntry.getValue();
            if( wLock.isCreatedBy( aLocker ) )
               wKeys.add(wEntry.getKey());
         }
      }

      // then unlock one by one the locks
      ArrayList<CLock> wRemovedLocks = new ArrayList<CLock>();
      wNbEntityToBeUnlocked = wKeys.size();
      if( wNbEntityToBeUnlocked > 0 ) {
         String wKey;
         for( int wI=0; wI< wNbEntityToBeUnlocked; wI++ ) {
            wKey = wKeys.get(wI);
            // With an exception, locks are held rather than removed. A lock already gone by now
            // adds null to the list.
            wRemovedLocks.add( removeLock( wKey, aException ) );
         }
      }
      return wRemovedLocks;
   }

}
