/*
 * One patch log file. Its name without extension, "<time>_<type>_<version>", is split into fields
 * when the object is built. The content is read on first request and then cached, and getError
 * pulls the Error=[...] fragments out of that content.
 */
package com.zenvonor.x3.patcher;

import com.ixvodex.util.CXFile;
import com.ixvodex.util.CXFileText;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CSubPatchLog {

	private CXFileText pFileLog;
	private String pTime;
	private String pType;
	private String pVersion;
	private String pContent;

	public CSubPatchLog(File aFile) {
		CXFile wCXFile = new CXFile(aFile);
		pFileLog = new CXFileText(wCXFile);
		splitName();
	}
	
	private void splitName() {
		String wName = pFileLog.getNameWithoutExtension();
		String[] wNames = wName.split("_");
		pVersion = "";
		// With fewer than two parts, time and type stay null. Version is set only when there are
		// exactly three parts; otherwise it is "".
		if (wNames.length >= 2) {
			pTime = wNames[0];
			pType = wNames[1];
		}
		if (wNames.length == 3) pVersion = wNames[2];
	}
	
	public String getTime() {
		return pTime;
	}
	
	public String getType() {
		return pType;
	}
	
	public String getVersion() {
		return pVersion;
	}


	public String getContent() throws Exception {
		if (pContent == null || pContent == "") pContent = pFileLog.readAll();
		return pContent;
	}
	
	public String getFormatedDate() {
		// pTime must be epoch milliseconds written as digits; a null or non-numeric value throws
		// NumberFormatException.
		Long wtime = new Long(pTime);
        Date wDate = new Date(wtime);
        SimpleDateFormat wFormat = new SimpleDateFormat("yyyy-MM-dd");
        return wFormat.format(wDate);
	}

	public String getFormatedHour() {
		Long wtime = new Long(pTime);
        Date wDate = new Date(wtime);
        SimpleDateFormat wFormat = new SimpleDateFormat("HH:mm:ss");
        return wFormat.format(wDate);
	}
	
	public String getError() throws Exception {
		StringBuilder wStrb = new StringBuilder();
		// Because ".*" is greedy and stops at line ends, "Error=[a] x [b]" matches as a whole on
		// one line. Matches are appended with no separator.
		Matcher wMatcher = Pattern.compile("Error=\\[(.*)\\]").matcher(getContent());
		while (wMatcher.find()) wStrb.append(wMatcher.group());
		return wStrb.toString();
	}
	

}
