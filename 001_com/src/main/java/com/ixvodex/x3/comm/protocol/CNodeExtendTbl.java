/*
 * Base for extends that hold a table of elements. It keeps the declared element count apart from
 * the count actually loaded so that isComplete can compare them. Subclasses supply per-element
 * strings, the content length and the content bytes. This class turns those into the trace
 * description, the ';'-joined value text and an XML view, and reads the count from the stream as
 * an unsigned 2-byte value.
 */
package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CBytesFacilities;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.util.xml.CXmlFacilities;
import com.ixvodex.x3.comm.protocol.defs.CDefNodeExtend;

public abstract class CNodeExtendTbl extends CNodeExtend implements IDescriber, ITraceDescriber
{
static final String LIB_NB_PARAMS=	"nbElemnt";
static final String LIB_NB_VALUES	= "nbValues";

static final String MESS_NOT_COMPLETE		= "### NodeExtendTbl not complete : waiting for [%s] elements, but receive [%s] elements.";


/**
 * Declared element count, read from the stream or set by a subclass. The loops here and size() use
 * it rather than any array length.
 */
protected int pNbElement=0;
/**
 * Number of elements actually built by the last load.
 */
private int   pNbReceivedElement = 0;
/**
 * Cached content byte length, filled and cleared by subclasses; 0 means not yet computed.
 */
int pSerializedContentLength = 0;

CNodeExtendTbl( ITracer aTracer, boolean aTraceThisExtendOn, int aIdxOfSegmentArgsInParent,
                CSegmentArgs aParentSegmentArgs, CDefNodeExtend aNodeDefinitionExtend )
  { super( aTracer, aTraceThisExtendOn, aIdxOfSegmentArgsInParent, aParentSegmentArgs,
           aNodeDefinitionExtend );
  }


@Override
public StringBuilder addDescrInSB( StringBuilder aSB )
  {
    // Produces ' info=[', then the count attribute, then each element's truncated text separated
    // by ';', then ']'. With no elements, only the count appears.
    aSB.append( ' ' ).append( pNodeDefinitionExtend.getInfo() )
       .append( '=' ).append( '[' );
    CStringFacilities.addInStringAttributs( aSB, LIB_NB_VALUES, pNbElement );
    if ( pNbElement > 0 )
      {
        for ( int wI = 0 ; wI < pNbElement ; wI++ )
          {
            if ( wI > 0 )
              aSB.append( ';' );

            aSB.append( getTruncatedPrintableValue( wI ) );
          }
      }

    aSB.append( ']' );
    return( aSB );
  }

@Override
public CTraceBuffer addDescrInTB( CTraceBuffer aTB )
  {
    aTB.append( ' ' ).append( pNodeDefinitionExtend.getInfo() )
       .append( '=' ).append( '[' );
    aTB.appendDescr( LIB_NB_VALUES, pNbElement );
    if ( pNbElement > 0 )
      {
        for ( int wI = 0 ; wI < pNbElement ; wI++ )
          {
            if ( wI > 0 )
              aTB.append( ';' );

            aTB.append( getTruncatedPrintableValue( wI ) );
          }
      }

    aTB.append( ']' );
    return( aTB );
  }

/**
 * Joins the elements' truncated texts with ';' and puts no separator before the first, so elements
 * a, b, c give a;b;c.
 */
StringBuilder addValueInSB( StringBuilder aSB )
  {
    for ( int wI = 0 ; wI < pNbElement ; wI++ )
      {
      	if ( wI > 0 )
      		aSB.append( ';' );
        aSB.append( getTruncatedPrintableValue( wI ));
      }
    return( aSB );
  }


@Override
StringBuilder addXmlTagStartInSB( StringBuilder aSB )
  {
    // Opens an arg element whose sz attribute carries the declared count; the matching end tag
    // comes from addXmlTagEndInSB.
    aSB.append( '<' ).append( "arg" );
    aSB.append( ' ' ).append( "inf" ).append( '=' ).append( '"' ).append( pNodeDefinitionExtend.getInfo() ).append( '"' );
    aSB.append( ' ' ).append( "typ" ).append( '=' ).append( '"' ).append( pNodeDefinitionExtend.getTypeInString() ).append( '"' );
    aSB.append( ' ' ).append( "sz" ).append( '=' ).append( '"' ).append( pNbElement ).append( '"' );
    aSB.append( '>' );
  	return( aSB );
  }

@Override
StringBuilder addXmlViewInSB( StringBuilder aSB )
  {
    addXmlTagStartInSB( aSB );

    // Each element becomes one argelem child holding its value passed through
    // CXmlFacilities.stringToXmlValue.
    for ( int wI = 0 ; wI < pNbElement ; wI++ )
      aSB.append( '<' ).append( "argelem" ).append( '>' )
         .append( getXmlValue( wI ) )
         .append( '<' ).append( '/' ).append( "argelem" ).append( '>' );

    addXmlTagEndInSB( aSB );
  	return( aSB );
  }

boolean canHaveMultipleValues()
  { return( true ); }

public int getNbReceivedElements()
  { return( pNbReceivedElement ); }

byte [] getSerializedContent()
  {
    // The buffer is sized exactly by getSerializedContentLength, so serializeContent must write no
    // more than that.
    byte [] wBuffer = new byte[getSerializedContentLength()];
    serializeContent( wBuffer, 0 );
    return( wBuffer );
  }

abstract int getSerializedContentLength();

public String getStringValue()
  {
    return( addValueInSB( new StringBuilder( 1024 ) ).toString() );
  }

public abstract String getStringValue( int aIdx );

/**
 * Defaults to the full string; subclasses override it to give a shortened form.
 */
public String getTruncatedPrintableValue( int aIdx )
  { return( getStringValue( aIdx ) ); }

public String getXmlValue( int aIdx )
  { return( CXmlFacilities.stringToXmlValue( getStringValue( aIdx ) ) ); }

abstract boolean hasValues();

public boolean isComplete()
  { return( pNbReceivedElement == pNbElement ); }

int getNbElement()
	{ return ( pNbElement ); }

boolean hasElement()
	{ return ( getNbElement() != 0 ); }

void setNbElement( int aNbElement )
	{ pNbElement = aNbElement; }

void loadNbElements( byte [] aStream, int aOffset )
  { setNbElement( CBytesFacilities.bytesToUnsignedShort( aStream, aOffset ) ); }

void razNbElements()
  { pNbElement=0; }

abstract int serializeContent( byte [] aStream, int aOffset );

public void setNbReceivedElements( int aNb )
  {
    pNbReceivedElement = aNb;
    // A mismatch is only traced at level 1; nothing is thrown, and the values already loaded
    // remain.
    if ( !isComplete() )
      pTracer.trace( this, 1, CStringFacilities.sprintf( MESS_NOT_COMPLETE,
                                                         String.valueOf( pNbElement ),
                                                         String.valueOf( pNbReceivedElement ) ) );
  }

@Override
void setLoaded()
  {
    // Traces the element count at level 9 when this extend's tracing is on, before the parent
    // marks it loaded.
    if ( pTraceThisExtendOn && pTracer.traceLevelFilter( 9 ) )
      {
        CTraceBuffer wTB = pTracer.popTraceBuffer();
        wTB.appendMethodName( "setLoaded" );
        wTB.appendDescr( LIB_NB_PARAMS, pNbElement );
        pTracer.trace( this, 9, wTB );
        pTracer.pushTraceBuffer( wTB );
      }

    super.setLoaded();
  }

public int size()
  { return( pNbElement ); }

}
