/*
 * A centred, borderless window. CLoadThings shows and ends it, while the application reports
 * progress through setProgress from any thread. Every change is passed to the event thread with
 * invokeLater.
 */
package com.ixvodex.gui.splash;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JWindow;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/** The window shown while an application starts: its name, its version and a progress bar. */
public class CSplash extends JWindow {

	private static final long serialVersionUID = 1L;

	private final JLabel pMessage = new JLabel(" ");
	/**
	 * Values outside 0 to 100 are clamped by the bar's model.
	 */
	private final JProgressBar pProgressBar = new JProgressBar(0, 100);

	/**
	 * @param aLang the language of the application
	 * @param aAppName e.g. "X3 Trace Server"
	 */
	public CSplash(String aLang, String aAppName, String aVersion) {
		super();
		// aLang must not be null. It is lower-cased, so "FR" gives the locale fr.
		setLocale(new java.util.Locale(aLang.toLowerCase()));
		JPanel wPanel = new JPanel(new BorderLayout(10, 10));
		wPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createRaisedBevelBorder(), BorderFactory.createEmptyBorder(20, 30, 20, 30)));
		JLabel wName = new JLabel(aAppName, SwingConstants.CENTER);
		wName.setFont(wName.getFont().deriveFont(Font.BOLD, 24f));
		wPanel.add(wName, BorderLayout.NORTH);
		wPanel.add(new JLabel(aVersion, SwingConstants.CENTER), BorderLayout.CENTER);
		JPanel wSouth = new JPanel(new BorderLayout());
		wSouth.add(pProgressBar, BorderLayout.NORTH);
		wSouth.add(pMessage, BorderLayout.SOUTH);
		wPanel.add(wSouth, BorderLayout.SOUTH);
		getContentPane().add(wPanel);
		// pack sizes the window to its content before setLocationRelativeTo(null) centres it on
		// the screen.
		pack();
		setLocationRelativeTo(null);
	}

	void endSplash() {
		// Package-private, like showSplash, so that CLoadThings drives it.
		SwingUtilities.invokeLater(() -> dispose());
	}

	/** @param aPercent from 0 to 100 */
	public void setProgress(int aPercent, String aMessage) {
		// The label and the bar change together on the event thread.
		SwingUtilities.invokeLater(() -> {
			pProgressBar.setValue(aPercent);
			pMessage.setText(aMessage);
		});
	}

	void showSplash() {
		SwingUtilities.invokeLater(() -> setVisible(true));
	}
}
