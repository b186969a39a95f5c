package com.zenvonor.x3.comm.protocol;

/**
 * Ce sont les segments qui possedent une réponse après la transaction
 *
 */

public interface ISegmentComplete {

	/**
	 * Implemented by segments that get a reply after the exchange.
	 */
	int getCompleteSize2();

}
