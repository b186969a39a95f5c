package com.ixvodex.x3.comm.client.ixvodex.wincache;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;

import java.io.File;
import java.net.URL;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.URIResolver;
import javax.xml.transform.stream.StreamSource;

class URIResolverImpl implements URIResolver
{
	private static final String FILE = "file:///";
	
	private String pDocumentRoot;
	
    private ITracer pTracer;
	
	public URIResolverImpl(String aDocumentRoot, ITracer aTracer)
	{
		pDocumentRoot = aDocumentRoot;
		// Example: on a platform whose separator is '/', "/opt/xsl" becomes "/opt/xsl/"; a root
		// that already ends with the separator is kept as it is.
		if (!pDocumentRoot.endsWith(File.separator))
			pDocumentRoot += File.separator;

		pTracer = aTracer;
		
		if (pTracer.isTraceDebugOn()){
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendConstructorName();
			wTB.appendDescr("DocumentRoot", new String[]{pDocumentRoot});
			pTracer.trace(this,  9, wTB);
			pTracer.pushTraceBuffer(wTB);
	    }
	}

	@Override
	public Source resolve(String aHref, String aBase) throws TransformerException
	{
		try
		{
			StringBuilder wSB = new StringBuilder(128);
			wSB.append(FILE);
			wSB.append(pDocumentRoot);
			// The href is appended as given, relative to the document root, and aBase plays no
			// part in locating the file; it only appears in the trace.
			wSB.append(aHref);
			
			URL wUrl = new URL(wSB.toString());
			if (pTracer.isTraceDebugOn()){
				CTraceBuffer wTB = pTracer.popTraceBuffer();
				wTB.appendMethodName("resolve");
				wTB.appendDescr("Href", new String[]{aHref});
				wTB.appendDescr("Base", new String[]{aBase});
				wTB.appendDescr("Url",  new String[]{wUrl.toString()});
				pTracer.trace(this,  9, wTB);
				pTracer.pushTraceBuffer(wTB);
		    }
			
			return new StreamSource(wUrl.openStream());
		}
		catch (Exception e)
		{
			pTracer.trace(this,  e);
			throw new TransformerException(e);
		}
	}

	@Override
	public String toString()
	{
		StringBuilder wSB = new StringBuilder(128);
		CStringFacilities.addInStringDescr(wSB, "DocumentRoot", pDocumentRoot);
		return wSB.toString();
	}
	
}
