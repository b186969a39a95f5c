package com.ixvodex.x3.comm.client.ixvodex.adapi;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.x3.comm.protocol.CStructIst;

/**
 * This class is handled through composition by a class implementing IAdapiModifiable,
 *  it handle modify of value depending on the implementation, initialisation of the value  
 */
public abstract class CAdapiModifier implements IAdapiModifier {
    
	/** Manage a force modification valuation */
	protected boolean pDone;

	/** Manage erroneous way to modify a value */
	public String pLogicalErrMess = null;

	/**
	 * Read by both getMultipleModification and hasMultipleModification, which always return the
	 * same value.
	 */
	protected boolean pMultipleModification = false;

	/** Logger */
	protected ITracer pTracer;

	/**
	 * Constructeur.
	 * @param aTracer Traceur.
	 */
	public CAdapiModifier(ITracer aTracer) {
		pTracer = aTracer;
	}

	/**
	 * Re-validation on a LPI
	 * @return true if sucessful.
	 */
	public boolean done() {
		// Reports pDone as set by the implementation; this class never sets it.
		return pDone;
	}

	/**
	 * gets error message logical
	 * @return message of error.
	 */
	public String getLogicalErrMess() {
		return pLogicalErrMess;
	}

    /**
     * 
     * @return true if capability is multiselection
     */
    public boolean getMultipleModification() {
        return pMultipleModification;
    }

    
    /**
     * Indicates if a logical error message is set.
     * @return true if a logical error message exists
     * @see com.ixvodex.x3.comm.client.ixvodex.adapi.IAdapiModifier#hasLogicalErrMess()
     */
    public boolean hasLogicalErrMess() {
        return pLogicalErrMess != null;
    }

    /**
     * Indicates if the capability is multiselection.
     * @return true if capability is multiselection
     */
    public boolean hasMultipleModification() {
        return pMultipleModification;
    }
    
    /**
     * Initialisation of a new value. This value must have been previously initialized on the node mutator of interface IAdapiModifiable.
     * @param aStructIst Node of a X3 message protocol.
     * @param aModifiable Composition Class containt a field and its way to modify.
     * @return true of sucessful.
     */
    public abstract boolean setAdapiModifiable(CStructIst aStructIst, IAdapiModifiable aModifiable) ;

    /**
     * Mise à jour du message d'erreur logique.
     * @param aLogicalErrMess Error logical message in the value protocol X3 ERROR
     */
    public void setLogicalErrMess(String aLogicalErrMess) {

		// Traces only when level 1 passes the filter. The buffer taken with popTraceBuffer is
		// handed back with pushTraceBuffer after use, so keep the two calls paired.
		if(pTracer.traceLevelFilter(1)) {

		    CTraceBuffer wTB = pTracer.popTraceBuffer();
		    wTB.appendMethodName("setLogicalErrMess");
			wTB.appendDescr("LogicalErrMess",new String[] {aLogicalErrMess});
			pTracer.trace(this, 1, wTB);
		    pTracer.pushTraceBuffer(wTB);
		}

        // Passing null clears the error, after which hasLogicalErrMess returns false.
        pLogicalErrMess = aLogicalErrMess;
    }
}
