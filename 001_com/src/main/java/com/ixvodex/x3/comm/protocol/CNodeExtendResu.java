/*
 * Reads and writes a length-prefixed extend whose value is a CStructResu: a 4-byte int gives the
 * content size, and that many bytes of structure follow. load parses the prefix and reports the
 * total size to a CSegmentNodeExtended parent. It builds the value only once the whole content is
 * present. serialize writes the prefix from getContentLength and then lets the structure write
 * itself.
 */
package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CBytesFacilities;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.x3.comm.protocol.defs.CDefNodeExtend;
import com.ixvodex.x3.comm.util.CCommException;

public class CNodeExtendResu extends CNodeExtendBinary implements IDescriber, ITraceDescriber
{
CNodeExtendResu( ITracer aTracer, boolean aTraceThisExtendOn, int aIdx, CSegmentArgs aSegmentArgs,
                 CDefNodeExtend aNodeDefinitionExtend )
  {
    super( aTracer, aTraceThisExtendOn, aIdx, aSegmentArgs, aNodeDefinitionExtend );
  }

int getContentLength()
  {
    if ( ! hasValue() )
      return( 0 );

    return( ( (CStructResu) pValue ).getSerializedLength() );
  }

@Override
int getLength()
  { return( getSerializedLength() ); }

@Override
int getSerializedLength()
  {
    int wSize = 4
                + getContentLength();
    return( wSize );
  }

@Override
String getValue()
  {
    if ( ! hasValue() )
      return( null );

    return( ( (CStructResu) pValue ).getValue() );
  }

public CStructResu getValueResu()
  { return( (CStructResu) pValue ); }


@Override
int load( byte [] aStream, int aOffset, int aAvailable )
  throws CCommException
  {
    // Returning aOffset unchanged tells the caller that nothing was consumed. The same happens for
    // a negative size or for content longer than the remaining bytes.
    if ( aAvailable < 4 )
      return( aOffset );

    int wSizeOfContent = CBytesFacilities.bytesToInt( aStream, aOffset );
    if ( wSizeOfContent < 0 )
      return( aOffset );

    int wSizeOfExtend = wSizeOfContent + 4;

    // The parent learns the full size even when the content has not fully arrived. Example: size
    // 10 gives 14, so a load with 20 bytes returns aOffset + 14, while a load with 12 bytes
    // returns aOffset but still reports 14.
    if ( getParentSegmentArgs() instanceof CSegmentNodeExtended )
      ( (CSegmentNodeExtended) getParentSegmentArgs() ).setSizeExtends( wSizeOfExtend );

    if ( wSizeOfContent <= aAvailable - 4 )
      {
        if ( isTraceCallsOn() )
          traceLoad( null, aStream, aOffset, aAvailable, wSizeOfExtend );

        // A zero size yields the structure from getResuNull instead of parsing the stream.
        if ( wSizeOfContent > 0 )
          pValue = new CStructResu( pTracer, pTraceThisExtendOn, aStream, aOffset + 4, aAvailable - 4 );
        else
          pValue = CStructResu.getResuNull( pTracer, pTraceThisExtendOn );

        setLoaded();
        aOffset += wSizeOfExtend;
      }

    return( aOffset );
  }

@Override
int serialize( byte [] aStream, int aOffset )
  {
    int wContentLength = getContentLength();
    aOffset = CBytesFacilities.appendIntInBuffer( aStream, aOffset, wContentLength );
    aOffset = ( (CStructResu) pValue ).serialize( aStream, aOffset );
    return( aOffset );
  }

@Override
void setExtendValue( Object aValue )
  {
    try
      {
        // A wrong class, or null (whose getClass call throws), is caught below and only traced, so
        // pValue keeps its old value.
        if ( !( aValue instanceof CStructResu ) )
          throw new ClassCastException(
              CStringFacilities.sprintf( "[%s] is not a valid class to set a [%s] argument.", aValue.getClass()
                                                                                                    .getName(),
                          CStringFacilities.getClasseName( getClass() ) ) );

        pValue = (CStructResu) aValue;
      }
    catch ( Throwable e )
      { pTracer.trace( this, "setExtendValue", e ); }
  }

}
