/*
 * Wraps a byte array with its MIME type and a time stamp so a binary result can be passed along.
 * Every constructor ends in the four-argument one. The public and result-based constructors stamp
 * the current time in milliseconds. The result-based ones take the bytes from a CStructResu, and
 * take its getValue() text as the type unless a MIME type is given. The describe and trace methods
 * report type, length and stamp, never the bytes.
 */
package com.ixvodex.x3.comm.client.ixvodex.adapi;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.x3.comm.protocol.CStructResu;

public class CAdapiBlob implements IDescriber, ITraceDescriber {

  public static final String ACTION_GETBLOB  = "GETBLOB";

  private static final String LABEL_LENGTH   = "Length";
  private static final String LABEL_MIMETYPE = "MimeType";
  private static final String LABEL_STAMP    = "timeStamp";

  public static final String PARAM_xACTION   = "xACTION";

  private byte[] pBlobValue                  = null;
  private String pMimeType                   = null;
  /**
   * Set once in the constructor and never changed.
   */
  private final long pTimeStamp;
  ITracer pTracer;

  CAdapiBlob(final ITracer aTracer, final CStructResu aResu) {
    this(aTracer, null, aResu);
  }

  public CAdapiBlob(final ITracer aTracer, final String aMimeType, final byte[] aBlobValue) {
    this(aTracer, aMimeType, aBlobValue, System.currentTimeMillis());
  }

  CAdapiBlob(final ITracer aTracer, final String aMimeType, final byte[] aBlobValue, final long aTimeStamp) {
    pTracer = aTracer;
    pMimeType = aMimeType;
    pBlobValue = aBlobValue;
    pTimeStamp = aTimeStamp;
  }

  CAdapiBlob(final ITracer aTracer, final String aMime, final CStructResu aResu) {
    this(aTracer, aMime != null ? aMime : aResu.getValue(), aResu.getBytesValue());
  }

  public StringBuilder addDescrInSB(final StringBuilder aSB) {
    CStringFacilities.addInStringDescr(aSB, LABEL_MIMETYPE, pMimeType);
    // -1 marks a missing array so it is not mistaken for an empty one, which reports 0.
    CStringFacilities.addInStringDescr(aSB, LABEL_LENGTH, pBlobValue != null ? pBlobValue.length : -1);
    CStringFacilities.addInStringDescr(aSB, LABEL_STAMP, pTimeStamp);

    return aSB;
  }

  /**
   * {@inheritDoc}
   * 
   * @see com.ixvodex.tracecli.ITraceDescriber#addDescrInTB(com.ixvodex.tracecli.CTraceBuffer)
   */
  @Override
  public CTraceBuffer addDescrInTB(final CTraceBuffer aTB) {
    aTB.appendDescr(LABEL_MIMETYPE, new String[] { pMimeType });
    aTB.appendDescr(LABEL_LENGTH, pBlobValue != null ? pBlobValue.length : -1);
    aTB.appendDescr(LABEL_STAMP, pTimeStamp);
    return aTB;
  }

  /**
   * Returns the held array itself, so changes made by the caller show through in this object.
   */
  public byte[] getBlobValue() {
    return pBlobValue;
  }

  public int getLengthOfDescr() {
    return 64;
  }

  public String getMimeType() {
    return pMimeType;
  }

  public long getTimeStamp() {
    return pTimeStamp;
  }

  /**
   * Uses the same convention as the description: a 3-byte value gives 3, and no value gives -1.
   */
  public int size() {
    return pBlobValue != null ? pBlobValue.length : -1;
  }

  @Override
  public String toStringDescr() {
    return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
  }

}
