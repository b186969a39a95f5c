/*
 * Holds one X3 runtime endpoint: host, numeric port, a kind, and an optional OS user and password,
 * all set once by the package-private constructor through private setters. Kind tests delegate to
 * the CX3RuntimeKind held. The kind must therefore be non-null before isFull, isMain, isTest or
 * any description is used. getKey joins host and port with a colon, while getAddress, also
 * returned by getId, joins them with a slash. Descriptions list host, port, kind and whether an OS
 * user exists, and show a fixed mask in place of the password.
 */
package com.ixvodex.x3web.world;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;

/**
 * Runtime description for X3 loading process.<br>
 * <li>In addition to the hostname & port number of the X3 runtime, it holds its kind and an optional OS identity.
 *
 * @see CX3RuntimeKind
 */
public class CX3Runtime extends CChild implements IDescriber, ITraceDescriber {

    /**
     * Both overloads give the same key, so host "srv" with port 1818 or "1818" gives "srv:1818";
     * getKey uses this form.
     */
    public static String buildKey(final String aHost, final int aPort) {
        return buildKey(aHost, String.valueOf(aPort));
    }

    public static String buildKey(final String aHost, final String aPort) {
        final StringBuilder wSB = new StringBuilder(64);
        wSB.append(aHost);
        wSB.append(':');
        wSB.append(aPort);
        return wSB.toString();
    }

    static final String LIB_HOST = "host";
    static final String LIB_PORT = "port";
    static final String LIB_OSPASS = "OsPassword";
    /**
     * Written in descriptions instead of the stored password, so no description contains the real
     * value.
     */
    static final String LIB_OSPASS_VIEWABLE = "XXX";
    static final String LIB_HASOSUSER = "hasOsUser";
    static final String LIB_OSUSER = "OsUserId";

    CX3Runtime(final String aHost, final int aPort, final CX3RuntimeKind aKind, final String aOsUserId, final String aOsPassword) {
        setHost(aHost);
        setPort(aPort);
        setKind(aKind);
        setOsUserId(aOsUserId);
        setOsPassword(aOsPassword);
    }

    /** Kind = {@link CX3RuntimeKind} */
    private CX3RuntimeKind pKind;
    private String pOsPassword;
    private String pOsUserId;
    private String pHost;
    private int pPort;

    @Override
    public StringBuilder addDescrInSB(final StringBuilder aSB) {
        CStringFacilities.addInStringDescr(aSB, LIB_HOST, getHost());
        CStringFacilities.addInStringDescr(aSB, LIB_PORT, getPort());

        // Throws NullPointerException if the runtime was built with a null kind.
        pKind.addDescrInSB(aSB);

        CStringFacilities.addInStringDescr(aSB, LIB_HASOSUSER, hasOsIdentity());
        // User and masked password are written only when the user id is non-empty; the password
        // plays no part in that test.
        if (hasOsIdentity()) {
            CStringFacilities.addInStringDescr(aSB, LIB_OSUSER, getOsUserId());
            CStringFacilities.addInStringDescr(aSB, LIB_OSPASS, getOsPasswordViewable());
        }
        return aSB;
    }

    public String getOsPassword() {
        return pOsPassword;
    }

    private String getOsPasswordViewable() {
        return LIB_OSPASS_VIEWABLE;
    }

    public String getOsUserId() {
        return pOsUserId;
    }

    /**
     * Identity depends on the user id alone, so a password paired with a null or empty user id is
     * not counted.
     */
    public boolean hasOsIdentity() {
        return pOsUserId != null && pOsUserId.length() > 0;
    }

    @Override
    public CTraceBuffer addDescrInTB(final CTraceBuffer aTB) {
        aTB.appendDescr(LIB_HOST, getHost());
        aTB.appendDescr(LIB_PORT, getPort());
        pKind.addDescrInTB(aTB);
        aTB.appendDescr(LIB_HASOSUSER, hasOsIdentity());
        if (hasOsIdentity()) {
            aTB.appendDescr(LIB_OSUSER, getOsUserId());
            aTB.appendDescr(LIB_OSPASS, getOsPasswordViewable());
        }
        return aTB;
    }

    /**
     * Uses a slash, unlike the colon of getKey: "srv" and 1818 give "srv/1818".
     */
    public String getAddress() {
        final StringBuilder wSB = new StringBuilder();
        wSB.append(getHost());
        wSB.append('/');
        wSB.append(getPort());
        return wSB.toString();
    }

    @Override
    public String getId() {
        return getAddress();
    }

    public String getHost() {
        return pHost;
    }

    /** @return the key of the element. */
    public String getKey() {
        return buildKey(getHost(), getPort());
    }

    @Override
    public int getLengthOfDescr() {
        // Initial capacity of the StringBuilder used by toStringDescr; the builder grows past it
        // as needed.
        return 64;
    }

    public int getPort() {
        return pPort;
    }

    public String getPortNumInString() {
        return String.valueOf(pPort);
    }

    public boolean isFull() {
        return pKind.isFull();
    }

    /** @return true if the kind of generator belongs to a main or test config. */
    public boolean isGenerator() {
        // Of the four kinds, only MAIN and TEST count; FULL and ALL do not.
        return isMain() || isTest();
    }

    public boolean isKind(final CX3RuntimeKind aKind) {
        // Compares by identity, which works because kinds are the shared constants of
        // CX3RuntimeKind, whose constructor is private.
        return pKind == aKind;
    }

    /** @return true if the kind of generator belongs to a main config. */
    public boolean isMain() {
        return pKind.isMain();
    }

    /** @return true if the kind of generator belongs to a test config. */
    public boolean isTest() {
        return pKind.isTest();
    }

    private void setHost(final String host) {
        pHost = host;
    }

    private void setKind(final CX3RuntimeKind aKind) {
        pKind = aKind;
    }

    private void setOsUserId(final String aOsUserId) {
        pOsUserId = aOsUserId;
    }

    private void setOsPassword(final String aOsPassword) {
        pOsPassword = aOsPassword;
    }

    private void setPort(final int port) {
        pPort = port;
    }

    @Override
    public String toStringDescr() {
        return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
    }

}
