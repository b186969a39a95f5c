/*
 * Shared names for structure XML: the ID, ROOT and IND attributes, the xlink reference attributes,
 * the OBJECT wrapper tag and the XML Schema nodes used when structures are written and read.
 */
package com.zenvonor.x3.comm.protocol.object;

public class CX3StructureDefs {

    /**
     * Holds the same value as ATTR_HREF, but is not final.
     */
    public static String STRUCT_IDREF = "xlink:href";

    protected static final String ATTR_IND = "IND";

    public static final String NODE_IMPORT = "xs:import";

    public static final String NODE_SCHEMA = "xs:schema";

    protected static final String ATTR_SCHEMALOC = "schemaLocation";
    public static final String NODEELEMENT = "xs:element";

    public static final String NODECOMPLEXETYPE = "xs:complexType";

    public static final String TYPE = "type";
    /**
     * The XLink namespace that matches the xlink prefix of ATTR_HREF and ATTR_TYPE.
     */
    public static final String namespace = "http://www.w3.org/1999/xlink";
    public static final String L4GNAME = "name";

    public static final String MAXOCCURS = "maxOccurs";

    public static final String ATTR_ROOT = "ROOT";

    public static final String ATTR_ID = "ID";

    /*
     * Fichier Xml
     */
    public static final String ELT_OBJECT = "OBJECT";

    public static final String ATTR_HREF = "xlink:href";

    public static final String ATTR_TYPE = "xlink:type";
}
