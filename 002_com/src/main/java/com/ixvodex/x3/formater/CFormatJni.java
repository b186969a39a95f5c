/*
 * Keeps CFormat's behaviour, and its clone rebuilds a new instance from the tracer and the
 * definition string.
 */
package com.ixvodex.x3.formater;

import com.ixvodex.tracecli.ITracer;

public class CFormatJni extends CFormat implements IFormat {

	public CFormatJni(ITracer aTracer, String aDefFormat) {
		super(aTracer, aDefFormat);
		
	}

	@Override
	public Object clone() {
		return new CFormatJni(pTracer, this.getString());
	}

}
