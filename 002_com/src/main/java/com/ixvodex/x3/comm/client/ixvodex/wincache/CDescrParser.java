/*
 * Parses an XML string into a DOM Document with a DocumentBuilderFactory whose options the setters
 * change, and records how long the parse took. Each getXmlDom call creates a new DocumentBuilder
 * and installs an entity resolver on it: an EntityResolverImpl rooted at the given path, or,
 * without a path, a resolver that returns empty input for every entity. It also installs an
 * ErrorHandlerImpl, which only traces. Any failure comes out as a CDomException with
 * CANT_PARSE_XML. The factory and the timer are fields, so their state is shared across all calls
 * on one instance.
 */
package com.ixvodex.x3.comm.client.ixvodex.wincache;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.CTraceTimer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.x3web.generator.util.CDomException;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class CDescrParser 
{
	/**
	 * Returning empty input for every external DTD or entity means nothing outside the string is
	 * read when no entity path is given.
	 */
	private static final EntityResolver EMPTY_ENTITY_RESOLVER = new EntityResolver()
	{
		@Override
		public InputSource resolveEntity(String aPublicId, String aSystemId)
		{
			return new InputSource(new StringReader(""));
		}
	};
	private DocumentBuilderFactory pBuilderFactory;
	private ITracer pTracer;
	private CTraceTimer pTimerDom;
	private double pDurationDom;
	private double pDurationTransformer;
	private double pDurationGetMarkup;
	
	public CDescrParser(ITracer aTracer)
	{
		pBuilderFactory = DocumentBuilderFactory.newInstance();
		pTracer = aTracer;
		pTimerDom = new CTraceTimer();
		pDurationDom = 0;
		pDurationTransformer = 0;
		pDurationGetMarkup = 0;
	}
	

	public double getDurationDom()
	{
		return pDurationDom;
	}

	
	public double getDurationGetMarkup()
	{
		return pDurationGetMarkup;
	}

	public double getDurationTransformer()
	{
		return pDurationTransformer;
	}

	/**
	 * Same as passing a null entity path, so every external entity resolves to empty content.
	 */
	public Document getXmlDom(String aXmlFlow) throws CDomException {
		return getXmlDom(aXmlFlow, null);
	}
    public Document getXmlDom(String aXmlFlow, String aEntityPath) throws CDomException
    {
        if (pTracer.isTraceDebugOn()){
        	CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName("getXmlDom");
            wTB.appendDescr("XmlFlowSize ", (aXmlFlow != null) ? aXmlFlow.length() : -1);
            wTB.appendDescr("WithEntityResolver", (aEntityPath != null));
            
            pTracer.trace(this,  9, wTB);
            pTracer.pushTraceBuffer(wTB);
        }
        try
        {
            // The timer is reset before it starts so the duration covers only this parse; when
            // parsing fails, pDurationDom keeps the value from the previous call.
            pTimerDom.reset();
            pTimerDom.start();
            DocumentBuilder wDocBuilder = pBuilderFactory.newDocumentBuilder();

            if (aEntityPath != null){
            	wDocBuilder.setEntityResolver(new EntityResolverImpl(aEntityPath, pTracer));
            }else{
            	wDocBuilder.setEntityResolver(EMPTY_ENTITY_RESOLVER);
            }

            // A null aXmlFlow makes the StringReader constructor throw, and the catch below turns
            // that into a CDomException as well.
            InputSource wSource = new InputSource(new StringReader(aXmlFlow));
            wDocBuilder.setErrorHandler(new ErrorHandlerImpl(pTracer));
    	
            Document wDocument = wDocBuilder.parse(wSource);
            pTimerDom.stop();
            pDurationDom = pTimerDom.getDuration();

        

    		return wDocument;
        }
        catch (Exception e)
        {
        	pTracer.trace(this,  "getXmlDom",  e);
        	// Only the exception's toString text is carried into the CDomException; its stack is
        	// kept only in the trace.
        	throw new CDomException(CDomException.CANT_PARSE_XML, e.toString());

        }
        
    }
    
    /**
     * These setters change the shared factory, so they affect only builders that later getXmlDom
     * calls create.
     */
    public void setNamespaceAware(boolean awareness){
    	pBuilderFactory.setNamespaceAware(awareness);
    }
    public void setIgnoringComments(boolean ignoreComments){
    	pBuilderFactory.setIgnoringComments(ignoreComments);
    }
    public void setIgnoringElementContentWhitespace(boolean whitespace){
    	pBuilderFactory.setIgnoringElementContentWhitespace(whitespace);	
    }
    public void setExpandEntityReferences(boolean expandEntityRef){
    	pBuilderFactory.setExpandEntityReferences(expandEntityRef);    	
    }
}
