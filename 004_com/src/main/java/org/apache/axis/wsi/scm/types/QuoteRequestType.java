/*
 * A bean holding the request id and the items. Both are null until set, and the item array is
 * stored as given.
 */
package org.apache.axis.wsi.scm.types;

/**
 * A request for a warehouse quote: the request id and the catalog items to quote.
 */
public class QuoteRequestType {

	private String pRequestID;
	private CatalogItem[] pCatalogItem;

	public String getRequestID() {
		return pRequestID;
	}

	public void setRequestID(String aRequestID) {
		pRequestID = aRequestID;
	}

	public CatalogItem[] getCatalogItem() {
		return pCatalogItem;
	}

	public void setCatalogItem(CatalogItem[] aCatalogItem) {
		pCatalogItem = aCatalogItem;
	}
}
