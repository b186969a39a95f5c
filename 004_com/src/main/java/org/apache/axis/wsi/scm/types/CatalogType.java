/*
 * A bean holding the item array. The array stays null until set, and is stored as given.
 */
package org.apache.axis.wsi.scm.types;

/**
 * The retailer's catalog: its items, sent as an Axis bean.
 */
public class CatalogType {

	private CatalogItem[] pCatalogItem;

	public CatalogItem[] getCatalogItem() {
		return pCatalogItem;
	}

	public void setCatalogItem(CatalogItem[] aCatalogItem) {
		pCatalogItem = aCatalogItem;
	}
}
