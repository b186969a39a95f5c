package com.ixvodex.x3.comm.client.ixvodex.pool;

import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.util.CConfigBase;
import com.ixvodex.util.IDescriber;
import com.ixvodex.util.xml.CLDomElement;
import com.ixvodex.util.xml.CLDomOutputFormat;

/** Classe de gestion d'une de la définition d'un Pool d'entres */
public class CPoolEntriesDef extends CPoolObjectBase implements IDescriber, ITraceDescriber
{
    protected static final String ATTR_NAME                = "name";
    protected static final String ID_SEP                   =  " / ";
    /**
     * Marks a size not read yet. getIntDefValue also returns it for a missing or invalid tag, so
     * such a tag is read again on each call.
     */
    protected static final int    MEMO_UNDEF_INT           = -1;

    protected static final String TAG_ADXFOLDER            = "adxfolder";
    protected static final String TAG_ADXSERVERHOSTNAME    = "serverhostname";
    protected static final String TAG_ADXSERVERPORT        = "serverport";
    protected static final String TAG_ALIAS                = "alias";
    protected static final String TAG_AUTOSTART            = "autostart";
    protected static final String TAG_IMPCLI               = "impCli";
    protected static final String TAG_IMPCLILOWER          = "impcli";
    protected static final String TAG_XTEND                = "xtend";
    protected static final String TAG_MAXUNUSE             = "unusetime";
    protected static final String TAG_RESERVED             = "reserved";
    protected static final String TAG_SIZEINIT             = "initsize";
    protected static final String TAG_SIZEMAX              = "maxsize";
    protected static final String TAG_SOLUTION             = "solution";
    protected static final String TAG_USERINIT             = "userid";


    static String readAlias( CLDomElement aElementDef )
    {
        return readOneDefValue( aElementDef, TAG_ALIAS );
    }


    /**
     * Any failure, including a missing tag, gives null.
     */
    static String readOneDefValue( CLDomElement aElementDef, String aTagName ) 
    {

        try
        {
            return aElementDef.getFirstChildElmtByTagName( aTagName ).getTextValue();
        }

        catch( Exception wException )
        {
            return null;
        }
    }

    /** Element XML de definition des entrées du pool */
    private CLDomElement pElementDef;

    /** Enregistrement de la valeur de tag initSize */
    private int          pMemoInitialNbEntries = MEMO_UNDEF_INT;

    /** Enregistrement de la valeur de tag maxsize */
    private int          pMemoMaxNbEntries     = MEMO_UNDEF_INT;


    /** Contructeur pour la lecture de la configuration du pool
     * @param aFather l'objet pere
     * @param aElementDef l'element XML de la description des entrees
     */
    public CPoolEntriesDef( CPoolObjectBase aFather, CLDomElement aElementDef )
    {
        // The id comes from the element's attribute; the other constructor takes it as an
        // argument.
        super( aFather, aElementDef.getAttributeId() );
        pElementDef = aElementDef;

        traceEndConstructor(); 
    }


    /** Contructeur pour la lecture de la configuration du pool
     * @param aFather l'objet pere
     * @param aElementDef l'element XML de la description des entrees
     * @param aId contexte de log
     */
    public CPoolEntriesDef( CPoolObjectBase aFather, CLDomElement aElementDef, String aId )
    {
        super( aFather, aId );
        pElementDef = aElementDef;

        traceEndConstructor(); 
    }


    /** Libère la définition XML */
    @Override
    protected void dispose()
    {
	    traceStartDispose();

        pElementDef = null;

        endOfDispose();
    }


    /** Definition d'un folder par defaut
     * @return null si non defini
     */
    public String getAdxFolderFullId()
    {
        return getOneDefValue( TAG_ADXFOLDER );
    }


    /** Nom du folder
     * @return le nom du folder sans le préfixe jusqu'au @ si possible
     */
    public String getAdxFolderId()
    {
        String wFolderId = getAdxFolderFullId();
        // Example: "ABC@DEF" gives "DEF". "ABC@" stays "ABC@" because nothing follows the '@', and
        // a value with no '@' is kept as is.
        int wPos = wFolderId != null ? wFolderId.indexOf( '@' ) : -1; // $codeNonVariable

        if( wPos > -1 && wFolderId.length() > wPos+1 )
        {
            wFolderId = wFolderId.substring( wPos+1 );
        }

        return wFolderId;
    }


    /** Port ADX du serveur parctrouver les poolées
     * @return le Port ADX
     */
    public String getAdxPort()
    {
        return getOneDefValue( TAG_ADXSERVERPORT );
    }


    /** Nom du serveur parctrouver les poolées
     * @return le nom du serveur
     */
    public String getAdxServer()
    {
        return getOneDefValue( TAG_ADXSERVERHOSTNAME );
    }


    /** Nom Socket du client À utilisé en place des noms "#60" et "#60/xxxx"
     * @return null si non défini
     */
    String getAlias()
    {
        return getOneDefValue( TAG_ALIAS );
    }


    /** L'element XML de definition
     * @return L'element XML du pool
     */
    public CLDomElement getElementDef()
    {
        return pElementDef;
    }
    /** Identifiant du pool : solution / folder / serveur / port
     */

    public String getIdentifier()
    {
        // Example: "SOL / ABC@DEF / srv / 1801". A missing tag appears as the text "null".
        StringBuilder wSB = new StringBuilder();
        wSB.append( getSolutionId() );
        wSB.append( ID_SEP );
        wSB.append( getAdxFolderFullId() );
        wSB.append( ID_SEP );
        wSB.append( getAdxServer() );
        wSB.append( ID_SEP );
        wSB.append( getAdxPort() );
        return wSB.toString();
    }


    /** Chemin d'import des clients pour le pool
     * @return null si non défini
     */
    String getImpCli()
    {
        // get du tag 'impcli' puis éventuellement de 'impCli'
        String tag = getOneDefValue( TAG_IMPCLILOWER );
            
        // When both spellings are present, the lowercase tag wins.
        if ( tag == null )
            tag = getOneDefValue( TAG_IMPCLI );
            
        return tag;
    }//$codeNonVariable


    /** Nombre d'entrées à créer au démarrage du pool 
     * @return entier positif, -1 si indéfini ou invalide.
     */
    protected int getInitialNbEntries()
    {
        // Only a non-negative value is kept; a -1 result is read again on the next call.
        if ( pMemoInitialNbEntries < 0 )
            pMemoInitialNbEntries = getIntDefValue( TAG_SIZEINIT );

        return pMemoInitialNbEntries;
    }


    /** Identifiant de connexion des entrees du pool 
     * @return null si non défini
     */
    String getInitialUserId()
    {
        return getOneDefValue( TAG_USERINIT );
    }


    /** Lit un enombre dans le XML
     * @param aTagName nom du tag
     * @return le nombre, -1 si inexistant ou invalide
     */
    int getIntDefValue( String aTagName )
    {
        try
        {
            // A missing tag passes null and throws, so it gives -1. A negative number in the tag
            // is returned as is.
            return Integer.parseInt( this.getOneDefValue( aTagName ) );
        }

        catch( Exception wException )
        {
            pTracer.trace( this, "getOneDefValue", wException );
            return -1;
        }
    }


    /** Nombre maximum d'entrées à créer pour le pool 
     * @return entier positif, -1 si indéfini ou invalide.
     */
    protected int getMaxNbEntries()
    {
        if ( pMemoMaxNbEntries < 0 )
            pMemoMaxNbEntries     = getIntDefValue( TAG_SIZEMAX );

        return pMemoMaxNbEntries;
    }


    /** Durée maximale de vie d'une entrée sans utilisation
     * @return -1 si indéfini ou invalide.
     */
    int getMaxUnuseTime()
    {
        return getIntDefValue( TAG_MAXUNUSE );
    }


    /** Lit une valeur dans la définition XML du pool
     * @param aTagName Nom du tag
     * @return la valeur du tag, null si inexistant
     */
    public String getOneDefValue( String aTagName )
    {
        try
        {
            // A missing child gives null rather than an exception.
            return pElementDef.getFirstChildElmtByTagName( aTagName ) != null ?
                pElementDef.getFirstChildElmtByTagName( aTagName ).getTextValue() :
                null;
        }

        catch( Exception wException )
        {
            pTracer.trace( this, "getOneDefValue", wException );
            return null;
        }
    }


    /** Définition de trace d'une entrée du pool, renommée avec le compteur d'entrée
     * @param aEntrieCounter numéro de l'entrée
     * @return le XML de la définition de trace, "" si inexistante
     */
    public String getSerializedTraceDef( int aEntrieCounter )
    {
        CLDomElement wTraceDef = getTraceDef();

        if ( wTraceDef != null )
        {
            // Deep copy, so renaming does not change the stored definition.
            wTraceDef = (CLDomElement)wTraceDef.cloneNode( true );

            // Example: name "trc" for entry 3 becomes "trc_3".
            String wTraceCliName = wTraceDef.getAttribute( ATTR_NAME ) + '_' + aEntrieCounter;
            wTraceDef.setAttribute( ATTR_NAME, wTraceCliName );
            
        }

        // Gives an empty string rather than null when there is no trace element.
        return wTraceDef != null ?
           wTraceDef.serialize( CLDomOutputFormat.getOutputFormatForSubTree() ) :         
           "";
    }


    /** Definition d'AdxSolution 
     * @return null si non défini
     */
    public String getSolutionId()
    {
        return getOneDefValue( TAG_SOLUTION );
    }


    /** L'element XML de definition des traces
     * @return l'element de trace ou null si inexistant 
     */
    CLDomElement getTraceDef()
    {
        return pElementDef.getFirstChildElmtByTagName( "trace" );
    }


    /** Indique si le pool doit démarrer en automatique
     * @return true si la valeur du tag est vraie
     */
    public boolean isAutoStart()
    {
        return CConfigBase.isTrueValue( getOneDefValue( TAG_AUTOSTART ) );    
    }


    /** Indique si le folder est réservé sur serveur
     * @return true si réservé
     */
    public boolean isReserved()
    {
        return CConfigBase.isTrueValue( getOneDefValue( TAG_RESERVED ) );    
    }


    /** Raz des valeurs enregistrées */
    private void razMemo()
    {
        pMemoInitialNbEntries = MEMO_UNDEF_INT;
        pMemoMaxNbEntries     = MEMO_UNDEF_INT;
    }


    /** Serialize LA definition du pool
     * @return le XML de definition
     */
    public String serialize()
    {
        return pElementDef.serialize( CLDomOutputFormat.getOutputFormatForSubTree() );
    }


    /** Mise à jour de la définition du pool
     * @param aElementDef
     */
    void update( CLDomElement aElementDef )
    {
        // The cached sizes are cleared so they are read again from the new element.
        razMemo();

        pElementDef = aElementDef;
    }
}
