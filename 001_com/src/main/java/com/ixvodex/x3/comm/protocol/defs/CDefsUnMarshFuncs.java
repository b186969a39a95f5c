/*
 * Keeps one process-wide registry of unmarshalling function definitions keyed by id, held in a
 * static field. prepareDefs builds it through the factory when it is absent, and the constructor
 * installs each new instance as that shared registry. The static findUnMarshFunc looks a
 * definition up in the shared registry and traces the outcome. Text descriptions walk entries
 * sorted by the overridden entrySet, while the XML and length estimates walk unsorted elements().
 */
package com.ixvodex.x3.comm.protocol.defs;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.util.xml.CXmlFormater;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class CDefsUnMarshFuncs extends Hashtable<String, CDefUnMarshFunc> implements IDescriber, ITraceDescriber, IDefsUnMarshFuncs {

	private static final long serialVersionUID=3834315041997336625L;

	private static CDefsUnMarshFuncs sDefsUnMarshFuncs=null;

	protected ITracer pTracer;

	// find in default defs
	public static CDefUnMarshFunc findUnMarshFunc(ITracer aTracer, String aUnMarshFuncId) {
		CDefUnMarshFunc wDefUnMarshFunc=sDefsUnMarshFuncs.findDefUnMarshFunc(aUnMarshFuncId);
		// The level test uses the registry's own tracer, while the buffer and output go through
		// the caller's tracer.
		if (sDefsUnMarshFuncs.pTracer.traceLevelFilter(10)) {
			CTraceBuffer wTB=aTracer.popTraceBuffer();
			wTB.appendMethodName("findUnMarshFunc");
			wTB.appendDescr("aUnMarshFuncId",new String[]{aUnMarshFuncId});
			wTB.appendDescr("found",(wDefUnMarshFunc!=null));
			aTracer.trace(CDefsNodes.class,9,wTB);
			aTracer.pushTraceBuffer(wTB);
		}
		return wDefUnMarshFunc;
	}

	static CDefUnMarshFunc findUnMarshFunc(String aUnMarshFuncId) {
		return findUnMarshFunc(sDefsUnMarshFuncs.pTracer,aUnMarshFuncId);
	}

	static CDefsUnMarshFuncs getDefs() {
		return sDefsUnMarshFuncs;
	}

	public static CDefsUnMarshFuncs getDefs(ITracer aTracer) {
		prepareDefs(aTracer);
		return sDefsUnMarshFuncs;
	}

	// debug
	static int getNbDefs() {
		// -1 marks a registry not built yet, distinct from 0 for a built but empty one.
		return (sDefsUnMarshFuncs!=null?sDefsUnMarshFuncs.size():-1);
	}

	static boolean isLoaded() {
		return sDefsUnMarshFuncs!=null;
	}

	/**
	 * Synchronized so that concurrent callers seeing null cannot both run the factory.
	 */
	public static synchronized void prepareDefs(ITracer aTracer) {
		if (sDefsUnMarshFuncs==null)
			CDefsUnMarshFuncsFactory.makeDefs(aTracer);
	}

	CDefsUnMarshFuncs(ITracer aTracer) {
		super();
		// Any constructed instance replaces the shared registry, even before it holds entries.
		sDefsUnMarshFuncs=this;
		pTracer=aTracer;
		if (aTracer.traceLevelFilter(1)) {
			CTraceBuffer wTB=pTracer.popTraceBuffer();
			wTB.appendConstructorName();
			pTracer.trace(this,1,wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}

	@Override
	public void addDefUnMarsh(CDefUnMarshFunc aDefsUnMarsh) {
		String wId=aDefsUnMarsh.getId();
		// Stores into the shared registry rather than this; a duplicate id replaces the earlier
		// definition.
		sDefsUnMarshFuncs.put(wId,aDefsUnMarsh);
		if (pTracer.isTraceBufferOn()) {
			CTraceBuffer wTB=pTracer.popTraceBuffer();
			wTB.appendMethodName("addDefUnMarsh");
			wTB.appendDescr("id",new String[]{wId});
			pTracer.trace(this,9,wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}

	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB) {
		CStringFacilities.addInStringDescr(aSB,"nb",size());
		int wI=0;
		try {
			// entrySet is overridden to return a sorted copy, so indices follow comparator order
			// rather than hash order.
			for (Iterator<Map.Entry<String,CDefUnMarshFunc>> wArgs=this.entrySet().iterator(); wArgs.hasNext();) {
				final Map.Entry<String,CDefUnMarshFunc> wEntry=wArgs.next();
				CStringFacilities.addInStringDescr(aSB,String.valueOf(wI),wEntry.getValue());
				wI++;
			}
		} catch (Throwable e) {
			CStringFacilities.addInStringDescr(aSB,String.valueOf(wI),CStringFacilities.getClasseName(e.getClass())+" : "+e.getMessage());
		}
		return aSB;
	}

	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		aTB.appendDescr("nb",size());
		int wI=0;
		try {
			for (Enumeration<CDefUnMarshFunc> wFuncs=this.elements(); wFuncs.hasMoreElements();) {
				aTB.appendDescr(String.valueOf(wI),wFuncs.nextElement());
				wI++;
			}
		} catch (Throwable e) {
			aTB.appendDescr(String.valueOf(wI),new String[]{CStringFacilities.getClasseName(e.getClass())+" : "+e.getMessage()});
		}

		return aTB;
	}

	@Override
	public Set<Map.Entry<String,CDefUnMarshFunc>> entrySet() {
		// A fresh TreeSet is built on every call; entries the comparator treats as equal are kept
		// only once.
		TreeSet<Map.Entry<String,CDefUnMarshFunc>> wTreeSet=new TreeSet<Map.Entry<String,CDefUnMarshFunc>>(new CUnMarshFuncComparator());
		wTreeSet.addAll(super.entrySet());
		return wTreeSet;
	}

	@Override
	public int getLengthOfDescr() {
		// Capacity estimate of 32 plus each entry's own estimate, e.g. two entries of 100 and 50
		// give 182.
		int wLength=32;
		for (Enumeration<CDefUnMarshFunc> wFuncs=elements(); wFuncs.hasMoreElements();) {
			wLength+=wFuncs.nextElement().getLengthOfDescr();
		}
		return wLength;
	}


	int getLengthOfXml() {
		int wLength=32;
		for (Enumeration<CDefUnMarshFunc> wFuncs=elements(); wFuncs.hasMoreElements();) {
			wLength+=wFuncs.nextElement().getLengthOfXml();
		}
		return wLength;
	}

	@Override
	public String toStringDescr() {
		return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
	}

	public String toXml() {
		StringBuilder wSB=new StringBuilder(4096);
		// The root element opens with a comment holding the entry count, then each entry follows
		// its own 1-based index comment, with a newline only between entries.
		wSB.append("<?xml version=\"1.0\" encoding=\"ISO-8859-1\" standalone=\"yes\" ?> ");
		wSB.append('<').append("defsunmarsh").append('>');
		wSB.append("<!-- ").append(this.size()).append(" -->");
		int wI=0;
		for (Enumeration<CDefUnMarshFunc> wFuncs=elements(); wFuncs.hasMoreElements();) {
			wI++;
			if (wI>1) wSB.append('\n');
			wSB.append("<!-- ").append(wI).append(" -->");
			wFuncs.nextElement().addXmlViewInBuffer(wSB);
		}
		wSB.append('<').append('/').append("defsunmarsh").append('>');
		return wSB.toString();
	}

	public String toXmlFormated() {
		// Reformats the single-line output of toXml for reading.
		CXmlFormater wXmlFormater=new CXmlFormater();
		return wXmlFormater.format(this.toXml());
	}

	@Override
	public CDefUnMarshFunc findDefUnMarshFunc(String aid) {
		// Reads the shared registry, not this instance.
		return sDefsUnMarshFuncs.get(aid);
	}
}
