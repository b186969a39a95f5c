/*
 * Length limit for string values. intialise reads the value attribute of the first maxLength facet
 * under a restriction whose base mentions string, and isMatch accepts strings whose length does
 * not exceed that limit.
 */
package com.zenvonor.x3.comm.protocol.object.descr;

import com.ixvodex.util.CXStringUtils;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class CDescrRestrictionString extends CDescrRestriction {

	private int maxLength = -1;

	public CDescrRestrictionString(Element restricton) {

		super(restricton);
		// The superclass constructor has already called intialise; this second call changes
		// nothing once maxLength is found, because the loop only runs while it is still -1.
		intialise();
	}

	public CDescrRestrictionString() {
		
	}

	@Override
	public boolean isMatch(String aValue) {

		// While maxLength is still -1 no string matches, since even an empty one has length 0.
		return (aValue.length() <= maxLength);
	}

	@Override
	protected void intialise() {

		if (getRestriction().getAttribute("base").contains("string")) {

			for (int i = 0; i < getRestriction().getChildNodes().getLength()
					&& maxLength == -1; i++) {
				Node wItem = getRestriction().getChildNodes().item(i);
				if (wItem instanceof Element) {
					if (wItem.getNodeName().contains("maxLength"))
						maxLength = CXStringUtils.strToInt(
								((Element) wItem).getAttribute("value"), -1);
				}
			}
		}

	}

	public int getMaxLength() {
		return maxLength;
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

}
