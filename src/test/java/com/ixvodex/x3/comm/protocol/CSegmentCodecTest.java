/*
 * The tests build nodes and segments from the definitions of protocol 150067 and serialize them
 * with getStream. They then read the bytes back, through the segment factories over an input
 * stream or a CConnectionBuffer, and compare the values. decode reads in passes: the factory reads
 * the header, then the rest is offered to addStream again and again. Other tests cover split input
 * that must fail with LENGTH_ERROR until enough bytes arrive, and definitions that differ by
 * protocol number.
 */
package com.ixvodex.x3.comm.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.x3.comm.protocol.defs.CDefNode;
import com.ixvodex.x3.comm.protocol.defs2.CProtocolDefs;
import com.ixvodex.x3.comm.util.CCommException;
import com.zenvonor.x3.comm.protocol.CListOfState;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

/**
 * The segment codec on the protocol definitions shipped as bundles: a result node encoded and
 * decoded back.
 */
public class CSegmentCodecTest {

	/**
	 * One no-op tracer is shared by all tests and by decode.
	 */
	static final ITracer TRACER = CTracerNull.getInstance();

	@Test
	public void resultNodeRoundTrip() throws Exception {
		CDefNode wDef = CProtocolDefs.getProtocoleDefs().getProtocolDef(150067).findNode(CDefNode.NDRESULT);
		CSegmentNodeExtended wNode = new CSegmentNodeExtended(TRACER, wDef);
		// The six values go in declaration order; below, index 1 reads back 12, index 3 ZZ:TEST
		// and index 5 message.
		wNode.setArgsValues(new ArrayList<Object>(Arrays.asList("A,@,@0", 12, 3, "ZZ:TEST", 1, "message")));
		ArrayList<CStructParam> wParams = new ArrayList<CStructParam>();
		wParams.add(new CStructParam(TRACER, 2, 0, 47, "3.75"));
		// Three extends in order: one result, a table of parameters and a table of four null
		// results.
		wNode.setExtendsValues(new ArrayList<Object>(Arrays.asList(new CStructResu(TRACER, 125, "result"), wParams,
				new ArrayList<CStructResu>(Arrays.asList(CStructResu.RESU_NULL, CStructResu.RESU_NULL, CStructResu.RESU_NULL, CStructResu.RESU_NULL)))));
		CSegmentNodeExtended wDecoded = decode(wNode.getStream());
		assertTrue(wDecoded.isComplete());
		assertEquals("NDRESULT", wDecoded.getNodeIdInString());
		assertEquals(12, wDecoded.getNodeArgShort(1).getIntValue());
		assertEquals("ZZ:TEST", wDecoded.getNodeArgString(3).getStringValue());
		assertEquals("message", wDecoded.getNodeArgString(5).getStringValue());
		assertEquals("result", wDecoded.getNodeExtendResu(0).getValueResu().getValue());
		CStructParam wParam = ((CNodeExtendTblParam) wDecoded.getNodeExtend(1)).getParam(0);
		assertEquals(2, wParam.getParamNum());
		assertEquals("3.75", wParam.getValue());
	}

	/** Decodes a node's stream fed as the connection does: the node takes its arguments, then its extends. */
	private static CSegmentNodeExtended decode(byte[] aStream) throws Exception {
		ByteArrayInputStream wIn = new ByteArrayInputStream(aStream);
		// The factory reads the node's header from wIn; readAllBytes then takes everything left
		// for the passes below.
		CSegment wRead = new CSegmentNodeFactory(TRACER).newSegment(true, 150067, wIn, 0);
		byte[] wRest = wIn.readAllBytes();
		// Each pass offers all remaining bytes and drops as many as the size grew by; for example
		// a size going from 10 to 30 drops 20. The cap of 10 passes ends the loop for a segment
		// that never completes.
		for (int wI = 0; wI < 10 && !wRead.isComplete(); wI++) {
			int wSize = wRead.getSize();
			wRead.addStream(wRest);
			wRest = Arrays.copyOfRange(wRest, wRead.getSize() - wSize, wRest.length);
		}
		// Nothing may be left over, so the node consumed exactly its own bytes.
		assertEquals(0, wRest.length);
		return (CSegmentNodeExtended) wRead;
	}

	@Test
	public void emptyPropertiesTakeNoByte() throws Exception {
		// an empty parameter of a report, and an empty value of a reply, between two others: each
		// list read back ends where its bytes end
		CSegmentNodeExtended wNode = new CSegmentNodeExtended(TRACER, CProtocolDefs.getProtocoleDefs().getProtocolDef(150067).findNode(CDefNode.NDOUVIMP));
		((CNodeExtendProperties) wNode.getNodeExtend(0)).addStringedProperties(new ArrayList<String>(Arrays.asList("a=1", "", "b=2")));
		CNodeExtendProperties wRead = (CNodeExtendProperties) decode(wNode.getStream()).getNodeExtend(0);
		// The empty middle parameter takes no byte, so only two come back, and b=2 is now at index
		// 1 with value 2.
		assertEquals(2, wRead.getSize());
		assertEquals("2", wRead.getValue(1));

		byte[] wStream = new CSegmentReplyProperties(TRACER, false, new ArrayList<String>(Arrays.asList("x", "", "y"))).getStream();
		CConnectionBuffer wBuffer = new CConnectionBuffer(TRACER);
		wBuffer.writeBytes(wStream);
		// From the buffer alone the factory must give a size equal to the whole stream, the empty
		// value included.
		assertEquals(wStream.length, new CSegmentReplyPropertiesFactory(TRACER).newSegment(false, 150067, wBuffer, 0, 0).size());
	}

	@Test
	public void tablesOfResusRoundTrip() throws Exception {
		// a left list line: three tables of results one after the other
		CSegmentNode wNode = new CSegmentNode(TRACER, CProtocolDefs.getProtocoleDefs().getProtocolDef(150067).findNode(CDefNode.NDOLAR));
		// The last three values are tables of results given as lists, with two, one and one
		// strings.
		wNode.setArgsValues(new ArrayList<Object>(Arrays.asList("A,@,@0", 3, (byte) 1, "line",
				new ArrayList<Object>(Arrays.asList("val1", "val2")), new ArrayList<Object>(Arrays.asList("clf")), new ArrayList<Object>(Arrays.asList("clp")))));
		ByteArrayInputStream wIn = new ByteArrayInputStream(wNode.getStream());

		CSegmentNode wDecoded = (CSegmentNode) new CSegmentNodeFactory(TRACER).newSegment(true, 150067, wIn, 0);
		wDecoded.addStream(wIn.readAllBytes());
		assertTrue(wDecoded.isComplete());
		assertEquals("val2", wDecoded.getNodeArgTblResuOld(4).getStringValue(1));
		assertEquals("clf", wDecoded.getNodeArgTblResuOld(5).getStringValue(0));
		assertEquals("clp", wDecoded.getNodeArgTblResuOld(6).getStringValue(0));
	}

	@Test
	public void longPropertyRoundTrip() throws Exception {
		// one character more than two parts of 230 (240 less the id and its two marks)
		StringBuilder wValue = new StringBuilder();
		// The value has 461 characters cycling a to z, one more than two parts of 230.
		for (int wI = 0; wI < 461; wI++) wValue.append((char) ('a' + wI % 26));
		CStructProperty wProperty = new CStructProperty(TRACER, "PARAM001", wValue.toString());
		// The array is sized by getSerializedLength, so serialize from offset 0 must fill it
		// exactly.
		byte[] wStream = new byte[wProperty.getSerializedLength()];
		wProperty.serialize(wStream, 0);

		CStructProperties wRead = new CStructProperties(TRACER, false);
		wRead.load(wStream, 0, wStream.length);
		assertEquals(wValue.toString(), wRead.get(0).getStrValue());
	}

	@Test
	public void replyPropertiesFromAStream() throws Exception {
		// a property and the end of the list: the segment's size, its bytes left for its reading
		byte[] wStream = new CSegmentReplyProperties(TRACER, false, "PARAM001", "value").getStream();
		ByteArrayInputStream wIn = new ByteArrayInputStream(wStream);
		CSegment wRead = new CSegmentReplyPropertiesFactory(TRACER).newSegment(false, 150067, wIn, 0);
		// The size is known from the header before the body is added.
		assertEquals(wStream.length, wRead.size());
		byte[] wRest = wIn.readAllBytes();
		// addStream returns how many bytes it used, so the second call passes only what is left
		// after that offset.
		int wUsed = wRead.addStream(wRest, 0, wRest.length);
		wRead.addStream(wRest, wUsed, wRest.length - wUsed);
		assertTrue(wRead.isComplete());
		assertEquals("value", ((CSegmentReplyProperties) wRead).getProperties().get(0).getStrValue());
	}

	@Test
	public void tableOfResusWithANullSlotRoundTrip() throws Exception {
		// a list element that is not a result leaves a null slot, which is not serialized
		CSegmentNodeExtended wNode = new CSegmentNodeExtended(TRACER, CProtocolDefs.getProtocoleDefs().getProtocolDef(150067).findNode(CDefNode.NDRESULT));
		wNode.setArgsValues(new ArrayList<Object>(Arrays.asList("A,@,@0", 12, 3, "ZZ:TEST", 1, "message")));
		wNode.setExtendsValues(new ArrayList<Object>(Arrays.asList(new CStructResu(TRACER, 125, "result"), new ArrayList<CStructParam>(),
				new ArrayList<Object>(Arrays.asList(new CStructResu(TRACER, 125, "a"), null, new CStructResu(TRACER, 125, "c"))))));
		CNodeExtendTblResu wTbl = (CNodeExtendTblResu) decode(wNode.getStream()).getNodeExtend(2);
		// The null middle element is skipped, so three list elements give two, and c lands at
		// index 1.
		assertEquals(2, wTbl.getNbElement());
		assertTrue(wTbl.isComplete());
		assertEquals("c", wTbl.getStringValue(1));
	}

	@Test
	public void actionSegmentSplitAcrossReads() throws Exception {
		// an action of 7 bytes read 3, then 2, then 2 at a time: until its length and id are in,
		// not enough bytes (12), on which the connection waits for the rest
		byte[] wStream = CSegmentActionFactory.buildSegmentAction(TRACER, false, 150067, 20).getStream();
		CSegmentActionFactory wFactory = new CSegmentActionFactory(TRACER);
		CConnectionBuffer wBuffer = new CConnectionBuffer(TRACER);
		for (int wEnd : new int[] { 3, 5 }) {
			// The start offset is the count already in the buffer: 0 then 3, writing bytes 0 to 3
			// and then 3 to 5. This only works because a failed newSegment leaves the buffered
			// bytes in place.
			wBuffer.writeBytes(Arrays.copyOfRange(wStream, wBuffer.getAvailableBytes(), wEnd));
			assertEquals(CCommException.LENGTH_ERROR, assertThrows(CCommException.class,
					() -> wFactory.newSegment(false, 150067, wBuffer, 0, 0)).getWhy());
			assertEquals(CCommException.LENGTH_ERROR, assertThrows(CCommException.class,
					() -> CFactoryOfSegment.buildSegmentAction(TRACER, false, 150067, wBuffer.getBuffer(), wBuffer.getReadOffset(), wBuffer.getAvailableBytes())).getWhy());
		}
		// The last two bytes complete the 7, so the same factory call now builds the action and
		// reads id 20.
		wBuffer.writeBytes(Arrays.copyOfRange(wStream, 5, 7));
		assertEquals(20, ((CSegmentAction) wFactory.newSegment(false, 150067, wBuffer, 0, 0)).getId());
	}

	@Test
	public void protocolDefsOfTheBundles() {
		// up to 150066 the call has no debug flags; 150067 has them, and unknown ids are null
		assertEquals(2, CProtocolDefs.getProtocoleDefs().getProtocolDef(150050).findAction(1077).getDefinitionArgs().size());
		assertEquals(3, CProtocolDefs.getProtocoleDefs().getProtocolDef(150067).findAction(1077).getDefinitionArgs().size());
		assertNull(CProtocolDefs.getProtocoleDefs().getProtocolDef(150067).findAction(1024));
		// The node id text is padded, here with one trailing space after NDCSTL.
		assertEquals("NDCSTL ", CProtocolDefs.getProtocoleDefs().getProtocolDef(150067).findNode(CDefNode.NDCSTL).getIdInString());
		assertNull(CProtocolDefs.getProtocoleDefs().getProtocolDef(150068));
		assertEquals("LAUNCH", CListOfState.getListOfState(150067, "IIxvodexClient").getStartState().getName());
	}
}
