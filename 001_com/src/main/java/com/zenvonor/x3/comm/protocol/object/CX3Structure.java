/*
 * An abstract node of an X3 structure graph that maps to a flat XML layout. Each structure becomes
 * one element carrying ID and ROOT attributes, and its child structures appear inside it only as
 * xlink references. getStructureFromXml reverses this: it builds one structure per child element
 * into a shared list, links them, selects the root and can attach descriptions. TreeToXml walks
 * the graph down to a given depth and appends each structure's element as a sibling under a single
 * OBJECT element; toClob serializes that result into a CStructResu. The source XML text is kept
 * beside the graph, normalized when it parses.
 */
package com.zenvonor.x3.comm.protocol.object;

import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CXDomUtils;
import com.ixvodex.util.xml.CDomFacilities;
import com.ixvodex.x3.comm.protocol.CStructResu;
import com.ixvodex.x3.comm.util.CCommException;

import java.io.StringWriter;
import java.util.ArrayList;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class CX3Structure extends CX3ElementNodeStructure implements IX3Element {

    private String aXmlFlow;

    private ITracer pTracer;
    
    /**
     * Default limit, read and written only through getMaxXmlClobSize and setMaxXmlClobSize in this
     * class.
     */
    private int pMaxClobSize = 12;

    @Override
    public void setDescrElement(final IX3Element aStructDescr) throws Exception {
        super.setDescrElement(aStructDescr);
    }

    public int getMaxXmlClobSize() {
        return pMaxClobSize;
    }

    public void setMaxXmlClobSize(int wMaxSize) {
        pMaxClobSize = wMaxSize;
    }

    public static CX3Structure getStructureNull(String aName) {
        return new CX3StructureNull(aName);
    }

    /**
     * Turns an XML document of sibling structure elements back into a linked graph and returns its
     * root; throws CCommException code 50 when no element is marked as root.
     */
    public static CX3Structure getStructureFromXml(final Element aElt, final CX3StructureXmlContext aContext, final boolean withDescr, final boolean forced, final String aFlow)
            throws Exception {

        final NodeList wListNode = aElt.getChildNodes();
        final CListOfStructure wListOf = new CListOfStructure();
        for (int i = 0; (wListNode != null) && (i < wListNode.getLength()); i++) {
            final Node item = wListNode.item(i);
            if (item instanceof Element) {
                // The constructor registers the new structure in wListOf, so the result of new
                // does not need to be kept; every structure read this way gets id 0.
                new CX3StructureImpl((Element) item, wListOf);

            }
        }
        // Linking starts only after every child element has become a structure, so each link step
        // sees the complete list.
        for (final IX3Element item : wListOf.getListStructure()) {
            if (item instanceof CX3ElementNodeStructure) {
                ((CX3ElementNodeStructure) item).linkStructure();
            }
        }

        CX3Structure aRoot = null;
        // If more than one structure reports isRoot, the last one in the list is used.
        for (final IX3Element item : wListOf.getListStructure()) {
            if (item instanceof CX3Structure) {
                if (((CX3Structure) item).isRoot()) {
                    aRoot = (CX3Structure) item;
                    ((CX3Structure) item).setRoot(true);
                }
            }
        }
        if (withDescr && (aRoot != null)) {
            // The description name is the root's element name plus _STC, so ORDER gives ORDER_STC.
            final CX3StructureTraverserDescr wTraverser = new CX3StructureTraverserDescr(wListOf, aRoot.getElementName() + "_STC", aContext.getSolution(), aContext
                    .getFolder(), aContext.getRetreiever(), forced);

            try {
                wTraverser.traverse();
            } catch (final Exception e) {
                // A failed description lookup is only traced; the root is still returned, without
                // descriptions.
                aRoot.getTracer().trace(aRoot, "can't retrieve decription for structure");
            }

        }
        // This check follows the description step, which was already skipped when no root exists.
        if (aRoot == null) {
            throw new CCommException(50, "No Root Element define in structure");
        }
        // Stored through setXmlFlow so the text is normalized when it parses.
        aRoot.setXmlFlow(aFlow);

        return aRoot;

    }

    public CX3Structure(final CX3ElementNodeStructure aFather, final ITracer aTracer, final CListOfStructure aListOfStructure) {
        this(aFather, aListOfStructure);
        this.pTracer = aTracer;

    }

    public CX3Structure(final ITracer aTracer) {
        this();
        this.pTracer = aTracer;
    }

    public CX3Structure(final CX3ElementNodeStructure aFather, final String aId, final ITracer aTracer, final CListOfStructure aListOfStructure) {
        this(aId, aTracer);
        this.setFather(aFather);
        this.setAllStructure(aListOfStructure);
        this.setAllStructure(aListOfStructure);
    }

    public CX3Structure(final String aId, final ITracer aTracer) {
        this(aId);
        this.pTracer = aTracer;
    }

    public CX3Structure(final CX3ElementNodeStructure aFather, final CListOfStructure aListOfStructure) {
        super(aListOfStructure, aFather);
    }

    /**
     * Starts with the null tracer and an empty child list; the constructors that chain here and
     * receive a tracer replace it afterwards.
     */
    public CX3Structure() {
        this.pTracer = CTracerNull.getInstance();
        this.setListElement(new ArrayList<IX3Element>());

    }

    /**
     * Adds itself to the shared list before the father is set.
     */
    public CX3Structure(final CX3ElementNodeStructure aFather, final String aId, final CListOfStructure aListOfStructure) {
        this(aId);
        this.setAllStructure(aListOfStructure);
        aListOfStructure.addStructure(this);
        this.setFather(aFather);

    }

    public CX3Structure(final String aId) {
        super(aId);
        this.pTracer = CTracerNull.getInstance();
        this.setListElement(new ArrayList<IX3Element>());

    }

    /**
     * Unlike the String flow variant, this constructor does not add itself to the shared list.
     */
    public CX3Structure(final CX3ElementNodeStructure aFather, final String aId, final Element aXmlFlow, final CListOfStructure aListOfStructure) throws Exception {

        this(aId);
        this.setAllStructure(aListOfStructure);
        this.setFather(aFather);
        this.setListElement(new ArrayList<IX3Element>());
        this.init(aXmlFlow);

    }

    public CX3Structure(final CX3ElementNodeStructure aFather, final String aId, final String aXmlFlow, final CListOfStructure aListOfStructure) throws Exception {
        this(aId);
        this.setAllStructure(aListOfStructure);
        aListOfStructure.addStructure(this);
        this.setFather(aFather);
        this.setListElement(new ArrayList<IX3Element>());
        this.init(aXmlFlow);
    }

    public CX3Structure(final String aId, final Element aXmlFlow, final CListOfStructure aListOf) throws Exception {
        this(aId);
        this.setAllStructure(aListOf);
        aListOf.addStructure(this);
        this.setListElement(new ArrayList<IX3Element>());
        this.init(aXmlFlow);
    }

    public CX3Structure(final String aId, final Element aXmlFlow) throws Exception {
        this(aId);
        this.init(aXmlFlow);
    }

    public CX3Structure(final String aId, final String aXmlFlow) throws Exception {
        this(aId);
        this.init(aXmlFlow);
    }

    public CX3Structure(final String aId, final String aXmlFlow, final ITracer aTracer) throws Exception {

        this(aId, aTracer);
        this.init(aXmlFlow);
    }

    @Override
    public byte[] toBinary() {
        return null;
    }

    @Override
    public Element toXmlId(final CXDomUtils aDom) {
        // Builds a reference element, named by the element name id, that points through xlink:href
        // at this structure's X3 id. Parents use it in place of the full element.
        final Element wElt = aDom.createElement(this.getElementNameId());
        wElt.setAttribute(CX3StructureDefs.ATTR_HREF, "#xpointer(" + "id('" + getX3Id() + "')");
        wElt.setAttribute(CX3StructureDefs.ATTR_TYPE, "simple");

        // Si on tient compte de l'indice
        if (this.getIndex() != -1) {
            wElt.setAttribute(CX3StructureDefs.ATTR_IND, Integer.toString(this
                    .getIndex()));
        }

        return wElt;
    }

    @Override
    public Element toXml(final CXDomUtils aDom) throws Exception {
        // Returns null when no element name is set; TreeToXml then adds nothing for this node.
        if (this.getElementName() != null) {

            final Element wElt = aDom.createElement(this.getElementName());
            wElt.setAttribute(CX3StructureDefs.ATTR_ID, Integer.toString(getX3Id()));

            if (isRoot()) {
                wElt.setAttribute(CX3StructureDefs.ATTR_ROOT.toUpperCase(), "1");
            } else {
                wElt.setAttribute(CX3StructureDefs.ATTR_ROOT.toUpperCase(), "0");
            }
            Element wElem = null;
            for (final IX3Element item : this.getListElement()) {

                // Nested structures are written only as references, because TreeToXml emits their
                // full elements separately under OBJECT.
                if (item instanceof CX3Structure) {
                    wElem = ((CX3Structure) item).toXmlId(aDom);

                } else {
                    wElem = item.toXml(aDom);
                }
                if (wElem != null) {
                    wElt.appendChild(wElem);
                }

            }
            return wElt;
        } else {
            return null;
        }
    }

    @Override
    public Element TreeToXml(final int profondeur, final Element aObjectElement, final CXDomUtils aDom) throws CCommException {

        // Depth counts levels including this one: with profondeur 2 this structure and its direct
        // child structures are appended, and grandchildren receive 0 and return null.
        if (profondeur == 0) {
            return null;
        }

        Element aObjectElt = null;

        if (aObjectElement != null) {
            aObjectElt = aObjectElement;
        } else {
            // Only the outermost call creates OBJECT. Recursive calls receive it, so each
            // structure element becomes a direct child of the same OBJECT.
            aObjectElt = aDom.createElement(CX3StructureDefs.ELT_OBJECT);
        }

        // Générer l'Id du noeud curent

        Element wCurrentStruct = null;
        try {
            wCurrentStruct = this.toXml(aDom);
        } catch (final Exception e) {
            // Any serialization failure is wrapped with code 56.
            final CCommException wExec = new CCommException(56, e);
            throw wExec;
        }
        if (wCurrentStruct == null) {
            return aObjectElt;
        } else {
            aObjectElt.appendChild(wCurrentStruct);
        }

        // ajouter ds le noeud curent objectId ses enfant puis tout ses enfant à
        // récuperer les noeuds
        for (final IX3Element item : this.getListElement()) {

            if (item instanceof CX3ElementNodeStructure) {
                // A non-null result replaces aObjectElt; children append to the element they are
                // given and return it, so this is normally the same OBJECT element.
                final Element wChildObject = ((CX3ElementNodeStructure) item).TreeToXml(profondeur - 1, aObjectElt, aDom);
                if (wChildObject != null) {
                    aObjectElt = wChildObject;
                }
            }

        }

        return aObjectElt;

    }

    /*
     * transforme une CX3structure en Xml avec le layout du clob 125 si celle-ci est valide
     */
    public CStructResu toClob(int profondeur, Element aObjectElement) {
        // A null aObjectElement makes TreeToXml create the OBJECT element. The tree is serialized
        // as indented UTF-8 text and stored under type code 125; any failure is traced and null is
        // returned, so callers must check the result.
        try {
            CXDomUtils wDom = new CXDomUtils();
            aObjectElement = this.TreeToXml(profondeur, aObjectElement, wDom);
             
            final CStructResu wResu = new CStructResu();
            OutputFormat of = new OutputFormat("XML","UTF-8",true);
            StringWriter wOut = new StringWriter();
            XMLSerializer wSerializer = new XMLSerializer(wOut,of);
            wSerializer.serialize(aObjectElement);
            String wUtf8 = wOut.toString();
            wResu.setValue(125, wUtf8);
            return wResu;
        } catch (final Exception e) {
            pTracer.trace(this, e);
        }
        return null;
    }

    public String getXmlFlow() {
        // Filled lazily from DumpXml on first read. If dumping throws, null is returned and the
        // next call tries again.
        if (this.aXmlFlow == null) {
            try {
                this.aXmlFlow = this.DumpXml();
            } catch (final Exception e) {

            }
        }
        return this.aXmlFlow;
    }

    public void setXmlFlow(final String aXmlFlow) {
        try {
            // Parses the text and rewrites it through flushElement to normalize it; text that
            // fails to parse is stored unchanged.
            final Document aDom = CDomFacilities.getDocument(aXmlFlow);
            final StringWriter wRiter = new StringWriter();
            this.flushElement(aDom.getDocumentElement(), wRiter, true);
            this.aXmlFlow = wRiter.toString();
        } catch (final Exception e) {
            this.aXmlFlow = aXmlFlow;
        }

    }

}
