/*
 * Carries a why code for transport failures. whyToString gives each code defined here its name and
 * leaves all other codes to the base exception.
 */
package com.ixvodex.x3web.wacacheserver;

import com.ixvodex.x3web.servlet.CServletException;

public class CTransportSvcException extends CServletException {

	private static final long serialVersionUID = 1L;

	/**
	 * Transport why codes: a thread can't start, the Sadfsq server refused a list of files or a
	 * file, the launcher was interrupted while waiting for a job.
	 */
	public static final int CANT_START = 100;
	/**
	 * A new code also needs a case in whyToString, or it is named by the base class.
	 */
	public static final int SADFSQ_ERROR = 110;
	public static final int SADFSQ_FILE_ERROR = 116;
	public static final int INTERRUPTED = 120;

	public CTransportSvcException(int aWhy) {
		super(aWhy);
	}

	public CTransportSvcException(int aWhy, String aDetail) {
		super(aWhy, aDetail);
	}

	@Override
	public String whyToString(int aWhy) {
		switch (aWhy) {
		case CANT_START:
			return "CANT_START";
		case SADFSQ_ERROR:
			return "SADFSQ_ERROR";
		case SADFSQ_FILE_ERROR:
			return "SADFSQ_FILE_ERROR";
		case INTERRUPTED:
			return "INTERRUPTED";
		default:
			return super.whyToString(aWhy);
		}
	}
}
