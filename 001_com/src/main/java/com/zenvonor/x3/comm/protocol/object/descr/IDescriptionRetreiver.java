/*
 * Contract for fetching a schema description document by pool alias, server URL, language and
 * entity name, plus a keyed cache of arbitrary objects.
 */
package com.zenvonor.x3.comm.protocol.object.descr;

import org.w3c.dom.Document;

public interface IDescriptionRetreiver {

	Document getDom(String aPoolAlias, String aServerUrl, String aLanguage,
	        String aEntityName , boolean aBuildDescription );
	
	void AddCacheEntity(String key,Object aEntity);

	Object getCacheEntity(String key);

}
