/*
 * Transport configuration seeded from the given properties and then extended with parameters read
 * from the adapi client XML file under the program root. It also reads and writes the keepgenerate
 * on/off switch.
 */
package com.ixvodex.x3web.wacacheserver;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CConfig;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3web.installparams.CInstallParams;

import java.io.File;
import java.util.Properties;

 public class CTransportConfig extends CConfig
 {
	private static final long    serialVersionUID;

	static final String PARAM_KEEPGENERATE        = "transport.option.keepgenerate"; //$NON-NLS-1$
	static final String SYSTEM_PROPERTY_SERVERS_PATH  = "ixvodex.x3web.install.serverbase"       ;
	static final String CACHE_SERVER_PATH             = "WACACHESERVER"                                  ;

	static
	{
		serialVersionUID = 1334725518023479114L;
	}

	public CTransportConfig(final ITracer aTracer,final String aProgramRoot,final Properties aConfig) throws Exception
	{
		super(aTracer,aConfig);

		try
		{
			// The XML file is read as ISO-8859-1; any failure is traced and rethrown, so the
			// constructor fails.
			final File wXmlFile = new File(CInstallParams.buildAdapiClientConfFile(aProgramRoot));
			this.addlParamsFromXmlFile(wXmlFile, "ISO-8859-1");
		}
		catch (Exception e)
		{
			pTracer.trace(this, e);
			throw e;
		}

		pTracer.trace(this,CStringFacilities.toStringDescr(".<init>\tNbParams",this.size())) ;
	}

	//-----------------------------------------------------------
	boolean getBooleanProperty(final String aKey)
	//-----------------------------------------------------------
	{
		// Only "on", in any case, is true; a missing key defaults to "off", and any other value is
		// false.
		return getProperty(aKey,"off").equalsIgnoreCase("on");
	}

	//-----------------------------------------------------------
	boolean getKeepGenerate()
	//-----------------------------------------------------------
	{
		return getBooleanProperty(PARAM_KEEPGENERATE);
	}
		//-----------------------------------------------------------
	void setKeepGenerate( final boolean aFlag)
	//-----------------------------------------------------------
	{
		// Stores the flag as "on" or "off" so that getBooleanProperty reads it back.
		if ( aFlag) setProperty(PARAM_KEEPGENERATE,"on");
		else        setProperty(PARAM_KEEPGENERATE,"off");
	}

 }
