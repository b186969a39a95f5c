/*
 * A repeating group inside a structure. It holds entries numbered by position, names its XML
 * element after its father and its first entry, and takes its id from its father's id, so getId,
 * toXml and toXmlId need a father. In TreeToXml it emits no element of its own and passes the walk
 * to its entries one level deeper. In a parent's toXml it lists its entries, with nested
 * structures written as references.
 */
package com.zenvonor.x3.comm.protocol.object;

import com.ixvodex.util.CXDomUtils;
import com.ixvodex.x3.comm.util.CCommException;

import org.w3c.dom.Element;

public class CX3StructureTab extends CX3ElementNodeStructure implements IX3Element {

    public CX3StructureTab(final CX3ElementNodeStructure aFather, final String aId, final CListOfStructure aListOfStructure) {
        super(aFather, aId, aListOfStructure);
    }

    public CX3StructureTab(final String aId) {
        super(aId);
    }

    public CX3StructureTab(final CX3ElementNodeStructure aFather, final String aId, final String aElementName, final CListOfStructure aListOfStructure) {
        super(aFather, aId, aListOfStructure);
        this.setElementName(aElementName);
    }

    public CX3StructureTab(final String aId, final String aElementName) {
        this(aId);
        this.setElementName(aElementName);
    }

    // Elements are indexed from 1 in the order they are added.
    @Override
    public void addX3Element(final IX3Element aElem) {
        super.addX3Element(aElem);
        // indexOf finds the first equal entry, so an element added twice keeps its first position;
        // the third distinct entry gets index 3.
        aElem.setIndex(getListElement().indexOf(aElem) + 1);
    }

    @Override
    public String getId() {
        // A father with id 7 gives tab_7.
        return "tab_" + this.getFather().getId();
    }

    public CX3StructureTab(final CX3ElementNodeStructure aFather, final String aId, final Element aElement, final CListOfStructure aListOfStructure) throws Exception {
        super(aFather, aId, aElement, aListOfStructure);
    }

    public CX3StructureTab(final String aId, final Element aElement) throws Exception {
        super(aId, aElement);
    }

    @Override
    public byte[] toBinary() {
        return null;
    }

    @Override
    public Element toXml(final CXDomUtils aDom) throws Exception {
        Element wElt = null;
        // An empty tab returns null, so the parent adds no child for it.
        if ((this.getListElement() != null) && (this.getListElement().size() != 0)) {
            // A father named ORDER whose first entry is LINE gives ORDER_LINE.
            wElt = aDom.createElement(this.getFather().getElementName() + "_" + this.getListElement().get(0).getElementName());
            int i = 0;
            for (final IX3Element item : this.getListElement()) {
                if (item instanceof CX3Structure) {
                    final Element wEltItem = ((CX3Structure) item).toXmlId(aDom);
                    if (wEltItem != null) {
                        wElt.appendChild(wEltItem);
                    }
                } else {
                    final Element wEltItem = item.toXml(aDom);
                    if (wEltItem != null) {
                        wElt.appendChild(wEltItem);
                    }
                }
                i++;
            }
        }
        return wElt;
    }

    @Override
    public Element TreeToXml(final int profondeur, final Element aObjectElement, final CXDomUtils aDom) throws CCommException {

        // There is no depth check and no element of its own: entries continue with profondeur - 1,
        // so a tab uses up one level of depth.
        Element aObjectElt = aObjectElement;

        for (final IX3Element item : this.getListElement()) {

            if (item instanceof CX3ElementNodeStructure) {
                final Element wChildObject = ((CX3ElementNodeStructure) item).TreeToXml(profondeur - 1, aObjectElt, aDom);
                if (wChildObject != null) {
                    aObjectElt = wChildObject;
                }
            }

        }

        return aObjectElt;

    }

    @Override
    protected void init(final Object xmlFlow) {

    }

    // Node names of the form FATHER_ELEMENT give the element name id.
    @Override
    protected void init(final Element aElt) throws Exception {

        super.init(aElt);
        // ORDER_LINE splits into two parts and sets the name id to LINE; a name with no underscore
        // or with more than one is left without a name id.
        final String[] deuxString = aElt.getNodeName().split("_");
        if (deuxString.length == 2) {
            this.setElementNameId(deuxString[1]);
        }

    }

    @Override
    public Element toXmlId(final CXDomUtils aDom) {

        String aElementId = null;
        // With no entries, the father's name is used as the suffix only when the tab has the same
        // name. Otherwise the suffix stays null and the tag becomes, for example, ORDER_null.
        if (this.getListElement().size() != 0) {
            aElementId = this.getListElement().get(0).getElementName();
        } else if (this.getElementName().equalsIgnoreCase(this.getFather().getElementName())) {
            aElementId = this.getElementName();
        }

        final Element wElt = aDom.createElement(this.getFather().getElementName() + "_" + aElementId);
        // The reference points at getId, so it reads tab_ followed by the father's id.
        wElt.setAttribute(CX3StructureDefs.ATTR_HREF, "#xpointer(" + "id('" + this.getId() + "')");
        wElt.setAttribute(CX3StructureDefs.ATTR_TYPE, "simple");
        return wElt;

    }

    @Override
    protected IX3Element newSheet(final IX3Element aStruct) {
        return null;
    }

    @Override
    protected IX3Element newNodeElem(final IX3Element aStruct) throws Exception {
        return null;
    }

    @Override
    protected IX3Element newNodeTab(final IX3Element aStruct) throws Exception {
        return null;
    }

}
