/*
 * Toolbar of ten buttons, each forwarding its click with no arguments to a matching action method
 * on CClientFrame. The no-argument constructor builds and wires the buttons but leaves the frame
 * reference null. The second constructor assigns it afterwards, which works because the listeners
 * read the field only when clicked. A panel made with the no-argument constructor throws
 * NullPointerException on any click.
 */
package com.ixvodex.x3.debugger;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

/** IHM du panel des boutons du client. */
public class CUIClientButtons extends JPanel {
    
    /** Serial UID. */
    private static final long serialVersionUID = 3025280539806976355L;
    
    /**
     * Null after the no-argument constructor. It is assigned by the CClientFrame constructor only
     * after the listeners have been registered.
     */
    private CClientFrame pClientFrame;

	FlowLayout flowLayout1 = new FlowLayout();

	JButton jBtnAddSrc = new JButton();
	JButton jBtnRemoveSrc = new JButton();
	JButton jBtnSrcLine = new JButton();

	JButton jBtnOpen = new JButton();
	JButton jBtnClose = new JButton();
	
	JButton jBtnAddVar = new JButton();
	JButton jBtnRemoveVar = new JButton();
	
	JButton jBtnAddBkp = new JButton();
	JButton jBtnRemoveBkp = new JButton();

    JButton jBtnClean = new JButton();


        
	/** 
	 * Constructeur CUIClientButtons().
	 */
	public CUIClientButtons() {
		super();
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Constructeur CUIClientButtons().
	 * @param aClientFrame ClientFrame
	 */
	public CUIClientButtons(CClientFrame aClientFrame) {
		// this() runs jbInit first. The listeners created there read pClientFrame at click time,
		// so assigning it afterwards still reaches them.
		this();
		pClientFrame = aClientFrame;
	}


	/**
	 * Initialisation des composants.
	 */
	private void jbInit() throws Exception {
		// FlowLayout keeps its default centred alignment and wraps the buttons onto further rows
		// when the panel is too narrow.
		this.setLayout(flowLayout1);
		jBtnAddSrc.setText("Add src");
		jBtnRemoveSrc.setText("Remove src");
		jBtnSrcLine.setText("Set line");
		jBtnOpen.setText("Open");
		jBtnClose.setText("Close");
		jBtnAddVar.setText("Add Var");
		jBtnRemoveVar.setText("Remove Var");
		jBtnAddBkp.setText("Add Bkp");
		jBtnRemoveBkp.setText("Remove Bkp");
		jBtnClean.setText("Clean");
		
		
		// Display order differs from the text setup above: Open and Close come first, then the
		// source, variable and breakpoint buttons, then Clean.
		this.add(jBtnOpen, null);
		this.add(jBtnClose, null);
		this.add(jBtnAddSrc, null);
		this.add(jBtnRemoveSrc, null);
		this.add(jBtnSrcLine, null);
		this.add(jBtnAddVar, null);
		this.add(jBtnRemoveVar, null);
		this.add(jBtnAddBkp, null);
		this.add(jBtnRemoveBkp, null);
		this.add(jBtnClean, null);


        
		// Each listener ignores the event and makes exactly one call, so any checks or error
		// handling are left to CClientFrame.
		jBtnOpen.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
            	// Throws NullPointerException if this panel was built without a CClientFrame.
            	pClientFrame.actionOpen();
            }

        });  

		jBtnClose.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
            	pClientFrame.actionClose();
            }

        });  
        
		jBtnAddSrc.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
            	pClientFrame.actionAddSrc();
            }

        });  

		jBtnRemoveSrc.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
            	pClientFrame.actionRemoveSrc();
            }

        });

		jBtnSrcLine.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
            	pClientFrame.actionSrcLine();
            }

        });
        
		jBtnAddVar.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
            	pClientFrame.actionAddVar();
            }

        });

		jBtnRemoveVar.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
            	pClientFrame.actionRemoveVar();
            }

        });
        
		jBtnAddBkp.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
            	pClientFrame.actionAddBkp();
            }

        });

		jBtnRemoveBkp.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
            	pClientFrame.actionRemoveBkp();
            }

        });
        
		jBtnClean.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
            	pClientFrame.actionClean();
            }

        });

	}
	
}
