/*
 * A bean: the no-argument constructor and the accessors serve the Axis bean serializer, while the
 * four-argument constructor builds a line in code. Quantity and price are beans themselves.
 */
package org.apache.axis.wsi.scm.types;

import java.math.BigInteger;
import org.apache.axis.types.UnsignedInt;

/**
 * One order line: line number, item id, quantity and unit price.
 */
public class OrderItemType {

	/**
	 * UnsignedInt is the Axis type for an unsigned int.
	 */
	private UnsignedInt pLineNo;
	private BigInteger pItemId;
	/**
	 * Each of these may be null, for instance after the no-argument constructor.
	 */
	private QuantityType pQuantity;
	private PriceType pPrice;

	/** for the bean deserializer */
	public OrderItemType() {
	}

	public OrderItemType(UnsignedInt aLineNo, BigInteger aItemId, QuantityType aQuantity, PriceType aPrice) {
		pLineNo = aLineNo;
		pItemId = aItemId;
		pQuantity = aQuantity;
		pPrice = aPrice;
	}

	public UnsignedInt getLineNo() {
		return pLineNo;
	}

	public void setLineNo(UnsignedInt aLineNo) {
		pLineNo = aLineNo;
	}

	public BigInteger getItemId() {
		return pItemId;
	}

	public void setItemId(BigInteger aItemId) {
		pItemId = aItemId;
	}

	public QuantityType getQuantity() {
		return pQuantity;
	}

	public void setQuantity(QuantityType aQuantity) {
		pQuantity = aQuantity;
	}

	public PriceType getPrice() {
		return pPrice;
	}

	public void setPrice(PriceType aPrice) {
		pPrice = aPrice;
	}
}
