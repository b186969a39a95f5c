/*
 * Simple frame with a label at the top and a text area inside a scroll pane in the centre. Mouse
 * clicks on the text area are forwarded through an anonymous MouseAdapter to
 * jTextArea1_mouseClicked.
 */
package com.ixvodex.x3.debugger;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class CTest extends JFrame {

	/** Serial UID. */
	private static final long serialVersionUID = 2413892222538466062L;
	
	BorderLayout borderLayout1 = new BorderLayout();
	JLabel jLabel1 = new JLabel();
	JScrollPane jScrollPane1 = new JScrollPane();
	JTextArea jTextArea1 = new JTextArea();

	/** 
	 * Constructeur CTest().
	 */
	public CTest() {
		super();
		try {
			// Setup errors are printed and swallowed, so the frame is still built even if part of
			// the layout failed.
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void jbInit() throws Exception {
		jLabel1.setText("jLabel1");
		this.getContentPane().setLayout(borderLayout1);
		jTextArea1.setText("jTextArea1");
		jTextArea1.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				jTextArea1_mouseClicked(e);
			}
		});
		this.getContentPane().add(jLabel1, BorderLayout.NORTH);
		this.getContentPane().add(jScrollPane1, BorderLayout.CENTER);
		// The text area is placed in the scroll pane's viewport rather than added directly, so it
		// scrolls.
		jScrollPane1.getViewport().add(jTextArea1, null);
	}

	void jTextArea1_mouseClicked(MouseEvent e) {

	}
}
