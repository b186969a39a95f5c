/*
 * Tests CXSerialiserSpgmDefault: serialize turns an annotated object into an spgm element of param
 * elements, and unSerialize fills an annotated object from a list of CStructParam. The nested
 * classes are the annotated targets. CNoList has a collection getter that returns null, and COld,
 * CMid and CIn form a chain of parameter objects under version 1. Each test checks one rule of the
 * mapping.
 */
package com.zenvonor.x3.xml.serializer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.util.CException;
import com.ixvodex.util.xml.CDomFacilities;
import com.ixvodex.x3.comm.protocol.CStructParam;
import com.ixvodex.x3.comm.protocol.CStructResu;
import com.zenvonor.x3.xml.serializer.ann.spgm.X3Param;
import com.zenvonor.x3.xml.serializer.ann.spgm.X3ParamCollection;
import com.zenvonor.x3.xml.serializer.ann.spgm.X3ParamObject;
import com.zenvonor.x3.xml.serializer.ann.spgm.X3Spgm;
import com.zenvonor.x3.xml.serializer.tester.CTestAnnotateClass;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class CXSerialiserSpgmDefaultTest {

	/** The two objects of the collection share one param element, with one value each. */
	@Test
	public void writesAnnotatedObjectAsSubprogramParams() throws Exception {
		CTestAnnotateClass wArgs = new CTestAnnotateClass();
		wArgs.setTest(26);
		wArgs.setTest2(32);
		// 26 and 32 go into the params with the ids 0 and 1, and the collection goes into id 1sub0
		// with dim 2 and two resu elements.
		assertEquals("<spgm id=\"MORTAL:COMBAT\">"
				+ "<param dim=\"1\" id=\"0\" nb=\"1\" size=\"1\" typ=\"t\"><resu>26</resu></param>"
				+ "<param dim=\"1\" id=\"1\" nb=\"1\" size=\"1\" typ=\"t\"><resu>32</resu></param>"
				+ "<param dim=\"2\" id=\"1sub0\" nb=\"2\" size=\"10\" typ=\"STRU\"><resu>test</resu><resu>test</resu></param></spgm>",
				CDomFacilities.toXml(CXSerialiserSpgmDefault.getSerialize().serialize(wArgs)));
	}

	/** A collection parameter whose getter gives null fails the writing instead of being left out. */
	@Test
	public void refusesANullCollectionParam() throws Exception {
		try {
			CXSerialiserSpgmDefault.getSerialize().serialize(new CNoList());
			// fail is reached only when no exception is thrown; the message of the CException must
			// name the getter getList.
			fail();
		} catch (CException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("getList"));
		}
	}

	@X3Spgm(subProg = "LIST", traitement = "TEST")
	public static class CNoList {
		@X3ParamCollection(id = "L", javaType = "String", paramNum = 0, size = 10, dim = "3", type = "STRU") public List<String> getList() { return null; }
	}

	/** Old numbering: a value of a nested object goes into the object its getter returns. */
	@Test
	public void readsParamsIntoNestedObjects() throws Exception {
		ArrayList<CStructParam> wParams = new ArrayList<CStructParam>();
		// Param 0 goes to setA; param 1 goes into the object that getMid returns, and from there
		// into setB of the object that getIn returns.
		wParams.add(new CStructParam(CTracerNull.getInstance(), 0, 0, CStructResu.X3TYP_STRU, "top"));
		wParams.add(new CStructParam(CTracerNull.getInstance(), 1, 0, CStructResu.X3TYP_STRU, "inner"));
		COld wOld = (COld) CXSerialiserSpgmDefault.getSerialize().unSerialize(wParams, new COld());
		assertEquals("top", wOld.pA);
		assertEquals("inner", wOld.getMid().getIn().pB);
	}

	/** A Character setter takes the first character of the text. */
	@Test
	public void readsCharacterParams() throws Exception {
		ArrayList<CStructParam> wParams = new ArrayList<CStructParam>();
		// The text Yes for param 2 sets pC to its first character, Y.
		wParams.add(new CStructParam(CTracerNull.getInstance(), 2, 0, CStructResu.X3TYP_STRU, "Yes"));
		assertEquals(Character.valueOf('Y'), ((COld) CXSerialiserSpgmDefault.getSerialize().unSerialize(wParams, new COld())).pC);
	}

	@X3Spgm(subProg = "OLD", traitement = "TEST", version = 1)
	public static class COld {
		String pA;
		Character pC;
		/**
		 * Final and built at once, so getMid and getIn return objects to fill rather than null.
		 */
		final CMid pMid = new CMid();
		@X3Param(id = "A", paramNum = 0, size = 10, type = "STRU") public void setA(String aA) { pA = aA; }
		@X3ParamObject(paramNum = 1) public CMid getMid() { return pMid; }
		@X3Param(id = "C", paramNum = 2, size = 1, type = "STRU") public void setC(Character aC) { pC = aC; }
	}

	public static class CMid {
		final CIn pIn = new CIn();
		@X3ParamObject(paramNum = 0) public CIn getIn() { return pIn; }
	}

	public static class CIn {
		String pB;
		/**
		 * The getter and the setter of B carry the same annotation, one for writing and one for
		 * reading.
		 */
		@X3Param(id = "B", paramNum = 0, size = 10, type = "STRU") public String getB() { return pB; }
		@X3Param(id = "B", paramNum = 0, size = 10, type = "STRU") public void setB(String aB) { pB = aB; }
	}
}
