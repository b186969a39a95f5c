/*
 * Nested item type for the collection in CTestAnnotateClass, marked with X3ParamClass at the
 * default version 2.
 */
package com.zenvonor.x3.xml.serializer.tester;

import com.zenvonor.x3.xml.serializer.ann.spgm.X3Param;
import com.zenvonor.x3.xml.serializer.ann.spgm.X3ParamClass;

import java.util.ArrayList;
import java.util.List;

@X3ParamClass
public class CTestAnnotateClass2 {
	private String test = "test";
	private List<String> pTestCol2 = new ArrayList<String>();

	private CTestEmbededAnnotateClass testsub;

	/**
	 * Only this getter carries X3 metadata here; the list and embedded-object fields have setters
	 * but no annotated accessor.
	 */
	@X3Param(id = "1sub0", paramNum = 0, type = "STRU", size = 10)
	public String getTest() {
		return this.test;
	}

	/**
	 * @param pTestCol2
	 *            the pTestCol2 to set
	 */
	public void setpTestCol2(List<String> pTestCol2) {
		this.pTestCol2 = pTestCol2;
	}

	public void setTest(String test) {
		this.test = test;
	}

	/**
	 * @param testsub
	 *            the testsub to set
	 */
	public void setTestsub(CTestEmbededAnnotateClass testsub) {
		this.testsub = testsub;
	}

}
