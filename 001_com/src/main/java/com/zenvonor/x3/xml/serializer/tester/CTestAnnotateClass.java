/*
 * Sample bean annotated for the X3 serializer: two int getters map to X3 parameters 0 and 1, and a
 * list getter maps to a collection object at position 2, while the class-level X3Spgm holds
 * routing data.
 */
package com.zenvonor.x3.xml.serializer.tester;

import com.zenvonor.x3.xml.serializer.ann.spgm.X3Param;
import com.zenvonor.x3.xml.serializer.ann.spgm.X3ParamObject;
import com.zenvonor.x3.xml.serializer.ann.spgm.X3Serialise;
import com.zenvonor.x3.xml.serializer.ann.spgm.X3Spgm;

import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 * &lt;Object class="com.zenvonor.x3.xml.serializer.tester.CTestAnnotateClass"&gt;
 * 	&lt;param id="0" num="0" size="1"&gt;26&lt;/param&gt;
 * 	&lt;param id="1" num="1" size="1"&gt;32&lt;/param&gt;
 * &lt;/Object&gt;
 * </pre>
 * 
 * 
 * 
 */
@X3Serialise
@X3Spgm(subProg = "COMBAT", traitement = "MORTAL")
public class CTestAnnotateClass {
	int test;
	int test2;
	List<CTestAnnotateClass2> test3 = new ArrayList<CTestAnnotateClass2>();

	/**
	 * @return the test
	 */
	@X3Param(id = "0", paramNum = 0, size = 1, type = "t")
	public int getTest() {
		return this.test;
	}

	/**
	 * @return the test2
	 */
	@X3Param(id = "1", paramNum = 1, size = 1, type = "t")
	public int getTest2() {
		return this.test2;
	}

	/**
	 * @return the test3
	 */
	@X3ParamObject(dim = "1", isCollection = true, paramNum = 2)
	public List<CTestAnnotateClass2> getTest3() {
		// Each call appends two fresh CTestAnnotateClass2 items before returning, so the list
		// grows by two per read: starting empty, a first call returns two items and a second
		// returns four.
		test3.add(new CTestAnnotateClass2());
		test3.add(new CTestAnnotateClass2());
		return this.test3;
	}

	public void setTest(int test) {
		this.test = test;
	}

	public void setTest2(int test2) {
		this.test2 = test2;
	}

	public void setTest3(List<CTestAnnotateClass2> test3) {
		this.test3 = test3;
	}

}
