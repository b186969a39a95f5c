/*
 * Hex-dump helpers for byte arrays. Every overload ends up in the five-argument
 * addByteStreamToHexInSB. That method adds an optional prefix, then appends each byte of the range
 * as hex through CBytesFacilities.addByte2HexaInSB. It creates the StringBuilder when none is
 * passed, and the byteStreamToHexString variants always pass null and return the text.
 */
package com.ixvodex.x3.comm.protocol;

import com.ixvodex.util.CBytesFacilities;

public class CUtils {
    static int WHY_ERR_STREAM = 400;
    static final String UNKNOWN = "???";
    static final String EMPTY     =  "";

    /** Ajout dans le StringBuilder du contenu d'un tableau de bytes en hexadécimal.<br>
     * Exemple: pour la chaine de bytes (42,FC) => ("2AFC"). */
    static StringBuilder addByteStreamToHexInSB(StringBuilder aSB, final byte aStream[]) {
        // Dumps the whole array with no prefix.
        return addByteStreamToHexInSB(aSB, null, aStream, 0 , aStream.length);
    }

    static StringBuilder addByteStreamToHexInSB(StringBuilder aSB, byte aStream[], int aOffset, int aLen) {
        return addByteStreamToHexInSB(aSB, null, aStream, aOffset , aLen);
    }

    static StringBuilder addByteStreamToHexInSB(StringBuilder aSB, final String aPrefix, final byte aStream[]) {
        return addByteStreamToHexInSB(aSB, aPrefix, aStream, 0 , aStream.length);
    }

    static StringBuilder addByteStreamToHexInSB(StringBuilder aSB, final String aPrefix, final byte aStream[], int aOffset, final int aLen) {
        boolean wHasPrefix = aPrefix != null;
        // The capacity is only a hint, sized from the whole array whatever range is asked for.
        int wLen = aStream.length * 4 + (wHasPrefix ? aPrefix.length() : 0);
        if (aSB == null)	aSB = new StringBuilder(wLen);
        if (wHasPrefix) aSB.append(aPrefix);
        // Clamps the end to the array. For example, a 10-byte array with offset 8 and length 5
        // dumps only bytes 8 and 9.
        int wMax = aStream.length >=  aOffset + aLen ? aOffset + aLen : aStream.length ;
        for (int wI = aOffset; wI < wMax; wI++) CBytesFacilities.addByte2HexaInSB(aSB, aStream[wI]);
        return aSB;
    }

    /** Voir addByteStreamToHexInSB. */
    static String byteStreamToHexString(final byte aStream[]) {
        // Passing null makes the called method allocate a fresh builder.
        return addByteStreamToHexInSB(null, null, aStream, 0 , aStream.length).toString();
    }

    /** Voir addByteStreamToHexInSB. */
    static String byteStreamToHexString(byte aStream[], int aOffset, int aLen) {
        return addByteStreamToHexInSB(null, null, aStream, aOffset , aLen).toString();
    }

    /** Voir addByteStreamToHexInSB. */
    static String byteStreamToHexString(final String aPrefix, final byte aStream[]) {
        return addByteStreamToHexInSB(null, aPrefix, aStream, 0 , aStream.length).toString();
    }

    /** Voir addByteStreamToHexInSB. */
    static String byteStreamToHexString(final String aPrefix, final byte aStream[], int aOffset, int aLen){
        return addByteStreamToHexInSB(null, aPrefix, aStream, aOffset , aLen).toString();
    }

}
