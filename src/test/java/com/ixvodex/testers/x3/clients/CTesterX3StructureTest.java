/*
 * Reads CCMDE.xml from the shipped structure folder, parses it into a DOM and builds the root
 * CX3Structure from its document element. The raw text is also passed to getStructureFromXml. The
 * tests then check the XML that DumpXml rebuilds from that tree.
 */
package com.ixvodex.testers.x3.clients;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixvodex.util.CXFileText;
import com.ixvodex.util.xml.CDomFacilities;
import com.zenvonor.x3.comm.protocol.object.CX3Structure;

import org.junit.Test;

/**
 * loadstruct and dumpstruct on the structure shipped in configs/structure: the structures of the
 * file are linked under their root, and the dump rebuilds them from the tree.
 */
public class CTesterX3StructureTest {

	@Test
	public void loadAndDump() throws Exception {
		String wXml = new CXFileText("001_com/run/configs/structure", "CCMDE.xml").readAll();
		CX3Structure wRoot = CX3Structure.getStructureFromXml(CDomFacilities.getDocument(wXml).getDocumentElement(), null, false, false, wXml);
		assertEquals("CCMDE", wRoot.getElementName());
		String wDump = wRoot.DumpXml();
		// The dump must hold the linked CCMDELIG with ID 3, a leaf value of the file and an xlink
		// reference pointing back at id 3.
		assertTrue(wDump, wDump.contains("<CCMDELIG ID=\"3\" ROOT=\"0\">") && wDump.contains("<ART>ART002</ART>")
				&& wDump.contains("xlink:href=\"#xpointer(id('3')\""));
	}

	@Test
	public void dumpKeepsValues() throws Exception {
		// Replacing the client code with a longer value containing spaces shows that the dump
		// carries whatever value was read, not a fixed text.
		String wXml = new CXFileText("001_com/run/configs/structure", "CCMDE.xml").readAll().replace("CLI001", "Beetroot Farm Ltd");
		CX3Structure wRoot = CX3Structure.getStructureFromXml(CDomFacilities.getDocument(wXml).getDocumentElement(), null, false, false, wXml);
		assertTrue(wRoot.DumpXml().contains("<CLIENT>Beetroot Farm Ltd</CLIENT>"));
	}
}
