/*
 * Turns bytes waiting in a connection buffer, or an action id given by the caller, into CSegment
 * objects. buildSegment takes a segment kind that has already been detected and calls the builder
 * for that kind. The node and action builders parse a header found at the buffer's read offset,
 * then look up a definition in the protocol defs of the remote protocol number, and build the
 * extended subclass when that definition has extends. The binary, line, launch and flow builders
 * only trace and then construct from sizes. Failures surface as CCommException: LENGTH_ERROR when
 * too few bytes are present, and code 5 wrapping any other failure.
 */
package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CBytesFacilities;
import com.ixvodex.util.CIntFacilities;
import com.ixvodex.x3.comm.protocol.defs.CDefAction;
import com.ixvodex.x3.comm.protocol.defs.CDefNode;
import com.ixvodex.x3.comm.protocol.defs2.CProtocolDefs;
import com.ixvodex.x3.comm.util.CCommException;

public class CFactoryOfSegment
{
//Keys
	private static String LIB_ACTIONID = "ActionId";
	private static String LIB_COMPLETESIZE = "CompleteSize";
	private static String LIB_FULLNODEID = "FullNodeId";
	private static String LIB_HASDEF = "HasDef";
	private static String LIB_DEFSISLOADED = "DefsIsLoaded";
	private static String LIB_HEADERSIZE = "HeaderSize";
	private static String LIB_LENTOREAD = "LenToRead";
	private static String LIB_METHOD_BUILDSEGACT = "buildSegmentAction";
	private static String LIB_METHOD_BUILDSEGNODE = "buildSegmentNode";
	private static String LIB_NODEID = "NodeId";
	/**
	 * These five texts serve as both the trace text and the exception message for each shortage
	 * case; the code shows which check uses which.
	 */
	private static String LIB_NOTENOUGHTBYTES_HI = " Not enoutgh bytes: base_header incomplete (less than 3 bytes).";
	private static String LIB_NOTENOUGHTBYTES_AH = " Not enoutgh bytes: miss lg and actionid, only resu";
	private static String LIB_NOTENOUGHTBYTES_BH = " Not enoutgh bytes: miss nodeid, only base_header";
	private static String LIB_NOTENOUGHTBYTES_RE = " Not enoutgh bytes: resu not complete";
	private static String LIB_NOTENOUGHTBYTES_SE = " Not enoutgh bytes: miss third byte of nodeid";
	private static String LIB_STREAMLEN = "StreamLen";
	
	/**
	 * Action header layout, as read by buildSegmentAction: a result block of variable size, then a
	 * 2-byte length, then a 2-byte action id.
	 */
	private static int SEGACT_HEADER_ACTION_SIZE = 2;
	/**
	 * Minimum byte count required before the result block is even sized; shorter input fails with
	 * LENGTH_ERROR.
	 */
	private static int SEGACT_HEADER_BASE_SIZE = 5;
	private static int SEGACT_HEADER_LONG_SIZE = 2;
	/**
	 * Node header: byte 0, then a 2-byte body length at offsets 1-2; the node id starts at offset
	 * 3 and takes 2 or 3 more bytes.
	 */
	private static int SEGNODE_HEADER_BASE_SIZE = 3;

	
	/**
	 * 
	 * @return un segment read ou null car ce n'est pas un segment
	 * @param aTracer
	 * @param aTraceThisConnOn
	 * @param aConnBuffer
	 * @param aNumPreviousSegment numéro du segment précédent, servira au diag
	 * aSizeOfReadSeg taille du segment initial
	 * @throws CCommException
	 *  NOT_ENOUGH_BYTES => pas assez de caractère pour determiner le type de segment: resu sans lg, noeud sans 3° Chr
	 */
	//Build d'un segment lu ds la connection  
	//Utilise un CConnectionBuffer vers le flux
	//Construit soit un CSegmentNode, soit un CSegmentAction
	//Construit soit un CSegmentBinary, soit un CSegmentLaunch, soit un CSegmentLine, soit un CSegmentFlow
	static CSegment buildSegment(
			final  ITracer aTracer, 
			final  boolean aTraceThisConnOn, 
			final  ESegmentKind aKindOfReadSeg,
			final  int aRemoteProtocolNum,
			final  CConnectionBuffer aConnBuffer, 
			final  long aNumPreviousSegment,
			final  int aSizeOfReadSeg) throws CCommException {
		// The kind predicates are tested in this order and the first match wins, so a kind
		// matching none of them is built as a flow.
		try {
			if(aKindOfReadSeg.isSegmentNode()) {
				return buildSegmentNode(aTracer, aTraceThisConnOn, aRemoteProtocolNum, aConnBuffer, aNumPreviousSegment);
				
			} else if(aKindOfReadSeg.isSegmentAction()) {
				return buildSegmentAction(aTracer, aTraceThisConnOn, aRemoteProtocolNum, aConnBuffer, aNumPreviousSegment);
				
			} else if(aKindOfReadSeg.isSegmentBinary()) {
				return buildSegmentBinary(aTracer, aTraceThisConnOn, aConnBuffer, aNumPreviousSegment, aSizeOfReadSeg);
					
			} else if (aKindOfReadSeg.isSegmentLaunch()) {
				return buildSegmentLaunch(aTracer, aTraceThisConnOn, aConnBuffer, aNumPreviousSegment, aSizeOfReadSeg);
			
			} else if(aKindOfReadSeg.isSegmentLine()) {
				return buildSegmentLine(aTracer, aTraceThisConnOn, aConnBuffer, aNumPreviousSegment, aSizeOfReadSeg);
			} else { 
				//tout autre type de segment est traité comme un flux
				return buildSegmentFlow(aTracer, aTraceThisConnOn, aConnBuffer, aNumPreviousSegment);
			}
		} catch (CCommException aCommException) {
			// Rethrown as is so that LENGTH_ERROR and other codes set by the builders reach the
			// caller unchanged instead of becoming code 5.
			throw aCommException;
			
		} catch (Throwable aThrowable) {
			// Unlike the wrapper in buildSegmentAction, only the message text of the original
			// failure is kept here, not the throwable itself.
			throw new CCommException(5, "Can't build segment. " + aThrowable.getMessage());
		}
	}
	
	
	//Build d'un segment lu ds la connection  
	//Utilise un buffer d'octets du flux
	//Construit un CSegmentAction
	static CSegmentAction buildSegmentAction(
			final ITracer aTracer, 
			final boolean aTraceThisConnOn, 
			final int aRemoteProtocolNum, 
			final byte[] aBuffer, 
			final int aOffset, 
			final int aLong) throws CCommException
	{
		// Parses an action segment starting at aOffset within aBuffer; aLong is the number of
		// usable bytes from that offset.
		if(aTraceThisConnOn && aTracer.traceLevelFilter(10)) {
			final CTraceBuffer wTB = aTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_BUILDSEGACT);
			wTB.appendDescr("Long",aLong);
			aTracer.trace(CFactoryOfSegment.class, 9, wTB);
			aTracer.pushTraceBuffer(wTB);
		}
		try {
			if (aLong < SEGACT_HEADER_BASE_SIZE) {
				throw new CCommException(CCommException.LENGTH_ERROR, "StreamLen [" + aLong + "] < SEGACT_HEADER_BASE_SIZE [" + SEGACT_HEADER_BASE_SIZE + "]");
			}
			// Size of the result block that opens the segment, which is parsed before the length
			// and the action id.
			final int wSizeOfResu = CStructIstDatas.getStreamSize(aBuffer, aOffset, aLong, aRemoteProtocolNum);
			//CStructIstDatas.getStreamSize peut renvoyer < 0 dans le cas ou le résu est incomplet
			if(wSizeOfResu < 0) throw new CCommException(CCommException.LENGTH_ERROR, LIB_NOTENOUGHTBYTES_RE);

			// Bytes needed up to the end of the action id. Example: a 6-byte result block gives 6
			// + 2 + 2 = 10, so aLong must be at least 10.
			final int wHeaderSize = wSizeOfResu + SEGACT_HEADER_LONG_SIZE + SEGACT_HEADER_ACTION_SIZE;
			if (aLong < wHeaderSize) {
				throw new CCommException(CCommException.LENGTH_ERROR, LIB_NOTENOUGHTBYTES_AH);
			}
			
			// The action id follows the 2-byte length, at offset result size + 2; with a 6-byte
			// result block it is read from bytes 8-9.
			final int wActionId  = CBytesFacilities.bytesToShort(aBuffer, aOffset + wSizeOfResu + SEGACT_HEADER_LONG_SIZE);
			if(aTraceThisConnOn && aTracer.traceLevelFilter(10)) {
				final CTraceBuffer wTB = aTracer.popTraceBuffer();
				wTB.appendMethodName(LIB_METHOD_BUILDSEGACT);
				wTB.appendDescr("HeaderSize",wHeaderSize);
				wTB.appendDescr("SizeOfResu",wSizeOfResu);
				wTB.appendDescr(LIB_ACTIONID,wActionId);
				aTracer.trace(CFactoryOfSegment.class, 9, wTB);
				aTracer.pushTraceBuffer(wTB);
			}
			// The result block is parsed from the same bytes, covering offsets aOffset to aOffset
			// + wSizeOfResu.
			final CStructIstDatas wResu = new CStructIstDatas(aTracer, aTraceThisConnOn, aRemoteProtocolNum, aBuffer, aOffset, wSizeOfResu);
			CSegmentAction wSegmentAction = null;
			
			// The length field sits straight after the result block. wCompleteSize adds only the
			// result block and the length field to it, so the action id is counted inside this
			// length. Example: result 6, length 20 gives a complete size of 28.
			final int wActionSegDataSize  = CBytesFacilities.bytesToShort(aBuffer, aOffset + wSizeOfResu);
			final int wCompleteSize = wSizeOfResu + SEGACT_HEADER_LONG_SIZE + wActionSegDataSize;
			
			if(aTraceThisConnOn && aTracer.traceLevelFilter(10)) {
				final CTraceBuffer wTB = aTracer.popTraceBuffer();
				wTB.appendMethodName(LIB_METHOD_BUILDSEGACT);
				wTB.appendDescr("ActionSegDataSize",wActionSegDataSize);
				wTB.appendDescr("wCompleteSize",wCompleteSize);
				aTracer.trace(CFactoryOfSegment.class, 9, wTB);
				aTracer.pushTraceBuffer(wTB);
			}

			// The definition may be null when the id is unknown; the plain CSegmentAction then
			// receives a null definition.
			final CDefAction wDefAction = CProtocolDefs.getProtocoleDefs().getProtocolDef(aRemoteProtocolNum).findAction(aTracer, wActionId);
			if(wDefAction != null && wDefAction.hasDefinitionExtends()) {
				wSegmentAction = new CSegmentActionExtended(aTracer, aTraceThisConnOn, aRemoteProtocolNum, 
						wActionId, wDefAction, wResu, wHeaderSize, wCompleteSize);
			}
			else {
				wSegmentAction = new CSegmentAction(aTracer, aTraceThisConnOn, aRemoteProtocolNum, wActionId, wDefAction, wResu, wHeaderSize, wCompleteSize);
			}
			return wSegmentAction;
		}
		catch (CCommException aCommException) {
			throw aCommException;
		}
		catch (Throwable aThrowable) {
			// Any other failure reaches the caller as a code 5 CCommException carrying the
			// original as its cause.
			throw new CCommException(5, aThrowable, "Can't build segmentAction.");
		}
	}
	
	//Build d'un segment lu ds la connection  
	//Utilise un CConnectionBuffer vers le flux
	//Construit un CSegmentAction
	private static CSegment buildSegmentAction(
			final ITracer aTracer, 
			final boolean aTraceThisConnOn, 
			final int aRemoteProtocolNum, 
			final CConnectionBuffer aConnBuffer, 
			final long aNumPreviousSegment) throws CCommException {
		
		// Parses from the buffer's backing array, starting at its read offset and using the
		// available byte count as the limit, so every offset in the parse is relative to the read
		// offset.
		if(aTraceThisConnOn && aTracer.traceLevelFilter(10)) {
			final CTraceBuffer wTB = aTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_BUILDSEGACT);
			wTB.appendDescr("NumPreviousSegment",aNumPreviousSegment);
			wTB.appendDescr("StreamLen", aConnBuffer.getAvailableBytes());
			aTracer.trace(CFactoryOfSegment.class, 9, wTB);
			aTracer.pushTraceBuffer(wTB);
		}
		
		return buildSegmentAction(aTracer, aTraceThisConnOn, aRemoteProtocolNum, aConnBuffer.getBuffer(), aConnBuffer.getReadOffset(), aConnBuffer.getAvailableBytes());
	}
	
	//Build d'un segmentAction pour un envoi vers le flux
	//Utilise une CStructIstDatas vide
	//Construit une CSegmentAction
	public static CSegmentAction buildSegmentAction(final ITracer aTracer, final boolean aTraceThisConnOn, 
			final int aRemoteProtocolNum, final int aActionId) {
		// Outgoing action with no result data: an empty CStructIstDatas is passed on to the next
		// overload.
		return buildSegmentAction(aTracer, aTraceThisConnOn, aRemoteProtocolNum, aActionId, new CStructIstDatas(aTracer, aTraceThisConnOn));
	}
	
	//Build d'un segmentAction pour un envoi vers le flux
	//Utilise une CStructIstDatas
	//Construit une CSegmentAction
	public static CSegmentAction buildSegmentAction(final ITracer aTracer, final boolean aTraceThisConnOn, 
			final int aRemoteProtocolNum, final int aActionId, final CStructIstDatas aIstDatas) {
		
		// Debug trace also records whether the protocol defs for this protocol number are loaded,
		// which helps explain a missing definition later.
		if(aTraceThisConnOn && aTracer.isTraceDebugOn()) {
			final CTraceBuffer wTB = aTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_BUILDSEGACT);
			wTB.appendDescr(LIB_ACTIONID, aActionId);
			wTB.appendDescr(LIB_DEFSISLOADED, CProtocolDefs.getProtocoleDefs().getProtocolDef(aRemoteProtocolNum).isLoaded());
			aIstDatas.addDescrInTB(wTB);
			aTracer.trace(CFactoryOfSegment.class, 9, wTB);
			aTracer.pushTraceBuffer(wTB);
		}
		
		final CDefAction wDefAction = CProtocolDefs.getProtocoleDefs().getProtocolDef(aRemoteProtocolNum).findAction(aTracer, aActionId);
		
		if(aTraceThisConnOn && aTracer.isTraceDebugOn()) {
			final CTraceBuffer wTB = aTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_BUILDSEGACT);
			wTB.appendDescr(LIB_ACTIONID, aActionId);
			wTB.appendDescr(LIB_HASDEF, wDefAction != null);
			
			aTracer.trace(CFactoryOfSegment.class, 9, wTB);
			aTracer.pushTraceBuffer(wTB);
		}
		
		// Same selection rule as the parsing path: extended only when a definition exists and has
		// extends, otherwise plain with a possibly null definition.
		if(wDefAction != null && wDefAction.hasDefinitionExtends()) {
			return new CSegmentActionExtended(aTracer, aTraceThisConnOn, aRemoteProtocolNum, aActionId, wDefAction, aIstDatas);
		}
		else {
			return new CSegmentAction(aTracer, aTraceThisConnOn, aRemoteProtocolNum, aActionId, wDefAction, aIstDatas);
		}
	}
	
	// Construction d'un segment binary 
	private static CSegment buildSegmentBinary(final  ITracer aTracer, final  boolean aTraceThisConnOn, 
			final  CConnectionBuffer aConnBuffer, final  long aNumPreviousSegment, final  int aSizeOfReadSeg) throws CCommException{
		// The available byte count is used only for the trace; the segment size comes from
		// aSizeOfReadSeg, which the caller determined.
		final int wStreamLen = aConnBuffer.getAvailableBytes();
		if(aTraceThisConnOn && aTracer.traceLevelFilter(10)) {
			final CTraceBuffer wTB = aTracer.popTraceBuffer();
			wTB.appendMethodName("buildSegmentBinary");
			wTB.appendDescr("NumPreviousSegment",aNumPreviousSegment);
			wTB.appendDescr(LIB_STREAMLEN, wStreamLen);
			wTB.appendDescr("CompleteSize", aSizeOfReadSeg);
			aTracer.trace(CFactoryOfSegment.class, 9, wTB);
			aTracer.pushTraceBuffer(wTB);
		}
		return new CSegmentBinary(aTracer, aTraceThisConnOn, aSizeOfReadSeg);
	}
	
	// Construction d'un segment line 
	private static CSegment buildSegmentLine(final  ITracer aTracer, final  boolean aTraceThisConnOn, 
		      final  CConnectionBuffer aConnBuffer, final  long aNumPreviousSegment, final  int aSizeOfReadSeg) throws CCommException{
		if(aTraceThisConnOn && aTracer.traceLevelFilter(10)) {
			final CTraceBuffer wTB = aTracer.popTraceBuffer();
			wTB.appendMethodName("buildSegmentLine");
			wTB.appendDescr("NumPreviousSegment",aNumPreviousSegment);
			wTB.appendDescr(LIB_STREAMLEN, aConnBuffer.getAvailableBytes());
			wTB.appendDescr("CompleteSize", aSizeOfReadSeg);
			aTracer.trace(CFactoryOfSegment.class, 9, wTB);
			aTracer.pushTraceBuffer(wTB);
		}
		// Line and launch segments are built without any size; aSizeOfReadSeg is only traced.
		return new CSegmentLine(aTracer, aTraceThisConnOn);
	}
	
	// Construction d'un segment launch 
	private static CSegment buildSegmentLaunch(final  ITracer aTracer, final  boolean aTraceThisConnOn, 
		  final  CConnectionBuffer aConnBuffer, final  long aNumPreviousSegment, final  int aSizeOfReadSeg) throws CCommException{
		if(aTraceThisConnOn && aTracer.traceLevelFilter(10)) {
			final CTraceBuffer wTB = aTracer.popTraceBuffer();
			wTB.appendMethodName("buildSegmentLaunch");
			wTB.appendDescr("NumPreviousSegment",aNumPreviousSegment);
			wTB.appendDescr(LIB_STREAMLEN, aConnBuffer.getAvailableBytes());
			wTB.appendDescr("CompleteSize", aSizeOfReadSeg);
			aTracer.trace(CFactoryOfSegment.class, 9, wTB);
			aTracer.pushTraceBuffer(wTB);
		}
		return new CSegmentLaunch(aTracer, aTraceThisConnOn);
	}

	// Construction d'un segment flow 
	private static CSegment buildSegmentFlow(final  ITracer aTracer, final  boolean aTraceThisConnOn, 
			final  CConnectionBuffer aConnBuffer, final  long aNumPreviousSegment) throws CCommException {
		final int wStreamLen = aConnBuffer.getAvailableBytes();
		if(aTraceThisConnOn && aTracer.traceLevelFilter(10)) {
			final CTraceBuffer wTB = aTracer.popTraceBuffer();
			wTB.appendMethodName("buildSegmentFlow");
			wTB.appendDescr("NumPreviousSegment",aNumPreviousSegment);
			wTB.appendDescr(LIB_STREAMLEN, wStreamLen);
			aTracer.trace(CFactoryOfSegment.class, 9, wTB);
			aTracer.pushTraceBuffer(wTB);
		}
		// A flow segment takes every byte currently available as its size.
		return new CSegmentFlow(aTracer, aTraceThisConnOn, wStreamLen);
	}

	// Construction d'un segment node 
	//Construit soit une CSegmentNode, soit une CSegmentNodeExtended
	private static CSegment buildSegmentNode(final ITracer aTracer, final boolean aTraceThisConnOn, 
			final int aRemoteProtocolNum, final CConnectionBuffer aConnBuffer, final long aNumPreviousSegment) throws CCommException
	{
		byte wExt1Id,wExt2Id;
		int wExt2Idx,wExt3Idx,wReply,wFullNodeId,wHeaderSize;
		
		final int wStreamLen = aConnBuffer.getAvailableBytes();
		// Fewer than 3 bytes means the body length at offsets 1-2 cannot be read.
		if (wStreamLen < SEGNODE_HEADER_BASE_SIZE) {
			if(aTraceThisConnOn && aTracer.traceLevelFilter(9)) {
				final CTraceBuffer wTB = aTracer.popTraceBuffer();
				wTB.appendMethodName(LIB_METHOD_BUILDSEGNODE);
				wTB.append(LIB_NOTENOUGHTBYTES_HI);
				wTB.appendDescr(LIB_STREAMLEN,wStreamLen);
				aTracer.trace(CFactoryOfSegment.class, 9, wTB);
				aTracer.pushTraceBuffer(wTB);
			}
			throw new CCommException(CCommException.LENGTH_ERROR, LIB_NOTENOUGHTBYTES_HI);
		}
		
		wHeaderSize = SEGNODE_HEADER_BASE_SIZE;
		// Body length excludes the 3 base bytes. Example: a body of 7 gives a complete size of 10.
		final int wNodeContentSize = aConnBuffer.getShortAfterReadOffset(1);
		//qui donne la taille du corps du segment (SEGNODE_HEADER_BASE_SIZE non compris)
		final int wCompleteSize = wHeaderSize + wNodeContentSize;
		// The checks below use this bound rather than wCompleteSize.
		final int wLenToRead = aConnBuffer.limitLenToRead(wCompleteSize);

		//il faut au moins les 2 premiers octets de l'id du noeud
		if (wLenToRead < 5 && wCompleteSize > SEGNODE_HEADER_BASE_SIZE) {
			if(aTraceThisConnOn && aTracer.traceLevelFilter(9)) {
				final CTraceBuffer wTB = aTracer.popTraceBuffer();
				wTB.appendMethodName(LIB_METHOD_BUILDSEGNODE);
				wTB.append(LIB_NOTENOUGHTBYTES_BH);
				wTB.appendDescr(LIB_COMPLETESIZE,wCompleteSize);
				wTB.appendDescr(LIB_LENTOREAD,wLenToRead);
				aTracer.trace(CFactoryOfSegment.class, 9, wTB);
				aTracer.pushTraceBuffer(wTB);
			}
			throw new CCommException(CCommException.LENGTH_ERROR, LIB_NOTENOUGHTBYTES_BH);
		}
		
		wFullNodeId = 0;
		// A negative reply from validExtend_1 carries, negated, the index passed to validExtend_2;
		// otherwise that index stays 0.
		wExt1Id = aConnBuffer.getByteAfterReadOffset(3);
		wReply = CDefNode.validExtend_1(aTracer, aTraceThisConnOn, wExt1Id);
		//reply < 0 : son opposé est l'index de l'extension suivante
		wExt2Idx = 0;
		// Example: a reply of -2 gives wExt2Idx = 2.
		if(wReply < 0) wExt2Idx = wReply * -1;
		wExt2Id = aConnBuffer.getByteAfterReadOffset(4);
		// A negative reply from validExtend_2 carries, negated, the index for the third id byte;
		// any other reply is already the full node id.
		wReply = CDefNode.validExtend_2(aTracer, aTraceThisConnOn, wExt1Id, wExt2Idx, wExt2Id);
		//reply < 0 : son opposé est l'index de la 3° extension, sinon c'est l'id complet du noeud
		wExt3Idx = 0;
		if(wReply < 0) wExt3Idx = wReply * -1;
		// Two-byte id: the header is 3 + 2 = 5 bytes.
		if(wExt3Idx == 0) {
			wFullNodeId = wReply;
			wHeaderSize += 2;
		}
		else {
			// The third id byte (offset 5) requires 6 bytes. Here the method returns null rather
			// than throwing, so callers must handle a null segment.
			if(wLenToRead < (SEGNODE_HEADER_BASE_SIZE+3)) {
				if(aTraceThisConnOn && aTracer.traceLevelFilter(10)) {
					final CTraceBuffer wTB = aTracer.popTraceBuffer();
					wTB.appendMethodName(LIB_METHOD_BUILDSEGNODE);
					wTB.append(LIB_NOTENOUGHTBYTES_SE);
					wTB.appendDescr(LIB_COMPLETESIZE,wCompleteSize);
					wTB.appendDescr(LIB_LENTOREAD,wLenToRead);
					aTracer.trace(CFactoryOfSegment.class, 9, wTB);
					aTracer.pushTraceBuffer(wTB);
				}
				// 3° octet de l'id du noeud absent : pas de segment
				return null;
			}
			wFullNodeId = CDefNode.validExtend_3(aTracer, aTraceThisConnOn, wExt1Id, wExt2Id, wExt3Idx, aConnBuffer.getByteAfterReadOffset(5));
			// Three-byte id: the header is 3 + 3 = 6 bytes.
			wHeaderSize += 3;
		}	
		
		CDefNode wDefNode = CProtocolDefs.getProtocoleDefs().getProtocolDef(aRemoteProtocolNum).findNode(aTracer, wFullNodeId);
		// An unknown node forces this trace even when tracing below level 10 is filtered out, and
		// it also dumps the available bytes.
		if(aTraceThisConnOn && (aTracer.traceLevelFilter(10) || wDefNode == null)) {
			final CTraceBuffer wTB = aTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_BUILDSEGNODE);
			wTB.appendDescr(LIB_STREAMLEN, wStreamLen);
			wTB.appendDescr(LIB_FULLNODEID,new String[] { CIntFacilities.int2HexaInString(wFullNodeId) });
			wTB.appendDescr(LIB_NODEID,new String[] { wDefNode != null ? wDefNode.getIdInString() : "DefNode not avalaible ???" });
			wTB.appendDescr(LIB_HEADERSIZE,wHeaderSize);
			wTB.appendDescr(LIB_COMPLETESIZE,wCompleteSize);
			wTB.appendDescr(LIB_LENTOREAD,wLenToRead);
			aTracer.trace(CFactoryOfSegment.class, 9, wTB);
			if(wDefNode == null) {
				aTracer.trace(CFactoryOfSegment.class, 9,aConnBuffer.dumpAvailableBytes());
			}
			aTracer.pushTraceBuffer(wTB);
		}
		try
		{	
			if (wDefNode == null) {
				//noeud inconnu : on utilise la définition du noeud générique
				wDefNode = CProtocolDefs.getProtocoleDefs().getProtocolDef(aRemoteProtocolNum).findNode(aTracer, 0xFFFFFF);
			}
			// If the generic definition is also missing, this call throws NullPointerException,
			// and the catch below turns it into code 5.
			if (wDefNode.hasDefinitionExtends()) {
				return new CSegmentNodeExtended(aTracer, aTraceThisConnOn, aRemoteProtocolNum, wDefNode, wHeaderSize, wCompleteSize);
			}
			return new CSegmentNode(aTracer, aTraceThisConnOn, aRemoteProtocolNum, wDefNode, wHeaderSize, wCompleteSize);
		}
		catch(Throwable aThrowable)
		{
			// This catch also wraps any CCommException thrown by the constructors as code 5,
			// because no separate clause rethrows it.
			throw new CCommException(5, aThrowable, "Can't build segmentNode.");
		}
	}
}
