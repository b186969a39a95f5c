package com.ixvodex.adminsrv.awis.cfg.apache;

import com.ixvodex.adminsrv.commons.CAdminContext;
import com.ixvodex.adminsrv.commons.CAdminObject;
import com.ixvodex.util.CXStringUtils;

/**
 * represent a Line in the Apache Configuration Files
 */
public class CAdminApacheConfLine extends CAdminObject {
	/** true if line has some content */
	private boolean pHasContent = false;

	/** true if line is commented */
	private boolean pIsComment = false;

	/** true if line is empty */
	private boolean pIsEmpty = true;

	/** the content of the line */
	private String pLine;

	/** in case of comment, the starting pos of the content in the line */
	private int pStartContent = 0;

	/**
	 * ctor
	 * @param aAdminContext
	 *            process context
	 * @param aLine
	 *            working line to parse
	 * @throws Exception
	 *             java exception
	 */
	public CAdminApacheConfLine(final CAdminContext aAdminContext, final String aLine) throws Exception {
		super(aAdminContext);
		setLine(aLine);
	}

	/**
	 * find a sub text in current line
	 * @param aSubtext
	 *            : sub text to find
	 * @param aAtStartLine
	 *            : true if must find subtext at the start of current line
	 * @return boolean true of subetxt is found in current line
	 */
	boolean findSubText(final String aSubtext, final boolean aAtStartLine) {
		String wContent = getUnCommentLine();
		if (aAtStartLine) {
			int wPos = wContent.indexOf(aSubtext);
			if (wPos == -1) {
				return false;
			} else if (wPos == 0) {
				return true;
			} else if (wPos > 0 && CXStringUtils.isTrimable(wContent, 1, wPos)) {
				return true;
			}
			return false;
		}
		return wContent.indexOf(aSubtext) > -1;
	}

	/**
	 * get line
	 * @return current line
	 */
	String getLine() {
		return pLine;
	}

	int getStartContent() {
		return pStartContent;
	}

	/**
	 * get line without comment char '#'
	 * @return current line without comment
	 */
	String getUnCommentLine() {
		if (!pIsComment) {
			return getLine();
		} else if (!hasContent()) {
			return "";
		}
		// The text after '#' keeps its leading spaces, e.g. "# Listen 80" gives " Listen 80".
		return getLine().substring(getStartContent());
	}

	/**
	 * get line wth comment char '#'
	 * @return current line with comment
	 */
	String getCommentLine() {
		if (pIsComment) {
			return getLine();
		} else if (!hasContent()) {
			return "";
		}
		return '#' + getLine();
	}

	void unComment() {
		this.setLine(getUnCommentLine());
	}

	/**
	 * test if current line has content
	 * @return true if line has some content
	 */
	boolean hasContent() {
		return pHasContent;
	}

	private boolean hasLine() {
		return getLine() != null;
	}

	/**
	 * initialise line information
	 */
	private void initInfos() {
		// Only a null line counts as empty, since length() gives -1 only then; a "" line is not
		// empty but has no content.
		pIsEmpty = this.length() < 0;
		int wPos = pIsEmpty ? -1 : getLine().indexOf('#');
		// A '#' that comes first, or after text that isTrimable accepts, marks a comment; e.g. "
		// #Listen 80" gives wPos 2.
		pIsComment = wPos == 0 || wPos > 0 && CXStringUtils.isTrimable(getLine(), 0, wPos);
		// Content starts just after that '#' (3 in the example above), at 0 for plain lines and at
		// -1 for a null line.
		pStartContent = pIsEmpty ? -1 : pIsComment ? wPos + 1 : 0;
		// A bare "#" or an all-whitespace line has no content, so the searches in
		// CAdminApacheConfLines skip it.
		pHasContent = !pIsEmpty && pStartContent < length() && !CXStringUtils.isTrimable(getLine(), pStartContent, length());
	}

	boolean isComment() {
		return pIsComment;
	}

	boolean isComment(final String aCommentText) {
		return !isEmpty() && isComment() && getLine().contains(aCommentText);
	}

	boolean isEmpty() {
		return pIsEmpty;
	}

	int length() {
		return hasLine() ? pLine.length() : -1;
	}

	void setLine(final String aLine) {
		pLine = aLine;
		// The flags are recomputed here, so pLine must only change through setLine.
		initInfos();
	}

	@Override
	public String toString() {
		return this.getLine();
	}

}
