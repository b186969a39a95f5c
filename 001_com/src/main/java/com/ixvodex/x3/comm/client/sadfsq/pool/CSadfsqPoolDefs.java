/*
 * Parses an XML string of pool definitions into a document kept in pDefsDoml, then gives the
 * owning pool access to it: the whole document, its "entries" elements, and text forms for
 * descriptions and traces. Parsing runs in the constructor, so a document is held from
 * construction until dispose clears it, and hasConfigDocument reports which of these is the case.
 * Both the showable text and the level-9 trace dump import the stored root element into a second
 * document and mask every "password" and "ospassword" element there, so those values appear as
 * "***".
 */
package com.ixvodex.x3.comm.client.sadfsq.pool;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.util.CException;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.xml.CLDomDocument;
import com.ixvodex.util.xml.CLDomElement;
import com.ixvodex.util.xml.CLDomNode;
import com.ixvodex.util.xml.CLDomNodeList;
import com.ixvodex.util.xml.CLDomOutputFormat;
import com.ixvodex.util.xml.CLDomParser;
import com.ixvodex.util.xml.CXmlFormater;

import java.util.Iterator;

public class CSadfsqPoolDefs extends CPoolObjectBase
{
	static final String LABEL_PATH = "fileconfigpath";
	public static final String TAG_POOL = "pool";
	/**
	 * Tag of the elements that getPoolEntriesDefs returns and that both description methods count.
	 */
	public static final String TAG_ENTRIES = "entries";

	static final String FILE_NAME_PREFIX = "adxpoolconfig_";
	static final String FILE_NAME_SUFFIX = ".xml";
	
	static final String LIB_NBENTRIES = "nbEntries";
	static final String LIB_HASCONFIG = "hasConfigDoc";
	static final String LIB_ENTRIESID = "entriesId";

	static final String LIB_METHOD_INITCONF = "initialiseConfig";
	static final String LIB_METHOD_TRACEDUMP = "traceDump";
	static final String LIB_METHOD_ADD = "addOnePoolEntriesDef";
	static final String LIB_METHOD_REMOVE = "removeOnePoolEntriesDef";
	static final String LIB_METHOD_UPDATE = "updatePoolEntriesDef";
	static final String LIB_METHOD_SAVECONF = "saveConfig";

	/**
	 * Parsed definitions; null only after dispose, which is exactly what hasConfigDocument tests.
	 */
	CLDomDocument pDefsDoml = null;
	
	//----------------------------------------------------------------------------
	public CSadfsqPoolDefs( CPoolObjectBase aFather, String aId, String aXmlPoolDefs ) throws CException
	{
		super( aFather, buildObjectBaseId( aId, CSadfsqPoolDefs.class  )  );
		
		// Parsing happens during construction, so a CException from it aborts the constructor
		// before traceEndConstructor runs.
		initDefsDom( aXmlPoolDefs );
		
		traceEndConstructor();
	}	

	//----------------------------------------------------------------------------------------------
	public StringBuilder addDescrInSB( StringBuilder aSB )
	{
		super.addDescrInSB( aSB );
		CStringFacilities.addInStringDescr( aSB, LIB_HASCONFIG, hasConfigDocument() );
		
		// The entry count is added only while a document is held, and any exception from counting
		// becomes the described value, so building a description does not throw.
		if( hasConfigDocument() )
		{
			try
			{
				CStringFacilities.addInStringDescr( aSB, LIB_NBENTRIES, ( getDefsDom().getElementsByTagName( CSadfsqPoolDefs.TAG_ENTRIES ).getLength() ) );
			}
			catch( Exception e ) 
			{ 
				CStringFacilities.addInStringDescr( aSB, LIB_NBENTRIES, CException.eMiniInString( e ) );
			}
		}
		return aSB;
	}
	
	//----------------------------------------------------------------------------------------------
	public CTraceBuffer addDescrInTB( CTraceBuffer aTB )
	{
		super.addDescrInTB( aTB );
		aTB.appendDescr( LIB_HASCONFIG, hasConfigDocument() );

		
		if( hasConfigDocument() )
		{
			try
			{
				aTB.appendDescr( LIB_NBENTRIES, ( getDefsDom().getElementsByTagName( CSadfsqPoolDefs.TAG_ENTRIES ).getLength() ) );
			}
			catch( Exception e ) 
			{ 
				// The error text is wrapped in a one-element array here, while the count above is
				// passed as a plain int.
				aTB.appendDescr( LIB_NBENTRIES, new String[] { CException.eMiniInString( e ) } );
			}
		}

		return aTB;
	}

	//----------------------------------------------------------------------------
	void dispose()
	{
		// After this call hasConfigDocument returns false, and the methods that dereference
		// getDefsDom without a check must not be used.
		pDefsDoml = null;
	}
		
	//----------------------------------------------------------------------------
	CSadfsqPool getFatherPool()
	{
		// The father is cast without a check, so this works only when the father base is a
		// CSadfsqPool.
		return ( CSadfsqPool )getFatherBase();
	}
	
	//----------------------------------------------------------------------------
	CLDomNodeList getPoolEntriesDefs()
	{
		// Requires a held document, because getDefsDom is dereferenced directly.
		return getDefsDom().getElementsByTagName( CSadfsqPoolDefs.TAG_ENTRIES );
	}

	//----------------------------------------------------------------------------
	CLDomDocument getDefsDom()
	{
		return pDefsDoml;
	}

	//----------------------------------------------------------------------------------
	String getShowableDefs()
	{
		CLDomDocument wDef = new CLDomDocument( pTracer );
		// The stored root element is imported into a fresh document, and masking is applied to
		// that document rather than to pDefsDoml.
		CLDomNode wDefRootNode = wDef.importNode( (CLDomNode)getDefsDom().getDocumentElement(), true );
		wDef.appendChild( wDefRootNode );
		maskTextOfAllElmt( wDef, "password" );
		maskTextOfAllElmt( wDef, "ospassword" );		
		
		return wDef.serialize( CLDomOutputFormat.getOutputFormatForSubTree() );
	}
	
	//----------------------------------------------------------------------------------
	private void maskTextOfAllElmt( CLDomDocument aDoc, String aTagName )
	{
		// An empty list leaves the document as it is; list items that are null are skipped.
		CLDomNodeList wNodeList = aDoc.getAllSubNodesByTagName( aTagName );
		
		if ( wNodeList.getLength() > 0 )
		{
			Iterator<CLDomNode> wElmts = wNodeList.iterator();
			while ( wElmts.hasNext() ) 
			{
				CLDomElement wLDomElement = ( CLDomElement ) wElmts.next();
				if ( wLDomElement != null )
				{
					// The whole text is replaced by a fixed "***", so the masked output does not
					// reveal the length of the original value.
					wLDomElement.setText( "***" );
				}
			}
		}
	}
	
	//----------------------------------------------------------------------------
	boolean hasConfigDocument()
	{
		return pDefsDoml != null;
	}
	
	
	//----------------------------------------------------------------------------
	boolean hasFatherPool()
	{
		return hasFather();
	}
	
	//----------------------------------------------------------------------------------------------
	private void initDefsDom( String aXmlPoolDefs ) throws CException
	{
		//! Chargement des définitions XML du pool.
		//-------------------------------------------------------------
		CLDomParser wDomParser = new CLDomParser( getTracer() );
		setDefsDom( wDomParser.parse( aXmlPoolDefs ) );
	}

	//----------------------------------------------------------------------------
	private void setDefsDom( CLDomDocument aConfigDocument )
	{
		pDefsDoml = aConfigDocument;
	}

	//----------------------------------------------------------------------------
	void traceDump()
	{
		traceDump( pDefsDoml );
	}		
	
	//----------------------------------------------------------------------------
	private void traceDump( CLDomDocument aDoc )
	{
		// The copy, formatting and dump are built only when level 9 passes the filter, which
		// avoids the cost at lower levels.
		if ( pTracer.traceLevelFilter( 9 ) )
		{
			CLDomDocument wMasked = new CLDomDocument( pTracer );
			wMasked.appendChild( wMasked.importNode( (CLDomNode)aDoc.getDocumentElement(), true ) );
			maskTextOfAllElmt( wMasked, "password" );
			maskTextOfAllElmt( wMasked, "ospassword" );
			// The buffer is borrowed from the tracer and handed back after tracing, so pop and
			// push must stay paired.
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName( LIB_METHOD_TRACEDUMP );
			wTB.append( "\n" );
			wTB.append( "-------------------------------------------------------------\n" );
			// The header shows the id of the stored document, while the formatted XML and the dump
			// below come from the masked copy.
			wTB.append( aDoc.getNodeJavaId() );
			wTB.append( "\n" );
			wTB.append( "-------------------------------------------------------------\n" );
			wTB.append( new CXmlFormater().format( wMasked.serialize() ) );
			wTB.append( "\n" );
			wTB.append( "-------------------------------------------------------------\n" );
			wTB.append( wMasked.dump() );			
			wTB.append( "\n" );
			wTB.append( "-------------------------------------------------------------\n" );
			pTracer.trace( this, 9, wTB );
			pTracer.pushTraceBuffer( wTB );
		}
	}	
}
