/*
 * Reads one order sent to the print server. The order label becomes a numeric code, and the LOGGED
 * value becomes a flag. The server and report ids are kept as given, and a non-empty print job is
 * parsed into a CPrintDef. The values come either as separate strings or from an XML flow, which
 * the second constructor splits into tags before delegating to the first. Both constructors trace
 * at level 9. The static label/code mappings are shared with CPrintReply and CPrintSession.
 */
package com.ixvodex.x3web.waprintserver;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.xml.CXmlFacilities;
import com.ixvodex.util.xml.CXmlFormater;

public class CPrintRequest 
{

	// Constantes pour lire l'XML
	private static final String TAG_ORDER = "ORDER";
	private static final String TAG_REPORTID = "REPORTID";
	/**
	 * Package-visible, unlike the other tag names.
	 */
	static final String TAG_SERVERID = "SERVERID";
	private static final String TAG_REPORTJOB = "REPORTJOB";
	private static final String TAG_LOGGED = "LOGGED";

	// Constantes pour les ordres
	private static final String LIB_ORDER_UNKNOWN = "UNKNOWN" ;
	private static final String LIB_ORDER_LOGON = "LOGON";
	private static final String LIB_ORDER_SUBMIT = "SUBMIT";
	private static final String LIB_ORDER_GETSTATE = "GETSTATE";
	private static final String LIB_ORDER_GETRESULT = "GETRESULT";
	private static final String LIB_ORDER_GETFLOW = "GETFLOW";
	private static final String LIB_ORDER_ISFLOWSENT = "ISFLOWSENT";
	private static final String LIB_ORDER_GETINFOS = "GETINFOS";
	private static final String LIB_ORDER_LOGOFF = "LOGOFF";

	/**
	 * Numeric order codes; 0 stands for any label that stringOrderToOrder does not recognise.
	 */
	static final int ORDER_UNKNOWN = 0 ;
	static final int ORDER_LOGON = 10 ;
	static final int ORDER_SUBMIT = 20 ;
	static final int ORDER_GETSTATE = 21 ;
	static final int ORDER_GETRESULT = 22 ;
	static final int ORDER_GETFLOW = 23 ;
	static final int ORDER_ISFLOWSENT = 24 ;
	static final int ORDER_GETINFOS = 90 ;
	static final int ORDER_LOGOFF = 99 ;

	private ITracer pTracer;
	private int pOrderId;
	private boolean pLogged;
	private String pServerId;
	private String pReportId;
	private CPrintDef pPrintDef;

	public CPrintRequest(ITracer aTracer, String aOrder, String aLogged, String aServerId, String aReportId,
			String aPrintJob)
	{
		pTracer = aTracer;
		// Label matching is exact and case-sensitive; anything unmatched becomes ORDER_UNKNOWN.
		pOrderId = stringOrderToOrder(aOrder);
		// Case-insensitive: "yes" or "YES" give true, while null or any other text gives false.
		pLogged = (aLogged != null) && "YES".equalsIgnoreCase(aLogged);
		pServerId = aServerId;
		pReportId = aReportId;
		// A null or empty job leaves pPrintDef null, which getPrintJob and toStringDescr both
		// handle.
		if ((aPrintJob == null) || (aPrintJob.length() == 0))
		{
			pPrintDef = null;
		}
		else
		{
			pPrintDef = new CPrintDef(aTracer, aPrintJob);
		}
		// The buffer taken with popTraceBuffer is handed back with pushTraceBuffer once the trace
		// is written.
		if(aTracer.traceLevelFilter(9))
		{
			final CTraceBuffer wTB = aTracer.popTraceBuffer();
				wTB.appendConstructorName();
				wTB.appendDescr("Order", aOrder);
				wTB.appendDescr("ServerId", aServerId);
				wTB.appendDescr("ReportId", aReportId);
				aTracer.trace(this, 9, wTB);
			aTracer.pushTraceBuffer(wTB);
		}
	}

	public CPrintRequest(ITracer aTracer, String aXmlFlow)
	{
		// Every value goes through the main constructor, so its label matching, LOGGED test and
		// empty-job rule apply to XML input too.
		this(aTracer, CXmlFacilities.extractXmlTagValue(aXmlFlow, TAG_ORDER), CXmlFacilities.extractXmlTagData(aXmlFlow, TAG_LOGGED), CXmlFacilities.extractXmlTagValue(aXmlFlow, TAG_SERVERID),
				CXmlFacilities.extractXmlTagValue(aXmlFlow, TAG_REPORTID), CXmlFacilities.extractXmlTagData(aXmlFlow, TAG_REPORTJOB));
		// This second level-9 trace adds the whole incoming XML, formatted, after the main
		// constructor has traced the individual fields.
		if(pTracer.traceLevelFilter(9))
		{
			CXmlFormater wFormater = new CXmlFormater();
			final CTraceBuffer wTB = pTracer.popTraceBuffer();
				wTB.appendConstructorName();
				wTB.append('\n');
				wTB.append(wFormater.format(aXmlFlow));
				pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}

	public int getOrderId()
	{
		return pOrderId;
	}
	
	public String getOrderIdInString()
	{
		return orderIdToString(pOrderId);
	}

	public CPrintDef getPrintJob()
	{
		return pPrintDef;
	}

	public String getReportId()
	{
		return pReportId;
	}

	public String getServerId()
	{
		return pServerId;
	}
	
	public boolean isOrderId(int aOrderId)
	{
		return pOrderId == aOrderId;
	}
	
	public boolean isLogged(){
		return pLogged;
	}

	/**
	 * Reverse of stringOrderToOrder; codes with no case, including 0, give "UNKNOWN".
	 */
	static String orderIdToString(final int aOrdr)
	{
		switch (aOrdr)
		{
			case ORDER_SUBMIT :
				return LIB_ORDER_SUBMIT;
			case ORDER_GETSTATE :
				return LIB_ORDER_GETSTATE;
			case ORDER_GETRESULT :
				return LIB_ORDER_GETRESULT;
			case ORDER_GETFLOW :
				return LIB_ORDER_GETFLOW;
			case ORDER_ISFLOWSENT :
				return LIB_ORDER_ISFLOWSENT;
			case ORDER_LOGON :
				return LIB_ORDER_LOGON;
			case ORDER_LOGOFF :
				return LIB_ORDER_LOGOFF;
			case ORDER_GETINFOS :
				return LIB_ORDER_GETINFOS;
		}
		return LIB_ORDER_UNKNOWN;
	}

	/**
	 * For example "GETFLOW" gives 23, while "getflow" gives 0.
	 */
	static int stringOrderToOrder(final String aOrder)
	{
		if (aOrder.equals(LIB_ORDER_GETSTATE))
		{
			return ORDER_GETSTATE;
		}
		if (aOrder.equals(LIB_ORDER_SUBMIT))
		{
			return ORDER_SUBMIT;
		}
		if (aOrder.equals(LIB_ORDER_GETRESULT))
		{
			return ORDER_GETRESULT;
		}
		if (aOrder.equals(LIB_ORDER_GETFLOW))
		{
			return ORDER_GETFLOW;
		}
		if (aOrder.equals(LIB_ORDER_ISFLOWSENT))
		{
			return ORDER_ISFLOWSENT;
		}
		if (aOrder.equals(LIB_ORDER_LOGON))
		{
			return ORDER_LOGON;
		}
		if (aOrder.equals(LIB_ORDER_LOGOFF))
		{
			return ORDER_LOGOFF;
		}
		if (aOrder.equals(LIB_ORDER_GETINFOS))
		{
			return ORDER_GETINFOS;
		}
		return ORDER_UNKNOWN;
	}

	public String toString()
	{
		return toStringDescr();
	}

	public String toStringDescr()
	{
		StringBuilder wSB = new StringBuilder();
		CStringFacilities.addInStringDescr(wSB, "Order", getOrderIdInString());
		CStringFacilities.addInStringDescr(wSB, "ServerId", pServerId);
		CStringFacilities.addInStringDescr(wSB, "ReportId", pReportId);
		// An absent job is shown as "null"; otherwise the job's own toString is appended directly.
		if (pPrintDef == null)
		{
			CStringFacilities.addInStringDescr(wSB, "PrintJob", "null");
		}
		else
		{
			wSB.append(pPrintDef.toString());
		}
		return wSB.toString();
	}

}
