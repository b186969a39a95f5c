package com.ixvodex.x3.traceserver;

import com.ixvodex.trace.CException;
import com.ixvodex.trace.CTraceUtil;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

/**
 * Text pane that appends styled trace lines and keeps the caret and view on the last insert. It
 * can optionally widen past the viewport for horizontal scrolling.
 */
public class CScrollableTextPane extends JTextPane {

  private static final long serialVersionUID = 1063069878147277083L;

  /** Scrollbar scrolling on X */
  static final boolean HORIZ_SCROLLABLE = true;
  /** Scrollbar not scrolling on X */
  static final boolean NOT_HORIZ_SCROLLABLE = false;
  
  /** TraceStyle */
  static final String STYLE_TRACE = "trace";
  
  /** RED_D */
  static final String STYLE_RED_D = "0";
  /** GREEN_D */
  static final String STYLE_GREEN_D = "1";
  /** BLUE_D */
  static final String STYLE_BLUE_D = "2";
  /** VIN */
  static final String STYLE_VIN = "3";
  /** BLUE_V */
  static final String STYLE_BLUE_V = "4";
  /** BROWN */
  static final String STYLE_BROWN = "5";
  /** GREY */
  static final String STYLE_GREY = "6";
  /** RED */
  static final String STYLE_RED = "7";
  /** GREEN */
  static final String STYLE_GREEN = "8";
  
  /** Color DARKRED */
  final static Color DARKRED = new Color( 139, 0, 0 );
  /** Color DARKGREEN */
  final static Color DARKGREEN = new Color( 0, 100, 0 );

  /** Document */
  private DefaultStyledDocument pDoc;

  /** Horizontal Scrollable */
  private boolean pHorizScrollable;

  /**
   * Default constructor
   */
  public CScrollableTextPane() {
    this(HORIZ_SCROLLABLE);
  }

  /**
   * Constructor : boolean scrollable if  <code>true</code>. Text is scollable on X
   */
  public CScrollableTextPane( boolean horizScrollable ) {
    super();
    // JTextPane's default document is a DefaultStyledDocument; pDoc keeps that instance for
    // inserts and styles.
    pDoc = (DefaultStyledDocument) getStyledDocument();
    pHorizScrollable = horizScrollable;
    initStyles();
  }

  /**
   * Append text
   * 
   * @param aText Text
   * @param aStyle Style
   */
  public void appendText( String aText, int aStyle ) {
    // The int style becomes its decimal name, matching the style names "0" to "8" added in
    // initStyles. Any other number names no style here.
    appendText( aText, String.valueOf( aStyle ) );
  }

  /**
   * Append text
   * 
   * @param aText Text
   * @param aStyle Style
   */
  public void appendText( String aText, String aStyle ) {
    insertText( pDoc.getLength(), aText, aStyle );
  }

  /**
   * Insert Text
   * 
   * @param aPos Position
   * @param aText Text
   * @param aStyle Style
   */
  public void insertText( int aPos, String aText, int aStyle ) {
    insertText( aPos, aText, String.valueOf( aStyle ) );
  }

  /**
   * Every insert adds a trailing newline, so each call produces exactly one line.
   */
  private synchronized void insertText( int aPos, String aText, String aStyle ) {
    try {
      pDoc.insertString( aPos, aText + '\n', getStyle(aStyle) );
      
      // The caret moves to just after the added newline. Example: inserting "abc" at 10 puts the
      // caret at 14.
      int wSelectPos = aPos + aText.length() + 1;
      setSelectionStart( wSelectPos );
      setSelectionEnd(   wSelectPos );
      setCaretPosition(  wSelectPos );
      scrollRectToVisible( modelToView( wSelectPos ) );

    } catch( Exception e ) {
      dumpException( "CScrollableTextPane.insertText()", e );
    }
  }

  /**
   * Insert First Text
   * 
   * @param aText Text
   * @param aStyle Style
   */
  public void insertTextFisrt( String aText, String aStyle ) {
    insertText( 0, aText, aStyle );
  }

  /**
   * Insert Text at Caret
   * 
   * @param aText Text
   * @param aStyle Style
   */
  public void insertText( String aText, int aStyle ){
    insertText( aText, String.valueOf( aStyle ) );
  }

  /**
   * Insert Text at Caret
   * 
   * @param aText Text
   * @param aStyle Style
   */
  public void insertText( String aText, String aStyle ){
    // The insert goes at the end of the current selection; selected text is not replaced.
    insertText( getSelectionEnd(), aText, aStyle );
  }

  private void initStyles() {

    Style wBaseStyle = pDoc.getStyle( StyleContext.DEFAULT_STYLE );
    // All colour styles below inherit from this style, so font and spacing changes here apply to
    // all nine.
    Style wTraceStyle = pDoc.addStyle( STYLE_TRACE, wBaseStyle);
    
    StyleConstants.setFontFamily( wTraceStyle, "Monospaced" );
    StyleConstants.setFontSize( wTraceStyle, 12 );
    StyleConstants.setLineSpacing( wTraceStyle, new Float( 0.2 ) );
 
    Style wS0 = pDoc.addStyle( STYLE_RED_D, wTraceStyle );
    // Each style name "n" gets the colour CTraceUtil.getTraceColor(n), keeping the int style and
    // the colour index the same.
    StyleConstants.setForeground( wS0, CTraceUtil.getTraceColor( 0 ) );
    
    Style wS1 = pDoc.addStyle( STYLE_GREEN_D, wTraceStyle );
    StyleConstants.setForeground( wS1, CTraceUtil.getTraceColor( 1 ) );
    
    Style wS2 = pDoc.addStyle( STYLE_BLUE_D, wTraceStyle );
    StyleConstants.setForeground( wS2, CTraceUtil.getTraceColor( 2 ) );
    
    Style wS3 = pDoc.addStyle( STYLE_VIN, wTraceStyle );
    StyleConstants.setForeground( wS3, CTraceUtil.getTraceColor( 3 ) );

    Style wS4 = pDoc.addStyle( STYLE_BLUE_V, wTraceStyle );
    StyleConstants.setForeground( wS4, CTraceUtil.getTraceColor( 4 ) );

    Style wS5 = pDoc.addStyle( STYLE_BROWN, wTraceStyle );
    StyleConstants.setForeground( wS5, CTraceUtil.getTraceColor( 5 ) );

    Style wS6 = pDoc.addStyle( STYLE_GREY, wTraceStyle );
    StyleConstants.setForeground( wS6, CTraceUtil.getTraceColor( 6 ) );

    Style wS7 = pDoc.addStyle( STYLE_RED, wTraceStyle );
    StyleConstants.setForeground( wS7, CTraceUtil.getTraceColor( 7 ) );

    Style wS8 = pDoc.addStyle( STYLE_GREEN, wTraceStyle );
    StyleConstants.setForeground( wS8, CTraceUtil.getTraceColor( 8 ) );
 
  }
  
  /**
   * Find and select the string
   * 
   * @param aText : string to find in currrent text pane
   * @return position of the string find
   */
  int find( String aText ) {
    return find( aText, 0 );
  }
  
  /**
   * Find and select the string
   * 
   * @param aText : string to find in currrent text pane
   * @param aPos : position where the search starts
   * @return position of the string find, -1 if not found, -2 on error
   */
  int find( String aText, int aPos ) {
    String stringToFind = null;

    this.requestFocus();
    try {
      // The whole document text is fetched on every call, and the search starts at aPos.
      stringToFind = this.getDocument().getText( 0, this.getDocument().getLength() );
      int index = stringToFind.indexOf( aText, aPos );
      // Not found returns -1 and leaves the caret and selection unchanged.
      if( index < 0 ) return -1;
      this.setCaretPosition( index );
      this.select( index, index + aText.length() );
      this.scrollRectToVisible( modelToView( index ) );
      return index;

    } catch( BadLocationException be ) {
    }
    // Reached only on BadLocationException, which returns -2.
    return -2;
  }
  
  /**
   * Tracks the viewport width when the text is not horizontally scrollable,
   * or when the pane is narrower than its parent
   * 
   * @return true if the width follows the viewport <br>
   *         false otherwise
   */
  @Override
  public boolean getScrollableTracksViewportWidth() {
    // Without horizontal scrolling, lines always wrap to the viewport width.
    if (pHorizScrollable == false) {
      return true;
    }
    // With horizontal scrolling, the width follows the viewport only while the pane is narrower
    // than its parent. Wider content keeps its width and gets a scroll bar. A parent must be set.
    return getSize().width < getParent().getSize().width;
  }

  /**
   * Set the size, at least as wide as the parent (for horizontal scroll bar)
   * 
   * @param d Size
   */
  @Override
  public void setSize( Dimension d ) {
    // The width is raised to at least the parent width, so the pane never leaves a gap in the
    // viewport. The passed Dimension is changed in place.
    if (d.width < getParent().getSize().width) {
      d.width = getParent().getSize().width;
    }
    super.setSize( d );
  }

  /**
   * Set text
   * 
   * @param aText Text
   * @param aStyle Style
   */
  public void setText(String aText, int aStyle ) {
    setText( aText, String.valueOf( aStyle ) );
  }

  /**
   * Set text
   * 
   * @param aText Text
   * @param aStyle Style
   */
  public void setText(String aText, String aStyle ) {
    try {
      pDoc.remove( 0, pDoc.getLength() );
      // insertText leaves the caret after the text, so the caret and view are reset to the top
      // afterwards.
      insertTextFisrt( aText, aStyle );
      setCaretPosition( 0 );
      scrollRectToVisible( modelToView( 0 ) );

    } catch( Exception e ) {
      dumpException( "CScrollableTextPane.setText()", e );
    }
  }

  /**
   * Dump Exception
   * 
   * @param aMethod Method name
   * @param e Exception
   */
  private void dumpException( String aMethod, Throwable e ) {
    System.out.println( aMethod );
    System.out.println( CException.eToString( e ) );
  }
}
