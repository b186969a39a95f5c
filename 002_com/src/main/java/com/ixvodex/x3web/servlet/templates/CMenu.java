/*
 * Keeps the menu items twice: a hashtable keyed by item id, used to enable or disable them all at
 * once, and a vector that fixes the display order. addItem appends to the order and insertItem
 * places the item at a given position. toHtml walks the vector in that order and disables only the
 * item whose id matches the current id. It wraps each item in a table cell and span whose CSS
 * classes follow that state, so the whole menu becomes a single table row.
 */
package com.ixvodex.x3web.servlet.templates;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class CMenu extends Hashtable<String, CMenuItem> {
	private static final long serialVersionUID = 3257569498969092656L;

	public static CMenu NOMENU = null;
	public static final String EMPTY = "";

	public static final String PAGE_MENU = "Menu";

	/** the pages of the log services (see CLogContext) */
	public static final int PAGE_LOG_VIEW = CLogContext.PAGE_LOG_VIEW;
	public static final int PAGE_LOG_SELECT = CLogContext.PAGE_LOG_SELECT;
	public static final int PAGE_LOG_VIEW_ONE = CLogContext.PAGE_LOG_VIEWONE;
	public static final String ONGLET_ABOUT = "pageinfos.onglet";

	// Définition CSS HTML pour le menu
	private static final String TBL_START = "<table class=\"tblmenu\">";
	private static final String TBL_END = "</table>";
	private static final String TR_START = "<tr class=\"ligmenu\">";
	private static final String TR_END = "</tr>";
	private static final String TD_DESABLE_START = "<td class=\"celmenudesable\">";
	private static final String TD_ENABLE_START = "<td class=\"celmenuenable\">";
	private static final String TD_END = "</td>";
	private static final String SPAN_DESABLE_START = "<span class=\"spanmenudesable\">";
	private static final String SPAN_ENABLE_START = "<span class=\"spanmenuenable\">";
	private static final String SPAN_END = "</span>";

	/**
	 * Display order of the items; the hashtable holds the same objects for lookup by id. A
	 * repeated id replaces the hashtable entry, but both items stay in the vector and are both
	 * rendered.
	 */
	private Vector<CMenuItem> pItemsV;

	public CMenu() {
		super();
		pItemsV = new Vector<CMenuItem>();
	}

	public void addItem(int aId, String aLib) {
		addItem(String.valueOf(aId), aLib);
	}

	public void addItem(String aId, String aLib) {
		CMenuItem wMenuItem = new CMenuItem(aId, aLib);
		put(aId, wMenuItem);
		pItemsV.addElement(wMenuItem);
	}

	/**
	 * Walks the hashtable values, so an item replaced under a duplicate id keeps its current
	 * state.
	 */
	void desableAllItems() {
		for (Enumeration<CMenuItem> wElems = elements(); wElems.hasMoreElements();) {
			wElems.nextElement().desable();
		}
	}

	void enableAllItems() {
		for (Enumeration<CMenuItem> wElems = elements(); wElems.hasMoreElements();) {
			wElems.nextElement().enable();
		}
	}

	public void insertItem(int aIdx, int aId, String aLib) {
		insertItem(aIdx, String.valueOf(aId), aLib);
	}

	public void insertItem(int aIdx, String aId, String aLib) {
		CMenuItem wMenuItem = new CMenuItem(aId, aLib);
		put(aId, wMenuItem);
		// put runs first, so if aIdx is greater than the vector size, insertElementAt throws
		// ArrayIndexOutOfBoundsException while the item stays in the hashtable.
		pItemsV.insertElementAt(wMenuItem, aIdx);
	}

	public String toHtml() {
		return toHtml(null);
	}

	public String toHtml(String aCurrentItemId) {
		StringBuilder wSB = new StringBuilder(256);
		wSB.append(CMenu.TBL_START).append(CMenu.TR_START);
		int wI = 0;
		for (Enumeration<CMenuItem> wElems = pItemsV.elements(); wElems.hasMoreElements();) {
			CMenuItem wMenuItem = wElems.nextElement();
			// Each call resets every item's state: with items "1", "2" and "3" and current id "2",
			// items 1 and 3 are enabled and item 2 is disabled; a null id enables all three.
			wMenuItem.setDesable(aCurrentItemId);
			if (wMenuItem.isEnable())
				wSB.append(TD_ENABLE_START).append(SPAN_ENABLE_START);
			else
				wSB.append(TD_DESABLE_START).append(SPAN_DESABLE_START);
			wSB.append(wMenuItem.toHtml()).append(SPAN_END).append(TD_END);
			wI++;
		}
		wSB.append(TR_END).append(TBL_END);
		return wSB.toString();
	}

}
