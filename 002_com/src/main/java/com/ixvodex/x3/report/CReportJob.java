package com.ixvodex.x3.report;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CBytesBuffer;
import com.ixvodex.util.CException;
import com.ixvodex.util.CPrintfFormat;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.CXFile;
import com.ixvodex.util.IBytesBuffer;

import java.util.ArrayList;
import java.util.Hashtable;

@SuppressWarnings("javadoc")
public class CReportJob {

	static final String LIB_BUFFBINLEN               = "BytesBufferLength";
	static final String LIB_BUFFSTRLEN               = StringBuilder.class.getSimpleName()+"Length";
	static final String LIB_FILEPATH                 = "FilePath";
	static final String LIB_TESTEDFORMAT             = "TestedFormat";
	static final String LIB_JOB_ID                   = "JobId";
	static final String LIB_FORMAT                   = "Format";
	static final String LIB_VALID                    = "Format Valid";
	static final String LIB_LENGTH                   = "length";
	static final String LIB_ISEXPORTHTML             = "isExportHtml";
	static final String LIB_METHOD_SETEXPORTFORMAT   = "setExportFormat";
	static final String LIB_METHOD_SETBUFFER         = "setBuffer";
	static final String LIB_METHOD_STORERESULT       = "storeResult";
	static final String LIB_METHOD_PREPAREHTML       = "prepareCrystalHtml4";
	static final String LIB_CONVERT_TO_UTF8          = "ConertToUtf8";
	
	public static final String EXT_WORD              = ".doc";
	public static final String EXT_RTF               = ".rtf";
	public static final String EXT_EXCEL             = ".xls";
	public static final String EXT_PDF               = ".pdf";
	public static final String EXT_XLSX              = ".xlsx";
	public static final String EXT_HTML4             = ".html";
	public static final String EXT_TEXT              = ".txt";
	public static final String EXT_TABSEPARATEDTEXT  = ".tsv";
	public static final String EXT_TABSEPARATEDVAL   = ".tsv";
	public static final String EXT_UNKNOWN           = ".???";

	public static final String MIME_APP_WORD         = "application/msword";
	public static final String MIME_APP_RTF          = "text/rtf";
	public static final String MIME_APP_EXCEL        = "application/vnd.ms-excel";
	public static final String MIME_APP_PDF          = "application/pdf";
	public static final String MIME_TEXT_TABSEPARATEDVAL   = "text/tab-separated-values";
	public static final String MIME_TEXT_TABSEPARATEDTEXT  = "text/tab-separated-values";
	public static final String MIME_TEXT_PLAIN       = "text/plain";
	public static final String MIME_TEXT_HTML4       = "text/html";
	public static final String MIME_UNKNOWN          = "???/???";


	// Formats d'export
	public static final int EXPORT_03_WORD              = 3;       //.doc
	public static final int EXPORT_04_COLVALUES         = 4;
	public static final int EXPORT_05_RTF               = 5;
	public static final int EXPORT_06_COMMASEPARATEDVAL = 6;
	public static final int EXPORT_07_TABSEPARATEDVAL   = 7;
	public static final int EXPORT_08_CHARSEPARATEDVAL  = 8;
	public static final int EXPORT_09_TEXT              = 9;
	public static final int EXPORT_10_PAGEDTEXT         = 10;
	public static final int EXPORT_11_TABSEPARATEDTEXT  = 11;
	public static final int EXPORT_24_HTML4             = 24;
	public static final int EXPORT_27_EXCEL8F           = 27;
	public static final int EXPORT_28_EXCEL8D           = 28;
	public static final int EXPORT_29_PDF               = 29;      //.pdf
	public static final int EXPORT_31_XLSX              = 31;      //.xlsx


	// Suffixe et separateur des parametres du job
public static final char getJobParamSuffix() { return '\u0007'; }
public static final char getJobParamSeparator() { return '='; }

public static final String PPS_PREFIX   = "+X3";  //Prefixe pour Parametres Specifiques   <-> X3

public static final String PPS_X3IMP    = "+X3IMP";
	private static final String PPS_X3TOP    = "+X3TOP";
	private static final String PPS_X3LEFT   = "+X3LEFT";
public static final String PPS_X3KEEPFILE = "+X3KEEPFILE";



	public static final String PB_DESTINATION     = "__DESTINATION";
	public static final String DESTINATION_FILE   = "3";

	// Nom des parametres ...

	public static final String PE_EXPORTFILE      = "_ExportFile";          //  <-> X3
	public static final String PE_FORMATEXPORT    = "_FormatExport";        //  <-> X3
	public static final String PE_FORMATDELRECORD = "_FormatDelRecord";     //  <-> X3

public static final String PE_FORMATDELSTRING = "_FormatDelString";


	public static final String PE_HTMLMULTIPAGE   = "_HtmlMultiPages";
	public static final String PE_HTMLNAVIGATOR   = "_HtmlNavigator";

	// Parametres non traites en java ...
	public static final String PI_NAME            = "_PrinterName";         //  <-> X3
	public static final String PI_SERVER          = "_PrinterServer";       //  <-> X3
	public static final String PI_PORT            = "_PrinterPort";         //  <-> X3
	public static final String PI_DRIVER          = "_PrinterDriver";       //  <-> X3
	public static final String PI_DESCRIPTION1    = "_PrinterDescription";  //  <-> X3
	public static final String PI_DESCRIPTION2    = "_PrinterDescription";  //  <-> X3
	public static final String PI_ORIENTATION     = "_Orientation";         //  <-> X3

	private static final String TAG_TITLE_START    = "TITLE";
	private static final String TAG_TITLE_END      = "/"+TAG_TITLE_START;
	private static final String TAG_BODY_START     = "BODY";
	private static final String TAG_BODY_END       = "/"+TAG_BODY_START;

	private static final String DIV_START          ="<div style=\"left:%iPX;top:%iPX;\">";  //  ==> prepareDiv
	private static final String DIV_END            ="</div>";                               //  ==> prepareDiv


	private byte[] pBufferByte = null;              //  cible
	private String pBufferString = null;            //  cible
	private String pJobId;                            //  JobId du job
	private int    pJobExportFormat = 0;
	private String pJobMimeType = MIME_TEXT_PLAIN;    //  MimeType pour traiter le retour de la session
	private int pJobMod = 1;                          //  mode d'appel en synchrone ou en asynchrone
	private CJobParams pJobParams = new CJobParams(); //  Liste globale (nom/valeur) de tous les +X3 et parametre recuperes ... intitules statiques.
	private int pJobState = -257;                     //  Etat du job

	private CServer pServer = null;
	CServerCaller pServerCaller;  //On ne gere pas en dur la méthode d'invocation du server.
	ITracer pTracer;
	private long pTimeOfLastRequest;               //  Dernier appel d'une action sur ce job  derniere demande de lancement, cherche a obtenir le resultat. Evite des destroy intempestifs..

	/**
	 * Creation d'un rapport , que l'on suivra ensuite en modifiant son etat, en rappelant le server pour obtenir le resultat. etc.
	 * @param aTracer on trace ...
	 * @param aServer le serveur du rapport.
	 * @param aJobId le jobId du rapport.
	 * @param aServerCaller l'objet d'invocation du serveur.
	 */
	CReportJob(final ITracer aTracer, final CServer aServer, final String aJobId, final CServerCaller aServerCaller) {
		super();
		pTracer = aTracer;
		pJobId = aJobId;
		setTimeOfLastRequest();
		pServer = aServer;
		pServerCaller = aServerCaller;
		if (pTracer.isTraceDebugOn()) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendConstructorName();
			wTB.appendDescr(LIB_JOB_ID, new String[] {aJobId});
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}


public String dumpJobParams() { return pJobParams.dump(); }

//Force la destruction des objets assignes.
void destroy() {
	if (pServerCaller != null) {pServerCaller.destroy();} pServerCaller = null;
	pJobParams = null;
}

	private ArrayList<String> getArrayParams() {
		return pJobParams.toStringedList(); // on passe le tableau des arguments ajoutes.
	}

	public byte[] getBufferByte() {
		if (pTracer.traceLevelFilter(9)) {
			StringBuilder wSB = new StringBuilder(128).append(".getBufferByte\t");
			CStringFacilities.addInStringDescr(wSB, "len", getBufferLen());
			pTracer.trace(this, 9,wSB);
		}
		setTimeOfLastRequest();
		return pBufferByte;
	}

	public int getBufferLen() {
		if (hasBufferString()) {return pBufferString.length();}
		if (hasBufferByte())   {return pBufferByte.length;}
		return -1;
	}
	public String getBufferString() {
		setTimeOfLastRequest();
		return pBufferString;
	}

	public String getExportFileExt() {
		return exportFormatToFileExt(getExportFormat());
	}

public int getExportFormat() {return pJobExportFormat; }

    private int getExportFormatUnknown() { return EXPORT_31_XLSX; }  //XLSX par defaut.

    private String getFileName() {
    	StringBuilder wSB = new StringBuilder(64);
    	wSB.append(getJobId());
    	wSB.append(exportFormatToFileExt(getExportFormat()));
    	return wSB.toString();
    }

	private String getFilePath(final String aFileName) {
		CXFile wResultFile = new CXFile(getServer().getTempFolderDir(), aFileName);
		return wResultFile.getAbsolutePath();
	}

	public String getJobId() { return pJobId; }
	public int getJobMod() { return pJobMod; }

	public CReportState getJobResult() throws CReportException {
		setTimeOfLastRequest();
		if (!hasServer()) {
			throw new CReportException(201, "no server");
		}
		try {
			String wFileName  = getFileName();
			String wFilePath = getFilePath(wFileName);
			IBytesBuffer wBytesBuffer = CBytesBuffer.newBytesBuffer(pTracer, wFilePath, 1024*128); // Un buffer de 128 KO
			
			if (pTracer.isTraceDebugOn()) {
				CTraceBuffer wTB = pTracer.popTraceBuffer();
				wTB.appendMethodName("getJobResult");
				wBytesBuffer.addDescrInTB(wTB);
				pTracer.trace(this,5, wTB);
				pTracer.pushTraceBuffer(wTB);
			}
			CReportState wReportState = pServerCaller.getJobResult(getJobId(), wBytesBuffer);
			setState(wReportState.getState());
			if (wReportState.isOk()) {
				wReportState.setResultFileName(wFileName);
				if (isExportHtml()) {
					try {
						if (!wReportState.hasBufferByte()) {
							wReportState.addMessage("no buffer available!");
						} else {
							wBytesBuffer = wReportState.getBytesBuffer();  //BytesBuffer connu ...
							byte[] wPreparedBuffer = prepareCrystalHtml4(wBytesBuffer);
							wBytesBuffer.delete(); 
							wBytesBuffer.addBytes(wPreparedBuffer);  // pour ecrire le fichier HTML corrige.
						}
					} catch (Exception e) {
						String wMess = CStringFacilities.sprintf("Error [%s] when saving prepared html file [%s].", e.getLocalizedMessage(), wFilePath);
						wReportState.addMessage(wMess);
						wReportState.setState(CReportState.REPSTATE_ERR_JOB_STATUS_TECHERROR);
					}
				}
			}
			return wReportState;
		} catch (Exception e) {
			throw new CReportException(CReportException.CANT_GETRESULT, e);
		}
	}

	public CReportState getJobState() throws CReportException {
		setTimeOfLastRequest();
		if (!hasServer()) {
			throw new CReportException(201, "no server");
		}
		CReportState wReportState = pServerCaller.getJobState(getJobId());
		setState(wReportState.getState());
		return wReportState;
	}

	public String getMimeType() { return pJobMimeType; }

	public int getNbJobParams() {
		return pJobParams.size();
	}

	private int getPosAfter (final String aHtml, final String aTag) {
		int wPosA = aHtml.indexOf("<" + aTag); //le marqueur de debut
		if (wPosA == -1) {return wPosA;}
		wPosA = aHtml.indexOf(">", wPosA + aTag.length()); // le marqueur de fin
		return wPosA+1;
	}

	private int getPosBefore (final String aHtml, final String aTag) {
		return aHtml.indexOf("<" + aTag);  // le marqueur de debut
	}

	public CServer getServer() {
		return pServer;
	}

	public int getState() {
		return pJobState;
	}

	public long getTimeOfLastRequest() {
		return pTimeOfLastRequest;
	}

	public boolean hasBuffer() { return hasBufferString() || hasBufferByte(); }
	public boolean hasBufferByte() { return pBufferByte != null; }
	public boolean hasBufferString() { return pBufferString != null; }
	public boolean hasExportFormat() {return pJobParams.getParamExportFormat() != null;}
	public boolean hasServer() {return pServer != null; }

	private String insertInString (final String aHtml, final int aPos, final String aInsert) {
		StringBuilder wSB = new StringBuilder(aHtml.length() + aInsert.length());
		wSB.append(aHtml.substring(0, aPos));  // le debut de la string
		wSB.append(aInsert);
		wSB.append(aHtml.substring(aPos)); // Le reste de la string
		return wSB.toString();
	}

	private boolean isExportHtml() {
		return (getExportFormat() == CReportJob.EXPORT_24_HTML4);
	}

	public boolean isExportText() {
		return isExportText(getExportFormat());
	}

	public boolean isForgotten() {  //60 secondes par defaut.
		return isForgotten(60*1000);
	}

	public boolean isForgotten(final long aSinceMillisecs) {
		return ((System.currentTimeMillis() - pTimeOfLastRequest) > aSinceMillisecs);
	}

	public boolean isJobByte() { return (   pJobExportFormat == EXPORT_31_XLSX
			                                 || pJobExportFormat == EXPORT_29_PDF
		                                     || pJobExportFormat == EXPORT_03_WORD
		                                     || pJobExportFormat == EXPORT_27_EXCEL8F
		                                     || pJobExportFormat == EXPORT_28_EXCEL8D); }

	public boolean isJobChar() { return !isJobByte(); }

	public CReportState launchJob() throws CReportException {
		setTimeOfLastRequest();
		if (!hasServer()) {
			throw new CReportException(CReportException.CANT_LAUNCHJOB, "no server");
		}
		CReportState wReportState = pServerCaller.launchJob(getJobMod(), getJobId(), getArrayParams());
		setState(wReportState.getState());
		return wReportState;
	}

	private byte[] prepareCrystalHtml4(final IBytesBuffer aHtml) {

		try {
			String wEncoding = aHtml.isUTF8() ? "UTF-8" : "ISO-8859-1";
			String wHtml = aHtml.getString(wEncoding);
			String wNewHtml =prepareCrystalHtml4(wHtml);
			return wNewHtml.getBytes("UTF-8"); //retour en utf8
		} catch (Exception e) {
			pTracer.trace(this, LIB_METHOD_PREPAREHTML, e);
			StringBuffer wSB = new StringBuffer();
			wSB.append("<html><head>");
			wSB.append("</head><body>");
			wSB.append(CException.eInString(e).replaceAll("\\n", "<br/>")  );
			wSB.append("</body></html>");
			return wSB.toString().getBytes();
		}
	}

	/**
	 * <p/>Retourne un document Html prepare pour l'affichage.
	 * </p>
	 * 
	 * @param aHtml un Html
	 * @return un Html sans le contenu du title, avec le body encadre d'un div positionne, et les valeurs converties.
	 */
	private String prepareCrystalHtml4(final String aHtml) {
		String wNewHTML = prepareTitle(aHtml);
		wNewHTML = prepareDiv(wNewHTML);
		return CStringFacilities.html8859ToHtmlValue(wNewHTML);
	}

	private String prepareDiv (final String aHtml) {
		int wOffsetLeft = pJobParams.getParamIntValue(PPS_X3LEFT);
		int wOffsetTop  = pJobParams.getParamIntValue(PPS_X3TOP);
		String wDivStart = new CPrintfFormat(DIV_START).sprintf(new Integer[] {new Integer(wOffsetLeft),new Integer(wOffsetTop)});

		int wPosA = getPosAfter(aHtml, TAG_BODY_START);
		if (wPosA > -1 ) {
			String wNewHTML = insertInString(aHtml, wPosA, wDivStart);
			int wPosB = getPosBefore(wNewHTML, TAG_BODY_END);
			if (wPosB > -1) {
				wNewHTML = insertInString(wNewHTML, wPosB, DIV_END);
			}
			return wNewHTML;
		}
		return aHtml;
	}

	/**Vide le contenu du TITLE du Html.
	 * 
	 * @param aHtml
	 * @return le Document HTML avec un title vide
	 */
	private String prepareTitle(final String aHtml) {
		int wPosA = getPosAfter(aHtml, TAG_TITLE_START );
		if (wPosA > -1 ) {
			int wPosB = getPosBefore(aHtml, TAG_TITLE_END);
			if (wPosB > -1) {
				return new StringBuilder(aHtml.length()).append(aHtml.substring(0,wPosA)).append(aHtml.substring(wPosB)).toString();
			}
			// pas de fin, on ne change pas !
		}
		return aHtml;
	}

	private void putExportFormat(final int aJobExportFormat) {
		pJobExportFormat = aJobExportFormat;
		setJobMimeType(exportFormatToMimeType(pJobExportFormat));
	}

	private boolean setExportFormat(final String aExportFormat) {
		boolean wValid = false;
		if (aExportFormat == null) {
			putExportFormat(getExportFormatUnknown());
		} else {
			try {
				int wJobExportFormat = Integer.parseInt(aExportFormat);  //peut retourner 0.
				if (isValidExportFormat(wJobExportFormat)) {  // valeur reconnue
					putExportFormat(wJobExportFormat);
					wValid = true;
				} else { //valeur pas reconnue  .. on enregistre une valeur de silence  ...
					putExportFormat(getExportFormatUnknown());
				}
			} catch (Exception e) {  //valeur pas reconnue  .. on enregistre une valeur de silence
				putExportFormat(getExportFormatUnknown());  //Pour etre sure !
				wValid = false;
			}
		}
		if (pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_SETEXPORTFORMAT);
			wTB.appendDescr(LIB_VALID, wValid);
			if (aExportFormat == null) {
				wTB.append(" (aExportFormat == null) !");
			} else {
				wTB.appendDescr(LIB_TESTEDFORMAT, new String[] {aExportFormat});
			}
			wTB.appendDescr(LIB_FORMAT, getExportFormat());
			pTracer.trace(this,9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		return wValid;
	}

	/**
	 * @param aJobMimeType : le MimeType du job
	 */
	void setJobMimeType(final String aJobMimeType) {
		pJobMimeType = aJobMimeType;
	}

	/**Change la facon de travailler : JOB ASYNCHRONE ou SYNCHRONE .
	 *
	 * @param aJobMod le mode d'appel
	 */
	public void setJobMod(final int aJobMod) {
		pJobMod = aJobMod;
	}


public void setParam(final String aId, final int aValue) {
	setParam(aId, String.valueOf(aValue));
}

	/**
	 *
	 * @param aId est par definition le nom d'un parametre de la saisie
	 * @param aValue est libre.
	 */
	public void setParam(final String aId, final String aValue) {
		if (pTracer.traceLevelFilter(9)) {
			StringBuilder wSB = new StringBuilder(128).append(".setParam\t");
			CStringFacilities.addInStringDescr(wSB, "Id", aId);
			CStringFacilities.addInStringDescr(wSB, "Value", aValue);
			pTracer.trace(this, 9, wSB);
		}
		pJobParams.setParam(aId, aValue);
		if (aId.equals(PE_FORMATEXPORT) && !setExportFormat(aValue)) {
			pJobParams.setParam(aId, String.valueOf(getExportFormat()));  //replace
		}
	}

	public void setParams(final Hashtable<String, String> aParams) {
		if (pTracer.traceLevelFilter(9)) {
			StringBuilder wSB = new StringBuilder(128).append(".setParams\t");
			CStringFacilities.addInStringDescr(wSB, "Nb params", aParams.size());
			pTracer.trace(this, 9, wSB);
		}
		pJobParams.setParams(aParams);
		if (hasExportFormat() && !setExportFormat(pJobParams.getParamExportFormat())) {
			pJobParams.setParam(PE_FORMATEXPORT, String.valueOf(getExportFormat()));  //replace
		}
	}

	private void setState(final int aState) {
		pJobState = aState;
	}

	private void setTimeOfLastRequest() {
		pTimeOfLastRequest = System.currentTimeMillis();
	}

	/*
	 * Surcharge du Tostring()
	 */
	@Override
	public String toString() {return toStringDescr();}

	/*
	 * Description du job
	 */
	public String toStringDescr() {
		StringBuilder wSB = new StringBuilder();
		CStringFacilities.addInStringDescr(wSB, "Id", getJobId());
		CStringFacilities.addInStringDescr(wSB, LIB_FORMAT, getExportFormat());
		CStringFacilities.addInStringDescr(wSB, "MimeType", getMimeType());
		CStringFacilities.addInStringDescr(wSB, "NbParams", getNbJobParams());
		CStringFacilities.addInStringDescr(wSB, "hasBuffer", hasBuffer());
		CStringFacilities.addInStringDescr(wSB, "Sync.", getJobMod());
		if (hasBuffer()) {
			CStringFacilities.addInStringDescr(wSB, "Buffer len", getBufferLen());
		}
		return wSB.toString();
	}


	private static String exportFormatToFileExt(final int aJobExportFormat) {
		switch (aJobExportFormat) {
			case EXPORT_27_EXCEL8F           : return EXT_EXCEL;
			case EXPORT_28_EXCEL8D           : return EXT_EXCEL;
			case EXPORT_31_XLSX              : return EXT_XLSX;
			case EXPORT_08_CHARSEPARATEDVAL  :
			case EXPORT_04_COLVALUES         :
			case EXPORT_06_COMMASEPARATEDVAL :
			case EXPORT_09_TEXT              :
			case EXPORT_10_PAGEDTEXT         : return EXT_TEXT;
			case EXPORT_03_WORD              : return EXT_WORD;
			case EXPORT_05_RTF               : return EXT_RTF;
			case EXPORT_11_TABSEPARATEDTEXT  : return EXT_TABSEPARATEDTEXT;
			case EXPORT_07_TABSEPARATEDVAL   : return EXT_TABSEPARATEDVAL;
			case EXPORT_24_HTML4             : return EXT_HTML4;
			case EXPORT_29_PDF               : return EXT_PDF;
			default                          : return EXT_UNKNOWN;
		}
	}

	private static String exportFormatToMimeType(final int aJobExportFormat) {
		switch (aJobExportFormat) {
			case EXPORT_31_XLSX              : return MIME_APP_EXCEL;
			case EXPORT_27_EXCEL8F           : return MIME_APP_EXCEL;
			case EXPORT_28_EXCEL8D           : return MIME_APP_EXCEL;
			case EXPORT_29_PDF               : return MIME_APP_PDF;
			case EXPORT_03_WORD              : return MIME_APP_WORD;
			case EXPORT_05_RTF               : return MIME_APP_RTF;
			case EXPORT_08_CHARSEPARATEDVAL  :
			case EXPORT_04_COLVALUES         :
			case EXPORT_06_COMMASEPARATEDVAL :
			case EXPORT_09_TEXT              :
			case EXPORT_10_PAGEDTEXT         : return MIME_TEXT_PLAIN;
			case EXPORT_11_TABSEPARATEDTEXT  : return MIME_TEXT_TABSEPARATEDTEXT;
			case EXPORT_07_TABSEPARATEDVAL   : return MIME_TEXT_TABSEPARATEDVAL;
			case EXPORT_24_HTML4             : return MIME_TEXT_HTML4;
			default                          : return MIME_UNKNOWN;
		}
	}

	static String exportFormatToString(final int aJobExportFormat) {
		switch (aJobExportFormat) {
	    case EXPORT_27_EXCEL8F           : return "EXPORT_27_EXCEL8F";
		case EXPORT_28_EXCEL8D           : return "EXPORT_28_EXCEL8D";
		case EXPORT_31_XLSX              : return "EXPORT_31_XSLX";

		case EXPORT_04_COLVALUES         : return "EXPORT_04_COLVALUES";
		case EXPORT_06_COMMASEPARATEDVAL : return "EXPORT_06_COMMASEPARATEDVAL";
		case EXPORT_09_TEXT              : return "EXPORT_09_TEXT";
		case EXPORT_10_PAGEDTEXT         : return "EXPORT_10_PAGEDTEXT";

		case EXPORT_03_WORD              : return "EXPORT_03_WORD";
		case EXPORT_05_RTF               : return "EXPORT_05_RTF";
		case EXPORT_11_TABSEPARATEDTEXT  : return "EXPORT_11_TABSEPARATEDTEXT";
		case EXPORT_07_TABSEPARATEDVAL   : return "EXPORT_07_TABSEPARATEDVAL";
		case EXPORT_24_HTML4             : return "EXPORT_24_HTML4";
		case EXPORT_29_PDF               : return "EXPORT_29_PDF";

		default                          : return String.valueOf(aJobExportFormat);
		}
	}

	/**Indique si un format d'export produit du texte.
	 * @param aJobExportFormat un format d'export
	 * @return true si le format est textuel
	 */
	private static boolean isExportText(final int aJobExportFormat) {
		switch (aJobExportFormat) {
			case EXPORT_04_COLVALUES         :
			case EXPORT_07_TABSEPARATEDVAL   :
			case EXPORT_08_CHARSEPARATEDVAL  :
			case EXPORT_06_COMMASEPARATEDVAL :
			case EXPORT_09_TEXT              :
			case EXPORT_10_PAGEDTEXT         :
			case EXPORT_11_TABSEPARATEDTEXT  :
			case EXPORT_24_HTML4             : return true;
			default                          : return false;
		}
	}

	/**Permet d'exploiter aJobExportFormat
	 *
	 * @param aJobExportFormat l'export format propose.
	 * @return si le format est exploitable.
	 */
	private static boolean isValidExportFormat(final int aJobExportFormat) {
		switch (aJobExportFormat) {
			case EXPORT_27_EXCEL8F           : return true;
			case EXPORT_28_EXCEL8D           : return true;
			case EXPORT_31_XLSX              : return true;
			case EXPORT_29_PDF               : return true;
			case EXPORT_03_WORD              : return true;
			case EXPORT_04_COLVALUES         :
			case EXPORT_05_RTF               :
			case EXPORT_06_COMMASEPARATEDVAL :
			case EXPORT_07_TABSEPARATEDVAL   :
			case EXPORT_08_CHARSEPARATEDVAL  :
			case EXPORT_09_TEXT              :
			case EXPORT_10_PAGEDTEXT         :
			case EXPORT_11_TABSEPARATEDTEXT  :
			case EXPORT_24_HTML4             : return true;
			default                          : return false;
		}
	}



}
