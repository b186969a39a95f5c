/*
 * Keeps one process-wide table from service keys to services, reached through getRegistrar, and
 * tells registered listeners whenever an entry is added or removed. The public register,
 * unregister and lookup overloads wrap a string id, optionally with a web app, into a
 * CX3WebServiceId and pass it to one private method each. A duplicate register or an unknown
 * unregister traces an error and throws; otherwise the table is changed first and the listeners
 * are called afterwards. Tracing goes through the tracer set by initRegistrar and is skipped while
 * none is set or debug tracing is off.
 */
package com.ixvodex.x3web.bus;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CObject;
import com.ixvodex.util.CStringFacilities;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class CX3WebServiceRegistrar extends CObject {

	private static final String LABEL_SIZE = "NbServices"; //$NON-NLS-1$
	private static final String LABEL_NBLISTENERS = "NbListeners"; //$NON-NLS-1$
	private static final String LABEL_HASTRACER = "hasTracer"; //$NON-NLS-1$
	private static final String LABEL_HASTRACEROPENED = "hasTracerOpened"; //$NON-NLS-1$
	private static final String MESS_EXIST = "X3WebService [%s] already exists"; //$NON-NLS-1$
	private static final String MESS_UNKNOWN = "X3WebService [%s] is unknown"; //$NON-NLS-1$

	/**
	 * Created when the class loads, so getRegistrar never returns null; initRegistrar only
	 * attaches a tracer and may be called later.
	 */
	private static CX3WebServiceRegistrar sRegistrar = new CX3WebServiceRegistrar();

	public static CX3WebServiceRegistrar getRegistrar() {
		return sRegistrar;
	}

	public static void initRegistrar(ITracer aTracer) throws Exception {
		sRegistrar.setTracer(aTracer);
	}

	/**
	 * Lookups depend on the equals and hashCode of CX3WebServiceId, because each public call
	 * builds a new key object rather than reusing a stored one.
	 */
	private Hashtable<CX3WebServiceId, IX3WebService> pServices = new Hashtable<CX3WebServiceId, IX3WebService>();

	/**
	 * Duplicates are allowed: adding the same listener twice makes it notified twice, and
	 * removeServiceListner takes out only its first occurrence.
	 */
	private List<IX3WebServiceListener> pListeners = new ArrayList<IX3WebServiceListener>();

	private CX3WebServiceRegistrar() {
		super("ServiceRegistrarSingleton"); //$NON-NLS-1$
	}

	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB) {
		CStringFacilities.addInStringDescr(aSB, LABEL_SIZE, this.pServices.size());
		CStringFacilities.addInStringDescr(aSB, LABEL_NBLISTENERS, this.pListeners.size());
		CStringFacilities.addInStringDescr(aSB, LABEL_HASTRACER, this.hasTracer());
		CStringFacilities.addInStringDescr(aSB, LABEL_HASTRACEROPENED, this.hasTracerOpened());
		return aSB;
	}

	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		aTB.appendDescr(LABEL_SIZE, this.pServices.size());
		aTB.appendDescr(LABEL_NBLISTENERS, this.pListeners.size());
		aTB.appendDescr(LABEL_HASTRACER, this.hasTracer());
		aTB.appendDescr(LABEL_HASTRACEROPENED, this.hasTracerOpened());
		return aTB;
	}

	/**
	 * Returns null for an unknown key instead of throwing, unlike unregistering; the trace line
	 * records found=[true] or found=[false].
	 */
	private IX3WebService getService(CX3WebServiceId aX3WebServiceId) throws Exception {
		IX3WebService wService = this.pServices.get(aX3WebServiceId);
		traceDo("getService", aX3WebServiceId, String.format("found=[%b]", wService != null)); //$NON-NLS-1$ //$NON-NLS-2$
		return wService;
	}

	public IX3WebService getService(String aServiceId) throws Exception {
		return getService(new CX3WebServiceId(aServiceId));
	}

	public IX3WebService getService(String aServiceId, EWebAppId aWebAppId) throws Exception {
		return getService(new CX3WebServiceId(aServiceId, aWebAppId));
	}

	/**
	 * Uses the service's own getServiceId as the key with no web app, so it goes through the
	 * single-string overload.
	 */
	public IX3WebServiceId registerService(IX3WebService aService) throws Exception {
		return registerService(aService, aService.getServiceId());
	}

	public IX3WebServiceId unregisterService(IX3WebService aService) throws Exception {
		return unregisterService(aService.getServiceId());
	}

	public IX3WebServiceId unregisterService(String aServiceId) throws Exception {
		return unregisterX3WebService(new CX3WebServiceId(aServiceId));
	}

	public IX3WebServiceId unregisterService(String aServiceId, EWebAppId aWebAppId) throws Exception {
		return unregisterX3WebService(new CX3WebServiceId(aServiceId, aWebAppId));
	}

	/**
	 * The remove call both finds and takes out the entry; listeners are told only after the entry
	 * is gone, and a failing listener does not put it back.
	 */
	private IX3WebServiceId unregisterX3WebService(CX3WebServiceId aX3WebServiceId) throws Exception {
		IX3WebService wService = pServices.remove(aX3WebServiceId);
		if (wService == null) {
			Exception wE = new Exception(String.format(MESS_UNKNOWN, aX3WebServiceId.getId()));
			traceError("unregisterX3WebService", wE);
			throw wE;
		}
		traceDo("unregisterX3WebService", aX3WebServiceId);
		bubbleUnregistering(wService, aX3WebServiceId);
		return aX3WebServiceId;
	}

	private void bubbleUnregistering(IX3WebService aService, CX3WebServiceId aX3WebServiceId) {
		// Iterates over a snapshot so a listener can add or remove listeners from inside its
		// callback without breaking this loop; each callback's Throwable is traced and swallowed
		// so later listeners still run.
		Iterator<IX3WebServiceListener> wListeners = new ArrayList<IX3WebServiceListener>(this.pListeners).iterator();
		while (wListeners.hasNext()) {
			try {
				wListeners.next().listenUnregistering(aService, aX3WebServiceId);
			} catch (Throwable wE) {
				traceError("bubbleUnregistering", wE);
			}
		}
	}

	private IX3WebServiceId registerX3WebService(IX3WebService aService, CX3WebServiceId aX3WebServiceId)
			throws Exception {
		// A taken key is rejected rather than replaced, so the first service registered under an
		// id stays in place.
		if (this.pServices.containsKey(aX3WebServiceId)) {
			Exception wE = new Exception(String.format(MESS_EXIST, aX3WebServiceId.getId()));
			traceError("registerX3WebService", wE);
			throw wE;
		}
		// Stored before the listeners run, so a listener that calls getService already sees the
		// new entry.
		this.pServices.put(aX3WebServiceId, aService);
		traceDo("registerX3WebService", aX3WebServiceId);
		bubbleRegistering(aService, aX3WebServiceId);
		return aX3WebServiceId;
	}

	private void bubbleRegistering(IX3WebService aService, CX3WebServiceId aX3WebServiceId) {
		// Same snapshot and per-listener error handling as bubbleUnregistering.
		Iterator<IX3WebServiceListener> wListeners = new ArrayList<IX3WebServiceListener>(this.pListeners).iterator();
		while (wListeners.hasNext()) {
			try {
				wListeners.next().listenRegistering(aService, aX3WebServiceId);
			} catch (Throwable wE) {
				traceError("bubbleRegistering", wE);
			}
		}
	}

	/**
	 * A null listener is stored as is; its later notifications throw, and each such exception is
	 * traced and swallowed by the bubble methods.
	 */
	public void addServiceListner(IX3WebServiceListener aListener) {
		this.pListeners.add(aListener);
	}

	public void removeServiceListner(IX3WebServiceListener aListener) {
		this.pListeners.remove(aListener);
	}

	public IX3WebServiceId registerService(IX3WebService aService, String aServiceId) throws Exception {
		return registerX3WebService(aService, new CX3WebServiceId(aServiceId));
	}

	public IX3WebServiceId registerService(IX3WebService aService, String aServiceId, EWebAppId aWebAppId)
			throws Exception {
		return registerX3WebService(aService, new CX3WebServiceId(aServiceId, aWebAppId));
	}

	// extra strings are appended to the trace line after the service id description
	private void traceDo(String aMethodName, CX3WebServiceId aX3WebServiceId, String... aStrings) {
		// Builds nothing unless a tracer exists and debug tracing is on; the buffer taken from the
		// tracer is handed back after tracing. For example, getService's call writes the method
		// name, the id's description, then " found=[true]".
		if (this.hasTracer() && this.pTracer.isTraceDebugOn()) {
			CTraceBuffer wTB = this.pTracer.popTraceBuffer();
			wTB.appendMethodName(aMethodName);
			aX3WebServiceId.addDescrInTB(wTB);

			if ((aStrings != null) && (aStrings.length > 0)) {
				for (int wI = 0; wI < aStrings.length; wI++) {
					wTB.append(' ').append(aStrings[wI]);
				}
			}
			this.pTracer.trace(this, 1, wTB);
			this.pTracer.pushTraceBuffer(wTB);
		}
	}

	private void traceError(String aMethodName, Throwable aE) {
		// Passes the throwable to the tracer along with the method name; like traceDo, it records
		// nothing without a tracer or with debug off.
		if (this.hasTracer() && this.pTracer.isTraceDebugOn()) {
			CTraceBuffer wTB = this.pTracer.popTraceBuffer();
			wTB.appendMethodName(aMethodName);
			this.pTracer.trace(this, wTB, aE);
			this.pTracer.pushTraceBuffer(wTB);
		}
	}

}
