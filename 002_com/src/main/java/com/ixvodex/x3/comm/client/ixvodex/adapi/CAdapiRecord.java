package com.ixvodex.x3.comm.client.ixvodex.adapi;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.util.ITraversable;
import com.ixvodex.util.ITraverser;
import com.ixvodex.x3.comm.client.ixvodex.adapi.client.CAdapiRequest;
import com.ixvodex.x3.comm.client.ixvodex.adapi.client.IAdapiClient;
import com.ixvodex.x3.comm.protocol.CStructIst;
import com.ixvodex.x3.comm.protocol.CStructResu;

import java.util.Hashtable;

public class CAdapiRecord extends CAdapiEntity implements Cloneable, ITraversable, IDescriber, ITraceDescriber
{

    /* Statics Variables */
    final static String LABEL_IDX = "Idx";
    final static String LABEL_IDX_SERVER = "ServerIdx";
    final static String LIB_METHOD_ADDONEVAR  = "addOneVar";
    final static String LIB_METHOD_SET_MVT  = "setMvt";
    final static String LIB_METHOD_TRAVERSEVALUES = "traverseValues";
    final static String LIB_MVT = "Mvt";
    final static String LIB_MVT_OLD = "oldMvt";
    final static String LIB_MVT_SET = "Mvt";
    final static String LIB_MVT_TO_SET = "setMvt";
    final static String LIB_NBVAR = "NbDVars";

    public final static char REC_APPENED        = 'A';
    public final static char REC_CREATED        = 'I';
    public final static int  REC_INDEX_ALL_RECS = -1;
    public final static char REC_MODIFIED       = 'M';
    public final static char REC_SUPPRESSED     = 'D';
    public final static String REC_UNKNOWN      = "???";
    public final static char REC_UNMODIFIED     = 'N';

    public static boolean isRightMvt( final char aMvt )
    {
        // Only the five movement characters A, I, M, N and D are accepted.
        boolean wResult = true;
        switch( aMvt )
        {
            case REC_APPENED:
            case REC_CREATED:
            case REC_MODIFIED:
            case REC_UNMODIFIED:
            case REC_SUPPRESSED:
                break;
            default:
                wResult = false;
        }
        return wResult;
    }

    public static String mvtToString( final char aMvt )
    {
        switch( aMvt )
        {
            case REC_APPENED:    return "REC_APPENED";
            case REC_CREATED:    return "REC_CREATED";
            case REC_MODIFIED:   return "REC_MODIFIED";
            case REC_SUPPRESSED: return "REC_SUPPRESSED";
            case REC_UNMODIFIED: return "REC_UNMODIFIED";
            // An unknown movement gives "REC_???".
            default: return "REC_" + REC_UNKNOWN;
        }
    }

    //index des variables dans le block, hashable cle=id de la variable valeur=variable
    Hashtable< String, CAdapiVariable > pHVars = new Hashtable<>();

    /**
     * mouvement de la ligne  */
    char pMouvement = REC_UNMODIFIED;
    /**
     * Nombre de variables blob  */
    int pNbBlobVar   = 0;
    /**
     * Nombre de var, taille du tableau de variables  */
    int pNbVar       = 0;
    // La dimension de la source du record
    int                        pDataSrcDim;
    // Source de donnees du record
    CAdapiDataSrc             pAdapiDataSrc;

    // Requester du record
    CAdapiStackedWindow pAdapiRequester;

    // Un tableau plus efficace que le vecteur, sauf que le tableau et non dynamique.
    // A cause de cela le tableau est alloué au moment de la creation du record, lors
    // de la recontruction de cet arbre depuis le xml, il faut donc déjà connaitre
    // le nombre de variables.
    CAdapiVariable[] pVars = null;


    /**
     * Constructeur.  */
    CAdapiRecord(
        final ITracer aTracer,
        final IAdapiClient aX3Client,
        final CAdapiStackedWindow aAdapiRequester,
        final CAdapiDataSrc aAdapiDataSrc,
        final String aRecordID,
        final int aNbVariables )
    {
        super( aTracer, aX3Client,aRecordID,0, CAdapiEntityTyp.ROW );

        pAdapiRequester = aAdapiRequester;
        pAdapiDataSrc   = aAdapiDataSrc;
        // The dimension is read once. setDataSrc does not refresh it, so getServerIndex keeps
        // using the dimension of the first data source.
        pDataSrcDim     = pAdapiDataSrc.getDim();
        pNbVar          = aNbVariables;
        pVars           = new CAdapiVariable[ aNbVariables ];
    }


    public CTraceBuffer addDescrFullInTB( final CTraceBuffer aTB )
    {
        aTB.appendDescr( "Id", new String[] { pId } );
        aTB.appendDescr( LABEL_IDX_SERVER, getServerIndex() );
        aTB.appendDescr( LIB_MVT, pMouvement );
        aTB.appendDescr( LIB_NBVAR, pVars.length );

        final int wMax = pVars.length;
        // Unlike addDescrInTB, this also describes each variable, so every slot must be filled.
        for( int wI = 0; wI < wMax; ++wI )
        {
            final CAdapiVariable wVariable = pVars[ wI ];
            wVariable.addDescrInTB( aTB );
        }
        return( aTB );
    }


    /**
     * Description des champs au format StringBuilder.
     */
    @Override
    public StringBuilder addDescrInSB( final StringBuilder aSB )
    {
        CStringFacilities.addInStringDescr( aSB, "Id", pId );
        // The text form uses the "Idx" label, while the trace forms use "ServerIdx".
        CStringFacilities.addInStringDescr( aSB, LABEL_IDX, getServerIndex() );
        CStringFacilities.addInStringDescr( aSB, LIB_MVT, String.valueOf( pMouvement ) );
        CStringFacilities.addInStringDescr( aSB, LIB_NBVAR, pVars.length );
        return( aSB );
    }


    /**
     * Description des champs au format TraceBuffer.
     */
    @Override
    public CTraceBuffer addDescrInTB( final CTraceBuffer aTB )
    {
        aTB.appendDescr( "Id", new String[] { pId } );
        aTB.appendDescr( LABEL_IDX_SERVER, getServerIndex() );
        aTB.appendDescr( LIB_MVT, pMouvement );
        aTB.appendDescr( LIB_NBVAR, pVars.length );
        return( aTB );
    }

    /**
     * Description des champs valeurs, au format StringBuilder.
     *
     * @param aSB StringBuilder desccription des variables.
     * @return StringBuilder contenant toutes les variables.
     */
    private StringBuilder addDescrVarsInSB( final StringBuilder aSB )
    {
        for( int wI = 0; wI < pNbVar; ++wI )
        {
            aSB.append( "\n -" );
            pVars[ wI ].addDescrInSB( aSB );
        }
        return( aSB );
    }

    private void addOneBlobVar()
    {
        pNbBlobVar++;
    }

    /**
     * Ajoute une variable au tableau de variables du record.
     *
     * @param aVariable Reference sur la variable.
     */
    void addOneVar( final CAdapiVariable aVariable )
    {
        // Ajoute une ligne au tableau des variables
        pHVars.put( aVariable.getId(), aVariable );
        // The slot is taken from the map size after the put, so variables land in the array in the
        // order they are added: the third distinct id goes into pVars[2]. Ids must be unique, and
        // no more than the array length may be added, or the array bound is exceeded.
        pVars[ pHVars.size() - 1 ] = aVariable;
        // Each blob variable added raises the blob count used by hasBlobVar.
        if( aVariable.isBlobVar() )
        {
            addOneBlobVar();
        }
    }


    /**
     * Construction des valeurs du record en format CSV.
     * Les valeurs sont seperer par le séparateur mis
     * en paramettres.
     *
     * @param aValueSeparator caractere de séparation unique
     * des colonnes du CSV.
     * @param aIdx index ajoute en tete de ligne s'il est positif.
     * @return Chaine contenant les valeurs des variables du record, vide si le record est supprime.
     */
    String buildCsvData( final char aValueSeparator, final int aIdx )
    {
        // A suppressed record yields an empty string rather than a line of values.
        if( isSuppressed() )
        {
            return  "";
        }
        final StringBuilder wSB = new StringBuilder( 512 );
        // A negative index means no leading index column. The header has no index column either,
        // so with aIdx >= 0 each data row has one more leading field than the header.
        if( aIdx > -1 )
        {
            wSB.append( aIdx ).append( aValueSeparator );
        }
        for( int wI = 0; wI < pNbVar;++ wI )
        {
            // Every value is followed by the separator, including the last: idx 2, values a, b, c
            // and ';' give "2;a;b;c;".
            wSB.append( pVars[ wI ].getServerValue() ).append( aValueSeparator );
        }
        return(  wSB.toString() );
    }

    /**
     * Construction de l'entete des donnees du record en format CSV.
     * Les valeurs sont seperer par le séparateur mis
     * en paramettres.
     *
     * @param aValueSeparator caractere de séparation unique
     * des colonnes du CSV.
     * @return Chaine contenant les noms des variables du record.
     */
    String buildCsvHeader( final char aValueSeparator )
    {
        final StringBuilder wSB = new StringBuilder( 512 );

        for( int wI = 0; wI < pNbVar;++ wI )
        {
            wSB.append( pVars[ wI ].getName() ).append( aValueSeparator );
        }
        return(  wSB.toString() );
    }


    /**
     * Clone de l'entité.
     * autorisation de l'utilsation du clone sur la classe.<br>
     * Les pointeurs vers des créateurs, tels que CAdapiDataSrc
     * sont transferés sur la nouvelle Ligne clonnée.<br>
     *
     * <li>Clone les variables.
     *
     * @return Object clone.
     */
    @Override
    public Object clone()
    {
        // The clone gets the same tracer, client, requester, data source and id. The variable
        // array, the id map and the blob count are copied. Movement starts from the constructor
        // default.
        final CAdapiRecord wClonedRecord = new CAdapiRecord( pTracer, pAdapiClient, pAdapiRequester, pAdapiDataSrc, pId, pNbVar );
        // Clone les variables
        cloneVars( wClonedRecord );
        return( wClonedRecord );
    }

    void cloneVars( final CAdapiRecord aClonedRecord )
    {
        final int wMax = pVars.length;
        for( int wI = 0; wI < wMax; ++wI )
        {
            final CAdapiVariable wClonedVariable = ( CAdapiVariable ) pVars[ wI ].clone();
            // Each cloned variable is re-pointed to the new record so it does not refer back to
            // the source record. Every slot must be filled.
            wClonedVariable.pAdapiRecord = aClonedRecord;
            aClonedRecord.pVars[ wI ] = wClonedVariable;
            aClonedRecord.pHVars.put( wClonedVariable.getId(), wClonedVariable );
        }
        aClonedRecord.pNbBlobVar = pNbBlobVar;
    }

    /**
     * recherche de la presence du champ par son Id.
     */
    boolean containsVariable( final String aVariableId )
    {
        final int wMax = pVars.length;

        for( int wI = 0; wI < wMax;++ wI )
        {
            // This scans the array rather than the id map, so every slot must be filled.
            if( pVars[ wI ].getId().equals( aVariableId ))
            {
                return( true );
            }
        }
        return( false );
    }

    /**
     * @return l'AdxId de la source de donnees
     */
    @Override
    public String getAdxId()
    {
        return getDataSrcAdxId();
    }

    public CAdapiDataSrc getDataSrc()
    {
        return( pAdapiDataSrc );
    }

    public String getDataSrcAdxId()
    {
        return( pAdapiDataSrc.getAdxId() );
    }

    String getDataSrcId()
    {
        return( pAdapiDataSrc.getId() );
    }


    public CAdapiVariable getField( final String aFieldID )throws CAdapiException
    {
        final CAdapiVariable wVar = pHVars.get( aFieldID );
        if( wVar == null )
        {
            // An unknown field id raises error 500. An index lookup out of range raises 501.
            throw( new CAdapiException( CAdapiException.FIELD_WRONG, "unknown FieldID=[" + aFieldID + "]" ) );
        }
        return( wVar );
    }

    /**
     * Description de l'instruction de la source de donnees.
     */
    @Override
    public String getIstDescr()
    {
        return( pAdapiDataSrc.getIstDescr() );
    }

    /**
     * Longueur initiale de la description.
     */
    @Override
    public int getLengthOfDescr()
    {
        // This is only the starting capacity of the description builder, which grows as needed.
        return(48);
    }


    public char getMvt()
    {
        return( pMouvement );
    }

    public String getMvtInString()
    {
        return( String.valueOf( pMouvement ) );
    }

    public int getNbBlobVar()
    {
        return( pNbBlobVar );
    }

    /**
     * Comptage des champs modifier de cette ligne.
     *
     * @return Nombre de champs modifier de la ligne de l'application sum(MODIF_VARS[N])
     */
    private int getNbModifiedVars()
    {
        int wJ = 0;
        for( int wI = 0; wI < pNbVar;++ wI )
        {
            if( pVars[ wI ].isServerValueModified() )
            {
                ++wJ;
            }
        }
        return( wJ );
    }

    public int getNbVar()
    {
        return( pNbVar );
    }

    CAdapiStackedWindow getRequester()
    {
        return( pAdapiRequester );
    }


    public int getServerIndex()
    {
        // A one-dimension data source always has index 1. Otherwise the index is the integer value
        // of the first variable, and -999 marks a record with no variables or an empty first slot.
        if( pDataSrcDim == 1 )
        {
            return( 1 );
        }
        if(( pNbVar > 0 ) && ( pVars[ 0 ]!= null ))
        {
            return( pVars[ 0 ].getServerIntValue() );
        }
        return( -999 );
    }

    public String getServerIndexInString()
    {
        return( String.valueOf(getServerIndex() ));
    }


    public CAdapiVariable getVarbyIndex( final int aIndex )throws CAdapiException
    {
        final CAdapiVariable wVar = getVarbyIndexUnSecure( aIndex );
        if( wVar == null )
        {
            throw new CAdapiException( CAdapiException.INDEX_WRONG, "unknown index[" + aIndex + "]" );
        }
        return( wVar );
    }

    CAdapiVariable getVarbyIndexUnSecure( final int aIndex )
    {
        // Returns null for a negative index, an index beyond the array, or a slot not filled yet.
        CAdapiVariable wVar = null;
        if(( aIndex >= 0 ) && ( aIndex < pVars.length ))
        {
            wVar = pVars[ aIndex ];
        }
        return( wVar );
    }

    public int getVarDataLength( final int aIndex )throws CAdapiException
    {
        final CAdapiVariable wVar = getVarbyIndex( aIndex );
        return( wVar.getCurentDataLength() );
    }

    public int getVarDataLengthUnSecure( final int aIndex )
    {
        // The unchecked variants return -9999 instead of throwing when the index is out of range
        // or the slot is empty.
        int wValue = -9999;
        final CAdapiVariable wVar = getVarbyIndexUnSecure( aIndex );
        if( wVar != null )
        {
            wValue = wVar.getCurentDataLength();
        }
        return( wValue );
    }

    public int getVarIntValue( final int aIndex ) throws CAdapiException
    {
        final CAdapiVariable wVar = getVarbyIndex( aIndex );
        return( wVar.getIntValue() );
    }

    public int getVarIntValueUnSecure( final int aIndex )
    {
        int wValue;
        final CAdapiVariable wVar = getVarbyIndexUnSecure( aIndex );
        if( wVar == null )
        {
            wValue = -9999;
        }
        else
        {
            wValue = wVar.getIntValue();
        }
        return( wValue );
    }

    public CAdapiVariable getVarUnSecure( final int aIndex )
    {
        return getVarbyIndexUnSecure( aIndex );
    }

    public boolean hasBlobVar()
    {
        return( pNbBlobVar > 0 );
    }


    /**
     * Allocation du tableau des variables.
     *
     * @param aNbVar Nombre de variables du record.
     */
    protected void initVars( final int aNbVar )
    {
        // pHVars is not cleared here, so addOneVar keeps counting slots from the size of the
        // existing map.
        pNbVar = aNbVar;
        pVars  = new CAdapiVariable[ pNbVar ];
    }


    public boolean isBlocFiche()
    {
        return( pAdapiDataSrc.isBlocFiche() );
    }

    public boolean isBlocTab()
    {
        return( pAdapiDataSrc.isBlocTableau() );
    }

    public boolean isCreated()
    {
        // Both an append and an insert count as a created record.
        return(( pMouvement == REC_APPENED )
            || ( pMouvement == REC_CREATED ));
    }


    public boolean isLast()
    {
        // This compares identity, so a record that is equal to the last record but not the same
        // object is not last.
        return( this == getDataSrc().getLastRecord() );
    }

    /**
     * @return true si la source de donnees est une liste gauche.
     */
    public boolean isLeftList()
    {
        return( pAdapiDataSrc.isLeftList() );
    }

    public boolean isModified()
    {
        // Any movement other than 'N' counts as modified, including a suppression.
        return ( pMouvement != REC_UNMODIFIED );
    }


    public boolean isNotSuppressed()
    {
        return !isSuppressed();
    }

    public boolean isSuppressed()
    {
        return( pMouvement == REC_SUPPRESSED );
    }


    public boolean isVarModified( final int aIndex )throws CAdapiException
    {
        final CAdapiVariable wVar = getVarbyIndex( aIndex );
        return( wVar.isServerValueModified() );
    }

    /**
     * Stocke la valeur xml dans la variable et marque le record modifie.
     *
     * @param aVar Variable modifiee.
     * @param aValue Nouvelle valeur du champs.
     * @throws CAdapiException
     */
    private void modifyVarXmlValue( final CAdapiVariable aVar, final String aValue )throws CAdapiException
    {
        // The value is stored before the record is marked. If storing throws, the movement is left
        // unchanged.
        aVar.storeXmlValue( aValue );
        setMvt( REC_MODIFIED );
    }


    @Override
    void razModification()
    {
        // The record movement is reset here. The entity-level modification state is reset by the
        // parent call.
        pMouvement = REC_UNMODIFIED;
        super.razModification();
    }

    void setDataSrc( final CAdapiDataSrc aAdapiDataSrc )
    {
        pAdapiDataSrc = aAdapiDataSrc;
    }

    void setFieldXmlValue( final String aFieldId, final String aValue )throws CAdapiException
    {
        final CAdapiVariable wVar = getField( aFieldId );
        modifyVarXmlValue( wVar, aValue );
    }


    public void setMvt( final char aMvt )
    {
        final char wOldMvt = pMouvement;
        switch( aMvt )
        {
            case REC_APPENED:
                // Cas d'un ajout
                pMouvement = REC_APPENED;
                break;
            // An insert on the record that is currently the data source's last record is stored as
            // an append ('A'), not as 'I'.
            case REC_CREATED:
                // Cas d'un Insert : une insertion sur la derniere ligne devient un ajout
                if( isLast() )
                {
                    pMouvement = REC_APPENED;
                }
                else
                {
                    pMouvement = REC_CREATED;
                }
                break;
            // MODIFIED is applied only from UNMODIFIED, so a created, appended or suppressed
            // record keeps its state when one of its fields changes.
            case REC_MODIFIED:
                if( pMouvement == REC_UNMODIFIED )
                {
                    pMouvement = aMvt;
                }
                break;

            case REC_SUPPRESSED:
                pMouvement = REC_SUPPRESSED;
                break;
            // Any character outside the known movements resets the record to UNMODIFIED.
            default:
                pMouvement = REC_UNMODIFIED;

        } // switch

        // The server flag reflects only whether this call changed the movement, so setting the
        // same movement twice clears it.
        setServerValueModified( wOldMvt != pMouvement );

        // Only a plain modification asks the data source to resend this server index. A created or
        // appended record is not added there. This also runs again when the record was already
        // MODIFIED.
        if( pMouvement == REC_MODIFIED )
        {
            // Mise a jour d'un index modifier QUE ! Car il est inutile d'ajouter celui ci s'il a été créée !
            pAdapiDataSrc.setMustSendRebindCopy( getServerIndex() );
        }
        if( pTracer.traceLevelFilter( 9 ))
        {
            if( pTracer.traceModuleFilter( "mod" ))
            {
                final CTraceBuffer wTB = pTracer.popTraceBuffer();
                wTB.appendMethodName( LIB_METHOD_SET_MVT );
                wTB.appendDescr( LIB_MVT_OLD, wOldMvt );
                wTB.appendDescr( LIB_MVT_TO_SET, aMvt );
                wTB.appendDescr( LIB_MVT, pMouvement );
                wTB.appendDescr( "ServerValueModif.", isServerValueModified() );
                wTB.appendDescr( LABEL_IDX_SERVER, new String[] { getServerIndexInString() });
                pTracer.trace( this, 9, wTB );
                pTracer.pushTraceBuffer( wTB );
            }
        }
    }

    public void setServerIndex( final int aIndex )
    {
        // Only table blocks store their index, and they store it in variable 0. An empty first
        // slot is skipped silently, but the array must have at least one slot.
        if( pAdapiDataSrc.isBlocTableau() )
        {
            if( pVars[ 0 ] != null )
            {
                pVars[ 0 ].setUnModifiableServerValue( new CStructResu(  pTracer, CStructResu.X3TYP_SHORT, aIndex ));
            }
        }
    }

    protected void setVarXmlValue( final int aIndex, final String aValue )throws CAdapiException
    {
        final CAdapiVariable wVar = getVarbyIndex( aIndex );
        modifyVarXmlValue( wVar, aValue );
    }


    @Override
    public String toStringDescr()
    {
        return( addDescrInSB( new StringBuilder( getLengthOfDescr() ) ).toString() );
    }

    public String toStringDescrFull()
    {
        final StringBuilder wSB = new StringBuilder();
        wSB.append( toStringDescr() );
        wSB.append( " ModifiedVars=[" ).append( getNbModifiedVars() ).append( ']' );
        // Variables are listed one per line only when the trace buffer is on.
        if( pTracer.isTraceBufferOn() )
        {
            addDescrVarsInSB( wSB );
        }
        return( wSB.toString() );
    }


    String toStringDescrVars()
    {
        return( addDescrVarsInSB( new StringBuilder( 512 ) ).toString() );
    }

    /**
     * Parcours toutes les variables du record, s'arrete des que le traverser retourne true.
     *
     * @see ITraverser
     */
    public boolean traverseAll( final ITraverser aTraverser )
    {
        final int wMax = pVars.length;
        for( int wI = 0; wI < wMax; ++wI )
        {
            final CAdapiVariable wVariable = pVars[ wI ];
            // Unlike traverseChilds, empty slots are passed to the traverser unchanged.
            if( aTraverser.doWhenTraverse( wVariable, wI ) )
            {
                return( true );
            }
        }
        return( false );
    }

    @Override
    public boolean traverseChilds( final ITraverser aTraverser )
    {
        boolean wTraversingState = false;
        final int wMax = pVars.length;
        for( int wI = 0; wI < wMax; ++wI )
        {
            final CAdapiVariable wX3Variable = pVars[ wI ];
            // An empty slot is traced and ends the traversal as if the traverser had asked to
            // stop, so the traverser never receives null here.
            if( wX3Variable == null )
            {
                pTracer.trace( this, LIB_METHOD_TRAVERSEVALUES,new Exception( "wX3Variable["  + wI + "] is null" ) );
                wTraversingState = true;
            }
            if( wTraversingState == false )
            {
                wTraversingState = aTraverser.doWhenTraverse( wX3Variable, wI );
            }
            if( wTraversingState )
            {
                return( wTraversingState );
            }
        }
        return( wTraversingState );
    }

    /**
     * Parcours les elements du record afin de passés l'information au client.
     *
     * @param aStructIst
     * @param aAdapiSetter Interface de la classes utlisatrice qui va recevoir les valeurs du champs.
     * @return True si le parcours continue, false sinon
     */
    boolean traverseSettable( final CStructIst aStructIst,
        final IAdapiModifier aAdapiSetter )
    {
        if( aStructIst.isFieldIst() || aStructIst.isAllLinesOfColumnIst() )
        {
            // Cette istruction structurelle est un champs, la classe cliente veut une valeur en retour.
            final int wI = aStructIst.getFieldZeroBase();
            // The field index is zero-based and checked against the array. An out-of-range index
            // reports the index, the array length and the AdxId through the setter and stops the
            // traversal.
            if(( wI >= 0 ) && ( wI < pVars.length ))
            {
                final CAdapiVariable wVariable = pVars[ wI ];

                //Recherche la valeur et la passe la classe cliente.
                return( aAdapiSetter.setAdapiModifiable( aStructIst, wVariable ) );
            }
            // Problème, l'index du champs est hors tableaux des champs possible.
            final String wMess = pAdapiClient.getAdapiResources().getMessage( "error.var.unknown" );

            final String wMess1 = CStringFacilities.sprintf( wMess,
                String.valueOf( wI ),
                String.valueOf( pVars.length ),
                getAdxId() );
            aAdapiSetter.setLogicalErrMess( wMess1 );
            return( false );
        }
        else if( aStructIst.isAllLinesOfBlocIst() )
        {
            // Passage de la valeur de chaque champs a la classe cliente.
            return( traverseSettableFields( aStructIst, aAdapiSetter ) );
        }
        else if( aStructIst.isLineIst() )
        {
            // Appel l'action avant le travers des champs.
            boolean wContinue = aAdapiSetter.setAdapiModifiable( aStructIst, this );

            if( wContinue )
            {
                // For a line instruction the setter first receives the record itself. Only the
                // server state setter then goes on to receive every field.
                if( aAdapiSetter instanceof CAdapiRequest.CServerStateSetter )
                {
                    // Le setter d'etat serveur traverse aussi les champs de la ligne.
                    wContinue = traverseSettableFields( aStructIst, aAdapiSetter );
                }
            }
            return( wContinue );
        } // if
        // Erreur de syntaxe de l'istruction
        final String wMess = pAdapiClient.getAdapiResources().getMessage( "error.traverse.settable" );
        // An instruction that is neither a field, a column, a bloc nor a line is reported as an
        // error naming the instruction, the entity and the setter class.
        final String wMess1 = CStringFacilities.sprintf( wMess,
            aStructIst.getAlphanumCodage(),
            getEntityFullId(),
            CStringFacilities.getClasseName( aAdapiSetter.getClass() ));

        aAdapiSetter.setLogicalErrMess( wMess1 );
        return( false );
    }


    /**
     * Traverse les champs du record.
     *
     * @param aStructIst Istruction de la classe IStructIst
     * @param aAdapiSetter Interface de la classes utlisatrice qui va recevoir les valeurs des champs.
     *
     * @return True si le parcours de tous les champs a continue.
     */
    private boolean traverseSettableFields( final CStructIst aStructIst, final IAdapiModifier aAdapiSetter )
    {

        // Trace pour debug.
        if( pTracer.isTraceDebugOn() )
        {
            if( pTracer.traceModuleFilter( "mod" ))
            {
                final CTraceBuffer wTB = pTracer.popTraceBuffer();
                wTB.appendMethodName( "traverseSettableFields" );
                wTB.appendDescr( "Ist", new String[] { getAdxId() } );
                wTB.appendDescr( "Instance", hashCode() );
                wTB.appendDescr( "LineMvt", pMouvement );
                wTB.appendDescr( "IAdapiModifier", new String[] { aAdapiSetter.getClass().getSimpleName() } );
                if( aAdapiSetter instanceof CAdapiRequest.CServerStateSetter )
                {
                    final int wServerState = (( CAdapiRequest.CServerStateSetter)aAdapiSetter).getServerState();
                    wTB.appendDescr( "State", new String[] { 
                        stateToString( serverStatetoEntityState( wServerState )),
                        serverStateToString( wServerState )});
                }
                pTracer.trace( this, 9, wTB );
                pTracer.pushTraceBuffer( wTB );
            }
        }
        boolean wContinue = true;
        int wI = 0;
        final int wMax = pVars.length;

        // The loop stops at the first field for which the setter returns false. An empty array
        // returns true.
        while(( wI < wMax ) && wContinue )
        {
            final CAdapiVariable wVariable = pVars[ wI ];
            wContinue = aAdapiSetter.setAdapiModifiable( aStructIst, wVariable );
            ++wI;
        }
        return( wContinue );
    }
}
