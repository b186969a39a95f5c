/*
 * Holds a table of CStructResu result records as one protocol argument, moving it between byte
 * streams, Java values and text descriptions. The wire layout is a short length covering the count
 * field and the records, then a short record count, then each record's bytes. load may stop early
 * when the bytes run out and records how many entries arrived, so slots past that point stay null;
 * the description and equality methods tolerate null entries. setArgValue accepts another table, a
 * list of records or raw values, or a byte array, and the setters change single slots.
 */
package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CBytesFacilities;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.x3.comm.protocol.defs.CDefNodeArg;
import com.ixvodex.x3.comm.util.CCommException;

import java.util.ArrayList;

public class CNodeArgTblResu extends CNodeArgTbl implements IDescriber, ITraceDescriber {

	/**
	 * Records by index; null slots are possible after a short load or a rejected list element.
	 */
	CStructResu[] pValues = null;

	/**
	 * Labels used in descriptions; the second one is filled with the slot index.
	 */
	static final String LIB_NB_RESUS = "nbR\u00e9sus";
	static final String LIB_RESU_NULL = "R\u00e9su[%s] is null";

	CNodeArgTblResu(ITracer aTracer, boolean aTraceThisArgOn, CDefNodeArg aNodeDefinitionArg) {

		super(aTracer,aTraceThisArgOn,aNodeDefinitionArg);

	}
	 
	public CNodeArgTblResu(ITracer aTracer, int aNbResus){
		// Builds a standalone table that is not read from a message, with a fixed definition and
		// aNbResus placeholder records.
		this(aTracer, true, CDefNodeArg.instaciateDefNodeArg("work", 81));
		initValues(aNbResus);
	}
	
  	void initValues(int aNbResus){
  		setNbElement(aNbResus);
  		// Each slot gets a new CStructResu(pTracer, 0, 0), so the setResuValue setters find a
  		// record to modify.
  		pValues = new CStructResu[aNbResus];
 		for (int wI = 0; wI < aNbResus; wI++)
  			pValues[wI] = new CStructResu(pTracer, 0, 0);
  		
  	}

	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB) {
		int wMax;

		aSB.append(' ').append(pNodeDefinitionArg.getId()).append("=[");
		// The output takes the shape ' id=[count;r0;r1]', with a marker text in place of any null
		// record.
		CStringFacilities.addInStringAttributs(aSB, LIB_NB_RESUS, getNbElement());

		if (hasElement()) {
			wMax = getNbElement();
			for (int wI = 0; wI < wMax; wI++) {
				
				if (wI > 0)
					aSB.append(';');
				addDescrInSB(aSB, wI) ;
			}
		}
		aSB.append(']');

		return aSB;
	}

	private StringBuilder addDescrInSB(StringBuilder aSB, int aIdx) {
		CStructResu wResu = pValues[aIdx];

		if (wResu != null)
			wResu.addDescrInSB(aSB);
		else
			aSB.append(CStringFacilities.sprintf(LIB_RESU_NULL, String.valueOf(aIdx)));

		return aSB;
	}

	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		int wMax;

		aTB.append(' ').append(pNodeDefinitionArg.getId()).append("=[");
		aTB.appendDescr(LIB_NB_RESUS, getNbElement());

		if (hasElement()) {
			wMax = getNbElement();
			for (int wI = 0; wI < wMax; wI++) {
				
				if (wI > 0)
					aTB.append(';');
				addDescrInTB(aTB, wI) ;
			}
		}
		aTB.append(']');

		return aTB;
	}

	private CTraceBuffer addDescrInTB(CTraceBuffer aTB, int aIdx) {
		CStructResu wResu = pValues[aIdx];

		if (wResu != null)
			wResu.addDescrInTB(aTB);
		else
			aTB.append(CStringFacilities.sprintf(LIB_RESU_NULL, String.valueOf(aIdx)));

		return aTB;
	}

	@Override
	public boolean equals(Object aObject) {
		if (this == aObject)
			return true;

		if (!(aObject instanceof CNodeArgTblResu))
			return false;

		CNodeArgTblResu wTblResu = (CNodeArgTblResu)aObject;

		// Counts must match first. Then each non-null record here must equal the other table's
		// record at the same index; null records here are not compared.
		if (getNbElement() != wTblResu.size())
			return false;

		// A table with no elements is equal only to itself, through the identity check above.
		if (hasElement()) {
			int wMax = getNbElement();
			for (int wI = 0; wI < wMax; wI++)
				if (pValues[wI] != null && !pValues[wI].equals(wTblResu.getResu(wI)))
					return false;

			return true;
		} else
			return false;

	}

	@Override
	public int getLengthOfDescr() {
		int wMax;
		int wLen;

		// A fixed 32 plus each record's estimate, with null records adding nothing.
		wLen = 32;
		if (hasElement()) {
			wMax = getNbElement();
			for (int wI = 0; wI < wMax; wI++)
				wLen += getLengthOfDescr(wI);
		}

		return wLen;
	}

	private int getLengthOfDescr(int aIdx) {
		return pValues[aIdx] != null ? pValues[aIdx].getLengthOfDescr() : 0;
	}
	
	public CStructResu getResu(int aIdx) {
		return hasResu(aIdx) ? pValues[aIdx] : null;

	}
	
	public void setResu(int aIdx, int aResuTyp, String aStringValue) {
		// Replaces the slot with a new record. setResuValue instead changes the existing record,
		// so that slot must already hold one, as initValues ensures.
		pValues[ aIdx ] = new CStructResu( pTracer, aResuTyp, aStringValue );

	}

	public void setResuValue(int aIdx, int aTyp, int aValue) {
		pValues[ aIdx ].setValue( aTyp, aValue );

	}
	
	public void setResuValue(int aIdx, String aValue) {
		pValues[ aIdx ].setValue(aValue);

	}
	
	public CStructResu[] getResusInArray() {
		return pValues;

	}

	public ArrayList<Object> getResusInList() {
		int wMax = pValues.length ;
		// A new list holding the same record references, one per array slot, nulls included.
		ArrayList<Object> wResus = new ArrayList<Object>(wMax) ;
		for ( int wI = 0 ; wI < wMax ; wI++ )
			wResus.add(pValues[wI]);
		return wResus ;
	}

	static final int HEADER_LENGTH = 2 * CNodeArgShort.STREAM_LENGTH;
	@Override
	int getSerializedLength() {
		return HEADER_LENGTH + getSerializedContentLength();
	}

	@Override
	int getSerializedContentLength() {
		int wLen = 0;
		
		// Bounded by getNbResu, which is zero when no array exists, so an unloaded table
		// contributes no bytes.
		int wMax = getNbResu() ;
		for ( int wI = 0 ; wI < wMax ; wI++ )
		{
			if (hasResu(wI)) 
				wLen += getResu(wI).getSerializedLength() ;
		}
		
		return wLen;
	}

	
	@Override
	public String getStringValue(int aIdx){
		return hasResu(aIdx) ? pValues[aIdx].getValue() : null;
	}

	boolean hasResu(int aIdx) {
		return hasResu() && aIdx < getNbElement();
	}
	
	boolean hasResu()
	{
		return hasElement() && pValues != null ;
	}
	
	int getNbResu() {
		return hasResu() ? getNbElement() : 0;
	}
	
	@Override
	int load(byte[] aStream, int aOffset, int aAvailable) throws CCommException {
		if (aAvailable >= CNodeArgShort.STREAM_LENGTH) {


			// The prefix counts the bytes after itself; adding its own size gives the length of
			// the whole argument.
			int wSizeOfArg = CBytesFacilities.bytesToShort(aStream,aOffset) + CNodeArgShort.STREAM_LENGTH;

			// With too few bytes, nothing is read and the offset is returned unchanged.
			if (aAvailable < wSizeOfArg)
				return aOffset ;
			
			int wMax = CBytesFacilities.bytesToShort(aStream,aOffset + CNodeArgShort.STREAM_LENGTH);
			// The count is rejected when it is negative or larger than the data bytes after the
			// two header shorts, before it sizes the array.
			if (wMax < 0 || wMax > wSizeOfArg - HEADER_LENGTH)
				throw new CCommException(51,"can't load table of resus argument. invalid number of resus: " + wMax);
			setNbElement(wMax);

			pValues = new CStructResu[wMax];

			int wTblResuOldHeaderSize = 2 * CNodeArgShort.STREAM_LENGTH;

			int wOffsetOfCurrentArgResu = aOffset + wTblResuOldHeaderSize;
			
			int wSizeOfCurrentResu = 0;

			int wNbReceivedElements = 0 ;
			int wI = 0 ;
			int wAvailable = aAvailable - wTblResuOldHeaderSize;

			// Reading stops at the declared count or when the remaining bytes reach zero,
			// whichever comes first. For example, with a count of 3 and no bytes left after two
			// records, two are received and slot 2 stays null.
			for (; (wI < wMax) && (wAvailable > 0) ; ) 
			{
				
				// The record measures its own size from the current position, and the cursor and
				// the budget move by that size.
				wSizeOfCurrentResu = CStructResu.getStreamSize(aStream,wOffsetOfCurrentArgResu,wAvailable);
				
				pValues[wI] = new CStructResu(pTracer, pTraceThisArgOn,aStream,wOffsetOfCurrentArgResu,wSizeOfCurrentResu);

				pNbNullBytes += pValues[wI].getNbNullBytes() ;
				
				wOffsetOfCurrentArgResu += wSizeOfCurrentResu;

				wAvailable -= wSizeOfCurrentResu;

				wNbReceivedElements ++ ;
				
				wI++ ;
			}

			setLoaded();
			// The element count keeps the declared value, while the received count tells how many
			// slots were actually filled.
			setNbReceivedElements(wNbReceivedElements);

			if (isTraceDebugOn())	
				traceLoad(null,aStream,aOffset,aAvailable,wSizeOfArg);
		
			// Advances by the declared length even when fewer records were read.
			aOffset += wSizeOfArg;
		}

		return aOffset;
	}

	@Override
	int serialize(byte[] aStream, int aOffset) {
		// Writes the content length plus one short for the count field, then the array length as
		// the count.
		aOffset = CBytesFacilities.appendShortInBuffer(aStream,aOffset,getSerializedContentLength() + CBytesFacilities.LEN_OF_SHORT);

		int wMax = pValues.length;
		aOffset = CBytesFacilities.appendShortInBuffer(aStream,aOffset,wMax);

		aOffset = serializeContent(aStream,aOffset);

		return aOffset;
	}

	@Override
	int serializeContent(byte[] aStream, int aOffset) {
		int wMax = getNbResu();
		for (int wI = 0; wI < wMax; wI++)
		{
			// hasResu checks that the array exists and the index is in range, not whether the slot
			// holds a record.
			if (hasResu(wI)) 
				aOffset = getResu(wI).serialize(aStream,aOffset) ;
		}
		
		return aOffset;
	}
	
	@Override
	void setArgValue(Object aValue) throws Throwable {
		try {
			if ( ( aValue instanceof CNodeArgTblResu ) || ( aValue instanceof CNodeArgTblResuOld ) || ( aValue instanceof CNodeArgTblResuAct )) {
 				// Shares the other table's array rather than copying it, so later changes to a
 				// record are seen by both tables.
 				pValues      = ((CNodeArgTblResu)aValue).pValues ;
				setNbElement(pValues.length);
			} else if (aValue instanceof  ArrayList) {
				ArrayList<?> wListOfArg = ( ArrayList<?> ) aValue ;
	
				int wMax = wListOfArg.size() ;
	
				setNbElement(wMax);
	
				pValues = new CStructResu[wMax] ;
	
				for ( int wI = 0 ; wI < wMax; wI++ )
					setOneArgValue( wI, wListOfArg.get(wI) );
			} else if (aValue instanceof  byte[]) {
				byte[] wStream = (byte[]) aValue;
				// Raw bytes are parsed from offset 0 with the whole array as available; a buffer
				// that is too short leaves the table untouched.
				load(wStream, 0, wStream.length);
			}
			else
				throw new ClassCastException(CStringFacilities.sprintf("[%s] is not a valid class to set a [%s] argument." , aValue.getClass().getName() , CStringFacilities.getClasseName(this.getClass())));
		} catch (Throwable e) {
			pTracer.trace(this,"setArgValue",e); ;
			throw e;
		}
		
	}

	private void setOneArgValue(int aIdx, Object aValue) {
		try {

			// A raw value that CStructResu accepts is wrapped in a new record, and an existing
			// CStructResu is stored as is. Anything else is traced and the slot stays null.
			if ( CStructResu.isAcceptedObject( aValue ) )
				pValues[aIdx] = new CStructResu(pTracer, pTraceThisArgOn,aValue);
			else if ( aValue instanceof CStructResu )
				pValues[aIdx] = (CStructResu ) aValue ;
			else
				throw new ClassCastException(CStringFacilities.sprintf("[%s] is not a valid class to set a [%s] argument." , aValue.getClass().getName() , CStringFacilities.getClasseName(this.getClass())));

		} catch (Throwable e) {
			pTracer.trace(this,"setArgValue",e); ;
		}

	}
	
}
