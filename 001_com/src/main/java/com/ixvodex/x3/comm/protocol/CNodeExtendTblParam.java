/*
 * Holds a table of CStructParam entries. On the wire it is a 4-byte content length, a 2-byte
 * element count and the parameters back to back. load fills pValues from a stream and records how
 * many entries it really built, while setExtendValue and setParam fill it from code. serialize
 * writes the header from the cached content length and then each non-null parameter. Text and
 * trace views read entries by index through hasParam.
 */
package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CBytesFacilities;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.x3.comm.protocol.defs.CDefNodeExtend;
import com.ixvodex.x3.comm.util.CCommException;

import java.util.ArrayList;

public class CNodeExtendTblParam extends CNodeExtendTbl implements IDescriber, ITraceDescriber
{
static final String LIB_PARAM_NULL					= "Param[%s] is null";
static final String LIB_NUM_PARAM						= "ElementNum";
static final String LIB_OFFSET_OF_CURRENT	= "OffsetOfCurrentParam";
static final String LIB_SIZE_OF_CURRENT		= "SizeOfCurrentParam";

CStructParam []	pValues	= null;

CNodeExtendTblParam( ITracer aTracer, boolean aTraceThisExtendOn, int aIdxOfSegmentArgsInParent,
                     CSegmentArgs aParentSegmentArgs, CDefNodeExtend aNodeDefinitionExtend )
  {
    super( aTracer, aTraceThisExtendOn, aIdxOfSegmentArgsInParent, aParentSegmentArgs,
           aNodeDefinitionExtend );
  }

/**
 * The content is the 2-byte count plus the parameters' bytes, or 0 when no array exists.
 */
int getContentLength()
  {
    if ( !hasValues() )
      return( 0 );

    return( CBytesFacilities.LEN_OF_SHORT + getSerializedContentLength() );
  }

@Override
int getLength()
  { return( 4 + getContentLength() ); }

/**
 * Returns null for an index at or beyond pNbElement. The stored entry may itself be null after a
 * short load or a rejected element.
 */
public CStructParam getParam( int aIdx )
	{ return ( (!hasParam(aIdx) ) ? null : pValues[ aIdx ] ); }

public CStructParam[] getParams()
	{ return ( pValues ); }

/**
 * Copies the references in array order into a new list, null entries included.
 */
public ArrayList<CStructParam> getParamsInList()
  {
    int wMax = pValues.length;
    ArrayList<CStructParam> wParams = new ArrayList<CStructParam>( wMax );
    for ( int wI = 0 ; wI < wMax ; wI++ )
      wParams.add( pValues[ wI ] );

    return ( wParams );
  }

/**
 * The sum over non-null params is cached in pSerializedContentLength and recomputed only while it
 * is 0. After a nonzero result, later changes to pValues are not counted until setExtendValue clears it.
 */
@SuppressWarnings( "boxing" )
@Override
int getSerializedContentLength()
  {
    if ( pSerializedContentLength == 0 )
      {
        int wLen = 0;
        int wMax = pValues.length;
        for ( int wI = 0 ; wI < wMax ; wI++ )
          if ( pValues[ wI ] != null )
            {
              // wLen holds only this entry's size; the running total accumulates in the cache
              // field, which starts from 0 here.
              wLen = pValues[ wI ].getSerializedLength();
              if ( pTraceThisExtendOn && pTracer.traceLevelFilter( 10 ) )
                {
                  CTraceBuffer wTB = pTracer.popTraceBuffer();
                  wTB.appendMethodName( "getSerializedContentLength" );
                  wTB.appendDescr( "wLen", wLen );
                  pValues[ wI ].addDescrInTB( wTB );
                  pTracer.trace( this, 9, wTB );
                  pTracer.pushTraceBuffer( wTB );
                }

              pSerializedContentLength += wLen;
            }
      }
    return ( pSerializedContentLength );
  }

@SuppressWarnings( "boxing" )
@Override
int getSerializedLength()
  {
    // Total bytes that serialize writes: 4 for the length, 2 for the count, then the parameters.
    int wContentLen = 4 + CBytesFacilities.LEN_OF_SHORT + getSerializedContentLength();

    if ( pTraceThisExtendOn && pTracer.traceLevelFilter( 9 ) )
      {
        CTraceBuffer wTB = pTracer.popTraceBuffer();
        wTB.appendMethodName( "getSerializedLength" );
        wTB.appendDescr( "ContentLen", wContentLen );
        pTracer.trace( this, 9, wTB );
        pTracer.pushTraceBuffer( wTB );
      }
    return ( wContentLen );
  }

@Override
public String getStringValue( int aIdx )
  {
    return
        ( ( hasParam( aIdx ) && pValues[ aIdx ] != null ) ? pValues[ aIdx ].getValue() : null );
}

@Override
public String getTruncatedPrintableValue( int aIdx )
  {
    return ( ( hasParam( aIdx ) && pValues[ aIdx ] != null ) ? pValues[ aIdx ].getTruncatedPrintableValue() : null ); }

@Override
String getValue()
  {
    if ( !hasValue() )
      return ( null );

    // Entries are joined with ';', and a null entry leaves its slot empty, so a, null, c gives
    // a;;c.
    int wMax = pValues.length;
    StringBuilder wSB = new StringBuilder();
    for ( int wI = 0 ; wI < wMax ; wI++ )
      {
        if ( wI > 0 )
          wSB.append( ';' );

        if ( pValues[ wI ] != null )
          wSB.append( pValues[ wI ].getValue() );
      }

    return ( wSB.toString() );
  }

boolean hasParam()
	{ return ( pNbElement > 0 ); }

/**
 * An index is present when it is below the declared count pNbElement.
 */
boolean hasParam( int aIdx )
	{ return ( ( pNbElement > 0 ) && ( aIdx < pNbElement ) ); }

@Override
boolean hasValues()
  { return( pValues != null ); }

@SuppressWarnings( "boxing" )
@Override
int load( byte [] aStream, int aOffset, int aAvailable )
  throws CCommException
  {
    if ( aAvailable < 4 )
      return ( aOffset );

    // A negative size, or more content than the remaining bytes, returns aOffset unchanged,
    // meaning nothing was consumed.
    int wSizeOfContent = CBytesFacilities.bytesToInt( aStream, aOffset );
    if ( wSizeOfContent < 0 )
      return ( aOffset );

    int wSizeOfExtend = wSizeOfContent + 4;

    if ( getParentSegmentArgs() instanceof CSegmentNodeExtended )
      ( (CSegmentNodeExtended) getParentSegmentArgs() ).setSizeExtends( wSizeOfExtend );

    if ( wSizeOfContent <= aAvailable - 4 )
      {
        // The count sits in the 2 bytes after the length; empty content means zero entries, and
        // the count is not read.
        if ( wSizeOfContent > 0 )
          loadNbElements( aStream, aOffset + 4 );
        else
          razNbElements();

        if ( isTraceDebugOn() )
          {
            CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName( "load" );
            wTB.appendDescr( LIB_NB_PARAMS, pNbElement );
            wTB.appendDescr( "SizeAvailable", aAvailable );
            wTB.appendDescr( "SizeOfExtend", wSizeOfExtend );
            pTracer.trace( this, 9, wTB );
            pTracer.pushTraceBuffer( wTB );
          }

        pValues = new CStructParam[ pNbElement ];
        int wTblParamHeaderSize = 4
                                  + CBytesFacilities.LEN_OF_SHORT;
        int wOffsetOfCurrentParam = aOffset + wTblParamHeaderSize;
        int wSizeOfCurrentParam = 0;
        // Parameter parsing is bounded by all bytes after the 6-byte header in the available
        // range, not by the declared content size.
        int wAvailable = aAvailable - wTblParamHeaderSize;

        int wI = 0;
        // Stops once all declared entries are built or the bytes run out. wI then holds the number
        // built, and any later slots stay null.
        for ( ; wI < pNbElement && wAvailable > 0
        ;
              wAvailable -= wSizeOfCurrentParam
              , wI++ )
          {
            // getStreamSize gives the length of the parameter at this offset, which then advances
            // the offset and reduces the remaining bytes.
            wSizeOfCurrentParam = CStructParam.getStreamSize( aStream, wOffsetOfCurrentParam, wAvailable );

            if ( isTraceDebugOn() )
              {
                CTraceBuffer wTB = pTracer.popTraceBuffer();
                wTB.appendMethodName( "load" );
                wTB.appendDescr( LIB_NUM_PARAM, wI + 1 );
                wTB.appendDescr( LIB_OFFSET_OF_CURRENT, wOffsetOfCurrentParam );
                wTB.appendDescr( LIB_SIZE_OF_CURRENT, wSizeOfCurrentParam );
                wTB.appendDescr( "SizeAvailable", aAvailable );
                pTracer.trace( this, 9, wTB );
                pTracer.pushTraceBuffer( wTB );
              }

            pValues[ wI ] = new CStructParam( pTracer, pTraceThisExtendOn, aStream, wOffsetOfCurrentParam,
                                              wSizeOfCurrentParam );
            // Each parameter's null-byte count is added to the inherited total.
            pNbNullBytes += pValues[ wI ].getNbNullBytes();
            wOffsetOfCurrentParam += wSizeOfCurrentParam;
          }

          if ( isTraceCallsOn() )
            traceLoad( null, aStream, aOffset, aAvailable, wSizeOfExtend );

        setLoaded();
        // Called after setLoaded, so a short table is traced as incomplete but is still marked
        // loaded.
        setNbReceivedElements( wI );
        // Skips the whole extend even if fewer parameters were parsed. Example: length 22 with
        // count 2 returns aOffset + 26.
        aOffset += wSizeOfExtend;
      }

    return ( aOffset );
  }

@SuppressWarnings( "boxing" )
@Override
int serialize( byte [] aStream, int aOffset )
  {
    if ( pTraceThisExtendOn && pTracer.traceLevelFilter( 9 ) )
      {
        CTraceBuffer wTB = pTracer.popTraceBuffer();
        wTB.appendMethodName( "serialize" );
        wTB.appendDescr( "aOffset", aOffset );
        pTracer.trace( this, 9, wTB );
        pTracer.pushTraceBuffer( wTB );
      }

    // The written length covers the count and the parameters but not its own 4 bytes, so 20 bytes
    // of parameters give 22.
    int wContentLen =
        getSerializedContentLength()
              + CBytesFacilities.LEN_OF_SHORT;
    aOffset = CBytesFacilities.appendIntInBuffer( aStream, aOffset, wContentLen );
    // The count written is pValues.length, not pNbElement.
    aOffset = CBytesFacilities.appendShortInBuffer( aStream, aOffset, pValues.length );
    aOffset = serializeContent( aStream, aOffset );
    return ( aOffset );
  }

@Override
int serializeContent( byte [] aStream, int aOffset )
  {
    int wMax = pValues.length;
    for ( int wI = 0 ; wI < wMax ; wI++ )
      {
        // Null slots write nothing.
        if ( pValues[ wI ] != null )
          aOffset = pValues[ wI ].serialize( aStream, aOffset );
      }

    return ( aOffset );
  }

@SuppressWarnings( "boxing" )
@Override
void setExtendValue( Object aValue )
  {
    try
    {
      // Anything other than an ArrayList, including null (whose getClass call throws), is caught
      // below and only traced before any field changes.
      if ( !(aValue instanceof ArrayList<?>) )
       throw new ClassCastException( CStringFacilities.sprintf( "[%s] is not a valid class to set a [%s] argument.",
                                              aValue.getClass().getName(), CStringFacilities.getClasseName( getClass()) ) );

      ArrayList<?> wListOfArg = (ArrayList<?>)aValue;
      int wMax = wListOfArg.size();
      pNbElement = wMax;
      // The array is replaced and the cached length is cleared, so the next size query sums the
      // new entries.
      pValues =  new CStructParam[pNbElement];
      pSerializedContentLength = 0;
      for ( int wI = 0; wI < wMax; wI++ )
        setOneExtendValue( wI, wListOfArg.get( wI ));
      }
    catch ( Throwable e  )
      {
        pTracer.trace( this, "setExtendValue", e );
      }
   }

private void setOneExtendValue( int aIdx, Object aValue )
  {
    try
      {
        if ( !(aValue instanceof CStructParam) )
          throw new ClassCastException( CStringFacilities.sprintf( "[%s] is not a valid class to set a [%s] argument.",
                                  aValue.getClass().getName(), CStringFacilities.getClasseName( this.getClass()) ) );

        pValues[ aIdx ] = (CStructParam)aValue;
      }
    catch ( Throwable e  )
    { 
      pTracer.trace( this, "setExtendValue", e ); 
    }
  }


/**
 * pValues must already exist, from load or setExtendValue, with aIdx inside it; the entry is built
 * from the given fields, not from a stream.
 */
public void setParam( int aIdx, int aNum, int aPoste, int aTypeX3, String aValue )
  { pValues[ aIdx ] = new CStructParam( pTracer, pTraceThisExtendOn, aNum, aPoste, aTypeX3, aValue ); }

}
