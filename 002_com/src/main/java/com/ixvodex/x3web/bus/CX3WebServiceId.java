/*
 * Builds the registrar key of a service from a service id and an optional web app. Equality,
 * hashing and the trace descriptions all rest on the combined id string, so two keys match exactly
 * when that string matches.
 */
package com.ixvodex.x3web.bus;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.util.CStringFacilities;

/**
 * The key of a service in the registrar: its service id, and the web app it belongs to if any.
 * The id is "serviceId" or "serviceId@WEBAPP".
 */
public class CX3WebServiceId implements IX3WebServiceId, ITraceDescriber {

	private final String pServiceId;
	/**
	 * Null for a service not bound to a web app; the id is then the bare service id.
	 */
	private final EWebAppId pWebAppId;

	public CX3WebServiceId(String aServiceId) {
		this(aServiceId, null);
	}

	public CX3WebServiceId(String aServiceId, EWebAppId aWebAppId) {
		pServiceId = aServiceId;
		pWebAppId = aWebAppId;
	}

	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		return aTB.appendDescr("X3WebServiceId", getId());
	}

	@Override
	public boolean equals(Object aObj) {
		// Only another CX3WebServiceId can be equal. "Svc" alone gives "Svc", and "Svc" with a web
		// app X gives "Svc@X", so these two keys differ.
		return aObj instanceof CX3WebServiceId && getId().equals(((CX3WebServiceId) aObj).getId());
	}

	@Override
	public String getId() {
		return pWebAppId != null ? pServiceId + '@' + pWebAppId.name() : pServiceId;
	}

	@Override
	public String getServiceId() {
		return pServiceId;
	}

	@Override
	public int hashCode() {
		return getId().hashCode();
	}

	/** ----
	 * @return true if the service id is the name of aClass
	 */
	@Override
	public boolean isServiceId(Class<?> aClass) {
		// Compares with the bare service id rather than getId, so a web app suffix does not
		// prevent a match.
		return aClass.getName().equals(pServiceId);
	}

	@Override
	public String toStringDescr() {
		return CStringFacilities.toStringDescr("X3WebServiceId", getId());
	}
}
