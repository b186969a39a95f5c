package com.ixvodex.adminsrv.awis.cfg.apache;

import com.ixvodex.adminsrv.commons.CAdminContext;
import com.ixvodex.adminsrv.commons.CAdminError;

import java.util.ArrayList;

/**
 * represent a set of Line in the Apache Configuration Files
 */
public class CAdminApacheConfLines extends ArrayList<CAdminApacheConfLine> {
	/** unique serial id */
	private static final long serialVersionUID = 6621146442126462179L;

	/** apache AdminContext */
	private CAdminContext pAdminContext;

	/**
	 * ctor
	 * @param aAdminContext
	 *            process context
	 */
	CAdminApacheConfLines(CAdminContext aAdminContext) {
		pAdminContext = aAdminContext;
	}

	/**
	 * get admin context
	 * @return CAdminContext : current context
	 */
	public CAdminContext getContext() {
		return pAdminContext;
	}

	/**
	 * get line numLine
	 * @param wNumLine
	 *            line num
	 * @return text of the line at numLine num
	 */
	String getLine(final int wNumLine) {
		// get throws for an index outside the list; the null test covers only null elements.
		CAdminApacheConfLine wLine = this.get(wNumLine);
		return wLine != null ? wLine.getLine() : null;
	}

	public boolean add(String aLine) throws Exception {
		return super.add(new CAdminApacheConfLine(getContext(), aLine));
	}

	public void add(int aNumLine, String aLine) throws Exception {
		super.add(aNumLine, new CAdminApacheConfLine(getContext(), aLine));
	}

	/**
	 * With no aArgs Java picks add(int, String), so that text is stored without going through
	 * String.format.
	 */
	public void add(int aNumLine, String aFormat, Object... aArgs) throws Exception {
		super.add(aNumLine, new CAdminApacheConfLine(getContext(), String.format(aFormat, aArgs)));
	}

	public void set(int aNumLine, String aLine) throws Exception {
		super.set(aNumLine, new CAdminApacheConfLine(getContext(), aLine));
	}

	/**
	 * find first line matching an apache directive id and an apache directive
	 * data for instance : Listen 0.0.0.0:8600
	 * @param aDirective
	 *            ; Directive to find
	 * @param aFail
	 *            : true to post an error if the directive is not found
	 * @return index of the line found, -1 if not found
	 * @throws Exception
	 *             Java exception
	 */
	int findDirective(CAdminApacheconfDirective aDirective, boolean aFail) throws Exception {
		return this.findDirective(aDirective, aFail, false);
	}

	/**
	 * find first line matching an apache directive id and an apache directive
	 * data for instance : Listen 0.0.0.0:8600
	 * @param aDirective
	 *            Directive to find
	 * @param aFail
	 *            : true to post an error if the directive is not found
	 * @param aInComment
	 *            :true if must find directive in commented line
	 * @return index of the line found, -1 if not found
	 * @throws Exception
	 *             java exception
	 */
	int findDirective(CAdminApacheconfDirective aDirective, boolean aFail, boolean aInComment) throws Exception {
		int wNumLine = -1;
		boolean wFound = false;

		// Starting at -1 makes the first search cover line 0; a line whose data does not match
		// restarts the search just after it.
		while (!wFound) {
			// The directive id must open the uncommented text; commented lines are scanned only
			// when aInComment is true.
			wNumLine = this.findTextInCfgLines(wNumLine + 1, aDirective.getDirectiveId(), true, aInComment);
			if (wNumLine == -1) {
				break;
			} else if (!aDirective.hasData()) {
				wFound = true;
			} else {
				CAdminApacheConfLine wLine = this.get(wNumLine);
				if (wLine.findSubText(aDirective.getAllDatas(), false)) {
					wFound = true;
				}
			}
		}
		// The error is posted only when aFail is set and no line matched.
		if (wNumLine == -1 && aFail) {
			CAdminError.errPost("cfg.apache.directive.notfound", aDirective.getText());
		}
		return wNumLine;
	}

	/**
	 * find first line matching an apache directive id and an apache directive
	 * data for instance : Listen 0.0.0.0:8600
	 * @param aId
	 *            : start wordin a line of apache.conf file
	 * @param aCurrentData
	 *            : value in a line of apache.conf file
	 * @param aFail
	 *            : true to post an error if the directive is not found
	 * @return index of the line found, -1 if not found
	 * @throws Exception
	 *             java exception
	 */
	int findDirective(String aId, String aCurrentData, boolean aFail) throws Exception {
		// Backslashes in aCurrentData become '/' before matching, so file lines must use '/' to
		// match.
		return this.findDirective(new CAdminApacheconfDirective(getContext(), aId, aCurrentData), aFail);
	}

	int findStartTextInCfgLines(int aStartIdx, String aSubtext) {
		return findTextInCfgLines(aStartIdx, aSubtext, true, false);
	}

	int findStartTextInCfgLines(String aSubtext) {
		return findStartTextInCfgLines(-1, aSubtext);
	}

	int findStartTextInCommentedLines(String aSubtext) {
		return findStartTextInCommentedLines(-1, aSubtext);
	}

	int findStartTextInCommentedLines(int aStartIdx, String aSubtext) {
		return findTextInCfgLines(aStartIdx, aSubtext, true, true);
	}

	/**
	 * Unlike findStartTextInCfgLines, this overload matches anywhere in the line and includes
	 * commented lines.
	 */
	int findTextInCfgLines(int aStartIdx, String aSubtext) {
		return findTextInCfgLines(aStartIdx, aSubtext, false, true);
	}

	/**
	 * find the first line from aStartIdx containing a sub text
	 * @param aStartIdx
	 *            : index of the first line to search
	 * @param aSubtext
	 *            : sub text to find
	 * @param aAtStartLine
	 *            : true if must find subtext at the start of line
	 * @param inComment
	 *            : true if commented lines are searched too
	 * @return index of the line found, -1 if not found
	 */
	int findTextInCfgLines(int aStartIdx, final String aSubtext, boolean aAtStartLine, boolean inComment) {
		int wMax = size();
		// A negative or zero start scans from line 0; a start at or past size() finds nothing.
		if (aStartIdx >= wMax) {
			return -1;
		}
		int wI = aStartIdx > 0 && aStartIdx < wMax ? aStartIdx : 0;
		for (; wI < wMax; wI++) {
			CAdminApacheConfLine wLine = this.get(wI);
			// Lines without content, such as blank or "#"-only lines, never match.
			if (wLine.hasContent() && (inComment || !wLine.isComment())) {
				if (wLine.findSubText(aSubtext, aAtStartLine)) {
					return wI;
				}
			}
		}
		return -1;
	}

	int findText(String aSubtext) {
		return findText(-1, aSubtext);
	}

	int findText(int aStartIdx, final String aSubtext) {
		int wMax = size();
		if (aStartIdx >= wMax) {
			return -1;
		}
		int wI = aStartIdx > 0 && aStartIdx < wMax ? aStartIdx : 0;
		for (; wI < wMax; wI++) {
			CAdminApacheConfLine wLine = this.get(wI);
			if (wLine.hasContent()) {
				// This matches the raw line, so text after a '#' is found too.
				if (wLine.getLine().indexOf(aSubtext) > -1) {
					return wI;
				}
			}
		}
		return -1;
	}

	int findTextInCfgLines(final String aSubtext) {
		return findTextInCfgLines(-1, aSubtext);
	}

}
