/*
 * Receives a description Document for each kind through setDom, and a key through razDom.
 */
package com.ixvodex.x3.comm.client.ixvodex.wincache;

import org.w3c.dom.Document;

public interface IDescrDom
{
	void setDom(long aKindOfWindowDescr, Document aDocument) throws Exception;

	void razDom(long a_descrDomKeyToRaz);
}
