/*
 * A bean wrapping one int, which is 0 when the deserializer builds it before setValue.
 */
package org.apache.axis.wsi.scm.types;

/**
 * A quantity of units, sent as an Axis bean.
 */
public class QuantityType {

	/**
	 * A primitive, so never null.
	 */
	private int pValue;

	/** for the bean deserializer */
	public QuantityType() {
	}

	public QuantityType(int aValue) {
		pValue = aValue;
	}

	public int getValue() {
		return pValue;
	}

	public void setValue(int aValue) {
		pValue = aValue;
	}
}
