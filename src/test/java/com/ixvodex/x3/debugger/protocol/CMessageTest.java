package com.ixvodex.x3.debugger.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.ixvodex.util.CException;

import org.junit.Test;

/** The debugger's frame: an 11-character header (sync, version, length, order, CV), then the data. */
public class CMessageTest {

	@Test
	public void headerThenData() throws Exception {
		String wFrame = new CMessage(41, "abc").toSream();
		assertEquals("\u0007A000003410abc", wFrame);
		CMessage wRead = new CMessage(wFrame.substring(0, CMessage.MESS_LONG_HEADER).toCharArray());
		wRead.setBuffer("abc".toCharArray());
		assertEquals(41, wRead.getOrder());
		assertEquals("abc", wRead.getBuffer());
	}

	@Test
	public void wrongHeaderOrLength() throws Exception {
		assertDataWrong("\u0007B000003410");
		assertDataWrong("\u0007A0000034X0");
		assertDataWrong("\u0007A00x003410");
		try {
			new CMessage("\u0007A000003410".toCharArray()).setBuffer("ab".toCharArray());
			fail();
		} catch (CException e) {
			assertEquals(CMessage.DATA_WRONG, e.getWhy());
		}
	}

	private static void assertDataWrong(String aHeader) {
		try {
			new CMessage(aHeader.toCharArray());
			fail(aHeader);
		} catch (CException e) {
			assertEquals(CMessage.DATA_WRONG, e.getWhy());
		}
	}
}
