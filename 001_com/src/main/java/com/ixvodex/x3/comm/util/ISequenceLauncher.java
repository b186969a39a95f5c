/*
 * Callbacks that hand a sequence reply, or a reply's state with its communication type, to the
 * launcher.
 */
package com.ixvodex.x3.comm.util;

public interface ISequenceLauncher {
  void storeSequenceReply(CCommReply aCommReply);

  void storeSequenceState(CCommReply aSequenceReply, int aCommType);

}
