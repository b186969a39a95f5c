/*
 * Wraps a StringBuilder to assemble one trace line; every append is chainable and returns the same
 * buffer. appendMethodName writes ".name\t" and the appendDescr family writes "Label=[value]"
 * items separated by one space. A buffer can be emptied with delete() and reused, which the buffer
 * pool of CTraceCli relies on.
 */
package com.ixvodex.tracecli;

/**
 * The text of one trace line under construction: a method name then descriptions, e.g.
 * ".open\t Host=[localhost] Port=[1515]".
 */
public class CTraceBuffer implements CharSequence {

	private static final int DEFAULT_SIZE = 256;

	private final StringBuilder pSB;

	public CTraceBuffer() {
		this(DEFAULT_SIZE);
	}

	public CTraceBuffer(int aSize) {
		pSB = new StringBuilder(aSize);
	}

	public CTraceBuffer append(boolean aValue) {
		pSB.append(aValue);
		return this;
	}

	public CTraceBuffer append(char aValue) {
		pSB.append(aValue);
		return this;
	}

	public CTraceBuffer append(char[] aValue) {
		pSB.append(aValue);
		return this;
	}

	public CTraceBuffer append(double aValue) {
		pSB.append(aValue);
		return this;
	}

	public CTraceBuffer append(int aValue) {
		pSB.append(aValue);
		return this;
	}

	public CTraceBuffer append(long aValue) {
		pSB.append(aValue);
		return this;
	}

	public CTraceBuffer append(Object aValue) {
		pSB.append(aValue);
		return this;
	}

	public CTraceBuffer append(String aValue) {
		pSB.append(aValue);
		return this;
	}

	/** appends "Label=[" : the value and "]" follow */
	private CTraceBuffer appendLabel(String aLabel) {
		// Skips the space in two cases: at the very start and right after a method name's tab. So
		// "" then Host gives "Host=[", and "Host=[x]" then Port gives "Host=[x] Port=[".
		if (pSB.length() > 0 && pSB.charAt(pSB.length() - 1) != '\t') {
			pSB.append(' ');
		}
		return append(aLabel).append('=').append('[');
	}

	/** appends the description of an object able to describe itself */
	public CTraceBuffer appendDescr(ITraceDescriber aDescriber) {
		if (aDescriber == null) {
			// The cast picks the Object overload, which writes "null" for a missing describer.
			return append((Object) null);
		}
		// The describer writes into this same buffer and returns it, so the chain can go on.
		return aDescriber.addDescrInTB(this);
	}

	public CTraceBuffer appendDescr(String aLabel, boolean aValue) {
		return appendLabel(aLabel).append(aValue).append(']');
	}

	public CTraceBuffer appendDescr(String aLabel, char aValue) {
		return appendLabel(aLabel).append(aValue).append(']');
	}

	public CTraceBuffer appendDescr(String aLabel, double aValue) {
		return appendLabel(aLabel).append(aValue).append(']');
	}

	public CTraceBuffer appendDescr(String aLabel, int aValue) {
		return appendLabel(aLabel).append(aValue).append(']');
	}

	public CTraceBuffer appendDescr(String aLabel, long aValue) {
		return appendLabel(aLabel).append(aValue).append(']');
	}

	/** "Label=[description]" of an object able to describe itself */
	public CTraceBuffer appendDescr(String aLabel, ITraceDescriber aDescriber) {
		appendLabel(aLabel);
		appendDescr(aDescriber);
		return append(']');
	}

	public CTraceBuffer appendDescr(String aLabel, Object aValue) {
		return appendLabel(aLabel).append(aValue).append(']');
	}

	/** "Label=[v1][v2][v3]" */
	public CTraceBuffer appendDescr(String aLabel, Object... aValues) {
		appendLabel(aLabel);
		// Values are joined by "][", so ("Ids", 1, 2, 3) gives "Ids=[1][2][3]", and no values give
		// "Ids=[]".
		for (int wI = 0; wI < aValues.length; wI++) {
			if (wI > 0) {
				pSB.append(']').append('[');
			}
			pSB.append(aValues[wI]);
		}
		return append(']');
	}

	/** the label padded with spaces to aWidth chars, e.g. "SerialNum   =[v1][v2]" */
	public CTraceBuffer appendDescr(Integer aWidth, String aLabel, Object... aValues) {
		StringBuilder wLabel = new StringBuilder(aLabel);
		// Pads on the right only, and a label already as wide or wider is kept whole. For example,
		// width 12 with "SerialNum" adds three spaces.
		while (wLabel.length() < aWidth.intValue()) {
			wLabel.append(' ');
		}
		return appendDescr(wLabel.toString(), aValues);
	}

	/** "Label=[v1][v2]" */
	public CTraceBuffer appendDescr(String aLabel, String[] aValues) {
		// A null array gives "Label=[null]" instead of failing on its length.
		return aValues == null ? appendDescr(aLabel, (Object) null) : appendDescr(aLabel, (Object[]) aValues);
	}

	/** "Throwable=[class:message]" */
	public CTraceBuffer appendDescr(Throwable aThrowable) {
		return appendThrowableDescr(aThrowable);
	}

	/** the bytes read as UTF-8 text */
	public CTraceBuffer appendString(byte[] aBytes) {
		return append(new String(aBytes, java.nio.charset.StandardCharsets.UTF_8));
	}

	/** the constructor of the traced object */
	public CTraceBuffer appendConstructorName() {
		return appendMethodName("<init>");
	}

	/** n times the char on a new line, e.g. "\n-----" */
	public CTraceBuffer appendLine(char aChar, int aNb) {
		pSB.append('\n');
		for (int wI = 0; wI < aNb; wI++) {
			pSB.append(aChar);
		}
		return this;
	}

	/** ".name\t" */
	public CTraceBuffer appendMethodName(String aMethodName) {
		return append('.').append(aMethodName).append('\t');
	}

	/** a text formatted with String.format */
	public CTraceBuffer appendText(String aFormat, Object... aArgs) {
		return append(String.format(aFormat, aArgs));
	}

	public CTraceBuffer appendThrowableDescr(Throwable aThrowable) {
		// The label is the class's simple name, e.g. an IOException with message "refused" gives
		// "IOException=[refused]". A null throwable gives "Throwable=[]", and a null message
		// writes "null".
		appendLabel(aThrowable == null ? "Throwable" : aThrowable.getClass().getSimpleName());
		if (aThrowable != null) {
			pSB.append(aThrowable.getMessage());
		}
		return append(']');
	}

	public char charAt(int aIndex) {
		return pSB.charAt(aIndex);
	}

	/** empties the buffer to reuse it */
	public CTraceBuffer delete() {
		// setLength keeps the capacity, so a reused buffer does not have to grow again.
		pSB.setLength(0);
		return this;
	}

	public CTraceBuffer delete(int aStart, int aEnd) {
		pSB.delete(aStart, aEnd);
		return this;
	}

	public CTraceBuffer insert(int aOffset, char aValue) {
		pSB.insert(aOffset, aValue);
		return this;
	}

	public CTraceBuffer insert(int aOffset, String aValue) {
		pSB.insert(aOffset, aValue);
		return this;
	}

	public int length() {
		return pSB.length();
	}

	public CharSequence subSequence(int aStart, int aEnd) {
		return pSB.subSequence(aStart, aEnd);
	}

	@Override
	public String toString() {
		return pSB.toString();
	}
}
