/*
 * Keeps a list of CStructProperty entries and merges entries that share an id. load reads one
 * serialized block from a byte stream: a 5-byte header whose int length sits at offset+1, then
 * UTF-8 text holding one or more newline-separated "id=value" properties. Each piece goes through
 * addStringedProperty to addProperty, which either appends a new entry or merges its value into
 * the entry with the same id. A block whose content length is not above zero marks the list as
 * loaded and adds nothing.
 */
package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CBytesFacilities;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.x3.comm.util.CCommException;

import java.util.ArrayList;
import java.util.StringTokenizer;

/** ArrayList qui contient des CStructProperty. */
public class CStructProperties extends ArrayList<CStructProperty> implements IDescriber, ITraceDescriber {
	//
	static final String LABEL_LOADED	= "Loaded";
	static final String LABEL_NBPROPS	= "NbProperties";
	//
	static final String LIB_METHOD_AP	= "addProperty";
	static final String LIB_NB_PROPS	= "NbProperties";
	static final String LIB_NB_VALUES	= "NbValues";
	static final String LIB_PROP_ID		= "PropertieId";
	static final String LIB_PROP_IDX	= "PropertieIdx";
	//
	private static final long serialVersionUID	= -8474687240492907949L;
	/**
	 * Only setLoaded sets this flag, when load meets a block with empty content; nothing shown
	 * clears it.
	 */
	private boolean pLoaded;
	//
	ITracer pTracer;
	/**
	 * Also handed to each CStructProperty built by addStringedProperty, so that entry traces under
	 * the same switch.
	 */
	boolean pTraceThisPropertiesOn;

	//--------------------------------------------------------------------------
	CStructProperties(ITracer aTracer, boolean aTraceThisPropertiesOn) {
		super();
		pTracer							= aTracer;
		pTraceThisPropertiesOn	= aTraceThisPropertiesOn;
	}

	//--------------------------------------------------------------------------
	// IDescriber
	/** {@inheritDoc} */
	@Override
	public StringBuilder addDescrInSB(final StringBuilder aSB) {
		CStringFacilities.addInStringDescr(aSB, LABEL_NBPROPS,  this.size());
		CStringFacilities.addInStringDescr(aSB, LABEL_LOADED,   this.isLoaded());
		return aSB;  // Must be returned value. Don't skip this 'return'.
	}

	//--------------------------------------------------------------------------
	// ITraceDescriber
	@Override
	public CTraceBuffer addDescrInTB(final CTraceBuffer aTB) {
		aTB.appendDescr(LABEL_NBPROPS, this.size());
		aTB.appendDescr(LABEL_LOADED,  this.isLoaded());
		return aTB;  // Must be returned value. Don't remove 'return'.
	}

	//--------------------------------------------------------------------------
	/** Ajoute une CStructProperty à la liste. Si une propriété du même id
	  * existe dans la liste, cette propriété est mise à jour par la nouvelle valeur. */
	public void addProperty(final CStructProperty aProperty) {
		CStructProperty wProperty;
		// Stays -1 when the property is new, so the trace shows -1 for an appended entry and the
		// matching index for a merged one.
		int							wIdx = -1;
		//
		wIdx = this.indexOf(aProperty);
		if (wIdx == -1) {
			wProperty = aProperty;
			this.add(wProperty);
		} else {
			wProperty = this.get(wIdx);
			wProperty.appendValue(aProperty);
		}
		//
		if (pTraceThisPropertiesOn && pTracer.isTraceBufferOn()) {
			// The buffer taken here is given back by pushTraceBuffer once the trace is written.
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_AP);
			wTB.appendDescr(LIB_PROP_IDX, wIdx);
			wTB.appendDescr(LIB_NB_PROPS, this.size());
			wProperty.addDescrInTB(wTB);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}

	//--------------------------------------------------------------------------
	public void addStringedProperty(final String aStringedProperty) {
		// The text constructor splits at the first '=' and reads an optional control character
		// after it as the rank.
		addProperty(new CStructProperty(pTracer, pTraceThisPropertiesOn, aStringedProperty));
	}

	//--------------------------------------------------------------------------
	// IDescriber
	/** {@inheritDoc} */
	@Override
	public int getLengthOfDescr() {
		// Allows 32 characters per entry; toStringDescr only uses this as the StringBuilder
		// capacity.
		return this.size() * 32;
	}

	//--------------------------------------------------------------------------
	boolean isLoaded() {
		return pLoaded;
	}

	//--------------------------------------------------------------------------
	int load	(final byte[] aStream, int aOffset, final int aAvailable) throws CCommException {
		int			wSizeOfProperty;
		int			wRealParamLen;
		int			wPosCR;
		String	wStringedProperty;
		StringTokenizer wST;
		//
		if (aAvailable >= CStructProperty.STREAM_LENGTH_MINI) {
			// The byte at aOffset is skipped and the next four bytes give the content length. For
			// example, 12 gives a block of 5 + 12 = 17 bytes.
			int wSizeOfContent	= CBytesFacilities.bytesToInt(aStream, aOffset + 1);
			wSizeOfProperty = CStructProperty.STREAM_LENGTH_MINI + wSizeOfContent;
			//
			if (aAvailable >= wSizeOfProperty) {
				if(wSizeOfContent > 0) {
					try {
						wRealParamLen = wSizeOfContent;
						// Drops one trailing newline from the content; the length test keeps the
						// index inside the array.
						if ((aStream.length > aOffset + CStructProperty.STREAM_LENGTH_MINI + wRealParamLen - 1)
						 && aStream[aOffset + CStructProperty.STREAM_LENGTH_MINI + wRealParamLen - 1] == '\n')	{
							wRealParamLen--;
						}
						wStringedProperty = new String(aStream, aOffset + CStructProperty.STREAM_LENGTH_MINI, wRealParamLen, "UTF-8");
						wPosCR = wStringedProperty.indexOf('\n');
						if (wPosCR == -1)	this.addStringedProperty(wStringedProperty);
						else {
							// StringTokenizer skips empty tokens, so consecutive newlines never
							// create an empty property.
							wST = new StringTokenizer(wStringedProperty, "\n");
							while (wST.hasMoreTokens()) {
								this.addStringedProperty(wST.nextToken());
							}
						}
					} catch (Exception e) {
						// Any failure is rethrown as CCommException code 5, whether it comes from
						// decoding or from building a property.
						throw new CCommException(5, e, "Can't read property ", e);
					}
				} else {
					// The end marker still uses up its 5 header bytes when the offset is advanced
					// below.
					setLoaded();
				}
				aOffset += wSizeOfProperty;
			}
		}
		return aOffset;
	}

	private void setLoaded() {
		pLoaded = true;
	}

	//--------------------------------------------------------------------------
	// IDescriber
	@Override
	public String toStringDescr() {
		return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
	}

}
