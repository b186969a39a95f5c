package com.ixvodex.x3.comm.client.ixvodex.pool;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.util.CException;
import com.ixvodex.util.CFileFacilities;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.xml.CLDomDocument;
import com.ixvodex.util.xml.CLDomElement;
import com.ixvodex.util.xml.CLDomNode;
import com.ixvodex.util.xml.CLDomNodeList;
import com.ixvodex.util.xml.CLDomOutputFormat;
import com.ixvodex.util.xml.CLDomParser;
import com.ixvodex.util.xml.CXmlFormater;
import com.ixvodex.x3.comm.util.CCommException;

import java.io.File;
import java.io.StringReader;
import java.util.Iterator;

/**
 * Holds the pool entries definitions as an XML document with root "pool", kept in sync with one
 * file on disk. Every change is written to the file at once.
 */
public class CIxvodexPoolDefs extends CPoolObjectBase
	{
	// particular config file
	static final String USER_DIR_CONF = "all.host.custom.config.subpath";
	
	/**
	 * Example: id "main" gives "adxpoolconfig_main.xml" under the given directory.
	 */
	static final String FILE_NAME_PREFIX = "adxpoolconfig_";
	static final String FILE_NAME_SUFFIX = ".xml";

	static final String LIB_ENTRIESID = "entriesId";
	static final String LIB_HASCONFIG = "hasConfigDoc";
	static final String LIB_NBENTRIES = "nbEntries";
	static final String LABEL_PATH = "fileconfigpath";

	static final String LIB_METHOD_INITCONF = "initialiseConfig";
	static final String LIB_METHOD_SAVECONF = "saveConfig";
	static final String LIB_METHOD_TRACEDUMP = "traceDump";
	static final String LIB_METHOD_UPDATE = "updatePoolEntriesDef";
	static final String LIB_METHOD_ADD = "addOnePoolEntriesDef";
	static final String LIB_METHOD_REMOVE = "removeOnePoolEntriesDef";
	
	final static String TAG_POOL = "pool";
	final static String TAG_ENTRIES = "entries";

	// variables
	CLDomDocument pConfigDocument = null;
	File pFileConfig = null;
	
	private String pDevDirConf = null;
	
	/**
	 * The user file is used only if the system property is set and that file exists. Otherwise the
	 * standard file is used, and if it is missing, it is created there and never in the user
	 * directory.
	 */
	public CIxvodexPoolDefs(CPoolObjectBase aFather, String aId, File aPath) throws CException
		{
		super(aFather, buildObjectBaseId(aId, CIxvodexPoolDefs.class));
		// --- user dir for dev config files
		pDevDirConf = System.getProperty(USER_DIR_CONF);
		if (pDevDirConf != null)
			pFileConfig = new File(aPath, buildConfigFileNameUser(aId));
		else
			pFileConfig = null;
		// --- sinon config standard
		if (pFileConfig == null || !pFileConfig.exists())
			pFileConfig = new File(aPath, buildConfigFileName(aId));
		// ---
		initialiseConfig();
		traceEndConstructor();
		}
	
	/**
	 * Add description in StringBuilder.
	 * @param aSB StringBuilder to fill.
	 * @return aSB
	 */
	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB)
		{
		super.addDescrInSB(aSB);
		// ---
		CStringFacilities.addInStringDescr(aSB, LIB_HASCONFIG, hasConfigDocument());
		// The count is computed only when a document is loaded, and errors become text so the
		// description never throws.
		if (hasConfigDocument())
			{
			try
				{
				CStringFacilities.addInStringDescr(aSB, LIB_NBENTRIES, getConfigDocument().getElementsByTagName(TAG_ENTRIES).getLength());
				}
			catch (Exception e)
				{
				CStringFacilities.addInStringDescr(aSB, LIB_NBENTRIES, CException.eMiniInString(e));
				}
			}
		// Relies on pFileConfig, which dispose() clears.
		CStringFacilities.addInStringDescr(aSB, LABEL_PATH, pFileConfig.getAbsolutePath());
		return aSB;
		}
	/**
	 * Add description in Trace.
	 * @param aTB Trace Buffer to fill.
	 * @return aTB
	 */

	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB)
		{
		super.addDescrInTB(aTB);
		// ---
		aTB.appendDescr(LIB_HASCONFIG, hasConfigDocument());
		if (hasConfigDocument())
			{
			try
				{
				aTB.appendDescr(LIB_NBENTRIES, getConfigDocument().getElementsByTagName(TAG_ENTRIES).getLength());
				}
			catch (Exception e)
				{
				aTB.appendDescr(LIB_NBENTRIES, CException.eMiniInString(e));
				}
			}
		aTB.appendDescr(LABEL_PATH, pFileConfig.getAbsolutePath());
		return aTB;
		}
	/**
	 * Add in config a pool entries def.
	 * @param aElementDef Entries element extracted from request to add.
	 * @throws CException if failed.
	 */
	public void addOnePoolEntriesDef(CLDomElement aElementDef) throws CException
		{
		String wPoolEntriesId = aElementDef.getAttributeId();
		if (pTracer.traceLevelFilter(9))
			{
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_ADD);
			wTB.appendDescr(LIB_ENTRIESID, wPoolEntriesId);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
			}
		// Import first: the element belongs to the request's document, not this one.
		CLDomNode wDefNode = getConfigDocument().importNode(aElementDef);
		getConfigDocument().getDocumentElement().appendChild(wDefNode);
		// If saving fails, the in-memory document already holds the new entry while the file does
		// not.
		commit();
		}
	
	/**
	 * INTERNAL.
	 * Build config file name with pool entries id.
	 * @param aId
	 * @return full file path
	 */
	private String buildConfigFileName(String aId)
		{
		StringBuilder wSB = new StringBuilder(64);
		wSB.append(FILE_NAME_PREFIX);
		wSB.append(aId);
		wSB.append(FILE_NAME_SUFFIX);
		return wSB.toString();
		}
	
	/**
	 * INTERNAL.
	 * Build config file name with pool entries id.
	 * @param aId
	 * @return full file path
	 */
	private String buildConfigFileNameUser(String aId)
		{
		// Relative path resolved against aPath by the File constructor. Example: property "dev",
		// id "main" gives "dev/adxpoolconfig_main.xml" on a '/' platform.
		if (pDevDirConf != null)
			return pDevDirConf + File.separatorChar + buildConfigFileName(aId);
		return null;
		}
	
	/**
	 * INTERNAL. set a commit point.
	 * @throws CException
	 */
	private void commit() throws CException
		{
		saveConfig();
		}
	
	/**
	 * INTERNAL. creates an empty config : no definition.
	 * @return an empty LDomDocument
	 */
	private CLDomDocument createEmptyConfigDoc()
		{
		// Entries elements are later appended under this "pool" root.
		CLDomDocument wConfigDocument = new CLDomDocument(pTracer);
		wConfigDocument.appendChild(wConfigDocument.createElement(TAG_POOL));
		return wConfigDocument;
		}
	
	/**
	 * Free all used resources.
	 */
	@Override
	protected void dispose()
		{
		// After this, any method touching the document or the file path fails.
		pConfigDocument = null;
		pFileConfig = null;
		}
	
	CIxvodexPool getFatherPool()
		{
		// Assumes the father object is a CIxvodexPool.
		return (CIxvodexPool) getFatherBase();
		}
	
	/**
	 * Gets the full pool entries definitions list.
	 * @return a list of node.
	 */
	public CLDomNodeList getPoolEntriesDefs()
		{
		return getConfigDocument().getElementsByTagName(TAG_ENTRIES);
		}	
	
	/**
	 * INTERNAL. Gets the DOM configuration document.
	 * @return a LDomDocument.
	 */
	CLDomDocument getConfigDocument()
		{
		return pConfigDocument;
		}
	
	/**
	 * Gets a readable String version of the definition.
	 * @return maskted formated text.
	 */
	protected String getShowableSerializedDef()
		{
		// Deep copy, so masking never alters the live configuration or the saved file.
		CLDomDocument wDef = new CLDomDocument();
		CLDomNode wDefRootNode = wDef.importNode(getConfigDocument().getDocumentElement(), true);
		wDef.appendChild(wDefRootNode);
		// mask sensible information
		maskTextOfAllElmt(wDef, "password");
		maskTextOfAllElmt(wDef, "ospassword");
		
		return wDef.serialize(CLDomOutputFormat.getOutputFormatForSubTree());
		}
	
	/**
	 * Internal. Find all elements with the tag name and mask their text.
	 * @param aDoc
	 * @param aTagName
	 */
	private void maskTextOfAllElmt(CLDomDocument aDoc, String aTagName)
		{
		// Every matching descendant gets the fixed text "***", so the secret's length is not
		// revealed either.
		CLDomNodeList wNodeList = aDoc.getAllSubNodesByTagName(aTagName);
		if (wNodeList.getLength() > 0)
			{
			Iterator<CLDomNode> wElmts = wNodeList.iterator();
			while (wElmts.hasNext())
				{
				CLDomElement wLDomElement = (CLDomElement)wElmts.next();
				if (wLDomElement != null)
					wLDomElement.setText("***");
				}
			}
		}
	
	/**
	 * INTERNAL. Test is config document just read.
	 * @return true if config document is readed.
	 */
	boolean hasConfigDocument()
		{
		// False only before initialisation or after dispose().
		return pConfigDocument != null;
		}
	
	/**
	 * INTERNAL. This pool have a father pool.
	 * @return true if this has a father pool.
	 */
	boolean hasFatherPool()
		{
		return hasFather();
		}
	
	/**
	 * Intitialise definitions : create or read existing.
	 * @return an LDomDocument
	 * @throws CException if any error.
	 */
	private CLDomDocument initialiseConfig() throws CException
		{
		// A missing file is replaced at once by an empty "pool" document written to disk, so the
		// file exists once the constructor returns.
		if (!pFileConfig.exists())
			{
			if (pTracer.traceLevelFilter(9))
				{
				CTraceBuffer wTB = pTracer.popTraceBuffer();
				wTB.appendMethodName(LIB_METHOD_INITCONF);
				wTB.appendDescr("fileconfigpathdoesn't exist", pFileConfig.getAbsolutePath());
				pTracer.trace(this, 9, wTB);
				pTracer.pushTraceBuffer(wTB);
				}
			setConfigDocument(createEmptyConfigDoc());
			saveConfig();
			}
		else
			pConfigDocument = readConfig();
		return pConfigDocument;
		}
	
	/**
	 * INTERNAL. read an existing configuration.
	 * @return the parsed configuration document
	 * @throws CException
	 */
	private CLDomDocument readConfig() throws CException
		{
		try
			{
			CLDomParser wLDomParser = new CLDomParser(pTracer);
			// A read failure is thrown inside this try as code 15 and then wrapped by the catch
			// below, so callers see code 54 in both cases.
			return wLDomParser.parse(pTracer, new StringReader(readConfigXml()));
			}
		catch (Exception e)
			{
			throw new CCommException(54, e, pFileConfig.getAbsolutePath());
			}
		}
	
	/**
	 * INTERNAL. read config text as String
	 * @return the file contents
	 * @throws CException
	 */
	private String readConfigXml() throws CException
		{
		try
			{
			return CFileFacilities.getFileDataString(pFileConfig);
			}
		catch (Exception e)
			{
			throw new CCommException(15, e, pFileConfig.getAbsolutePath());
			}
		}
	
	/**
	 * Remove one pool entries from all config.
	 * @param aPoolEntriesId Id of the pool entries
	 * @throws CException if not found or any error.
	 */
	void removeOnePoolEntriesDef(String aPoolEntriesId) throws CException
		{
		if (pTracer.traceLevelFilter(9))
			{
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_REMOVE);
			wTB.appendDescr(LIB_ENTRIESID, aPoolEntriesId);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
			}
		try
			{
			// Only the first entries element with this id is detached. Only CException is
			// converted to code 54.
			getConfigDocument().getFirstElementByTagNameAndId(TAG_ENTRIES, aPoolEntriesId).detachMe();
			commit();
			}
		catch (CException e)
			{
			throw new CCommException(54, e, "can't remove def "+aPoolEntriesId);
			}
		}
	
	/***
	 * INTERNAL. saves current configuration.
	 * @throws CException
	 */
	private void saveConfig() throws CCommException
		{
		if (pTracer.traceLevelFilter(9))
			{
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_SAVECONF);
			wTB.appendDescr(LIB_HASCONFIG, String.valueOf(hasConfigDocument()), hasConfigDocument()?pConfigDocument.toStringDescr():"");
			wTB.appendDescr(LABEL_PATH, pFileConfig.getAbsolutePath());
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
			}
		try
			{
			// write file
			String wConfig = getConfigDocument().serialize();
			wConfig = new CXmlFormater().format(wConfig);
			CFileFacilities.putFileData(pFileConfig, wConfig);
			}
		catch (Exception e)
			{
			throw new CCommException(14, e, pFileConfig.getAbsolutePath());
			}
		}
	
	/**
	 * INTERNAL. sets confog document.
	 * @param aConfigDocument new configuration to set.
	 */
	private void setConfigDocument(CLDomDocument aConfigDocument)
		{
		pConfigDocument = aConfigDocument;
		}
	
	/**
	 * Dump for trace config document.
	 */
	void traceDump()
		{
		traceDump(pConfigDocument);
		}
	
	/**
	 * INTERNAL. writes XML in Trace a XML document.
	 * @param aDoc LDomDocument to dump.
	 */
	private void traceDump(CLDomDocument aDoc)
		{
		if (pTracer.traceLevelFilter(9))
			{
			// masked copy so that passwords don't reach the trace
			CLDomDocument wMasked = new CLDomDocument();
			wMasked.appendChild(wMasked.importNode(aDoc.getDocumentElement(), true));
			maskTextOfAllElmt(wMasked, "password");
			maskTextOfAllElmt(wMasked, "ospassword");
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_TRACEDUMP);
			wTB.append("\n-------------------------------------------------------------\n");
			// The id printed is the live document's, while the XML and dump come from the masked
			// copy.
			wTB.append(aDoc.getNodeJavaId());
			wTB.append("\n-------------------------------------------------------------\n");
			CXmlFormater wXmlFormat = new CXmlFormater();
			wTB.append(wXmlFormat.format(wMasked.serialize()));
			wTB.append("\n-------------------------------------------------------------\n");
			wTB.append(wMasked.dump());
			wTB.append("\n-------------------------------------------------------------\n");
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
			}
		}
	
	/**
	 * Update one pool entries from all config.<br>
	 * Delete the old and add new one.
	 * @param aElementDef Entries element extracted from request to update.
	 * @throws CException if failed.
	 */
	public void updatePoolEntriesDef(CLDomElement aElementDef) throws CException
		{
		String wPoolEntriesId = aElementDef.getAttributeId();
		if (pTracer.traceLevelFilter(9))
			{
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_UPDATE);
			wTB.appendDescr(LIB_ENTRIESID, wPoolEntriesId);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
			}
		// Remove then add: if the id is not found, nothing is added. If the add fails, the old
		// entry is already removed and saved. The updated entry moves to the end of the list.
		removeOnePoolEntriesDef(wPoolEntriesId);
		addOnePoolEntriesDef(aElementDef);
		}
	}
