/*
 * Adapts an enumeration of install parameters into an enumeration of their values, delegating
 * hasMoreElements and mapping each nextElement through getValue.
 */
package com.ixvodex.x3web.installparams;

import java.util.Enumeration;

public class CInstallElements implements Enumeration<String> {
    Enumeration<CInstallParam> pElements;

    CInstallElements(Enumeration<CInstallParam> aElements) {
        pElements = aElements;
    }

    public boolean hasMoreElements() {
        return pElements.hasMoreElements();
    }

    public String nextElement() {
        return pElements.nextElement().getValue();
    }
}
