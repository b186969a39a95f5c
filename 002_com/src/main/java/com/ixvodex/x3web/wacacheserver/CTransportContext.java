/*
 * Wraps a servlet request as the context for the transport pages. The base context is built first.
 * A transport request object and the KeepGenerate flag are then read from the same request's
 * parameters. The HTML, URL and description renderings each append the transport request's output
 * after the base context's output, so the rendered result carries both sets of values.
 */
package com.ixvodex.x3web.wacacheserver;

import com.ixvodex.x3web.servlet.templates.CContext;

import javax.servlet.http.HttpServletRequest;

/**
 * Classe de contexte HTTP spécifique aux fonctions de lancement et autres
 * relatves au service de Transport.
 */
public class CTransportContext extends CContext {

    /**
     * Page identifiers that the transport menu and pages use to mark the current tab; only
     * PAGE_TRANS_LAUNCH is visible outside the package.
     */
    public static final int PAGE_TRANS_LAUNCH = 21;
    static final int PAGE_TRANS_VIEW = 22;
    static final int PAGE_TRANS_PARAMS = 23;
    static final int PAGE_TRANS_SET = 24;

    static final String ON = "on";
    static final String OPTION_KEEPGENERATE = "KeepGenerate";

    private CTransportAsk pTransportAsk;
    private boolean pKeepGenerate;

    /**
     * Constructeur.
     * 
     * @param aRequest
     *            La requéte HTTP.
     */
    public CTransportContext(final HttpServletRequest aRequest) {

        super(aRequest);

        pTransportAsk = new CTransportAsk(aRequest);
        // KeepGenerate is true only when the parameter equals "on", ignoring case, which is the
        // default value a checked HTML checkbox submits; an absent or other value gives false.
        pKeepGenerate = getBooleanParameter(aRequest, OPTION_KEEPGENERATE);

    }

    public CTransportAsk getAsk() {
        return pTransportAsk;
    }

    boolean getBooleanParameter(final HttpServletRequest aRequest, final String aKey) {
        final String wValue = aRequest.getParameter(aKey);
        return (wValue != null && wValue.equalsIgnoreCase(ON));
    }

    boolean getKeepGenerate() {
        return pKeepGenerate;
    }

    @Override
    public String toHtml() {
        final StringBuilder wSB = new StringBuilder();

        wSB.append(super.toHtml());
        wSB.append(pTransportAsk.toHtml());
        return wSB.toString();
    }

    @Override
    public String toUrl(final String aUrl) {

        final StringBuilder wSB = new StringBuilder();

        wSB.append(super.toUrl(aUrl));
        // Only the base call receives aUrl; the ask's part is appended after it.
        wSB.append(pTransportAsk.toUrl(null));

        return wSB.toString();
    }

    @Override
    public String toStringDescr() {
        final StringBuilder wSB = new StringBuilder();

        wSB.append(super.toStringDescr());
        wSB.append(pTransportAsk.toStringDescr());

        return wSB.toString();
    }
}
