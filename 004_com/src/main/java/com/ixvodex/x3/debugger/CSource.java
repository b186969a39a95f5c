package com.ixvodex.x3.debugger;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CException;
import com.ixvodex.util.CStringFacilities;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

/**
 * This class is contains the sources of an file
 */

public class CSource extends JScrollPane {

	private static final long serialVersionUID = -7006736120943986842L;

	/**
	 * The four keys of pStyles. A line carries one style at a time, and BREAKCURRENT covers a line
	 * that is both the current line and a breakpoint.
	 */
	static final String NORMAL = "normal";
	static final String CURRENT = "current";
	static final String BREAKCURRENT = "breakcur";
	static final String BREAK = "break";

	/**
	 * Negative sentinels that getElement accepts instead of a document offset. getOffsetOfLine
	 * returns -1 for an unknown line, which equals OFFSET_CARET_POSITION, so such a line resolves
	 * to the caret's paragraph.
	 */
	static final int OFFSET_CARET_POSITION = -1;
	static final int OFFSET_SELECTION_START = -2;

	static final String LIB_METHOD_SOV = "setOffsetVisible";

	/**
	 * This method takes out the name of a program trt of an given trt name
	 * @param aTitle the title with the name of an file
	 * @return the simple name of program trt
	 */
	static String extractTrtName(String aTitle) {
		// Only ids starting with '@' are reduced, e.g. "@DIR.SUB/PROG$1" gives "PROG". Without a
		// '/' before the last character the id is returned whole. An empty string throws from
		// charAt.
		if (aTitle.charAt(0) == '@') {
			int wPosA = aTitle.indexOf('/');
			if (wPosA > -1 && wPosA < aTitle.length() - 1) {
				aTitle = aTitle.substring(wPosA + 1);
				int wPosB = aTitle.indexOf('$');
				// A '$' at position 0 is kept, since cutting there would leave an empty name.
				if (wPosB > 0) {
					aTitle = aTitle.substring(0, wPosB);
				}
			}
		}
		return aTitle;
	}

	/**
	 * This method takes out the name of a program trt and foulder of an given trt name
	 * @param aTitle the title with the name of an file
	 * @return the simple name of program trt and foulder
	 */
	static String extractTrtNameAndFolder(String aTitle) {
		if (aTitle.charAt(0) == '@') {
			String wName = extractTrtName(aTitle);
			// The folder runs from after the '@' to the first '.' of the full id, so
			// "@DIR.SUB/PROG$1" gives " PROG - DIR ", padded with a space on both ends.
			int wPosA = aTitle.indexOf('.');
			if (wPosA > -1 && wPosA < aTitle.length() - 1) {
				aTitle = ' ' + wName + " - " + aTitle.substring(1, wPosA) + ' ';
			}
		}
		return aTitle;
	}

	/**
	 * This class contains the runner for returned value from the extractNumLinefromElement-method
	 */
	class CExtractNumLineRunner implements Runnable {
		Element		pElement;
		int			pNumLine = -1;

		CExtractNumLineRunner(Element aElement) {
			pElement = aElement;
		}

		int getNumLine() {
			return pNumLine;
		}

		/**
		 * Every displayed line starts with its number and a space (see buildLine), so the text
		 * before the first space is parsed. With no space, a leading space or an unparsable
		 * number, the result stays -1.
		 */
		public void run() {
			try {
				int wStart = pElement.getStartOffset();
				int wLen = pElement.getEndOffset() - wStart;
				StyledDocument wStyledDocument = pJTextPane.getStyledDocument();
				String wStr = wStyledDocument.getText(wStart, wLen);
				int wPos = wStr.indexOf(' ');
				if (wPos > 0) {
					wStr = wStr.substring(0, wPos);
					pNumLine = Integer.parseInt(wStr);
				}
			} catch (Exception e) {
				System.out.println(CException.eInString(e));
			}
		}
	}

	/**
	 * This class contains the runner, which returns the paragraph element at an offset
	 */
	class CGetParagraphElementRunner implements Runnable {
		int			pOffset;
		Element		pElement;

		CGetParagraphElementRunner(int aOffset) {
			pOffset = aOffset;
		}

		Element getElement() {
			return pElement;
		}

		public void run() {
			// Sentinels are resolved here so that caret and selection are read on the event
			// dispatch thread.
			if (pOffset == OFFSET_CARET_POSITION) {
				pOffset = pJTextPane.getCaretPosition();
			} else if (pOffset == OFFSET_SELECTION_START) {
				pOffset = pJTextPane.getSelectionStart();
			}
			pElement = pJTextPane.getStyledDocument().getParagraphElement(pOffset);
		}
	}

	/**
	 * This call contains the methodes for moves the view to specific place
	 */
	class CSetCaretPositionRunner implements Runnable {

		/**
		 * Constructor
		 * @param aOffset
		 */
		CSetCaretPositionRunner(int aOffset) {
			pOffset = aOffset;
		}

		int		pOffset;

		/**
		 * This method moves the view to specified place
		 */
		public void run() {
			try {
				// Moving the caret also scrolls it into view, and setOffsetVisible relies on that
				// to scroll. An offset outside the document throws and is only traced.
				pJTextPane.setCaretPosition(pOffset);
			} catch (Exception e) {
				pTracer.trace(this, "run", e);
			}
		}
	}

	/**
	 * This class contains the runner-methode, which sets the color of line to specified color-code
	 */
	class CSetLineColorRunner implements Runnable {

		Element			pElement;
		AttributeSet	pAttributSet;

		CSetLineColorRunner(Element aElement, AttributeSet aAttributSet) {
			pElement = aElement;
			pAttributSet = aAttributSet;
		}

		public void run() {
			try {
				int wStart = pElement.getStartOffset();
				int wLen = pElement.getEndOffset() - wStart;
				StyledDocument wStyledDocument = pJTextPane.getStyledDocument();
				// With replace set to true the previous highlight is dropped, so the empty NORMAL
				// set clears the line.
				wStyledDocument.setCharacterAttributes(wStart, wLen, pAttributSet, true);
			} catch (Exception e) {
				pTracer.trace(this, "setLineColor", e);
			}
		}
	}

	/**
	 * This class contains the runner, which converts a point of the view into an offset of the document
	 */
	class CViewToModelRunner implements Runnable {

		Point			pPoint;
		int				pOffset;

		CViewToModelRunner(Point aPoint) {
			pPoint = aPoint;
		}

		int getOffset() {
			return pOffset;
		}

		public void run() {
			pOffset = pJTextPane.viewToModel(pPoint);
		}
	}

	private CAppDebugger							pDebuggerMain;

	private ITracer									pTracer;

	private String									pId;
	private String									pTitle;

	private int										pCurentLine = 0;

	private int										pFindPos = 0;

	private CBreakPoints							pBreakPoints;

	private JTextPane								pJTextPane = new CSourceTextPane();

	/**
	 * pOffsets[n] points one character into displayed line n. Its length equals the number of
	 * lines.
	 */
	private int[]									pOffsets = null;

	private Hashtable<String, SimpleAttributeSet>		pStyles = new Hashtable<String, SimpleAttributeSet>();

	/**
	 * Konstructor
	 * @param aDebuggerMain the graphical format specific for debugger
	 * @param aId specified iddentifier
	 * @param aBuffer the currentt buffer
	 * @param aJTabbedPane the graphical format of JtabbedPane
	 */
	public CSource(CAppDebugger aDebuggerMain, String aId, String aBuffer, JTabbedPane aJTabbedPane) {
		pDebuggerMain = aDebuggerMain;
		pTracer = pDebuggerMain.getTracer();
		pBreakPoints = aDebuggerMain.getBreakPoints();
		pId = aId;
		pTitle = extractTrtName(aId);

		// The styles must exist before initTextPane, which inserts every line with the NORMAL
		// style.
		initStyles();
		initTextPane(aBuffer);

		pJTextPane.setEditable(false);

		// Alt+click toggles the breakpoint on the clicked line.
		pJTextPane.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				mouseClickedInTextPane(e);
			}
		});

		getViewport().add(pJTextPane, null);

		setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

	}	//CSource

	/**
	 * This methode adds a break point at specified line
	 * @param aNumLine the line from break point
	 */
	void addBreakPoint(int aNumLine) throws Exception {
		setLineColorBreakPoint(getElement(getOffsetOfLine(aNumLine)), aNumLine);
	}//addbreakPoint

	/**
	 * This method builds a simply line, prefixed by its number
	 * @param aLine the content of line
	 * @param aIndex the number of line
	 * @return the content of line as String
	 */
	private String buildLine(String aLine, int aIndex) {
		String wIndex = String.valueOf(aIndex);
		// Capacity for the number, the space, the text and the newline, e.g. 7 + 2 + 2 = 11 for
		// "abcdefg" at line 12.
		int wLen = aLine.length() + 2 + wIndex.length();
		StringBuilder wSB = new StringBuilder(wLen);
		wSB.append(wIndex).append(' ').append(aLine).append('\n');
		return wSB.toString();
	}//buildLine

	/**
	 * This methode has nothing to release
	 */
	public void dispose() {}

	/**
	 * This methode takes out the line from element
	 * @param aElement specified element
	 * @return the line of element
	 */
	private int extractNumLinefromElement(Element aElement) throws Exception {
		CExtractNumLineRunner wRunner = new CExtractNumLineRunner(aElement);
		// invokeAndWait throws when called from the event dispatch thread, so the runner is run
		// directly there. The same pattern is used by every runner below.
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeAndWait(wRunner);
		} else {
			wRunner.run();
		}
		return wRunner.getNumLine();
	}

	/**
	 * This method selects the next occurrence of a text and returns its end position
	 * @param aFindWhat the text to search
	 * @param aOffset the specified offset from place, at which search is begining
	 * @return the end position of the found text, or 0 if not found
	 */
	private int find(String aFindWhat, int aOffset) {

		try {
			Document wDoc = pJTextPane.getDocument();
			// The search covers the whole document, including the line-number prefixes, so a
			// search for digits can stop on a line number.
			String wS = wDoc.getText(0, wDoc.getLength());
			int wPos = wS.indexOf(aFindWhat, aOffset);
			if (wPos > -1) {
				int wPosEnd = wPos + aFindWhat.length();
				pJTextPane.select(wPos, wPosEnd);
				return wPosEnd;
			}
		} catch (Exception e) {
			pTracer.trace(this, "find", e);
		}
		// When nothing is found the selection is cleared and 0 is returned, so the next findText
		// starts again from the top.
		pJTextPane.select(0, 0);
		return 0;
	}

	/**
	 * This methode finds the first occurrence of a text
	 * @param aFindWhat the text to search
	 */
	public void findFirstText(String aFindWhat) {
		pFindPos = 0;
		pFindPos = find(aFindWhat, pFindPos);
	}

	/**
	 * This methode finds the next occurrence of a text
	 * @param aFindWhat the text to search
	 */
	public void findText(String aFindWhat) {
		// Continues from the end of the previous match, so a match is not found twice in a row.
		pFindPos = find(aFindWhat, pFindPos);
	}

	/**
	 * This method clears the place, which text are selected
	 */
	public void freeSelectedText() {
		pJTextPane.setSelectionStart(pJTextPane.getSelectionEnd());
	}

	/**
	 * This method returns the current line
	 * @return the line as an int value
	 */
	public int getCurentLine() {
		return pCurentLine;
	}

	/**
	 * This methode returns the element at the caret position
	 * @return the element
	 */
	Element getElement() throws Exception {
		return getElement(OFFSET_CARET_POSITION);
	}

	/**
	 * This method returns the element
	 * @param aOffset the specified offset from place, from which search is begining
	 * @return the element
	 */
	private Element getElement(int aOffset) throws Exception {
		CGetParagraphElementRunner wRunner = new CGetParagraphElementRunner(aOffset);
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeAndWait(wRunner);
		} else {
			wRunner.run();
		}
		return wRunner.getElement();
	}

	/**
	 * This methode returns the offset from the first visible line
	 * @return the offset as an int value
	 */
	private int getFirstOffsetVisible() throws Exception {
		Rectangle wRV = pJTextPane.getVisibleRect();
		Point wPoint = wRV.getLocation();
		return viewToModel(wPoint);
	}

	/**
	 * This method returns the identifier of a file
	 * @return the identifier as a String value
	 */
	String getId() {
		return pId;
	}

	/**
	 * This methode returns the offset of the last visible place at the scrollpane
	 * @return the offset as an int value
	 */
	private int getLastOffsetVisible() throws Exception {
		Rectangle wRV = pJTextPane.getVisibleRect();
		Point wPoint = wRV.getLocation();
		// The bottom-right corner of the visible area gives the last visible offset.
		wPoint.translate(wRV.width, wRV.height);
		return viewToModel(wPoint);
	}

	/**
	 * This methode returns the number of line of curent place
	 * @return the number of line as an integer value
	 */
	int getLine() throws Exception {
		return extractNumLinefromElement(getElement());
	}

	/**
	 * This methode returns the number of selected line
	 * @param aOffset the offset of selected line
	 * @return the number of line as an int value
	 */
	int getLine(int aOffset) throws Exception {
		return extractNumLinefromElement(getElement(aOffset));
	}

	/**
	 * This method returns the offset of a line
	 * @param aNumLine the number of line
	 * @return the offset of existing line, or -1
	 */
	private int getOffsetOfLine(int aNumLine) {
		// Line 0 and lines past the end give -1. Lines are numbered from 0, but 0 is never
		// addressed.
		if (aNumLine > 0 && aNumLine < pOffsets.length) {
			return pOffsets[aNumLine];
		}
		return -1;
	}

	/**
	 * This methode returns the number of a selected line
	 * @return the number of line as an int value
	 */
	public int getSelectedLine() throws Exception {
		return extractNumLinefromElement(getElement(OFFSET_SELECTION_START));
	}

	/**
	 * This methode returns the selected text at the current file
	 * @return selected text as String value
	 */
	public String getSelectedText() {
		return pJTextPane.getSelectedText();
	}

	/**
	 * This method returns the graphical format of CssourceTextPane
	 * @return the graphical format of CSourceTextPane
	 */
	public JTextPane getTextPane() {
		return pJTextPane;
	}

	/**
	 * This method returns the title of name
	 * @return the title of name
	 */
	public String getTitle() {
		return pTitle;
	}

	/**
	 * This method takes out the folder and program name of a current source
	 * @return the name of folder and program
	 */
	String getTrtNameAndFolder() {
		StringBuilder wSB = new StringBuilder(128);
		CStringFacilities.addInStringDescr(wSB, "Current Source", extractTrtNameAndFolder(pId));
		CStringFacilities.addInStringDescr(wSB, "Line", pCurentLine);
		return wSB.toString();
	}//getTrtNameAndFolder

	/**
	 * This method initialise the style for the text highlighting
	 */
	private void initStyles() {
		SimpleAttributeSet attr = new SimpleAttributeSet();
		pStyles.put(NORMAL, attr);
		attr = new SimpleAttributeSet();
		StyleConstants.setBackground(attr, Color.green);
		pStyles.put(CURRENT, attr);
		attr = new SimpleAttributeSet();
		StyleConstants.setBackground(attr, Color.yellow);
		pStyles.put(BREAKCURRENT, attr);
		attr = new SimpleAttributeSet();
		StyleConstants.setBackground(attr, Color.red);
		pStyles.put(BREAK, attr);
	}

	/**
	 * This method tokenizes the buffer and charges it to the text pane
	 * @param aBuffer the source code
	 */
	private void initTextPane(String aBuffer) {

		long wTimeStart = System.currentTimeMillis();

		DefaultStyledDocument wStyledDocument = new DefaultStyledDocument();
		pJTextPane.setDocument(wStyledDocument);
		pJTextPane.setEditable(false);

		//Tokenize the buffer
		ArrayList<String> wLines = tokenizeBuffer(aBuffer);
		int wNbLine = wLines.size();
		pOffsets = new int[wNbLine];

		//Insert the buffer line by line
		AttributeSet wAttributeSetNormal = pStyles.get(NORMAL);
		try {
			for (int wI = 0; wI < wNbLine; wI++) {
				int wOffset = wStyledDocument.getLength();
				// Numbers start at 0, matching the array index. The +1 stays inside line wI
				// because every line holds at least a digit, a space and a newline.
				pOffsets[wI] = wOffset + 1;
				wStyledDocument.insertString(wOffset, buildLine(wLines.get(wI), wI), wAttributeSetNormal);
			}
		} catch (BadLocationException ble) {
			// A failed insert skips the remaining lines, leaving their pOffsets entries at 0.
			pTracer.trace(this, "Couldn't insert initial text.", ble);
		}

		//Declaration of time, which when be load the file
		StringBuilder wSB = new StringBuilder(64);
		wSB.append(CStringFacilities.toStringDescr("load duration", System.currentTimeMillis() - wTimeStart));
		wSB.append(CStringFacilities.toStringDescr("nbLine(s)", wNbLine));

		pDebuggerMain.getMainFrame().setInfos(wSB.toString());

	}	//initTextPane

	/**
	 * This methode toggles the break point of the current line when Alt is held
	 */
	private void mouseClickedInTextPane(MouseEvent aMouseEvent) {
		try {
			if (aMouseEvent.isAltDown()) {
				// getLine reads the caret line. The click arrives after the press, which has
				// already moved the caret.
				setBreakPoint(getLine());
			}
			// The event is consumed whether Alt is held or not.
			aMouseEvent.consume();
		} catch (Throwable e) {
			pTracer.trace(this, ".mouseClicked", e);
		}
	}	//mouseClickedInTextPane

	/**
	 * This methode deletes the break point from specified line
	 * @param aNumLine the number of line
	 */
	void removeBreakPoint(int aNumLine) throws Exception {
		setLineColorNoBreakPoint(getElement(getOffsetOfLine(aNumLine)), aNumLine);
	}

	/**
	 *This methode selects the one line at the text pane
	 */
	void selectLine(int aNumLine) {
		try {
			Element wElement = getElement(getOffsetOfLine(aNumLine));
			int wStart = wElement.getStartOffset();
			int wEnd = wElement.getEndOffset();
			pJTextPane.select(wStart, wEnd);
		} catch (Exception e) {}
	}

	private void setBreakPoint(int aNumLine) {
		if (pBreakPoints.isBreakPoint(getId(), aNumLine)) {
			// Toggling goes through the debugger main object, and this method does not recolour
			// the line itself.
			pDebuggerMain.actionPerformed_RemoveBreakP(getId(), aNumLine);
		} else {
			pDebuggerMain.actionPerformed_AddBreakP(getId(), aNumLine);
		}
	}

	/**
	 * This methode sets the current line at the program
	 * @param aCurentLine the position of curent line
	 */
	public void setCurentLine(int aCurentLine) throws Exception {
		int wOffset;
		// The old line is repainted before pCurentLine changes, keeping its breakpoint colour if
		// it has one. A value of 0 or less means no current line.
		if (pCurentLine > 0) {
			setLineColorNoCurrentLine(getElement(getOffsetOfLine(pCurentLine)), pCurentLine);
		}
		pCurentLine = aCurentLine;
		if (pCurentLine > 0) {
			wOffset = getOffsetOfLine(pCurentLine);
			int wFirstLineVisible = getLine(getFirstOffsetVisible());
			int wLastLineVisible = getLine(getLastOffsetVisible());

			{
				StringBuilder wSB = new StringBuilder(64).append(".setCurentLine\t");
				CStringFacilities.addInStringDescr(wSB, "CurentLine", pCurentLine);
				CStringFacilities.addInStringDescr(wSB, "Offset", wOffset);
				CStringFacilities.addInStringDescr(wSB, "FirstLineVisible", wFirstLineVisible);
				CStringFacilities.addInStringDescr(wSB, "LastLineVisible", wLastLineVisible);
				CStringFacilities.addInStringDescr(wSB, "NbLineVisible", wLastLineVisible - wFirstLineVisible);
				pTracer.trace(this, 9, wSB);
			}

			setLineColorCurrentLine(getElement(wOffset), pCurentLine);
			// wDemiPage is half the visible lines. The central band drops a quarter page at each
			// end, e.g. visible 100..140 gives wDemiPage 20 and band 110..130.
			int wDemiPage = (wLastLineVisible - wFirstLineVisible) / 2;
			// With fewer than 8 visible lines, the caret is simply placed on the current line.
			if (wDemiPage < 4) {
				setOffsetVisible(getOffsetOfLine(pCurentLine));
			} else {

				int wFirstLineCentralSpace = wFirstLineVisible + wDemiPage / 2;
				int wLastLineCentralSpace = wLastLineVisible - wDemiPage / 2;
				if (pCurentLine < wFirstLineCentralSpace || pCurentLine > wLastLineCentralSpace) {

					{
						StringBuilder wSB = new StringBuilder(64).append(".setCurentLine\t");
						wSB.append("NOT IN CENTRAL SPACE");
						CStringFacilities.addInStringDescr(wSB, "CurentLine", pCurentLine);
						CStringFacilities.addInStringDescr(wSB, "FirstLineCentralSpace", wFirstLineCentralSpace);
						CStringFacilities.addInStringDescr(wSB, "LastLineCentralSpace", wLastLineCentralSpace);
						CStringFacilities.addInStringDescr(wSB, "NbLineCentralspace", wLastLineCentralSpace
								- wFirstLineCentralSpace);
						pTracer.trace(this, 9, wSB);
					}

					int wCarretLine = 0;
					// Above the view, the caret goes a quarter page higher, e.g. line 90 with
					// first visible 100 puts the caret on 80. Otherwise it goes three quarters of
					// a page lower, e.g. 150 puts it on 180.
					if (wFirstLineVisible > pCurentLine) {
						wCarretLine = pCurentLine - (wDemiPage / 2);
					} else {
						wCarretLine = pCurentLine + (wDemiPage / 2) * 3;
					}

					// Both ends are clamped, to the first addressable line and to the last line.
					if (wCarretLine >= pOffsets.length) {
						wCarretLine = pOffsets.length - 1;
					}
					if (wCarretLine < 1) {
						wCarretLine = 1;
					}

					{
						StringBuilder wSB = new StringBuilder(64).append(".setCurentLine\t");
						CStringFacilities.addInStringDescr(wSB, "setVisibleLine", wCarretLine);
						pTracer.trace(this, 9, wSB);
					}

					setOffsetVisible(getOffsetOfLine(wCarretLine));
				}
			}
		}
	}

	/**
	 * This methode defines the color of current line
	 * @param aElement one element at the text
	 * @param aAttributSet the preferences, adapted at specified element
	 */
	private void setLineColor(Element aElement, AttributeSet aAttributSet) throws Exception {
		CSetLineColorRunner wRunner = new CSetLineColorRunner(aElement, aAttributSet);
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeAndWait(wRunner);
		} else {
			wRunner.run();
		}
	}

	/**
	 * A breakpoint on the current line is painted yellow instead of red.
	 */
	private void setLineColorBreakPoint(Element aElement, int aNumLine) throws Exception {
		if (aNumLine == pCurentLine) {
			setLineColor(aElement, pStyles.get(BREAKCURRENT));
		} else {
			setLineColor(aElement, pStyles.get(BREAK));
		}
	}

	private void setLineColorCurrentLine(Element aElement, int aNumLine) throws Exception {
		if (pBreakPoints.isBreakPoint(getId(), aNumLine)) {
			setLineColor(aElement, pStyles.get(BREAKCURRENT));
		} else {
			setLineColor(aElement, pStyles.get(CURRENT));
		}
	}

	/**
	 * Removing a breakpoint leaves the current line green.
	 */
	private void setLineColorNoBreakPoint(Element aElement, int aNumLine) throws Exception {
		if (aNumLine == pCurentLine) {
			setLineColor(aElement, pStyles.get(CURRENT));
		} else {
			setLineColor(aElement, pStyles.get(NORMAL));
		}
	}

	/**
	 * Leaving a line restores red if it is still a breakpoint.
	 */
	private void setLineColorNoCurrentLine(Element aElement, int aNumLine) throws Exception {
		if (pBreakPoints.isBreakPoint(getId(), aNumLine)) {
			setLineColor(aElement, pStyles.get(BREAK));
		} else {
			setLineColor(aElement, pStyles.get(NORMAL));
		}
	}

	private void setOffsetVisible(int aOffset) throws Exception {
		traceSetOffsetVisible(aOffset);
		CSetCaretPositionRunner wRunner = new CSetCaretPositionRunner(aOffset);
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeAndWait(wRunner);
		} else {
			wRunner.run();
		}
	}

	/**
	 * This method splits the buffer into its lines
	 * @param aBuffer the source code
	 * @return the list of lines
	 */
	private ArrayList<String> tokenizeBuffer(String aBuffer) {
		ArrayList<String> wArrayList = new ArrayList<String>();
		int wNbLine = 0;
		int wPosStart = 0;
		// The split is on '\n' only, so a '\r' stays in the line text. The remainder is always
		// added, so a trailing newline yields a final empty line and an empty buffer yields one
		// empty line.
		for (int wPos = aBuffer.indexOf('\n'); wPos > -1; wPos = aBuffer.indexOf('\n', wPosStart)) {
			wNbLine++;
			wArrayList.add(aBuffer.substring(wPosStart, wPos));
			wPosStart = wPos + 1;
		}
		wArrayList.add(aBuffer.substring(wPosStart));

		return wArrayList;
	}	//tokenizeBuffer

	private void traceSetOffsetVisible(int aOffset) {
		// The borrowed trace buffer is pushed back after tracing.
		CTraceBuffer wTB = pTracer.popTraceBuffer();
		wTB.appendMethodName(CSource.LIB_METHOD_SOV);
		wTB.appendDescr("aOffset", aOffset);
		pTracer.trace(this, 9, wTB);
		pTracer.pushTraceBuffer(wTB);
	}	//traceSetOffsetVisible

	private int viewToModel(Point aPoint) throws Exception {
		CViewToModelRunner wRunner = new CViewToModelRunner(aPoint);
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeAndWait(wRunner);
		} else {
			wRunner.run();
		}
		return wRunner.getOffset();
	}

}
