/*
 * Lifecycle states of a sequence, each with a rank giving its order: INITIALIZED 0, STARTED 1,
 * ENDED 2, CLEANING 3, CLEANED 4, FINALIZED 5.
 */
package com.ixvodex.x3.comm.util;

enum ESeqState {
  CLEANED(4),
  CLEANING(3),
  ENDED(2),
  FINALIZED(5),
  INITIALIZED(0),
  STARTED(1);

  private int pRank;

  private ESeqState(int aRank) {
    pRank = aRank;
  }

  private int getRank() {
    return pRank;
  }

  boolean isEnded() {
    return this == ESeqState.ENDED;
  }

  /**
   * Compares ranks, not declaration order; CLEANED is declared first, yet its rank 4 >= 2 gives
   * true.
   */
  boolean isEndedOrMore() {
    return this.getRank() >= ESeqState.ENDED.getRank();
  }

}
