package com.ixvodex.x3.comm.client.ixvodex.adapi;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.x3.comm.protocol.CStructResu;
import com.ixvodex.x3.formater.IFormat;

/**
 * Gestion des variables numeriques.
 */
class CAdapiVariableNum extends CAdapiVariable implements Cloneable, IDescriber, ITraceDescriber
{

    /**
     * Constructeur d'une variable numerique (type de saisie 6).
     *
     * @param aTracer le traceur
     * @param aAdapiRecord l'enregistrement parent
     * @param aEntityIndexBaseOne l'indice de l'entite (base 1)
     * @param aVarName le nom de la variable
     * @param aID l'id de la variable
     * @param aTdo l'abonnement tdo de la variable
     * @param aSize la taille
     * @param aFormat le format de la variable
     * @param aEntityState l'etat de l'entite
     */
    CAdapiVariableNum( ITracer aTracer, CAdapiRecord aAdapiRecord, int aEntityIndexBaseOne, String aVarName,
            String aID, int aTdo, int aSize, CAdapiFormat aFormat, int aEntityState )
    {
        // adjustFormatInfos must run after super, since it reads the format and the parent record
        // set there.
        super( aTracer, aAdapiRecord, aEntityIndexBaseOne, aVarName, VAR_TYPE_EDIT, aID, aTdo, aSize, aFormat, aEntityState );
        adjustFormatInfos();
    }

    /**
     * @see com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiVariable#addDescrInSB(java.lang.StringBuilder)
     */
    @Override
    public StringBuilder addDescrInSB( StringBuilder aSB )
    {
        super.addDescrInSB( aSB );

        CStringFacilities.addInStringDescr( aSB, LIB_WHITHOUT_ZERO, pWithoutZero );
        CStringFacilities.addInStringDescr( aSB, LIB_WHITHTHOUSAND, isWhithSymbolThousand() );
        if ( isWhithSymbolThousand() ) {
            CStringFacilities.addInStringDescr( aSB, LIB_SYMBOL, String.valueOf( pSymbolThousand ) );
        }

        CStringFacilities.addInStringDescr( aSB, LIB_WHITH_DECIMAL, isWithDecimal() );
        if ( isWithDecimal() ) {
            CStringFacilities.addInStringDescr( aSB, LIB_SYMBOL, String.valueOf( pSymbolDecimal ) );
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
        aTB.appendDescr( LIB_WHITHOUT_ZERO, pWithoutZero );
        aTB.appendDescr( LIB_WHITHTHOUSAND, isWhithSymbolThousand() );
        if ( isWhithSymbolThousand() ) {
            aTB.appendDescr( LIB_SYMBOL, new String[] { String.valueOf( pSymbolThousand ) } );
        }

        aTB.appendDescr( LIB_WHITH_DECIMAL, isWithDecimal() );
        if ( isWithDecimal() ) {
            aTB.appendDescr( LIB_SYMBOL, new String[] { String.valueOf( pSymbolDecimal ) } );
        }
        return aTB;
    }

    /**
     * Ajustement des caracteres correspondant aux informations de format. <br>
     */
    private void adjustFormatInfos()
    {
        final IFormat wFormat = getFormat();

        // When the variable is not formatted, the fields keep their defaults: no zero suppression,
        // no thousands separator, and '.' as the decimal symbol.
        if ( mustBeFormated() ) {
            pWithoutZero = wFormat.isWithoutZero();
            pWhithSymbolThousand = wFormat.isWhithSymbolThousand();
            // This runs before the isWithDecimal() test below; keep that order.
            setDecimal( wFormat.getNbDecimal() );

            final CAdapiClientConfig wConfig = getRecord().getAdapiClient().getAdapiClientConfig();
            if ( pWhithSymbolThousand ) {
                // The symbols come from client configuration; the format only says whether they
                // are shown.
                setSymbolThousand( wConfig.getCharParam( "num.symbol.thousand" ) );
            }
            // si les decimales sont affiches, ou connues.
            if ( isWithDecimal() ) {
                pSymbolDecimal = wConfig.getCharParam( "num.symbol.decimal" );
            }
        }
    }

    /**
     * Clonage.
     * 
     * @see com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiVariable#clone()
     */
    @Override
    public Object clone()
    {

        final CAdapiVariableNum wVariable = new CAdapiVariableNum( pTracer, pAdapiRecord, pEntityIndexBaseOne, pName,
                pId, pDataType, pSize, pFormat, pEntityState );

        // partie publique.
        wVariable.setMustBeFormated( mustBeFormated() );

        // Partie propre.
        wVariable.pWithoutZero = pWithoutZero;
        // These fields are copied after construction, so the clone keeps the current flags and
        // symbols instead of the ones its constructor derived from the format; they can differ
        // after setServerFormat or setSymbolThousand.
        wVariable.pWhithSymbolThousand = pWhithSymbolThousand;
        wVariable.pSymbolThousand = pSymbolThousand;
        wVariable.pSymbolDecimal = pSymbolDecimal;

        // partie commune.
        cloneValues( wVariable );
        return wVariable;
    }

    /**
     * @see com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiVariable#formatData(com.ixvodex.x3.comm.protocol.CStructResu)
     */
    @Override
    String formatData( CStructResu aData )
    {
        if ( aData.isNum() ) {
            return super.formatData( aData );
        }

        // A non-numeric, non-null result is logged as a logical error but not thrown. Like a null
        // result, its raw value is returned unformatted.
        if ( !aData.isNull() ) {

            String wMess = pAdapiClient.getAdapiResources().getMessage( "error.format.resu.not.numeric" );
            wMess = CStringFacilities.sprintf( wMess, getEntityId(), CStructResu.x3typeToString( aData.getResuTyp() ),
                    getFormat().getString() );

            if ( pTracer.traceLevelFilter( 1 ) ) {

                final CTraceBuffer wTB = pTracer.popTraceBuffer();
                wTB.appendMethodName( "formatData" ); //$NON-NLS-1$
                wTB.append( "### " );
                wTB.append( wMess );
                addDescrInTB( wTB );

                pTracer.trace( this, 1, wTB );
                pTracer.pushTraceBuffer( wTB );
            }

            pAdapiClient.addLogicalErrorMess( this, "formatData", getAdxId(), wMess );
        }
        return aData.getValue();
    }

    /**
     * Transforme une valeur saisie dans un edit via le formateur.<br>
     *
     * @param aValue la valeur a transformer.
     * @return la valeur transformee, ou aValue si pas de formatage, null ou vide.
     * @throws CAdapiException.
     * @see com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiVariable#formatDataAfterEdit(java.lang.String)
     */
    @Override
    public String formatDataAfterEdit( String aValue ) throws CAdapiException
    {
        // si pas de formatage disponible, on repasse la valeur telle que.
        if ( !mustBeFormated() ) {
            return aValue;
        }

        // Null and empty input bypass the formatter and come back as given.
        if ( aValue == null ) {
            return null;
        }

        if ( aValue.length() == 0 ) {
            return aValue;
        }

        return callFormaterAfterEdit( aValue );
    }

    /**
     * Ajuste la partie decimale au nombre de decimales attendu.<br>
     * Si le nombre de decimal est inconnu, la partie decimale n'est ajustee qu'a partir de 10 chiffres.
     *
     * @param aDecimal la partie decimale.
     * @param aNbDec nombre de decimal. -1 si inconnu.
     * @return la partie decimale ajustee.
     */
    private String formatDecimals( String aDecimal, int aNbDec )
    {
        String wResult = null;

        int wLen = 0;

        // On ne connait pas le nombre de decimale, on les ajuste a MAX_DECIMAL_WHEN_UNKNONW.
        if ( aNbDec == UNKNOWN_DECIMAL ) {

            // With an unknown count (-1), decimals shorter than MAX_DECIMAL_WHEN_UNKNONW (10) are
            // kept as they are; 10 digits or more go through padNum2StringLeft with 10. This
            // branch reads aDecimal.length(), so aDecimal must not be null here.
            wLen = aDecimal.length();
            // si moins de MAX_DECIMAL_WHEN_UNKNONW decimales, on ne touche pas.
            if ( wLen < MAX_DECIMAL_WHEN_UNKNONW ) {
                wResult = aDecimal;
            } else {
                // sinon on ajuste a MAX_DECIMAL_WHEN_UNKNONW.
                wResult = CStringFacilities.padNum2StringLeft( aDecimal, MAX_DECIMAL_WHEN_UNKNONW );
            }

        } else {

            // aDecimal peut etre null si le masque prevoit des decimales mais que le resu num
            // n'en contient pas. On produit alors une suite de 0.
            if ( aDecimal == null ) {
                // E.g. aNbDec 2 gives "00". wLen stays 0 in this case, which is what the trace
                // shows.
                wResult = CStringFacilities.buildStringFromChar( '0', aNbDec );
            } else {

                wLen = aDecimal.length();
                // s'il y en a le bon nombre, on ne touche pas.
                if ( wLen == aNbDec ) {
                    // E.g. "50" with aNbDec 2 is returned untouched; any other length is passed to
                    // padNum2StringLeft with aNbDec.
                    wResult = aDecimal;
                } else {
                    // sinon on formate le bon nombre.
                    wResult = CStringFacilities.padNum2StringLeft( aDecimal, aNbDec );
                }
            }

        }

        if ( pTracer.traceLevelFilter( 10 ) ) {
            final CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName( "formatDecimals" ); //$NON-NLS-1$
            addDescrInTB( wTB );

            wTB.appendDescr( "Decimal", new String[] { aDecimal } ); //$NON-NLS-1$
            wTB.appendDescr( "DecimalLen", wLen ); //$NON-NLS-1$
            wTB.appendDescr( "NbDec", aNbDec ); //$NON-NLS-1$
            wTB.appendDescr( "Result", new String[] { wResult } ); //$NON-NLS-1$
            wTB.appendDescr( "SymbolDecimal", new String[] { String.valueOf( pSymbolDecimal ) } ); //$NON-NLS-1$

            pTracer.trace( this, 9, wTB );
            pTracer.pushTraceBuffer( wTB );
        }

        return wResult;
    }

    /**
     * Formate la valeur : suppression des zeros si demande, separateur des milliers et symbole decimal.
     *
     *
     * @see com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiVariable#formatHimself(java.lang.String)
     */
    @Override
    String formatHimself( String aValue ) throws CAdapiException
    {
        // si pas de formatage disponible, on repasse la valeur telle que.
        if ( !mustBeFormated() ) {
            return aValue;
        }

        // Classique : si que des zero, on ne doit pas avoir d'affichage du tout.
        if ( pWithoutZero ) {
            // The zero test is done on a float, so "0", "0.00" and "-0" all give an empty string,
            // and so does a value too small for a float, such as "1e-50".
            try {
                final Float wFloat = Float.valueOf( aValue );
                if ( wFloat.floatValue() == 0.0F ) {

                    if ( pTracer.traceLevelFilter( 10 ) ) {
                        final CTraceBuffer wTB = pTracer.popTraceBuffer();
                        wTB.appendMethodName( "formatHimself" ); //$NON-NLS-1$
                        wTB.appendDescr( "Value", new String[] { aValue } ); //$NON-NLS-1$
                        wTB.appendDescr( "floatValue", new String[] { String.valueOf( wFloat.floatValue() ) } ); //$NON-NLS-1$
                        pTracer.trace( this, 9, wTB );
                        pTracer.pushTraceBuffer( wTB );
                    }
                    return "";
                }
            } catch ( final Exception e ) {
                getRecord().getAdapiClient().getTracer()
                .trace( this, CStringFacilities.toStringDescr( " FormatData WithoutZero Value ", aValue ), e );
                // A value that does not parse as a float is returned as received, skipping the
                // thousands and decimal formatting below.
                return aValue;
            }
        }

        String wEntier = null;
        String wDecimals = null;

        // The value is split on the first '.', the server decimal point, whatever pSymbolDecimal
        // is for display; e.g. "1234.5" gives "1234" and "5".
        final int wPos = aValue.indexOf( '.' );

        // pas de decimal
        if ( wPos == -1 ) {
            wEntier = aValue;
        }
        // decimal
        else {
            wEntier = aValue.substring( 0, wPos );
            wDecimals = aValue.substring( wPos + 1 );
        }

        // on n'affiche des decimales que si le format en prevoit et que la valeur en contient.
        final boolean wHasDecimal = isWithDecimal() && wDecimals != null && wDecimals.length() != 0;

        // When the format has no decimals, the decimal part is dropped, not rounded: "12.75" shows
        // as "12". A trailing point, as in "12.", is dropped too.
        if ( wHasDecimal ) {
            wDecimals = formatDecimals( wDecimals, getNbDecimals() );
        }

        // pas de thousand, on garde le naturel.
        if ( pWhithSymbolThousand ) {
            // The separator applies only to the integer part.
            wEntier = formatThousand( wEntier, pSymbolThousand );
        }

        int wLen = wEntier.length();

        if ( wHasDecimal ) {
            wLen += 1 + wDecimals.length();
        }

        // The capacity is exact: the integer part, plus symbol and decimals. E.g. "123.45" with 2
        // decimals and ',' gives "123,45", so 3 + 1 + 2 = 6.
        final StringBuilder wSB = new StringBuilder( wLen );

        // On ajoute la partie entiere, puis les decimales.
        wSB.append( wEntier );

        if ( wHasDecimal ) {
            wSB.append( pSymbolDecimal ).append( wDecimals );
        }

        if ( pTracer.traceLevelFilter( 10 ) ) {
            final CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName( "formatHimself" ); //$NON-NLS-1$
            wTB.appendDescr( LIB_WHITH_DECIMAL, isWithDecimal() ); //$NON-NLS-1$
            wTB.appendDescr( LIB_NB_DECIMALS, getNbDecimals() ); //$NON-NLS-1$
            wTB.appendDescr( LIB_HAS_DECIMAL, wHasDecimal ); //$NON-NLS-1$
            wTB.appendDescr( "Value", new String[] { aValue } ); //$NON-NLS-1$
            wTB.appendDescr( "FormatedValue", wSB ); //$NON-NLS-1$
            pTracer.trace( this, 9, wTB );
            pTracer.pushTraceBuffer( wTB );
        }

        return wSB.toString();
    }

    /**
     * Insere le separateur des milliers dans la partie entiere si elle depasse 3 chiffres.
     *
     * @param aEntier la partie entiere
     * @param aSymbolThousand le separateur des milliers
     * @return la partie entiere formatee
     */
    private String formatThousand( String aEntier, char aSymbolThousand )
    {
        String wResult = null;

        // Three characters or fewer need no separator; a leading sign counts in this length.
        if ( aEntier.length() > 3 ) {
            wResult = CStringFacilities.formatNumString( aEntier, aSymbolThousand );
        } else {
            wResult = aEntier;
        }
        return wResult;
    }

    /**
     * @see com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiVariable#getLengthOfDescr()
     */
    @Override
    public int getLengthOfDescr()
    {
        int wLength = super.getLengthOfDescr();
        // A fixed estimate is added here rather than a measured length.
        wLength += SIZE_VAR_DESC;
        return wLength;
    }

    /**
     * renvoi true si on doit mettre un separateur des milliers.
     *
     * @return true si on doit mettre un separateur des milliers.
     */
    private boolean isWhithSymbolThousand()
    {
        return pWhithSymbolThousand;
    }

    /**
     * Methode de mise a jour du format et des elements d'application lies au format.<br>
     *
     * @see com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiVariable#setServerFormat(com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiFormat)
     */
    @Override
    public int setServerFormat( CAdapiFormat aFormat )
    {
        // The superclass update runs first and its inferred state is returned unchanged. If the
        // variable is not formatted afterwards, the previous flags and symbols stay as they were.
        // Unlike adjustFormatInfos, this method does not call setDecimal.
        final int wInferredState = super.setServerFormat( aFormat );

        if ( mustBeFormated() ) {
            pWithoutZero = aFormat.isWithoutZero();
            pWhithSymbolThousand = aFormat.isWhithSymbolThousand();

            final CAdapiClientConfig wConfig = getRecord().getAdapiClient().getAdapiClientConfig();
            if ( pWhithSymbolThousand ) {
                pSymbolThousand = wConfig.getCharParam( "num.symbol.thousand" );
            }

            // si les decimales sont affiches, ou connues.
            if ( isWithDecimal() ) {
                pSymbolDecimal = wConfig.getCharParam( "num.symbol.decimal" );
            }
        }
        return wInferredState;
    }

    /**
     * Specifie le caractere de separation des milliers
     *
     * @param aSymbolThousand le caractere
     */
    public void setSymbolThousand( char aSymbolThousand )
    {
        // This character is also the one removed by unformatHimself.
        pSymbolThousand = aSymbolThousand;
    }

    /**
     * @see com.ixvodex.util.IDescriber#toStringDescr()
     */
    @Override
    public String toStringDescr()
    {
        final StringBuilder wSB = new StringBuilder( 64 );

        return wSB.toString();
    }

    /**
     * Retire le formatage d'une valeur via le formateur.
     *
     * @param aValue la valeur a deformater
     * @return la valeur deformatee, ou aValue si pas de formatage, null ou vide.
     * @throws CAdapiException.
     * @see com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiVariable#unFormatData(java.lang.String)
     */
    @Override
    public String unFormatData( String aValue ) throws CAdapiException
    {
        // si pas de formatage disponible, on repasse la valeur telle que.
        if ( !mustBeFormated() ) {
            return aValue;
        }

        // Null and empty input bypass the unformatter and come back as given.
        if ( aValue == null ) {
            return null;
        }

        if ( aValue.length() == 0 ) {
            return aValue;
        }

        return callUnFormater( aValue );
    }

    /**
     * On ne garde que les chiffres, le symbole decimal et les signes ; les separateurs des milliers sont retires.
     *
     *
     * @see com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiVariable#unformatHimself(java.lang.String)
     */
    @Override
    String unformatHimself( String aValue ) throws CAdapiException
    {
        char wCurChar = 0;

        final int wLen = aValue.length();
        final StringBuilder wSB = new StringBuilder( wLen );

        // The decimal symbol is tested before the thousands symbol, so if both are the same
        // character it is kept as a decimal mark. pSymbolThousand defaults to ' ', so spaces are
        // stripped even when separators are off. Character.isDigit also accepts non-ASCII Unicode
        // digits, which are kept as they are.
        for ( int wI = 0; wI < wLen; wI++ ) {
            wCurChar = aValue.charAt( wI );
            if ( Character.isDigit( wCurChar ) ) {
                wSB.append( wCurChar );
            } else if ( wCurChar == pSymbolDecimal ) {
                wSB.append( pSymbolDecimal );
            } else if ( wCurChar == pSymbolThousand ) {
                // le separateur des milliers est ignore.
            } else if ( wCurChar == X3_NUMERIQ_MOINS ) {
                wSB.append( wCurChar );
            } else if ( wCurChar == X3_NUMERIQ_PLUS ) {
                wSB.append( wCurChar );
            } else // erreur, caractere inconnu...
            if ( pTracer.isTraceDebugOn() ) {
                final CTraceBuffer wTB = pTracer.popTraceBuffer();
                wTB.appendMethodName( "unFormatData" );
                wTB.appendDescr( "unknown char", new String[] { String.valueOf( wCurChar ) } );

                pTracer.trace( this, 9, wTB );
                pTracer.pushTraceBuffer( wTB );
            }
        }

        // The result keeps pSymbolDecimal, not '.', as its decimal mark.
        return wSB.toString();
    }

    static final String LIB_HAS_DECIMAL = "hasDecimal"; //$NON-NLS-1$
    static final String LIB_METHOD_FORMATDECIMALS = "formatDecimals"; //$NON-NLS-1$
    static final String LIB_NB_DECIMALS = "NbDecimals"; //$NON-NLS-1$
    static final String LIB_WHITH_DECIMAL = "WithDecimal"; //$NON-NLS-1$
    private static final int UNKNOWN_DECIMAL = -1;

    /** True si on affiche le separateur des milliers. */
    private boolean pWhithSymbolThousand = false;

    /** True si ne doit rien afficher s'il ne contient que des zeros. */
    private boolean pWithoutZero = false;

    /**
     * This stays '.' unless configuration supplies a symbol for a formatted variable with
     * decimals.
     */
    private char pSymbolDecimal = X3_DECIMAL_SYMBOL;
    private char pSymbolThousand = ' ';

    /** Longueur de description approximative d'une variable numerique. */
    private static final int SIZE_VAR_DESC = 128;
    private static final char X3_DECIMAL_SYMBOL = '.';
    /**
     * This is also the digit count used by formatDecimals when the number of decimals is unknown.
     */
    static final int MAX_DECIMAL_WHEN_UNKNONW = 10;
    private static final char X3_NUMERIQ_MOINS = '-';
    private static final char X3_NUMERIQ_PLUS = '+';
    static final String LIB_WHITHCURRENCY = "WithCurrency"; //$NON-NLS-1$

    static final String LIB_WHITHOUT_ZERO = "WithoutZero"; //$NON-NLS-1$
    static final String LIB_WHITHTHOUSAND = "WhithThousand"; //$NON-NLS-1$
    static final String LIB_SYMBOL = "Symbol"; //$NON-NLS-1$

}
