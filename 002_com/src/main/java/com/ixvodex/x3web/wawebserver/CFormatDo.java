package com.ixvodex.x3web.wawebserver;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.x3.formater.CFormatFactory;
import com.ixvodex.x3.formater.IFormat;
import com.ixvodex.x3.formater.IFormater;

import org.w3c.dom.Element;

/**
 * One 'do' element of a request: its text is the data, its fmt attribute the optional format, and
 * its idx attribute is copied unchanged into the matching 'done'.
 */
class CFormatDo {
	/* ------------------------------------------------------------------------------------------------------------------------------------ */
	/* ATTRIBUTES */
	/* ------------------------------------------------------------------------------------------------------------------------------------ */
	/** Data to be formated in the current Do*/
	private String				pData;
	/** The IFormat linked to the current Do*/
	private IFormat				pFmt;
	/** Information to return the result */
	private String				pIdx;
	/** The tracer */
	private ITracer				pTracer;

	/* ------------------------------------------------------------------------------------------------------------------------------------ */
	/* CONSTRUCTORS */
	/* ------------------------------------------------------------------------------------------------------------------------------------ */
	/**
	 * Constructor with the current ITracer and the XML element associated with this part
	 * @param aTracer
	 * @param aDoElmt
	 * @throws Exception
	 */
	CFormatDo(ITracer aTracer, Element aDoElmt) throws Exception {
		pTracer = aTracer;
		// pTracer must be set before this call because initFmt hands it to CFormatFactory.
		initFmt(aDoElmt.getAttribute(CFormatRequest.ATT_FMT));
		// DOM getAttribute returns an empty string, not null, for a missing attribute, so a 'do'
		// without idx is answered with idx="".
		pIdx	= aDoElmt.getAttribute(CFormatRequest.ATT_IDX);
		// getTextContent joins all descendant text, so any markup nested inside a 'do' is
		// flattened into the data.
		pData	= aDoElmt.getTextContent();
	}

	/* ------------------------------------------------------------------------------------------------------------------------------------ */
	/* BUSINESS */
	/* ------------------------------------------------------------------------------------------------------------------------------------ */
	/**
	 * Execute the format action. This means than the format action (aAction) is switched to select the corresponding
	 * formater method of the Formater objet (aFormater)
	 * @param aFormater the formater object to use
	 * @param aAction the format action to process
	 * @return a CFormatDone builded with pIdx as index and the result of the format action.
	 * @throws Exception
	 */
	CFormatDone execFormat(IFormater aFormater, EFormatAction aAction) throws Exception {
		String wData;
		// Without a format the data is returned as received and the action is not checked at all.
		if(hasFmt() == false){
			wData = getData();
		}else{
			if(aAction.isFormatEditToShow()){
				wData = aFormater.formatField(getFmt(), getData());
			}else{
				if(aAction.isFormatShowToEdit()){
					wData = aFormater.unformatField(getFmt(), getData());
				}else{
					if(aAction.isFormatRoughToShow()){
						wData = aFormater.formatRoughData(getFmt(), getData());
					}else{
						if(aAction.isFormatShowToRough()){
							wData = aFormater.unformatToRoughData(getFmt(), getData());
						}else{
							// Only reached when a format is present; the exception ends the whole
							// request at this 'do'.
							String wMess = String.format("Unknown format action [%s]", aAction.name());
							throw new Exception(wMess);
						}
					}
				}
			}
		}
		// The idx is passed through unchanged so the client can match each result to its 'do'.
		return new CFormatDone(pTracer, pIdx, wData);
	}

	/* ------------------------------------------------------------------------------------------------------------------------------------ */
	/* ACCESSORS */
	/* ------------------------------------------------------------------------------------------------------------------------------------ */
	/** @return pData */
	String getData() { return pData;}
	/** @return pFmt */
	IFormat getFmt() { return pFmt;}
	/** @return pIdx */
	String getIdx() { return pIdx;}
	/** @return true if a format has been set (!=null) */
	boolean hasFmt() { return pFmt != null;}

	/* ------------------------------------------------------------------------------------------------------------------------------------ */
	/* TECHNICALS - INITIALIZATION */
	/* ------------------------------------------------------------------------------------------------------------------------------------ */
	/**
	 * An empty or null fmt is considered as correct. In this case, the rought data is considered as well build.
	 * If a format was given, the Format is built by <tt>CFormatFactory</tt> with the method <tt>newFormatjava</tt>
	 * @param aFmt The format to use formated by calling the static method CFormatFactory.newFormatjava(...)
	 */
	private void initFmt(String aFmt) {
		// A null or empty format leaves pFmt null, so hasFmt() is false and the data goes back
		// unchanged.
		if((aFmt != null) && (aFmt.length() > 0)) {
			setFmt(CFormatFactory.newFormatjava(pTracer, aFmt));
		}
	}

	/* -------------------------------------------------------------------------------------------------------------------------------- */
	/* TECHNICAL METHODS - MUTATORS */
	/* -------------------------------------------------------------------------------------------------------------------------------- */
	/**
	 * set the avobe pFmt
	 * @param aFmt
	 */
	private void setFmt(IFormat aFmt) { pFmt = aFmt;}
}
