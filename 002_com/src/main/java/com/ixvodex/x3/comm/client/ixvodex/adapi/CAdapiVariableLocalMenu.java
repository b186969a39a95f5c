package com.ixvodex.x3.comm.client.ixvodex.adapi;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CException;
import com.ixvodex.util.CStringFacilities;

/**
 * Gestion des LOCAL-MENU, des menus statiques locaux. <BR>
 * La valeur serveur d'une telle variable est un indice (en base 1) dans le menu local associe ; le navigateur
 * applicatif affiche le libelle correspondant a cet indice. <BR>
 */
class CAdapiVariableLocalMenu extends CAdapiVariable implements Cloneable
{

    /**
     * @see com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiVariable#addDescrInSB(java.lang.StringBuilder)
     */
    @Override
    public StringBuilder addDescrInSB( StringBuilder aSB )
    {
        super.addDescrInSB( aSB );

        aSB.append( LIB_MENL );

        // The menu is optional; when it is absent only the label is appended.
        if ( pLocalMenu != null ) {
            pLocalMenu.addDescrInSB( aSB );
        }
        return aSB;
    }

    /**
     * @see com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiVariable#addDescrInTB(com.ixvodex.tracecli.CTraceBuffer)
     */
    @Override
    public CTraceBuffer addDescrInTB( CTraceBuffer aTB )
    {
        super.addDescrInTB( aTB );

        aTB.append( LIB_MENL );
        if ( pLocalMenu != null ) {
            pLocalMenu.addDescrInTB( aTB );
        }

        return aTB;
    }

    /**
     * Constructeur standard (ADFIST/FIST) ou LIST.<br>
     * les variables lues via ADFIST sont obligatoirement de type 7.
     * 
     * @param aTracer le traceur
     * @param aAdapiRecord l'enregistrement parent
     * @param aEntityIndexBaseOne l'indice de l'entite (base 1)
     * @param aVarName le nom de la variable (e.g. 'ITMREF')
     * @param aID l'id de la variable (e.g. 'ITMREF-0').
     * @param aTdo l'abonnement tdo de la variable.
     * @param aSize la taille (e.g. 16)
     * @param aFormat le format de la variable
     * @param aEntityState l'etat de l'entite
     * @param aLocalMenu l'objet LOCAL-MENU associe
     */
    CAdapiVariableLocalMenu( ITracer aTracer, CAdapiRecord aAdapiRecord, int aEntityIndexBaseOne, String aVarName,
            String aID, int aTdo, int aSize, CAdapiFormat aFormat, int aEntityState, CAdapiLocalMenu aLocalMenu )
    {
        // Variables read via ADFIST always get input type 7; use the other constructor when the
        // type comes from elsewhere.
        super( aTracer, aAdapiRecord, aEntityIndexBaseOne, aVarName, VAR_TYPE_COMBO, aID, aTdo, aSize, aFormat, aEntityState );
        pLocalMenu = aLocalMenu;
    }

    /**
     * Constructeur avec type de saisie explicite.
     * 
     * @param aTracer le traceur
     * @param aAdapiRecord l'enregistrement parent
     * @param aEntityIndexBaseOne l'indice de l'entite (base 1)
     * @param aVarName le nom de la variable (e.g. 'ITMREF')
     * @param aInputType type de saisie (7 si ADFIST)
     * @param aID l'id de la variable (e.g. 'ITMREF-0').
     * @param aTdo l'abonnement tdo de la variable.
     * @param aSize la taille (e.g. 16)
     * @param aFormat le format de la variable
     * @param aEntityState l'etat de l'entite
     * @param aLocalMenu l'objet LOCAL-MENU associe
     */
    CAdapiVariableLocalMenu( ITracer aTracer, CAdapiRecord aAdapiRecord, int aEntityIndexBaseOne, String aVarName,
            int aInputType, String aID, int aTdo, int aSize, CAdapiFormat aFormat, int aEntityState,
            CAdapiLocalMenu aLocalMenu )
    {
        super( aTracer, aAdapiRecord, aEntityIndexBaseOne, aVarName, aInputType, aID, aTdo, aSize, aFormat,
                aEntityState );
        pLocalMenu = aLocalMenu;
    }

    /**
     * @see com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiVariable#clone()
     */
    @Override
    public Object clone()
    {
        // The clone is always built through the type-7 constructor. It shares the same
        // CAdapiLocalMenu instance with this variable rather than holding a copy.
        final CAdapiVariableLocalMenu wVariable = new CAdapiVariableLocalMenu( pTracer, pAdapiRecord,
                pEntityIndexBaseOne, pName, pId, pDataType, pSize, pFormat, pEntityState, pLocalMenu );

        // partie publique.
        wVariable.setMustBeFormated( mustBeFormated() );
        wVariable.pLocalMenu = pLocalMenu;
        // Partie propre.
        cloneValues( wVariable );
        return wVariable;
    }

    /**
     * @see com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiVariable#getLengthOfDescr()
     */
    @Override
    public int getLengthOfDescr()
    {
        int wLength = super.getLengthOfDescr();
        // Without a local menu only the base description length counts.
        if ( pLocalMenu != null ) {
            wLength += pLocalMenu.getLengthOfDescr();
        }
        return wLength;
    }

    /**
     * Retourne la valeur de la variable pour le navigateur applicatif. <br>
     * Si la valeur serveur est de type numerique, on regarde a quel indice cela correspond, puis on extrait le
     * libelle correspondant. Sinon on copie la valeur en l'etat. <br>
     * On considere les indices comme etant indexe en base 1. <br>
     * 
     * @return la valeur de la variable, ou une chaine vide.<br>
     */
    @Override
    public String getBrowserValue()
    {
        try {
            // A null server value just means nothing to show and is not treated as an error.
            if ( pServerValue == null ) {
                return "";
            }

            // A missing menu is reported through the exception path below, so the caller still
            // gets an empty string rather than an exception.
            if ( pLocalMenu == null ) {
                throw new Exception( MESS_NO_LOCAL_MENU );
            }

            // On ne cherche que si l'indice est num, sinon on retourne la valeur en l'etat.
            if ( pServerValue.isNum() ) {
                // The server value is a base-1 index: 1 maps to the first label. Zero and negative
                // numbers mean no selection and give an empty string without consulting the menu.
                if ( pServerValue.getIntValue() > 0 ) {
                    return pLocalMenu.getLib( pServerValue.getIntValue() );
                }
                return "";
            }

            // A non-numeric server value is shown as its raw text, with no lookup.
            return pServerValue.getValue();

        } catch ( Exception e ) {

            // Any exception raised above, including one from getLib, ends here, and the method
            // then falls through to return an empty string. Errors never reach the caller; only a
            // level-1 trace shows the cause.
            if ( pTracer.traceLevelFilter( 1 ) ) {

                // The buffer taken from the tracer is handed back after tracing; keep the pop and
                // push paired.
                final CTraceBuffer wTB = pTracer.popTraceBuffer();
                wTB.appendMethodName( "getBrowserValue" );
                wTB.append( '\n' );

                wTB.appendDescr( "Exception", new String[] { CStringFacilities.getClasseName( e.getClass() ) } );
                wTB.appendDescr( "Mess", new String[] { e.getMessage() != null ? e.getMessage() : "no message" } );
                wTB.appendDescr( LIB_WHERE, new String[] { CException.firstLineOfStackInString( e ) } );

                wTB.append( '\n' );

                wTB.appendDescr( "Ist", new String[] { getEntityId() } );

                wTB.appendDescr( "Format", new String[] { pFormat != null ? pFormat.getString() : "null" } );

                wTB.appendDescr( "ServerValue", new String[] { pServerValue.getValue() } );
                wTB.appendDescr( "ServerValueInt", pServerValue.getIntValue() );
                // pLocalMenu can still be null here when the missing-menu exception was thrown,
                // hence -1 as the count. pServerValue is never null at this point, because a null
                // value returned earlier.
                wTB.appendDescr( "NbChoices", pLocalMenu != null ? pLocalMenu.size() : -1 );

                wTB.append( '\n' );

                addDescrInTB( wTB );

                pTracer.trace( this, 1, wTB );
                pTracer.pushTraceBuffer( wTB );
            }
        }

        return "";
    }

    static final String LIB_MENL = "Menuloc"; //$NON-NLS-1$
    /** Objet LOCAL-MENU associe a la variable. */
    CAdapiLocalMenu pLocalMenu = null;
    static final String MESS_NO_LOCAL_MENU = "no local menu available."; //$NON-NLS-1$

    static final String LIB_WHERE = "where"; //$NON-NLS-1$
}
