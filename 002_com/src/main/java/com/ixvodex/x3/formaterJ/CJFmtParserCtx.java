package com.ixvodex.x3.formaterJ;

import com.ixvodex.x3.formaterJ.ctrl.CJFmtCtrl;
import com.ixvodex.x3.formaterJ.ctrl.CJFmtCtrlList;

/**
 * Internal data on the format analysis.
 * <p>
 * Used by the parsing algorithm to build reader/writer.
 * <p>
 * Class extended according to type of formatter.
 */
public class CJFmtParserCtx extends CJFmtObject {

	// Elements constituting compiled object
	protected CJFmtCtrlList pFmtCtrlList = new CJFmtCtrlList();

	// For the format analysis.
	protected boolean pComment = false; // true if we are in comment
	protected StringBuilder pCharsCounter = new StringBuilder(); // digits of the current repeat factor

	/**
	 * Should the format analysis stop?
	 * 
	 * @param aCtx format context.
	 * @return true if yes.
	 */
	public boolean endParsing(IJFmtContext aCtx) {
		 
		 // Parsing may end only outside a comment.
		 return (pComment == false);
	}
	
	/**
	 * Open a comment.
	 * 
	 * @param aPreviousIsDigit true if the previous character is a digit.
	 * @return true if the previous character is not a digit.
	 */
	public boolean commentOpen(boolean aPreviousIsDigit) {

		pComment = true;
		
		 // Returns false when a digit precedes the '[', i.e. a repeat factor would be followed by
		 // a comment.
		 return (aPreviousIsDigit == false);
	}

	/**
	 * Close a comment.
	 */
	public void commentClose() {

		pComment = false;
	}

	/**
	 * Is it in a comment?
	 * 
	 * @return true if it is in a comment.
	 */
	public boolean comment() {

		return pComment;
	}
	
	/**
	 * Add a character in the cpt of the repeat factor.
	 * 
	 * @param aChar character.
	 * @return always true.
	 */
	public boolean counterAdd(char aChar) {

		// Not validated here; counter() parses the collected text.
		pCharsCounter.append(aChar);

		return true;
	}	
	
	/**
	 * Set at 0 the repeat factor.
	 */
	public void counterReset() {

		// Set at 0 the repeat factor.
		pCharsCounter = new StringBuilder(); 
	}	

	/**
	 * Returns the saved repeat factor, forces a value of 1 if the factor is not specified.
	 * 
	 * @return the repeat factor
	 */
	public int counter() {

		// No digits means a factor of 1. Text such as "0" gives 0, so nothing is added; digits
		// beyond int range make parseInt throw.
		return (pCharsCounter.length() == 0) ? 1 : Integer.parseInt(pCharsCounter.toString()); 
	}	
	
	/**
	 * Has a repeat factor been already saved?
	 * 
	 * @return true if yes
	 */
	public boolean counterHas() {

		return (pCharsCounter.length() == 0) ? false : true; 
	}
	
	/**
	 * Add one element or several, of a type given in the list compiled.
	 * 
	 * @param aCharFormat character to be added.
	 * @param aFmtCtrl the control added as many times as the repeat factor.
	 * @return always true
	 */
	public boolean addFormatChar(char aCharFormat, CJFmtCtrl aFmtCtrl) {
		 
		// Preparing the repeat factor.
		int wCount = counter();

		// Add elements in the compiled list.
		for (int i=0; i<wCount; ++i) {

			// aFmtCtrl is added wCount times. A factor "3" before a format char yields three
			// entries.
			pFmtCtrlList.addFmtCtrl(aFmtCtrl);
		}

		// Set at 0 the repeat factor.
		counterReset(); 
			
		 return true;
	}

	/**
	 * Add CJFmtCtrl describing the comments.
	 * 
	 * @param aFmtCtrl the control describing the comment.
	 */
	public void addComment(CJFmtCtrl aFmtCtrl) { 
		 
		pFmtCtrlList.addFmtCtrl(aFmtCtrl);
	}

	/**
	 * Returns the internal compiled list.
	 *
	 * @return compiled list.
	 */
	public CJFmtCtrlList getFmtCtrlList() { 

		return pFmtCtrlList;
	}	

	/**
	 * Set the internal compiled list.
	 * 
	 * @param aList the internal compiled list.
	 */
	public void setFmtCtrlList(CJFmtCtrlList aList) {
			
		// Replaces the list, so entries already added are no longer reached through this context.
		pFmtCtrlList = aList;
	}	

	/**
	 * Add a split control.<br>
	 * Not allowed here.
	 * 
	 * @return false.
	 */
	public boolean addSplit() {
			
		// Splits are refused for every format except the alphanumerical one.
		return false;
	}	
}
