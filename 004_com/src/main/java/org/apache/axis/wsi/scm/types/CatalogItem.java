/*
 * A bean with a no-argument constructor, getters and setters, the shape the Axis bean serializer
 * reads and fills. The three-argument constructor is for building items in code.
 */
package org.apache.axis.wsi.scm.types;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * One catalog item: its id, product name and unit price, sent as an Axis bean.
 */
public class CatalogItem {

	/**
	 * BigInteger, so the id has no fixed size.
	 */
	private BigInteger pItemId;
	private String pProductName;
	/**
	 * BigDecimal keeps the price's decimal digits exact.
	 */
	private BigDecimal pPrice;

	/** for the bean deserializer */
	public CatalogItem() {
	}

	public CatalogItem(BigInteger aItemId, String aProductName, BigDecimal aPrice) {
		pItemId = aItemId;
		pProductName = aProductName;
		pPrice = aPrice;
	}

	public BigInteger getItemId() {
		return pItemId;
	}

	public void setItemId(BigInteger aItemId) {
		pItemId = aItemId;
	}

	public String getProductName() {
		return pProductName;
	}

	public void setProductName(String aProductName) {
		pProductName = aProductName;
	}

	public BigDecimal getPrice() {
		return pPrice;
	}

	public void setPrice(BigDecimal aPrice) {
		pPrice = aPrice;
	}
}
