package com.ixvodex.x3web.wawebserver;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.xml.CDomFacilities;
import com.ixvodex.x3.comm.client.ixvodex.adapi.client.CAdapiClient;
import com.ixvodex.x3.formater.IFormater;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Parses a formaterSvc request, runs each 'do' in document order through the X3 formater and
 * builds the XML reply. The second constructor builds a reply that holds only an error and no
 * dones.
 */
class CFormatRequest {
	/* ------------------------------------------------------------------------------------------------------------------------------------ */
	/* CONSTANTS */
	/* ------------------------------------------------------------------------------------------------------------------------------------ */

	final
	static String	ATT_ACTION	= "action";
	final
	static String	ATT_ERR		= "error";
	final
	static String	ATT_ERRIDX	= "erridx";
	final
	static String	ATT_ERRMESS	= "errmess";
	final
	static String	ATT_ERRCAUSE= "errcause";
	final
	static String	ATT_FMT		= "fmt";
	final
	static String	ATT_ADXID	= "adxid";
	final
	static String	ATT_IDX		= "idx";

	final
	static String	NO			= "no";

	final
	static String	TAG_DO		= "do";
	final
	static String	TAG_DONE	= "done";
	final
	static String	TAG_FSVC	= "formaterSvc";
	final
	static String	TAG_THC		= "throwablecause";
	final
	static String	YES			= "yes";

	/* ------------------------------------------------------------------------------------------------------------------------------------ */
	/* ATTRIBUTES */
	/* ------------------------------------------------------------------------------------------------------------------------------------ */
	/** The facilities use with the FormatClient */
	private CAdapiClient					pAdapiClient;
	/** The format action to do on the data. A FormatAction is related to an adapi call */
	private EFormatAction					pAction			= EFormatAction.UNKNOWN;
	/** The array of CFormatDone */
	private ArrayList<CFormatDone>			pDones			= new ArrayList<CFormatDone>();
	/** The array of describing the work to do */
	private ArrayList<CFormatDo>			pDos			= new ArrayList<CFormatDo>();
	/**
	 * The index of the 'do' where the throwable occurs, starting at 0. It is written plus 1 in the reply
	 * (human readable, starting at 1)
	 */
	private int								pErrIdx			= 0;
	/** The throwable associated with the execution */
	private Throwable						pThrowable		= null;
	/** The tracer */
	private ITracer							pTracer;

	/* ------------------------------------------------------------------------------------------------------------------------------------ */
	/* CONSTRUCTORS */
	/* ------------------------------------------------------------------------------------------------------------------------------------ */
	/**
	 *
	 * @param aTracer
	 * @param aAdapiClient
	 * @param aXmlRequest
	 * @throws Exception
	 */
	CFormatRequest(ITracer aTracer, CAdapiClient aAdapiClient, String aXmlRequest) throws Exception {
		pTracer = aTracer;
		pAdapiClient = aAdapiClient;
		// Parsing runs inside the constructor, so an unknown action makes construction throw
		// before any formatting starts.
		init(CDomFacilities.getDocument(aXmlRequest));
	}

	CFormatRequest(ITracer aTracer, Throwable aThrowable) {
		pTracer = aTracer;
		// No adapi client is set here, so execFormat must not be called on this instance; it
		// exists only to produce an error reply.
		setThrowable(aThrowable);
	}

	/* ------------------------------------------------------------------------------------------------------------------------------------ */
	/* XML PART */
	/* ------------------------------------------------------------------------------------------------------------------------------------ */
	private
	StringBuilder addActionInSB(StringBuilder aSB) {
		return aSB.append(' ')
				.append(ATT_ACTION)
				.append('=')
				.append('"')
				.append(pAction.name())
				.append('"');
	}

	private
	StringBuilder addThrowableInSB(StringBuilder aSB) {
		// Error attributes are written only when a throwable is set, so error="no" never appears
		// in a reply.
		if(hasThrowable()) {
			aSB	.append(' ')
				.append(ATT_ERR)
				.append('=')
				.append('"')
				.append(hasThrowable()? YES : NO)
				.append('"');

			// Written plus one: a failure on the first 'do' gives erridx="1".
			aSB	.append(' ')
				.append(ATT_ERRIDX)
				.append('=')
				.append('"')
				.append(pErrIdx + 1)
				.append('"');

			aSB	.append(' ')
				.append(ATT_ERRMESS)
				.append('=')
				.append('"')
				.append(escapeXml(getThrowableMessage()))
				.append('"');

			// Appends true or false, telling the client whether a throwablecause element follows.
			aSB	.append(' ')
				.append(ATT_ERRCAUSE)
				.append('=')
				.append('"')
				.append(hasCause())
				.append('"');
		}
		return aSB;
	}

	private StringBuilder addThrowableCauseInSB(StringBuilder aSB) {
		if(hasCause()) {
			aSB	.append('<')
				.append(TAG_THC)
				.append('>')
				;
			// The cause message is escaped because it is written as element text.
			aSB	.append(escapeXml(getCause().getMessage()))
				;
			aSB	.append('<')
				.append('/')
				.append(TAG_THC)
				.append('>')
				;
		}
		return aSB;
	}

	/**
	 * Escapes the XML special characters of a text put in an attribute or an element
	 * @param aText the text to escape, may be null
	 * @return the escaped text, or null if aText is null
	 */
	private static String escapeXml(String aText) {
		if(aText == null) { return null; }
		// '&' is replaced first so the entities added afterwards are not escaped twice.
		return aText.replace("&", "&amp;")
				.replace("<", "&lt;")
				.replace(">", "&gt;")
				.replace("\"", "&quot;");
	}

	StringBuilder addXmlStreamInSB(StringBuilder aSB) {
		aSB.append('<').append(TAG_FSVC).append(' ');
		addActionInSB(aSB);
		addThrowableInSB(aSB);
		aSB.append('>');

		addThrowableCauseInSB(aSB);
		// Dones produced before a failure are still written, so one reply can hold both an error
		// and partial results.
		int wMax = pDones.size();
		for ( int wI = 0; wI < wMax; wI++ ) {
			pDones.get(wI).addXmlStreamInSB(aSB);
		}
		aSB.append('<').append('/').append(TAG_FSVC).append('>');
		return aSB;
	}

	/**
	 * exec the method execFormat() on each CFormatDo of the array pDos.
	 *
	 */
	void execFormat() {
		// Fetched once and shared by every 'do' of the request.
		IFormater	wFormater = pAdapiClient.getFormater();
		int			wI = 0;
		try {
			int wMax= pDos.size();
			// wI is declared outside the loop so the catch can record which 'do' failed;
			// processing stops at the first failure.
			for ( ; wI < wMax; wI++ ) {
				pDones.add(pDos.get(wI).execFormat(wFormater, pAction));
			}
		} catch ( Exception e ){
			this.pThrowable	= e;
			// Stored zero-based; addThrowableInSB adds one when writing it.
			this.pErrIdx	= wI;
		}
	}

	String getThrowableMessage() {
		if(hasThrowable() == false) { return ""; }
		String wMess = pThrowable.getMessage();
		// With no message, the text falls back to the class name plus the top stack frame, e.g.
		// java.lang.IllegalStateException a.B(run:42).
		if((wMess == null) || (wMess.length() <= 0)) {
			StringBuilder wSB = new StringBuilder(128);
			wSB.append(pThrowable.getClass().getName());
			wSB.append(' ');
			addThrowableStackInSB(wSB);
			wMess = wSB.toString();
		}
		return wMess;
	}

	private StringBuilder addThrowableStackInSB( StringBuilder aSB ) {
		if(hasThrowable() == false) { return aSB; }
		int wMax = pThrowable.getStackTrace().length;
		// A throwable may carry an empty stack trace, so frame 0 is read only when one exists.
		if(wMax == 0) { return aSB; }
		StackTraceElement wSElment = pThrowable.getStackTrace()[0];
		aSB.append(wSElment.getClassName());
		aSB.append('(');
		aSB.append(wSElment.getMethodName());
		aSB.append(':');
		aSB.append(wSElment.getLineNumber());
		aSB.append(')');
		return aSB;
	}

	String getXmlStream() { return addXmlStreamInSB(new StringBuilder(512)).toString(); }
	boolean hasThrowable() { return pThrowable != null; }
	private boolean hasCause() { return hasThrowable() && (pThrowable.getCause() != null); }
	private Throwable getCause() { return hasThrowable()? pThrowable.getCause() : null; }
	/**
	 * Initialization from the dom of the request
	 * @param aDom
	 * @throws Exception
	 */
	void init(Document aDom) throws Exception {
		Element		wRoot	= aDom.getDocumentElement ();
		initFormatAction(wRoot.getAttribute(ATT_ACTION));
		// getElementsByTagName matches 'do' elements at any depth in document order, and that
		// order fixes the order of the dones.
		NodeList	wDos	= wRoot.getElementsByTagName(TAG_DO);
		int			wMax	= wDos.getLength();
		for ( int wI = 0; wI < wMax; wI++ ) {
			pDos.add(new CFormatDo(pTracer,(Element) wDos.item(wI)));
		}
	}

	/**
	 * Verify the format action as described in the parameter 'aFormatActionName'. In the case
	 * the format action is unknown, ie that can't be found in the enumerate, this method
	 * will signal an exception
	 * @param aFormatActionName the name of the format action. Must be a correct created java format
	 * @throws Exception
	 */
	void initFormatAction(String aFormatActionName) throws Exception {
		try{
			// Enum.valueOf is case-sensitive and throws for a null or unknown name; the catch
			// turns either case into error 1011 listing the known values.
			pAction = EFormatAction.valueOf(aFormatActionName);
			if(pAction == null) {
				String wMess = "pAction is null after EFormatAction.valueOf(\"%s\")";
				wMess = String.format(wMess, aFormatActionName);
				throw new Exception(wMess);
			}
		}catch(Exception e){
			String wMess = "Unable to init the FormatAction of the request with the value [%s]. The known value are [%s].";
			wMess = String.format(wMess, aFormatActionName, EFormatAction.dump());
			// The original exception is kept as the cause, so it shows up as throwablecause in the
			// reply.
			Exception wException = new CX3WebException(CX3WebException.EXCEP_INVALID_REQUEST, wMess);
			wException.initCause(e);
			throw wException;
		}
	}

	/**
	 * Set the throwable.
	 * @param e - the throwable to init the request with
	 */
	void setThrowable(Throwable e) {
		pThrowable = e;
	}
}
