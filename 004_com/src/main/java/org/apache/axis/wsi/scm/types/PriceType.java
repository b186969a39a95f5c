/*
 * A bean wrapping one BigDecimal, which keeps its decimal digits exact. It is null until set or
 * given to the constructor.
 */
package org.apache.axis.wsi.scm.types;

import java.math.BigDecimal;

/**
 * A unit price, sent as an Axis bean.
 */
public class PriceType {

	private BigDecimal pValue;

	/** for the bean deserializer */
	public PriceType() {
	}

	public PriceType(BigDecimal aValue) {
		pValue = aValue;
	}

	public BigDecimal getValue() {
		return pValue;
	}

	public void setValue(BigDecimal aValue) {
		pValue = aValue;
	}
}
