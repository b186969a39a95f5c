/*
 * Holds a table of CStructResu results that can be created with a fixed number of blank entries,
 * filled from a list, taken from another table, or decoded from bytes. Its own load ignores the
 * protocol version: the layout is a size short, then a count short, then the entries back to back.
 * Entries are read until the count is reached or the bytes run out, and the number actually read
 * is recorded. serialize writes the same layout, writing only the non-null entries up to the
 * element count. CNodeArgTblResuAct extends this class with a one-byte-count layout and reuses its
 * entry handling.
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

public class CNodeArgTblResu extends CNodeArgTbl implements IDescriber, ITraceDescriber{
	/**
	 * Package-visible so setArgValue can take another table's array directly; entries may be null,
	 * and every describe and serialize path allows for that.
	 */
	CStructResu[] pValues = null;
	
	int load(byte[] aStream,int aOffset, int aAvailable, int protocolVersion) throws CCommException {
		// Both overloads read the same short-prefixed layout, whatever the protocol version.
		return load(aStream,aOffset,aAvailable);
	}

	CNodeArgTblResu(final ITracer aTracer, final boolean aTraceThisArgOn, final CDefNodeArg aNodeDefinitionArg, int protocolNumber) {
		super(aTracer, aTraceThisArgOn, aNodeDefinitionArg, protocolNumber);
	}
	
	public CNodeArgTblResu(final ITracer aTracer, final int aNbResus, int protocolVersion) {
		// Builds its own argument definition and fills every slot, so the table can be used at
		// once without loading.
		this(aTracer, true, CDefNodeArg.instaciateDefNodeArg("work", 81), protocolVersion);
		initValues(aNbResus);
	}
	
	void initValues(final int aNbResus) {
		setNbElement(aNbResus);
		pValues=new CStructResu[aNbResus];
		for (int wI=0; wI<aNbResus; wI++) {
			// Each slot gets a blank result so that setResuValue can call setValue without a null
			// check.
			pValues[wI]=new CStructResu(pTracer, 0, 0);
		}
	}
	
	public StringBuilder addDescrInSB(final StringBuilder aSB) {
		aSB.append(' ').append(pNodeDefinitionArg.getId()).append("=[");
		CStringFacilities.addInStringAttributs(aSB, LIB_NB_RESUS, getNbElement());
		if (hasElement()) {
			final int wMax=getNbElement();
			for(int wI=0; wI<wMax; wI++) {
				if (wI>0) aSB.append(';');
				addDescrInSB(aSB, wI);
			}
		}
		aSB.append(']');
		return aSB;
	}

	private StringBuilder addDescrInSB(final StringBuilder aSB, final int aIdx) {
		final CStructResu wResu = pValues[aIdx];
		if (wResu!=null) {
			wResu.addDescrInSB(aSB);
		} else {
			// A missing entry is printed as a placeholder naming its index, so the ';' separators
			// still line up with the indices.
			aSB.append(CStringFacilities.sprintf(LIB_RESU_NULL, String.valueOf(aIdx)));
		}		
		return aSB;
	}

	public CTraceBuffer addDescrInTB(final CTraceBuffer aTB) {
		aTB.append(' ').append(pNodeDefinitionArg.getId()).append("=[");
		aTB.appendDescr(LIB_NB_RESUS, getNbElement());
		if (hasElement()) {
			final int wMax=getNbElement();
			for(int wI=0; wI<wMax; wI++) {
				if (wI>0) aTB.append(';');
				addDescrInTB(aTB, wI);
			}
		}
		aTB.append(']');
		return aTB;
	}

	private CTraceBuffer addDescrInTB(final CTraceBuffer aTB, final int aIdx) {
		final CStructResu wResu = pValues[aIdx];
		if (wResu!=null) {
			wResu.addDescrInTB(aTB);
		} else {
			aTB.append(CStringFacilities.sprintf(LIB_RESU_NULL, String.valueOf(aIdx)));
		}
		return aTB;
	}

	
	/**
	 * Redéfinition de la fonction equals.
	 * On ne compare que le contenu
	 * @param aObject
	 * @return vrai si l'objet a le même contenu.
	 */
	public boolean equals(final Object aObject) {
		if (this==aObject) return true;
		if (!(aObject instanceof CNodeArgTblResu)) return false;
		final CNodeArgTblResu wTblResu = (CNodeArgTblResu)aObject;
		// Entries that are null on this side are not compared; two tables without elements compare
		// unequal unless they are the same object.
		if (getNbElement() != wTblResu.size()) return false;
		if (hasElement()) {
			final int wMax=getNbElement();
			for(int wI=0; wI<wMax; wI++) {
				if (pValues[wI]!=null)
					if (!pValues[wI].equals(wTblResu.getResu(wI))) return false;
			}
			return true;
		}
		return false;
	}
	
	public int getLengthOfDescr() {
		int wLen=32;
		if (hasElement()) {
			final int wMax=getNbElement();
			for(int wI=0; wI<wMax; wI++) {
				wLen+=getLengthOfDescr(wI);
			}
		}
		return wLen;
	}

	private int getLengthOfDescr(final int aIdx) {
		// A null entry adds nothing to the length estimate.
		return (pValues[aIdx]!=null)?pValues[aIdx].getLengthOfDescr():0;
	}

	static final String LIB_NB_RESUS="nbResus";
	static final String LIB_RESU_NULL="Resu[%s] is null";

	public CStructResu getResu(final int aIdx) {
		return hasResu(aIdx) ? pValues[aIdx] : null;
	}
	
	/**
	 * Mets la donnée le résultat aIdx
	 * La valeur est donnée sous forme de chaine de caractère
	 * @param aIdx
	 * @param aTypeX3
	 * @param aValue
	 */
	public void setResu(final int aIdx, final int aTypeX3, final String aValue) {
		// Replaces the slot with a new result, unlike setResuValue, which changes the existing
		// entry and needs the slot to be non-null.
		pValues[aIdx]=new CStructResu(pTracer, aTypeX3, aValue);
	}
	
	/**
	 * Mets la donnée le résultat aIdx.
	 * @param aIdx
	 * @param aTyp
	 * @param aValue
	 */
	public void setResuValue(int aIdx, int aTyp, int aValue) {
		pValues[aIdx].setValue(aTyp, aValue);
	}
	
	/**
	 * Mets la donnée le résultat aIdx
	 * La valeur est donnée sous forme de chaine de caractère
	 * @param aIdx
	 * @param aValue
	 */
	public void setResuValue(int aIdx, String aValue) {
		pValues[aIdx].setValue(aValue);
	}

	public CStructResu[] getResusInArray() {
		return pValues;
	}
	
	public ArrayList<Object> getResusInList() {
		// Includes null entries, in index order, so list positions match result indices.
		final int wMax=pValues.length;
		final ArrayList<Object> wResus = new ArrayList<Object>(wMax);
		for (int wI=0; wI<wMax; wI++) {
			wResus.add(pValues[wI]);
		}
		return wResus;
	}
		
	/**
	 * Size short plus count short, the fixed part before the entries.
	 */
	static final int HEADER_LENGTH=2*CNodeArgShort.STREAM_LENGTH;

	int getSerializedLength() {
		return HEADER_LENGTH+getSerializedContentLength();
	}

	/**
	 * Only non-null entries within the element count add to the length, which matches what
	 * serializeContent writes.
	 */
	int getSerializedContentLength() {
		int wLen=0;
		final int wMax=getNbResu();
		for(int wI=0; wI<wMax; wI++) {
			if (hasResu(wI))
				wLen+=getResu(wI).getSerializedLength();
		}
		return wLen;
	}

	public String getStringValue(int aIdx) {
		return hasResu(aIdx)?pValues[aIdx].getValue():null;
	}
	
	boolean hasResu(final int aIdx) {
		return hasResu() && aIdx<getNbElement(); 
	}
	
	boolean hasResu() {
		return hasElement() && pValues!=null;
	}
	
	int getNbResu() {
		return hasResu() ? getNbElement():0;
	}

	int load(byte[] aStream, int aOffset, int aAvailable) throws CCommException {
		if (aAvailable>=CNodeArgShort.STREAM_LENGTH){
			// The size short excludes itself: a stored 10 means 12 bytes for the whole argument.
			final int wSizeOfArg = CBytesFacilities.bytesToShort(aStream, aOffset) + CNodeArgShort.STREAM_LENGTH;
			if (aAvailable>=wSizeOfArg) {
				final int wMax=CBytesFacilities.bytesToShort(aStream, aOffset+CNodeArgShort.STREAM_LENGTH);
				if (wMax<0) throw new CCommException(12, "invalid number of elements to load CNodeArgTblResu");
				setNbElement(wMax);
				pValues=new CStructResu[wMax];
				int wTblResuOldHeaderSize = 2*CNodeArgShort.STREAM_LENGTH;
				int wOffsetOfCurrentArgResu = aOffset+wTblResuOldHeaderSize;
				int wSizeOfCurrentResu=0;
				int wI = 0;
				// Stops early when the bytes are used up. For example, a count of 3 with data for
				// only 2 entries leaves wI at 2 and the last slot null.
				for(int wAvailable=aAvailable-wTblResuOldHeaderSize; wI<wMax && wAvailable > 0; wAvailable-=wSizeOfCurrentResu, wI++) {
					wSizeOfCurrentResu = CStructResu.getStreamSize(aStream, wOffsetOfCurrentArgResu, wAvailable);
					pValues[wI]=new CStructResu(pTracer, pTraceThisArgOn, aStream, wOffsetOfCurrentArgResu, wSizeOfCurrentResu);
					pNbNullBytes+=pValues[wI].getNbNullBytes();
					wOffsetOfCurrentArgResu+=wSizeOfCurrentResu;
				}
				setLoaded();
				// Records how many entries were actually decoded, which can be fewer than the
				// declared count.
				setNbReceivedElements(wI);
				if (isTraceDebugOn()) traceLoad(null, aStream, aOffset, aAvailable, wSizeOfArg);
				aOffset+=wSizeOfArg;
			}
		}
		return aOffset;
	}

	int serialize(byte[] aStream, int aOffset) {
		// The size field covers the content plus the count short.
		aOffset=CBytesFacilities.appendShortInBuffer(aStream, aOffset, getSerializedContentLength()+CBytesFacilities.LEN_OF_SHORT);
		final int wMax=pValues.length;
		aOffset=CBytesFacilities.appendShortInBuffer(aStream, aOffset, wMax);
		aOffset=serializeContent(aStream, aOffset);
		return aOffset;
	}

	int serializeContent(final byte[] aStream, int aOffset) {
		final int wMax=getNbResu();
		for(int wI=0; wI<wMax; wI++) {
			if (hasResu(wI))
				aOffset=getResu(wI).serialize(aStream, aOffset);
		}
		return aOffset;
	}

  void setArgValue(final Object aValue) throws Throwable {
    try {
      if (aValue instanceof CNodeArgTblResu || aValue instanceof CNodeArgTblResuOld || aValue instanceof CNodeArgTblResuAct) {
				// Shares the other table's array rather than copying it, so later changes to the
				// entries show up in both tables.
				pValues = ((CNodeArgTblResu)aValue).pValues;
				setNbElement(pValues.length);
      } else if (aValue instanceof ArrayList) {
				final ArrayList<?> wListOfArg=(ArrayList<?>)aValue;
				final int wMax=wListOfArg.size();
				setNbElement(wMax);
				pValues = new CStructResu[wMax];
				for(int wI=0; wI<wMax; wI++) {
					setOneArgValue(wI, wListOfArg.get(wI));
				}
      } else if (aValue instanceof byte[]) {
				final byte[] wStream=(byte[])aValue;
				// A raw byte array is decoded with the short-prefixed layout of the three-argument
				// load.
				load(wStream, 0, wStream.length);
      } else {
      	throw new ClassCastException(CStringFacilities.sprintf("[%s] is not a valid class to set a [%s] argument.", aValue.getClass().getName(), CStringFacilities.getClasseName(getClass())));
      }
    } catch (Throwable e) {
    	pTracer.trace(this, "setArgValue", e);
      throw e;
    }
  }

  /**
   * An object that CStructResu accepts is wrapped in a new result, while an existing CStructResu
   * is stored as it is; any other item is traced and skipped, which leaves its slot null.
   */
  private void setOneArgValue(final int aIdx, final Object aValue) {
    try {
      if (CStructResu.isAcceptedObject(aValue)) {
				pValues[aIdx] = new CStructResu(pTracer, pTraceThisArgOn, aValue);
      } else if (aValue instanceof CStructResu) {
				pValues[aIdx] = (CStructResu) aValue;
      } else {
      	throw new ClassCastException(CStringFacilities.sprintf("[%s] is not a valid class to set a [%s] argument.", aValue.getClass().getName(), CStringFacilities.getClasseName(getClass())));
      }
    } catch (Throwable e) { 
    	pTracer.trace(this, "setArgValue", e);
    }
  }

}// ///// end of code
