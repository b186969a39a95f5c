package com.ixvodex.x3.comm.client.ixvodex.wincache;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3web.generator.util.CGeneratorX3Entity;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.net.URL;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

class EntityResolverImpl implements EntityResolver
{
	private static final String FILE = "file:///";
	private static final String LANG_ALL = "ALL";
	private String pEntityRoot;
	private String pAdapiApplication;
	private ITracer pTracer;
	
	public EntityResolverImpl(String aEntityRoot, ITracer aTracer)
	{
		// Example: on a platform whose separator is a backslash, "C:\data\APP\" becomes
		// "C:/data/APP", which gives root "C:/data/" and application "APP". An empty path fails at
		// charAt(-1), and a path with no '/' gives an empty root with the whole string as the
		// application.
		aEntityRoot = aEntityRoot.replace(File.separatorChar, '/');
		if (aEntityRoot.charAt(aEntityRoot.length() - 1) == '/')
		{
			aEntityRoot = aEntityRoot.substring(0, aEntityRoot.length() - 1);
		}
		
		int wPos = aEntityRoot.lastIndexOf('/');
		pEntityRoot = aEntityRoot.substring(0, wPos + 1);
		pAdapiApplication = aEntityRoot.substring(wPos + 1);
		pTracer = aTracer;

		if (pTracer.isTraceDebugOn()){
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendConstructorName();
			wTB.appendDescr("EntityRoot", new String[]{pEntityRoot});
			wTB.appendDescr("AdapiApplication", new String[]{pAdapiApplication});
			pTracer.trace(this,  9, wTB);
			pTracer.pushTraceBuffer(wTB);
	    }
	}

	@Override
	public InputSource resolveEntity(String aPublicId, String aSystemId) throws SAXException, IOException
	{
		try
		{
			String wPi = aPublicId;
			if (wPi == null)
				return new InputSource(new StringReader(""));
			// Only the first four characters are tested with isX3Kind, and ids shorter than that
			// are tested whole; the same prefix becomes the kind directory in the URL.
			if (wPi.length() > 4)
				wPi = wPi.substring(0, 4);
			if (!CGeneratorX3Entity.isX3Kind(wPi)){ 
				return new InputSource(new StringReader(""));
			}
			String wFileName = extractFileName(aSystemId);
			StringBuilder wSB = new StringBuilder(128);
			wSB.append(FILE);
			wSB.append(pEntityRoot);
			// Example: a public id "ABCD,FRA,APP2" whose prefix isX3Kind accepts gives application
			// "APP2", lang "FRA" and kind "ABCD"; with "ABCD" alone, the result is the default
			// application and lang "ALL".
			wSB.append(getAdapiApplication(aPublicId));
			wSB.append('/');
			wSB.append("GEN");
			wSB.append('/');
			wSB.append(getLang(aPublicId));
			wSB.append('/');
			wSB.append(wPi);
			wSB.append('/');
			wSB.append(extractFileName(aSystemId));
			
			URL wUrl = new URL(wSB.toString());
			
			if (pTracer.isTraceDebugOn()){
				CTraceBuffer wTB = pTracer.popTraceBuffer();
				wTB.appendMethodName("resolveEntity");
				wTB.appendDescr("PublicId", new String[]{aPublicId});
				wTB.appendDescr("FileName", new String[]{wFileName});
				wTB.appendDescr("Url", new String[]{wUrl.toString()});
				pTracer.trace(this,  9, wTB);
				pTracer.pushTraceBuffer(wTB);
		    }
			
			// The opened stream is handed to the parser, which reads the entity content from it.
			return new InputSource(wUrl.openStream());
		}
		catch (Throwable e)
		{
			pTracer.trace(this,  e);
			throw new SAXException(e.getLocalizedMessage());
		}
	}

	/**
	 * Returns the text after the second comma of the full public id, or the application taken from
	 * the constructor path when there is no second comma.
	 */
	private String getAdapiApplication(String aPublicId)
	{
		int wPosA = aPublicId.indexOf(',');
		if (wPosA > -1)
		{
			wPosA++;
			int wPosB = aPublicId.indexOf(',', wPosA);
			if (wPosB > -1)
			{
				wPosB++;
				return aPublicId.substring(wPosB);
			}
		}
		return pAdapiApplication;
	}
	
	/**
	 * Returns the text between the first and second commas, or everything after the first comma
	 * when there is only one, or "ALL" when there is none.
	 */
	private String getLang(String aPublicId)
	{
		int wPosA = aPublicId.indexOf(',');
		if (wPosA > -1)
		{
			wPosA++;
			int wPosB = aPublicId.indexOf(',', wPosA);
			if (wPosB > -1)
				return aPublicId.substring(wPosA, wPosB);
				
			return aPublicId.substring(wPosA);
		}
		return LANG_ALL;
	}

	/**
	 * Example: "a/b/c.ent" gives "c.ent". Without any '/', a descriptive string is returned
	 * instead, and that string becomes the last URL segment.
	 */
	private String extractFileName(String aPath)
	{
		int wPos = aPath.lastIndexOf('/');
		if (wPos > -1)
			return aPath.substring(wPos + 1);
		return CStringFacilities.toStringDescr("cant extract file name from", aPath);
	}
	
	@Override
	public String toString()
	{
		StringBuilder wSB = new StringBuilder(128);
		CStringFacilities.addInStringDescr(wSB, "EntityRoot", pEntityRoot);
		return wSB.toString();
	}
	
}
