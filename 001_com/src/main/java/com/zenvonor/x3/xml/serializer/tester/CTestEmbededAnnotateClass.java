/*
 * Embedded sample type holding one int; its getter and setter each carry an X3Param, with ids
 * 2sub0 and 1 but both at paramNum 0.
 */
package com.zenvonor.x3.xml.serializer.tester;

import com.zenvonor.x3.xml.serializer.ann.spgm.X3Param;
import com.zenvonor.x3.xml.serializer.ann.spgm.X3ParamClass;

@X3ParamClass
public class CTestEmbededAnnotateClass {
	private int value;

	/**
	 * @return the value
	 */
	@X3Param(id = "2sub0", size = 20, type = "STRU", paramNum = 0)
	public int getValue() {
		return this.value;
	}

	/**
	 * @param valud
	 */
	@X3Param(id = "1", size = 20, type = "STRU", paramNum = 0)
	public void setvalue(int valud) {
		this.value = valud;
	}
}
