/*
 * Holds the outcome of one remote program call: error number, line, program, type and message, a
 * main result, the returned parameters and optional debug entries, all set at construction except
 * the program id. The same data is rendered three ways: as text through addDescrInSB and
 * toStringDescr, into a trace buffer through addDescrInTB, and as an "spgm" DOM element that
 * getDom and getXml wrap and serialize. The text and trace renderings can cut the parameter list
 * short and then append a limited-dump note. getStructure scans the returned parameters for CLOB
 * values holding XML and turns each into a CX3Structure.
 */
package com.ixvodex.x3.comm.client.ixvodex;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CException;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.CTraverser;
import com.ixvodex.util.IDescriber;
import com.ixvodex.util.xml.CDomFacilities;
import com.ixvodex.util.xml.CLDomDocument;
import com.ixvodex.util.xml.CLDomElement;
import com.ixvodex.util.xml.CLDomOutputFormat;
import com.ixvodex.x3.comm.protocol.CStructParam;
import com.ixvodex.x3.comm.protocol.CStructResu;
import com.zenvonor.x3.comm.protocol.object.CX3Structure;
import com.zenvonor.x3.comm.protocol.object.CX3StructureXmlContext;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CIxvodexSpgmResult implements IDescriber, ITraceDescriber {
	
	private static final String LABEL_ERRL = 				"ErrLine";
	private static final String LABEL_ERRM = 				"ErrMess";
	private static final String LABEL_ERRN = 				"ErrNum";
	private static final String LABEL_ERROR = 				"(Error)";
	private static final String LABEL_ERRP = 				"ErrPgm";
	private static final String LABEL_ERRT = 				"ErrTyp";
	private static final String LABEL_NOTDEUPED = 			" Only [%s] parameters dumped...";
	private static final String LABEL_PARAMS = 				"(Params)";
	private static final String LABEL_RESULT =				"(Result)";

	private static final String LIB_LIMITEDDUMP =			"LimitedDump";
	private static final String LIB_NBPARAM =				"NbParamse";
	private static final String LIB_NBPARAM_WITH_VALUE =	"NbParamsWithValue";

	/**
	 * Default cap on the parameters written by addDescrInTB(aTB) and addDescrInTB(aTB, true); a
	 * list of 2000 or fewer parameters is dumped whole.
	 */
	private static final int MAX_NBPARAM_DUMPED = 			2000;
	/**
	 * Passed as the dump limit to mean no limit; addArrayOfParamDescrInSB tests for it before
	 * comparing parameter numbers.
	 */
	private static final int NOMUNMAX =						-1;
	/**
	 * Null marker for no separator, compared by reference: in that mode each parameter entry is
	 * led by '-' and closed by ';', and each section is led by a single space.
	 */
	private static final String NOSEPARATOR =				null;
	private static final String ONESPACE =					" ";
	private static final String ONETIRET =					"-";
	/**
	 * Prefix a CLOB value must start with for getStructure to parse it as XML; other CLOBs are
	 * ignored.
	 */
	private static final String XML_BALISE					= "<?xml";
	
	
	/**
	 * The constructor replaces this list with the caller's list, which is held as given and not
	 * copied.
	 */
	private ArrayList<CStructParam> pArrayOfParam = new ArrayList<CStructParam>();		
	/**
	 * Debug entries read by position in createDebugInfo: exception detail, total duration, exec
	 * duration, then trace. The list stays empty unless the package constructor supplies one.
	 */
	private ArrayList<CStructResu>	pDebugInfo = new ArrayList<CStructResu>();
	private final int 				pErrl;
	private final String			pErrm;
	private final int 				pErrn;
	private final String 			pErrp;
	private final int				pErrt;	
	private final CStructResu		pResu;
	private String 					pSpmgId = null;
	private final ITracer 			pTracer;
	private List<CX3Structure>		pStruct;
		
	
	public CIxvodexSpgmResult(ITracer aTracer, int aErrn, int aErrl, String aErrp, int aErrt, String aErrm, CStructResu aResu, ArrayList<CStructParam> aArrayOfParam) {
		super();
		pTracer = aTracer;
		pErrn = aErrn;
		pErrl = aErrl;
		pErrp = aErrp;
		pErrt = aErrt;
		pErrm = aErrm;
		pResu = aResu;
		pArrayOfParam = aArrayOfParam;	
		pStruct		  = new ArrayList<>();
	}

	/**
	 * Package-level variant that also takes the debug entries and writes them to the trace
	 * straight away, so building the object logs them when the trace buffer is on.
	 */
	CIxvodexSpgmResult(ITracer aTracer, int aErrn, int aErrl, String aErrp, int aErrt, String aErrm, CStructResu aResu, ArrayList<CStructParam> aArrayOfParam, ArrayList<CStructResu> aArrayOfResu) {
		this(aTracer, aErrn, aErrl, aErrp, aErrt, aErrm, aResu, aArrayOfParam);
		pDebugInfo = aArrayOfResu;
		traceDebugInfo();
		pStruct		  = new ArrayList<>();
	}	
	
	/**
	 * Appends one entry per parameter, numbered from 1 by list position. With a limit, the loop
	 * stops at the first parameter whose getParamNum exceeds it, so the cut follows the
	 * parameter's own number and not its index: a limit of 2 with parameters numbered 1, 2, 3
	 * dumps two and appends "Only [2] parameters dumped...". The note is appended whenever a limit
	 * is given, even if every parameter was written.
	 */
	private StringBuilder addArrayOfParamDescrInSB(StringBuilder aSB, int aNumMaxDumpedParams, String aSeparator) {
		int wI = 0;
		for (int wMax = getNbParams(); wI < wMax; wI++) {
			CStructParam wStructParam = pArrayOfParam.get(wI);
			if((aNumMaxDumpedParams != NOMUNMAX) && (wStructParam.getParamNum()) > aNumMaxDumpedParams) {
				break;
			}
			aSB.append((aSeparator != NOSEPARATOR) ? aSeparator : ONETIRET);
			aSB.append('(');
			aSB.append((wI+1));
			aSB.append(')');
			wStructParam.addDescrInSB(aSB);
			if(aSeparator == NOSEPARATOR) {
				aSB.append(';');
			}
		}
		if(aNumMaxDumpedParams != NOMUNMAX) {
			aSB.append((aSeparator != NOSEPARATOR) ? aSeparator : ONETIRET);
			aSB.append('(').append(LIB_LIMITEDDUMP).append(')');
			aSB.append(CStringFacilities.sprintf(LABEL_NOTDEUPED, String.valueOf(wI)));
		}
		return aSB;
	}
	
	/**
	 * Here the limit is a count of list positions, so min(limit, size) entries are written. The
	 * note is added only when the limit is below the size: 2500 parameters with limit 2000 write
	 * 2000 entries, then "Only [2000] parameters dumped...".
	 */
	private CTraceBuffer addArrayOfParamDescrInTB(CTraceBuffer aTB, int aNbDumpedParams) {
		int wI = 0;
		for (int wMax = Math.min(aNbDumpedParams, getNbParams()); wI < wMax; wI++) {
			CStructParam wStructParam = pArrayOfParam.get(wI);
			aTB.append('-');
			aTB.append('(');
			aTB.append((wI+1));
			aTB.append(')');
			wStructParam.addDescrInTB(aTB);
			aTB.append(';');
		}
		if(aNbDumpedParams < getNbParams()) {
			aTB.append('-').append('(').append(LIB_LIMITEDDUMP).append(')');
			aTB.append(CStringFacilities.sprintf(LABEL_NOTDEUPED, String.valueOf(wI)));
		}
		return aTB;
	}
	
	@Override 
	public StringBuilder addDescrInSB(StringBuilder aSB) {
		// Unlimited dump with the default separators.
		return addDescrInSB(aSB, NOMUNMAX, NOSEPARATOR);
	}
	
	/**
	 * Writes the error fields, then the main result, then the parameter counts and the parameter
	 * list; each section is led by aSeparator, or by a single space when none is given.
	 */
	public StringBuilder addDescrInSB(StringBuilder aSB, int aNumMaxDumpedParams, String aSeparator) {
		aSB.append((aSeparator != NOSEPARATOR) ? aSeparator : ONESPACE);
		aSB.append(LABEL_ERROR);
		CStringFacilities.addInStringDescr(aSB, LABEL_ERRN, pErrn);
		CStringFacilities.addInStringDescr(aSB, LABEL_ERRL, pErrl);
		CStringFacilities.addInStringDescr(aSB, LABEL_ERRP, pErrp);
		CStringFacilities.addInStringDescr(aSB, LABEL_ERRT, pErrt);
		CStringFacilities.addInStringDescr(aSB, LABEL_ERRM, pErrm);
		aSB.append((aSeparator != NOSEPARATOR) ? aSeparator : ONESPACE);
		aSB.append(LABEL_RESULT);
		pResu.addDescrInSB(aSB);
		aSB.append((aSeparator != NOSEPARATOR) ? aSeparator : ONESPACE);
		aSB.append(LABEL_PARAMS);
		CStringFacilities.addInStringDescr(aSB, LIB_NBPARAM, getNbParams());
		CStringFacilities.addInStringDescr(aSB, LIB_NBPARAM_WITH_VALUE, getNbParamsWithValue());
		CStringFacilities.addInStringDescr(aSB, LIB_LIMITEDDUMP, (aNumMaxDumpedParams != getNbParams()));
		aSB.append((aSeparator != null) ? aSeparator :ONESPACE);					//Force le mettre un separateur avant la liste
		addArrayOfParamDescrInSB(aSB, aNumMaxDumpedParams, aSeparator);
		return aSB;
	}
	
	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		// The trace form is limited by default to MAX_NBPARAM_DUMPED entries.
		return addDescrInTB(aTB, true);
	}

	public CTraceBuffer addDescrInTB(CTraceBuffer aTB, boolean aLimitedDump) {
		// false passes the full parameter count, so every parameter is dumped.
		return addDescrInTB(aTB, (aLimitedDump ? MAX_NBPARAM_DUMPED : getNbParams()));
	}
	
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB, int aNbDumpedParams) {
		aTB.append(' ').append(LABEL_ERROR);
		aTB.appendDescr(LABEL_ERRN, pErrn);
		aTB.appendDescr(LABEL_ERRL, pErrl);
		aTB.appendDescr(LABEL_ERRP, new String[] {pErrp});
		aTB.appendDescr(LABEL_ERRT, pErrt);
		aTB.appendDescr(LABEL_ERRM, new String[] {pErrm});
		aTB.append(LABEL_RESULT);
		pResu.addDescrInTB(aTB);
		aTB.append(LABEL_PARAMS);
		aTB.appendDescr(LIB_NBPARAM, getNbParams());
		aTB.appendDescr(LIB_NBPARAM_WITH_VALUE, getNbParamsWithValue());
		aTB.appendDescr(LIB_LIMITEDDUMP, (aNbDumpedParams < getNbParams()));
		addArrayOfParamDescrInTB(aTB, aNbDumpedParams);
		return aTB;
	}

    private Element createDebugInfo(Document aDocument) {
        Element wDebugInfo = null;
        if (pDebugInfo != null && pDebugInfo.size() != 0) {
            wDebugInfo = aDocument.createElement("debuginfo");
            // The assert only runs with assertions enabled; without them, a list of fewer than
            // four entries makes one of the get calls below throw IndexOutOfBoundsException.
            assert pDebugInfo.size() > 3 : "Debug info size error";
            int i = 0;
            CStructResu excep = pDebugInfo.get(i++);
            Element wCurrentElem = null;
            if (excep != null && excep.isNotNullResu()) {
                wCurrentElem = aDocument.createElement("exceptiondetail");
                wCurrentElem.appendChild(aDocument.createCDATASection(excep.getCDataValue()));
                wDebugInfo.appendChild(wCurrentElem);
            }
            CStructResu totalTime = pDebugInfo.get(i++);
            if (totalTime != null && totalTime.isNotNullResu()) {
                wCurrentElem = aDocument.createElement("totalduration");
                wCurrentElem.appendChild(aDocument.createCDATASection(totalTime.getCDataValue()));
                wDebugInfo.appendChild(wCurrentElem);
            }
            CStructResu execTime = pDebugInfo.get(i++);
            if (execTime != null && execTime.isNotNullResu()) {
                wCurrentElem = aDocument.createElement("execduration");
                wCurrentElem.appendChild(aDocument.createCDATASection(execTime.getCDataValue()));
                wDebugInfo.appendChild(wCurrentElem);
            }
            CStructResu trace = pDebugInfo.get(i++);
            if (trace != null && trace.isNotNullResu()) {
                wCurrentElem = aDocument.createElement("trace");
                wCurrentElem.appendChild(aDocument.createCDATASection(trace.getCDataValue()));
                wDebugInfo.appendChild(wCurrentElem);
            }
        }
        if (wDebugInfo != null && wDebugInfo.hasChildNodes()) {
            return wDebugInfo;
        }
        return null;
    }
	
	/**
	 * The cast requires the element created through the document to be a CLDomElement.
	 */
	public CLDomDocument getDom() {
		CLDomDocument wDom = new CLDomDocument(pTracer);
		CLDomElement wSpgmElmt = (CLDomElement) this.toDomElement(wDom);
		wDom.appendChild(wSpgmElmt);
		return wDom;
	}
			
	/**
	 * Error fields only, in the same order as in the full description, without the result or the
	 * parameters.
	 */
	public String getErrDescr() {
		StringBuilder wSB = new StringBuilder();
		CStringFacilities.addInStringDescr(wSB, LABEL_ERRN, pErrn);
		CStringFacilities.addInStringDescr(wSB, LABEL_ERRL, pErrl);
		CStringFacilities.addInStringDescr(wSB, LABEL_ERRP, pErrp);
		CStringFacilities.addInStringDescr(wSB, LABEL_ERRT, pErrt);
		CStringFacilities.addInStringDescr(wSB, LABEL_ERRM, pErrm);
		return wSB.toString();
	}
	
	public int getErrl() {
		return pErrl;
	}
	
	public String getErrm() {
		return pErrm;
	}
	
	public int getErrn() {
		return pErrn;
	}
	
	public String getErrp() {
		return pErrp;
	}
	
	public int getErrt() {
		return pErrt;
	}
	@Override
	public int getLengthOfDescr() {
		return 512;
	}
	
	public int getNbParams()  {
		return pArrayOfParam.size();
	}
	
	/**
	 * Counts the parameters whose result hasValue; gives 0 for an empty list.
	 */
	public int getNbParamsWithValue()  {
		int wNb = 0;
		for (int wI = 0, wMax=getNbParams(); wI < wMax; wI++) {
			CStructParam wStructParam = pArrayOfParam.get(wI);
			if (wStructParam.getResu().hasValue()) {
				wNb++;
			}
		}
		return wNb;
	}
	
	public CStructResu getResu() {
		return pResu;
	}
	
	public String getSpmgId() {
		return pSpmgId;
	}

    /**
     * Only CLOB results starting with "<?xml" are parsed, and the rest are skipped without a
     * trace. A parse or conversion failure is rethrown when aForced is true; otherwise it is
     * traced and that parameter skipped, so the returned list can be shorter than the parameter
     * list. Each call parses again from the raw strings.
     */
    public List<CX3Structure> getStructure(CX3StructureXmlContext aContext, boolean withDescr, boolean aForced) throws Exception {
        int size = getTblParam().size();
        List<CX3Structure> listStructure = new ArrayList<>();

        for (int i = 0; i < size; i++) {
            String wBuffer = null;
            CStructResu wStruct = getTblParam().get(i).getResu();

            if (wStruct.isClob()) {
                wBuffer = wStruct.getClobValue().getValue();
                if (wBuffer.startsWith(XML_BALISE)) {
                    pTracer.trace(this, "Structure Received :" + wBuffer);
                    try {
                        Document wDom = CDomFacilities.getDocument(wBuffer);
                        CX3Structure wStructure = CX3Structure.getStructureFromXml(wDom.getDocumentElement(), aContext, withDescr, aForced, wBuffer);
                        listStructure.add(wStructure);
                    } catch (Exception e) {
                        if (aForced) {
                            throw e;
                        }
                        pTracer.trace(this, "Structure skipped :" + e.getMessage());
                    }
                }
            }
        }

        return listStructure;
    }

	public ArrayList<CStructParam> getTblParam()  {
		return pArrayOfParam;
	}
				
	public String getXml() {
		return getXml(new CLDomOutputFormat(true, true));
	}

	public String getXml(CLDomOutputFormat aOutputFormat) {
		// Builds a new DOM on every call, so each call renders the whole result again.
		return getDom().serialize(aOutputFormat);
	}
	
	/**
	 * Only a non-zero error number counts as an error; a message or a line number alone does not.
	 */
	public boolean hasErr() {
		return (pErrn != 0);
	}

	/**
	 * False for a null or empty list.
	 */
	public boolean hasReturnedParams() {
		return ((pArrayOfParam != null) && (pArrayOfParam.size() > 0));
	}

	public boolean hasReturnedParamsWithValue() {
		return  hasReturnedParams() && (getNbParamsWithValue() > 0);
	}

	public boolean hasSpmgId() {
		return (pSpmgId != null);
	}
	
	public void setSpmgId(String aSpmgId) {
		pSpmgId = aSpmgId;
	}
	
	/**
	 * The error fields become attributes, with numbers written in decimal. Child order is the
	 * optional debuginfo, then the main result, then one element per parameter in list order.
	 */
	public  Element toDomElement(Document aDocument) {
		Element wSpgmElmt = aDocument.createElement("spgm");
		if (this.hasSpmgId()) {
			wSpgmElmt.setAttribute("id", this.getSpmgId());
		}
		wSpgmElmt.setAttribute("errn", String.valueOf(this.getErrn()));
		wSpgmElmt.setAttribute("errm", this.getErrm());
		wSpgmElmt.setAttribute("errp", this.getErrp());
		wSpgmElmt.setAttribute("errl", String.valueOf(this.getErrl()));
		wSpgmElmt.setAttribute("errt", String.valueOf(this.getErrt()));
		Element wElementDebug = createDebugInfo(aDocument);
		if (wElementDebug != null) {
			wSpgmElmt.appendChild(wElementDebug);
		}
		wSpgmElmt.appendChild(pResu.toDomElement(aDocument));
		for (int wI = 0, wMax = this.getNbParams(); wI < wMax; wI++) {
			CStructParam wStructParam = pArrayOfParam.get(wI);
			wSpgmElmt.appendChild(wStructParam.toDomElement(aDocument));
		}
		return wSpgmElmt;
	}
	
	@Override
	public String toStringDescr() {
		return toStringDescr(NOMUNMAX, NOSEPARATOR);
	}
	
	public String toStringDescr(int aNbDumpedParams, String aSeparator) {
		// getLengthOfDescr (512) is only the builder's starting capacity; it grows as needed.
		return addDescrInSB(new StringBuilder(getLengthOfDescr()), aNbDumpedParams, aSeparator).toString();
	}
	
	/**
	 * Logs each debug entry through its toString, or "none" when there are none; does nothing
	 * unless the tracer's buffer is on.
	 */
	private void traceDebugInfo() {
        if (pTracer.isTraceBufferOn()) {
            pTracer.trace("NDRESULT debugInfo :");
            if (pDebugInfo == null || pDebugInfo.size() == 0) {
                pTracer.trace("\t -> none\n");
            } else {
                for (CStructResu item : pDebugInfo) {
                    pTracer.trace("\t -> " + item + '\n');
                }
            }
        }
    }

	public boolean traverseNode(CTraverser aTraverser, int aLevel) throws CException {
		return true;
	}
}
