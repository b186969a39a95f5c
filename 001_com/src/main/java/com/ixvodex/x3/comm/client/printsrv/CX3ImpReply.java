/*
 * Holds the result of one print-server order on top of the generic CCommReply value. It stores the
 * order id and label, a report state, a report length and an optional list of struct properties.
 * Request classes fill it while reading replies through setReportState, setReportLength and
 * addProperty. The describe methods render the state, then each property on its own line, for both
 * strings and trace buffers. The properties list stays null until the first addProperty, and
 * hasProperty tests exactly that.
 */
package com.ixvodex.x3.comm.client.printsrv;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.x3.comm.protocol.CStructProperty;
import com.ixvodex.x3.comm.util.CCommException;
import com.ixvodex.x3.comm.util.CCommReply;

import java.util.ArrayList;

public class CX3ImpReply extends CCommReply implements IDescriber {

    static final String LIB_PROFILEID = "IxvodexProfileId";
    static final String LIB_SPGMRESULT = "SpgmResult";
    static final String LIB_TARGETIST = "TargetIst";

    protected ITracer pTracer; 

    String pOrderLib;
  
    ArrayList<CStructProperty> pProperties;

    int	pReportState = 0;


    public CX3ImpReply(ITracer aTracer, int aOrderId, String aOrderLib) {
        super(aOrderId, 1);
        this.pTracer = aTracer;
        this.pOrderLib = aOrderLib;
    }


    public CX3ImpReply(ITracer aTracer, int aOrderId, String aOrderLib, Throwable e) {
        super(aOrderId, e);
        this.pTracer = aTracer;
        this.pOrderLib = aOrderLib;
    }

    @Override
    public StringBuilder addDescrFullInSB(StringBuilder aSB) {
        super.addDescrFullInSB(aSB);
        return aSB;
    }


    @Override
    public StringBuilder addDescrInSB(StringBuilder aSB) {
    	super.addDescrInSB(aSB);
    	CStringFacilities.addInStringDescr(aSB, "ReportState", pReportState);
        if( hasProperty()) {
            int wMax = pProperties.size();
            for( int wI = 0; wI < wMax; wI++)  {
               aSB.append( '\n');
               pProperties.get( wI).addDescrInSB( aSB);               
            }

        }
        return aSB;
    }

    @Override
    public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
        try {
            // The short trace form delegates without content and with UTF-8. A CCommException is
            // written into the buffer as its class and message instead of being propagated.
            return addDescrInTB(aTB, false, "UTF-8");
        }
        catch(CCommException e) {
            return aTB.append(e.getClass()).append(' ').append(e.getMessage());
        }
    }


    @Override
    public CTraceBuffer addDescrInTB(CTraceBuffer aTB, boolean aWithContent, String aEncoding) throws CCommException {

        super.addDescrInTB( aTB, aWithContent, aEncoding);
    	aTB.appendDescr("ReportState", pReportState);
    	if( hasProperty()) {
            int wMax = pProperties.size();
            for( int wI = 0; wI < wMax; wI++) {
               aTB.append('\n');
               pProperties.get( wI).addDescrInTB( aTB);
            }
        }

        return aTB;
    }


    void addProperty(CStructProperty aStructProperty) {
        // The list is created lazily, so a reply with no properties keeps pProperties null and
        // hasProperty returns false.
        if( pProperties == null) pProperties = new ArrayList<CStructProperty>();
        pProperties.add(aStructProperty);
    }


    public int getActionId() {
        return getOrderId();
    }



    @Override
    public int getLengthOfDescr() {
        // Reserves 128 extra characters for the state and property lines added here.
        return 128 + super.getLengthOfDescr();
    }



    /**
     * Returns the list itself, or null when nothing has been added.
     */
    public ArrayList<CStructProperty> getProperties( ) {
    	return pProperties;
    }


 	public boolean hasProperty() {
 		return pProperties != null;
 	}


    public String orderToString() {
        return pOrderLib;
    }
    
    void setReportState(int aReportState)
    {
    	pReportState = aReportState;
    }

    public int getReportState() {
		return pReportState;
	}
    
    private int pReportLength = 0;
    
    public int getReportLength() {
		return pReportLength;
	}


    public void setReportLength(int aLength)
    {
        pReportLength = aLength;
    }

    @Override
    public String toStringDescr() {
        // getLengthOfDescr only presizes the builder; the text may grow past it.
        return addDescrInSB( new StringBuilder( getLengthOfDescr())).toString();
    }


    public String toStringDescrFull() {
        return addDescrFullInSB( new StringBuilder( getLengthOfDescr())).toString();
    }

}
