/*
 * Renders each entry of a variable list as one row of two fixed-width bordered labels, the
 * identifier followed by the value. The constructor lays out the labels once. The list then reuses
 * this single panel for every cell: each call to getListCellRendererComponent rewrites the label
 * text and the panel colours before the list paints that row.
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

public class CUIVariable extends JPanel implements ListCellRenderer 
{
  private static final long serialVersionUID = -3715956762054299169L;

  /**
   * Left alignment with zero gaps keeps the two labels flush against each other, so the rows line
   * up as columns.
   */
  FlowLayout flowLayout1 = new FlowLayout();
  protected JLabel pLabelId    = new JLabel();
  protected JLabel pLabelValue = new JLabel();
  Border border1;

  public CUIVariable()
  {
    try {
      jbInit();
    } catch(Exception e) {
      e.printStackTrace();
    }
  }
  /*--------------------------------------------------------------*/
  private void jbInit() throws Exception 
  {
    // One border is shared by both labels: a one-pixel line plus a 5-pixel left inset so the text
    // does not touch the frame.
    border1 = BorderFactory.createCompoundBorder(
      BorderFactory.createLineBorder(SystemColor.controlText,1),
      BorderFactory.createEmptyBorder(0,5,0,0) );
    pLabelId.setForeground(SystemColor.desktop);
    pLabelId.setBorder(border1);
    // Minimum, preferred and maximum are all set to the same size, which fixes the identifier
    // column at 150 by 17 pixels whatever its text.
    pLabelId.setMaximumSize(new Dimension(150, 17));
    pLabelId.setMinimumSize(new Dimension(150, 17));
    pLabelId.setPreferredSize(new Dimension(150, 17));
    pLabelId.setText("GSTATUS");
    setLayout(flowLayout1);
    flowLayout1.setAlignment(FlowLayout.LEFT);
    flowLayout1.setHgap(0);
    flowLayout1.setVgap(0);
    pLabelValue.setBorder(border1);
    pLabelValue.setMaximumSize(new Dimension(600, 17));
    pLabelValue.setMinimumSize(new Dimension(600, 17));
    pLabelValue.setPreferredSize(new Dimension(600, 17));
    pLabelValue.setText("value");
    setBackground(Color.white);
    setMinimumSize(new Dimension(400, 18));
    add(pLabelId, null);
    add(pLabelValue, null);
  }
  /*--------------------------------------------------------------*/
  public Component getListCellRendererComponent(
    JList list, 
    Object value,            // value to display
    int index,               // cell index
    boolean isSelected,      // is the cell selected
    boolean cellHasFocus)    // the list and the cell have the focus
  {
    // A value that is not a CVariable leaves the labels showing whatever the previous cell wrote,
    // because the same labels are reused for every row.
    if(value instanceof CVariable) {
      pLabelId.setText( ((CVariable)value).getId() );
      pLabelValue.setText( ((CVariable)value).getValue() );
    }
    // Colours are set again on every call because the panel is shared; without the else branch a
    // row could keep the selection colour of the last selected cell drawn.
    if(isSelected) {
      setBackground(list.getSelectionBackground());
      setForeground(list.getSelectionForeground());
    } else {
      setBackground(list.getBackground());
      setForeground(list.getForeground());
    }
    return this;
  }
}
