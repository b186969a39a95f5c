/*
 * Describes one file tied to an application id of the form solution+folder, and keeps the parsed
 * solution and folder, the file id and an optional timestamp. The constructor parses the id once,
 * and changeApplication and changeFolder later rebuild it through CAdapiApplication. Subclasses
 * decide where the file lives by implementing getSadFsqFile. Both description methods print the
 * id, solution, folder and formatted stamp.
 */
package com.ixvodex.x3web.waconnserver;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3.comm.client.sadfsq.CSadFsqFile;
import com.ixvodex.x3web.world.CAdapiApplication;

public abstract class CConnFile extends CConnBaseObject {

	// ---------------------------------------------------------------------

	static final String LABEL_ID = "Id";
	static final String LABEL_SOLUTION = "Solution";
	static final String LABEL_FOLDER = "Folder";
	static final String LABEL_STAMP = "Stamp";

	/**
	 * Folder placeholder used by buildDummyApplicationId; hasCompleteApplicationId returns false
	 * while the folder equals it.
	 */
	static final String UNKNOWN_FOLDER = "***";
	static final String NO_STAMP = "no stamp";

	// ---------------------------------------------------------------------
	// static methods

	static String buildDummyApplicationId(String aSolutionId) {
		// For "S1" this gives "S1+***", which setApplicationId then splits into solution "S1" and
		// folder "***".
		return aSolutionId + '+' + UNKNOWN_FOLDER;
	}

	// ---------------------------------------------------------------------
	// properties

	String pApplicationId;
	String pSolution;
	String pFolder;

	String pFileId;
	/**
	 * -1 marks a missing stamp; hasStamp treats every value from 0 upward as set, and
	 * getStampFormated prints "no stamp" otherwise.
	 */
	long pStamp = -1;

	// ---------------------------------------------------------------------
	// methods

	CConnFile(CConnBaseObject aFather, String aApplicationId, String aFileId) {
		super(aFather);

		setApplicationId(aApplicationId);

		pFileId = aFileId;
	}

	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB) {

		CStringFacilities.addInStringDescr(aSB, LABEL_ID, pFileId);
		CStringFacilities.addInStringDescr(aSB, LABEL_SOLUTION, pSolution);
		CStringFacilities.addInStringDescr(aSB, LABEL_FOLDER, pFolder);
		CStringFacilities.addInStringDescr(aSB, LABEL_STAMP, getStampFormated());

		return aSB;
	}

	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		aTB.appendDescr(LABEL_ID, pFileId);
		aTB.appendDescr(LABEL_SOLUTION, pSolution);
		aTB.appendDescr(LABEL_FOLDER, pFolder);
		aTB.appendDescr(LABEL_STAMP, getStampFormated());

		return aTB;
	}

	void changeApplication(String aSolution, String aFolder) {
		pApplicationId = CAdapiApplication.buildId(aSolution, aFolder);
		setSolution(aSolution);
		setFolder(aFolder);
	}

	public void changeFolder(String aFolder) {
		// Keeps the current solution and swaps only the folder, so subclass getSadFsqFile calls
		// made afterwards resolve against the new folder.
		changeApplication(getSolution(), aFolder);
	}

	String getApplicationId() {
		return pApplicationId;
	}

	String getFileId() {
		return pFileId;
	}

	public String getFolder() {
		return pFolder;
	}

	@Override
	public int getLengthOfDescr() {
		return 32;
	}

	abstract CSadFsqFile getSadFsqFile();

	public String getSolution() {
		return pSolution;
	}

	long getStamp() {
		return pStamp;
	}

	String getStampFormated() {
		return hasStamp() ? CStringFacilities.timeToStringAAAAMMJJHHMMSS(getStamp()) : NO_STAMP;
	}

	boolean hasCompleteApplicationId() {
		return !UNKNOWN_FOLDER.equals(pFolder);
	}

	boolean hasStamp() {
		return pStamp > -1;
	}

	private void setApplicationId(String aApplicationId) {
		pApplicationId = aApplicationId;

		// Splits at the first '+' only: "S1+F1+X" gives solution "S1" and folder "F1+X", while
		// "F1" with no '+' gives solution "X3_SOL" and folder "F1". A null id throws
		// NullPointerException here.
		int wPos = aApplicationId.indexOf('+');
		if (wPos == -1) {
			setSolution("X3_SOL");
			setFolder(aApplicationId);
		} else {
			setSolution(aApplicationId.substring(0, wPos));
			setFolder(aApplicationId.substring(wPos + 1));
		}
	}

	private void setFolder(String aFolder) {
		pFolder = aFolder;
	}

	private void setSolution(String aSolution) {
		pSolution = aSolution;
	}

	void setStamp(long aStamp) {
		pStamp = aStamp;
	}

}
