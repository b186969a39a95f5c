/*
 * Picks the IFormat implementation for a formatter kind. It returns CFormatJava when
 * CFormaterFactory classifies the kind as java, and CFormatJni otherwise.
 */
package com.ixvodex.x3.formater;

import com.ixvodex.tracecli.ITracer;

public class CFormatFactory {
	static IFormat newFormat(ITracer aTracer, int aFormterKind, String aDefFormat) {
		if (isFormaterKindJava(aFormterKind)) {
			return new CFormatJava(aTracer, aDefFormat);
		}
		return new CFormatJni(aTracer, aDefFormat);
	}

	static public IFormat newFormatjava(ITracer aTracer, String aDefFormat) {
		// Passes the fixed kind 2 through the same selection as newFormat.
		return newFormat(aTracer, 2, aDefFormat);
	}

	static boolean isFormaterKindJava(int aFormterKind ) {
		return CFormaterFactory.isFormaterKindJava(aFormterKind);
	}

}
