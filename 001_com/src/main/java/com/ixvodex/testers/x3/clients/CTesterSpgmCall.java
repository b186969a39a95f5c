/*
 * Turns an XML description of a subprogram call into the argument list for a remote function call.
 * The constructor checks that the root element is spgm with a non-empty id, then walks the param
 * elements twice. The first pass builds a flat list of four Integers per param. The second
 * converts each nested resu text into a typed value according to the param's typ. Both lists
 * follow a level-zero CStructIst, the id and a zero in the five-element list that
 * getSrvCallRemoteFuncArgs returns.
 */
package com.ixvodex.testers.x3.clients;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.xml.CLDomDocument;
import com.ixvodex.util.xml.CLDomElement;
import com.ixvodex.util.xml.CLDomNodeList;
import com.ixvodex.x3.comm.protocol.CClob;
import com.ixvodex.x3.comm.protocol.CStructIst;
import com.ixvodex.x3.comm.protocol.defs.CDefXmlTags;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

class CTesterSpgmCall
{

    ITracer                     pTracer;
    CLDomDocument               pXmlDocument;

    ArrayList<Object>           pSrvCallRemoteFuncArgs;
    String                      pSpgmName;

    /**
     * A resu text equal to this, ignoring case, is replaced by EMPTY before conversion.
     */
    static final String         BLANK              = "blank";
    static final String         EMPTY              = "";

    private static final String SPGM_NODE_NAME     = "spgm";
    private static final String ID_ATTR_NAME       = "id";

    public CTesterSpgmCall( ITracer aTracer, CLDomDocument aXmlDocument )
        throws Exception
    {
        this.pTracer = aTracer;
        this.pXmlDocument = aXmlDocument;
        // Rejects a null document before any element is read.
        if ( pXmlDocument == null ) {
            throw new Exception( "aXmlDocument must be not null." );
        }

        CLDomElement wSpgmElmt = aXmlDocument.getDocumentElement();
        // The root must be named spgm, otherwise construction fails with a message naming the
        // actual root.
        if ( !wSpgmElmt.getLocalName().equals( SPGM_NODE_NAME ) ) {
            String wMess = String.format(
                "The root element [%s] of the aXmlDocument must be '%s'.",
                wSpgmElmt.getLocalName(), SPGM_NODE_NAME );
            throw new Exception( wMess );
        }

        this.pSpgmName = wSpgmElmt.getAttribute( ID_ATTR_NAME );
        if ( this.pSpgmName == null || this.pSpgmName.length() == 0 ) {
            throw new Exception( "The '" + SPGM_NODE_NAME
                + "' root element of the aXmlDocument must have an '"
                + ID_ATTR_NAME + "' attribute." );
        }

        // Flat list: for two params it holds eight Integers, namely dim, nb, size and type for the
        // first, then the same for the second.
        ArrayList<Object> wSousProgParamsDefs = new ArrayList<Object>();
        CLDomNodeList wParamElmts = wSpgmElmt
            .getElementsByTagName( "param" );
        int wMax = wParamElmts.getLength();

        for ( int wI = 0; wI < wMax; ++wI ) {
            this.addOneParamDef( wI,
                (CLDomElement) wParamElmts.item( wI ), wSousProgParamsDefs );
        }

        ArrayList<Object> wSousProgParamsValues = new ArrayList<Object>();
        // The second pass re-queries the param elements and converts their resu children in
        // document order, so values line up with params only by position.
        wParamElmts = wSpgmElmt.getElementsByTagName( "param" );
        wMax = wParamElmts.getLength();
        for ( int wI = 0; wI < wMax; ++wI ) {
            CLDomElement wParamElmt = (CLDomElement) wParamElmts
                .item( wI );

            // The type is resolved once per param and applied to every resu under it.
            int wResuTyp = CDefXmlTags
                .xmlAttribTypToResuTyp( wParamElmt.getAttribute( "typ" ) );

            CLDomNodeList wXmlNodeListResus = wParamElmt
                .getElementsByTagName( "resu" );
            int wMaxResu = wXmlNodeListResus.getLength();
            for ( int wJ = 0; wJ < wMaxResu; ++wJ ) {
                CLDomElement wResuElmt = (CLDomElement) wXmlNodeListResus
                    .item( wJ );
                this.addOneParamValue( wResuTyp, wResuElmt, wSousProgParamsValues );
            }
        }

        this.pSrvCallRemoteFuncArgs = new ArrayList<Object>();
        // Argument order is fixed: struct, subprogram id, 0, definitions, values.
        this.pSrvCallRemoteFuncArgs.add( CStructIst.getLevelZeroStructIst( pTracer ) );
        this.pSrvCallRemoteFuncArgs.add( this.pSpgmName );
        this.pSrvCallRemoteFuncArgs.add( 0 );
        this.pSrvCallRemoteFuncArgs.add( wSousProgParamsDefs );
        this.pSrvCallRemoteFuncArgs.add( wSousProgParamsValues );
    }

    /**
     * Missing or non-numeric dim, nb or size attributes become -1 through srtToInt32 rather than
     * failing.
     */
    void
    addOneParamDef( int aParamIdx, CLDomElement aParamElmt,
        ArrayList<Object> aSousProgParamsDefs )
        throws Exception
    {
        String wDimS = aParamElmt.getAttribute( "dim" );
        Integer wDimI = this.instanciateInteger( wDimS );
        aSousProgParamsDefs.add( wDimI );

        String wNbValS = aParamElmt.getAttribute( "nb" );
        Integer wNbValI = this.instanciateInteger( wNbValS );
        aSousProgParamsDefs.add( wNbValI );

        String wNbSizeS = aParamElmt.getAttribute( "size" );
        Integer wNbSizeI = this.instanciateInteger( wNbSizeS );
        aSousProgParamsDefs.add( wNbSizeI );

        String wTypS = aParamElmt.getAttribute( "typ" );
        int wResuTyp = CDefXmlTags.xmlAttribTypToResuTyp( wTypS );
        // The mapped type is stored offset by 256, so a mapped type of 46 is stored as 302. Values
        // are still converted with the unshifted type.
        Integer wTypI = new Integer( wResuTyp + 256 );
        aSousProgParamsDefs.add( wTypI );
    }

    /**
     * Adds exactly one entry per resu to the value list, including null when the type is not
     * handled.
     */
    void
    addOneParamValue( int wTypeS, CLDomElement aResuElmt,
        ArrayList<Object> aSousProgParamsValues )
        throws Exception
    {
        String wValS = aResuElmt.getTextValue();
        if ( wValS.equalsIgnoreCase( BLANK ) ) {
            wValS = EMPTY;
        }
        Object wObjectValue = this.instanciateObjectValue( wTypeS, wValS );
        aSousProgParamsValues.add( wObjectValue );
    }

    public ArrayList<Object>
    getSrvCallRemoteFuncArgs()
    {
        return this.pSrvCallRemoteFuncArgs;
    }

    /**
     * Expects at least eight characters: four year digits, then two month digits made zero-based
     * for Calendar (03 becomes 2), then two day digits. A shorter string throws
     * StringIndexOutOfBoundsException, and a non-numeric part becomes -1.
     */
    private Date
    instanciateDateValue( String aResuVal )
    {
        int wYear = this.srtToInt32( aResuVal.substring( 0, 4 ) );
        int wMonth = this.srtToInt32( aResuVal.substring( 4, 6 ) ) - 1;
        int wDay = this.srtToInt32( aResuVal.substring( 6, 8 ) );

        // Calendar.getInstance starts from the current time and set changes only year, month and
        // day, so the Date keeps the current time of day.
        Calendar wCalendar = Calendar.getInstance();

        wCalendar.set( wYear, wMonth, wDay );
        Date wDate = wCalendar.getTime();

        return wDate;
    }

    Integer
    instanciateInteger( String aStr )
    {
        return new Integer( this.srtToInt32( aStr ) );
    }

    Object
    instanciateObjectValue( int aResuType, String aResuVal )
    {
        Object wObjectValue;
        // Types not listed fall to default and give null.
        switch ( aResuType ) {
        case 46: // integer
            wObjectValue = new Integer( this.srtToInt32( aResuVal ) );
            break;
        case 47: // decimal
            wObjectValue = new BigDecimal( aResuVal );
            break;
        case 51: // date
            wObjectValue = this.instanciateDateValue( aResuVal );
            break;
        case 122: // varchar
            wObjectValue = aResuVal;
            break;
        case 124: // binary
            // String.getBytes without an argument encodes with the platform default charset.
            wObjectValue = aResuVal.getBytes();
            break;
        case 45: // smallint
            wObjectValue = new Short( this.srtToInt16( aResuVal ) );
            break;
        case 44: // tinyint
            wObjectValue = new Byte( this.srtToInt8( aResuVal ) );
            break;
        case 125: // clob
            wObjectValue = new CClob( aResuVal );
            break;
        default:
            wObjectValue = null;
            break;
        }

        return wObjectValue;
    }

    /**
     * Any parse failure, including values outside -32768 to 32767, gives -1.
     */
    short
    srtToInt16( String aStr )
    {
        short wI;
        try {
            wI = Short.parseShort( aStr );
        }
        catch ( Exception e ) {
            wI = -1;
        }

        return wI;
    }

    /**
     * Returns -1 for null, empty or non-numeric text, since Integer.parseInt throws
     * NumberFormatException for each.
     */
    int
    srtToInt32( String aStr )
    {
        int wI;
        try {
            wI = Integer.parseInt( aStr );
        }
        catch ( Exception e ) {
            wI = -1;
        }

        return wI;
    }

    /**
     * A parse failure gives -1; values up to 127 are cast directly.
     */
    byte
    srtToInt8( String aStr )
    {
        byte wb;
        try {
            int wI = Integer.parseInt( aStr );
            if ( wI > 127 ) {
                wb = (byte) ( ( wI - 127 ) * -1 );
            }
            else {
                wb = (byte) wI;
            }
        }
        catch ( Exception e ) {
            wb = -1;
        }

        return wb;
    }

    /**
     * Describes the call by its subprogram id only.
     */
    String
    toStringDescr()
    {
        StringBuilder wSB = new StringBuilder();
        CStringFacilities.addInStringDescr( wSB, "SpgmName", this.pSpgmName );
        return wSB.toString();
    }
}
