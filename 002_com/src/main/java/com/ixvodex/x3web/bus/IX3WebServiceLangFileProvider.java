/*
 * A registered service that returns a DOM document for a name, kind and language.
 */
package com.ixvodex.x3web.bus;

import org.w3c.dom.Document;

public interface IX3WebServiceLangFileProvider extends IX3WebService {

	public Document getLanguagedFileDom(String aName, EX3WebLangFileKind aKind, String aLanguage) throws Exception;

}
