package com.ixvodex.x3.comm.client.ixvodex;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CBytesFacilities;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;

import java.text.DateFormat;
import java.util.Calendar;

/**
 * The CSplashInfos keeps the CPX splash screens datas.
 * 
 * <pre>
 * There is two CPX data structures :
 *    1- CPX saved in file : coded blocs
 *       SN        a 12 bytes coded serial number
 *       Str       4 client strings of 48 caracters
 *       Strs      4 distributor strings of 48 caracters
 *       Meters    DX3ValMin, DX3ValMax (days since 31-DEC-1599),
 *                 number of sessions of each type and flags
 *    2- CPX from X3 XML node : plain bytes
 *       SN        a 12 caracters serial number
 *       Str       4 client strings of 40 caracters
 *       Strs      4 distributor strings of 40 caracters
 *       DX3ValMin, DX3ValMax
 * </pre>
 */
public class CSplashInfos implements IDescriber, ITraceDescriber {

    /** Full date format */
    public static final int DATE_FULL = DateFormat.FULL;

    /** Long date format */
    public static final int DATE_LONG = DateFormat.LONG;

    /** Medium date format */
    public static final int DATE_MEDIUM = DateFormat.MEDIUM;

    /** Short date format */
    public static final int DATE_SHORT = DateFormat.SHORT;

    /**
     * Local Default Date
     */
    public static final int DATE_DEFAULT = DATE_SHORT;

    /** Value passed as pFromFile attribute : the CPX data are from the FileReader */
    public static final boolean FROM_FILE = true;

    /** Value passed as pFromFile attribute : the CPX data are from X3js XML node */
    public static final boolean FROM_NODE = false;

    private static final Integer LENGTH_OF_ID = new Integer(17);

    private static final int LENGTH_SERIAL_NUM = 12;

    private static final String LIB_CLIENT_NUM = "ClientNum";

    private static final String LIB_CLIENT_STR = "ClientString";

    private static final String LIB_DISTRI_STR = "DistribString";

    private static final String LIB_PORTAL = "portal";

    private static final String LIB_SERIAL_NUM = "SerialNum";

    private static final String LIB_SESSION_ADAPI = "webservice";

    private static final String LIB_SESSION_BATCH = "batch";

    private static final String LIB_SESSION_NB = "NbX3SessionOfType";

    private static final String LIB_SESSION_PRIMARY = "primairy";

    private static final String LIB_SESSION_PRINTER = "printer";

    private static final String LIB_SESSION_SECONDARY = "secondary";

    private static final String LIB_SESSION_TECH = "technical";

    private static final String LIB_SESSION_UNKNOWN = "unknwon session type";

    private static final String LIB_VALID_MAX = "X3ValidDateMax";

    private static final String LIB_VALID_MIN = "X3ValidDateMin";

    /**
     * Bit 0 of the flags int, i.e. the lowest bit of byte 47 of the decoded meters block.
     */
    private static final int MASK_PORTAL = 0x01;

    private static final int OFFSET_BLOC_CLIENT_STRINGS = 12;

    /**
     * 12 + 4 * 48 = 204, the same as OFFSET_FILE_DISTRIB_STRING. Node data keeps the 48-byte
     * stride between sections even though each node string uses only 40 bytes.
     */
    private static final int OFFSET_BLOC_DISTRIB_STRING = OFFSET_BLOC_CLIENT_STRINGS + (4 * 48);

    private static final int OFFSET_BLOC_METERS_DATE_MAX = 400;

    /**
     * 204 + 4 * 48 = 396. Both layouts put the meters block right after the distributor strings.
     */
    private static final int OFFSET_BLOC_METERS_DATE_MIN = 396;

    /**
     * The flags are the last int32 of the 48-byte meters block, bytes 44 to 47, read big-endian.
     */
    private static final int OFFSET_BLOC_METERS_FLAGS = 44;

    private static final int OFFSET_BLOC_SERIAL_NUM = 0;

    private static final int OFFSET_FILE_CLIENT_STRING = 12;

    private static final int OFFSET_FILE_DISTRIB_STRING = 204;

    private static final int OFFSET_FILE_SESSIONS_DATAS = 396;

    /** The type of webservice sessions */
    public static final int SESSION_ADAPI = 5;

    /** The type of batch sessions */
    public static final int SESSION_BATCH = 4;

    /** The type of primairy sessions */
    public static final int SESSION_PRIMARY = 2;

    /** The type of printer sessions */
    public static final int SESSION_PRINTER = 1;

    /** The type of secondary sessions */
    public static final int SESSION_SECONDARY = 3;

    /** The type of technical sessions */
    public static final int SESSION_TECH = 6;

    private static final int SIZE_OF_BLOC = 48;

    private static final int SIZE_OF_FILE_STRING = 48;

    private static final int SIZE_OF_NODE_STRING = 40;

    private static void chamboule12(byte[] aBuffer, int aOffset) {
        for (int wI = 0; wI < LENGTH_SERIAL_NUM; wI++) {
            int wI1 = unsignedByteToInt(aBuffer[aOffset + wI]);
            // Swaps the two nibbles of each byte, e.g. 0x3A becomes 0xA3. Running it twice
            // restores the byte.
            wI1 = (wI1 / 16) + 16 * (wI1 % 16);
            aBuffer[aOffset + wI] = (byte) (wI1 & 0xFF);
        }
    }

    /**
     * Decodes one 12-byte group in place, and applying it twice restores the bytes. Each crypton4
     * call is undone by the same call, so the second run of six calls in reverse order cancels the
     * first around the byte swaps, and the nibble swap brackets both. Because the offsets 0, 4, 8,
     * 2, 6, 4 overlap, the two runs must stay mirrored.
     */
    private static void crypton12(byte[] aBuffer, int aOffset) {
        chamboule12(aBuffer, aOffset);
        crypton4(aBuffer, aOffset + 0, 191L, 193L, 197L, 199L);
        crypton4(aBuffer, aOffset + 4, 101L, 103L, 107L, 109L);
        crypton4(aBuffer, aOffset + 8, 1481L, 1483L, 17L, 19L);
        crypton4(aBuffer, aOffset + 2, 4217L, 4219L, 7L, 11L);
        crypton4(aBuffer, aOffset + 6, 5L, 13L, 2741L, 2749L);
        crypton4(aBuffer, aOffset + 4, 227L, 229L, 151L, 157L);
        byte c = aBuffer[aOffset + 0];
        aBuffer[aOffset + 0] = aBuffer[aOffset + 4];
        aBuffer[aOffset + 4] = c;
        c = aBuffer[aOffset + 1];
        aBuffer[aOffset + 1] = aBuffer[aOffset + 11];
        aBuffer[aOffset + 11] = c;
        c = aBuffer[aOffset + 2];
        aBuffer[aOffset + 2] = aBuffer[aOffset + 5];
        aBuffer[aOffset + 5] = c;
        c = aBuffer[aOffset + 3];
        aBuffer[aOffset + 3] = aBuffer[aOffset + 6];
        aBuffer[aOffset + 6] = c;
        c = aBuffer[aOffset + 7];
        aBuffer[aOffset + 7] = aBuffer[aOffset + 8];
        aBuffer[aOffset + 8] = c;
        c = aBuffer[aOffset + 9];
        aBuffer[aOffset + 9] = aBuffer[aOffset + 10];
        aBuffer[aOffset + 10] = c;
        crypton4(aBuffer, aOffset + 4, 227L, 229L, 151L, 157L);
        crypton4(aBuffer, aOffset + 6, 5L, 13L, 2741L, 2749L);
        crypton4(aBuffer, aOffset + 2, 4217L, 4219L, 7L, 11L);
        crypton4(aBuffer, aOffset + 8, 1481L, 1483L, 17L, 19L);
        crypton4(aBuffer, aOffset + 4, 101L, 103L, 107L, 109L);
        crypton4(aBuffer, aOffset + 0, 191L, 193L, 197L, 199L);
        chamboule12(aBuffer, aOffset);
    }

    /**
     * Reads the 4 bytes big-endian and splits them into mixed-radix digits with radices prim1 to
     * prim4, leaving k4 as the top quotient. It then complements some low digits, so r becomes
     * prim - 1 - r. Each branch tests only quotients that the branch itself leaves unchanged, so a
     * second call with the same four values restores the bytes.
     */
    private static void crypton4(byte[] code, int aOffset, long prim1, long prim2, long prim3,
            long prim4) {
        long l = unsignedByteTolong(code[aOffset + 0]) << 24;
        l += unsignedByteTolong(code[aOffset + 1]) << 16;
        l += unsignedByteTolong(code[aOffset + 2]) << 8;
        l += unsignedByteTolong(code[aOffset + 3]);
        long r1 = l % prim1;
        long k1 = l / prim1;
        long r2 = k1 % prim2;
        long k2 = k1 / prim2;
        long r3 = k2 % prim3;
        long k3 = k2 / prim3;
        long r4 = k3 % prim4;
        long k4 = k3 / prim4;
        long primax = 0xFF02FE;
        primax = (primax * 256) + 255;
        primax = primax / (prim1 * prim2);
        if (k4 < (primax / (prim3 * prim4))) {
            r4 = prim4 - 1 - r4;
            r3 = prim3 - 1 - r3;
            r2 = prim2 - 1 - r2;
            r1 = prim1 - 1 - r1;
        } else if (k3 < primax / prim3) {
            r3 = prim3 - 1 - r3;
            r2 = prim2 - 1 - r2;
            r1 = prim1 - 1 - r1;
        } else if (k2 < primax) {
            r2 = prim2 - 1 - r2;
            r1 = prim1 - 1 - r1;
        }
        // Rebuilds the number from the digits, some of them complemented, and stores it back
        // big-endian over the same 4 bytes.
        l = (((((prim4 * k4 + r4) * prim3 + r3) * prim2) + r2) * prim1) + r1;
        code[aOffset + 3] = (byte) ((int) ((l % 256) & 0xFF));
        l = l / 256;
        code[aOffset + 2] = (byte) ((int) ((l % 256) & 0xFF));
        l = l / 256;
        code[aOffset + 1] = (byte) ((int) ((l % 256) & 0xFF));
        l = l / 256;
        code[aOffset + 0] = (byte) ((int) ((l % 256) & 0xFF));
    }

    /**
     * Treats the 48-byte block as four 12-byte rows and, on even columns only, subtracts each row
     * from the next, wrapping modulo 256. Rows are processed from the last pair upwards so that
     * each subtraction uses a row not yet changed.
     */
    private static void decalageModulo(byte[] aBloc, int aOffset) {
        for (int wI = 2; wI >= 0; wI--) {
            for (int wJ = 0; wJ < LENGTH_SERIAL_NUM; wJ = wJ + 2) {
                int wSourceOffset = aOffset + (wI * 12) + wJ;
                int wTargetOffset = aOffset + ((wI + 1) * 12) + wJ;
                aBloc[wTargetOffset] = (byte) (aBloc[wTargetOffset] - aBloc[wSourceOffset]);
            }
        }
    }

    /**
     * Decodes aNbBloc 48-byte blocks from a copy, so aSource is never modified. The XOR key is the
     * 12 still-encoded serial bytes at aOffsetSerial in aSource, not the decoded serial. aSource
     * must hold aNbBloc * 48 bytes from aOffsetSource, or arraycopy throws.
     */
    private static byte[] decodedBlocs(byte[] aSource, int aOffsetSource, int aOffsetSerial,
            int aNbBloc) {
        byte[] wResult = new byte[aNbBloc * SIZE_OF_BLOC];
        System.arraycopy(aSource, aOffsetSource, wResult, 0, aNbBloc * SIZE_OF_BLOC);
        // Each block holds four 12-byte groups, so 4 blocs give 16 groups.
        for (int i = 0; i < aNbBloc * 4; i++) {
            crypton12(wResult, i * 12);
        }
        for (int i = 0; i < (aNbBloc * SIZE_OF_BLOC); i++) {
            wResult[i] = (byte) (wResult[i] ^ aSource[aOffsetSerial + i % LENGTH_SERIAL_NUM]);
        }
        // On even columns only, exchanges the first half of the groups with the second half. With
        // 4 blocs, group 0 pairs with group 8, up to group 7 with group 15. With 1 bloc, groups 0
        // and 1 pair with groups 2 and 3.
        for (int wI = 0; wI < (aNbBloc * 2); wI++) {
            for (int wJ = 0; wJ < LENGTH_SERIAL_NUM; wJ = wJ + 2) {
                int wSourceOffset = wI * 12 + wJ;
                int wTargetOffset = (wI + (aNbBloc * 2)) * 12 + wJ;
                byte c = wResult[wSourceOffset];
                wResult[wSourceOffset] = wResult[wTargetOffset];
                wResult[wTargetOffset] = c;
            }
        }
        for (int i = 0; i < aNbBloc; i++) {
            decalageModulo(wResult, i * SIZE_OF_BLOC);
        }
        return wResult;
    }

    /**
     * Day 0 gives an empty string. Any other value is formatted, including the -1 returned when
     * the meters block is missing. Day 1 is 01-JAN-1600, and Calendar months are 0-based, so 11 is
     * December. The time of day from getInstance is kept, and the formatter uses the default
     * locale.
     */
    private static String nbDaysToDateInString(int aNbDays, int aDateFormat) {
        if (aNbDays == 0) {
            return "";
        }
        Calendar wCalendar = Calendar.getInstance();
        wCalendar.set(1599, 11, 31);// day 1 is 01-JAN-1600
        wCalendar.add(Calendar.DAY_OF_MONTH, aNbDays);
        DateFormat wDateFormatter = DateFormat.getDateInstance(aDateFormat);
        return wDateFormatter.format(wCalendar.getTime());
    }

    /**
     * @param aType
     *            The type of session, valid values are :
     *            <ul>
     *            <li>SESSION_PRINTER</li>
     *            <li>SESSION_PRIMARY</li>
     *            <li>SESSION_SECONDARY</li>
     *            <li>SESSION_BATCH</li>
     *            <li>SESSION_ADAPI</li>
     *            <li>SESSION_TECH</li>
     *            </ul>
     * @return The String describing the meter session type
     */
    private static String sessionTypeToString(int aType) {
        switch (aType) {
        case SESSION_PRINTER:
            return LIB_SESSION_PRINTER;
        case SESSION_PRIMARY:
            return LIB_SESSION_PRIMARY;
        case SESSION_SECONDARY:
            return LIB_SESSION_SECONDARY;
        case SESSION_BATCH:
            return LIB_SESSION_BATCH;
        case SESSION_ADAPI:
            return LIB_SESSION_ADAPI;
        case SESSION_TECH:
            return LIB_SESSION_TECH;
        default:
            return LIB_SESSION_UNKNOWN + " " + aType;
        }
    }

    /**
     * @param aString
     * @param aStringSize
     * @return the 4 strings build from aString cutting it each aStringSize positions.
     */
    private static String[] splitStringToFourStrings(String aString, int aStringSize) {
        // aString must hold at least 4 * aStringSize characters, or substring throws: 192 for file
        // data, 160 for node data.
        String[] wStrings = new String[4];
        for (int wI = 0; wI < 4; wI++) {
            int wOffset = wI * aStringSize;
            wStrings[wI] = CStringFacilities.stripRightWhiteAndControl(aString.substring(wOffset,
                    wOffset + aStringSize));
        }
        return wStrings;
    }

    /**
     * Big-endian int32; e.g. the bytes 00 00 01 02 give 258. A first byte of 0x80 or more makes
     * the result negative.
     */
    private static int unsignedBytesToInt(byte[] aBuffer, int aOffset) {
        int wInt32 = 0;
        for (int i = 0; i < 4; i++) {
            wInt32 = wInt32 + (unsignedByteToInt(aBuffer[aOffset + 3 - i]) << (8 * i));
        }
        return wInt32;
    }

    private static String unsignedBytesToString(byte[] aUnsignedBytesBuffer) {
        return unsignedBytesToString(aUnsignedBytesBuffer, 0, aUnsignedBytesBuffer.length);
    }

    /**
     * Bytes below 32 become spaces, and every other byte maps to the char with the same code, so
     * the result always has exactly aLength chars.
     */
    private static String unsignedBytesToString(byte[] aUnsignedBytesBuffer, int aOffset,
            int aLength) {
        char[] wCharBuffer = new char[aLength];
        int wI = aOffset;
        int wMax = wI + aLength;
        for (; wI < wMax; wI++) {
            int wCharNum = unsignedByteToInt(aUnsignedBytesBuffer[wI]);
            if (wCharNum < 32) {
                wCharBuffer[wI - aOffset] = ' ';
            } else {
                wCharBuffer[wI - aOffset] = (char) wCharNum;
            }
        }
        return new String(wCharBuffer);
    }

    /**
     * Same as b & 0xFF; e.g. (byte) -1 gives 128 + 127 = 255.
     */
    private static int unsignedByteToInt(byte b) {
        return (b & 0x80) + (b & 0x7F);
    }

    private static long unsignedByteTolong(byte b) {
        return (b & 0x80) + (b & 0x7F);

    }

    /** A reference on the tracer */
    private ITracer pTracer;

    private boolean pFromFile; // CSplashInfos is from X3J (false) or FileReader (true) : Note the
                               // offsets constants differs between FromFile and FromNode

    byte[] pBtyes;

    /**
     * Constructor of CSplashInfos allowing tracer sharing.
     * 
     * @param aTracer
     *            The tracer of the running server.
     * @param aFromFile
     * @param aBtyes
     */
    public CSplashInfos(ITracer aTracer, boolean aFromFile, byte[] aBtyes) {
        pTracer = aTracer;
        pFromFile = aFromFile;
        pBtyes = aBtyes;
    }

    /**
     * @return the tracer.
     */
    ITracer getTracer() {
        return pTracer;
    }

    /*
     * @see com.ixvodex.util.IDescriber#addDescrInSB(java.lang.StringBuilder)
     */
    @Override
    public StringBuilder addDescrInSB(StringBuilder aSB) {
        CStringFacilities.addInStringDescr(aSB, LIB_SERIAL_NUM, getSerialNum());
        CStringFacilities.addInStringDescr(aSB, LIB_CLIENT_NUM, getClientNum());
        CStringFacilities.addInStringDescr(aSB, LIB_CLIENT_STR, getClientString());
        CStringFacilities.addInStringDescr(aSB, LIB_DISTRI_STR, getDistributorString());
        // Meters, dates and the portal flag are described only for file data.
        if (pFromFile) {
            // Relies on the session types being the contiguous values 1 to 6, from SESSION_PRINTER
            // to SESSION_TECH.
            for (int wI = SESSION_PRINTER; wI <= SESSION_TECH; wI++) {
                CStringFacilities.addInStringDescr(aSB, LIB_SESSION_NB, sessionTypeToString(wI),
                        String.valueOf(getNbSessionsOfType(wI)));
            }
            CStringFacilities.addInStringDescr(aSB, LIB_VALID_MIN, getX3ValidDateMinInString(),
                    String.valueOf(getX3ValidDateMin()));
            CStringFacilities.addInStringDescr(aSB, LIB_VALID_MAX, getX3ValidDateMaxInString(),
                    String.valueOf(getX3ValidDateMax()));
            CStringFacilities.addInStringDescr(aSB, LIB_PORTAL, String.valueOf(hasPortalAvailable()));
        }
        return aSB;
    }

    /*
     * @see com.ixvodex.tracecli.ITraceDescriber#addDescrInTB(com.ixvodex.tracecli.CTraceBuffer)
     */
    @Override
    public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
        aTB.append('\n');
        aTB.appendDescr(LENGTH_OF_ID, LIB_SERIAL_NUM, getSerialNum()).append('\n');
        aTB.appendDescr(LENGTH_OF_ID, LIB_CLIENT_NUM, getClientNum()).append('\n');
        aTB.appendDescr(LENGTH_OF_ID, LIB_CLIENT_STR, getClientString()).append('\n');
        String[] wClientStrings = getClientStrings();
        for (int wI = 0; wI < 4; wI++) {
            aTB.appendDescr(LENGTH_OF_ID, LIB_CLIENT_STR, String.valueOf(wI), wClientStrings[wI])
                    .append('\n');
        }
        aTB.appendDescr(LENGTH_OF_ID, LIB_DISTRI_STR, getDistributorString()).append('\n');
        String[] wDistributorStrings = getDistributorStrings();
        for (int wI = 0; wI < 4; wI++) {
            aTB.appendDescr(LENGTH_OF_ID, LIB_DISTRI_STR, String.valueOf(wI),
                    wDistributorStrings[wI]).append('\n');
        }
        if (pFromFile) {
            for (int wI = SESSION_PRINTER; wI <= SESSION_TECH; wI++) {
                aTB.appendDescr(LENGTH_OF_ID, LIB_SESSION_NB, sessionTypeToString(wI),
                        String.valueOf(getNbSessionsOfType(wI))).append('\n');
            }
            aTB.appendDescr(LENGTH_OF_ID, LIB_PORTAL, String.valueOf(hasPortalAvailable()))
                    .append('\n');
        }
        // Dates are traced for both kinds of data. Format 0 is DateFormat.FULL.
        aTB.appendDescr(LENGTH_OF_ID, LIB_VALID_MIN, getX3ValidDateMinInString(0),
                String.valueOf(getX3ValidDateMin())).append('\n');
        aTB.appendDescr(LENGTH_OF_ID, LIB_VALID_MAX, getX3ValidDateMaxInString(0),
                String.valueOf(getX3ValidDateMax())).append('\n');
        return aTB;
    }

    /** @return the client num as six digits string. */
    public String getClientNum() {
        // The last six characters of the 12-character serial number.
        return getSerialNum().substring(6);
    }

    /** @return the very long client string passed to splash screen */
    public String getClientString() {
        if (pFromFile) {
            // 4 blocs are 192 bytes, i.e. the four 48-character strings decoded together and later
            // split by getClientStrings.
            byte[] wBuffer = decodedBlocs(pBtyes, OFFSET_FILE_CLIENT_STRING, OFFSET_BLOC_SERIAL_NUM, 4);
            return unsignedBytesToString(wBuffer);
        }
        StringBuilder wSB = new StringBuilder(SIZE_OF_NODE_STRING * 4);
        // Order is inverted : the last string goes first.
        for (int wI = 3; wI > -1; wI--) {
            int wOffset = OFFSET_BLOC_CLIENT_STRINGS + (wI * SIZE_OF_NODE_STRING);
            wSB.append(unsignedBytesToString(pBtyes, wOffset, SIZE_OF_NODE_STRING));
        }
        return wSB.toString();
    }

    /**
     * @return the very long client string passed to splash screen splitted in 4 40 or 48 characters
     *         strings.
     */
    public String[] getClientStrings() {
        return splitStringToFourStrings(getClientString(), getStringSize());
    }

    /** @return the very long distributor string passed to splash screen */
    public String getDistributorString() {
        if (pFromFile) {
            byte[] wBuffer = decodedBlocs(pBtyes, OFFSET_FILE_DISTRIB_STRING,
                    OFFSET_BLOC_SERIAL_NUM, 4);
            return unsignedBytesToString(wBuffer);
        }
        // Unlike the client strings, node distributor strings keep their stored order.
        StringBuilder wSB = new StringBuilder(SIZE_OF_NODE_STRING * 4);
        for (int wI = 0; wI < 4; wI++) {
            int wOffset = OFFSET_BLOC_DISTRIB_STRING + (wI * SIZE_OF_NODE_STRING);
            wSB.append(unsignedBytesToString(pBtyes, wOffset, SIZE_OF_NODE_STRING));
        }
        return wSB.toString();
    }

    /**
     * @return the very long distributor string passed to splash screen splitted in 4 40 or 48
     *         characters strings.
     */
    public String[] getDistributorStrings() {
        return splitStringToFourStrings(getDistributorString(), getStringSize());
    }

    private boolean getFlag(int aFlagMask) {
        return (getMeterFlags() & aFlagMask) != 0;
    }

    /** @return the length that will have the next builded String descriptor. */
    @Override
    public int getLengthOfDescr() {
        // 256 is a very light over evaluation of lngth of dscr
        return 256;
    }

    /**
     * Decodes the whole 48-byte meters block at 396 on every call, whatever pFromFile is. Nothing
     * checks the length here, so a buffer shorter than 444 bytes makes arraycopy throw instead of
     * yielding -1.
     */
    private int getMeter(int aMeterOffset) {
        byte[] wBuffer = decodedBlocs(pBtyes, OFFSET_BLOC_METERS_DATE_MIN, OFFSET_BLOC_SERIAL_NUM,
                1);
        return unsignedBytesToInt(wBuffer, aMeterOffset);
    }

    private int getMeterFlags() {
        return getMeter(OFFSET_BLOC_METERS_FLAGS);
    }

    /**
     * aMeterIdx runs from 1 to 6; e.g. SESSION_TECH (6) reads the 4 bytes at offset 8 + 5 * 4 = 28
     * of the decoded block.
     */
    private int getMeterOfType(int aMeterIdx) {
        // Meters bloc is [DateMin][DateMax] followed by one int32 (4 bytes)
        // per session type, starting with SESSION_PRINTER
        return getMeter((2 * 4) + ((aMeterIdx - 1) * 4));
    }

    /**
     * @param aType
     *            The type of session, valid values are :
     *            <ul>
     *            <li>SESSION_PRINTER</li>
     *            <li>SESSION_PRIMARY</li>
     *            <li>SESSION_SECONDARY</li>
     *            <li>SESSION_BATCH</li>
     *            <li>SESSION_ADAPI</li>
     *            <li>SESSION_TECH</li>
     *            </ul>
     * @return the nuber of IXVODEX sessions of the serial license
     */
    public int getNbSessionsOfType(int aType) {
        // -1 means there is no meters block or the type is outside 1 to 6.
        if (!hasBlocOfData()) {
            return -1;
        }
        if (aType < SESSION_PRINTER || aType > SESSION_TECH) {
            return -1;
        }
        return getMeterOfType(aType);
    }

    /** @return this X3 Serial Number. */
    public String getSerialNum() {
        if (pFromFile) {
            // Decodes a copy, so pBtyes keeps the encoded serial that decodedBlocs uses as XOR key
            // for the strings and meters. The offset passed to crypton12 is valid for the 12-byte
            // copy only because OFFSET_BLOC_SERIAL_NUM is 0.
            byte[] wBuffer = new byte[12];
            System.arraycopy(pBtyes, OFFSET_BLOC_SERIAL_NUM, wBuffer, 0, LENGTH_SERIAL_NUM);
            crypton12(wBuffer, OFFSET_BLOC_SERIAL_NUM);
            return unsignedBytesToString(wBuffer);
        }
        return unsignedBytesToString(pBtyes, OFFSET_BLOC_SERIAL_NUM, LENGTH_SERIAL_NUM);
    }

    private int getStringSize() {
        return pFromFile ? SIZE_OF_FILE_STRING : SIZE_OF_NODE_STRING;
    }

    /**
     * @return the number of days since 31-DEC-1599 of the last valid day of this IXVODEX license.
     */
    public int getX3ValidDateMax() {
        if (!hasBlocOfData()) {
            return -1;
        }
        if (pFromFile) {
            // DateMin is the int32 at offset 0 of the decoded meters block and DateMax the one at
            // 4. Key offset 0 is the serial number.
            byte[] wBuffer = decodedBlocs(pBtyes, OFFSET_BLOC_METERS_DATE_MIN, 0, 1);
            return unsignedBytesToInt(wBuffer, 4);
        }
        return CBytesFacilities.bytesToInt(pBtyes, OFFSET_BLOC_METERS_DATE_MAX);
    }

    /**
     * @return the formated String (with local DATE_FORMAT) of date of the last valid day for this
     *         IXVODEX version.
     */
    public String getX3ValidDateMaxInString() {
        return getX3ValidDateMaxInString(DATE_DEFAULT);
    }

    /**
     * @param aDateFormat
     *            One of the following date format
     *            <ul>
     *            <li>DATE_FULL</li>
     *            <li>DATE_LONG</li>
     *            <li>DATE_MEDIUM</li>
     *            <li>DATE_SHORT</li>
     *            </ul>
     * @return the formated String (with local DATE_FORMAT) of date of the last valid day for this
     *         IXVODEX version.
     */
    public String getX3ValidDateMaxInString(int aDateFormat) {
        return nbDaysToDateInString(getX3ValidDateMax(), aDateFormat);
    }

    /**
     * @return the number of days since 31-DEC-1599 of the first valid day of this IXVODEX license.
     */
    public int getX3ValidDateMin() {
        if (!hasBlocOfData()) {
            return -1;
        }
        if (pFromFile) {
            byte[] wBuffer = decodedBlocs(pBtyes, OFFSET_BLOC_METERS_DATE_MIN, 0, 1);
            return unsignedBytesToInt(wBuffer, 0);
        }
        return CBytesFacilities.bytesToInt(pBtyes, OFFSET_BLOC_METERS_DATE_MIN);
    }

    /**
     * @return the formated String (with local DATE_FORMAT) of date of the first valid day for this
     *         IXVODEX version.
     */
    public String getX3ValidDateMinInString() {
        return getX3ValidDateMinInString(DATE_DEFAULT);
    }

    /**
     * @param aDateFormat
     *            One of the following date format
     *            <ul>
     *            <li>DATE_FULL</li>
     *            <li>DATE_LONG</li>
     *            <li>DATE_MEDIUM</li>
     *            <li>DATE_SHORT</li>
     *            </ul>
     * @return the formated String (with local DATE_FORMAT) of date of the first valid day for this
     *         IXVODEX version.
     */
    public String getX3ValidDateMinInString(int aDateFormat) {
        return nbDaysToDateInString(getX3ValidDateMin(), aDateFormat);
    }

    /**
     * Both layouts need 396 + 48 = 444 bytes. Node data reads the dates at 396 and 400 as plain
     * ints.
     */
    private boolean hasBlocOfData() {
        if (pFromFile) {
            // The meters bloc follows the distributor strings
            return pBtyes.length >= (OFFSET_FILE_SESSIONS_DATAS + SIZE_OF_BLOC);
        }
        return pBtyes.length >= (OFFSET_BLOC_METERS_DATE_MIN + SIZE_OF_BLOC);
    }

    /** @return true if this X3J accepts to open portal */
    public boolean hasPortalAvailable() {
        return getFlag(MASK_PORTAL);
    }

    /*
     * @see com.ixvodex.util.IDescriber#toStringDescr()
     */
    @Override
    public String toStringDescr() {
        return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
    }
}
