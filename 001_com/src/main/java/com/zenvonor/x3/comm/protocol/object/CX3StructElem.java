/*
 * A leaf value in an X3 structure tree. It holds a named string value and an optional position,
 * and renders itself as a single XML element whose text is that value. Its restriction is looked
 * up lazily, by matching its name without regard to case against the element descriptions of its
 * father structure, and isMatchRestriction tests the value against that restriction. Every
 * constructor chain sets a tracer, the null tracer by default, and creates the result holder
 * before the value and the name are assigned.
 */
package com.zenvonor.x3.comm.protocol.object;

import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CXDomUtils;
import com.ixvodex.x3.comm.protocol.CStructResu;
import com.zenvonor.x3.comm.protocol.object.descr.CDescrRestriction;
import com.zenvonor.x3.comm.protocol.object.descr.CDescrStructure;
import com.zenvonor.x3.comm.protocol.object.descr.CX3DescrElem;

import org.w3c.dom.Element;

public class CX3StructElem extends CX3Element implements IX3Element {

    private String pElementName;
    private String pElementNameId;
    private final CStructResu pResu;
    /**
     * Position assigned by a containing tab; -1 means unassigned, and both setIndex and toXml test
     * for that value.
     */
    private int pIndex = -1;
    /**
     * Cache for getRestriction; it stays null until a matching description is found or
     * setRestriction is called.
     */
    CDescrRestriction restriction;
    /**
     * Kept apart from pIndex and read here only by getId and its getter; -1 until set.
     */
    private int pIndice = -1;

    private ITracer pTracer;

    private String pValue;

    private int pX3Type;

    public CX3StructElem(IX3Element aFather, CListOfStructure aListOfStructure) {
        super(aFather, aListOfStructure);
        this.setTracer(CTracerNull.getInstance());
        this.pResu = new CStructResu();
    }

    public CX3StructElem(IX3Element aFather, CListOfStructure aListOfStructure, final ITracer aTracer) {
        super(aFather, aListOfStructure);
        this.setTracer(aTracer);
        this.pResu = new CStructResu();
    }

    public CX3StructElem(final IX3Element aFather, final CListOfStructure aListOfStructure, final ITracer aTracer, final String aValue) {
        this(aFather, aListOfStructure, aTracer);
        pValue = aValue;
    }

    public CX3StructElem(final IX3Element aFather, final CListOfStructure aListOfStructure, final ITracer aTracer, final String aValue, final String aElementname) {
        this(aFather, aListOfStructure, aTracer, aValue);
        this.setElementName(aElementname);
    }

    public CX3StructElem(final IX3Element aFather, final CListOfStructure aListOfStructure, final String aValue) {
        this(aFather, aListOfStructure);
        pValue = aValue;
    }

    public CX3StructElem(final IX3Element aFather, final CListOfStructure aListOfStructure, final String aValue, final String aElementName) {
        this(aFather, aListOfStructure, aValue);
        setElementName(aElementName);
    }

    @Override
    public byte[] toBinary() {
        return null;
    }

    @Override
    public String getElementName() {
        return pElementName;
    }

    @Override
    public String getElementNameId() {
        return pElementName;
    }

    @Override
    public String getId() {
        // Plain string concatenation, so an unset indice and a missing value still appear: name
        // QTY, indice -1 and value 5 give QTY-15, while a null value gives QTY-1null.
        return getElementName() + pIndice + pValue;
    }

    @Override
    public int getIndex() {
        return pIndex;
    }

    public int getIndice() {
        return pIndice;
    }

    /**
     * Looks up the restriction in the father's structure description on first use.
     */
    public CDescrRestriction getRestriction() {
        // A null field means either not looked up yet or not found. A miss is not cached, so every
        // call repeats the scan until a match appears.
        if (this.restriction == null) {
            if ((this.getFather() != null) && (this.getFather() instanceof CX3Structure)) {
                // The father's description element is cast to a structure description, so it must
                // be one.
                final CDescrStructure wDescrFather = (CDescrStructure) ((CX3Structure) this.getFather()).getDescrElement();
                CX3DescrElem find = null;
                // The loop ends at the first descriptor whose name matches; later duplicates are
                // ignored.
                for (int i = 0; i < wDescrFather.getListElement().size() && find == null; i++) {
                    final IX3Element wDescr = wDescrFather.getListElement().get(i);
                    if (wDescr instanceof CX3DescrElem) {
                        if (wDescr.getElementName().equalsIgnoreCase(this.getElementName())) {
                            find = (CX3DescrElem) wDescr;
                        }

                    }
                }
                if (find != null) {
                    this.restriction = find.getRestriction();
                }
            }
        }
        return this.restriction;
    }

    @Override
    public ITracer getTracer() {
        return pTracer;
    }

    public String getValue() {
        return pValue;
    }

    @Override
    public int getX3Id() {
        return 0;
    }

    public int getX3Type() {
        return pX3Type;
    }

    public boolean isMatchRestriction() {
        // With no restriction found, any value matches, including null.
        if (this.getRestriction() != null) {
            return this.getRestriction().isMatch(this.getValue());
        } else {
            return true;
        }
    }

    @Override
    public CListOfStructure newLisfOfStructure() {
        return new CListOfStructure();
    }

    @Override
    public void setElementName(final String pElementName) {
        this.pElementName = pElementName;
    }

    @Override
    public void setElementNameId(final String pElementName) {
        this.pElementNameId = pElementName;
    }

    // Only the first index assigned is kept.
    @Override
    public void setIndex(final int aIndex) {
        if (pIndex == -1) {
            pIndex = aIndex;
        }
    }

    public void setIndice(final int pIndice) {
        this.pIndice = pIndice;
    }

    public void setRestriction(final CDescrRestriction restriction) {
        this.restriction = restriction;
    }

    @Override
    public void setTracer(final ITracer pTracer) {
        this.pTracer = pTracer;
    }

    public void setType(final int ax3Type) {
        // Captures the value current at call time together with the type, so setValue must come
        // first for the value to be included.
        this.pResu.setValue(ax3Type, this.pValue);
    }

    public void setValue(final String aValue) {
        if (pValue == null || !pValue.equals(aValue)) {
            pValue = aValue;
        }
    }

    public void setX3Type(int pX3Type) {
        this.pX3Type = pX3Type;
    }

    @Override
    public Element toXml(final CXDomUtils aDom) throws Exception {
        // The tag is the element name; IND is written only when a tab has assigned an index, and
        // text content is written only for a non-null value.
        final Element wElt = aDom.createElement(pElementName);
        // Si on tient compte de l'indice
        if (this.getIndex() != -1) {
            wElt.setAttribute("IND", Integer.toString(this.getIndex()));
        }

        if (pValue != null) {
            wElt.setTextContent(pValue);
        }
        return wElt;
    }
}
