/*
 * Keeps the loaded sources in a table keyed by their identifier and shows each one as a tab of a
 * shared tabbed pane. The table and the tabs must be changed together, as addSource and
 * removeSource do. Selecting a tab makes the listener show that source's name, folder and current
 * line in the main frame. setNextLine brings a source's tab to the front and then moves its
 * current line.
 */
package com.ixvodex.x3.debugger;

import com.ixvodex.tracecli.ITracer;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * This class contains the sources, and specified the identifikator
 */

public class CSources extends Hashtable<String, CSource> {

	private static final long serialVersionUID = 8165942336801984955L;

	private CAppDebugger			pDebuggerMain;
	private JTabbedPane			pJTabbedPane;
	private ITracer					pTracer;

	CSources(CAppDebugger aDebuggerMain, JTabbedPane aJTabbedPane) {

		pDebuggerMain = aDebuggerMain;
		pTracer = pDebuggerMain.getTracer();

		pJTabbedPane = aJTabbedPane;

		pJTabbedPane.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {

				pTracer.trace(this, 9, "pJTabbedPane.stateChanged SelectedIndex=["
						+ pJTabbedPane.getSelectedIndex() + "]");
				// The selected index is -1 when no tab is selected, so this guard keeps getSource
				// from being called with -1 and clears the info text instead.
				if (pJTabbedPane.getComponentCount() > 0 && pJTabbedPane.getSelectedIndex() != -1) {
					CSource wSource = getSource(pJTabbedPane.getSelectedIndex());
					pDebuggerMain.getMainFrame().setInfos(wSource.getTrtNameAndFolder());
				} else {
					pDebuggerMain.getMainFrame().setInfos("");
				}
			}
		});

	}	//CSources

	void addSource(String aId, String aBuffer) {
		CSource wSource = new CSource(pDebuggerMain, aId, aBuffer, pJTabbedPane);
		put(aId, wSource);
		pJTabbedPane.add(wSource, wSource.getTitle());
		// The new tab is appended last, so count minus one selects it, and the change listener
		// then shows its infos.
		pJTabbedPane.setSelectedIndex(pJTabbedPane.getComponentCount() - 1);
	}

	void dispose() {
		Enumeration<CSource> wSources = elements();
		while (wSources.hasMoreElements()) {
			CSource wSource = wSources.nextElement();
			pJTabbedPane.remove(wSource);
			wSource.dispose();
		}
		clear();
	}

	CSource getCurentSource() {
		return (CSource) pJTabbedPane.getSelectedComponent();
	}

	CSource getSource(String aId) {
		return get(aId);
	}

	CSource getSource(int aTabbedPaneIdx) {
		return (CSource) pJTabbedPane.getComponent(aTabbedPaneIdx);
	}

	/**
	 * The last tab is the most recently appended source; null when no tab is open.
	 */
	CSource getTopSource() {
		int wSize = pJTabbedPane.getComponentCount();
		if (wSize > 0) {
			return (CSource) pJTabbedPane.getComponent(wSize - 1);
		}
		return null;
	}

	boolean hasSource(String aId) {
		return containsKey(aId);
	}

	void removeAllSources() {
		pJTabbedPane.removeAll();
		clear();
	}

	void removeSource(String aId) {
		CSource wSource = get(aId);
		if (wSource != null) {
			removeSource(wSource);
		}
	}

	void removeSource(CSource aSource) {
		pJTabbedPane.remove(aSource);
		// sources are stored by their identifier, not by their title
		remove(aSource.getId());
	}

	/**
	 * Returns false, without touching the tabs, when no source has this identifier.
	 */
	boolean setNextLine(String aId, int aNumLine) throws Exception {
		CSource wSource = getSource(aId);
		if (wSource == null) {
			return false;
		}
		// The tab is brought to the front before setCurentLine, which reads the visible area of
		// that source's text pane to decide where to scroll.
		if (pJTabbedPane.getSelectedComponent() != wSource) {
			pJTabbedPane.setSelectedComponent(wSource);
		}
		wSource.setCurentLine(aNumLine);
		return true;
	}
}
