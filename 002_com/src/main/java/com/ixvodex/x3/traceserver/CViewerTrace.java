/*
 * Runs a daemon thread that takes queued display requests and applies them to a scrollable text
 * pane on the Swing event thread. Callers on any thread queue add-line, set-text and clear
 * requests in a CStackMVT, and run takes them in order through execMvt. Added lines collect in one
 * CTraceBuffer that is flushed with a single invokeAndWait, and the document is kept under a size
 * cap by dropping 64000-character blocks. start blocks until run has set the shared continue flag,
 * and end clears that flag and joins for up to three seconds.
 */
package com.ixvodex.x3.traceserver;

import com.ixvodex.trace.CTraceUtil;
import com.ixvodex.trace.ITraceViewer;
import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CException;
import com.ixvodex.util.CStringFacilities;

import java.awt.Color;
import java.util.StringTokenizer;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;
import javax.swing.text.StyledDocument;

public class CViewerTrace extends Thread implements ITraceViewer {
	/**
	 * Runs on the Swing thread and writes the whole collected buffer in one color, at the top or
	 * the bottom. It reads pLines only when it runs, so the caller may clear the buffer only after
	 * invokeAndWait has returned.
	 */
	class CExecAddLineColorRunner implements Runnable {

		boolean pAddOnTop;
		int pColor;
		CTraceBuffer pLines;

		CExecAddLineColorRunner(boolean aAddOnTop, CTraceBuffer aLines, int aColor) {
			super();
			pAddOnTop = aAddOnTop;
			pLines = aLines;
			pColor = aColor;
		}

		/**
		 * Keeps the document under getSizeMax. With the default cap of 256000, a 300000-character
		 * string is cut to its first 64000 characters and the document is emptied. If the document
		 * holds 250000 characters and 10000 are added, 64000 are removed: from the end in top
		 * mode, where the oldest lines sit, otherwise from the start. On failure the exception
		 * text is returned and shown instead.
		 */
		private String adjustBeforeShow(String aStringToShow) {
			int wLenToAdd = aStringToShow.length();
			StyledDocument wStyledDocument = pScrollableTextPane.getStyledDocument();
			int wDocLen = wStyledDocument.getLength();
			int wSizeMax = getSizeMax();
			try {
				if (wLenToAdd > wSizeMax) {
					wLenToAdd = Math.min(SIZE_VIEW_PARTIALCLEAR, wLenToAdd);
					aStringToShow = aStringToShow.substring(0, wLenToAdd);
					wStyledDocument.remove(0, wDocLen);
					wDocLen = wStyledDocument.getLength();
				}
				if (wDocLen + wLenToAdd > wSizeMax) {
					int wRemoveLen = (wDocLen > SIZE_VIEW_PARTIALCLEAR) ? SIZE_VIEW_PARTIALCLEAR : wDocLen;
					if (pAddOnTop)
						wStyledDocument.remove(wDocLen - wRemoveLen, wRemoveLen);
					else
						wStyledDocument.remove(0, wRemoveLen);
				}
			} catch (Throwable e) {
				pTracer.trace(this, ".adjustBeforeShow", e);
				return CException.eInString(e);
			}
			return aStringToShow;

		}

		public void run() {
			int wPos = 0;

			String wStringToShow = adjustBeforeShow(pLines.toString());

			if (pAddOnTop) {
				pScrollableTextPane.insertText(wPos, wStringToShow, pColor);
				// Puts the caret at position 0, the start of the text just inserted.
				pScrollableTextPane.select(wPos, wPos);
			} else {
				pScrollableTextPane.appendText(wStringToShow, pColor);
				// Puts the caret at the end of the text, after the appended lines.
				wPos = pScrollableTextPane.getText().length();
				pScrollableTextPane.select(wPos, wPos);
			}
		}
	}

	/**
	 * Replaces all the pane text, then colors it by selecting all of it and setting the selection
	 * color.
	 */
	class CExecSetRunner implements Runnable {
		int pColor;
		String pString;

		CExecSetRunner(String aString, int aColor) {
			super();
			pString = aString;
			pColor = aColor;
		}

		public void run() {
			pScrollableTextPane.setText(pString);
			int wSize = pScrollableTextPane.getText().length();
			if (wSize > 0)
				setColor(pColor, 0, wSize);
		}

		private void setColor(int aColor, int aStart, int aEnd) {
			// The first three components are used as red, green and blue.
			int[] wTraceColor = CTraceUtil.getTraceColorComposant(aColor);
			Color wColor = new Color(wTraceColor[0], wTraceColor[1], wTraceColor[2]);

			pScrollableTextPane.select(aStart, aEnd);
			pScrollableTextPane.setSelectionColor(wColor);
		}
	}

	static final String EMPTY = "";

	static final String LIB_METHOD_WS = "waitStart";

	static final String LINE_DELIM = "\n";
	static final char LINE_DELIM_CHAR = '\n';
	static final char PREFIX_END_PIPE = '|';
	static final char PREFIX_END_STAR = '*';

	static final char PREFIX_END_SUP = '>';
	/**
	 * Indent used for continuation lines when the text contains neither '*' nor '>'.
	 */
	static final int PREFIX_SIZE_MINI = 16;

	static final int SIZE_VIEW_MAX = 256000;
	/**
	 * Size of the block removed when the cap is reached, and the most that one oversized addition
	 * keeps.
	 */
	static final int SIZE_VIEW_PARTIALCLEAR = 64000;

	/**
	 * Strips leading tabs, CR and LF but keeps leading spaces, and strips trailing spaces as well,
	 * so "\t  abc \n" gives "  abc".
	 */
	public static String strFullTrimKeepingFrefixSpaces(String aStr) {
		return strFullTrim(aStr, TRIMABLE_CONTROL, TRIMABLE_CHARS);
	}

	/**
	 * Removes leading characters found in aBadCharsPrefix and trailing ones found in
	 * aBadCharsSuffix. A null input returns null and an empty one a new empty string. If every
	 * character is a prefix character, the result is empty and the suffix pass is skipped.
	 */
	public static String strFullTrim(String aStr, String aBadCharsPrefix, String aBadCharsSuffix) {

		if (aStr == null || aStr.length() == 0)
			return aStr == null ? null : new String(aStr);
		int wLen = aStr.length();
		int wPos = 0;

		for (; wPos < wLen; wPos++) {
			char wChar = aStr.charAt(wPos);
			if (aBadCharsPrefix.indexOf(wChar) == -1)
				break;
		}

		String wRes = aStr.substring(wPos, wLen);

		if (wRes.length() != 0) {
			wLen = wRes.length();
			for (wPos = wLen - 1; wPos >= 0; wPos--) {
				char wChar = wRes.charAt(wPos);
				if (aBadCharsSuffix.indexOf(wChar) == -1)
					break;
			}
			wRes = wRes.substring(0, wPos + 1);
		}
		return wRes;
	}

	private static final String TRIMABLE_CHARS = " \t\n\r";

	private static final String TRIMABLE_CONTROL = "\t\n\r";
	private static final String THREAD_NAME_PREFIXE = "X3_CViewerTrace_";
	private boolean pAddOnTop = true;
	private CAppTraceServer pAppTraceServer;
	/**
	 * Holds same-color lines between flushes and is used only by this thread.
	 */
	private CTraceBuffer pBuffer = new CTraceBuffer(5000);
	private JCheckBox pCheckBoxTraceOpened;
	private JComboBox pComboVisuLevel;
	/**
	 * Read and written only through the synchronized getContinue and setContinue, so the polling
	 * loop sees the change made by end.
	 */
	private boolean pContinue = false;

	private boolean pFlagMemoTrame = false;

	private boolean pFlagViewDelta = false;
	private boolean pFlagViewLevel = false;
	private boolean pFlagViewName = false;
	private boolean pFlagViewLocalTrace = false;
	private boolean pFlagViewObj = true;

	private boolean pFlagViewReturn = true;
	private CScrollableTextPane pScrollableTextPane;

	private int pSizeMax = SIZE_VIEW_MAX;

	private CStackMVT pStackMVT;
	private String pTextToFind = null;

	private ITracer pTracer;

	/**
	 * Makes a daemon thread named with a nanoTime suffix. It does not start the thread, so start
	 * must be called before queued requests are shown.
	 */
	public CViewerTrace(CAppTraceServer aAppTraceServer, CScrollableTextPane aScrollableTextPane, JCheckBox aCheckBoxTraceOpened, JComboBox aComboVisuLevel) {
		super();
		super.setDaemon(true);
		super.setName(THREAD_NAME_PREFIXE + System.nanoTime());

		pAppTraceServer = aAppTraceServer;
		pScrollableTextPane = aScrollableTextPane;
		pCheckBoxTraceOpened = aCheckBoxTraceOpened;
		pComboVisuLevel = aComboVisuLevel;

		pTracer = pAppTraceServer.getTracer();
		pStackMVT = new CStackMVT(pTracer);
		traceConstructor();
	}

	/**
	 * Queues an add request (code 1). run shows queued requests in the order they were added.
	 */
	public void addLineColor(String aText, int aColor) {
		pStackMVT.appendMVT(new CViewerMvt(1, aText, aColor, 1));
	}

	public void addLineColor(String aText, int aColor, int aNbLine) {
		pStackMVT.appendMVT(new CViewerMvt(1, aText, aColor, aNbLine));
	}

	/**
	 * Returns the index of the first '*', else of the first '>', else 16, so "ab*cd" gives 2.
	 */
	private int calcPrefixSize(String aText) {
		int wPosStar = aText.indexOf(CViewerTrace.PREFIX_END_STAR);
		if (wPosStar == -1) {
			wPosStar = aText.indexOf(CViewerTrace.PREFIX_END_SUP);
			if (wPosStar == -1)
				wPosStar = PREFIX_SIZE_MINI;
		}
		return wPosStar;
	}

	public void clearText() {
		pStackMVT.appendMVT(new CViewerMvt(3));
	}

	private void close() {
	}

	/**
	 * The loop stops after its current request or sleep. If the thread has not ended within 3000
	 * ms, end returns anyway, and an interrupt is only traced.
	 */
	public void end() {
		pTracer.trace(this, ".end\t");
		try {
			setContinue(false);

			if (isAlive()) {
				join(3000);
			}
			pTracer.trace(this, "end\tOk, thread killed.");
		} catch (InterruptedException e) {
			pTracer.trace(this, e);
		}
	}

	/**
	 * Adds the line in color 15 with a line count of 0.
	 */
	public void execAddLine(String aString) throws Exception {
		execAddLineColor(new CViewerMvt(1, aString, 15, 0));
	}

	/**
	 * Builds up the buffer. In top mode the new line goes before the buffer, with a newline after
	 * it if the buffer already held text, so adding "a" then "b" gives "b\na". In bottom mode
	 * every line, including the first one after a flush, is preceded by a newline.
	 */
	private void execAddLineColor(CViewerMvt aMvt) throws Exception {
		boolean wShowNow;
		String wLine = aMvt.pText;
		int wColor = aMvt.pColor;

		// '\u00a7' marks line breaks inside a multi-line trace object
		if (pFlagViewReturn && wLine.indexOf('\u00a7') > -1) {
			wLine = formatTextMultiLine(wLine.replace('\u00a7', LINE_DELIM_CHAR));
		}
		// Read once, so the buffer order and the runner agree even if setAddOnTop changes during
		// the call.
		boolean wAddOnTop = pAddOnTop;
		// Holds the text back only when the request reports that the next one is also an add in
		// the same color.
		wShowNow = !aMvt.isNextMvt(1) || !aMvt.isSameColorInNextMvt();
		if (!wAddOnTop) {
			pBuffer.append(LINE_DELIM_CHAR).append(wLine);
		} else {
			boolean wMultiLine = pBuffer.length() > 0;
			pBuffer.insert(0, wLine);
			if (wMultiLine)
				pBuffer.insert(wLine.length(), LINE_DELIM_CHAR);
		}

		if (wShowNow) {
			CExecAddLineColorRunner wRunner = new CExecAddLineColorRunner(wAddOnTop, pBuffer, wColor);
			SwingUtilities.invokeAndWait(wRunner);
			// Safe to clear here because invokeAndWait waits until the runner has read the buffer.
			pBuffer.delete();
		}

	}

	private void execClear() throws Exception {
		execSetTextColor(EMPTY, 15);
	}

	/**
	 * Code 1 adds lines, 2 sets the text and 3 clears it, and any other code is ignored.
	 * Exceptions are traced so that the loop keeps running.
	 */
	private void execMvt(CViewerMvt aMvt) {
		if (aMvt != null) {
			try {
				switch (aMvt.pMvt) {
					case 1:
						execAddLineColor(aMvt);
						break;
					case 2:
						execSetTextColor(aMvt.pText, aMvt.pColor);
						break;
					case 3:
						execClear();
						break;
				}
			} catch (Exception e) {
				pTracer.trace(this, "start", e); //$NON-NLS-1$
			}
		}
	}

	private void execSetTextColor(String aString, int aColor) throws Exception {
		CExecSetRunner wRunner = new CExecSetRunner(aString, aColor);
		SwingUtilities.invokeAndWait(wRunner); // synchronously
	}

	/**
	 * Remembers the text for findNext. A null text returns 0 without searching.
	 */
	int find(String aText) {
		if (aText != null) {
			pTextToFind = aText;
			return pScrollableTextPane.find(pTextToFind);
		} else
			return 0;
	}

	/**
	 * A non-empty selection becomes the new search text. The search starts at the end of the
	 * selection, and if there is no search text at all the result is 0.
	 */
	int findNext() {
		String wText = pScrollableTextPane.getSelectedText();
		if (wText != null && wText.length() > 0) {
			pTextToFind = wText;
		}
		if (pTextToFind != null) {
			int wPos = pScrollableTextPane.getSelectionEnd();

			if (wPos < 0)
				wPos = 0;
			return pScrollableTextPane.find(pTextToFind, wPos);
		} else
			return 0;
	}

	/**
	 * Keeps the first line as it is. Each later non-empty line goes on a new line, indented by
	 * calcPrefixSize spaces, then '*', then a space unless the line starts with one, so "ab*c\nd"
	 * gives "ab*c\n  * d". StringTokenizer skips empty lines.
	 */
	private String formatTextMultiLine(String aText) {

		int wPrefixSize = calcPrefixSize(aText);
		String wPrefix = CStringFacilities.buildStringFromChar(' ', wPrefixSize);
		StringTokenizer wST = new StringTokenizer(aText, LINE_DELIM_CHAR + EMPTY);
		StringBuilder wSB = new StringBuilder(aText.length() * 2);
		int wLineSizeMax = 0;
		String wLine;
		int wLineSize;

		if (wST.hasMoreTokens()) {
			wLine = wST.nextToken();
			wLineSize = wLine.length();
			wSB.append(wLine);
			wLineSizeMax = wLineSize;
			while (wST.hasMoreTokens()) {
				wLine = wST.nextToken();
				wLineSize = wLine.length();
				if (wLineSize > 0) {
					if (wLineSize > wLineSizeMax)
						wLineSizeMax = wLineSize;

					wSB.append(LINE_DELIM_CHAR);
					wSB.append(wPrefix);
					wSB.append(CViewerTrace.PREFIX_END_STAR);
					if (wLine.charAt(0) != ' ')
						wSB.append(' ');
					wSB.append(wLine);
				}
			}

		}
		return wSB.toString();

	}

	public boolean getAddOnTop() {
		return pAddOnTop;
	}

	private synchronized boolean getContinue() {
		return pContinue;
	}

	/**
	 * Returns 0 when the check box is unchecked. Otherwise it maps the first character of the
	 * selected combo string: '1', '2' and '5' give the same number and anything else gives 9. The
	 * selected item must be a non-empty String.
	 */
	public int getFilterLevel() {
		if (!pCheckBoxTraceOpened.isSelected()) {
			return 0;
		}
		String wLevel = (String) pComboVisuLevel.getSelectedItem();
		if (wLevel.charAt(0) == '1')
			return 1;
		if (wLevel.charAt(0) == '2')
			return 2;
		if (wLevel.charAt(0) == '5')
			return 5;
		return 9;
	}

	public boolean getMemoTrame() {
		return pFlagMemoTrame;
	}

	/**
	 * Synchronized because the Swing runner reads the cap while other threads may change it.
	 */
	synchronized int getSizeMax() {
		return pSizeMax;
	}

	public boolean getViewDelta() {
		return pFlagViewDelta;
	}

	public boolean getViewLevel() {
		return pFlagViewLevel;
	}

	public boolean getViewName() {
		return pFlagViewName;
	}

	public boolean getViewLocalTrace() {
		return pFlagViewLocalTrace;
	}

	public boolean getViewObj() {
		return pFlagViewObj;
	}

	public boolean getViewReturn() {
		return pFlagViewReturn;
	}

	public boolean isOpen() {
		return getContinue();
	}

	/**
	 * Sets the flag first so that waitStart sees the thread as open. When the queue is empty the
	 * loop sleeps 5 ms before checking it again.
	 */
	public void run() {
		setContinue(true);
		while (getContinue()) {
			if (pStackMVT.isExistMVT()) {
				execMvt(pStackMVT.popFirstMvt());
			} else {
				tempo(5);
			}
		}
		close();
	}

	public void setAddOnTop(boolean aFlag) {
		pAddOnTop = aFlag;
	}

	private synchronized void setContinue(boolean aContinue) {
		pContinue = aContinue;
	}

	public void setMemoTrame(boolean aFlag) {
		pFlagMemoTrame = aFlag;
	}

	synchronized void setSizeMax(int aSizeMax) {
		pSizeMax = aSizeMax;
	}

	/**
	 * Integer.parseInt throws NumberFormatException on text that is not a number.
	 */
	void setSizeMax(String aSizeMax) {
		setSizeMax(Integer.parseInt(aSizeMax));
	}

	/**
	 * Queues a request (code 2) that replaces all the text.
	 */
	public void setTextColor(String aText, int aColor) {
		pStackMVT.appendMVT(new CViewerMvt(2, aText, aColor));
	}

	public void setViewDelta(boolean aFlag) {
		pFlagViewDelta = aFlag;
	}

	public void setViewLevel(boolean aFlag) {
		pFlagViewLevel = aFlag;
	}

	public void setViewName(boolean aFlag) {
		pFlagViewName = aFlag;

	}

	public void setViewLocalTrace(boolean aFlag) {
		pFlagViewLocalTrace = aFlag;

	}

	public void setViewObj(boolean aFlag) {
		pFlagViewObj = aFlag;
	}

	public void setViewReturn(boolean aFlag) {
		pFlagViewReturn = aFlag;
	}

	/**
	 * Starts the thread at priority 4 and then blocks in waitStart. A failure to start is traced,
	 * not rethrown.
	 */
	@Override
	public void start() {
		try {
			super.setPriority(4);
			super.start();
			waitStart();
		} catch (Exception e) {
			pTracer.trace(this, "start", e); //$NON-NLS-1$
		}
	}

	/**
	 * An interrupt only ends the sleep early, and the caller then checks the flag again.
	 */
	private void tempo(long aMillisecs) {
		try {
			sleep(aMillisecs);
		} catch (InterruptedException e) {
			// no trace
		}
	}

	@Override
	public String toString() {
		StringBuilder wStrBuff = new StringBuilder();
		wStrBuff.append(" Filter:[").append(getFilterLevel()).append(']');
		wStrBuff.append(" Object:[").append(getViewObj()).append(']');
		wStrBuff.append(" Level:[").append(getViewLevel()).append(']');
		wStrBuff.append(" Name:[").append(getViewName()).append(']');
		wStrBuff.append(" Delta:[").append(getViewDelta()).append(']');
		return wStrBuff.toString();
	}

	/**
	 * Borrows a trace buffer from the tracer, traces the constructor name at level 9 and returns
	 * the buffer.
	 */
	private void traceConstructor() {
		CTraceBuffer wTB = pTracer.popTraceBuffer();
		wTB.appendConstructorName();
		pTracer.trace(this, 9, wTB);
		pTracer.pushTraceBuffer(wTB);
	}

	/**
	 * Checks isOpen up to ten times with 500 ms pauses, about 4.5 seconds in all, and then throws.
	 */
	private void waitStart() throws Exception {
		String wLibMth = LIB_METHOD_WS;
		pAppTraceServer.traceInfo(wLibMth, "Wait \"ViewerTrace\" started.");
		int wTry = 0;
		while (!isOpen()) {
			wTry++;
			if (wTry >= 10) {
				throw new Exception("TraceViewer thread can't start");
			}
			pAppTraceServer.tempo(500);
		}
	}
}
