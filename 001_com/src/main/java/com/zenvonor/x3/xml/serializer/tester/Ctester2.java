/*
 * Console tool that reads a semicolon-separated list of node names from a resource bundle, builds
 * a segments DOM element with one segment child per name, and prints it as indented UTF-8 XML.
 * Each segment gets its name, an empty state, and SEGNODE as both segKind and next.
 */
package com.zenvonor.x3.xml.serializer.tester;

import com.ixvodex.util.CXDomUtils;
import com.ixvodex.x3.comm.protocol.defs2.CProtocolDefLoader;

import java.io.StringWriter;
import java.util.ResourceBundle;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Element;

public class Ctester2{

	public static void main(String[] args) {

		// For a package named p this gives p.prop.150067_protocol_defNodes; the lookup runs before
		// the try, so a missing bundle or name_node key escapes main uncaught.
		String wPropname = CProtocolDefLoader.class.getPackage().getName() + ".prop" + "."  + 150067  + "_protocol_defNodes";
		ResourceBundle wProp = ResourceBundle.getBundle(wPropname);
		// String.split drops trailing empty strings, so "A;B;" yields two segments.
		String[] listNodeName=wProp.getString("name_node").split(";");
		try {
 	      CXDomUtils wDom =new CXDomUtils();
		Element nodes= wDom.createElement("segments");
		for (String item:listNodeName){
			Element  subnode=wDom.createElement("segment");
 			Element name=wDom.createElement("name");
			Element next=wDom.createElement("next");
			Element start=wDom.createElement("state");
			Element segkind=wDom.createElement("segKind");
			
			name.setTextContent(item);
			segkind.setTextContent("SEGNODE");
			next.setTextContent("SEGNODE");
			
 			subnode.appendChild( name);
			subnode.appendChild( start);
			subnode.appendChild( segkind);
			subnode.appendChild( next);
			
			nodes.appendChild(subnode);
			
		}
		
		StringWriter wWriter = new StringWriter();
		
		OutputFormat of = new OutputFormat("XML", "UTF-8", true);
		of.setIndent(1);
		of.setIndenting(true);
		XMLSerializer serializer = new XMLSerializer(wWriter, of);
	
	
			try {
				serializer.asDOMSerializer();
			
				serializer.serialize( nodes );
			} catch (Exception ex) {
				throw new RuntimeException(ex);
			}
	
	
		System.out.print(wWriter.toString());	
		
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
}
