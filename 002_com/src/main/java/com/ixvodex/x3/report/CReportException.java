package com.ixvodex.x3.report;

import com.ixvodex.util.CException;

/**
 * Classe exception appropriée pour le package Report.
 */
public class CReportException extends CException {
	/** Pour la sérialisation. */
	private static final long serialVersionUID = 2913484832602398501L;

	/**
	 * Codes in the 100 range concern the library and native calls, those in the 200 range concern
	 * jobs. The names are public constants and must be kept as spelled.
	 */
	public static final int CANT_LAOD_LIB = 101;
	public static final int CANT_CALL_NATIVE = 102;

	public static final int CANT_LAUNCHJOB = 201;
	public static final int UNKNONW_JOB_ID = 202;
	public static final int NO_BUFFER_AVAILABLE = 203;
	public static final int CANT_GETRESULT = 204;

	/**
	 * Constructeur avec la cause sous forme d'une constante entière.
	 * 
	 * @param aWhy
	 *            cause sous forme d'une constante entière.
	 */
	public CReportException(final int aWhy) {
		super(aWhy);
	}

	/**
	 * Constructeur avec la cause sous forme d'une constante entière.
	 * 
	 * @param aWhy
	 *            cause sous forme d'une constante entière.
	 * @param aDetail
	 *            Description détaillée de la cause
	 */
	public CReportException(final int aWhy, final String aDetail) {
		super(aWhy, aDetail);
	}

	/**
	 * Constructeur avec la cause sous forme d'une constante entière.
	 * 
	 * @param aWhy
	 *            cause sous forme d'une constante entière.
	 * @param e
	 *            Exception encapsulée.
	 */
	public CReportException(final int aWhy, final Throwable e) {
		super(aWhy, e);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ixvodex.util.CException#whyToString(int)
	 */
	@Override
	public String whyToString(final int aWhy) {
		// Each returned label repeats its constant's name exactly, misspellings included.
		switch (aWhy) {
		case CANT_LAOD_LIB:
			return "CANT_LAOD_LIB";
		case CANT_CALL_NATIVE:
			return "CANT_CALL_NATIVE";
		case CANT_LAUNCHJOB:
			return "CANT_LAUNCHJOB";
		case UNKNONW_JOB_ID:
			return "UNKNONW_JOB_ID";
		case NO_BUFFER_AVAILABLE:
			return "NO_BUFFER_AVAILABLE";
		case CANT_GETRESULT:
			return "CANT_GETRESULT";
		default:
			// Codes not defined here are handed to the parent class.
			return super.whyToString(aWhy);
		}
	}
}
