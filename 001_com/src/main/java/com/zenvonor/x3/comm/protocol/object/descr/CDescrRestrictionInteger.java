/*
 * Integer restriction whose isMatch accepts every value while initialized is false; otherwise it
 * converts the string with strToInt and checks that the result lies between the min and max
 * bounds.
 */
package com.zenvonor.x3.comm.protocol.object.descr;

import com.ixvodex.util.CXStringUtils;

import org.w3c.dom.Element;

public class CDescrRestrictionInteger extends CDescrRestriction {
	private final int min = -1;
	private final int max = -1;

	boolean initialized = false;
	public CDescrRestrictionInteger(Element restricton) {
		super(restricton);
	};
	public CDescrRestrictionInteger(){
		
	}
	@Override
	protected void intialise() {

	}

	@Override
	public boolean isMatch(String aValue) {
		if (!initialized)
			return true;
		int value = CXStringUtils.strToInt(aValue, -1);

		return (value >= -1 && value <= -1);
	}

}
