package com.zenvonor.x3.comm.protocol.object.descr;

import com.zenvonor.x3.comm.protocol.object.IX3Element;

import org.w3c.dom.Element;

/**
 * Classe IDescrStructure représente une structure dans un contexte x3
 * 
 * 
 */
public interface IDescrStructure extends IX3Element{

	/**
	 * Schema element describing this structure.
	 */
	Element getSchemaDocument();

}
