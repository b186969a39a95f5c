package com.ixvodex.x3.comm.server.ixvodex;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.x3.comm.protocol.CStructResu;

/**
 * Ixvodex parameter value of a AckCall
 * <p>
 * Holds the value as a {@link CStructResu} and a modified state,
 * which becomes <code>true</code> when <code>setValue(..)</code> or <code>modifyResu(..)</code> is called,
 * or when the value is created empty.
 */

class CAckCallParameterValue
{
	private boolean pModified = false;
	private CStructResu pStructResu;
	private ITracer pTracer;

	
	CAckCallParameterValue(ITracer aTracer)
	{
		// An empty value is flagged modified, so a gap filled by addEmptyValues is still sent back
		// as a null result.
		this(aTracer, CStructResu.RESU_NULL);
		pModified = true;
	}
	
	CAckCallParameterValue(ITracer aTracer, CStructResu aStructResu)
	{
		pTracer = aTracer;
		// Values built from received results start unmodified.
		pStructResu = aStructResu;
	}
 

	CStructResu getResu()
	{
		return pStructResu;
	}
	
	
	boolean isModified()
	{
		return pModified;
	}
	
	
	void modifyResu(CStructResu aStructResu)
	{
		pStructResu = aStructResu;
		pModified = true;
	}

	void setValue(Object aValue)
	{
		modifyResu(new CStructResu(pTracer, aValue));
	}
}
