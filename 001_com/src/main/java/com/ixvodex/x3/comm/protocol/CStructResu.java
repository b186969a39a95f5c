/*
 * Holds one typed value of the X3 protocol and converts it between four forms: Java objects, text,
 * a TDO-prefixed string such as 7^ABC, and a binary layout of type byte, header byte and content.
 * Every setter funnels into setValue or setValueWithObject. These set pTypeX3, clear the fields
 * through razValue, fill only the fields that type uses, and record conversion problems in
 * pDebugInfo instead of throwing. serialize and getSerializedLength write and size the binary
 * form, while the stream constructor and the unSerialize methods read it back, so the layouts on
 * both sides must stay in step. The static helpers map between Java classes, X3 type codes, TDO
 * numbers, mime types and size classes for large objects.
 */
package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CBytesFacilities;
import com.ixvodex.util.CDateTimeFacilities;
import com.ixvodex.util.CException;
import com.ixvodex.util.CFileFacilities;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.CXStringUtils;
import com.ixvodex.util.IDescriber;
import com.ixvodex.util.xml.CXmlFacilities;
import com.ixvodex.x3.comm.util.CCommException;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Cette classe donne une classe javabean à une structure de données Sage-x3. On
 * peut obtenir en fonction du type : sa valeur typé, sa conversion en une
 * chaine de caractère.
 */
public class CStructResu implements Cloneable, IDescriber, ITraceDescriber {

	/**
	 * CONSTANTS
	 */

	/** Blob with a gif. */
	private static final byte[] HEADER_GIF = { 'G', 'I', 'F' };
	/** Blob with a bmp. */
	private static final byte[] HEADER_BMP = { 'B', 'M' };
	/** Blob with a jpeg. */
	private static final byte[] HEADER_JPEG = { (byte) 0xff, (byte) 0xd8 };
	/** Blob with a PNG. */
	private static final byte[] HEADER_PNG = { (byte) 0x89, 'P', 'N', 'G', 0x0D, 0x0A, 0x1A, 0x0A };
	/** Blob with a tiff in MC. */
	private static final byte[] HEADER_TIFF_MAC = { 'M', 'M' };
	/** Blob with a tiff in pc. */
	private static final byte[] HEADER_TIFF_PC = { 'I', 'I' };

	/** Code letter of the BLOB type. */
	static final char CODE_X3TYP_BLOB = 'B';
	/** Code letter of the CLOB type. */
	static final char CODE_X3TYP_CLOB = 'C';
	/** Code letter of the DATE type. */
	static final char CODE_X3TYP_DATE = 'E';
	/** Code letter of the DCB type. */
	static final char CODE_X3TYP_DCB = 'D';
	/** Code letter of the INT type. */
	static final char CODE_X3TYP_INT = 'I';
	/** Code letter of the LIBELLE type. */
	static final char CODE_X3TYP_LIBELLE = 'A';
	/** Code letter of the NULL type. */
	static final char CODE_X3TYP_NULL = 'N';
	/** Code letter of the SHORT type. */
	static final char CODE_X3TYP_SHORT = 'S';
	/** Code letter of the STRU type. */
	static final char CODE_X3TYP_STRU = 'F';

	private static final String DOUBLE_ZEROS = "00";

	/**
	 * Shared zero used as the DCB value for empty text and as the reference in compareTo checks,
	 * which print any zero as "0" whatever its scale.
	 */
	public static final BigDecimal BIGDECIMAL_ZERO = new BigDecimal(0);

	/**
	 * Blob text starting with EMPTY is not converted by setInternalValueBlob, so the blob stays
	 * null as razValue left it.
	 */
	static final String BLOB_PREFIX_EMPTY = "EMPTY";
	/**
	 * Blob text starting with FILE= is read by setInternalValueBlobFile as a file path, not as
	 * data.
	 */
	static final String BLOB_PREFIX_FILE = "FILE=";

	/**
	 * setInternalValueDate treats this text like an empty date: day count 0, no Date, and this
	 * text kept as pValue. newResu uses it as the default DATE value.
	 */
	public static final String DATE_ZERO = "15991231";

	public static final String EMPTY = "";

	/**
	 * getX3AllJavaClasses returns this array itself, so callers share it. It lists the primitives,
	 * their wrappers and the object types that convertIn and convertOut handle.
	 */
	private static final Class<?>[] JAVACLASSES_ALL = { byte.class, Byte.class, boolean.class, Boolean.class, short.class, Short.class, int.class,
			Integer.class, long.class, Long.class, double.class, Double.class, float.class, Float.class, char.class, Character.class, Date.class,
			BigDecimal.class, String.class, byte[].class };

	/**
	 * Returned by getX3BaseJavaClasses: the classes the resu stores natively, the same ones
	 * x3TypeToJavaClass yields plus Byte.
	 */
	private static final Class<?>[] JAVACLASSES_BASE = { Byte.class, Short.class, Integer.class, Date.class, BigDecimal.class, String.class,
			byte[].class };

	static final String LABEL_TDO_ALPHA = "TDO_ALPHA";
	static final String LABEL_TDO_BLOB = "TDO_BLOB";
	static final String LABEL_TDO_CLOB = "TDO_CLOB";
	static final String LABEL_TDO_DATE = "TDO_DATE";
	static final String LABEL_TDO_DCB = "TDO_DCB";
	static final String LABEL_TDO_DECI = "TDO_DECI";
	static final String LABEL_TDO_FLOT = "TDO_FLOT";
	static final String LABEL_TDO_INT = "TDO_INT";
	static final String LABEL_TDO_MENLOC = "TDO_MENLOC";
	static final String LABEL_TDO_NULL = "TDO_NULL";
	static final String LABEL_TDO_SHORT = "TDO_SHORT";

	static final String LABEL_X3TYP_BLOB = "BLOB";
	static final String LABEL_X3TYP_CLOB = "CLOB";
	static final String LABEL_X3TYP_DATE = "DATE";
	static final String LABEL_X3TYP_DCB = "DCB";
	static final String LABEL_X3TYP_INT = "INT";
	static final String LABEL_X3TYP_LIBELLE = "LIBELLE";
	static final String LABEL_X3TYP_NULL = "NULL";
	static final String LABEL_X3TYP_SHORT = "SHORT";
	static final String LABEL_X3TYP_STRU = "STRU";
	static final String LABEL_X3TYP_UNKNOWN = "???";

	/**
	 * A serialized date has 3 content bytes, and every value has 1 header byte after its type
	 * byte; LEN_OF_DESCR is the base capacity that getLengthOfDescr adds to the value length.
	 */
	static final int LEN_OF_DATE = 3;
	static final int LEN_OF_DESCR = 32;
	static final int LEN_OF_EMPTY_STRING = 3;
	static final int LEN_OF_HEADER = 1;
	/**
	 * Strings up to this length become STRU in objectInstToX3Type and setValueWithObject, and
	 * longer ones become CLOB; objectInstToX3Size also reports this number as the size of any
	 * STRU.
	 */
	public static final int LEN_OF_MAX_STRU = 250;

	/**
	 * Mostly used as keys in trace buffers. LIB_UNKNOWN_RESU_TYPE also goes into the exception
	 * text of newResu and into the fallback text of x3typeToString.
	 */
	static final String LIB_BAD_TDO = "Unknown TDO";
	static final String LIB_DATE = "DateValue";
	static final String LIB_DATEADX = "DateAAAMMJJ";
	static final String LIB_DCB = "Decimal";
	static final String LIB_EXCEPTION = "Exception";
	static final String LIB_EXCEPTION_NO_DATE = "no date AAAAMMJJ available";
	static final String LIB_EXPO = "Expo";
	static final String LIB_INT = "IntTemp";
	static final String LIB_LEN = "Length";
	static final String LIB_LEN_MANTISE = "LenMantise";
	static final String LIB_LENGTH = "ResuLength";
	static final String LIB_MANTISE = "Mantise";
	static final String LIB_MANTISE_LEN = "LenMantise";
	static final String LIB_METHOD_GET_SERIALIZED_LEN = "getSerializedLength";
	static final String LIB_METHOD_SERIALIZE = "serialize";
	static final String LIB_METHOD_SERIALIZE_DCB = "serializeDCB";
	static final String LIB_METHOD_SET_INTERNAL_VALUE_DATE = "setInternalValueDate";
	static final String LIB_METHOD_SETBLOBFILE = "setInternalValueBlobFile";
	static final String LIB_METHOD_SETVALUE = "setValue";
	static final String LIB_METHOD_SETVALUE_WITH_OBJ = "setValueWithObject";
	static final String LIB_METHOD_SETVALUE_WITH_RESU = "setValueWithResu";
	static final String LIB_METHOD_TDO_TO_RESUTYP = "tdoToResuTyp";
	static final String LIB_METHOD_UNSERIALIZE_CLOB = "unSerializeClob";
	static final String LIB_METHOD_UNSERIALIZE_DATE = "unSerializeDate";
	static final String LIB_METHOD_UNSERIALIZE_DCB = "unSerializeDCB";
	static final String LIB_METHOD_UNSERIALIZE_STRU = "unSerializeStrU";
	static final String LIB_NB_BYTES = "NbBytes";
	static final String LIB_NB_DAYS = "nbDays";
	static final String LIB_NB_NULL_BYTES = "nbNullBytes";
	static final String LIB_NO_VALUE = "n/a";
	static final String LIB_OFFSET = "Offset";
	static final String LIB_OFFSET_CLOB = "OffsetClob";
	static final String LIB_OFFSET_EXPO = "OffsetExpo";
	static final String LIB_OFFSET_MANTISE = "OffsetMantise";
	static final String LIB_POS = "Pos";
	static final String LIB_POSITIF = "Positif";
	static final String LIB_POWER = "Power";
	static final String LIB_RESULT = "Result";
	static final String LIB_STR = "String";
	static final String LIB_TIME = "TimeValue";
	static final String LIB_TYPE = "typ";
	static final String LIB_TYPEDVALUE = "TypedValue";
	static final String LIB_UNKNOWN_RESU_TYPE = "unknown resu type";
	static final String LIB_VALUE = "Value";

	/**
	 * Highest exponent findBiggestPowerTwo can return, and the last index of POWERTWO, which holds
	 * the 16 entries 2^0 to 2^15.
	 */
	private static final int MAX_POWERTWO = 15;

	/**
	 * Format strings for CCommException messages; %s receives the class name of the rejected
	 * object.
	 */
	static final String MESS_CANTGETBLOBSIZE = "Unable to get the length of the \"objectBlob\" of the class [%s]";
	static final String MESS_CANTGETCLOBSIZE = "Unable to get the length of the \"objectClob\" of the class [%s]";
	static final String MESS_CANTGETJAVAVALUE = "Unable to get the value in the class [%s]";
	static final String MESS_CLASS_NOT_CAST = "Can't setValue with a [%s]";

	/** Converts a one-letter X3 type code into its X3 type. */
	static int codeTypeX3ToTypeX3(final char aCodeTypeX3) {
		// Any letter not listed, including lowercase forms, maps to X3TYP_NULL rather than
		// failing, so an unknown code reads as a null value.
		switch (aCodeTypeX3) {
			case CODE_X3TYP_NULL:
				return X3TYP_NULL;
			case CODE_X3TYP_LIBELLE:
				return X3TYP_LIBELLE;
			case CODE_X3TYP_SHORT:
				return X3TYP_SHORT;
			case CODE_X3TYP_INT:
				return X3TYP_INT;
			case CODE_X3TYP_DCB:
				return X3TYP_DCB;
			case CODE_X3TYP_DATE:
				return X3TYP_DATE;
			case CODE_X3TYP_STRU:
				return X3TYP_STRU;

			case CODE_X3TYP_CLOB:
				return X3TYP_CLOB;
			case CODE_X3TYP_BLOB:
				return X3TYP_BLOB;
			default:
				return X3TYP_NULL;
			}
	}

	/** MimeAdxDate: app/vnd.ixvodex.date. */
	public static final String MIME_ADX_DATE = "application/vnd.ixvodex.date";
	/** MimeAdxDCB: app/vnd.ixvodex.dcb. */
	public static final String MIME_ADX_DCB = "application/vnd.ixvodex.dcb";
	/** MimeAdxInt: app/vnd.ixvodex.int. */
	public static final String MIME_ADX_INT = "application/vnd.ixvodex.int";
	/** MimeAdxLibelle: app/vnd.ixvodex.byte (byte resu). */
	public static final String MIME_ADX_LIBELLE = "application/vnd.ixvodex.byte";
	/** MimeAdxNULL: app/vnd.ixvodex.null. */
	public static final String MIME_ADX_NULL = "application/vnd.ixvodex.null";
	/** MimeAdxShort: app/vnd.ixvodex.short. */
	public static final String MIME_ADX_SHORT = "application/vnd.ixvodex.short";
	/** MimeAdxStru: app/vnd.ixvodex.stru. */
	public static final String MIME_ADX_STRU = "application/vnd.ixvodex.stru";
	/** MimeAdxUnknown: app/vnd.ixvodex.unknown. */
	public static final String MIME_ADX_UNKNOWN = "application/vnd.ixvodex.unknown";
	/** MimeAppStream: application/octet-stream. */
	public static final String MIME_APP_STREAM = "application/octet-stream";
	/** MimeImgBmp: Image/bmp. */
	public static final String MIME_IMG_BMP = "image/bmp";
	/** MimeImgGif: Image/gif. */
	public static final String MIME_IMG_GIF = "image/gif";
	/** MimeImgJPEG: Image/jpeg. */
	public static final String MIME_IMG_JPEG = "image/jpeg";
	/** MimeImgPNG: Image/png. */
	public static final String MIME_IMG_PNG = "Image/png";
	/** MimeImgTIFF: Image/tiff. */
	public static final String MIME_IMG_TIFF = "image/tiff";
	/** MimeTextHtml: text/html. */
	public static final String MIME_TEXT_HTML = "text/html";
	/** MimeTextPlain: text/plain. */
	public static final String MIME_TEXT_PLAIN = "text/plain";
	/** MimeAdxRTF: text/rtf. */
	public static final String MIME_TEXT_RTF = "text/rtf";
	/** MimeTextXml: text/xml. */
	public static final String MIME_TEXT_XML = "text/xml";

	/**
	 * traceNotValidTyp fills %s with the label of the rejected type.
	 */
	private static final String NOT_VALID_TYP = "The resu typ [%s] is not valid";

	/** Null value if the Strucresu is empty *. */
	public static final String NULL = "null";
	/** ResuOffset. */
	public static final int OFFSET_FOR_RESUTYP = 0X100;

	/** contains power of two: used to calculate the size of DCB. */
	private static final int[] POWERTWO = iniPowerTwo();

	/**
	 * Prefixes that calcMimeType(String, String) looks for after skipping leading blanks and
	 * control characters; the comparison is case-sensitive.
	 */
	static final String PREFIX_CLOB_HTML = "<html";
	static final String PREFIX_CLOB_RTF = "{\\rtf";
	static final String PREFIX_CLOB_XML = "<?xml";

	/**
	 * Splits a typed string such as 7^ABC into TDO number and data; only the first occurrence is
	 * used.
	 */
	public static final char SEPARATOR_TDO_DATA = '^';

	/**
	 * Texts that the setValue overloads append to the not-valid-type message.
	 */
	private static final String SETVALUE_BLOB = "to accept a Blob value";
	private static final String SETVALUE_BYTES = "to accept a byte[] value";
	private static final String SETVALUE_INT = "to accept a Int value";

	/**
	 * TDO numbers as found in typed strings. tdoNumToResuTyp maps MENLOC and INT onto X3TYP_INT,
	 * and DCB, DECI and FLOT onto X3TYP_DCB.
	 */
	public static final int TDO_ALPHA = 7;
	public static final int TDO_BLOB = 9;
	public static final int TDO_CLOB = 10;
	public static final int TDO_DATE = 8;
	public static final int TDO_DCB = 4;
	public static final int TDO_DECI = 5;
	public static final int TDO_FLOT = 6;
	public static final int TDO_INT = 3;
	public static final int TDO_MENLOC = 1;
	public static final int TDO_NULL = 0;
	public static final int TDO_SHORT = 2;

	/** annuaire java */
	private static final Class<?>[] X3CLASSES = initX3Classes();

	/**
	 * Type codes that serialize writes as the first byte and the stream constructor reads back.
	 * All are below 128, so comparing them with a signed stream byte, as getStreamSize does,
	 * works.
	 */
	public static final int X3TYP_BLOB = 124;
	public static final int X3TYP_CLOB = 125;
	public static final int X3TYP_DATE = 51;
	public static final int X3TYP_DCB = 47;
	public static final int X3TYP_INT = 46;
	public static final int X3TYP_LIBELLE = 44;
	public static final int X3TYP_NULL = 0;
	public static final int X3TYP_SHORT = 45;
	public static final int X3TYP_STRU = 122;
	/**
	 * Equals the -1 that getResuTypFromTypedString returns when no valid TDO is found; setValue
	 * sends it to the not-valid-type trace.
	 */
	public static final int X3TYP_UNKNOWN = -1;

	public static final String ZERO = "0";

	/**
	 * Shared and mutable null resu built with the null tracer; setValueWithObject recognizes this
	 * exact instance by identity and treats it like null.
	 */
	public static CStructResu RESU_NULL = new CStructResu();

	/**
	 * Add In the byteBuffer stream 3 bytes that represents the highest bytes of
	 * the value.
	 *
	 * @param aBuffer
	 *            Buffer in which we add bytes.
	 * @param aPos
	 *            Buffer index where to add values.
	 * @param aValue
	 *            Value return in 3 bytes. The 8 last bytes are not put in the
	 *            stream.
	 * @return Index of the last byte added: boby.
	 * @exception IllegalArgumentException
	 *                If Buffer=null or Pos+3 > Buffer.length.
	 */
	private static int appendThreeBytesInBuffer(final byte[] aBuffer, final int aPos, final int aValue) throws IllegalArgumentException {

		// Writes the low 24 bits big-endian: i=2 puts bits 16-23 at aPos, i=1 bits 8-15 at aPos+1,
		// and i=0 bits 0-7 at aPos+2. The value 258 therefore becomes 00 01 02. Higher bits are
		// dropped, so day counts must stay below 2^24, and bounds are left to the array access.
		for (int i = 2; i >= 0; i--) {
			aBuffer[(aPos + 2) - i] = (byte) (aValue >>> (8 * i));
		}
		// Returns the next free index, so calls can be chained like the CBytesFacilities append
		// helpers.
		return aPos + 3;
	}

	/**
	 * Compares the blob's leading bytes against the image headers in the order GIF, JPEG, BMP,
	 * PNG, TIFF and returns the first match; anything else is reported as octet-stream.
	 */
	public static String calcMimeType(final byte[] aBlobValue) {
		if (isBlobImgGif(aBlobValue)) {
			return MIME_IMG_GIF;
		}
		if (isBlobImgJpg(aBlobValue)) {
			return MIME_IMG_JPEG;
		}
		if (isBlobImgBMP(aBlobValue)) {
			return MIME_IMG_BMP;
		}
		if (isBlobImgPng(aBlobValue)) {
			return MIME_IMG_PNG;
		}
		if (isBlobImgTiff(aBlobValue)) {
			return MIME_IMG_TIFF;
		}
		return MIME_APP_STREAM;
	}

	/**
	 * calcMimeType.
	 *
	 * @param aTypeX3
	 *            int
	 * @return String
	 */
	private static String calcMimeType(final int aTypeX3) {
		// Only the scalar types and STRU get an ADX mime here. BLOB and CLOB fall to
		// MIME_ADX_UNKNOWN because the setters compute their mime from the content.
		switch (aTypeX3) {
			case X3TYP_DATE:
				return MIME_ADX_DATE;
			case X3TYP_DCB:
				return MIME_ADX_DCB;
			case X3TYP_INT:
				return MIME_ADX_INT;
			case X3TYP_NULL:
				return MIME_ADX_NULL;
			case X3TYP_SHORT:
				return MIME_ADX_SHORT;
			case X3TYP_LIBELLE:
				return MIME_ADX_LIBELLE;
			case X3TYP_STRU:
				return MIME_ADX_STRU;
			default:
				return MIME_ADX_UNKNOWN;
			}
	}

	/**
	 * calcMimeType.
	 *
	 * @param aValue
	 *            String
	 * @return String
	 */
	private static String calcMimeType(final String aValue) {
		// Text with none of the known prefixes is reported as text/plain.
		return calcMimeType(aValue, MIME_TEXT_PLAIN);
	}

	/**
	 * calcMimeType.
	 *
	 * @param aValue
	 *            String
	 * @param aDefaultMimeType
	 *            String
	 * @return String
	 */
	private static String calcMimeType(final String aValue, final String aDefaultMimeType) {
		// Checked in the order HTML, XML, RTF and the first match wins. Otherwise aDefaultMimeType
		// is returned, which lets a STRU default to MIME_ADX_STRU and a long String to text/plain.
		if (startsWithPrefix(aValue, PREFIX_CLOB_HTML))
			return MIME_TEXT_HTML;
		if (startsWithPrefix(aValue, PREFIX_CLOB_XML))
			return MIME_TEXT_XML;
		if (startsWithPrefix(aValue, PREFIX_CLOB_RTF))
			return MIME_TEXT_RTF;
		return aDefaultMimeType;
	}

	/**
	 * A null blob becomes an empty Byte[]; any other value is returned unchanged whatever
	 * aDstClass is.
	 */
	private static Object convertBLOB(final Class<?> aDstClass, Object aValue) {
		if (aValue == null) {
			aValue = new Byte[0];
		}
		return aValue;
	}

	/** true => x3Int = 2; false => x3Int = 1; */
	private static Object convertBoolean(final Object aValue) {
		// Unboxes without a null check, so aValue must be a non-null Boolean. The 2/1 encoding is
		// the one convertINT and convertLIB read back, where only 2 means true.
		if((Boolean) aValue) {
			return new Byte((byte) 2);
		}
		return new Byte((byte) 1);
	}

	private static Object convertCharacter(final Object aValue) {
		// A Character becomes a one-letter String, which objectInstToX3Type then classes as STRU.
		return String.valueOf(aValue);
	}

	/**
	 * A null clob becomes the empty string; other values are returned unchanged.
	 */
	private static Object convertCLOB(final Class<?> aDstClass, Object aValue) {
		if (aValue == null) {
			aValue = "";
		}
		return aValue;
	}

	private static Object convertDate(final Object aValue) {
		// A new SimpleDateFormat is built on each call because that class is not thread-safe. The
		// result is the eight-digit yyyyMMdd text that setInternalValueDate parses.
		final DateFormat dfm = new SimpleDateFormat("yyyyMMdd");
		return dfm.format(aValue);
	}

	private static Object convertDATE(final Class<?> aDstClass, Object aValue) throws InstantiationException, IllegalAccessException, ParseException {
		// A null is replaced by a new instance of aDstClass through its no-arg constructor; for
		// Date that is the current time.
		if (aValue == null) {
			aValue = aDstClass.newInstance();
		}
		// When a Date is wanted, only a String of exactly eight characters is parsed; any other
		// String, or a non-String, is returned as is.
		if (aDstClass.equals(Date.class) && (aValue instanceof String)) {
			if (((String) aValue).length() == 8) {
				final DateFormat dfm = new SimpleDateFormat("yyyyMMdd");
				aValue = dfm.parse((String) aValue);
			}
		}
		return aValue;
	}

	/**
	 * Narrows a BigDecimal to double or float when one of those is asked for; any other target
	 * gets the BigDecimal unchanged.
	 */
	private static Object convertDCB(final Class<?> aDstClass, Object aValue) {
		if (aValue == null) {
			aValue = -1;
		}
		if (aDstClass.equals(double.class) || aDstClass.equals(Double.class)) {
			return ((BigDecimal) aValue).doubleValue();
		}
		if (aDstClass.equals(float.class) || aDstClass.equals(Float.class)) {
			return ((BigDecimal) aValue).floatValue();
		}
		return aValue;
	}

	private static Object convertDouble(final Object aValue) {
		// Goes through toString, so the BigDecimal keeps the decimal text of the double: 0.1 gives
		// 0.1, not the binary expansion that new BigDecimal(double) would give.
		return new BigDecimal(aValue.toString());
	}

	private static Object convertFloat(final Object aValue) {
		// Same toString route as convertDouble, so 1.5f gives BigDecimal 1.5.
		return new BigDecimal(aValue.toString());
	}

	/**
	 * Normalizes Java values into the kinds a resu stores: Boolean to Byte 2 or 1, Long to
	 * Integer, Double and Float to BigDecimal, Character and Date to String, and byte[] to a
	 * Base64 String. Other objects pass unchanged. aValue must be non-null, since the byte[] test
	 * calls getClass().
	 */
	public static Object convertIn(final Object aValue) {
		if (aValue instanceof Boolean) {
			return convertBoolean(aValue);
		}
		if (aValue instanceof Long) {
			// intValue narrows the Long, so values outside the int range wrap: 4294967297L becomes
			// 1.
			return convertLong(aValue);
		}
		if (aValue instanceof Double) {
			return convertDouble(aValue);
		}
		if (aValue instanceof Float) {
			return convertFloat(aValue);
		}
		if (aValue instanceof Character) {
			return convertCharacter(aValue);
		}
		if (aValue instanceof Date) {
			return convertDate(aValue);
		}
		// The byte[] test compares the simple class name; other array types fall through
		// unchanged.
		if (aValue.getClass().getSimpleName().equals("byte[]")) {
			return CBytesFacilities.byteBufferBin2Base64((byte[]) aValue);
		}
		return aValue;
	}

	private static Object convertINT(final Class<?> aDstClass, Object aValue) {
		if (aValue == null) {
			aValue = -1;
		}

		// Short narrowing keeps the low 16 bits, so 70000 becomes 4464.
		if (aDstClass.equals(short.class) || aDstClass.equals(Short.class)) {
			return ((Integer) aValue).shortValue();
		}
		if (aDstClass.equals(long.class) || aDstClass.equals(Long.class)) {
			return new Long((Integer) aValue);
		}
		// Follows the convertBoolean encoding: 2 is true, and any other number, 1 and 0 included,
		// is false.
		if (aDstClass.equals(boolean.class) || aDstClass.equals(Boolean.class)) {
			if (((Integer) aValue).intValue() == 2) {
				return new Boolean(true);
			}
			return new Boolean(false);
		}

		return aValue;
	}

	private static Object convertLIB(final Class<?> aDstClass, Object aValue) {
		if (aValue == null) {
			aValue = -1;
		}
		// Applies the same 2-means-true rule to the Byte; for any other target the Byte is
		// returned unchanged.
		if (aDstClass.equals(boolean.class) || aDstClass.equals(Boolean.class)) {
			if (((Byte) aValue).intValue() == 2) {
				return new Boolean(true);
			}
			return new Boolean(false);
		}
		return aValue;
	}

	private static Object convertLong(final Object aValue) {
		// Truncates with intValue; see the example in convertIn.
		return new Integer(((Long) aValue).intValue());
	}

	public static Object convertOut(final Class<?> aDstClass, final Object aValue) throws InstantiationException, IllegalAccessException, ParseException {

		// Reverses convertIn. The value's own X3 type, from objectInstToX3Type, picks the
		// converter, and aDstClass picks the output form. A null aDstClass returns the value
		// untouched, and a null value goes through convertSTRU, which supplies a default for the
		// target class.
		Object wValue = aValue;
		if (aDstClass == null) {
			return wValue;
		}
		if (wValue == null) {
			return convertSTRU(aDstClass, wValue);
		}
		// Values of a class objectInstToX3Type does not know come back as X3TYP_NULL; that type
		// has no case below, so they are returned unchanged.
		int wCurType = objectInstToX3Type(wValue);
		switch (wCurType) {
			case X3TYP_LIBELLE:
				wValue = convertLIB(aDstClass, wValue);
				break;
			case X3TYP_SHORT:
				wValue = convertSHORT(aDstClass, wValue);
				break;
			case X3TYP_INT:
				wValue = convertINT(aDstClass, wValue);
				break;
			case X3TYP_DCB:
				wValue = convertDCB(aDstClass, wValue);
				break;
			case X3TYP_DATE:
				wValue = convertDATE(aDstClass, wValue);
				break;
			case X3TYP_STRU:
				wValue = convertSTRU(aDstClass, wValue);
				break;
			case X3TYP_BLOB:
				wValue = convertBLOB(aDstClass, wValue);
				break;
			case X3TYP_CLOB:
				wValue = convertCLOB(aDstClass, wValue);
				break;
		}
		return wValue;
	}

	/**
	 * A Short is returned unchanged whatever the target.
	 */
	private static Object convertSHORT(final Class<?> aDstClass, Object aValue) {
		if (aValue == null) {
			aValue = -1;
		}
		return aValue;
	}

	private static Object convertSTRU(final Class<?> aDstClass, Object aValue) throws InstantiationException, IllegalAccessException, ParseException {

		// Integer-like and boolean targets pass the String to CXStringUtils.strToInt with 0 as
		// second argument, then hand the int to convertINT. A boolean target therefore follows the
		// 2-means-true rule.
		if (aDstClass.equals(int.class) || aDstClass.equals(Integer.class) || aDstClass.equals(long.class) || aDstClass.equals(Long.class)
				|| aDstClass.equals(short.class) || aDstClass.equals(Short.class) || aDstClass.equals(boolean.class) || aDstClass.equals(Boolean.class)) {
			aValue = convertINT(aDstClass, CXStringUtils.strToInt((String) aValue, 0));
		} else if (aDstClass.equals(Date.class)) {
			aValue = convertDATE(aDstClass, aValue);
		} else {
			// For every other target a null becomes "" first. A char target then gets a blank for
			// null or empty text and the first character otherwise.
			if (aValue == null) {
				aValue = "";
			}
			if (aDstClass.equals(char.class) || aDstClass.equals(Character.class)) {
				if (((String) aValue).length() != 0) {
					return ((String) aValue).charAt(0);
				}
				return ' ';
			}
		}
		return aValue;
	}

	/**
	 * Calcule la plus petite puissance de deux supérieure ou égale au
	 * coefficient. Cette fonction ne rend que des valeurs comprises entre 0 et 15.
	 * exemple coef 4096 -> 12. 4096 = 2^12;
	 *
	 * @param aCoef
	 *            Coefficient on 4 bytes.
	 * @param wPlusGrand
	 *            true dans le cas où il reste un surplus au-delà du coefficient.
	 * @return La bonne puissance de 2.
	 */
	private static int findBiggestPowerTwo(final int aCoef, final boolean wPlusGrand) {
		// Scans from 2^15 downwards. The first power strictly below aCoef means the answer is the
		// next exponent up. An exact match returns that exponent, or the next one when wPlusGrand
		// reports a remainder. Example: aCoef 5 stops at 4 = 2^2 and returns 3; aCoef 2 with
		// wPlusGrand true stops at 2 = 2^1 and returns 2.
		int wI, wBPT, wP, wDelta;

		wBPT = MAX_POWERTWO;
		for (wI = wBPT; wI > -1; wI--) {
			wP = POWERTWO[wI];
			wDelta = aCoef - wP;
			if (wDelta > 0) { // Début ...x000
				wBPT = wI + 1;
				break;
			}
			if (wDelta == 0) { // C'est une puissance de 2.
				wBPT = wPlusGrand ? wI + 1 : wI;
				break;
			}
		}
		// Caps the result at 15 when the coefficient is above 2^15. A coefficient of 0 or less
		// never stops the loop and also yields 15, which is why lengthToResuSize returns early for
		// 0.
		return Math.min(MAX_POWERTWO, wBPT);
	}

	/** Returns the data part found after the TDO separator. */
	public static String getDataFromTypedString(final String aValue) {
		// Returns everything after the first '^': "7^ABC" gives "ABC", "7^" gives "", and text
		// without a separator is returned whole. aValue must be non-null.
		final int wPos = aValue.indexOf(SEPARATOR_TDO_DATA);
		if (wPos > -1) {
			if (wPos + 1 < aValue.length()) {
				return aValue.substring(wPos + 1);
			}
			return "";
		}
		return aValue;
	}

	/**
	 * Retourne la puissance donnée.
	 *
	 * @param aN
	 *            puissance à appliquer. aN doit être dans [0..30].
	 * @return resultat de 2 puissance aN.
	 */
	private static int getPowerTwo(final int aN) {
		// Computed with Math.pow on doubles and truncated to int; exact for the 0 to 15 range that
		// iniPowerTwo uses.
		return new Double(Math.pow(2, aN)).intValue();
	}

	/**
	 * getResuNull.
	 *
	 * @param aTracer
	 *            ITracer
	 * @return CStructResu
	 */
	public static CStructResu getResuNull(final ITracer aTracer) {
		// Builds a new instance on each call, unlike the shared RESU_NULL.
		return new CStructResu(aTracer);
	}

	/**
	 * getResuNull.
	 *
	 * @param aTracer
	 *            ITracer
	 * @param aTraceThisResuOn
	 *            boolean
	 * @return CStructResu
	 */
	static CStructResu getResuNull(final ITracer aTracer, final boolean aTraceThisResuOn) {
		return new CStructResu(aTracer, aTraceThisResuOn);
	}

	/**
	 * Extract the resuTyp from a typed string.
	 *
	 * @param aValue
	 *            TDO^value exemple: 0^MEN00.
	 * @return resuTyp, or -1 if none.
	 */
	public static int getResuTypFromTypedString(final ITracer aTracer, final String aValue) {
		int wTdoNum;
		int wTypX3 = -1;

		// Reads the TDO in one of two ways. A single character before '^' is turned into a number
		// by subtracting '0', and a longer prefix is parsed as an integer, so both "7^x" and
		// "10^x" work. "10^abc" parses 10 and maps to X3TYP_CLOB. Text without '^' returns -1
		// without calling tdoNumToResuTyp.
		final int wPos = aValue.indexOf(SEPARATOR_TDO_DATA);
		if (wPos > -1) {
			// Recherche le type de donnees.
			wTdoNum = -1;
			// A single non-digit character such as 'A' gives 17 through the subtraction, which
			// tdoNumToResuTyp rejects with -1.
			if (wPos == 1) {
				wTdoNum = tdoCharToTdoNum(aValue.charAt(0));
			} else {
				String wTdoStr = null;
				try {
					wTdoStr = aValue.substring(0, wPos);
					wTdoNum = Integer.parseInt(wTdoStr);
				} catch (final Exception e) {
					if (aTracer.traceLevelFilter(1)) {
						final CTraceBuffer wTB = aTracer.popTraceBuffer();
						wTB.appendMethodName("getResuTypFromTypedString");
						wTB.appendDescr(LIB_BAD_TDO, wTdoStr);
						wTB.appendDescr(LIB_TYPEDVALUE, aValue);
						wTB.appendDescr(LIB_EXCEPTION, e.getLocalizedMessage());
						aTracer.trace(CStructResu.class, 1, wTB);
						aTracer.pushTraceBuffer(wTB);
					}
				}
			}
			// Only reached when a separator exists; a -1 from either path comes out as -1 after
			// tdoNumToResuTyp traces the bad TDO.
			wTypX3 = tdoNumToResuTyp(aTracer, wTdoNum);
		}
		return wTypX3;
	}

	/**
	 *
	 * Retourne la taille (le nombre d'octets) d'une donnée à types connus
	 * (calculé : Blob, Clob, Null) ou à suivre (par la data: Date, Char, Char
	 * utf16), ce typo étant inconnu à ce stade - int, byte, dcb, short).
	 *
	 * @param aStream
	 *            Buffer
	 * @param aOffset
	 *            Position in the stream
	 * @param aAvailable
	 *            Number of byte available à partir de cet offset
	 * @return SizeStru
	 */
	static int getStreamSize(final byte[] aStream, final int aOffset, final int aAvailable) {
		// Returns the whole serialized size, type and header bytes included, or -1 while
		// aAvailable is too small to read the size. Example: a STRU whose second byte is 3 needs 2
		// + (3 + 1) * 2 = 10 bytes.
		if (aAvailable < 1) {
			return -1;
		}
		// The type byte is compared as a signed byte; every type code is below 128, so the
		// comparisons hold.
		final int wX3Type = aStream[aOffset];

		int wSizeOfContent;
		if (wX3Type == X3TYP_NULL) {
			return 1 + LEN_OF_HEADER;
		}
		if (wX3Type == X3TYP_STRU) {
			// Les caractères en Unicode sont sur 2 bytes
			if (aAvailable < 2) {
				return -1;
			}
			final int wNbCar = CBytesFacilities.unsignedByteToInt(aStream[aOffset + 1]);
			// The count byte is read unsigned, and the formula reserves (count + 1) two-byte units
			// after the two leading bytes.
			return (1 + LEN_OF_HEADER) + (wNbCar + 1) * 2;
		}

		if ((wX3Type == X3TYP_CLOB) || (wX3Type == X3TYP_BLOB)) {
			if (aAvailable < 6) {
				return -1;
			}
			// The 4-byte size begins after the type and header bytes. A 100-byte blob gives 1 + 1
			// + 4 + 100 = 106, the same figure getSerializedLength computes.
			final int wNbBytes = CBytesFacilities.bytesToInt(aStream, aOffset + 2);
			return (1 + LEN_OF_HEADER + 4) + wNbBytes;
		}
		// Fixed-size types take their size from x3typeToLength, so INT gives 2 + 4 = 6. DCB has no
		// fixed size: the second byte, which serializeDCB writes as mantissa length plus one,
		// supplies it, so 12.5 stores 3 and totals 5.
		wSizeOfContent = x3typeToLength(wX3Type);
		if (wSizeOfContent == -1) {
			wSizeOfContent = aStream[aOffset + 1];
		}

		return (1 + LEN_OF_HEADER) + wSizeOfContent;
	}

	/**
	 * Retourne la liste des classes Java gérées (objets, scalaires et tableaux).
	 */
	public static Class<?>[] getX3AllJavaClasses() {
		// Returns the shared array itself, so callers must not modify it.
		return JAVACLASSES_ALL;
	}

	/** Retourne la liste des classes Java de base. */
	public static Class<?>[] getX3BaseJavaClasses() {
		return JAVACLASSES_BASE;
	}

	private static int indexOfFirstCharGreaterThan(final String aStr, final char aChar) {
		// Returns the first index whose char is above aChar, or -1 for null, empty or all-low
		// text. With ' ' as aChar this skips spaces, tabs, newlines and other control characters.
		int wMax = aStr != null ? aStr.length() : -1;
		for (int wPos = 0; wPos < wMax; wPos++) {
			if (aStr.charAt(wPos) > aChar)
				return wPos;
		}
		return -1;
	}

	private static int indexOfFirstNoStripableChar(final String aStr) {
		return indexOfFirstCharGreaterThan(aStr, ' ');
	}

	private static int[] iniPowerTwo() {
		// Runs during static initialization, before findBiggestPowerTwo can be called; fills 2^0
		// through 2^15.
		final int wMax = (MAX_POWERTWO + 1);
		final int[] wPowerTwo = new int[wMax];
		for (int wI = 0; wI < wMax; wI++) {
			wPowerTwo[wI] = getPowerTwo(wI);
		}
		return wPowerTwo;
	}

	private static Class<?>[] initX3Classes() {
		// Builds the list that isX3Type checks: the class x3TypeToJavaClass gives for each type,
		// CClob and CBlob, then the one-dimensional array class of each, made through
		// Array.newInstance. For BLOB that array class is byte[][].
		final ArrayList<Class<?>> wClasses = new ArrayList<Class<?>>();

		wClasses.add(x3TypeToJavaClass(X3TYP_LIBELLE));
		wClasses.add(x3TypeToJavaClass(X3TYP_SHORT));
		wClasses.add(x3TypeToJavaClass(X3TYP_INT));
		wClasses.add(x3TypeToJavaClass(X3TYP_DCB));
		wClasses.add(x3TypeToJavaClass(X3TYP_DATE));
		wClasses.add(x3TypeToJavaClass(X3TYP_STRU));

		wClasses.add(CClob.class);
		wClasses.add(x3TypeToJavaClass(X3TYP_BLOB));
		wClasses.add(CBlob.class);

		wClasses.add(Array.newInstance(x3TypeToJavaClass(X3TYP_LIBELLE), 0).getClass());
		wClasses.add(Array.newInstance(x3TypeToJavaClass(X3TYP_SHORT), 0).getClass());
		wClasses.add(Array.newInstance(x3TypeToJavaClass(X3TYP_INT), 0).getClass());
		wClasses.add(Array.newInstance(x3TypeToJavaClass(X3TYP_DCB), 0).getClass());
		wClasses.add(Array.newInstance(x3TypeToJavaClass(X3TYP_DATE), 0).getClass());
		wClasses.add(Array.newInstance(x3TypeToJavaClass(X3TYP_STRU), 0).getClass());

		wClasses.add(Array.newInstance(CClob.class, 0).getClass());
		wClasses.add(Array.newInstance(x3TypeToJavaClass(X3TYP_BLOB), 0).getClass());
		wClasses.add(Array.newInstance(CBlob.class, 0).getClass());

		return wClasses.toArray(new Class[0]);
	}

	/**
	 * isAcceptedObject.
	 *
	 * @param aValue
	 *            Object
	 * @return boolean
	 */
	static boolean isAcceptedObject(final Object aValue) {
		// Only these classes or their subclasses pass. Wrappers like Long, Double or Boolean must
		// first go through convertIn.
		return (aValue instanceof String) || (aValue instanceof Byte) || (aValue instanceof Date) || (aValue instanceof Short)
				|| (aValue instanceof Integer) || (aValue instanceof BigDecimal) || (aValue instanceof Calendar) || (aValue instanceof CClob)
				|| (aValue instanceof CBlob) || (aValue instanceof byte[]);
	}

	private static boolean isBlobImgBMP(final byte[] aBlobValue) {
		return CBytesFacilities.startWith(aBlobValue, HEADER_BMP);
	}

	private static boolean isBlobImgGif(final byte[] aBlobValue) {
		return CBytesFacilities.startWith(aBlobValue, HEADER_GIF);
	}

	private static boolean isBlobImgJpg(final byte[] aBlobValue) {
		return CBytesFacilities.startWith(aBlobValue, HEADER_JPEG);
	}

	private static boolean isBlobImgPng(final byte[] aBlobValue) {
		return CBytesFacilities.startWith(aBlobValue, HEADER_PNG);
	}

	private static boolean isBlobImgTiff(final byte[] aBlobValue) {
		// TIFF has two byte-order signatures, so either prefix counts.
		return CBytesFacilities.startWith(aBlobValue, HEADER_TIFF_PC) || CBytesFacilities.startWith(aBlobValue, HEADER_TIFF_MAC);
	}

	/**
	 * Indique si la valeur du blob désigne un fichier (préfixe FILE=).
	 *
	 * @param aBlobValue
	 *            String
	 * @return boolean
	 */
	public static boolean isBlobValueInFile(final String aBlobValue) {
		// Accepts null and is case-sensitive: only text starting exactly with FILE= counts as a
		// file reference.
		return (aBlobValue != null) && aBlobValue.startsWith(BLOB_PREFIX_FILE);
	}

	private static boolean isClassInClasses(final Class<?> aClass, final Class<?>... aClasses) {
		// Compares Class objects with equals, so a subclass does not match a listed superclass;
		// aClass must be non-null.
		for (int wI = 0, wMax = aClasses.length; wI < wMax; wI++) {
			if (aClass.equals(aClasses[wI])) {
				return true;
			}
		}
		return false;
	}

	/**
	 * isResuNullType.
	 *
	 * @param aType
	 *            int
	 * @return boolean
	 */
	public static boolean isResuNullType(final int aType) {
		return X3TYP_NULL == aType;
	}

	/** Retourne true si le format est TDO^value. */
	public static boolean isTdoTypedString(final String aTdoTypedString) {
		// True when the text contains at least one '^', wherever it sits; the TDO itself is not
		// checked here.
		return CStringFacilities.countChar(SEPARATOR_TDO_DATA, aTdoTypedString) > 0;
	}

	public static boolean isX3Primitive(final Class<?> aClass) {
		// Accepts the X3 classes, every Java primitive, and the wrappers and arrays that convertIn
		// can map. Byte[], Short[] and Integer[] already pass through isX3Type, which is why only
		// the other array types are listed below.
		if (isX3Type(aClass)) {
			return true;
		}
		if (aClass.isPrimitive()) {
			return true;
		}
		// Classes that are not arrays stop here, so the array checks below run only for arrays.
		if (!aClass.isArray()) {
			if (aClass.equals(Boolean.class)) {
				return true;
			}
			if (aClass.equals(Long.class)) {
				return true;
			}
			if (aClass.equals(Double.class)) {
				return true;
			}
			if (aClass.equals(Float.class)) {
				return true;
			}
			if (aClass.equals(Character.class)) {
				return true;
			}
			return false;
		}
		if (aClass.equals(boolean[].class)) {
			return true;
		}
		if (aClass.equals(Boolean[].class)) {
			return true;
		}
		if (aClass.equals(short[].class)) {
			return true;
		}
		if (aClass.equals(int[].class)) {
			return true;
		}
		if (aClass.equals(long[].class)) {
			return true;
		}
		if (aClass.equals(Long[].class)) {
			return true;
		}
		if (aClass.equals(double[].class)) {
			return true;
		}
		if (aClass.equals(float[].class)) {
			return true;
		}
		if (aClass.equals(Double[].class)) {
			return true;
		}
		if (aClass.equals(Float[].class)) {
			return true;
		}
		if (aClass.equals(char[].class)) {
			return true;
		}
		if (aClass.equals(Character[].class)) {
			return true;
		}
		return false;
	}

	/**
	 * Indique si le type aTyp, une fois l'offset de réponse retiré, correspond au
	 * type X3 donné.
	 *
	 * @param aX3Typ
	 *            Type X3.
	 * @param aTyp
	 *            Numero X3.
	 * @return boolean
	 */
	public static boolean isX3Typ(final int aX3Typ, final int aTyp) {
		// Strips the 0x100 response offset first, so isX3Typ(X3TYP_INT, 0x100 + 46) is true.
		return aX3Typ == toX3Typ(aTyp);
	}

	public static boolean isX3Type(final Class<?> aClass) {
		// Requires an exact class in X3CLASSES; subclasses of the listed types do not count as X3
		// types here.
		return isClassInClasses(aClass, X3CLASSES);
	}

	public static Class<?> javaClassToX3Class(final Class<?> aClass) {
		// Maps a handled Java class to the class the resu stores: long or Long gives Integer and
		// boolean gives Byte. An array of a handled element type gives the matching
		// one-dimensional array, e.g. double[] gives BigDecimal[]. An unhandled class maps to
		// X3TYP_NULL, for which x3TypeToJavaClass returns null.
		final int wX3Typ = javaClassToX3Typ(aClass);
		if (aClass.isArray() && (wX3Typ != X3TYP_NULL)) {
			return Array.newInstance(x3TypeToJavaClass(wX3Typ), 0).getClass();
		}
		return x3TypeToJavaClass(wX3Typ);
	}

	public static int javaClassToX3Typ(final Class<?> aClass) {

		// Scalars are checked first, then arrays. char and Character map to STRU and boolean to
		// LIBELLE, matching convertIn. byte[] is a single BLOB, so only byte[][] is an array of
		// blobs. Classes that match nothing, Object and Calendar among them, give X3TYP_NULL.
		if (isClassInClasses(aClass, String.class, Character.TYPE, Character.class)) {
			return X3TYP_STRU;
		}
		if (isClassInClasses(aClass, Integer.TYPE, Integer.class, Long.TYPE, Long.class)) {
			return X3TYP_INT;
		}
		if (isClassInClasses(aClass, Double.TYPE, Double.class, Float.TYPE, Float.class, BigDecimal.class)) {
			return X3TYP_DCB;
		}
		if (isClassInClasses(aClass, Date.class)) {
			return X3TYP_DATE;
		}
		if (isClassInClasses(aClass, Byte.TYPE, Byte.class, Boolean.TYPE, Boolean.class)) {
			return X3TYP_LIBELLE;
		}
		if (isClassInClasses(aClass, Short.TYPE, Short.class)) {
			return X3TYP_SHORT;
		}
		if (isClassInClasses(aClass, CClob.class)) {
			return X3TYP_CLOB;
		}
		if (isClassInClasses(aClass, byte[].class, CBlob.class)) {
			return X3TYP_BLOB;
		}

		if (isClassInClasses(aClass, String[].class, char[].class, Character[].class)) {
			return X3TYP_STRU;
		}
		if (isClassInClasses(aClass, int[].class, Integer[].class, long[].class, Long[].class)) {
			return X3TYP_INT;
		}
		if (isClassInClasses(aClass, double[].class, Double[].class, float[].class, Float[].class, BigDecimal[].class)) {
			return X3TYP_DCB;
		}
		if (isClassInClasses(aClass, Date[].class)) {
			return X3TYP_DATE;
		}
		if (isClassInClasses(aClass, Byte[].class, boolean[].class, Boolean[].class)) {
			return X3TYP_LIBELLE;
		}
		if (isClassInClasses(aClass, short[].class, Short[].class)) {
			return X3TYP_SHORT;
		}
		if (isClassInClasses(aClass, CClob[].class)) {
			return X3TYP_CLOB;
		}
		if (isClassInClasses(aClass, byte[][].class, CBlob[].class)) {
			return X3TYP_BLOB;
		}

		return X3TYP_NULL;
	}

	/**
	 * lengthToResuSize.
	 *
	 * @param aLength
	 *            int
	 * @return int
	 */
	public static int lengthToResuSize(final int aLength) {
		// Finds the smallest size n whose capacity resuSizeToLength(n) = 1024 * 2^n - 4 holds
		// aLength; the +4 mirrors that -4. 3000 gives 3004, coefficient 2 with a remainder, so
		// findBiggestPowerTwo returns 2 with capacity 4092. 1020 gives exactly 1024, coefficient 1
		// with no remainder, so 0 with capacity 1020.
		final int wCoef = (aLength + 0X04) / 0X400;
		// Lengths up to 1019 return here with size 0. This also keeps a zero coefficient away from
		// findBiggestPowerTwo, which would answer 15.
		if (wCoef == 0) {
			return 0X00;
		}
		final boolean wPlusGrand = ((aLength + 0X04) % 0X0400) > 0;
		return findBiggestPowerTwo(wCoef, wPlusGrand);
	}

	/**
	 * newResu.
	 *
	 * @param aTracer
	 *            ITracer
	 * @param aX3Typ
	 *            int
	 * @return CStructResu
	 * @throws Exception
	 *             if any.
	 */
	public static CStructResu newResu(final ITracer aTracer, final int aX3Typ) throws Exception {
		// Builds a resu holding the neutral value of each type: an empty blob or text, "0" for
		// numeric types, and DATE_ZERO, which setInternalValueDate stores as a null date.
		// X3TYP_NULL is built from "", and an unknown type throws a plain Exception.
		switch (aX3Typ) {
			case X3TYP_BLOB:
				return newResu(aTracer, aX3Typ, new byte[0]);
			case X3TYP_CLOB:
			case X3TYP_STRU:
				return newResu(aTracer, aX3Typ, "");
			case X3TYP_NULL:
				return newResu(aTracer, X3TYP_NULL, "");
			case X3TYP_LIBELLE:
			case X3TYP_SHORT:
			case X3TYP_INT:
			case X3TYP_DCB:
				return newResu(aTracer, aX3Typ, "0");
			case X3TYP_DATE:
				return newResu(aTracer, aX3Typ, DATE_ZERO);
			default:
				throw new Exception(CStringFacilities.toStringDescr(LIB_UNKNOWN_RESU_TYPE, aX3Typ));
			}
	}

	/**
	 * newResu.
	 *
	 * @param aTracer
	 *            ITracer
	 * @param aX3Typ
	 *            int
	 * @param aValue
	 *            byte[]
	 * @return CStructResu
	 * @throws Exception
	 *             if any.
	 */
	public static CStructResu newResu(final ITracer aTracer, final int aX3Typ, final byte[] aValue) throws Exception {
		// Construction never throws on bad input; it only records the problem in pDebugInfo. This
		// factory turns that record into a CCommException, so callers get a failure instead of a
		// partly set resu.
		final CStructResu wResu = new CStructResu(aTracer, aX3Typ, aValue);
		if (wResu.hasDebugInfo()) {
			throw new CCommException(57, wResu.getDebugInfo());
		}
		return wResu;
	}

	/**
	 * newResu.
	 *
	 * @param aTracer
	 *            ITracer
	 * @param aX3Typ
	 *            int
	 * @param aValue
	 *            String
	 * @return CStructResu
	 * @throws Exception
	 *             if any.
	 */
	public static CStructResu newResu(final ITracer aTracer, final int aX3Typ, final String aValue) throws Exception {
		// Same check as the byte[] variant. A STRU text over 255 characters, which
		// extractStrValueFronValue truncates with debug info, therefore throws here.
		final CStructResu wResu = new CStructResu(aTracer, aX3Typ, aValue);
		if (wResu.hasDebugInfo()) {
			throw new CCommException(57, wResu.getDebugInfo());
		}
		return wResu;
	}

	/**
	 * newResuNull.
	 *
	 * @param aTracer
	 *            ITracer
	 * @return CStructResu
	 */
	public static CStructResu newResuNull(final ITracer aTracer) {
		// Goes through setValue with X3TYP_NULL, so the mime becomes MIME_ADX_NULL. The
		// constructors that take no value keep MIME_ADX_UNKNOWN instead.
		return new CStructResu(aTracer, X3TYP_NULL, "");
	}

	/**
	 * objectBlobToLen.
	 *
	 * @param aValue
	 *            Object
	 * @return int
	 * @throws Exception
	 *             if any.
	 */
	private static int objectBlobToLen(final Object aValue) throws Exception {
		// Accepts only a CBlob or a byte[]; any other non-null object throws a CCommException that
		// names its class.
		int wLen = 0;
		Object wBlob = aValue;
		if (wBlob instanceof CBlob) {
			wLen = ((CBlob) wBlob).size();
		} else if (wBlob instanceof byte[]) {
			wLen = ((byte[]) wBlob).length;
		} else {
			final String wMess = String.format(MESS_CANTGETBLOBSIZE, wBlob.getClass().getName());
			throw new CCommException(57, wMess);
		}
		return wLen;
	}

	/**
	 * objectBlobToX3Size.
	 *
	 * @param aValue
	 *            Object
	 * @return int
	 * @throws Exception
	 *             if any.
	 */
	private static int objectBlobToX3Size(final Object aValue) throws Exception {
		int wLen = 0;
		// For an array the largest element decides the size, so blobs of 100 and 3000 bytes give
		// lengthToResuSize(3000) = 2.
		if (!aValue.getClass().isArray()) {
			wLen = objectBlobToLen(aValue);
		} else {
			for (int wI = 0, wMax = ((Object[]) aValue).length; wI < wMax; wI++) {
				wLen = Math.max(wLen, objectBlobToLen(((Object[]) aValue)[wI]));
			}
		}
		return lengthToResuSize(wLen);
	}

	/**
	 * objectClobToLen.
	 *
	 * @param aValue
	 *            Object
	 * @return int
	 * @throws Exception
	 *             if any.
	 */
	private static int objectClobToLen(final Object aValue) throws Exception {
		int wLen = 0;
		// Counts the chars of a CharSequence; any other non-null object throws a CCommException
		// that names its class.
		if (aValue instanceof CharSequence) {
			wLen = ((CharSequence) aValue).length();
		} else {
			final String wMess = String.format(MESS_CANTGETCLOBSIZE, aValue.getClass().getName());
			throw new CCommException(57, wMess);
		}
		return wLen;
	}

	/**
	 * objectClobToX3Size.
	 *
	 * @param aValue
	 *            Object
	 * @return int
	 * @throws Exception
	 *             if any.
	 */
	private static int objectClobToX3Size(final Object aValue) throws Exception {
		int wLen = 0;
		if (!aValue.getClass().isArray()) {
			wLen = objectClobToLen(aValue);
		} else {
			// For an array the longest element decides the size, as in objectBlobToX3Size.
			for (int wI = 0, wMax = ((CharSequence[]) aValue).length; wI < wMax; wI++) {
				wLen = Math.max(wLen, objectClobToLen(((CharSequence[]) aValue)[wI]));
			}
		}
		return lengthToResuSize(wLen);
	}

	/**
	 * objectInstToX3Size.
	 *
	 * @param aValue
	 *            Object
	 * @return int
	 * @throws Exception
	 *             if any.
	 */
	public static int objectInstToX3Size(final Object aValue) throws Exception {
		// Derives the type from the runtime class, so aValue must be non-null.
		return objectInstToX3Size(aValue, javaClassToX3Typ(aValue.getClass()));
	}

	/**
	 * objectInstToX3Size.
	 *
	 * @param aValue
	 *            Object
	 * @param aX3Typ
	 *            int
	 * @return int
	 * @throws Exception
	 *             if any.
	 */
	public static int objectInstToX3Size(final Object aValue, final int aX3Typ) throws Exception {
		// Only STRU, CLOB and BLOB have a size. STRU always reports LEN_OF_MAX_STRU, the two
		// large-object types report the lengthToResuSize exponent, and every other type reports 0.
		int wSize = 0;

		if (aX3Typ == X3TYP_STRU) {
			wSize = LEN_OF_MAX_STRU;
		} else if (aX3Typ == X3TYP_CLOB) {
			wSize = objectClobToX3Size(aValue);
		} else if (aX3Typ == X3TYP_BLOB) {
			wSize = objectBlobToX3Size(aValue);
		}
		return wSize;
	}

	/**
	 * Return the best X3 type for the object instance.
	 * 
	 * @param aValue
	 *            Object
	 * @return int
	 */
	public static int objectInstToX3Type(final Object aValue) {

		// Order matters for String: up to 250 characters is STRU and longer is CLOB, the same
		// split setValueWithObject uses. Classes not listed, such as Long or Boolean, give
		// X3TYP_NULL, so convertIn has to run first.
		if (aValue instanceof Byte) {
			return CStructResu.X3TYP_LIBELLE;
		}
		if (aValue instanceof Short) {
			return CStructResu.X3TYP_SHORT;
		}
		if (aValue instanceof Integer) {
			return CStructResu.X3TYP_INT;
		}
		if (aValue instanceof Date) {
			return CStructResu.X3TYP_DATE;
		}
		if (aValue instanceof BigDecimal) {
			return CStructResu.X3TYP_DCB;
		}
		if ((aValue instanceof String) && (((String) aValue).length() <= LEN_OF_MAX_STRU)) {
			return CStructResu.X3TYP_STRU;
		}
		if ((aValue instanceof String) || (aValue instanceof CClob)) {
			return CStructResu.X3TYP_CLOB;
		}
		if ((aValue instanceof byte[]) || (aValue instanceof CBlob)) {
			return CStructResu.X3TYP_BLOB;
		}
		return CStructResu.X3TYP_NULL;
	}

	/** Return the lenght of data, that it can contain. */
	public static int resuSizeToLength(final int aResuSize) {
		// Inverse of lengthToResuSize: size 0 holds 1020, size 2 holds 4092, and size 15 holds
		// 1024 * 32768 - 4 = 33554428.
		return (new Double((1024 * Math.pow(2, aResuSize)) - 4)).intValue();
	}

	private static boolean startsWithPrefix(final String aValue, final String aPrefix) {
		// Skips leading characters up to ' ' before comparing, so "  <html>" matches "<html". A
		// null value or prefix, a value shorter than the prefix, and all-blank text give false.
		// The second bound also requires at least one character after the prefix, so the bare text
		// "<html" does not match.
		final int wLen = aPrefix != null ? aPrefix.length() : -1;
		if ((wLen < 1) || (aValue == null) || (aValue.length() < wLen)) {
			return false;
		}
		int wStart = indexOfFirstNoStripableChar(aValue);
		if ((wStart < 0) || (wStart + wLen) > aValue.length() - 1) {
			return false;
		}
		return aPrefix.equals(aValue.substring(wStart, wStart + wLen));
	}

	private static int tdoCharToTdoNum(final char aTDO) {
		// Plain character arithmetic: '7' gives 7, while 'A' gives 17, which tdoNumToResuTyp
		// rejects.
		return aTDO - '0';
	}

	/** Give the CStruResu correspondance. */
	public static int tdoNumToResuTyp(final ITracer aTracer, final int aTDO) {

		// Unknown numbers are traced when a tracer is given and its level allows, and they return
		// -1, the X3TYP_UNKNOWN value that setValue later rejects.
		switch (aTDO) {
			case TDO_NULL:
				return X3TYP_NULL;
			case TDO_MENLOC:
				return X3TYP_INT;
			case TDO_SHORT:
				return X3TYP_SHORT;
			case TDO_INT:
				return X3TYP_INT;
			case TDO_DCB:
			case TDO_FLOT:
			case TDO_DECI:
				return X3TYP_DCB;
			case TDO_ALPHA:
				return X3TYP_STRU;
			case TDO_DATE:
				return X3TYP_DATE;
			case TDO_BLOB:
				return X3TYP_BLOB;
			case TDO_CLOB:
				return X3TYP_CLOB;
			default:
				if ((aTracer != null) && aTracer.traceLevelFilter(1)) {
					final CTraceBuffer wTB = aTracer.popTraceBuffer();
					wTB.appendMethodName(LIB_METHOD_TDO_TO_RESUTYP);
					wTB.appendDescr(LIB_BAD_TDO, aTDO);
					aTracer.trace(CStructResu.class, 1, wTB);
					aTracer.pushTraceBuffer(wTB);
				}
				return -1;
			}
	}

	public static int tdoNumToResuTyp(final ITracer aTracer, final String aTDO) {
		try {
			// Non-numeric text such as "x" raises NumberFormatException, which is traced and
			// mapped to -1 like an unknown number.
			return tdoNumToResuTyp(aTracer, Integer.parseInt(aTDO));
		} catch (final Exception e) {
			if ((aTracer != null) && aTracer.traceLevelFilter(1)) {
				final CTraceBuffer wTB = aTracer.popTraceBuffer();
				wTB.appendMethodName(LIB_METHOD_TDO_TO_RESUTYP);
				wTB.appendDescr(LIB_BAD_TDO, aTDO);
				wTB.appendDescr(e);
				aTracer.trace(CStructResu.class, 1, wTB);
				aTracer.pushTraceBuffer(wTB);
			}
			return -1;
		}
	}

	/**
	 * Converti le type x3 présent dans la réponse masquée, en Type x3. On enleve 0x100 de la réponse masquée.
	 */
	public static int toX3Typ(final int aTyp) {
		// Only values strictly above 0x100 lose the offset: 0x100 + 46 = 302 gives 46. 0x100
		// itself and smaller values come back unchanged.
		if (aTyp > OFFSET_FOR_RESUTYP) {
			return aTyp - OFFSET_FOR_RESUTYP;
		}
		return aTyp;
	}

	/** Rend le label x3 réduit. */
	public static String x3LabelToResuLabel(final String aX3Label) {
		// Maps the long labels to the short ones. Libelle yields the literal "LIB", not
		// LABEL_X3TYP_LIBELLE, and an unknown label yields null. aX3Label must be non-null.
		if (aX3Label.equals("Libelle")) {
			return "LIB";
		} else if (aX3Label.equals("Shortint")) {
			return LABEL_X3TYP_SHORT;
		} else if (aX3Label.equals("Integer")) {
			return LABEL_X3TYP_INT;
		} else if (aX3Label.equals("Decimal")) {
			return LABEL_X3TYP_DCB;
		} else if (aX3Label.equals("Date")) {
			return LABEL_X3TYP_DATE;
		} else if (aX3Label.equals("Char")) {
			return LABEL_X3TYP_STRU;
		} else if (aX3Label.equals("Clob")) {
			return LABEL_X3TYP_CLOB;
		} else if (aX3Label.equals("Blob")) {
			return LABEL_X3TYP_BLOB;
		} else {
			return null;
		}
	}

	/**
	 * Retourne la classe Java la plus appropriée.
	 * 
	 * @param aType
	 *            X3 type.
	 * @return classe appropriée.
	 */
	public static Class<?> x3TypeToJavaClass(final int aType) {

		// STRU and CLOB both map to String, so the class alone cannot tell them apart; NULL and
		// unknown types return null.
		switch (aType) {
			case X3TYP_LIBELLE:
				return Byte.class;
			case X3TYP_SHORT:
				return Short.class;
			case X3TYP_INT:
				return Integer.class;
			case X3TYP_DCB:
				return BigDecimal.class;
			case X3TYP_DATE:
				return Date.class;
			case X3TYP_STRU:
				return String.class;
			case X3TYP_BLOB:
				return byte[].class;
			case X3TYP_CLOB:
				return String.class;
			}
		return null;

	}

	/**
	 * For fixed types, gives the content size after the type and header bytes. -1 marks DCB, STRU,
	 * CLOB and BLOB, whose size getStreamSize reads from the stream.
	 */
	private static int x3typeToLength(final int aType) {
		int wLength;
		switch (aType) {
			case X3TYP_NULL:
				wLength = 0;
				break;
			case X3TYP_LIBELLE:
				wLength = 1;
				break;
			case X3TYP_SHORT:
				wLength = 2;
				break;
			case X3TYP_INT:
				wLength = 4;
				break;
			case X3TYP_DATE:
				wLength = 3;
				break;
			default:
				wLength = -1;
			}
		return wLength;
	}

	/**
	 * x3typeToString.
	 *
	 * @param aType
	 *            int
	 * @return String
	 */
	public static String x3typeToString(final int aType) {
		// An unknown code produces a descriptive text through toStringDescr, not
		// LABEL_X3TYP_UNKNOWN.
		String wS;
		switch (aType) {
			case X3TYP_NULL:
				wS = LABEL_X3TYP_NULL;
				break;
			case X3TYP_LIBELLE:
				wS = LABEL_X3TYP_LIBELLE;
				break;
			case X3TYP_SHORT:
				wS = LABEL_X3TYP_SHORT;
				break;
			case X3TYP_INT:
				wS = LABEL_X3TYP_INT;
				break;
			case X3TYP_DCB:
				wS = LABEL_X3TYP_DCB;
				break;
			case X3TYP_DATE:
				wS = LABEL_X3TYP_DATE;
				break;
			case X3TYP_STRU:
				wS = LABEL_X3TYP_STRU;
				break;
			case X3TYP_BLOB:
				wS = LABEL_X3TYP_BLOB;
				break;
			case X3TYP_CLOB:
				wS = LABEL_X3TYP_CLOB;
				break;
			default:
				wS = CStringFacilities.toStringDescr(LIB_UNKNOWN_RESU_TYPE, aType);
			}
		return wS;
	}

	/**
	 * Instance methods never null-check the tracer, so every constructor must receive a non-null
	 * one; the no-arg constructor supplies CTracerNull.
	 */
	ITracer pTracer;

	/**
	 * Gates the detailed per-value traces; error traces such as the one in traceNotValidTyp ignore
	 * it.
	 */
	private final boolean pTraceThisResuOn;

	/**
	 * The setValue overloads assign this before calling razValue, so the default mime follows the
	 * new type.
	 */
	private int pTypeX3;

	/**
	 * Only meaningful for BLOB. When set from a byte[] it holds the caller's array, not a copy, so
	 * later changes to that array show through.
	 */
	private byte[] pBlobValue = null;
	/**
	 * Raw signed byte for LIBELLE; equals compares this field, while pIntValue holds the number
	 * form.
	 */
	private byte pByteValue = (byte) 0;
	private Date pDateValue = null;

	/**
	 * Non-null when the last conversion failed or truncated its input. razValue clears it on each
	 * new setValue, and the Protected setters and newResu turn it into a CCommException.
	 */
	private String pDebugInfo = null;
	private BigDecimal pDecimalValue = null;

	/**
	 * Meaning depends on the type: the number for LIBELLE, SHORT and INT, days since the reference
	 * date for DATE, the truncated int for DCB, the byte count for BLOB, and the parsed number or
	 * -1 for STRU and CLOB.
	 */
	private int pIntValue = -1;

	/**
	 * Derived from the type for scalars and from the content for STRU, CLOB and BLOB; for BLOB it
	 * is also copied into pValue.
	 */
	private String pMimeType = MIME_ADX_UNKNOWN;

	/**
	 * Set only by the unserializers: the number of trailing zero mantissa bytes for DCB, and 2 for
	 * an empty STRU, 0 otherwise.
	 */
	private int pNbNullBytes = 0;
	/**
	 * Milliseconds of pDateValue: -1 before any value is set, and 0 after razValue or when the
	 * date is null.
	 */
	private long pTimeValue = -1;
	/**
	 * Length given to the stream constructor; it stays -1 for resus built any other way, which
	 * hasUnserializeLen reports.
	 */
	private int pUnserializeLen = -1;

	/**
	 * Text form of the value for every type except BLOB, where it holds the mime type instead of
	 * the data.
	 */
	private String pValue = null;

	/** Creates a new instance of CStructResu. */
	public CStructResu() {
		// Uses the shared null tracer, so trace calls need no null checks.
		this(CTracerNull.getInstance());
	}

	/**
	 * Constructeur : initialisation des attributs.
	 *
	 * @param aTracer
	 *            CTrace
	 */
	public CStructResu(final ITracer aTracer) {
		this(aTracer, true);
	}

	/**
	 * Constructeur : initialisation des attributs.
	 *
	 * @param aTracer
	 *            ITracer
	 * @param aTraceThisResuOn
	 *            boolean
	 */
	CStructResu(final ITracer aTracer, final boolean aTraceThisResuOn) {
		super();
		pTracer = aTracer;
		pTraceThisResuOn = aTraceThisResuOn;
		// Starts as X3TYP_NULL with the field defaults; the mime stays MIME_ADX_UNKNOWN because
		// razValue is not called.
		pTypeX3 = X3TYP_NULL;
	}

	/**
	 * Constructeur : initialisation des attributs.
	 *
	 * @param aTracer
	 *            ITracer
	 * @param aTraceThisResuOn
	 *            boolean
	 * @param aStream
	 *            byte[]
	 * @param aOffsetResu
	 *            int
	 * @param aResuLength
	 *            int
	 * @throws CCommException
	 *             if any.
	 */
	CStructResu(final ITracer aTracer, final boolean aTraceThisResuOn, final byte[] aStream, final int aOffsetResu, final int aResuLength)
			throws CCommException {
		super();
		pTracer = aTracer;
		pTraceThisResuOn = aTraceThisResuOn;
		// The byte at aOffsetResu is the type, and fixed-size values start two bytes later, after
		// the header byte. A type outside the switch leaves only pTypeX3 and pUnserializeLen set.
		pTypeX3 = aStream[aOffsetResu];

		pUnserializeLen = aResuLength;
		switch (pTypeX3) {
			case X3TYP_LIBELLE:
				// LIBELLE keeps the signed byte but exposes the unsigned number: a byte 0xC8 gives
				// pByteValue -56, pIntValue 200 and pValue "200".
				pByteValue = aStream[aOffsetResu + 2];
				pIntValue = CBytesFacilities.unsignedByteToInt(pByteValue);

				pValue = String.valueOf(pIntValue);
				break;
			case X3TYP_SHORT:
				pIntValue = CBytesFacilities.bytesToShort(aStream, aOffsetResu + 2);
				pValue = String.valueOf(pIntValue);
				break;
			case X3TYP_INT:
				pIntValue = CBytesFacilities.bytesToInt(aStream, aOffsetResu + 2);
				pValue = String.valueOf(pIntValue);
				break;
			case X3TYP_DCB:
				// unSerializeBlob throws a CCommException when the declared size exceeds the
				// stream, and that exception propagates out of this constructor.
				unSerializeDCB(aStream, aOffsetResu, aResuLength);
				break;
			case X3TYP_DATE:
				unSerializeDate(aStream, aOffsetResu, aResuLength);
				break;
			case X3TYP_STRU:
				unSerializeStrU(aStream, aOffsetResu, aResuLength);
				break;
			case X3TYP_CLOB:
				unSerializeClob(aStream, aOffsetResu, aResuLength);
				break;
			case X3TYP_BLOB:
				unSerializeBlob(aStream, aOffsetResu, aResuLength);
				break;
			}
		// Traces only when both this resu's own flag and the tracer's buffer mode are on.
		if (pTraceThisResuOn && pTracer.isTraceBufferOn()) {
			final CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendConstructorName();
			wTB.appendDescr(LIB_TYPE, pTypeX3, x3typeToString(pTypeX3));
			wTB.appendDescr("val", pValue);
			wTB.appendDescr("len", getValueLength());
			wTB.appendDescr(LIB_INT, pIntValue != -1 ? String.valueOf(pIntValue) : LIB_NO_VALUE);
			wTB.appendDescr(LIB_DCB, pDecimalValue != null ? String.valueOf(pDecimalValue) : LIB_NO_VALUE);
			wTB.appendDescr(LIB_TIME, pTimeValue != -1 ? String.valueOf(pTimeValue) : LIB_NO_VALUE);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}

	/**
	 * Construit la structResu avec un type et une valeur byte[].
	 *
	 * @param aTracer
	 *            ITracer
	 * @param aTraceThisResuOn
	 *            boolean
	 * @param aTypeX3
	 *            int
	 * @param aValue
	 *            byte[]
	 */
	public CStructResu(final ITracer aTracer, final boolean aTraceThisResuOn, final int aTypeX3, final byte[] aValue) {
		super();
		pTracer = aTracer;
		pTraceThisResuOn = aTraceThisResuOn;
		// The value constructors delegate to setValue, so a bad value leaves debug info instead of
		// throwing; newResu is the variant that raises it.
		setValue(aTypeX3, aValue);
	}

	/**
	 * Construit la structResu avec un type et une valeur int.
	 *
	 * @param aTracer
	 *            ITracer
	 * @param aTraceThisResuOn
	 *            boolean
	 * @param aTypeX3
	 *            int
	 * @param aValue
	 *            int
	 */
	CStructResu(final ITracer aTracer, final boolean aTraceThisResuOn, final int aTypeX3, final int aValue) {
		super();
		pTracer = aTracer;
		pTraceThisResuOn = aTraceThisResuOn;
		setValue(aTypeX3, aValue);
	}

	/**
	 * Construit la structResu avec un type et une valeur chaine.
	 *
	 * @param aTracer
	 *            ITracer
	 * @param aTraceThisResuOn
	 *            boolean
	 * @param aTypeX3
	 *            int
	 * @param aValue
	 *            String
	 */
	public CStructResu(final ITracer aTracer, final boolean aTraceThisResuOn, final int aTypeX3, final String aValue) {
		super();
		pTracer = aTracer;
		pTraceThisResuOn = aTraceThisResuOn;
		setValue(aTypeX3, aValue);
	}

	/**
	 * Construit la structResu à partir d'un objet Java.
	 *
	 * @param aTracer
	 *            ITracer
	 * @param aTraceThisResuOn
	 *            boolean
	 * @param aValue
	 *            Object
	 */
	CStructResu(final ITracer aTracer, final boolean aTraceThisResuOn, final Object aValue) {
		super();
		pTracer = aTracer;
		pTraceThisResuOn = aTraceThisResuOn;
		// setValueWithObject infers the type from the object's class.
		setValueWithObject(aValue);
	}

	/**
	 * Construit la structResu à partir d'une chaine TDO^valeur.
	 *
	 * @param aTracer
	 *            ITracer
	 * @param aTraceThisResuOn
	 *            boolean
	 * @param aTypedString
	 *            String
	 */
	CStructResu(final ITracer aTracer, final boolean aTraceThisResuOn, final String aTypedString) {
		super();
		pTracer = aTracer;
		pTraceThisResuOn = aTraceThisResuOn;
		// Parses the TDO^value form through setValueWithTypedString.
		setValueWithTypedString(aTypedString);
	}

	public CStructResu(final ITracer aTracer, final byte[] aStream) throws CCommException {
		// Reads the whole array as one resu starting at index 0.
		this(aTracer, true, aStream, 0, aStream.length);
	}

	/**
	 * Construit la structResu avec un type et une valeur byte[].
	 *
	 * @param aTracer
	 *            ITracer
	 * @param aTypeX3
	 *            int
	 * @param aValue
	 *            byte[]
	 */
	public CStructResu(final ITracer aTracer, final int aTypeX3, final byte[] aValue) {
		this(aTracer, true, aTypeX3, aValue);
	}

	/**
	 * Construit la structResu avec un type et une valeur int.
	 *
	 * @param aTracer
	 *            ITracer
	 * @param aTypeX3
	 *            int
	 * @param aValue
	 *            int
	 */
	public CStructResu(final ITracer aTracer, final int aTypeX3, final int aValue) {
		this(aTracer, true, aTypeX3, aValue);
	}

	/**
	 * Construit la structResu.
	 *
	 * @param aTracer
	 *            ITracer
	 * @param aTypeX3
	 *            int
	 * @param aValue
	 *            String
	 */
	public CStructResu(final ITracer aTracer, final int aTypeX3, final String aValue) {
		this(aTracer, true, aTypeX3, aValue);
	}

	/**
	 * Construit la structResu.
	 *
	 * @param aTracer
	 *            ITracer
	 * @param aValue
	 *            Object
	 */
	public CStructResu(final ITracer aTracer, final Object aValue) {
		this(aTracer, true, aValue);
	}

	/**
	 * Construit la structResu à partir d'une chaine TDO^valeur.
	 *
	 * @param aTracer
	 *            ITracer
	 * @param aTypedString
	 *            String
	 */
	public CStructResu(final ITracer aTracer, final String aTypedString) {
		this(aTracer, true, aTypedString);
	}

	/**
	 * addDescrFullInTB.
	 *
	 * @param aTB
	 *            CTraceBuffer
	 * @return CTraceBuffer
	 */
	public CTraceBuffer addDescrFullInTB(final CTraceBuffer aTB) {
		// Adds the numeric internals only when they hold something: pIntValue unless it is -1,
		// pDecimalValue unless it is null, and pTimeValue only when it is positive.
		addDescrInTB(aTB);

		if (pIntValue != -1) {
			aTB.appendDescr(LIB_INT, pIntValue);
		}
		if (pDecimalValue != null) {
			aTB.appendDescr(LIB_DCB, String.valueOf(pDecimalValue));
		}
		if (pTimeValue > 0) {
			aTB.appendDescr(LIB_TIME, pTimeValue);
		}

		return aTB;
	}

	/**
	 * addDescrInSB.
	 *
	 * @param aSB
	 *            StringBuilder
	 * @return StringBuilder
	 */
	@Override
	public StringBuilder addDescrInSB(final StringBuilder aSB) {
		// Debug info comes first, so a failed conversion shows at the start of the description.
		// The length is added only when the printed value was cut at 32 characters.
		if (hasDebugInfo()) {
			aSB.append(pDebugInfo).append(' ');
		}

		CStringFacilities.addInStringDescr(aSB, LIB_TYPE, String.valueOf(pTypeX3), x3typeToString(pTypeX3));
		CStringFacilities.addInStringDescr(aSB, "val", getTruncatedPrintableValue());
		if (isPrintableValueTruncated()) {
			CStringFacilities.addInStringDescr(aSB, "len", getValueLength());
		}

		return aSB;
	}

	/**
	 * append in the trace buffer, the data contained by the CStrucResu.
	 *
	 * @param aTB
	 *            CTraceBuffer
	 * @return CTraceBuffer
	 */
	@Override
	public CTraceBuffer addDescrInTB(final CTraceBuffer aTB) {
		aTB.appendDescr(LIB_TYPE, pTypeX3, x3typeToString(pTypeX3));
		aTB.appendDescr("val", getTruncatedPrintableValue());
		if (isPrintableValueTruncated()) {
			aTB.appendDescr("len", getValueLength());
		}

		return aTB;
	}

	/**
	 * Writes <resu typ="46,INT">value</resu>: the numeric type and its label go in the attribute,
	 * and pValue, escaped by stringToXmlValue, is the content.
	 */
	public StringBuilder addXmlViewInSB(final StringBuilder aSB) {
		aSB.append('<').append("resu");
		aSB.append(' ');
		aSB.append("typ");
		aSB.append('=');
		aSB.append('"');
		aSB.append(pTypeX3);
		aSB.append(',');
		aSB.append(x3typeToString(pTypeX3));
		aSB.append('"');
		aSB.append('>');
		aSB.append(CXmlFacilities.stringToXmlValue(pValue));
		aSB.append('<').append('/').append("resu").append('>');
		return aSB;
	}

	/**
	 * Change la valeur en conservant le type courant.
	 *
	 * @param aValue
	 *            Valeur sous la forme d'une chaine de caractère.
	 */
	public void changeValue(final String aValue) {
		// Re-runs the String setValue with the current type, so every derived field is recomputed;
		// a null value turns the resu into X3TYP_NULL.
		setValue(pTypeX3, aValue);
	}

	/**
	 * clone.
	 * 
	 * @return Object
	 */
	@Override
	public Object clone() {
		// Rebuilds through the constructors instead of copying fields. A blob passes the same byte
		// array, and every other type re-parses pValue, so derived fields and debug info come from
		// the text form.
		if (isBlob()) {
			return new CStructResu(pTracer, pTraceThisResuOn, pTypeX3, pBlobValue);
		}
		return new CStructResu(pTracer, pTraceThisResuOn, pTypeX3, pValue);
	}

	private boolean compareBlob(final byte[] aBlobValue) {
		// -1 stands for a null blob, so two null blobs are equal while a null and an empty array
		// are not. Otherwise the lengths must match and the bytes are compared one by one.
		final int wMax = getComparableBlobLength();

		if (aBlobValue == null) {
			if (wMax == -1) {
				return true;
			}
			return false;
		}

		if (wMax != aBlobValue.length) {
			return false;
		}

		for (int wI = 0; wI < wMax; wI++) {
			if ((pBlobValue[wI]) != (aBlobValue[wI])) {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean equals(final Object aObject) {

		boolean wResult = false;
		CStructResu wResu = null;

		if (aObject == null) {
			wResult = false;
		} else if (this == aObject) {
			wResult = true;
		} else if (!(aObject instanceof CStructResu)) {
			wResult = false;
		} else {
			wResu = (CStructResu) aObject;
			// Types must match first. NULL resus are always equal and DATE compares day counts.
			// DCB uses BigDecimal.equals, which also compares scale, so 12.5 and 12.50 differ.
			// STRU and CLOB compare pValue.
			if (pTypeX3 != wResu.pTypeX3) {
				wResult = false;
			} else {
				switch (pTypeX3) {
					case X3TYP_NULL:
						wResult = true;
						break;
					case X3TYP_LIBELLE:
						wResult = pByteValue == (wResu.pByteValue);
						break;
					case X3TYP_SHORT:
						wResult = pIntValue == (wResu.pIntValue);
						break;
					case X3TYP_INT:
					case X3TYP_DATE:
						wResult = pIntValue == (wResu.pIntValue);
						break;
					case X3TYP_DCB:
						wResult = (pDecimalValue).equals(wResu.pDecimalValue);
						break;
					case X3TYP_BLOB:
						wResult = compareBlob(wResu.getBytesValue());
						break;
					default:
						wResult = (pValue).equals(wResu.pValue);
					}
			}
		}
		return wResult;
	}

	/**
	 * equalsZero. La methode controle = 0. si X3_Int et si la valeur est différente de 0 => false
	 *
	 * @return boolean
	 */
	public boolean equalsZero() {

		// DATE counts as zero when pTimeValue equals the milliseconds of the reference date. Text
		// types count as zero only when pValue parses as the integer 0, so "0.0" and "" do not.
		boolean wResult = false;
		switch (pTypeX3) {
			case X3TYP_NULL:
				wResult = true;
				break;
			case X3TYP_LIBELLE:
				wResult = pByteValue == 0;
				break;
			case X3TYP_SHORT:
				wResult = pIntValue == 0;
				break;
			case X3TYP_INT:
				wResult = pIntValue == 0;
				break;
			case X3TYP_DCB:
				wResult = pDecimalValue.signum() == 0;
				break;
			case X3TYP_DATE:
				wResult = pTimeValue == CDateTimeFacilities.sIxvodexRefDate.getTime().getTime();
				break;
			case X3TYP_BLOB:
				wResult = (pBlobValue == null) || (pBlobValue.length == 0);
				break;
			default:
				try {
					wResult = Integer.parseInt(pValue) == 0;
				} catch (final Exception e) {
					wResult = false;
				}
		}
		// This trace checks isTraceDebugOn only, not pTraceThisResuOn.
		if (pTracer.isTraceDebugOn()) {
			final CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("equalsZero");
			wTB.appendDescr("Resu", this);
			wTB.appendDescr("result", wResult);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		return wResult;
	}

	/**
	 * Any parse failure, null included, gives -1, so the result cannot tell the text "-1" from
	 * non-numeric text.
	 */
	private int extractIntValueFronValue(final String aValue) {
		int wIntValue;
		try {
			wIntValue = Integer.parseInt(aValue);
		} catch (final Throwable e) {
			wIntValue = -1;
		}
		return wIntValue;
	}

	private String extractStrValueFronValue(final String aValue, final int aType) {
		// Only STRU is limited: a 300-character text is cut to its first 255 characters, and the
		// debug info records the original length. setValueWithObject sends anything over 250
		// characters to CLOB first, so this cut only affects explicit STRU setters.
		if ((aType == X3TYP_STRU) && (aValue.length() > 255)) {
			final String wMess = String.format(
					"CStrucResu can't accept the string value. The size of the value [%d characters] is longer than 255.", aValue.length());
			setDebugInfo(wMess);
			return aValue.substring(0, 255);
		}
		return aValue;
	}

	/** Returns the blob value with its mime type. */
	public CBlob geBlobValue() {
		// Wraps the internal array together with pValue, which holds the mime type for a blob.
		return new CBlob(pBlobValue, pValue);
	}

	private int getBlobLength() {
		// Null counts as 0 here, whereas getComparableBlobLength uses -1 to keep null distinct.
		return pBlobValue != null ? pBlobValue.length : 0;
	}

	/**
	 * getBytesValue.
	 *
	 * @return byte[]
	 */
	public byte[] getBytesValue() {
		return pBlobValue;
	}

	public String getCDataValue() {
		// Splits every "]]>" across two CDATA sections: "a]]>b" becomes
		// "a]]]]><![CDATA[>]]><![CDATA[b", so the text can go inside a CDATA section opened by the
		// caller.
		if (!hasCDataEndTag()) {
			return pValue;
		}
		return pValue.replace("]]>", "]]]]><![CDATA[>]]><![CDATA[");
	}

	/**
	 * getClobValue.
	 *
	 * @return CClob
	 */
	public CClob getClobValue() {
		return new CClob(pValue);
	}

	private int getComparableBlobLength() {
		return pBlobValue != null ? pBlobValue.length : -1;
	}

	/**
	 * getDateValue. extract the date's value
	 *
	 * @return Date
	 */
	Date getDateValue() {
		// Returns a copy, so callers cannot change the stored date; pDateValue must be non-null,
		// so check the type or isDateNull first.
		return (Date) pDateValue.clone();
	}

	/** Debug information. */
	public String getDebugInfo() {
		return pDebugInfo;
	}

	/**
	 * Gives the unscaled digits, with a leading '-' for negatives: 12.5 gives "125" and -12.5
	 * gives "-125".
	 */
	private String getDecimalUnscaledValue() {

		final BigDecimal wDS = pDecimalValue;
		return wDS.unscaledValue().toString();
	}

	/**
	 * getDecimalValue.
	 *
	 * @return Decimal
	 */
	public BigDecimal getDecimalValue() {
		return pDecimalValue;
	}

	/**
	 * getIntValue. extract the integer's valeur
	 *
	 * @return int
	 */
	public int getIntValue() {
		// -999 is the sentinel for types without an int form and for STRU text that is not an
		// integer. DCB and DATE return it too, although pIntValue holds a number for them.
		switch (pTypeX3) {
			case X3TYP_NULL:
				return 0;
			case X3TYP_LIBELLE:
			case X3TYP_SHORT:
			case X3TYP_INT:
				return pIntValue;
			case X3TYP_STRU:
				try {
					return Integer.parseInt(pValue);
				} catch (final Throwable e) {
					return -999;
				}
			default:
				return -999;
		}
	}

	/**
	 * get
	 * <p/>
	 * Only one object return by the Resu.
	 *
	 * @return Object
	 * @see com.ixvodex.x3.comm.protocol.CStructResu
	 */
	public Object getJavaValue() {
		// Returns the stored objects themselves, so the blob array and the Date are shared with
		// this resu, unlike getDateValue, which copies.
		switch (pTypeX3) {
			case X3TYP_NULL:
				return null;
			case X3TYP_LIBELLE:
				return Byte.valueOf(pByteValue);
			case X3TYP_SHORT:
				return new Short((short) pIntValue);
			case X3TYP_INT:
				return Integer.valueOf(pIntValue);
			case X3TYP_DCB:
				return pDecimalValue;
			case X3TYP_DATE:
				return pDateValue;
			case X3TYP_STRU:
			case X3TYP_CLOB:
				return pValue;
			case X3TYP_BLOB:
				return pBlobValue;
			default:
				return pValue;
		}
	}

	/**
	 * getXxValue.
	 *
	 * @param aClass
	 *            Class<?>
	 * @return Object
	 * @throws CCommException
	 *             if any.
	 */
	public Object getJavaValue(final Class<?> aClass) throws CCommException {
		// Reads the field for the requested class without checking the current type, so asking an
		// INT resu for a BigDecimal returns null. Only the nine classes listed are supported; any
		// other throws.
		if (String.class.equals(aClass))
			return pValue;
		if (Integer.class.equals(aClass))
			return pIntValue;
		if (Byte.class.equals(aClass))
			return pByteValue;
		if (Long.class.equals(aClass))
			return new Long(pIntValue);
		if (Date.class.equals(aClass))
			return pDateValue;
		if (BigDecimal.class.equals(aClass))
			return pDecimalValue;
		if (CClob.class.equals(aClass))
			return new CClob(pValue);
		if (CBlob.class.equals(aClass))
			return new CBlob(pBlobValue);
		if (byte[].class.equals(aClass))
			return pBlobValue;
		final String wMess = String.format(MESS_CANTGETJAVAVALUE, aClass.getName());
		throw new CCommException(57, wMess);
	}

	/** Return the string lengh */
	@Override
	public int getLengthOfDescr() {
		// Starting capacity for toStringDescr: 32 plus the value length.
		return LEN_OF_DESCR + (pValue != null ? pValue.length() : 0);
	}

	/** Give resu mime type (generaly no mime). */
	public String getMimeType() {
		return pMimeType;
	}

	int getNbNullBytes() {
		return pNbNullBytes;
	}

	/**
	 * getObjectValue.
	 *
	 * @return Object
	 */
	public Object getObjectValue() {
		// Differs from getJavaValue only in wrapping CLOB text in a new CClob.
		switch (pTypeX3) {
			case X3TYP_NULL:
				return null;
			case X3TYP_SHORT:
				return new Short((short) pIntValue);
			case X3TYP_INT:
				return pIntValue;
			case X3TYP_LIBELLE:
				return new Byte(pByteValue);
			case X3TYP_DCB:
				return pDecimalValue;
			case X3TYP_DATE:
				return pDateValue;
			case X3TYP_STRU:
				return pValue;
			case X3TYP_CLOB:
				return new CClob(pValue);
			case X3TYP_BLOB:
				return pBlobValue;
			default:
				return pValue;
		}
	}

	private String getPrintableValue() {
		// NULL prints as "null" and LIBELLE as ".x" followed by pIntValue, e.g. ".x200"; every
		// other type prints pValue.
		switch (pTypeX3) {
			case X3TYP_NULL:
				return NULL;
			case X3TYP_LIBELLE:
				return ".x" + pIntValue;
			default:
				return pValue;
		}
	}

	/**
	 * getResuTyp.
	 *
	 * @return int
	 */
	public int getResuTyp() {
		return pTypeX3;
	}

	/**
	 * One exponent byte plus the mantissa bytes: 12.5 needs 2 mantissa bytes, so 3, and
	 * getSerializedLength adds the type and header bytes for a total of 5.
	 */
	private int getSerializedDcbLength() {

		// Init données scale, expo, mantise
		final boolean wPositiv = pDecimalValue.signum() > -1;
		final String wUnScaledValue = getDecimalUnscaledValue();
		final int wScale = pDecimalValue.scale();
		final int wMantiseLength = getSerializedDcbMantiseLength(wUnScaledValue, wPositiv, wScale);
		final int wLen = wMantiseLength + 1;

		if (pTracer.traceLevelFilter(9)) {
			final CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("getSerializedDcbLength");
			wTB.appendDescr("SerializedLength", wLen);
			wTB.appendDescr("Positiv", wPositiv);
			wTB.appendDescr("UnScaledValue", wUnScaledValue);
			wTB.appendDescr("Scale", wScale);
			wTB.appendDescr("MantiseLength", wMantiseLength);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}

		return wLen;
	}

	/**
	 * Digits are paired into base-100 bytes aligned on the decimal point. With the sign dropped,
	 * 12.5 has 3 digits and exponent 3 - 1 = 2, so 3 / 2 = 1 byte plus one for the odd digit, 2
	 * bytes. The extra byte is added unless both the digit count and the exponent are even: 12.34
	 * needs exactly 2.
	 */
	private int getSerializedDcbMantiseLength(final String aUnScaledValue, final boolean aPositiv, final int aScale) {

		// Calcul required information
		int wNbDigit = aUnScaledValue.length();
		if (!aPositiv) {
			wNbDigit--;
		} // remove the minus sign
		final boolean wNbDigitPair = wNbDigit % 2 == 0;
		final int wExpo = wNbDigit - aScale;
		final boolean wExpoPair = (wExpo % 2) == 0;
		int wMantiseLen = wNbDigit / 2;

		if (!((wNbDigitPair && wExpoPair))) {
			wMantiseLen++;
		}
		return wMantiseLen;
	}

	/** Return the structResu length. */
	public int getSerializedLength() {

		// Each case counts the bytes serialize writes for that type: DATE is 1 + 1 + 3 = 5, INT is
		// 2 plus the int length, and BLOB is 6 plus the data.
		switch (pTypeX3) {
			case X3TYP_NULL:
				return 2;
			case X3TYP_LIBELLE:
				return 2 + CBytesFacilities.LEN_OF_BYTE;
			case X3TYP_SHORT:
				return 2 + CBytesFacilities.LEN_OF_SHORT;
			case X3TYP_DATE:
				return 5;
			case X3TYP_INT:
				return 2 + CBytesFacilities.LEN_OF_INT;
			case X3TYP_DCB:
				return 2 + getSerializedDcbLength();

			case X3TYP_STRU:
				// Adds one byte for the type to CNodeArgString's count for the UTF-16BE encoding.
				return LEN_OF_HEADER + CNodeArgString.getSerializedLengthUTF16BE(pTracer, pTraceThisResuOn, pValue);

			case X3TYP_CLOB:
				// CLOB counts UTF-8 bytes, the encoding serializeCLob writes, plus the type byte,
				// the header byte and the 4-byte length.
				return 1 + LEN_OF_HEADER + 4 + CNodeArgString.getStringLengthWhenUTF8(pTracer, pValue);

			case X3TYP_BLOB:
				return 1 + LEN_OF_HEADER + 4 + getBlobLength();

			default: // This should not happened
				// A type without a layout is traced as an error and given a length of 4.
				pTracer.trace(this, LIB_METHOD_GET_SERIALIZED_LEN, new CCommException(50, x3typeToString(pTypeX3)));
				return 4;
			}
	}

	/**
	 * getTruncatedPrintableValue.
	 *
	 * @return String
	 */
	String getTruncatedPrintableValue() {
		// Values longer than 32 characters keep their first 32 followed by "..."; a null value
		// prints as "null".
		String wValue = getPrintableValue();
		if (wValue != null) {
			return wValue.length() > 32 ? wValue.substring(0, 32) + "..." : wValue;
		}
		return NULL;
	}

	int getUnserializeLen() {
		return pUnserializeLen;
	}

	/**
	 * getValue.
	 *
	 * @return String
	 */
	public String getValue() {
		return pValue;
	}

	public int getValueLength() {
		// A non-empty blob reports its byte count. Every other resu reports the length of pValue,
		// so an empty blob reports the length of its mime text, and a null pValue gives -1.
		if (hasBlobValue()) {
			return getBlobLength();
		}
		return pValue != null ? pValue.length() : -1;
	}

	public String getXmlValue() {
		return addXmlViewInSB(new StringBuilder(256)).toString();
	}

	public boolean hasBlobValue() {
		// True only for a BLOB with at least one byte.
		return isBlob() && (pBlobValue != null) && (pBlobValue.length > 0);
	}

	private boolean hasCDataEndTag() {
		return (pValue != null) && (pValue.indexOf("]]>") > -1);
	}

	public boolean hasClobValue() {
		return isClob() && (pValue != null);
	}

	/* Is there any debug information to transmit ? */
	public boolean hasDebugInfo() {
		return pDebugInfo != null;
	}

	/* Avec le mode unserialize on connaît la longueur de la question. */
	boolean hasUnserializeLen() {
		return pUnserializeLen != -1;
	}

	/** Check if value is different from 0 to know if field must be send object. */
	public boolean hasValue() {
		// Zero-like values count as absent. Numeric types need a non-zero value, DATE a non-zero
		// day count, text a non-empty string and a blob at least one byte. NULL and unknown types
		// never have a value.
		switch (pTypeX3) {
			case X3TYP_LIBELLE:
				return pByteValue != 0;
			case X3TYP_SHORT:
				return pIntValue != 0;
			case X3TYP_INT:
				return pIntValue != 0;
			case X3TYP_DCB:
				// compareTo ignores scale, so 0.00 also counts as having no value.
				return (pDecimalValue != null) && (pDecimalValue.compareTo(new BigDecimal(0)) != 0);
			case X3TYP_DATE:
				return pIntValue != 0;
			case X3TYP_STRU:
			case X3TYP_CLOB:
				return (pValue != null) && (pValue.length() > 0);
			case X3TYP_BLOB:
				return hasBlobValue();
			default:
				return false;
			}
	}

	/** Indique si le CResu est un Blob. */
	public boolean isBlob() {
		return pTypeX3 == X3TYP_BLOB;
	}

	/** Indique si le CResu est un Clob. */
	public boolean isClob() {
		return pTypeX3 == X3TYP_CLOB;
	}

	/** Returns true if resu contains a date. */
	public boolean isDate() {
		return pTypeX3 == X3TYP_DATE;
	}

	/**
	 * Indique si la StruResu est de type Date et contient une valeur nulle.
	 *
	 * @return boolean
	 */
	public boolean isDateNull() {
		// A date is null when its day count is 0, which setInternalValueDate sets for empty text,
		// DATE_ZERO and text it cannot parse.
		return isDate() && (pIntValue == 0);
	}

	/** Returns true if resu contains a DCB. */
	public boolean isDCB() {
		return pTypeX3 == X3TYP_DCB;
	}

	/** Indicate if it is an integer. */
	public boolean isInt() {
		return pTypeX3 == X3TYP_INT;
	}

	/**
	 * Indique si la StruResu est accessible en get.
	 *
	 * @return boolean
	 */
	public boolean isNotNullResu() {
		return pTypeX3 != X3TYP_NULL;
	}

	public boolean isNull() {
		return pTypeX3 == X3TYP_NULL;
	}

	/** Return true if resu contains a number. */
	public boolean isNum() {
		return isDCB() || isInt() || isShort();
	}

	private boolean isPrintableValueTruncated() {
		// Uses the same 32-character threshold as getTruncatedPrintableValue, so the two always
		// agree.
		final String wValue = getPrintableValue();
		return wValue != null ? wValue.length() > 32 : false;
	}

	/**
	 * Indique si le resu contient un short.
	 *
	 * @return boolean
	 */
	public boolean isShort() {
		return pTypeX3 == X3TYP_SHORT;
	}

	/** Check if resu contains a string. */
	public boolean isStru() {
		return pTypeX3 == X3TYP_STRU;
	}

	/**
	 * razDebugInfo.
	 *
	 */
	public void razDebugInfo() {
		setDebugInfo(null);
	}

	private void razValue() {
		// Resets every value field but not the type, derives the default mime from the current
		// pTypeX3 and clears the debug info. The setValue overloads therefore assign pTypeX3
		// before calling this.
		pBlobValue = null;
		pByteValue = 0;
		pIntValue = 0;
		pDateValue = null;
		pTimeValue = 0;
		pDecimalValue = null;
		pValue = null;
		pMimeType = calcMimeType(pTypeX3);

		razDebugInfo();
	}

	/** Transform a CStructResu X3 into serial stream. */
	public int serialize(final byte[] aStream, int aOffset) {

		// Writes the type byte first, then a header byte and the content, and returns the offset
		// just past the last byte written, so resus can be packed back to back. aStream needs room
		// for getSerializedLength bytes from aOffset.
		aOffset = CBytesFacilities.appendByteInBuffer(aStream, aOffset, pTypeX3);

		switch (pTypeX3) {
			case X3TYP_NULL:
				// A null value is just the type byte and a zero header, 2 bytes in all.
				return CBytesFacilities.appendByteInBuffer(aStream, aOffset, 0x00);
			case X3TYP_LIBELLE:
				// Fixed-size scalars write a zero header byte and then their value; the reader
				// skips that byte by starting at offset + 2.
				aOffset = CBytesFacilities.appendByteInBuffer(aStream, aOffset, 0x00);
				return CBytesFacilities.appendByteInBuffer(aStream, aOffset, pByteValue);
			case X3TYP_SHORT:
				aOffset = CBytesFacilities.appendByteInBuffer(aStream, aOffset, 0x00);
				return CBytesFacilities.appendShortInBuffer(aStream, aOffset, pIntValue);
			case X3TYP_INT:
				aOffset = CBytesFacilities.appendByteInBuffer(aStream, aOffset, 0x00);
				return CBytesFacilities.appendIntInBuffer(aStream, aOffset, pIntValue);

			case X3TYP_STRU:
				// STRU writes no header byte here; CNodeArgString writes the encoded text right
				// after the type byte.
				return CNodeArgString.serializeStringUTF16BE(pTracer, pTraceThisResuOn, aStream, aOffset, pValue);

			case X3TYP_BLOB:
				return serializeBLob(aStream, aOffset);

			case X3TYP_DATE:
				return serializeDate(aStream, aOffset);

			case X3TYP_CLOB:
				return serializeCLob(aStream, aOffset);

			case X3TYP_DCB:
				return serializeDCB(aStream, aOffset);

			default: // Attention cette meth n'est pas adaptée aux autres types X3
				pTracer.trace(this, LIB_METHOD_SERIALIZE, new CCommException(50, x3typeToString(pTypeX3)));
				// An unknown type leaves only its type byte in the stream.
				return aOffset;
			}
	}

	private int serializeBLob(final byte[] aStream, int aOffset) {
		// Header byte 4 announces the 4-byte size that follows. The size is written even for an
		// empty or null blob, then the bytes if there are any, which is the layout unSerializeBlob
		// reads.
		aOffset = CBytesFacilities.appendByteInBuffer(aStream, aOffset, 0x04);
		aOffset = CBytesFacilities.appendIntInBuffer(aStream, aOffset, getBlobLength());
		if (hasBlobValue()) {
			aOffset = CBytesFacilities.appendBytesInBuffer(aStream, aOffset, pBlobValue);
		}
		return aOffset;
	}

	private int serializeCLob(final byte[] aStream, int aOffset) {

		// Same layout as a blob: header 4, then a 4-byte UTF-8 byte count, then the bytes, so "é"
		// counts as 2 bytes.
		aOffset = CBytesFacilities.appendByteInBuffer(aStream, aOffset, 0x04);

		// Sérialization de la String via utf8
		byte[] wByteValue = null;
		try {
			wByteValue = pValue.getBytes("UTF-8");
		} catch (final Throwable e) {
			// If encoding fails, pValue itself is replaced by the exception description and sent
			// in the platform charset, so the resu's value changes as a side effect.
			pValue = CException.eMiniInString(e);
			wByteValue = pValue.getBytes();
		}

		aOffset = CBytesFacilities.appendIntInBuffer(aStream, aOffset, wByteValue.length);
		return CBytesFacilities.appendBytesInBuffer(aStream, aOffset, wByteValue);
	}

	/**
	 * Transformation de la DateValue en réponse sur 3 octets.
	 *
	 * @param aStream
	 *            Buffer
	 * @param aOffset
	 *            int
	 * @return Offset
	 * @exception IllegalArgumentException
	 *                if the buffer = null
	 */
	private int serializeDate(final byte[] aStream, int aOffset) {
		// The header byte is 3, the number of day-count bytes that follow.
		aOffset = CBytesFacilities.appendByteInBuffer(aStream, aOffset, LEN_OF_DATE);

		// pIntValue contient déjà le nombre de jours depuis la date de référence.
		return appendThreeBytesInBuffer(aStream, aOffset, pIntValue);
	}

	/**
	 * Transforme une StrucDCB en restre sérialisé.
	 *
	 * @param aStream
	 *            sérialisation buffer
	 * @param aOffset
	 *            position in the buffer
	 * @return nouvel offset
	 */
	private int serializeDCB(final byte[] aStream, int aOffset) {
		// Init données scale, expo, mantise
		String wUnScaledValue = getDecimalUnscaledValue();
		// Worked example for 12.5: unscaled "125", scale 1, positive, mantissa length 2. After the
		// sign is stripped, 3 digits and exponent 2 give one base-100 digit before the point.
		final boolean wPositif = pDecimalValue.signum() > -1;
		final int wScale = pDecimalValue.scale();
		final int wMantiseLen = getSerializedDcbMantiseLength(wUnScaledValue, wPositif, wScale);

		if (!wPositif) {
			wUnScaledValue = wUnScaledValue.substring(1); // remove -
		}

		// Calcul required information
		int wNbDigit = wUnScaledValue.length();
		// From here on the digits are the unsigned ones, so a negative value is encoded from its
		// magnitude.
		final boolean wNbDigitPair = wNbDigit % 2 == 0;
		final int wExpo = wNbDigit - wScale;
		final boolean wExpoPair = (wExpo % 2) == 0;
		// The power counts base-100 digits before the point: half the decimal exponent, rounded up
		// when the exponent is positive and odd, so exponent 3 gives 2. For a negative exponent,
		// integer division truncates toward zero, so -1 gives 0.
		int wPower = wExpo / 2;
		if ((wExpo > 0) && !wExpoPair) {
			wPower++;
		}

		if (pTraceThisResuOn && pTracer.traceLevelFilter(10)) {
			final CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("serializeDCB");
			wTB.appendDescr("Positif", wPositif);
			wTB.appendDescr("Scale", pDecimalValue.scale());
			wTB.appendDescr("UnScaledValue", wUnScaledValue);
			wTB.appendDescr("NbDigit", wNbDigit);
			wTB.appendDescr("NbDigitPair", wNbDigitPair);
			wTB.appendDescr("Expo", wExpo);
			wTB.appendDescr("ExpoPair", wExpoPair);
			wTB.appendDescr("Power", wPower);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}

		// Add one zero if odd length and posible decimal and not 0
		if (((!wNbDigitPair || !wExpoPair)) && (pDecimalValue.scale() > 0)) {
			wUnScaledValue += '0';
			wNbDigit++;
		}

		if (pTraceThisResuOn && pTracer.traceLevelFilter(10)) {
			final CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("serializeDCB");
			wTB.appendDescr("UnScaledValue", wUnScaledValue);
			wTB.appendDescr("NbDigit", wNbDigit);
			wTB.appendDescr("StreamLen", wMantiseLen);
			wTB.appendDescr("AddOneZero", ((!wNbDigitPair || !wExpoPair)) && (pDecimalValue.scale() > 0));
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}

		// Main serialisation loop
		final byte[] wStream = new byte[wMantiseLen];
		// wStream receives exactly wMantiseLen bytes. The loop below fills it from the digit text,
		// and the sign step then rewrites it in place.
		int wStreamPos = 0;
		int wPos = 0;

		// The first chunk has two digits when the exponent is even and one digit when it is odd,
		// which keeps the pairs aligned on the decimal point. "1250" splits as 12|50, while 1.5,
		// padded to "150", splits as 1|50.
		int wPosEnd = wExpoPair ? (wPos + 2) : (wPos + 1);
		while (wPosEnd <= wNbDigit) {
			final String wCent = wUnScaledValue.substring(wPos, wPosEnd);
			// Each chunk becomes one base-100 byte from 0 to 99.
			wStream[wStreamPos] = (byte) (Integer.parseInt(wCent));

			if (pTraceThisResuOn && pTracer.traceLevelFilter(10)) {
				final CTraceBuffer wTB = pTracer.popTraceBuffer();
				wTB.appendMethodName("serializeDCB");
				wTB.appendDescr("Pos", wPos);
				wTB.appendDescr("PosEnd", wPosEnd);
				wTB.appendDescr("Cent", wCent);
				wTB.appendDescr("Cent", CBytesFacilities.byteBufferBin2Hexa(wStream, wStreamPos, 1));
				pTracer.trace(this, 9, wTB);
				pTracer.pushTraceBuffer(wTB);
			}

			wPos = wPosEnd;
			wPosEnd += 2;
			wStreamPos++;
		}

		// Sign and add header
		final int wDcbStreamSize = wStream.length + 1; // 1 for expo
		if (wPositif) {
			// A positive number stores 0x40 + power with the high bit set, so power 1 gives 0xC1.
			// unSerializeDCB reads the high bit as the sign and subtracts 64 from the low seven
			// bits.
			wPower += 0x40;
			wPower += 0x80;
		}
		else {
			// A negative number stores 0x3F - power and complements the mantissa: each byte
			// becomes 99 minus itself, and the last becomes 100 minus itself. -12.5 therefore
			// gives exponent 0x3E and bytes 87, 50, and the reader undoes both steps.
			wPower = 0x3F - wPower;
			// Change each digit
			for (wPos = 0; wPos < (wMantiseLen - 1); wPos++) {
				wStream[wPos] = (byte) (0x63 - wStream[wPos]);
			}
			wStream[wPos] = (byte) (0x64 - wStream[wPos]); // last byte more 1
		}

		if (pTraceThisResuOn && pTracer.traceLevelFilter(10)) {
			final CTraceBuffer wTB = pTracer.popTraceBuffer();

			wTB.appendMethodName("serializeDCB");
			wTB.appendDescr("DcbStreamSize", CBytesFacilities.byte2Hexa((byte) wDcbStreamSize));
			wTB.appendDescr(LIB_EXPO, CBytesFacilities.byte2Hexa((byte) wExpo));
			wTB.appendDescr(LIB_MANTISE_LEN, wStream.length);
			pTracer.trace(this, 9, wTB);

			wTB.delete();
			wTB.appendMethodName("serializeDCB");
			wTB.appendDescr(LIB_MANTISE, CBytesFacilities.byteBufferBin2Hexa(wStream, 0, wStream.length));
			pTracer.trace(this, 9, wTB);

			wTB.delete();
			wTB.appendMethodName("serializeDCB");
			wTB.appendDescr(LIB_MANTISE, CBytesFacilities.byteBufferBin2Decimal(wStream, 0, wStream.length));
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}

		// Serialisation of the static DCB elements.
		aOffset = CBytesFacilities.appendByteInBuffer(aStream, aOffset, wDcbStreamSize);
		aOffset = CBytesFacilities.appendByteInBuffer(aStream, aOffset, wPower);
		aOffset = CBytesFacilities.appendBytesInBuffer(aStream, aOffset, wStream);

		return aOffset;
	}

	public void setBlobValue(final byte[] aValue) {
		setValue(X3TYP_BLOB, aValue);
	}

	public void setBlobValue(final CBlob aValue) {
		setValue(X3TYP_BLOB, aValue);
	}

	/**
	 * Add error information.
	 *
	 * @param aDebugInfo
	 *            Debug information.
	 */
	public void setDebugInfo(final String aDebugInfo) {
		// Overwrites any earlier message; null clears it, which is what razDebugInfo does.
		pDebugInfo = aDebugInfo;
	}

	private void setInternalValueBlob(final int aBlobValue) {

		// Stores the int as a blob of CBytesFacilities.LEN_OF_INT bytes through appendIntInBuffer,
		// keeps the number in pIntValue and sets pValue to octet-stream.
		pIntValue = aBlobValue;
		pBlobValue = new byte[CBytesFacilities.LEN_OF_INT];

		try {
			CBytesFacilities.appendIntInBuffer(pBlobValue, 0, aBlobValue);
			pValue = MIME_APP_STREAM;
		} catch (final Exception e) {
			pValue = "Can't set Blob value with [" + aBlobValue + "]. " + CStringFacilities.getClasseName(e.getClass());
			setDebugInfo(pValue);
		}
	}

	/**
	 * set BlobValue.
	 *
	 * @param aBlobValue
	 *            the blob value
	 */
	private void setInternalValueBlob(final String aBlobValue) {
		// setValue has already turned a null string into the NULL type, so aBlobValue is non-null
		// here. Text starting with EMPTY leaves the blob null.
		if (isBlobValueInFile(aBlobValue)) {
			setInternalValueBlobFile(aBlobValue);
		} else if (!aBlobValue.startsWith(BLOB_PREFIX_EMPTY)) {
			setInternalValueBlobText(aBlobValue);
		}
	}

	/** set BlobValue as a path file. */
	private void setInternalValueBlobFile(final String aBlobValue) {
		// Extract the file path from the BlobValue
		final String aFielPath = ((aBlobValue != null) && (aBlobValue.length() > BLOB_PREFIX_FILE.length())) ? aBlobValue.substring(BLOB_PREFIX_FILE.length())
				: aBlobValue;

		// The path is whatever follows FILE=; the bare text FILE= is not longer than the prefix
		// and is used unchanged as the path.
		if (pTraceThisResuOn && pTracer.traceLevelFilter(1)) {
			final CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_SETBLOBFILE);
			wTB.appendDescr(LIB_DATEADX, aFielPath);
			pTracer.trace(this, 1, wTB);
			pTracer.pushTraceBuffer(wTB);
		}

		// pIntValue is -1 for file blobs, unlike byte[] blobs, where it holds the length.
		pIntValue = -1;
		try {
			pBlobValue = CFileFacilities.getFileData(aFielPath);
			pMimeType = calcMimeType(pBlobValue);
		} catch (final Throwable e) {
			pTracer.trace(this, LIB_METHOD_SETBLOBFILE, e);
			final String wMess = "Can't set Blob value with the file path [" + aFielPath + "]. " + CStringFacilities.getClasseName(e.getClass());
			pTracer.trace(this, 1, wMess);
			pBlobValue = wMess.getBytes();
			pMimeType = MIME_TEXT_PLAIN;
			setDebugInfo(wMess);
		}

		// As for every blob, pValue carries the mime type, not the data.
		pValue = pMimeType;
	}

	/** set BlobValue as a normal text. */
	private void setInternalValueBlobText(final String aBlobValue) {

		// Text is stored as its UTF-8 bytes, and the mime is guessed from the text prefixes, so
		// text starting with "<?xml" becomes text/xml. pIntValue keeps the text's integer value,
		// or -1.
		pIntValue = extractIntValueFronValue(aBlobValue);
		try {
			pBlobValue = aBlobValue.getBytes("UTF-8");
			pMimeType = calcMimeType(aBlobValue);
		} catch (final Throwable e) {
			final String aBlobValuebis = "Can't set Blob value with [" + aBlobValue + "]. " + CStringFacilities.getClasseName(e.getClass());
			pBlobValue = aBlobValuebis.getBytes();
			pMimeType = MIME_TEXT_PLAIN;
			setDebugInfo(aBlobValuebis);
		}

		pValue = pMimeType;
	}

	/**
	 * setInternalValueDate.
	 *
	 * @param aDateValue
	 *            int
	 */
	private void setInternalValueDate(final int aDateValue) {
		// The number is converted to text and takes the same yyyyMMdd parsing path. 0 becomes "0",
		// which is not treated as empty and fails that parse.
		final String wDateValue = String.valueOf(aDateValue);
		setInternalValueDate(wDateValue);
	}

	private void setInternalValueDate(final String aDateValue) {

		// Empty text or DATE_ZERO means no date: day count 0, no Date, and pValue normalized to
		// DATE_ZERO.
		if ((aDateValue == null) || (aDateValue.length() == 0) || DATE_ZERO.equals(aDateValue)) {
			pIntValue = 0;
			pDateValue = null;
			pTimeValue = 0;
			pValue = DATE_ZERO;
			if (pTraceThisResuOn && pTracer.isTraceDebugOn()) {
				final CTraceBuffer wTB = pTracer.popTraceBuffer();
				wTB.appendMethodName(LIB_METHOD_SET_INTERNAL_VALUE_DATE);
				wTB.appendDescr("SET WITH DATE NULL", aDateValue);
				wTB.appendDescr(LIB_DATEADX, aDateValue);
				wTB.appendDescr(LIB_NB_DAYS, pIntValue);
				wTB.appendDescr(LIB_DATE, "null");
				wTB.appendDescr(LIB_VALUE, pValue);
				pTracer.trace(this, 9, wTB);
				pTracer.pushTraceBuffer(wTB);
			}

			return;
		}

		try {
			// Fixed positions: characters 0-3 are the year, 4-5 the month and the rest the day.
			// The calendar month is zero-based, hence the - 1 below.
			final int wYear = Integer.parseInt(aDateValue.substring(0, 4));
			final int wMonth = Integer.parseInt(aDateValue.substring(4, 6));
			final int wDay = Integer.parseInt(aDateValue.substring(6));
			final GregorianCalendar wCalendar = new GregorianCalendar();
			wCalendar.set(wYear, wMonth - 1, wDay, 0, 0, 0);
			// The stored day count is relative to the reference date of CDateTimeFacilities;
			// serializeDate writes it as three bytes.
			pIntValue = CDateTimeFacilities.getNbDaysSinceIxvodexRef(wCalendar);
			pDateValue = wCalendar.getTime();
			pTimeValue = pDateValue.getTime();
			pValue = aDateValue;
		} catch (final Throwable e) {
			// Malformed text keeps its raw form in pValue for display, while the date fields are
			// zeroed and the debug info records the failure.
			final StringBuilder wSB = new StringBuilder();
			wSB.append("Can't set R\u00e9suDate with the value [");
			wSB.append(aDateValue);
			wSB.append("]. This data does'nt match the rought format YYYYMMDD. ");
			wSB.append(CStringFacilities.getClasseName(e.getClass()));
			wSB.append(' ');
			wSB.append(e.getMessage());
			setDebugInfo(wSB.toString());
			if (pTracer.isTraceDebugOn()) {
				CTraceBuffer wTB = pTracer.popTraceBuffer();
				wTB.appendMethodName(LIB_METHOD_SET_INTERNAL_VALUE_DATE);
				wTB.append(getDebugInfo());
				wTB.appendDescr(LIB_NB_DAYS, pIntValue);
				wTB.appendDescr(LIB_DATE, pDateValue != null ? String.valueOf(pDateValue.getTime()) : "not available");
				pTracer.trace(this, 9, wTB);
				pTracer.pushTraceBuffer(wTB);
			}

			pIntValue = 0;
			pDateValue = null;
			pTimeValue = 0;
			pValue = aDateValue;
		}
	}

	/**
	 * An int becomes an exact BigDecimal with scale 0.
	 */
	private void setInternalValueDcb(final int aDcbValue) {
		pDateValue = null;
		pTimeValue = 0;
		pDecimalValue = new BigDecimal(aDcbValue);
		pIntValue = pDecimalValue.intValue();
		pValue = String.valueOf(aDcbValue);
	}

	private void setInternalValueDcb(final String aDcbValue) {
		pDateValue = null;
		pTimeValue = 0;
		try {
			// Empty text is taken as zero. Any zero, "0.00" included, is then printed as "0",
			// although pDecimalValue keeps its scale.
			if (aDcbValue.length() > 0) {
				pDecimalValue = new BigDecimal(aDcbValue);
				pIntValue = pDecimalValue.intValue();
			} else { // Chaine vide : valeur 0.
				pDecimalValue = BIGDECIMAL_ZERO;
				pIntValue = 0;
			}
			pValue = pDecimalValue.compareTo(BIGDECIMAL_ZERO) == 0 ? "0" : pDecimalValue.toString();
		} catch (final Exception e) {
			pDecimalValue = new BigDecimal(-1);
			pIntValue = -1;
			pValue = "Can't set DCB value with [" + aDcbValue + "]. " + CStringFacilities.getClasseName(e.getClass());
			setDebugInfo(pValue);
		}
	}

	public void setIntValue(final int aValue) {
		setValue(X3TYP_INT, aValue);
	}

	public void setIntValue(final String aValue) {
		setValue(X3TYP_INT, aValue);
	}

	/**
	 * The short widens to int and goes through setValue(int, int).
	 */
	public void setSthortValue(final short aValue) {
		setValue(X3TYP_SHORT, aValue);
	}

	public void setSthortValue(final String aValue) {
		setValue(X3TYP_SHORT, aValue);
	}

	public void setStruValue(final String aValue) {
		setValue(X3TYP_STRU, aValue);
	}

	/**
	 * setValue. Set value if the PU parameter is BLOB.
	 *
	 * @param aTypeX3
	 *            int
	 * @param aValue
	 *            byte[]
	 */
	public void setValue(final int aTypeX3, final byte[] aValue) {

		// Only BLOB accepts bytes. For any other type the new type is still assigned, the values
		// stay cleared by razValue, and the rejection is traced.
		pTypeX3 = aTypeX3;
		razValue();
		switch (pTypeX3) {
			case X3TYP_BLOB:
				// pIntValue holds the length, or -1 for a null array; the array is kept by
				// reference.
				pIntValue = aValue != null ? aValue.length : -1;
				pBlobValue = aValue;
				pMimeType = aValue != null ? calcMimeType(aValue) : MIME_APP_STREAM;
				pValue = pMimeType;
				break;
			case X3TYP_NULL:
			case X3TYP_UNKNOWN:
			case X3TYP_CLOB:
			case X3TYP_DATE:
			case X3TYP_DCB:
			case X3TYP_INT:
			case X3TYP_LIBELLE:
			case X3TYP_SHORT:
			case X3TYP_STRU:
			default:
				traceNotValidTyp(aTypeX3, SETVALUE_BYTES);
			}
	}

	/**
	 * setValue.
	 *
	 * @param aTypeX3
	 *            int
	 * @param aBlob
	 *            CBlob
	 */
	public void setValue(final int aTypeX3, final CBlob aBlob) {
		// aBlob must be non-null; its bytes, size and mime become the blob's own.
		pTypeX3 = aTypeX3;
		razValue();
		switch (pTypeX3) {
			case X3TYP_BLOB:
				pIntValue = aBlob.size();
				pBlobValue = aBlob.getValue();
				pMimeType = aBlob.getMime();
				pValue = pMimeType;
				break;
			case X3TYP_NULL:
			case X3TYP_UNKNOWN:
			case X3TYP_CLOB:
			case X3TYP_DATE:
			case X3TYP_DCB:
			case X3TYP_INT:
			case X3TYP_LIBELLE:
			case X3TYP_SHORT:
			case X3TYP_STRU:
			default:
				traceNotValidTyp(aTypeX3, SETVALUE_BLOB);
			}
	}

	/**
	 * Sets the value of the CStruResu from an int, according to the given type.
	 *
	 * @param aTypeX3
	 *            int
	 * @param aValue
	 *            int
	 */
	public void setValue(final int aTypeX3, final int aValue) {

		pTypeX3 = aTypeX3;
		razValue();
		switch (pTypeX3) {
			case X3TYP_NULL:
				break;
			case X3TYP_LIBELLE:
				// LIBELLE keeps only the low 8 bits in pByteValue and falls through, so pIntValue
				// and pValue keep the full number: 300 stores byte 44 with pIntValue 300 and
				// pValue "300".
				pByteValue = (byte) (aValue & 0xff);
			case X3TYP_SHORT:
			case X3TYP_INT:
			case X3TYP_STRU:
			case X3TYP_CLOB:
				// STRU and CLOB store the number as text.
				pIntValue = aValue;
				pValue = String.valueOf(aValue);
				break;
			case X3TYP_DCB:
				setInternalValueDcb(aValue);
				break;
			case X3TYP_DATE:
				setInternalValueDate(aValue);
				break;

			case X3TYP_BLOB:
				setInternalValueBlob(aValue);
				break;
			case X3TYP_UNKNOWN:
			default:
				traceNotValidTyp(aTypeX3, SETVALUE_INT);
			}
	}

	/**
	 * Sets the value of the CStruResu from a string, according to the given type.
	 *
	 * @param aTypeX3
	 *            Resutype.
	 * @param aValue
	 *            Valeur sous la forme d'une chaine de caractère.
	 */
	public void setValue(final int aTypeX3, final String aValue) {

		// A null value forces X3TYP_NULL, whatever type was asked for.
		if (aValue == null) {
			pTypeX3 = X3TYP_NULL;
		} else {
			pTypeX3 = aTypeX3;
		}
		razValue();
		switch (pTypeX3) {
			case X3TYP_NULL:
				break;
			case X3TYP_LIBELLE:
				try {
					// Byte.parseByte accepts only -128 to 127, so "200" fails here.
					pByteValue = Byte.parseByte(aValue); // Will be get back by getIntValue
					pValue = aValue;
				} catch (final Throwable e) {
					pByteValue = -1;
					pIntValue = -1;

					final String wMess = String.format(
							"CStrucResu can't accept the string value. The the value [%s] does'nt contain a byte value. %s.", aValue,
							e.getClass().getSimpleName());
					pValue = wMess;
					setDebugInfo(pValue);
				}
				// Falls through into the SHORT and INT branch, which parses the same text as an
				// int and overwrites pIntValue, pValue and, on failure, the message.
				pIntValue = pByteValue;
			case X3TYP_SHORT:
			case X3TYP_INT:
				try {
					pIntValue = Integer.parseInt(aValue);
					pValue = aValue;
				} catch (final Throwable e) {
					pIntValue = -1;
					final String wMess = String.format(
							"CStrucResu can't accept the string value. The the value [%s] does'nt contain a int value. %s.", aValue,
							e.getClass().getSimpleName());
					pValue = wMess;
					setDebugInfo(pValue);
				}
				break;
			case X3TYP_DCB:
				setInternalValueDcb(aValue);
				break;
			case X3TYP_DATE:
				setInternalValueDate(aValue);
				break;

			case X3TYP_CLOB:
			case X3TYP_STRU:
				// Order matters: pValue is truncated first and pIntValue is parsed from it, while
				// the mime is guessed from the untruncated text.
				pValue = extractStrValueFronValue(aValue, pTypeX3);
				pIntValue = extractIntValueFronValue(pValue);

				pMimeType = calcMimeType(aValue);
				break;
			case X3TYP_BLOB:
				setInternalValueBlob(aValue);
				break;
			case X3TYP_UNKNOWN:
			default:
				// An unknown type, including the -1 from a bad typed string, is reported through
				// traceNotValidTyp together with the rejected text.
				final StringBuilder wSB = new StringBuilder();
				CStringFacilities.addInStringDescr(wSB, LIB_TYPE, x3typeToString(pTypeX3));
				CStringFacilities.addInStringDescr(wSB, LIB_TYPEDVALUE, aValue);
				traceNotValidTyp(aTypeX3, wSB.toString());
			}
	}

	public void setValue(final String aValue) {
		// Keeps the current type, so a resu that is still X3TYP_NULL stays null whatever text is
		// given.
		setValue(pTypeX3, aValue);
	}

	public void setValueProtected(final int aTypeX3, final String aValue) throws CCommException {
		// Behaves like setValue but raises any recorded conversion problem as a CCommException;
		// the resu keeps the partly set state.
		setValue(aTypeX3, aValue);
		if (hasDebugInfo()) {
			throw new CCommException(57, getDebugInfo());
		}
	}

	/** Le pTypeX3 de la Structresu sera determiné à partir du datatype de la chose. */
	public void setValueWithObject(final Object aValue) {
		final Object wValue = aValue;
		// Values are cleared before the type is known, so razValue derives the mime from the
		// previous type; each branch below then sets its own mime, except the null branch.
		razValue();

		// A null or the shared RESU_NULL instance makes this resu null; other CStructResu objects
		// are copied through setValueWithResu.
		if ((wValue == null) || (wValue == RESU_NULL)) {
			pTypeX3 = X3TYP_NULL;
		} else if (wValue instanceof Byte) {
			pTypeX3 = X3TYP_LIBELLE;
			pMimeType = calcMimeType(pTypeX3);
			pBlobValue = null;
			pByteValue = ((Byte) wValue).byteValue();
			// pIntValue is the unsigned value while pValue is the signed text: byte -1 gives 255
			// and "-1".
			pIntValue = CBytesFacilities.unsignedByteToInt(pByteValue);
			pDateValue = null;
			pTimeValue = 0;
			pDecimalValue = null;
			pValue = String.valueOf(pByteValue);
		} else if (wValue instanceof Short) {
			pTypeX3 = X3TYP_SHORT;
			pMimeType = calcMimeType(pTypeX3);
			pBlobValue = null;
			pByteValue = 0;
			pIntValue = ((Short) wValue).intValue();
			pDateValue = null;
			pTimeValue = 0;
			pDecimalValue = null;
			pValue = String.valueOf(pIntValue);
		} else if (wValue instanceof Integer) {
			pTypeX3 = X3TYP_INT;
			pMimeType = calcMimeType(pTypeX3);
			pBlobValue = null;
			pByteValue = 0;
			pIntValue = ((Integer) wValue).intValue();
			pDateValue = null;
			pTimeValue = 0;
			pDecimalValue = null;
			pValue = String.valueOf(pIntValue);
		} else if (wValue instanceof Double) {
			pTypeX3 = X3TYP_DCB;
			pMimeType = calcMimeType(pTypeX3);
			pBlobValue = null;
			pByteValue = 0;
			pDateValue = null;
			pTimeValue = 0;
			// BigDecimal.valueOf uses the double's shortest decimal text, so 0.1 stays 0.1.
			pDecimalValue = BigDecimal.valueOf(((Double) wValue).doubleValue());
			pIntValue = pDecimalValue.intValue();
			pValue = pDecimalValue.compareTo(BIGDECIMAL_ZERO) == 0 ? "0" : String.valueOf(pDecimalValue);
		} else if (wValue instanceof BigDecimal) {
			pTypeX3 = X3TYP_DCB;
			pMimeType = calcMimeType(pTypeX3);
			pBlobValue = null;
			pByteValue = 0;
			pDateValue = null;
			pTimeValue = 0;
			pDecimalValue = (BigDecimal) wValue;
			pIntValue = pDecimalValue.intValue();
			pValue = pDecimalValue.compareTo(BIGDECIMAL_ZERO) == 0 ? "0" : String.valueOf(pDecimalValue);
		} else if (wValue instanceof Date) {
			pTypeX3 = X3TYP_DATE;
			pMimeType = calcMimeType(pTypeX3);
			pBlobValue = null;
			pByteValue = 0;
			pDateValue = (Date) wValue;
			pTimeValue = pDateValue.getTime();
			final GregorianCalendar wCalendar = new GregorianCalendar();
			wCalendar.setTime(pDateValue);
			// The day count is computed from the calendar so that serializeDate can write it;
			// pValue is the eight-digit text.
			pIntValue = CDateTimeFacilities.getNbDaysSinceIxvodexRef(wCalendar);
			pValue = CStringFacilities.time2StringAAAAMMJJ(pDateValue.getTime());
		} else if (wValue instanceof CClob) {
			pTypeX3 = X3TYP_CLOB;
			pBlobValue = null;
			pByteValue = (byte) 0;
			pValue = ((CClob) wValue).getValue();
			pMimeType = calcMimeType(pValue);
			pIntValue = extractIntValueFronValue(pValue);
			pDateValue = null;
			pTimeValue = 0;
			pDecimalValue = null;
		} else if ((wValue instanceof String) && (((String) wValue).length() > LEN_OF_MAX_STRU)) {
			// Chaine trop longue pour une STRU : Clob.
			pTypeX3 = X3TYP_CLOB;
			pBlobValue = null;
			pByteValue = (byte) 0;
			pValue = (String) wValue;
			pMimeType = calcMimeType(pValue, MIME_TEXT_PLAIN);
			pIntValue = extractIntValueFronValue(pValue);
			pDateValue = null;
			pTimeValue = 0;
			pDecimalValue = null;
		} else if (wValue instanceof String) {
			pTypeX3 = X3TYP_STRU;
			pBlobValue = null;
			pByteValue = (byte) 0;
			// Strings that reach here have at most 250 characters, so the 255-character cut never
			// applies; the default mime is MIME_ADX_STRU.
			pValue = extractStrValueFronValue((String) wValue, X3TYP_STRU);
			pMimeType = calcMimeType(pValue, MIME_ADX_STRU);
			pIntValue = extractIntValueFronValue(pValue);
			pDateValue = null;
			pTimeValue = 0;
			pDecimalValue = null;
		} else if (wValue instanceof CBlob) {
			pTypeX3 = X3TYP_BLOB;
			pBlobValue = ((CBlob) wValue).getValue();
			pByteValue = (byte) 0;
			pIntValue = ((CBlob) wValue).size();
			pDateValue = null;
			pTimeValue = 0;
			pDecimalValue = null;
			pMimeType = ((CBlob) wValue).getMime();
			pValue = pMimeType;
		} else if (wValue instanceof byte[]) {
			pTypeX3 = X3TYP_BLOB;
			pBlobValue = (byte[]) wValue;
			pByteValue = (byte) 0;
			pIntValue = ((byte[]) wValue).length;
			pDateValue = null;
			pTimeValue = 0;
			pDecimalValue = null;
			pMimeType = calcMimeType(pBlobValue);
			pValue = pMimeType;
		} else if (wValue instanceof CStructResu) {
			// A CStructResu argument is copied field by field, not wrapped.
			setValueWithResu((CStructResu) wValue);
		} else {
			// Any other class, Long or Float for instance, leaves pTypeX3 as it was with its
			// values cleared. It is only traced when call tracing is on, and no debug info is set,
			// so setValueWithObjectProtected does not throw for it.
			if (pTracer.isTraceCallsOn()) {
				final String wMess = CStringFacilities.sprintf(MESS_CLASS_NOT_CAST, wValue.getClass().getName());
				pTracer.trace(this, LIB_METHOD_SETVALUE_WITH_OBJ, new ClassCastException(wMess));
			}
		}
		return;
	}

	public void setValueWithObjectProtected(final Object aValue) throws CCommException {
		setValueWithObject(aValue);
		if (hasDebugInfo()) {
			throw new CCommException(57, getDebugInfo());
		}
	}

	/** Copies the type and the values of another CStructResu. */
	public void setValueWithResu(final CStructResu aResu) {

		// Copies the type and all value fields but not the tracing flag, and pDebugInfo is left as
		// it was. The Date is cloned, while the blob array and the BigDecimal are shared with
		// aResu.
		pTypeX3 = aResu.pTypeX3;

		switch (pTypeX3) {
			case X3TYP_NULL:
				// A null source clears the values through razValue.
				razValue();
				break;
			case X3TYP_LIBELLE:
			case X3TYP_SHORT:
			case X3TYP_INT:
			case X3TYP_DCB:
			case X3TYP_DATE:
			case X3TYP_STRU:
			case X3TYP_BLOB:
			case X3TYP_CLOB:
				pByteValue = aResu.pByteValue;
				pIntValue = aResu.pIntValue;
				pDateValue = (aResu.pDateValue != null) ? aResu.getDateValue() : null;
				pTimeValue = aResu.pTimeValue;
				pDecimalValue = aResu.pDecimalValue;
				pValue = aResu.pValue;
				pBlobValue = aResu.pBlobValue;
				pMimeType = aResu.pMimeType;
				break;
			case X3TYP_UNKNOWN:
			default:
				// An unknown type is only traced; pTypeX3 has already been copied.
				pTracer.trace(this, LIB_METHOD_SETVALUE_WITH_RESU, new CCommException(50, aResu.toStringDescr()));
			}
	}

	/**
	 * setValueWithTypedString.
	 *
	 * @param aValue
	 *            String
	 */
	public void setValueWithTypedString(final String aValue) {

		// Recherche le type si Mime ou null: extrait les données.
		String wValue = aValue;
		// Example "7^ABC" gives type STRU and data "ABC". A TDO of 0, or a separator at the very
		// end, gives empty data. When no type is found, -1 and the whole text go to setValue,
		// which rejects them.
		int wTypX3 = getResuTypFromTypedString(pTracer, aValue);
		if (wTypX3 != -1) {
			final int wPos = wValue.indexOf(SEPARATOR_TDO_DATA);
			if (wPos > -1) {
				final char wTDO = wValue.charAt(0);
				// For a one-character TDO the type is recomputed from that character, which gives
				// the same result as getResuTypFromTypedString.
				if (wPos == 1) {
					wTypX3 = tdoCharToResuTyp(wTDO);
				}
				// NULL resus, and text ending with the separator, get "" as data.
				if ((wTypX3 != X3TYP_NULL) && (wPos + 1 != wValue.length())) {
					wValue = wValue.substring(wPos + 1);
				} else {
					wValue = "";
				}
			}
		}
		setValue(wTypX3, wValue);

		return;
	}

	int tdoCharToResuTyp(char aTDO) {
		// Uses this resu's tracer when an unknown TDO has to be traced.
		final int wTDONum = tdoCharToTdoNum(aTDO);
		return tdoNumToResuTyp(pTracer, wTDONum);
	}

	public Element toDomElement(Document aDom) {
		// A blob is written as Base64 inside a CDATA section, with mime and byte-size attributes.
		// Any other type writes getValue as CDATA, adds a mime attribute only for CLOB, and gives
		// getValueLength as the size.
		Element wResuElmt = aDom.createElement("resu");
		wResuElmt.setAttribute("typ", x3typeToString(pTypeX3));

		if (isBlob()) {
			CBlob wBlob = geBlobValue();
			wResuElmt.appendChild(aDom.createCDATASection(wBlob.getValueBase64()));
			wResuElmt.setAttribute("mime", wBlob.getMime());
			wResuElmt.setAttribute("size", String.valueOf(wBlob.size()));
		} else {
			wResuElmt.appendChild(aDom.createCDATASection(getValue()));

			if (isClob())
				wResuElmt.setAttribute("mime", getMimeType());

			wResuElmt.setAttribute("size", String.valueOf(getValueLength()));
		}

		return wResuElmt;
	}

	/** Overload the IDescriber method. */
	@Override
	public String toStringDescr() {
		return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
	}

	/** Return description for log. */
	public String toStringDescrFull() {
		return addDescrFullInTB(new CTraceBuffer(getLengthOfDescr())).toString();
	}

	private void traceNotValidTyp(final int aTypeX3, final String aInfo) {
		// The debug info is set only inside this check. With call tracing off, an invalid type
		// leaves no debug info, and newResu or setValueProtected will not throw.
		if (pTracer.isTraceCallsOn()) {
			final StringBuilder wSB = new StringBuilder();
			wSB.append(String.format(NOT_VALID_TYP, x3typeToString(aTypeX3)));
			wSB.append(' ');
			wSB.append(aInfo);
			final String wMessage = wSB.toString();
			setDebugInfo(wMessage);
			final CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_SETVALUE);
			wTB.append(wMessage);
			wTB.appendThrowableDescr(new CCommException(50, wMessage));
			pTracer.trace(this, 1, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}

	/** Reads a blob (4-byte size followed by the bytes) from the stream. */
	void unSerializeBlob(final byte[] aStream, final int aResuOffset, final int aResuLength) throws CCommException {
		// Layout: type byte, header byte, the 4-byte size at offset + 2 and the data from offset +
		// 6. A 20-byte stream read at offset 0 has 14 bytes available, so a declared size of 20
		// throws.
		final int wOffsetSize = aResuOffset + 2;
		final int wNbBytes = CBytesFacilities.bytesToInt(aStream, wOffsetSize);
		final int wOffsetBlob = wOffsetSize + 4;
		// The size is checked before copying, so a corrupt size is rejected with a CCommException;
		// a zero or negative size gives an empty blob.
		if ((wNbBytes > 0) && (wNbBytes > aStream.length - wOffsetBlob)) {
			throw new CCommException(57, String.format("The blob size [%d] exceeds the available stream length [%d]", wNbBytes,
					Math.max(0, aStream.length - wOffsetBlob)));
		}
		int wBlobLength = 0;
		if (wNbBytes > 0) {
			wBlobLength = wNbBytes;

			// Remplissage du Blob
			pBlobValue = new byte[wBlobLength];
			System.arraycopy(aStream, wOffsetBlob, pBlobValue, 0, wBlobLength);

			// The mime is guessed from the data's leading bytes and mirrored into pValue.
			pMimeType = calcMimeType(pBlobValue);
			pValue = pMimeType;
		}

		else { // Memory Blob vide
			pBlobValue = new byte[0];
			pMimeType = MIME_APP_STREAM;
			pValue = pMimeType;
		}

	}

	/**
	 * unSerializeClob.
	 *
	 * @param aStream
	 *            byte[]
	 * @param aOffset
	 *            int
	 * @param aResuLength
	 *            int
	 * @throws CCommException
	 *             if any.
	 */
	void unSerializeClob(final byte[] aStream, final int aOffset, final int aResuLength) throws CCommException {

		// Same layout as a blob: the 4-byte byte count at offset + 2 and UTF-8 data from offset +
		// 6. An out-of-range count makes the String constructor throw, and the catch below turns
		// that into the exception text.
		final int wOffsetClob = aOffset + 6;

		// On récupére la taille de la Clob
		final int wNbBytes = CBytesFacilities.bytesToInt(aStream, aOffset + 2);
		if (pTraceThisResuOn && pTracer.isTraceDebugOn()) {
			final CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_UNSERIALIZE_CLOB);
			wTB.appendDescr(LIB_OFFSET, aOffset);
			wTB.appendDescr(LIB_LENGTH, aResuLength);
			wTB.appendDescr(LIB_OFFSET_CLOB, wOffsetClob);
			wTB.appendDescr(LIB_NB_BYTES, wNbBytes);
			if (pTracer.traceLevelFilter(10)) {
				wTB.append('\n');
				wTB.appendDescr("ClobBuffer", CBytesFacilities.byteBufferBin2Hexa(aStream, aOffset, aResuLength));
			}
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}

		// Récupération de la valeur de la clob
		try {
			pValue = new String(aStream, wOffsetClob, wNbBytes, "UTF-8");
			pMimeType = calcMimeType(pValue);
		} catch (final Throwable e) {
			// Decoding errors do not propagate: the value becomes the exception text and the mime
			// becomes text/plain.
			pTracer.trace(this, LIB_METHOD_UNSERIALIZE_CLOB, e);
			pValue = CException.eInString(e);
			pMimeType = MIME_TEXT_PLAIN;
		}

		if (pTraceThisResuOn && pTracer.isTraceBufferOn()) {
			final CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_UNSERIALIZE_CLOB);
			wTB.append('\n').appendDescr("Value_Utf8", pValue);
			// This trace line decodes the same bytes with the platform charset so both readings
			// can be compared.
			wTB.append('\n').appendDescr("Value_8859", new String(aStream, wOffsetClob, wNbBytes));
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}

	private void unSerializeDate(final byte[] aStream, final int aResuOffset, final int aResuLength) {
		// Reads three bytes at offset + 2 as a big-endian unsigned day count, so 00 01 02 gives
		// 258 days. That count is added to the reference date to get the Date.
		int wDateOffset = aResuOffset + 2;
		pIntValue = CBytesFacilities.unsignedByteToInt(aStream[wDateOffset]) << 16;
		wDateOffset++;
		pIntValue += CBytesFacilities.unsignedByteToInt(aStream[wDateOffset]) << 8;
		wDateOffset++;
		pIntValue += CBytesFacilities.unsignedByteToInt(aStream[wDateOffset]);

		GregorianCalendar wCalendar = CDateTimeFacilities.getIxvodexRefDate();

		wCalendar.add(GregorianCalendar.DATE, pIntValue);
		pDateValue = wCalendar.getTime();
		pTimeValue = pDateValue.getTime(); // nb millisecondes.

		// pValue is built numerically as year * 10000 + month * 100 + day, the eight-digit
		// yyyyMMdd form whenever the year has four digits.
		long wLong = wCalendar.get(GregorianCalendar.YEAR) * 10000;
		wLong += (wCalendar.get(GregorianCalendar.MONTH) + 1) * 100;
		wLong += wCalendar.get(GregorianCalendar.DATE);
		pValue = String.valueOf(wLong);

		if (pTraceThisResuOn && pTracer.isTraceBufferOn()) {
			final CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_UNSERIALIZE_DATE);
			wTB.appendDescr(LIB_NB_DAYS, pIntValue);
			wTB.appendDescr(LIB_DATE, wCalendar.get(GregorianCalendar.YEAR), wCalendar.get(GregorianCalendar.MONTH) + 1, wCalendar.get(GregorianCalendar.DATE));
			wTB.appendDescr(LIB_DATE, pDateValue.toString());
			wTB.appendDescr(LIB_VALUE, pValue);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}

	/** Reads a DCB (exponent byte followed by base-100 mantissa bytes) from the stream. */
	private void unSerializeDCB(final byte[] aStream, final int aOffsetResu, final int aResuLength) {
		// Layout from aOffsetResu: type, size byte, exponent at + 2, mantissa from + 3.
		// aResuLength counts all of these, so the mantissa has aResuLength - 3 bytes: 2 for 12.5
		// with aResuLength 5.
		final int wOffsetExpo = aOffsetResu + 2;
		final int wOffsetMantise = wOffsetExpo + 1;
		int wLenMantise = aResuLength - 3;
		// A set high bit means positive. The low seven bits hold the exponent, biased by 64 for
		// positives and bit-inverted for negatives.
		final boolean wPositif = (aStream[wOffsetExpo] & 0x80) != 0;
		int wExpo = aStream[wOffsetExpo] & 0x07F;
		int wPos = wOffsetMantise + wLenMantise - 1;
		pNbNullBytes = wLenMantise;

		// Trailing zero bytes add nothing to the value and are dropped; pNbNullBytes keeps how
		// many were removed.
		for (; aStream[wPos] == 0 && wPos >= wOffsetMantise; wPos--) {
			;
		} // Ignore les octets nuls en fin de mantise.
		wLenMantise = wPos - wOffsetMantise + 1;
		pNbNullBytes -= wLenMantise;

		if (pTraceThisResuOn && pTracer.isTraceBufferOn()) {
			final CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_UNSERIALIZE_DCB);
			wTB.appendDescr(LIB_OFFSET, aOffsetResu);
			wTB.appendDescr(LIB_OFFSET_EXPO, wOffsetExpo);
			wTB.appendDescr(LIB_POSITIF, wPositif);
			wTB.appendDescr(LIB_EXPO, wExpo);
			wTB.appendDescr(LIB_OFFSET_MANTISE, wOffsetMantise);
			wTB.appendDescr(LIB_LEN_MANTISE, wLenMantise);
			wTB.appendDescr(LIB_NB_NULL_BYTES, pNbNullBytes);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}

		// An all-zero mantissa is the value 0.
		if (wLenMantise == 0) {
			pValue = "0";
		}

		else {
			// Reconstruction du String.
			StringBuilder wSB = new StringBuilder(128);
			int wIntTemp;

			if (!wPositif) {
				wSB.append('-');

				// Undoes the negative encoding in place, so this call modifies aStream: the last
				// byte becomes 100 minus itself and the others 99 minus themselves. The exponent
				// bits are then inverted, turning 0x3E into 0x41.
				if (wPos >= wOffsetMantise) {
					aStream[wPos] = (byte) (0x064 - aStream[wPos]);
					wPos--;
					for (; wPos >= wOffsetMantise; wPos--) {
						aStream[wPos] = (byte) (0x63 - aStream[wPos]);
					}
				}
				wExpo ^= 0x07F; // Inversion de tous les bits.
			}
			// Removing the 64 bias leaves the number of base-100 digits before the point: 0xC1
			// gives 65 - 64 = 1.
			wExpo -= 64;

			wPos = wOffsetMantise;
			int wPower = wExpo;
			final int wOffsetMax = wOffsetMantise + wLenMantise;

			// With no base-100 digit before the point, the text starts with "0." and each negative
			// power adds "00". Power -1 followed by the byte 5 gives "0.0005".
			if (wPower <= 0) {
				wSB.append('0').append('.');
				for (int i = 0; i < -wPower; i++) {
					wSB.append("00");
				}
			}

			while (wPos < wOffsetMax) {
				wIntTemp = aStream[wPos];

				// Each byte prints as two digits except the first when it lies before the point,
				// so a leading 5 prints as "5" rather than "05".
				if ((wIntTemp < 10) && (!((wPos == wOffsetMantise) && (wPower >= 1)))) {
					wSB.append('0');
				}
				wSB.append(wIntTemp);
				if (pTraceThisResuOn && pTracer.isTraceBufferOn()) {
					final CTraceBuffer wTB = pTracer.popTraceBuffer();
					wTB.appendMethodName(LIB_METHOD_UNSERIALIZE_DCB);
					wTB.appendDescr(LIB_POS, wPos);
					wTB.appendDescr(LIB_INT, wIntTemp);
					wTB.appendDescr(LIB_POWER, wPower);
					wTB.appendDescr(LIB_STR, wSB.toString());
					pTracer.trace(this, 9, wTB);
					pTracer.pushTraceBuffer(wTB);
				}
				wPos++;
				// The point goes after the power-th byte, and only if more bytes follow: the bytes
				// 12, 50 with power 1 give "12.50".
				if ((--wPower == 0) && (wPos < wOffsetMax)) {
					wSB.append('.');
				}
			}

			// If the bytes end before the point, the missing integer digits are zeros: a single
			// byte 12 with power 2 gives "1200".
			for (; wPower > 0; wPower--) {
				wSB.append("00");
			}

			pValue = wSB.toString();
		}
		// The text feeds BigDecimal, so the scale follows the printed digits: "12.50" has scale 2.
		pDecimalValue = new BigDecimal(pValue);

		if (pTraceThisResuOn && pTracer.isTraceBufferOn()) {
			final CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_UNSERIALIZE_DCB);
			wTB.appendDescr(LIB_RESULT, pDecimalValue.toString());
			wTB.appendDescr(LIB_LEN_MANTISE, wLenMantise);
			wTB.appendDescr(LIB_MANTISE, CBytesFacilities.byteBufferBin2Hexa(aStream, wOffsetMantise, wLenMantise));

			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}

	/**
	 * unSerializeStrU.
	 *
	 * @param aStream
	 *            byte[]
	 * @param aOffset
	 *            int
	 * @param aResuLength
	 *            int
	 * @throws CCommException
	 *             if any.
	 */
	private void unSerializeStrU(final byte[] aStream, final int aOffset, final int aResuLength) throws CCommException {
		// The string starts right after the type byte, with no header byte, and
		// CNodeArgString.loadStringUTF16 decodes it.
		final int wOffsetStrU = aOffset + 1;

		// Extraire la String.
		pValue = CNodeArgString.loadStringUTF16(aStream, wOffsetStrU);
		pNbNullBytes = aStream[wOffsetStrU];

		if (pTraceThisResuOn && pTracer.isTraceBufferOn()) {
			final CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_UNSERIALIZE_STRU);
			wTB.appendDescr(LIB_OFFSET, wOffsetStrU);
			wTB.appendDescr(LIB_LEN, aResuLength - 1);
			wTB.appendDescr(LIB_VALUE, pValue);
			wTB.appendDescr("", CBytesFacilities.byteBufferBin2Hexa(aStream, wOffsetStrU, aResuLength - 1));
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}

		// pNbNullBytes ends as 2 for an empty string and 0 otherwise; the raw count byte read
		// above is only kept until here.
		pNbNullBytes = (pValue.length() == 0) ? 2 : 0;

	}

}
