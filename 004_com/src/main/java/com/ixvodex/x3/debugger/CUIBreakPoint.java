/*
 * List cell renderer that draws one breakpoint as a single row of three fixed-width bordered
 * labels: type, line number and source title. A single instance serves every cell.
 * getListCellRendererComponent overwrites the label texts from a CBreakPoint, applies the list's
 * selection or normal colours, and returns itself for Swing to paint.
 */
package com.ixvodex.x3.debugger;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.SystemColor;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.border.Border;

/**
 * IHM BreakPoint
 */
public class CUIBreakPoint extends JPanel implements ListCellRenderer {
	
	/** Serial UID. */
	private static final long serialVersionUID = 3087290191815192986L;
	
	FlowLayout pFlowLayout = new FlowLayout();
	protected JLabel pLabelSource = new JLabel();
	protected JLabel pLabelNumLine = new JLabel();
	/**
	 * Each label gets its own compound border: a 1-pixel black line outside and 5 pixels of empty
	 * padding on the left inside.
	 */
	Border border1;
	JLabel pLabelType = new JLabel();
	Border border2;
	Border border3;

	/** Constructeur CUIBreakPoint(). */
	public CUIBreakPoint() {
		super();
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	} // CUIBreakPoint

	private void jbInit() throws Exception {
		border1 = BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.black, 1), BorderFactory
				.createEmptyBorder(0, 5, 0, 0));
		border2 = BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.black, 1), BorderFactory
				.createEmptyBorder(0, 5, 0, 0));
		border3 = BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.black, 1), BorderFactory
				.createEmptyBorder(0, 5, 0, 0));
		this.setLayout(pFlowLayout);
		pFlowLayout.setAlignment(FlowLayout.LEFT);
		// Zero gaps let the bordered labels touch, so consecutive rows line up as columns.
		pFlowLayout.setHgap(0);
		pFlowLayout.setVgap(0);
		pLabelSource.setBorder(border1);
		pLabelSource.setForeground(SystemColor.desktop);
		// Minimum, maximum and preferred sizes are equal, so each width is fixed whatever the
		// text. Each row is 30 + 40 + 680 = 750 pixels wide across type, line and source.
		pLabelSource.setMinimumSize(new Dimension(680, 17));
		pLabelSource.setMaximumSize(new Dimension(680, 17));		
		pLabelSource.setPreferredSize(new Dimension(680, 17));
		// Placeholder texts, replaced each time a cell is rendered.
		pLabelSource.setText("traitement");
		pLabelNumLine.setBorder(border2);
		pLabelNumLine.setMaximumSize(new Dimension(40, 17));
		pLabelNumLine.setMinimumSize(new Dimension(40, 17));
		pLabelNumLine.setPreferredSize(new Dimension(40, 17));
		pLabelNumLine.setText("10");
		this.setBackground(Color.white);
		this.setMinimumSize(new Dimension(400, 18));
		pLabelType.setForeground(Color.red);
		pLabelType.setBorder(border3);
		pLabelType.setMaximumSize(new Dimension(30, 17));
		pLabelType.setMinimumSize(new Dimension(30, 17));
		pLabelType.setPreferredSize(new Dimension(30, 17));
		pLabelType.setText("L");
		// Add order sets the column order from left to right: type, line number, source.
		this.add(pLabelType, null);
		this.add(pLabelNumLine, null);
		this.add(pLabelSource, null);
		
	} // jbInit

	/** 
	 * @see javax.swing.ListCellRenderer#getListCellRendererComponent(javax.swing.JList, java.lang.Object, int, boolean, boolean)
	 */
	public Component getListCellRendererComponent(JList list, Object value, // value to
			// display
			int index, // cell index
			boolean isSelected, // is the cell selected
			boolean cellHasFocus) // the list and the cell have the focus
	{
		// Because the same component is reused, a value that is not a CBreakPoint keeps the texts
		// from the previously rendered row.
		if (value instanceof CBreakPoint) {
			CBreakPoint wBKP = (CBreakPoint) value;
			pLabelType.setText(wBKP.getTypeSmallLib());
			pLabelSource.setText(wBKP.getTitle());
			// The number is shown only for line breakpoints. Other kinds get an empty string so
			// that a number from an earlier row is not left behind.
			if (wBKP.isLineBkp()) {
				pLabelNumLine.setText(String.valueOf(wBKP.getNumLine()));
			} else {
				pLabelNumLine.setText("");
			}
		}

		// Colours come from the list each time, e.g. the orange selection background that
		// CUIBreakPoints sets, and are reapplied because the component is shared across rows.
		if (isSelected) {
			setBackground(list.getSelectionBackground());
			setForeground(list.getSelectionForeground());
		} else {
			setBackground(list.getBackground());
			setForeground(list.getForeground());
		}

		return this;
	} // getListCellRendererComponent

}
