/*
 * Protocol exception built from a numeric reason and an optional cause, message or format
 * arguments, with each constructor delegating to CCommException. It also carries a wait size for
 * length errors.
 */
package com.ixvodex.x3.comm.util;

public class CX3ProtocolException extends CCommException {
  private static final long serialVersionUID = 1L;
  /**
   * -1 means no wait size has been set.
   */
  private int lengthErrorWaitSize = -1;

  public CX3ProtocolException(int aWhy) {
    super(aWhy);
  }

  public CX3ProtocolException(int aWhy, String aMessage) {
    super(aWhy, aMessage);
  }

  public CX3ProtocolException(int aWhy, String aFormat, Object... aArgs) {
    super(aWhy, aFormat, aArgs);
  }

  public CX3ProtocolException(int aWhy, Throwable e) {
    super(aWhy, e);
  }

  public CX3ProtocolException(int aWhy, Throwable e, String aMessage) {
    super(aWhy, e, aMessage);
  }

  public CX3ProtocolException(int aWhy, Throwable e, String aFormat, Object... aArgs) {
    super(aWhy, e, aFormat, aArgs);
  }

  public int getLengthErrorWaitSize() {
    return lengthErrorWaitSize;
  }

  public void setLengthErrorWaitSize(int lengthErrorWaitSize) {
    this.lengthErrorWaitSize = lengthErrorWaitSize;
  }
}
