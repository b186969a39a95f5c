/*
 * A concrete structure built purely from XML by delegating to the base init. Its factory hooks for
 * sheets, node elements and tabs return null, and initCurrent does nothing, so no per-node setup
 * happens here. getStructureFromXml creates one for each child element it reads.
 */
package com.zenvonor.x3.comm.protocol.object;

import com.ixvodex.util.xml.CDomFacilities;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CX3StructureImpl extends CX3Structure {

    public CX3StructureImpl() {

    }

    public CX3StructureImpl(final CX3ElementNodeStructure aFather, final String aId, final Element aElement, final CListOfStructure aListOf) throws Exception {
        super(aFather, aId, aElement, aListOf);
    }

    public CX3StructureImpl(final Element aElt, final CListOfStructure aListOf) throws Exception {
        // Each structure created this way gets id 0 and is added to the given list by the base
        // constructor.
        super("0", aElt, aListOf);
    }

    public CX3StructureImpl(final CX3ElementNodeStructure aFather, final String aId, final CListOfStructure aListOf) throws Exception {
        super(aFather, aId, aListOf);
    }

    public CX3StructureImpl(final CX3ElementNodeStructure aFather, final String aId, final String aXmlFlow, final CListOfStructure aListOf) throws Exception {
        super(aFather, aId, aXmlFlow, aListOf);
    }

    // Accepts either an XML string or an Element; parse failures are ignored.
    @Override
    protected void init(final Object aXml) {
        try {
            // A String is parsed into a document whose root element is passed on; any other type
            // leaves the structure uninitialized.
            if (aXml instanceof String) {
                final Document wDom = CDomFacilities.getDocument((String) aXml);

                this.init(wDom.getDocumentElement());
            } else if (aXml instanceof Element) {
                this.init((Element) aXml);
            }
        } catch (final Exception e) {
        }
    }

    @Override
    protected void init(final Element xmlFlow) throws Exception {
        super.init(xmlFlow);

    }

    @Override
    protected void initCurrent(final CX3ElementNodeStructure aStruct) {

    }

    @Override
    protected IX3Element newSheet(final IX3Element aStruct) {
        return null;
    }

    @Override
    protected IX3Element newNodeElem(final IX3Element aStruct) {
        return null;
    }

    @Override
    protected IX3Element newNodeTab(final IX3Element aStruct) {
        return null;
    }

}
