/*
 * Builds and caches the state tables of the protocol automaton. getListOfState looks up a static
 * map keyed by client kind and protocol number and, on a miss, creates a table whose constructor
 * calls load to read an XML definition from the classpath. load turns each segment element into a
 * State, stores it by name in a sorted map and keeps the one marked as start, which Automate reads
 * through getStartState.
 */
package com.zenvonor.x3.comm.protocol;

import com.ixvodex.util.xml.CDomException;
import com.ixvodex.util.xml.CDomFacilities;
import com.ixvodex.x3.comm.protocol.defs2.CProtocolDefLoader;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CListOfState {

	private final String commClientkind;
	private final Map<String,State> listState = new TreeMap<String,State>();
	private State startState ;
	
	/**
	 * Created on the first getListOfState call and shared by all instances; entries are only
	 * added, never removed.
	 */
	private static Map<String,CListOfState> sMapOfListState ;


	/**
	 * @param protocolNum
	 * @param aCommClient
	 * @return
	 */
	public static CListOfState getListOfState(final int protocolNum, Class<?> aCommClient){
		
		// The class's simple name is the client kind, so IIxvodexClient.class gives
		// "IIxvodexClient".
		return getListOfState( protocolNum, aCommClient.getSimpleName() );
	}
	
    /**
     * Returns the cached list of states for the client kind and protocol number, loading it on first use.
     * 
     * @param protocolNum
     * @param aCommClient
     * @return
     */
    public static CListOfState getListOfState( final int protocolNum, String aCommClient ) {
    	
    	if (sMapOfListState == null){
    		sMapOfListState = new  TreeMap<String,CListOfState> ();
    	}
    	
    	// For example, kind IIxvodexClient with protocol 5 gives the key "IIxvodexClient+5".
    	String mapKey = aCommClient+"+"+protocolNum;
    	
    	CListOfState wListState = sMapOfListState.get(mapKey );
    	
    	// A cache hit returns the same instance, so each key loads its table once.
    	if(wListState == null ){
    		wListState = new CListOfState(protocolNum, aCommClient);
    		sMapOfListState.put(mapKey, wListState );
    	}
        
        

        return  wListState;
    }

    /**
     * @param protocolNum
     * @param aCommClientkind
     */
    private CListOfState(final int protocolNum, String aCommClientkind) {

        // The protocol number only separates cache entries; load picks the file by client kind
        // alone.
        this.commClientkind = aCommClientkind;
        
        load();
    }

    /**
     * @param name
     * @return
     */
    public State findState( String name ){

        // Returns null for a name not defined in the file.
        return listState.get(name);
    }

    /**
     * remonte le state precisé avec l'attribut "start"
     * @return
     */
    public State getStartState(){

        return startState;
    }

	/**
	 * Reads the automate definition of the client kind and builds its states.
	 */
	public void load(){
	      
        Document wDocument;
        try {
    		ClassLoader cl = CProtocolDefLoader.class.getClassLoader();
    		
            // For example, kind IIxvodexClient reads automate/IIxvodexClient.properties. Despite the
            // extension, the content is parsed as XML.
            InputStream input = cl.getResourceAsStream("com/ixvodex/x3/comm/protocol/defs2/prop/automate/" +this.commClientkind+".properties");
            InputStreamReader readerStream = new InputStreamReader(input );
            BufferedReader wReader= new BufferedReader(readerStream);
            StringBuilder buffer = new StringBuilder();
            String line ="";
            
            // Lines are appended without their line breaks, so the whole XML text is parsed as one
            // line.
            while (line!=null){
            	line = wReader.readLine();
            	if (line !=null){
            		buffer.append(line);
            	}
            }
            
         	wDocument = CDomFacilities.getDocument(buffer.toString());
         	 
            Element rootElement = wDocument.getDocumentElement();

            NodeList wnodeList = rootElement.getElementsByTagName ("segment");
            for ( int i = 0; i < wnodeList.getLength(); i++){
               Node item = wnodeList.item( i );
               if (item instanceof  Element){
               	Element elem = (Element)item;
               	
	            	String name = null;
	            	String  nextNode = null;
	            	IState.ESTATE state =null;
	            	String start = null;
	            	IState.SEGMENTKIND segKind= null;
	            	String itemStr = null;
            		NodeList wItems = elem.getElementsByTagName( "name" );
           
            		// Each child tag uses only its first occurrence inside the segment; a missing
            		// tag leaves its value null.
            		if( wItems.getLength() >= 1 ) {
            			itemStr  = wItems.item( 0 ).getTextContent();
            			name  =  itemStr;
            		}
            		wItems = elem.getElementsByTagName( "next" );
            		if( wItems.getLength() >= 1 ) {
            			itemStr  = wItems.item( 0 ).getTextContent();
            			nextNode  =  itemStr; 
            		}
            		wItems = elem.getElementsByTagName( "state" );
            		if( wItems.getLength() >= 1 ) {
            			itemStr  = wItems.item( 0 ).getTextContent();
            			if(itemStr != null){
            				state = IState.ESTATE.getState( itemStr );   		
            			}
            		}
            		wItems = elem.getElementsByTagName( "start" );
            		if( wItems.getLength() >= 1 ) {
            			// Only the presence of a start tag matters, not its text; when several
            			// segments have one, the last read becomes the start state.
            			itemStr  = wItems.item( 0 ).getTextContent();
            			start  =  itemStr;
            		}
            		wItems = elem.getElementsByTagName( "segKind" );
            		if( wItems.getLength() >= 1 ) {
            			itemStr  = wItems.item( 0 ).getTextContent();
            			
            			if(itemStr != null){
            				segKind= IState.SEGMENTKIND.getKind( itemStr );
            			}
            		}
            		
	
	            	        	
            		// segKind supplies the factory, so a segment without a segKind tag throws
            		// here, the catch below prints it and the segments after it are not loaded.
            		State wstate = new State(this, name , state, segKind, segKind.getFactory(), nextNode);
	            	
	            	if(start !=null){
	            		startState = wstate ;
	            	}
            		         	
		            	// A repeated name replaces the earlier State in the map.
		            	listState.put(name, wstate);
                
               }
            }

        } catch (CDomException e) {
       	 
			// Errors are only printed: a missing resource or bad XML leaves the table empty or
			// partial and the start state null.
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * @param startState
     */
    public void setStartState( State startState ) {

        // Replaces the start state chosen by load.
        this.startState = startState;
    }

}
