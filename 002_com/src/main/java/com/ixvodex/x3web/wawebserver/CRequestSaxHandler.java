package com.ixvodex.x3web.wawebserver;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.xml.CXmlAttributs;
import com.ixvodex.util.xml.CXmlException;
import com.ixvodex.util.xml.CXmlFacilities;
import com.ixvodex.util.xml.CXmlParser;
import com.ixvodex.util.xml.CXmlSaxHandler;

/**
 * Fills one CRequest by parsing an XML request string, with this object as the parser's callback
 * handler. parseXmlRequest keeps the whole string before parsing because the config and browser
 * callbacks extract their tag text from it again. startElement sends root, data, config and
 * browser elements to the matching CRequest setters. The method then reports whether the request
 * has an action definition.
 */
class CRequestSaxHandler implements CXmlSaxHandler {

    private static final String NODE_MAIN      = "RQ";
	private static final String NODE_CONFIG    = "CF";
	private static final String NODE_DATA      = "D";
	private static final String NODE_BROWSER   = "BR";
	
	static final String LIB_NB_ACTION_ATTRS   = "NbActionsAttributs";
	static final String LIB_NB_CONF_PARAMS    = "NbConfigParams";

	static final String LIB_METHOD_PARSE = "parseXmlRequest";

    /*
     * La requete entiere
     */
    private String pXmlFlow = null;

	/*
	 * Requete associee
	 */
	CRequest pRequest;
    /*
     * Gestionnaire de traces
     */
    ITracer pTracer;

	/*
	 * Constructeur
	 */
	CRequestSaxHandler(ITracer aTracer, CRequest aRequest ) {

        pTracer  = aTracer;
		pRequest = aRequest;
	}

    /*
     * Element commentaire
     */
    public void elementComment(String aContent)
    {
    }

    /**
     * Element Data
     */
    public void elementData(String aContent)
    {
    }

	/**
	 * Fin d'un element
	 */
	public void endElement(String aName) {}

	public void error(CXmlException ex)
	{
	    pTracer.trace(this, "error", ex);
	}

	/**
	 * Only traces the exception and does not rethrow it, although the signature allows it.
	 */
	public void fatalError(CXmlException ex) throws CXmlException
	{
	    pTracer.trace(this, "fatalError", ex);
	}

    /**
     * extrait le noeud
     */
	private String getNodeActionConfig()
	{
		// Reads from the whole stored request, not from the element content the parser passed in.
		return CXmlFacilities.extractXmlTagData(pXmlFlow, NODE_CONFIG);
	}
    /**
     * extrait le noeud
     */
	private String getNodeBrowserData()
	{
		return CXmlFacilities.extractXmlTagData(pXmlFlow, NODE_BROWSER);
	}

	public void localAddLineObj(Object aObject, int aLevel, String aLine)
	{
	    pTracer.trace(aObject, aLevel, aLine);
	}

    /**
	 * Lecture de la chaine XML
	 */
	boolean parseXmlRequest(String aXmlRequest) throws Exception {

		// Stays false for null or empty input: nothing is parsed, but the level 9 trace below
		// still runs.
		boolean wActionDefFound = false;

        // Execution du parseur XML
		if( aXmlRequest!=null && aXmlRequest.length() !=0 ) {

		    // Must be stored before parsing starts, because setConfig and setInfosBrowser read it
		    // during the startElement callbacks.
		    pXmlFlow = aXmlRequest;

            // Si on est pas en mode trace, utilise un ITracer null pour factoriser le parsing
		    ITracer wParserTracer;
            // Below trace level 10 the parser gets a null tracer, so its internal tracing costs
            // nothing.
            if (pTracer.traceLevelFilter(10))
            {
                wParserTracer = pTracer;
            }
            else
            {
                wParserTracer = CTracerNull.getInstance();
            }

			CXmlParser wXmlParser = new CXmlParser(wParserTracer, this);

			if (!wXmlParser.parse(aXmlRequest))
			{
			    // A false parse result is turned into the parser's own handling exception, so
			    // callers see the failure as an exception.
			    throw wXmlParser.getHandlingException();
			}
            // Read from the request after parsing, so it is true only if an RQ element set up an
            // action definition.
            wActionDefFound = pRequest.hasActionDef();
		}

	    if (pTracer.traceLevelFilter(9))
	    {
            CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName(LIB_METHOD_PARSE);
            // -1 in the trace means the request has no action definition (or, on the next line, no
            // config), which is different from a count of zero.
            wTB.appendDescr(LIB_NB_ACTION_ATTRS, pRequest.hasActionDef() ? pRequest.getActionDefSize() : -1);
            wTB.appendDescr(LIB_NB_CONF_PARAMS , pRequest.hasConfig() ? pRequest.getConfigSize() : -1);
            pTracer.trace(this, 9, wTB);
            pTracer.pushTraceBuffer(wTB);
	    }

	    return wActionDefFound;
    }
    /**
     * Allimente les conf
     */
	void setConfig(CXmlAttributs attrs, String aContent) {
		// attrs and aContent are ignored; the config text comes from the stored request string.
		pRequest.setConfig( getNodeActionConfig() );
	}

    /**
     * Allimente les infos du navigateur
     */
	void setInfosBrowser(CXmlAttributs attrs, String aContent) {
		pRequest.setInfosBrowser( getNodeBrowserData() );
	}

	/**
	 * Debut du document
	 */
	public void startDocument() { }

	/**
	 * Names are matched exactly and case-sensitively; any other element is silently ignored.
	 */
	public void startElement(String aName, CXmlAttributs attrs, String aContent)
	{
		/*
		 * Element d'action
		 */
		if (aName.equals(NODE_MAIN))
		{
			pRequest.initRequestAttributs(attrs);
		}
		/*
		 * Element de donnee
		 */
		else if (aName.equals(NODE_DATA))
		{
			pRequest.initDataNode(attrs, aContent);
		}
		/*
		 * Element de configuration
		 */
		else if (aName.equals(NODE_CONFIG))
		{
			setConfig(attrs, aContent);
		}
		/*
		 * Element d'information sur le navigateur
		 */
		else if (aName.equals(NODE_BROWSER))
		{
			setInfosBrowser(attrs, aContent);
		}
	}

    public void warning(CXmlException ex) { }
}
