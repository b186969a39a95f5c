/*
 * A bean that Axis reads and fills through its no-argument constructor and accessors. The
 * four-argument constructor builds a quote in code.
 */
package org.apache.axis.wsi.scm.types;

import java.math.BigDecimal;
import java.util.Calendar;

/**
 * A warehouse's quote for a request: the quoting warehouse, the request id, the total, the dates
 * of the quote and its order lines.
 */
public class QuoteType {

	private String pWarehouse;
	private String pRequestID;
	/**
	 * BigDecimal keeps the total's decimal digits exact.
	 */
	private BigDecimal pTotal;
	/**
	 * An array, so a quote can carry several dates.
	 */
	private Calendar[] pDate;
	private OrderItemType[] pOrderItem;

	/** for the bean deserializer */
	public QuoteType() {
	}

	/**
	 * This constructor leaves the order lines null until setOrderItem.
	 */
	public QuoteType(String aWarehouse, String aRequestID, BigDecimal aTotal, Calendar[] aDate) {
		pWarehouse = aWarehouse;
		pRequestID = aRequestID;
		pTotal = aTotal;
		pDate = aDate;
	}

	public String getWarehouse() {
		return pWarehouse;
	}

	public void setWarehouse(String aWarehouse) {
		pWarehouse = aWarehouse;
	}

	public String getRequestID() {
		return pRequestID;
	}

	public void setRequestID(String aRequestID) {
		pRequestID = aRequestID;
	}

	public BigDecimal getTotal() {
		return pTotal;
	}

	public void setTotal(BigDecimal aTotal) {
		pTotal = aTotal;
	}

	public Calendar[] getDate() {
		return pDate;
	}

	public void setDate(Calendar[] aDate) {
		pDate = aDate;
	}

	public OrderItemType[] getOrderItem() {
		return pOrderItem;
	}

	public void setOrderItem(OrderItemType[] aOrderItem) {
		pOrderItem = aOrderItem;
	}
}
