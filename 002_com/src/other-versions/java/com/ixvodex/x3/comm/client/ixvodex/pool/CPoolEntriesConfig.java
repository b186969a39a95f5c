package com.ixvodex.x3.comm.client.ixvodex.pool;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.util.CConfigBase;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.CXStringUtils;
import com.ixvodex.x3.comm.client.ixvodex.CIxvodexConfig;
import com.ixvodex.x3.comm.util.CCommException;

import java.io.File;

/** Gestion de la conf du Pool */
public class CPoolEntriesConfig extends CIxvodexConfig
{
	/**
	 * Subdirectory of install.approot that becomes client.local.path in initPoolEntriesConfig.
	 */
	static final String DIR_POOL                           = "POOL";                                     //$NON-NLS-1$  //Nom du repertoire du Pool
    static final String DIR_SERVERSLOGS                    = "server.logs";                              //$NON-NLS-1$  // Nom generique de la section des logs des account du serveur second plan
    static final String DIR_WAWSVCSERVER                   = "server.pool";                              //$NON-NLS-1$

	static final String INSTALL_APPROOT                    = "install.approot";                          //$NON-NLS-1$  //Repertoire d'installation de l'application

    static final String LABEL_ID                           = "Id";                                       //$NON-NLS-1$  //Id de l'object
    static final String LIB_CONFIGSIZE                     = "configSize";                               //$NON-NLS-1$
    static final String LIB_EXISTS                         = "ExistsInPoolConf";                         //$NON-NLS-1$
    static final String LIB_ID                             = "id";                                       //$NON-NLS-1$
    static final String LIB_METHOD_INITDEFAULTCONF         = "initDefaultPoolEntriesConfig";             //$NON-NLS-1$
    static final String LIB_METHOD_INITENTRIESCONF         = "initPoolEntriesConfig";                    //$NON-NLS-1$
    static final String LIB_METHOD_INITONEPARAM            = "initOneParam";                             //$NON-NLS-1$
    static final String LIB_NBPARAMSCONSOLE                = "NbParamsFormConsole";             
    
    static final String PARAM_MAX_UNUSE_TIME               = "entry.max.unuse.time";                     //$NON-NLS-1$
    static final String OPEN_NBTRY                         = "open.entry.nb.try";                        //$NON-NLS-1$
	static final String CLIENT_PROTOCOL_VERSIO0N			= "client.protocol.version";
	static final String OPEN_RETRY_DELAY				   = "open.entries.retry.delay";

    static final String ENTRIES_LOG_ABSOLUTEPATH			= "entries.log.absolutepath";

	private static final long serialVersionUID = 3256445789579588918L;

	/** @serial */                          String pId;

    /** Pool d'entrées auquel appartient la configuration */
    protected CPoolEntries pPoolEntries;
    
    /**
     * Retry count used when open.entry.nb.try is not given in the pool configuration.
     */
    public static final int MAX_TRY_TO_OPEN = 5;
    /**
     * Retry delay used when open.entries.retry.delay is not given in the pool configuration.
     */
    public static final int    MIN_DELAY_TRY_TO_OPEN         = 30000;  //toutes les 30' sec


    /** Constructeur
     */
	public CPoolEntriesConfig( CPoolEntries aPoolEntries, String aId, CConfigBase aPoolConfig )
	{
		// The pool's tracer is shared only while its trace buffer is on; otherwise every trace
		// call in this config goes to the null tracer.
		super( aPoolEntries.getTracer().isTraceBufferOn() ? aPoolEntries.getTracer() : CTracerNull.getInstance() );
		pPoolEntries = aPoolEntries;
		
		pId = aId;
		// Must run before the protocol number is set, because getProtocolVersion reads
		// client.protocol.version, which is only copied in here.
		initPoolEntriesConfig( aPoolConfig );
		try
		{
			// A CCommException is only printed; construction still completes.
			this.setConfigProtocolNum(getProtocolVersion());
		}
		catch (CCommException e)
		{
			e.printStackTrace();
		}

        // Traced last so the description shows the id and the parameters already loaded.
        if ( pTracer.traceLevelFilter( 9 ) )
        {
            CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendConstructorName();
            addDescrInTB( wTB );
            pTracer.trace( this, 9, wTB );
            pTracer.pushTraceBuffer( wTB );
        }
    }


    /** @see com.ixvodex.util.IDescriber#addDescrInSB */
    @Override
    public StringBuilder addDescrInSB( StringBuilder aSB )
    {
        CStringFacilities.addInStringDescr( aSB, LABEL_ID, pId );
        super.addDescrInSB( aSB );
        return aSB;
    }


    /** @see com.ixvodex.tracecli.ITraceDescriber#addDescrInTB */
    @Override
    public CTraceBuffer addDescrInTB( CTraceBuffer aTB )
    {
        aTB.appendDescr( LABEL_ID, pId );
        super.addDescrInTB( aTB );
        return aTB;
    }


    /** Construit le chemin d'un répertoire sous le repertoire d'application X3
     * @param aSubPath chemin relatif
     * @return le chemin complet
     */
    private String buildAppPath( String aSubPath )
    {
        // Example: install.approot "/x3" and "POOL" give "/x3/POOL".
        File wFile = new File( getInstallAppRoot(), aSubPath );
        return wFile.getAbsolutePath();
    }


    /** Repertoire du POOL */
	private String buildHomePath()
    {
        return buildAppPath( DIR_POOL );
    }


    /** Construit un chemin denis une chemin de base 
     * @param aPath la chemin de base
     * @param aSubPath le chemin a ajouter
     * @return le chemin complet
     */
    private String buildPath( File aPath, String aSubPath )
    {
        File wFile = new File( aPath, aSubPath );
        return wFile.getAbsolutePath();
    }


    /** Construit un chemin denis une chemin de base 
     * @param aPath la chemin de base
     * @param aSubPath le chemin a ajouter
     * @return le chemin complet
     */
    private String buildPath( String aPath, String aSubPath )
    {
        return buildPath( new File( aPath ), aSubPath );
    }
    /** Valeur du parametre repertoire d'installation de l'application 
     * @return la valeur du parametre
     */
	String getInstallAppRoot()
	{
		return getStrParam( INSTALL_APPROOT );
	}

    /** Durée de vie d'un rep non utilisé 
     * @return la valeur
     */
    public long getMaxUnuseTime()
	{
		// The int parameter is widened to long.
		return getIntParam( PARAM_MAX_UNUSE_TIME );
	}


    /** Valeur du parametre nb de retry pour une réservation d'un Folder du pool
     * @return la valeur du parametre
     */
	int getNbTryOpen()
	{
		// Falls back to MAX_TRY_TO_OPEN (5) when the parameter is not set.
		return getIntParam( OPEN_NBTRY, MAX_TRY_TO_OPEN );
    }
	
	
	/** Valeur du parametre version du protocole client 
	 * @return la valeur du parametre
	 */
	int getProtocolVersion()
	{
		String p = getParam(CLIENT_PROTOCOL_VERSIO0N);
		return CXStringUtils.strToInt(p,150068);
	}


    /** Pool d'entrées auquel appartient la configuration */
    protected CPoolEntries getPoolEntries()
    {
    	return pPoolEntries;
    }


    /** Read the timeout of a server sequence
    * @return the timeout value.
    */
   long getPoolSequenceTimeOut()
   {
       return getLongParam( "x3server.timeout.sequence");
   }


    /** Délai de retry pour une reservation d'un folder 
     * @return la valeur
     */
    int getRetryDelayOpen()
    {
    	// Falls back to MIN_DELAY_TRY_TO_OPEN (30000) when the parameter is not set.
    	return getIntParam( OPEN_RETRY_DELAY ,  MIN_DELAY_TRY_TO_OPEN  );
    }


    /** Le répertoire des logs des tous les comptes du second plan 
     * @return la valeur du path
     */
	String getServersLogsPath()
	{
		// server.logs is resolved under install.approot, e.g. "/x3" and "logs" give "/x3/logs".
		return buildAppPath( this.getStrParam( DIR_SERVERSLOGS ) );
	}


    /** Le répertoire du serveur du pool sous le répertoire des logs 
     * @return la valeur du path
     */
	String getWSVCServerPath()
	{
		// server.pool is resolved under the logs path, e.g. "/x3/logs" and "pool" give
		// "/x3/logs/pool".
		return buildPath( getServersLogsPath(), this.getStrParam( DIR_WAWSVCSERVER) );
	}


    /** Indique si la configuration appartient à un pool d'entrées */
    boolean hasPoolEntries()
    {
    	return pPoolEntries != null;
    }


    /** Initialise les parametres par defaut qui ne sont pas modifiables
     */
    private void initDefaultPoolEntriesConfig()
    {
        // Base defaults go in first so the fixed values below override them.
        initDefaultConfig();
        
        setProperty( "counter.node.on", "off" );

        setParam( "date.format", 11 );              // Format date
        setParam( "date.pivot", 1950 );             // Pivot
        setParam( "hour.symbol.minute", ":" );      // Separateur d'heure
        setParam( "num.symbol.decimal", "," );      // Separateur Decimal
        setParam( "num.symbol.thousand", "." );     // Separateur Millier
        // This value and install.patch stay only when the pool config is null or empty; otherwise
        // the pool config values replace them.
        setParam( "install.versnum", "16w" );
        setParam( "install.patch", "000" );

        // Kept in a protected method so a subclass can supply another weight.
        setSessionWeight();

        if ( pTracer.isTraceDebugOn() )
        {
            CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName( LIB_METHOD_INITDEFAULTCONF );
            wTB.appendDescr( LIB_CONFIGSIZE, size() );
            pTracer.trace( this, 9, wTB );
            pTracer.pushTraceBuffer( wTB );
        }
    }

    
    /** Initialise un des paramètres de la conf du pool
     * @param aPoolConfig les parametres du pool
     * @param aId nom du parametre
     * @return true si le parametre existe dans la conf du pool
     */
    private boolean initOneParam( CConfigBase aPoolConfig, String aId )
    {
        // A null pool config counts as a missing key, so the default set earlier is kept.
        boolean wExists = aPoolConfig != null && aPoolConfig.containsKey( aId );
        String wValue = null;

        // Only keys present in the pool config overwrite a value; a missing key leaves the default
        // and is traced at level 9.
        if ( wExists )
        {
            wValue = aPoolConfig.getParam( aId );
                setParam( aId, wValue );
        }

        else
	    {
            if( pTracer.traceLevelFilter( 9 ) )
            {
                CTraceBuffer wTB = pTracer.popTraceBuffer();
	            wTB.appendMethodName( LIB_METHOD_INITONEPARAM );
		        wTB.appendDescr( LIB_EXISTS, wExists );
			    wTB.appendDescr( LIB_ID, aId );
                pTracer.trace( this, 9, wTB );
                pTracer.pushTraceBuffer( wTB );
            }
        }

        return wExists;
    }


    /** Initialise la conf du pool et le répertoire de travail de ce dernier
     * @param aPoolConfig les parametres du pool
     */
    private void initPoolEntriesConfig( CConfigBase aPoolConfig )
    {
        initDefaultPoolEntriesConfig();

    	// A null config gives -1 and an empty config gives 0. Both skip the copy block below, but
    	// the trace still tells them apart.
    	int wNbParams= aPoolConfig != null ?
    	               aPoolConfig.size() :
    	               -1;
        
    	// on remplace par les parametres qui existent deja
        // Host
        initOneParam( aPoolConfig, "all.host.installtoolspath" );

        // With no pool parameters, only all.host.installtoolspath is tried. Every other value
        // keeps its default, and client.local.path is not set.
        if(wNbParams > 0)
        {


        	// Parametres du serveur seconde plan
        	initOneParam( aPoolConfig, "x3server.timeout.sequence" );
        	initOneParam( aPoolConfig, "x3server.timeout.reply" );

        	// Paramètres de l'installation X3 ( utilisé par le poll )
        	initOneParam( aPoolConfig, "install.version" );
        	initOneParam( aPoolConfig, "install.versnum" );
        	initOneParam( aPoolConfig, "install.patch" );
        	// Must stay before client.local.path is set below, because that path is built from
        	// this root.
        	initOneParam( aPoolConfig, INSTALL_APPROOT );
        	initOneParam( aPoolConfig, ENTRIES_LOG_ABSOLUTEPATH );

        	// Paramètres du serveur de folders
        	initOneParam( aPoolConfig, PARAM_MAX_UNUSE_TIME);
        	initOneParam( aPoolConfig, DIR_SERVERSLOGS );    
        	initOneParam( aPoolConfig, DIR_WAWSVCSERVER );

        	// Chemin de la cle
        	initOneParam( aPoolConfig, "all.host.webserver.keypairpath" );
        	initOneParam( aPoolConfig, "all.host.webserver.passphrase" );
        	// Nom des cles
        	initOneParam( aPoolConfig, "all.host.webserver.publickey" );
        	initOneParam( aPoolConfig, "all.host.webserver.privatekey" );

        	initOneParam( aPoolConfig, "all.host.localhost" );
        	// En mode Web
        	initOneParam( aPoolConfig, "all.web.webserveralias" );
        	// Repertoire local pour cookies et autologon et certificat protocole sécurisé
        	setParam( "client.local.path", buildHomePath() );
        	//Nb try pour réserve folder
        	initOneParam( aPoolConfig, OPEN_NBTRY);
        	//Version proto
        	initOneParam( aPoolConfig, CLIENT_PROTOCOL_VERSIO0N);
        	//delay pour retry
        	initOneParam( aPoolConfig, OPEN_RETRY_DELAY);


        }

        
        if ( pTracer.traceLevelFilter( 9 ) )
        {
            CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName( LIB_METHOD_INITENTRIESCONF );
            wTB.appendDescr( LIB_CONFIGSIZE, size() );
            wTB.appendDescr( LIB_NBPARAMSCONSOLE, wNbParams );
            pTracer.trace( this, 9, wTB );
            pTracer.pushTraceBuffer( wTB );
        }
    }

    
    /** Valeur du poids des sessions */
    protected void setSessionWeight()
    {
    	// Fixed weight, never read from the pool configuration.
    	int wWeight = 21;
        setParam( "session.weight", wWeight );
    }
    
}
