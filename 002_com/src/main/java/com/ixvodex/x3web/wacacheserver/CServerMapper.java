/*
 * Builds the cache-client file descriptor for a generated entity's XML definition, using the path
 * and extension rules inherited from CGeneratorX3EntityPath.
 */
package com.ixvodex.x3web.wacacheserver;

import com.ixvodex.x3.comm.client.sadfsq.CSadFsqFile;
import com.ixvodex.x3web.generator.util.CGeneratorX3EntityPath;

public class CServerMapper extends CGeneratorX3EntityPath
{
	static CSadFsqFile buildSadFsqFileOfXmlDef(final String aX3Dossier, final int aGeneratorKind,final String aLanguage, final String aId )
	{
		 return  new CSadFsqFile("X3_PUB", getEntityPathPath(aGeneratorKind,aX3Dossier,aLanguage), aId, getEntityExtension(aGeneratorKind));
	}


}
