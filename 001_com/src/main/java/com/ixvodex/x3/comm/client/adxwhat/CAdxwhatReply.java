package com.ixvodex.x3.comm.client.adxwhat;

import com.ixvodex.util.IDescriber;
import com.ixvodex.x3.comm.util.CCommReply;

/**
 * Reply that keeps a label for the order it answers, returned by orderToString.
 */
public class CAdxwhatReply extends CCommReply implements IDescriber {
	String pOrderLib; /** Nom ordre envoyé */

	/**
	 * Constructeur public.
	 * @param aOrderId
	 * @param aOrderLib
	 */
	public CAdxwhatReply(int aOrderId, String aOrderLib) {
		super(aOrderId, 1);
		pOrderLib = aOrderLib;
	}

	public String orderToString() {
		return pOrderLib;
	}
}
