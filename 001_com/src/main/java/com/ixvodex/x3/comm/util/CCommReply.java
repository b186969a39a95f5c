/*
 * CCommReply extends the base reply with a value held as a string or as a byte buffer, a why code
 * taken from a CCommException, and an optional duration. setValue(String) drops the buffer, while
 * setValue(byte[]) and the first addBinValue drop the string. The getters prefer the string and
 * otherwise decode the buffer with the requested encoding. The describe methods assemble the base
 * summary, why, duration, value info and messages into a StringBuilder or trace buffer. Their
 * short overloads use UTF-8 and write any exception as text instead of throwing it.
 */
package com.ixvodex.x3.comm.util;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.util.CBytesBuffer;
import com.ixvodex.util.CException;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IBytesBuffer;
import com.ixvodex.util.IDescriber;
import com.ixvodex.util.reply.CReplyMessages;
import com.ixvodex.util.xml.CXmlFacilities;

import java.text.DecimalFormat;

public class CCommReply extends com.ixvodex.util.reply.CReply implements IDescriber
{
  
	public static final String LABEL_WHY = "why";
	public static final String LABEL_BIN = "binary";
	public static final String LABEL_STR = "string";
	public static final String LABEL_UNKNOWN = "???";
	
	/**
	 * These are the codes returned by getValueKind and turned into labels by kindValueToString; -1
	 * stands for no value and maps to LABEL_UNKNOWN.
	 */
	private static final int TYP_STR = 1, TYP_BIN = 2;

	  // Lib Constants
	
  static       final String LIB_HASTHROWABLE         = "hasThrowable",
		                          LIB_THROWABLE            = "Throwable",
		                          LIB_KIND_OF_VALUE        = "KindOfValue",
                              LIB_LENGHT_OF_BIN_STRING = "BinValue.length",
		                          LIB_WALUE_STRING         = "StringValue",
		                          LIB_DURATION             = "Duration";
		  
  // My class constants

	private static final String TAG_DATA = "DATA";
	
	/**
	 * Formats with at most three decimals and no grouping, so 1.23456 is written as "1.235" and
	 * 2.0 as "2".
	 */
	private static final String DURATION_FORMAT = "###0.###";
	
	protected static DecimalFormat sDurationFormatter = new DecimalFormat(DURATION_FORMAT);

	/**
	 * The formatter is shared by concurrent replies and is not thread-safe, so it formats one
	 * duration at a time.
	 */
	protected static String formatDuration(double aDuration)
	{
		synchronized (sDurationFormatter)
		{
			return sDurationFormatter.format(aDuration);
		}
	}
	
	// My member variables 
	
	IBytesBuffer pBytesBuffer = null;
	/**
	 * Holds -1 until a CCommException or setStatusNOTOK(int, String) supplies a code; hasWhy
	 * leaves the decision about whether the stored code counts to CException.isValidWhy.
	 */
	private int pCommExceptionWhy = -1;
	
	/**
	 * Durations are printed only when strictly positive, so the default 0.0 or a negative value
	 * never shows up in a description.
	 */
	private double pDuration = 0.00d;
	/**
	 * When non-null, the string wins over the byte buffer in getStrValue, getValueKind and
	 * getValueLength.
	 */
	private String pStrValue = null;
	
	/***********************************************************************************************
	 *  Methods
	 ***********************************************************************************************/
	
	public CCommReply(com.ixvodex.util.reply.CReply aReply)
	{
		super(aReply);
	}
	public CCommReply(com.ixvodex.util.reply.CReply aReply, CReplyMessages aReplyMessages)
	{
    super(aReply, aReplyMessages);
  }
	public CCommReply(int aStatus)
	{
		super(aStatus);
	}
	public CCommReply(int aOrderId, int aStatus)
	{
		super(aOrderId, aStatus);
	}
  public CCommReply(int aOrderId, int aSTAT, CReplyMessages aReplyMessages)
  {
    super(aOrderId, aSTAT, aReplyMessages);
  }
	public CCommReply(int aOrderId, Throwable e)
	{
		super(aOrderId, e);
		// The why is copied only for a CCommException; any other throwable leaves
		// pCommExceptionWhy at -1.
		storeCommExceptionWhy(e);
	}
	
	public CCommReply(Throwable e)
	{
		super(e);
		storeCommExceptionWhy(e);
	}
	// Value methods
	
	public void addBinValue(byte[] aAddedBuffer) throws CCommException
	{
		// A null array fails here on .length before the three-argument overload's try block, so it
		// is not wrapped in a CCommException.
		addBinValue(aAddedBuffer, 0, aAddedBuffer.length);
	}
	
	public void addBinValue(byte[] aAddedBuffer, int aAddedOffset, int aAddedLen) throws CCommException
	{
		try
		{
			// The buffer is created lazily on the first append, and only then is the string value
			// cleared; later calls keep extending the same buffer.
			if (pBytesBuffer == null)
			{
				pStrValue = null;
				initValueBin(0);
			}
			pBytesBuffer.addBytes(aAddedBuffer, aAddedOffset, aAddedLen);
		}
		catch (Exception e)
		{
			throw new CCommException(CCommException.WHY_ERR_BYTES_BUFFER, e);
		}
	} 
	
	public StringBuilder addDescrFullInSB(StringBuilder aSB) 
	{
	  try {
	    // With content, the value text is written first; any failure is reduced to class name and
	    // message so describers never throw.
	    return addDescrInSB(aSB, true, "UTF-8");
	  } catch (Exception e) {
	    return aSB.append(e.getClass().getSimpleName()).append(' ').append(e.getMessage());
    }
	}
	
	@Override
  public StringBuilder addDescrInSB(StringBuilder aSB) 
	{
	  try {
	    return addDescrInSB(aSB, false, "UTF-8");
	  } catch (Exception e) {
	    return aSB.append(e.getClass().getSimpleName()).append(' ').append(e.getMessage());
    }
	}
	public StringBuilder addDescrInSB(StringBuilder aSB, boolean aWithContent, String aEncoding) throws CCommException
	{
	  // The full value text comes before the summary and is followed by a newline, so long content
	  // does not run into the property list.
	  if (aWithContent) {
	    addStrValueInSB(aSB, aEncoding);
	    aSB.append('\n');
	  }
	  aSB = addDescrMiniInSB(aSB);
    // Position des propriétés spécifiques et de la valeur            
    if (hasWhy()) {
      CStringFacilities.addInStringDescr(aSB, LABEL_WHY, getWhyString());
    }
    if (pDuration > 0.0) {
      CStringFacilities.addInStringDescr(aSB, LIB_DURATION, getDurationSSSmmm());
    }
    if (hasValue()) {
      aSB = addValueInfoInSB(aSB, aWithContent, aEncoding);
    }
    // Ajout des messages de réponse s'il y a quelques chose.
	  char wSeparator = aWithContent ? '\n' : 0;
    aSB = super.addMessagesInSB(aSB, wSeparator);
    return aSB;
	}
	
	@Override
  public CTraceBuffer addDescrInTB(CTraceBuffer aTB)
  {
	  try {
	    return addDescrInTB(aTB, true, "UTF-8");
	  } catch (Exception e) {
	    return aTB.append(e.getClass().getSimpleName()).append(' ').append(e.getMessage());
    }
  }
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB, boolean aWithContent, String aEncoding) throws CCommException
	{
	  // Trace order is summary, why, duration, throwable, messages, and last the value info framed
	  // by newlines.
	  aTB = addDescrMiniInTB(aTB);
    if (hasWhy()) {
      aTB.appendDescr(LABEL_WHY, new String[]{getWhyString()});
    }	
    if (pDuration > 0.0){
      aTB.appendDescr(LIB_DURATION, new String[]{getDurationSSSmmm()});
    }
    // Ajout des messages d'erreur si NOT_OK
    if (hasThrowable()) {
      aTB.appendDescr(LIB_HASTHROWABLE, hasThrowable());
      aTB.append('\n');
      aTB.appendDescr(LIB_THROWABLE, getThrowable());
      aTB.append('\n');
    }
    aTB = super.addMessagesInTB(aTB, '\n');
    // Ajout des informations sur la valeur
    if (hasValue()) {
      aTB.append('\n');
      aTB = addValueInfoInTB(aTB, aWithContent, aEncoding);
      aTB.append('\n');
    }
    return aTB;  
	}
	
	// Value methods
	
	public StringBuilder addStrValueInSB(StringBuilder aSB, String aEncoding) throws CCommException {
	  aSB.append(getStrValue(aEncoding));
	  return aSB;
	}
	
  public CTraceBuffer addStrValueInTB(CTraceBuffer aTB, String aEncoding) {
    try {
      if (hasValue()) {
        aTB.append(getStrValue("UTF-8"));
      }
    } catch (Exception e) {
      aTB.append(e.getClass().getSimpleName() + ' ' + e.getMessage());
    }
    return aTB;
  }

  protected StringBuilder addValueInfoInSB(StringBuilder aSB, boolean aWithContent, String aEncoding) throws CCommException     
  {
    // Position de la chaine et/ou du binaire
    CStringFacilities.addInStringDescr(aSB, LIB_KIND_OF_VALUE, kindValueToString(getValueKind()));
    if (hasValueStr()) {
      CStringFacilities.addInStringDescr(aSB, LIB_WALUE_STRING, pStrValue);
    }
    if (hasValueBin()) {
      CStringFacilities.addInStringDescr(aSB, LIB_LENGHT_OF_BIN_STRING, pBytesBuffer.getLength());
    }
    return aSB;
  }
  
  public CTraceBuffer addValueInfoInTB(CTraceBuffer aTB, boolean aWithContent, String aEncoding) throws CCommException {
    aTB.appendDescr("Value.kind", new String[]{kindValueToString(getValueKind())});
    if (hasValueStr()) {
      aTB.appendDescr("StrValue", new String[]{pStrValue});
    }
    if (hasValueBin()) {
      aTB.appendDescr(LIB_LENGHT_OF_BIN_STRING, pBytesBuffer.getLength());
      // Content is appended only for binary values, since a string value is already written in
      // full by the StrValue entry.
      if (aWithContent) {
        aTB.append('\n');
        addStrValueInTB(aTB, aEncoding);
      }
    }
    return aTB;
  }

	@Override
	protected StringBuilder addXmlInSB(StringBuilder aSB)
	{
		super.addXmlInSB(aSB);
		// getStrValue() returns an error sentence instead of throwing if decoding fails, so the
		// DATA tag then carries that text.
		aSB.append(CXmlFacilities.genXmlOneTagFlow(TAG_DATA, getStrValue()));
		return aSB;
	}
	
	protected String buildXml()
	{
	  // Capacity is 256 plus the value length; with no value getValueLength returns -1, giving
	  // 255.
	  return addXmlInSB(new StringBuilder(256 + getValueLength())).toString();
	}
	
	public byte[] getBinValue() throws Exception
	{
		// Returns null both when no buffer exists and when the buffer is empty, because
		// hasValueBin requires a length above zero.
		if (hasValueBin()) return pBytesBuffer.getBytes();
		else return null;
	}
	
	public IBytesBuffer getBytesBuffer()
	{
		return pBytesBuffer;
	}
	
	public String getBinValueInStr(String aEncoding) throws CCommException
	{
		if (hasValueBin()) {
			try {
        return pBytesBuffer.getString(aEncoding);
      } catch (Exception e) {
        throw new CCommException(CCommException.WHY_ERR_BYTES_BUFFER, e, "Can't convert bytes to string with the encoding : " + aEncoding);
      }
		} else {
      return null;
    }
	}
	
	/** Retourne la durée positionnée par setDuration(),<br>
	 * ou 0.0 si setDuration() n'a jamais été appelé.
	 */
	public double getDuration()
	{
		return (pDuration);
	}
	
	/** Retourne la durée formatée avec au plus 3 décimales, sans rajout de 's' à la fin */
	private String getDurationSSSmmm()
	{
	  return formatDuration(getDuration());
	}
	
	@Override
	public int getLengthOfDescr()
	{
	  return getLengthOfDescr(false);
	}
  public int getLengthOfDescr(boolean aWithContent)
	{
		// A fixed 512 covers the summary, and the value length is added only with content; for
		// example, a 1000-character string with content gives 1512.
		int wLen = 512;
		if (aWithContent && hasValue()) wLen += getValueLength();
		return wLen;
	}
	
	/** Retourne la réponse elle-même sous forme de String (sera le buffer binary converti avec encoding UTF-8) */
	public String getStrValue()
	{
	  try {
	    return getStrValue("UTF-8");
	  } catch (Exception e) {
	    return "Can't get the string value of the reply: " + e.getMessage();  
	  }
	}
  public String getStrValue(String aEncoding) throws CCommException
  {
    // The string is checked first; with no string and no non-empty buffer, getBinValueInStr
    // returns null.
    if (hasValueStr()) {
      return pStrValue;
    } else {
      return getBinValueInStr(aEncoding);
    } 
  }

	public int getValueKind()
	{
		if (hasValueStr()) return TYP_STR;
		else if (hasValueBin()) return TYP_BIN;
		else return -1;
	}
	
	// Accessors
	
	public int getValueLength()
	{
		// A string gives its char count, and a buffer gives its byte count narrowed from long to
		// int, so the two kinds measure different units.
		if (hasValueStr()) return pStrValue.length();
		else if (hasValueBin()) return new Long(pBytesBuffer.getLength()).intValue();	
		else return -1;
	}
	
	/** Retourne Why pour l'une des constantes CException.WHY_... */
	public int getWhy()
	{
		return pCommExceptionWhy;
	}
	/** Retourne le libellé correspondant au why */
	public String getWhyString()
	{
		return CCommException.convertWhy(pCommExceptionWhy);
	}
	public boolean hasValue()
	{
		return (hasValueStr() || hasValueBin());
	}
	
	public boolean hasValueBin()
	{
		// An allocated but empty buffer counts as no value, so getValueKind returns -1 and the
		// describers skip the value info.
		return ((pBytesBuffer != null) && (pBytesBuffer.getLength() > 0));
	}
	
	public boolean hasValueStr()
	{
		return pStrValue != null;
	}
	
	/** hasWhy() <br> retourne true si la valeur de Why est valide */

	public boolean hasWhy()
	{
		return CException.isValidWhy(pCommExceptionWhy); 		
	}
	
	public void initValueBin(int aAllocSize) throws CCommException
	{
		try
		{
			// Each call builds a fresh buffer and replaces any existing one along with its
			// contents.
			pBytesBuffer = CBytesBuffer.newBytesBuffer(-1L, 131072);
		}
		catch (Exception e)
		{
			throw new CCommException(CCommException.WHY_ERR_BYTES_BUFFER, e);
		}
	}

  public void initValueBin(IBytesBuffer aBytesBuffer) 
  {
    // The caller's buffer is installed as is and pStrValue is not cleared, so a string set earlier
    // still takes precedence in the getters.
    pBytesBuffer = aBytesBuffer;
  }
  
	/** Convertit le type de la valeur en libellé
	 * @param aKind
	  * @return */
	public String kindValueToString(int aKind)
	{
		switch (aKind)
		{
		case TYP_BIN:
			return LABEL_BIN;
		case TYP_STR:
			return LABEL_STR;
		default:
			return LABEL_UNKNOWN;
		}
	}
	
	public void setDuration(double aDuration)
	{
		pDuration = aDuration;
	}
	
	@Override
	public void setStatusNOTOK(Throwable e)
	{
		super.setStatusNOTOK(e);
		// The why is overwritten only when e is a CCommException; otherwise the previous code
		// stays.
		storeCommExceptionWhy(e);
	}
	public void setStatusNOTOK(int aCommExceptionWhy, String wMess)
	{
		// The base class records the message, and the supplied why is then stored directly,
		// without checking it through hasWhy.
		super.setStatusNOTOK(wMess);
		setCommExceptionWhy(aCommExceptionWhy);
	}
	
	
	
	/** Assigne un buffer de types binaires (remplace la valeur existante).
	 * @throws CCommException */

	public void setValue(byte[] aValue) throws CCommException
	{
		pStrValue = null;
		try
	  {
	    // An existing buffer is emptied and reused rather than replaced; any failure while
	    // allocating or filling it is wrapped with WHY_ERR_BYTES_BUFFER.
	    if (pBytesBuffer == null) initValueBin(0);
			else  pBytesBuffer.delete();
      pBytesBuffer.addBytes(aValue);
    }
    catch (Exception e)
    {
      throw new CCommException(CCommException.WHY_ERR_BYTES_BUFFER, e);
    }
	}
	
	public void setValue(String aValue)
	{
		// Dropping the buffer reference makes the string the only value; passing null therefore
		// leaves the reply with no value at all.
		pStrValue = aValue;
		pBytesBuffer = null;
	}

	// My specific methods
	
	/** Stocke le why de l'exception si c'est une CCommException */
	private void storeCommExceptionWhy(Throwable e)
	{
		// getCauseWhy supplies the stored code, so a wrapped cause's why is what a CCommException
		// contributes here.
		if (e instanceof CCommException) setCommExceptionWhy(((CCommException)e).getCauseWhy());
	}


	/** Stocke Why pour l'une des constantes CCommException.WHY_... */
	protected void setCommExceptionWhy(int aCommExceptionWhy)
	{
		pCommExceptionWhy = aCommExceptionWhy;
	}

	@Override
	public String toStringDescr() 
	{
		try 
	  {
	    return toStringDescr(false, "UTF-8");
	  } 
		catch (Exception e) 
	  {
	    return e.getClass().getSimpleName()+ ' '+ e.getMessage();  
	  }
	}
	public String toStringDescr(boolean aWithContent) throws CCommException {
	  return toStringDescr(aWithContent, "UTF-8");
	}
	public String toStringDescr(boolean aWithContent, String aEncoding) throws CCommException
	{
		// The builder is presized with getLengthOfDescr(aWithContent), so full descriptions
		// reserve room for the value text.
		return(addDescrInSB(new StringBuilder(getLengthOfDescr(aWithContent)), aWithContent, aEncoding).toString());
	}
}
