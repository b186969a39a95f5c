/*
 * Defines four shared office document types (Excel, Word, generic Office, PowerPoint). Each holds
 * a file extension, a MIME type and a classpath path to an empty template document.
 * convertOfficeTypeNumeric picks an instance from a numeric code. getEmptyBlob then reads that
 * instance's template bytes once, caches them in pResource and wraps them with the MIME type in a
 * CAdapiBlob. The generic Office type reuses the Word template path and the Word MIME type. A
 * failed read is traced and cached as an empty array, so it is not retried.
 */
package com.ixvodex.x3.comm.client.ixvodex.adapi;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;

import java.io.InputStream;

class COfficeType implements IDescriber, ITraceDescriber {

	static final int GTY_EXCEL = 7;
	static final int GTY_WORD = 8;
	static final int GTY_OFFICE = 9;
	static final int GTY_PPT = 10;

	static final String EXT_EXCEL = "xls";
	static final String EXT_WORD = "doc";
	static final String EXT_OFFICE = "mso";
	static final String EXT_PPT = "ppt";

	static final String FILENAME_EMPTY_EXCEL = "empty." + EXT_EXCEL;
	static final String FILENAME_EMPTY_WORD = "empty." + EXT_WORD;
	static final String FILENAME_EMPTY_PPT = "empty." + EXT_PPT;
	static final String FILENAME_EMPTY = "empty";

	static final String PACKAGE = "/com/ixvodex/x3/comm/client/ixvodex/adapi";
	static final String RESOURCE_EMPTY_EXCEL = PACKAGE + '/' + FILENAME_EMPTY_EXCEL;
	static final String RESOURCE_EMPTY_WORD = PACKAGE + '/' + FILENAME_EMPTY_WORD;
	static final String RESOURCE_EMPTY_OFFICE = PACKAGE + '/' + FILENAME_EMPTY_WORD;
	static final String RESOURCE_EMPTY_PPT = PACKAGE + '/' + FILENAME_EMPTY_PPT;

	static final String MIME_EXCEL = "application/vnd.ms-excel";
	static final String MIME_WORD = "application/msword";
	static final String MIME_OFFICE = "application/msword";
	static final String MIME_PPT = "application/vnd.ms-powerpoint";

	static final COfficeType TYP_EXCEL = new COfficeType(EXT_EXCEL, MIME_EXCEL, RESOURCE_EMPTY_EXCEL);
	static final COfficeType TYP_WORD = new COfficeType(EXT_WORD, MIME_WORD, RESOURCE_EMPTY_WORD);
	static final COfficeType TYP_OFFICE = new COfficeType(EXT_OFFICE, MIME_OFFICE, RESOURCE_EMPTY_OFFICE);
	static final COfficeType TYP_PPT = new COfficeType(EXT_PPT, MIME_PPT, RESOURCE_EMPTY_PPT);

	static final String LIB_EXT = "Ext";
	static final String LIB_MIME = "Mime";
	static final String LIB_RESID = "ResourceId";
	static final String LIB_HASRES = "HasResource";
	static final String LIB_RESSIZE = "ResourceSize";

	static final String LIB_METHOD_READRESOURCE = "readResource";

	static final String DUMMY_CLASS_TO_LAOD = "CDummyClassToLoad";

	/**
	 * Codes 7, 8 and 10 map to their specific types, and every other value, 9 included, falls back
	 * to TYP_OFFICE. For example, 10 returns TYP_PPT and 42 returns TYP_OFFICE.
	 */
	static COfficeType convertOfficeTypeNumeric(int aOfficeTypeNumeric) {
		switch (aOfficeTypeNumeric) {
		case GTY_EXCEL:
			return TYP_EXCEL;
		case GTY_WORD:
			return TYP_WORD;
		case GTY_PPT:
			return TYP_PPT;
		default:
			return TYP_OFFICE;
		}
	}

	/**
	 * Compares by identity, which holds because the private constructor is only called for the
	 * four constants.
	 */
	static boolean isSpecificType(COfficeType aOfficeType) {
		return TYP_OFFICE != aOfficeType;
	}

	private final String pExt;

	private final String pMime;

	/**
	 * Template bytes filled by getResource: null means not yet read, and an empty array means the
	 * read failed.
	 */
	private byte[] pResource = null;

	private final String pResourceId;

	private COfficeType(String aExt, String aMime, String aResourceId) {
		super();

		pExt = aExt;
		pMime = aMime;

		pResourceId = aResourceId;
	}

	public StringBuilder addDescrInSB(StringBuilder aSB) {

		CStringFacilities.addInStringDescr(aSB, LIB_EXT, pExt);
		CStringFacilities.addInStringDescr(aSB, LIB_MIME, pMime);

		CStringFacilities.addInStringDescr(aSB, LIB_RESID, pResourceId);
		CStringFacilities.addInStringDescr(aSB, LIB_HASRES, hasResource());

		return aSB;
	}

	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {

		aTB.appendDescr(LIB_EXT, pExt);
		aTB.appendDescr(LIB_MIME, pMime);

		aTB.appendDescr(LIB_RESID, pResourceId);
		aTB.appendDescr(LIB_HASRES, hasResource());

		return aTB;
	}

	/**
	 * Builds the name from this class's own package, giving
	 * com.ixvodex.x3.comm.client.ixvodex.adapi.CDummyClassToLoad.
	 */
	private String buildDummyClassToLoadId() {
		final StringBuilder wSB = new StringBuilder();
		wSB.append(getClass().getPackage().getName());
		wSB.append('.');
		wSB.append(DUMMY_CLASS_TO_LAOD);
		return wSB.toString();
	}

	/**
	 * The first call for an instance triggers the classpath read; later calls reuse the cached
	 * bytes.
	 */
	CAdapiBlob getEmptyBlob(ITracer aTracer) {
		return new CAdapiBlob(aTracer, getMime(), getResource(aTracer));
	}

	String getExt() {
		return pExt;
	}

	/**
	 * Initial StringBuilder capacity used by toStringDescr.
	 */
	public int getLengthOfDescr() {
		return 64;
	}

	String getMime() {
		return pMime;
	}

	/**
	 * Synchronized so that concurrent callers read the resource at most once per instance.
	 * readResource never returns null, so whatever the first call got, even an empty array, is
	 * kept from then on.
	 */
	private synchronized byte[] getResource(ITracer aTracer) {
		if (!hasResource())
			setResource(readResource(aTracer, getResourceId()));
		return pResource;
	}

	private InputStream getResourceAsStream(String aResourceId) throws Exception {

		// loads a class of the package before looking up the resource
		ClassLoader wCL = getClass().getClassLoader();
		wCL.loadClass(buildDummyClassToLoadId());

		// The resource ids start with '/', so Class.getResourceAsStream treats them as absolute
		// classpath paths, not paths relative to this class's package.
		InputStream wIS = getClass().getResourceAsStream(aResourceId);

		// A missing resource surfaces as an exception, which readResource catches.
		if (wIS == null)
			throw new Exception("The resource [" + aResourceId + "] could not be found.");

		return wIS;
	}

	String getResourceId() {
		return pResourceId;
	}

	private boolean hasResource() {
		return pResource != null;
	}

	private byte[] readResource(ITracer aTracer, String aResourceId) {

		traceReadResource(aTracer, aResourceId);

		byte[] wResource = null;

		try {

			final InputStream wIS = getResourceAsStream(aResourceId);
			wResource = wIS.readAllBytes();
			wIS.close();

		}
		catch (Exception e) {
			// Any failure, whether a missing dummy class, a missing resource or an I/O error, is
			// traced and replaced with an empty array. Callers then get a blob with no content
			// instead of an exception.
			aTracer.trace(this, LIB_METHOD_READRESOURCE, e);
			wResource = new byte[0];
		}

		traceReadResourceAfter(aTracer, wResource);

		return wResource;
	}

	private void setResource(byte[] aResource) {
		pResource = aResource;
	}

	public String toStringDescr() {
		return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
	}

	/**
	 * Logged at level 9, and only when debug tracing is on; the buffer is returned with
	 * pushTraceBuffer after use.
	 */
	private void traceReadResource(ITracer aTracer, String aResourceId) {

		if (aTracer.isTraceDebugOn()) {

			CTraceBuffer wTB = aTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_READRESOURCE);
			wTB.appendDescr(COfficeType.LIB_RESID, aResourceId);

			aTracer.trace(this, 9, wTB);

			aTracer.pushTraceBuffer(wTB);
		}

	}

	private void traceReadResourceAfter(ITracer aTracer, byte[] wRessource) {

		if (aTracer.isTraceDebugOn()) {

			CTraceBuffer wTB = aTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_READRESOURCE);
			// Logs the byte count, or -1 if the array is null.
			wTB.appendDescr(COfficeType.LIB_RESSIZE, wRessource != null ? wRessource.length : -1);

			aTracer.trace(this, 9, wTB);

			aTracer.pushTraceBuffer(wTB);
		}

	}

}
