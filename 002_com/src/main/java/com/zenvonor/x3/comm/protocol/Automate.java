/*
 * Runs a client-side protocol state machine: for an IIxvodexClient the constructor loads the state
 * table for its protocol number and enters the start state, and every later move goes through
 * setState. Read segments are first passed to the comm client and then advance the state, written
 * segments advance it directly, and changeState follows a named condition. Exceptions accumulate
 * in a list until resetException, and outgoing segments are queued on the attached connection.
 */
package com.zenvonor.x3.comm.protocol;

import com.ixvodex.x3.comm.protocol.CSegment;
import com.ixvodex.x3.comm.util.CCommException;
import com.ixvodex.x3.comm.util.ICommClient;
import com.zenvonor.x3.comm.protocol.client.IIxvodexClient;
import com.zenvonor.x3.comm.protocol.client.IConnection;
import com.zenvonor.x3.comm.protocol.client.IX3Connection;

import java.util.ArrayList;
import java.util.List;

public class Automate implements IAutomate
{
    private final ICommClient commClient; 

    /**
     * Set only by setConnection, and only with an IX3Connection; askWriteSegment needs it set
     * first.
     */
    private IX3Connection connection;
    
    List<Exception> listException;

    /** la table des etats possible dans le contexte de l'automat */
    private CListOfState listState = null;
 
    private State state = null;

    /**
     * @param aCommClient
     * @throws CCommException 
     */
    public Automate( ICommClient aCommClient ) throws CCommException {
        super();
        
        this.commClient = aCommClient;
        
        this.listException = new ArrayList<Exception>();
        
        // State lists are loaded only for IIxvodexClient clients. For any other client listState
        // stays null when the start state is read below.
        if( aCommClient instanceof IIxvodexClient){
        	listState = CListOfState.getListOfState(aCommClient.getRemoteProtocolNum(),IIxvodexClient.class);
        }

        this.setState( listState.getStartState() );
    }

    @Override
	public void addException( Exception aThrow ) {
        listException.add( aThrow );
    }

    
    @Override
	public void askWriteSegment( CSegment aSegment ) {
        connection.addSegmentToWrite( aSegment );
    }

    @Override
	public void changeState( String condition ) throws CCommException {
        // If getNext returns null for this condition, setState throws CCommException code 40 and
        // the current state is kept.
        setState( state.getNext( condition ) );
        
    }
    
    
    @Override
	public ICommClient getCommClient() {
        return commClient;
    }

    @Override
	public IConnection getConnection() {
        return connection;
    }


    @Override
	public List<Exception> getListException() {
        return listException;
    }
    
    public CListOfState getListState() {
        return listState;
    }

    @Override
	public int getProtocolNum() {
        return commClient.getRemoteProtocolNum();
    }

    @Override
	public State getState() {
        return state;
    }


    @Override
	public boolean isHasException() {
        // True once any exception has been added, until resetException clears the list.
        return !(listException.size() == 0);
    }



    @Override
	public boolean isTraceOn() {
        return true;
    }

    @Override
    public void releaseRefs() {
    
        // Drops the state, connection and state table; changeState and setWrittenSegment need a
        // current state, so they must not be called afterwards.
        state = null;
        
        connection = null;
        
        listState = null;
    }


    @Override
	public void resetException() {
        listException.clear();
    }


    @Override
	public void setConnection( IConnection aConnect ) {

        // Any other kind of connection is ignored and the previous one is kept.
        if( aConnect instanceof IX3Connection ) {
            this.connection = (IX3Connection) aConnect;
        }
    }

    public void setReadedException( Exception aExec ) throws CCommException {

        new CCommException( -2, aExec );
    
        this.commClient.listenException( aExec );
    }


    public void setReadedSegment( CSegment aSegment ) throws CCommException {
    	// Tracing runs only when the system property debug.x3client is exactly "yes".
    	if(System.getProperty("debug.x3client") != null  && System.getProperty("debug.x3client").equals("yes")){
    		
	        	System.out.println("Read"); 
	    		System.out.println("--->segment length"+aSegment.getStreamLength()  );
	    		System.out.print("--->segment content :"+aSegment.getStream()  );
	    		for (int i =0 ; i < aSegment.getStream().length;i++){
	    			System.out.print(aSegment.getStream()[i]  );
	    		}
	    	System.out.println()	;
    	}

        // The client sees the segment before the state moves, and the move is skipped when no
        // state is set.
        this.commClient.listenSegment( aSegment );
        
        if (this.state != null)
        	setState(this.state.getNext());
    }


	public void setState( State vstate) throws CCommException {
        
        if (vstate == null){
        	// A null target is rejected before any change, so the old state stays current and
        	// names itself in the message.
        	throw new CCommException(40,"can't find next state from automate OLD=["+this.state.getName()+"]");
        }
        

        if(System.getProperty("debug.x3client") != null  && System.getProperty("debug.x3client").equals("yes")){
        		if (this.state != null)
    	        	System.out.println("old state "+this.state.getName());
    	        	// Printed whenever debug is on, while the old state name above needs a
    	        	// previous state.
    	        	System.out.println("new state "+vstate.getName());
        }
        this.state = vstate;
        
        
 
    }


    @Override
	public void setWaitState() {
    }


    public void setWrittenSegment( CSegment aSegment ) throws CCommException {
    	    	
    	if(System.getProperty("debug.x3client") != null  && System.getProperty("debug.x3client").equals("yes")){

	    		System.out.println("Write");
	    		System.out.println("--->segment length"+aSegment.getStreamLength()  );
	    		System.out.print("--->segment content : "+aSegment.getStream()  );
	    		for (int i =0 ; i < aSegment.getStream().length;i++){
	    			System.out.print(aSegment.getStream()[i]  );
	    		}
	    		System.out.println();
    	}
	
        // Each written segment advances to the state returned by getNext() with no condition.
        setState(state.getNext());
  
    }

}
