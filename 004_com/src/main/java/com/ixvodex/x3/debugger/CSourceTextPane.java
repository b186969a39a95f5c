package com.ixvodex.x3.debugger;

import javax.swing.JTextPane;
import javax.swing.text.StyledDocument;

/**
 * This class is a text pane, which doesn't track the width of the viewport
 */
class CSourceTextPane extends JTextPane {

	private static final long serialVersionUID = 4653015539039798613L;

	/**
	 * Constructor
	 */
	public CSourceTextPane(){
		super();
	}

	/**
	 * Constructor
	 * @param doc the styled document to display
	 */
	public CSourceTextPane(StyledDocument doc){
		super(doc);
	}

	/**
	 * Returns false, so that the lines are not wrapped to the width of the viewport.
	 */
	public boolean getScrollableTracksViewportWidth() {
		// Lines are laid out at full width, so the horizontal scroll bar of CSource appears
		// instead of wrapping.
		return false;
	}

}
