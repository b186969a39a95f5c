package com.zenvonor.x3.xml.serializer;

import static org.junit.Assert.assertEquals;

import com.ixvodex.util.xml.CDomFacilities;
import com.zenvonor.x3.xml.serializer.tester.CTestAnnotateClass;

import org.junit.Test;

public class CXSerialiserSpgmDefaultTest {

	/** The two objects of the collection share one param element, with one value each. */
	@Test
	public void writesAnnotatedObjectAsSubprogramParams() throws Exception {
		CTestAnnotateClass wArgs = new CTestAnnotateClass();
		wArgs.setTest(26);
		wArgs.setTest2(32);
		assertEquals("<spgm id=\"MORTAL:COMBAT\">"
				+ "<param dim=\"1\" id=\"0\" nb=\"1\" size=\"1\" typ=\"t\"><resu>26</resu></param>"
				+ "<param dim=\"1\" id=\"1\" nb=\"1\" size=\"1\" typ=\"t\"><resu>32</resu></param>"
				+ "<param dim=\"2\" id=\"1sub0\" nb=\"2\" size=\"10\" typ=\"STRU\"><resu>test</resu><resu>test</resu></param></spgm>",
				CDomFacilities.toXml(CXSerialiserSpgmDefault.getSerialize().serialize(wArgs)));
	}
}
