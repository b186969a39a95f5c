package com.ixvodex.x3.comm.protocol.defs;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;

/**
 * export all information about each node declared
 * 
 * TODO to be removed.
 * 
 */
@Deprecated
public class CDefDumpeOfDefs {

	/**
	 * Loop on all defined level and all node of each level and append it to an xml view
	 * 
	 * @param aTracer
	 * @return
	 */
	public static String dumpAllNodes(ITracer aTracer) {
		//
		if (!CDefsNodes.isLoaded()) {
			// The object is not kept; it is built only when isLoaded() reports false, so that
			// findNode below has definitions to search.
			new CDefsNodes(aTracer);
		}
		//
		StringBuilder wSB = new StringBuilder(50 * 1024);
		// 50 * 1024 = 51200 characters reserved up front for the whole dump.
		wSB.append("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\" ?> ");
		wSB.append('<').append("defnodes").append('>');
		int wLevel = 1;
		int wNumNode = 0;
		// The walk starts at level 1 with partial id 0, using the list at LIST_EXT_OF_LEVEL[1][1].
		int wNbNodeDumped = dumpNodes(aTracer, wSB, wLevel, wNumNode, 0,
				CDefNode.LIST_EXT_OF_LEVEL[wLevel][1]);
		wSB.append('<').append('/').append("defnodes").append('>');
		// The trace buffer taken by popTraceBuffer is handed back with pushTraceBuffer after use.
		if (aTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = aTracer.popTraceBuffer();
			wTB.appendMethodName("dumpAllNodes");
			wTB.appendDescr("NbDumpedNode", wNbNodeDumped);
			aTracer.trace(CDefNode.class, 9, wTB);
			aTracer.pushTraceBuffer(wTB);
		}
		return wSB.toString();
	}

	/**
	 * Dump one node without extensions.
	 * 
	 * If the node is not found directly a node not found is generated
	 * 
	 * @param aSB StringBuilder where segment representation is append
	 * @param aLevel level, don't care just info
	 * @param aNumNode for count only
	 * @param aNodeId to be searched
	 * 
	 * @return number of node total now increased by one
	 */
	private static int dumpNode(ITracer aTracer, StringBuilder aSB, int aLevel,
			int aNumNode, int aNodeId) {
		//
		aNumNode++;
		// The running count is written as an XML comment before each node.
		aSB.append("<!-- ").append(aNumNode).append(" -->");
		CDefNode wNode = CDefsNodes.findNode(aTracer, aNodeId);
		if (wNode != null) {
			wNode.addXmlViewInBuffer(aSB);
		} else {
			aSB.append('<');
			aSB.append("defnode");
			aSB.append('>');
			aSB.append(CStringFacilities.padNumString(aNodeId, 8));
			aSB.append(' ');
			aSB.append(CDefNode.decodedNodeIdInInfoString(aNodeId));
			aSB.append(' ');
			aSB.append("not found");
			aSB.append('<');
			aSB.append('/');
			aSB.append("defnode");
			aSB.append('>');
		}
		return aNumNode;
	}

	/**
	 * 
	 * @param aSB
	 * @param aLevel
	 * @param aNumNode
	 * @param aPartialNodeId partial node id built throughout parents
	 * @param aList
	 * @return number of node total now increased
	 */
	private static int dumpNodes(ITracer aTracer, StringBuilder aSB, int aLevel,
			int aNumNode, int aPartialNodeId, int[] aList) {
		aSB.append('<');
		aSB.append("deflevelnode");
		aSB.append(' ');
		aSB.append("id");
		aSB.append('=');
		aSB.append('"');
		aSB.append(aLevel);
		aSB.append('"');
		aSB.append('>');
		//
		int wNbLastByte = aList.length;
		for (int wI = 0; wI < wNbLastByte; wI++) {
			int wLastByte = aList[wI];
			// An extended entry opens the next level, and the id carries one more byte.
			if (CDefNode.isNodeExtended(wLastByte)) { // Is Extended ?
				// Only the low byte of each entry goes into the id. Bytes are added most
				// significant first, one per level.
				int wPartialNodeId = (aPartialNodeId << 8) + (wLastByte & 0xFF);
				int wNextLevel = aLevel + 1;
				aNumNode = dumpNodes(aTracer, aSB, wNextLevel, aNumNode, wPartialNodeId,
						CDefNode.LIST_EXT_OF_LEVEL[wNextLevel][CDefNode.extractIndex(wLastByte)]);
			} else {
				// 8 * (3 - aLevel) is evaluated before the shift, so leaf ids are left-aligned to
				// three bytes. Level 1, byte 0x12 gives 0x120000; level 2, partial 0x12 and byte
				// 0x34 give 0x123400.
				int wNodeId = ((aPartialNodeId << 8) + (wLastByte & 0xFF)) << 8
						* (3 - aLevel);
				aNumNode = dumpNode(aTracer, aSB, aLevel, aNumNode, wNodeId);
			}
		}
		aSB.append('<').append('/').append("deflevelnode").append('>');
		//
		return aNumNode;
	}
}
