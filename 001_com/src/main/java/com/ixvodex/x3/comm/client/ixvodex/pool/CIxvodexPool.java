/*
 * Keeps a pool of entries groups built from definitions read out of a configuration directory,
 * answers administration requests about them with XML reply documents, and forwards remote program
 * calls to the group chosen by alias. The groups live in CPoolEntriesMap, which indexes the same
 * objects by id and by alias, and every add, remove or alias change must go through its own
 * methods so both indexes stay in step. Most admin methods follow one path: build an admreply
 * document, run the action on one group or on all of them, append one entries element per group,
 * turn any exception into an error element, then serialize and log the reply. The constructor must
 * build the map, resources and definitions before it logs and creates the groups, because those
 * later steps read all three. Call methods catch communication failures into a NOTOK reply, while
 * the lookup, state and version helpers throw CCommException for an unknown id or alias.
 */
package com.ixvodex.x3.comm.client.ixvodex.pool;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CConfigBase;
import com.ixvodex.util.CException;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.CXStringUtils;
import com.ixvodex.util.IDescriber;
import com.ixvodex.util.IFormatedLog;
import com.ixvodex.util.logging.IActivityConfig;
import com.ixvodex.util.xml.CLDomDocument;
import com.ixvodex.util.xml.CLDomElement;
import com.ixvodex.util.xml.CLDomNode;
import com.ixvodex.util.xml.CLDomNodeList;
import com.ixvodex.util.xml.CLDomOutputFormat;
import com.ixvodex.util.xml.CLDomParser;
import com.ixvodex.util.xml.CXmlFormater;
import com.ixvodex.x3.comm.client.ixvodex.CIxvodexSpgmArgs;
import com.ixvodex.x3.comm.protocol.CStructParam;
import com.ixvodex.x3.comm.util.CCommException;
import com.zenvonor.x3.xml.serializer.CXSerialiserSpgmDefault;
import com.zenvonor.x3.xml.serializer.ann.spgm.X3Reply;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import org.w3c.dom.Element;

public class CIxvodexPool extends CPoolObjectBase implements IDescriber, ITraceDescriber 
{
	/**
	 * Request names written to the "request" attribute of the admreply root and to log titles;
	 * admRequestIdToString maps the numeric ids below onto them.
	 */
	static final String ADM_REQUEST_DELDEF  = "DelPoolDef";
	static final String ADM_REQUEST_GETDEF  = "GetPoolDef";
	static final String ADM_REQUEST_GETINFOS = "GetPoolInfos";
	static final String ADM_REQUEST_GETSTATE  = "GetPoolState";
	static final String ADM_REQUEST_GETVERS  = "poolgetvers";
	static final String ADM_REQUEST_KILL_SP  = "killStartPending";
	static final String ADM_REQUEST_LOCK  = "LockPool";
	static final String ADM_REQUEST_SETDEF  = "SetPoolDef";
	static final String ADM_REQUEST_START  = "StartPool";
	static final String ADM_REQUEST_STOP  = "StopPool";
	static final String ADM_REQUEST_UNLOCK  = "UnlockPool";
	static final String ATTR_REQUESTID  = "request";
	
	/**
	 * Numeric action ids used by the switch statements; NEWDEF has no name of its own and is
	 * reported under the SetPoolDef name.
	 */
	public static final int ADM_ID_REQUEST_DELDEF  = 11;
	public static final int ADM_ID_REQUEST_GETDEF  = 12;
	public static final int ADM_ID_REQUEST_GETINFOS = 13;
	public static final int ADM_ID_REQUEST_GETSTATE  = 14;
	public static final int ADM_ID_REQUEST_LOCK  = 15;
	public static final int ADM_ID_REQUEST_NEWDEF  = 16;
	public static final int ADM_ID_REQUEST_SETDEF  = 17;
	public static final int ADM_ID_REQUEST_START  = 18;
	public static final int ADM_ID_REQUEST_STOP  = 19;
	public static final int ADM_ID_REQUEST_UNLOCK  = 20;
	public static final int ADM_ID_REQUEST_GETVERS  = 21;
	public static final int ADM_ID_REQUEST_KILL_SP = 22;
	
	/**
	 * Labels for the descriptions built by addDescrInSB and addDescrInTB; LABEL_ID_NULL stands in
	 * for the id when a null id is rejected.
	 */
	static final String LABEL_DEFS = "poolDefs";
	static final String LABEL_ID = "Id";
	static final String LABEL_ID_NULL = "id null";
	static final String LABEL_LANG = "Lang";
	static final String LABEL_RESLANG = "ResourcesLang";
	
	/**
	 * Method names written into trace buffers so a trace line shows which step produced it; they
	 * are also passed to the unknown-id and unknown-alias throw helpers.
	 */
	protected static final String LIB_ENTRIES_ID = "entriesId";
	static final String LIB_METHOD_GETENTRY = "getEntry";
	static final String LIB_METHOD_GRPN = "getRemoteProtocolNum";
	static final String LIB_METHOD_LOGADMACTION = "logAdmAction";
	static final String LIB_METHOD_LOGPOOLACTION = "logPoolAction";
	static final String LIB_METHOD_REMOVE_ONE = "removeOnePoolEntries";
	static final String LIB_METHOD_SENDCALL = "sendActionCallRemote";
	protected static final String LIB_METHOD_UPDATE_ONE = "updateOnePoolEntries";
	static final String LIB_METHOD_VALIDEXISTS = "validPoolEntriesIdExists";
	static final String LIB_METHOD_VALIDNOTNULL = "validPoolEntriesIdNotNull";
	
	/**
	 * Root tag of every admin reply; TAG_ENTRIES is the child added once per group the reply
	 * reports on.
	 */
	static final String TAG_ADMREPLY = "admreply";
	protected static final String TAG_ENTRIES = "entries";

	/**
	 * Language given at construction; it selects the CPoolResources messages and is shown in
	 * descriptions.
	 */
	String pLang;
	/**
	 * Configuration handed to CPoolRequestTryConfig during construction and returned by
	 * getPoolConfig.
	 */
	CConfigBase pPoolConfig;

	/**
	 * Hashtable from group id to group, with a second table from alias to the same object. Only
	 * putPoolEntries, removePoolEntries, updateOnePoolEntriesAlias and clear keep the alias table
	 * in step, so a plain Hashtable put or remove would leave the two indexes disagreeing. Each
	 * single Hashtable call is synchronized, but a sequence of calls is not atomic.
	 */
	public class CPoolEntriesMap extends Hashtable<String, CPoolEntries>
	{
		private static final long serialVersionUID = -1640756497038228189L;

		/**
		 * Alias index. putPoolEntries does not check for duplicates here, so a second group with
		 * the same alias replaces the first in this table; validAlias guards against that on the
		 * admin create path.
		 */
		Hashtable<String, CPoolEntries> pPoolAliasesMap;
		ITracer pTracer;
		
		CPoolEntriesMap(ITracer aTracer)
		{
			super();
			pPoolAliasesMap = new Hashtable<String, CPoolEntries>();
			pTracer = aTracer;
		}
		
		/**
		 * Overridden so both indexes empty together; disposeAllPoolEntries relies on this after
		 * disposing every group.
		 */
		@Override
		public void clear()
		{
			super.clear();
			pPoolAliasesMap.clear();
		}

		boolean containsAlias(String aPoolEntriesAlias)
		{
			return pPoolAliasesMap.containsKey(aPoolEntriesAlias);
		}
		
		public boolean containsEntries(String aPoolEntriesId)
		{
			return super.containsKey(aPoolEntriesId);
		}
		
		/**
		 * Joins the aliases with commas in Hashtable enumeration order, not insertion order; for
		 * example aliases A and B give "A,B" or "B,A", and an empty map gives "". The result is
		 * shown in the unknown-id error message.
		 */
		String getAllEntriesAliases()
		{
			StringBuilder wSB = new StringBuilder();
			if (pPoolAliasesMap.size() > 0)
			{
				int wI = 0;
				Enumeration<CPoolEntries> wEnumOfPoolEntries = pPoolAliasesMap.elements();
				while (wEnumOfPoolEntries.hasMoreElements()) 
				{
					CPoolEntries wPoolEntries = wEnumOfPoolEntries.nextElement();
					if (wI > 0)
						wSB.append(',');
					wSB.append(wPoolEntries.getAlias());
					wI++;
				}
			}
			return wSB.toString();
		}

		CPoolEntries getByAlias(String aPoolEntriesAlias)
		{
			return pPoolAliasesMap.get(aPoolEntriesAlias);
		}
				
		/**
		 * Returns "???" instead of null for an unknown id, so log text can always show something.
		 */
		String getEntriesAlias(String aPoolEntriesId)
		{
			CPoolEntries wPoolEntries = super.get(aPoolEntriesId);
			return (wPoolEntries != null) ? wPoolEntries.getAlias() : "???";
		}
		
		/**
		 * The array is sized from the alias table, so its length counts distinct aliases, which
		 * can be lower than the number of ids when two groups share an alias.
		 */
		String [] getEntriesAliases()
		{
			String [] wAliases = new String[pPoolAliasesMap.size()];
			if (wAliases.length > 0)
			{
				int wI = 0;
				Enumeration<CPoolEntries> wEnumOfPoolEntries = pPoolAliasesMap.elements();
				while (wEnumOfPoolEntries.hasMoreElements()) 
				{
					CPoolEntries wPoolEntries = wEnumOfPoolEntries.nextElement();
					wAliases[wI] = wPoolEntries.getAlias();
					wI++;
				}
			}
			return wAliases;
		}		
		
		/**
		 * Sized from the outer getNbEntries, which is the size of this same map, then filled by
		 * walking the id table.
		 */
		String [] getEntriesIds()
		{
			String [] wIds = new String[getNbEntries()];
			if (wIds.length > 0)
			{
				int wI = 0;
				Enumeration<CPoolEntries> wEnumOfPoolEntries = pPoolEntriesMap.elements();
				while (wEnumOfPoolEntries.hasMoreElements()) 
				{
					CPoolEntries wPoolEntries = wEnumOfPoolEntries.nextElement();
					wIds[wI] = wPoolEntries.getId();
					wI++;
				}
			}
			return wIds;
			
		}		
		
		public CPoolEntries getPoolEntries(String aPoolEntriesId)
		{
			return super.get(aPoolEntriesId);
		}
		
		/**
		 * Stores the group under its id and under its alias. Callers that need uniqueness check
		 * first, as updateOnePoolEntries does, because Hashtable.put silently replaces an existing
		 * key.
		 */
		CPoolEntries putPoolEntries(CPoolEntries aPoolEntries)
		{
			super.put(aPoolEntries.getId(), aPoolEntries);
			pPoolAliasesMap.put(aPoolEntries.getAlias(), aPoolEntries);
			return aPoolEntries;
		}

		/**
		 * Removes by id, then drops the alias the removed group reports. An unknown id returns
		 * null and leaves the alias table untouched.
		 */
		CPoolEntries removePoolEntries(String aPoolEntriesId) 
		{
			CPoolEntries wPoolEntries = super.remove(aPoolEntriesId);
			if (wPoolEntries != null)
				pPoolAliasesMap.remove(wPoolEntries.getAlias());
			return wPoolEntries;
		}
		
		/**
		 * Only the alias key changes, since the id key stays valid; the outer
		 * updateOnePoolEntriesAlias calls this when a group's alias is renamed.
		 */
		CPoolEntries updateOnePoolEntriesAlias(CPoolEntries aPoolEntries, String aOldAlias)
		{
			pPoolAliasesMap.remove(aOldAlias);
			pPoolAliasesMap.put(aPoolEntries.getAlias(), aPoolEntries);
			return aPoolEntries;
		}

		/**
		 * The special "all groups" id passes without a check; any other id must be non-null and
		 * present, or a CCommException is thrown.
		 */
		void validPoolEntriesIdAvailable(String aPoolEntriesId) throws CCommException
		{
			if (!CPoolEntries.isAllPoolEntriesId(aPoolEntriesId))
				validPoolEntriesIdExists(aPoolEntriesId);
		}

		/**
		 * Checks null first so the message reads "id null" rather than naming a missing key; the
		 * unknown-id message also lists every known alias.
		 */
		void validPoolEntriesIdExists(String aPoolEntriesId) throws CCommException
		{
			validPoolEntriesIdNotNull(aPoolEntriesId);
			if (!(pPoolEntriesMap.containsEntries(aPoolEntriesId)))
				throwUnknownPoolEntriesId(LIB_METHOD_VALIDEXISTS, aPoolEntriesId, null);
		}

		void validPoolEntriesIdNotNull(String aPoolEntriesId) throws CCommException
		{
			if (aPoolEntriesId == null)
					throwUnknownPoolEntriesId(LIB_METHOD_VALIDNOTNULL, LABEL_ID_NULL, null);
		}
	}
	
	/**
	 * buildFormatedXml uses this pair to turn '<' into "&lt;", so logged XML reads as text inside
	 * the <pre> block.
	 */
	private static final String STRING_BY = "&lt;";

	private static final String STRING_WHAT = "<";
	private static final String TAG_PRE_BEGIN = "<pre>";
	private static final String TAG_PRE_END = "</pre>";
	/**
	 * Copy of the activity log settings taken in the constructor, or null if none was given.
	 * Groups created later by reinitAllPoolEntries or by an admin create use this copy, while the
	 * first groups built in the constructor receive the caller's object.
	 */
	private IActivityConfig pPoolEntriesLogCfg = null;

	/**
	 * Definitions loaded from the configuration directory. They are the source for
	 * createAllDefinedPoolEntries, and admin set and delete requests update them.
	 */
	protected CIxvodexPoolDefs pPoolDefs;
	public CPoolEntriesMap pPoolEntriesMap;

	/**
	 * Kept for older callers; it supplies an empty CConfigBase and no log settings.
	 */
	@Deprecated
 	public CIxvodexPool(ITracer aTracer, IFormatedLog aLogger, String aId, String aLang, File aPoolConfigPath) throws CException
 	{
 		this(aTracer, aLogger, aId, aLang, aPoolConfigPath, new CConfigBase(), null);
	}
	
	/**
	 * Order matters here: the map must exist before createAllDefinedPoolEntries fills it,
	 * resources must be set before logPoolNew reads its labels, and setPoolDefs must run before
	 * both logPoolNew and group creation because both read pPoolDefs. A bad configuration path
	 * fails in validConfigPath before any definition is read.
	 */
	public CIxvodexPool(ITracer aTracer, IFormatedLog aLogger, String aId, String aLang, File aPoolConfigPath, CConfigBase aPoolConfig, IActivityConfig aPoolEntriesLogCfg) throws CException
	{
		super(aTracer, aLogger, aId);
		pPoolEntriesMap = new CPoolEntriesMap(aTracer);
		pPoolEntriesLogCfg = (aPoolEntriesLogCfg == null ? null : aPoolEntriesLogCfg.clone());
		pLang = aLang;
		setResources(new CPoolResources(aLang));
		pPoolConfig = aPoolConfig;
		setPoolDefs(this, aId, validConfigPath(aPoolConfigPath));
		CPoolRequestTryConfig.initPoolRequestConfigTry(aLogger,getPoolConfig());
		logPoolNew();
		createAllDefinedPoolEntries(aPoolEntriesLogCfg);			
		traceEndConstructor();
	}

	/**
	 * Imports the definition element into the reply document and appends the result under the
	 * admreply root; getPoolDefDom calls this once per reported group.
	 */
	private void addClonedInfo(CLDomDocument aReplyDocument, CLDomElement aElementEntriesDef)
	{
		CLDomNode wClonedNode = aReplyDocument.importNode(aElementEntriesDef);
		aReplyDocument.getDocumentElement().appendChild(wClonedNode);
	}

	/**
	 * Adds language, resource language and the definitions after the base description;
	 * toStringDescr uses this text in every admin and pool log line.
	 */
	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB) 
	{
		super.addDescrInSB(aSB);
		CStringFacilities.addInStringDescr(aSB, LABEL_LANG, pLang);
		CStringFacilities.addInStringDescr(aSB, LABEL_RESLANG, getPoolResources().getCurrentAdonxiLang());
		CStringFacilities.addInStringDescr(aSB, LABEL_DEFS, pPoolDefs);
		return aSB;
	}

	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) 
	{
		super.addDescrInTB(aTB);
		aTB.appendDescr(LABEL_LANG, pLang);
		aTB.appendDescr(LABEL_RESLANG, getPoolResources().getCurrentAdonxiLang());
		aTB.appendDescr(LABEL_DEFS, pPoolDefs);
		return aTB;
	}	
	
	/**
	 * The "all" branch walks a snapshot of the ids from getEntriesIds, because each removal
	 * changes the map during the loop. Passing true also deletes each definition. The first
	 * failure stops the loop: groups already removed stay removed, and the reply holds their
	 * messages followed by the error element.
	 */
	public String admDelPoolDef(String aPoolEntriesId)
	{
		logAdmAction(ADM_ID_REQUEST_DELDEF, aPoolEntriesId);
		CLDomDocument wReplyDocument = buildAdmDocReply(ADM_REQUEST_DELDEF);
		try 
		{
			if (CPoolEntries.isAllPoolEntriesId(aPoolEntriesId))
			{
				String [] wIds = getEntriesIds();
				int wMax = wIds.length;
				for (int wI = 0; wI < wMax; wI++)
					wReplyDocument = removeOnePoolEntries(wReplyDocument, ADM_REQUEST_DELDEF, wIds[wI], true);
			}
			else
				wReplyDocument = removeOnePoolEntries(wReplyDocument, ADM_REQUEST_DELDEF, aPoolEntriesId, true);
		}
		catch (Exception e) 
		{
			logAdmErr(ADM_ID_REQUEST_DELDEF, aPoolEntriesId, e);
			wReplyDocument = buildAdmInfoWithException(wReplyDocument, aPoolEntriesId, e);
		}
		return buildStringReply(ADM_ID_REQUEST_DELDEF, aPoolEntriesId, wReplyDocument);
	}
	
	/**
	 * getPoolDefDom turns its own errors into error elements, so this method only logs and
	 * serializes.
	 */
	public String admGetPoolDef(String aPoolEntriesId)
	{
		logAdmAction(ADM_ID_REQUEST_GETDEF, aPoolEntriesId);
		return buildStringReply(ADM_ID_REQUEST_GETDEF, aPoolEntriesId, getPoolDefDom(aPoolEntriesId));
	}

	/**
	 * Each reported group gets an entries element carrying its toXmlDescr subtree. No separate log
	 * line is written before the request; the reply is logged by buildStringReply.
	 */
	public String admGetPoolInfos(String aPoolEntriesId)
	{
		CLDomDocument wReplyDocument = buildAdmDocReply(ADM_REQUEST_GETINFOS);
		try 
		{
			if (CPoolEntries.isAllPoolEntriesId(aPoolEntriesId))
			{
				Enumeration<CPoolEntries> wEnumOfPoolEntries = pPoolEntriesMap.elements();
				while (wEnumOfPoolEntries.hasMoreElements()) 
				{
					CPoolEntries wPoolEntries = wEnumOfPoolEntries.nextElement();
					appendOneInfoWithSubTree(wReplyDocument, wPoolEntries, wPoolEntries.toXmlDescr());
				}
			}
			else
			{
				pPoolEntriesMap.validPoolEntriesIdExists(aPoolEntriesId);
				CPoolEntries wPoolEntries = pPoolEntriesMap.getPoolEntries(aPoolEntriesId);
				appendOneInfoWithSubTree(wReplyDocument, wPoolEntries, wPoolEntries.toXmlDescr());
			}
		}
		catch (Exception e) 
		{
			logAdmErr(ADM_ID_REQUEST_GETINFOS, aPoolEntriesId, e);
			wReplyDocument = buildAdmInfoWithException(wReplyDocument, aPoolEntriesId, e);
		}
		return buildStringReply(ADM_ID_REQUEST_GETINFOS, aPoolEntriesId, wReplyDocument);
	}	
	
	/**
	 * The state attributes are written by appendOneReplyInfo, so the action itself only has to
	 * read the state.
	 */
	public String admGetPoolState(String aPoolEntriesId)
	{
		return doPoolEntriesAdmAction(aPoolEntriesId, ADM_ID_REQUEST_GETSTATE);
	}

	/**
	 * The build number is used only to form the version text in doPoolEntriesGetVers.
	 */
	public String admGetVers(String aPoolEntriesId, String aBuildNum)
	{
		return doPoolEntriesAdmAction(aPoolEntriesId, ADM_ID_REQUEST_GETVERS, aBuildNum);
	}
	
	public String admKillStartPendingPoolEntries(String aPoolEntriesId)
	{
		return doPoolEntriesAdmAction(aPoolEntriesId, ADM_ID_REQUEST_KILL_SP);
	}
	
	public String admLockPoolEntries(String aPoolEntriesId)
	{
		return doPoolEntriesAdmAction(aPoolEntriesId, ADM_ID_REQUEST_LOCK);
	}

	/**
	 * Gives localized action labels for reply messages; ids with no case, such as GETVERS and
	 * KILL_SP, return the number followed by "???", for example "21???".
	 */
	String admRequestIdToActionLabel(int aAdmRequestId)
	{
		switch (aAdmRequestId) 
		{
			case ADM_ID_REQUEST_GETSTATE: return  getPoolResources().getLabel("adm.state");
			case ADM_ID_REQUEST_START: return getPoolResources().getLabel("adm.start");
			case ADM_ID_REQUEST_STOP: return getPoolResources().getLabel("adm.stop");
			case ADM_ID_REQUEST_LOCK: return getPoolResources().getLabel("adm.lock");
			case ADM_ID_REQUEST_UNLOCK: return getPoolResources().getLabel("adm.unlock");
			case ADM_ID_REQUEST_DELDEF: return getPoolResources().getLabel("adm.delete");
			case ADM_ID_REQUEST_GETINFOS: return getPoolResources().getLabel("adm.getinfos");
			case ADM_ID_REQUEST_GETDEF: return getPoolResources().getLabel("adm.read");
			case ADM_ID_REQUEST_SETDEF: return getPoolResources().getLabel("adm.update");
			case ADM_ID_REQUEST_NEWDEF: return getPoolResources().getLabel("adm.create"); 
		}
		return aAdmRequestId + "???";
	}
	
	/**
	 * For example 16 (NEWDEF) and 17 (SETDEF) both give "SetPoolDef", and an unknown 99 gives "99
	 * ???".
	 */
	public String admRequestIdToString(int aAdmRequestId)
	{
		switch (aAdmRequestId) 
		{
			case ADM_ID_REQUEST_GETSTATE: return ADM_REQUEST_GETSTATE;
			case ADM_ID_REQUEST_START: return ADM_REQUEST_START;
			case ADM_ID_REQUEST_STOP: return ADM_REQUEST_STOP;
			case ADM_ID_REQUEST_LOCK: return ADM_REQUEST_LOCK;
			case ADM_ID_REQUEST_UNLOCK: return ADM_REQUEST_UNLOCK;
			case ADM_ID_REQUEST_DELDEF: return ADM_REQUEST_DELDEF;
			case ADM_ID_REQUEST_GETINFOS: return ADM_REQUEST_GETINFOS;
			case ADM_ID_REQUEST_GETDEF: return ADM_REQUEST_GETDEF;
			case ADM_ID_REQUEST_GETVERS: return ADM_REQUEST_GETVERS;
			case ADM_ID_REQUEST_SETDEF:
			case ADM_ID_REQUEST_NEWDEF: return ADM_REQUEST_SETDEF; 
			case ADM_ID_REQUEST_KILL_SP: return ADM_REQUEST_KILL_SP;
		}
		return aAdmRequestId + " ???";
	}
	
	/**
	 * Parses the XML into a definition, asks the checkPoolDef hook for a rejection reason (null
	 * means accepted), then updates the group with the given id or creates a new one. Parse,
	 * validation and duplicate errors all end up as an error element in the reply instead of being
	 * thrown.
	 */
	public String admSetPoolDef(String aPoolEntriesId, String aXmlPoolEntriesDef)
	{
		logAdmAction(ADM_ID_REQUEST_SETDEF, aPoolEntriesId );
		CLDomDocument wReplyDocument = buildAdmDocReply(ADM_REQUEST_SETDEF);
		try 
		{
			CPoolEntriesDef wEntriesDef = newPoolEntriesDef(aXmlPoolEntriesDef);
			String wReason = checkPoolDef(wEntriesDef);
			if (wReason != null)
				throw new CException("Pool entries["+aPoolEntriesId+"] is not valid"+"\n"+"Reason:"+wReason); 			
			wReplyDocument = updateOnePoolEntries(wReplyDocument, ADM_REQUEST_SETDEF, aPoolEntriesId, wEntriesDef);
		}
		catch (Exception e) 
		{ 
			wReplyDocument = buildAdmInfoWithException(wReplyDocument, aPoolEntriesId, e); 
		}
		// The reply is serialized with an explicit output format here, where the other admin
		// methods use the subtree format through buildStringReply.
		String wReply =  wReplyDocument.serialize(new CLDomOutputFormat(true, false));
		logAdmActionWithXml(ADM_ID_REQUEST_SETDEF, aPoolEntriesId, wReply);
		return  wReply ;
	}
	
	public String admStartPoolEntries(String aPoolEntriesId)
	{
		return doPoolEntriesAdmAction(aPoolEntriesId, ADM_ID_REQUEST_START);
	}

	public String admStopPoolEntries(String aPoolEntriesId)
	{
		return doPoolEntriesAdmAction(aPoolEntriesId, ADM_ID_REQUEST_STOP);
	}
	
	public String admUnlockPoolEntries(String aPoolEntriesId)
	{
		return doPoolEntriesAdmAction(aPoolEntriesId, ADM_ID_REQUEST_UNLOCK);
	}
	
	/**
	 * Builds the localized "result.adm" text from operation, id and action label, then adds it
	 * under the group's entries element, which carries its state attributes.
	 */
	protected CLDomDocument appendOneInfoWithMess(CLDomDocument aDocReply, String aAdmOperation, CPoolEntries aPoolEntries, int aPoolAction)
	{
		String wText = buildAdmMess(aAdmOperation, aPoolEntries.getId(), aPoolAction);
		return appendOneInfoWithText(aDocReply, aAdmOperation, aPoolEntries, wText);
	}	

	/**
	 * Used for GetPoolInfos: the group element gets the group's own XML description as a child.
	 */
	private CLDomDocument appendOneInfoWithSubTree(CLDomDocument aDocReply, CPoolEntries aPoolEntries, CLDomElement aSubTree)
	{
		CLDomElement wInfoElmt = appendOneReplyInfo(aDocReply, aPoolEntries);
		CLDomNode wSubTree = aDocReply.importNode(aSubTree) ;
		wInfoElmt.appendChild(wSubTree);
		return aDocReply;
	}
	
	/**
	 * The overload taking a group adds the state, impCli and statelib attributes; the id-only
	 * overload below serves the cases where no group object is at hand, such as errors and version
	 * replies.
	 */
	private CLDomDocument appendOneInfoWithText(CLDomDocument aDocReply, String aAdmOperation, CPoolEntries aPoolEntries, String aText)
	{
		CLDomElement wInfoElmt = appendOneReplyInfo(aDocReply, aPoolEntries);
		appendOneMessage(wInfoElmt, aText);
		return aDocReply;
	} 
	
	private CLDomDocument appendOneInfoWithText(CLDomDocument aDocReply, String aAdmOperation, String aPoolEntriesId, String aText)
	{
		CLDomElement wInfoElmt = appendOneReplyInfo(aDocReply, aPoolEntriesId);
		appendOneMessage(wInfoElmt, aText);
		return aDocReply;
	}

	/**
	 * The message element is created in the info element's own document, so it can be appended
	 * there.
	 */
	private CLDomElement appendOneMessage(CLDomElement aInfoElmt, String aText) 
	{
		CLDomElement wMessElmt= aInfoElmt.getOwnerDocument().createElement("message");
		wMessElmt.setText(aText);
		aInfoElmt.appendChild(wMessElmt);
		return wMessElmt;
	}

	/**
	 * Reads the group's current state into attributes each time a reply element is built, so every
	 * reply shows the state after the action has run.
	 */
	private CLDomElement appendOneReplyInfo(CLDomDocument aDocReply, CPoolEntries aPoolEntries)
	{
		CLDomElement wPoolElmt = appendOneReplyInfo(aDocReply, aPoolEntries.getId());
		wPoolElmt.setAttribute("state", aPoolEntries.getState());
		String version = aPoolEntries.hasEntriesDef() ? aPoolEntries.getEntriesDef().getImpCli() : null;
		// A definition with no impCli value, or none left (entries disposed by a DelDef), is reported as "kilo".
		if (version == null) {
			version = "kilo";
		}
		wPoolElmt.setAttribute("impCli", version);
		wPoolElmt.setAttribute("statelib", aPoolEntries.getStateInString());
		return wPoolElmt;
	}
	
	/**
	 * Creates the entries element with its id attribute and appends it under the root; callers
	 * then add message or description children to the returned element.
	 */
	private CLDomElement appendOneReplyInfo(CLDomDocument aDocReply, String aPoolEntriesId)
	{
		CLDomElement wPoolElmt = aDocReply.createElement(TAG_ENTRIES);
		aDocReply.getDocumentElement().appendChild(wPoolElmt);
		wPoolElmt.setAttribute("id", aPoolEntriesId);
		return wPoolElmt;
	}
	
	/**
	 * Every admin reply starts as an empty admreply root whose request attribute names the action.
	 */
	private CLDomDocument buildAdmDocReply(String aRequestId)
	{
		CLDomDocument wReplyDocument = new CLDomDocument(pTracer);
		CLDomElement wElemnt = wReplyDocument.createElement(TAG_ADMREPLY);
		wElemnt.setAttribute(ATTR_REQUESTID, aRequestId);
		wReplyDocument.appendChild(wElemnt);
		return wReplyDocument;
	}

	/**
	 * Records the exception twice in the reply: its message in a message element, and the full
	 * text from CException.eInString in an error element.
	 */
	private CLDomDocument buildAdmInfoWithException(CLDomDocument aDocReply, String aPoolEntriesId, Exception e)
	{
		CLDomElement wInfoElmt = appendOneReplyInfo(aDocReply, aPoolEntriesId);
		CLDomElement wMessElmt= appendOneMessage(wInfoElmt, e.getMessage());
		wInfoElmt.appendChild(wMessElmt);
		CLDomElement wErrElmt = aDocReply.createElement("error");
		wErrElmt.setText(CException.eInString(e));
		wInfoElmt.appendChild(wErrElmt);
		return aDocReply;
	}

	/**
	 * Uses the "result.adm" resource with three arguments: operation name, group id and localized
	 * action label.
	 */
	private String buildAdmMess(String aAdmOperation, String aPoolEntriesId, int aPoolAction) 
	{
		return getPoolResources().getMessage("result.adm", new Object[] { aAdmOperation, aPoolEntriesId, admRequestIdToActionLabel(aPoolAction) });
	}

	/**
	 * Example: "<a/>" is logged as "<pre>&lt;a/></pre>" after the formatter has run.
	 */
	private String buildFormatedXml(String aXml) 
	{
		String wText = new CXmlFormater().format(aXml);
		return TAG_PRE_BEGIN + CXStringUtils.strReplaceAll(wText, STRING_WHAT, STRING_BY) + TAG_PRE_END;
	}
	
	/**
	 * Full admin log line: the title, then the section-sign separator, then the pool description.
	 */
	private StringBuilder buildlogAdmAction(String aKeyLog, int aActionId, String aEntriesId) 
	{
		return buildlogAdmActionInSB(new StringBuilder(), aKeyLog, aActionId, aEntriesId);
	}	

	private StringBuilder buildlogAdmActionInSB(StringBuilder aSB, String aKeyLog, int aActionId, String aEntriesId) 
	{
		buildlogAdmActionTitleInSB(aSB, aKeyLog,aActionId, aEntriesId);
		aSB.append('\u00a7');
		aSB.append(toStringDescr());
		return aSB;
	}
	
	/**
	 * For example key "K", action 17 and group "E" give: K "SetPoolDef" "E".
	 */
	private StringBuilder buildlogAdmActionTitleInSB(StringBuilder aSB, String aKeyLog, int aActionId, String aEntriesId) 
	{
		aSB.append(aKeyLog);
		aSB.append(' ');
		aSB.append('"');
		aSB.append(admRequestIdToString(aActionId));
		aSB.append('"');
		aSB.append(' ');
		aSB.append('"');
		aSB.append(aEntriesId);
		aSB.append('"');
		return aSB;
	}	
	
	/**
	 * Pool-level log line: the title with the pool's own id, then the separator and the
	 * description.
	 */
	private StringBuilder buildlogPoolAction(String aKeyLog)
	{
		return buildlogPoolActionInSB(new StringBuilder(), aKeyLog);
	}

	private StringBuilder buildlogPoolActionInSB(StringBuilder aSB, String aKeyLog) 
	{
		buildlogPoolActionTitleInSB(aSB, aKeyLog);
		aSB.append('\u00a7');
		aSB.append(toStringDescr());
		return aSB;
	}
	
	private StringBuilder buildlogPoolActionTitleInSB(StringBuilder aSB, String aKeyLog) 
	{
		aSB.append(aKeyLog);
		aSB.append(' ');
		aSB.append('"');
		aSB.append(getId());
		aSB.append('"');
		return aSB;
	}	
	
	/**
	 * Serializes the reply with the subtree format, logs it formatted into a pre block, and
	 * returns the same string to the caller.
	 */
	private String buildStringReply(int aActionId, String aPoolEntriesId, CLDomDocument aReplyDocument)
	{
		String wReplyXml = aReplyDocument.serialize(CLDomOutputFormat.getOutputFormatForSubTree());
		logAdmActionWithXml(aActionId, aPoolEntriesId, wReplyXml);
		return wReplyXml;
	}

	/**
	 * Hook for definition checks; this class accepts every definition by returning null, and any
	 * non-null text makes admSetPoolDef reject the request with that reason.
	 */
	protected String checkPoolDef(CPoolEntriesDef aEntriesDef)
	{ return null; }	

	/**
	 * Creates one group per definition element, in node-list order. An exception from any
	 * definition propagates, and groups created before it stay in the map.
	 */
	protected void createAllDefinedPoolEntries(IActivityConfig poolEntriesLogCfg) throws CException
	{
		CLDomNodeList wListOfDefs =  pPoolDefs.getPoolEntriesDefs();
		int wMax = wListOfDefs.getLength();
		for (int wI = 0; wI < wMax; wI++)
			putOnePoolEntries(new CPoolEntries(this, new CPoolEntriesDef(this, (CLDomElement) wListOfDefs.item(wI)), poolEntriesLogCfg));
	}

	/**
	 * Logs while the groups still exist, so the description in the log line still shows them, then
	 * disposes them before the base class finishes.
	 */
	@Override
	public void dispose() 
	{
		super.traceStartDispose();
		logPoolDispose();
		disposeAllPoolEntries();
		super.endOfDispose();
	}	
	
	/**
	 * Holds the map's monitor so the walk and the clear run as one block against other code that
	 * locks the same map; each group is disposed before the map is emptied.
	 */
	private void disposeAllPoolEntries()
	{
		synchronized (pPoolEntriesMap) 
		{
			Enumeration<CPoolEntries> wEnumOfPoolEntries = pPoolEntriesMap.elements();
			while (wEnumOfPoolEntries.hasMoreElements())	
			{
				CPoolEntries wPoolEntries = wEnumOfPoolEntries.nextElement();
				wPoolEntries.dispose();
			}
			pPoolEntriesMap.clear();
		}
	}
	
	private String doPoolEntriesAdmAction(String aPoolEntriesId, int aActionId)
	{
		return doPoolEntriesAdmAction(aPoolEntriesId, aActionId, null);
	}
	
	/**
	 * A version request never looks a group up. For the "all" id the action runs on each group in
	 * the live map, and the first exception stops the remaining groups, so the reply holds their
	 * messages followed by one error element. A single id is validated first, so an unknown id
	 * becomes an error element.
	 */
	private String doPoolEntriesAdmAction(String aPoolEntriesId, int aActionId, String aContextData)
	{
		CLDomDocument wReplyDocument = buildAdmDocReply(admRequestIdToString(aActionId));		
		try 
		{
			if (aActionId == ADM_ID_REQUEST_GETVERS)
			{
				doPoolEntriesGetVers(wReplyDocument, aPoolEntriesId, aContextData);
			}
			else
			{
				boolean wIsActionForAllPoolEntries = CPoolEntries.isAllPoolEntriesId(aPoolEntriesId);
				if (wIsActionForAllPoolEntries)
				{
					Enumeration<CPoolEntries> wEnumOfPoolEntries = pPoolEntriesMap.elements();
					while (wEnumOfPoolEntries.hasMoreElements()) 
						doPoolEntriesAdmActionCall(wReplyDocument, wEnumOfPoolEntries.nextElement(), aActionId, wIsActionForAllPoolEntries);
				}
				else
				{
					pPoolEntriesMap.validPoolEntriesIdExists(aPoolEntriesId);
					doPoolEntriesAdmActionCall(wReplyDocument, pPoolEntriesMap.getPoolEntries(aPoolEntriesId), aActionId, wIsActionForAllPoolEntries);
				}
			}
		}
		catch (Exception e) 
		{
			logAdmErr(aActionId, aPoolEntriesId, e);
			wReplyDocument = buildAdmInfoWithException(wReplyDocument, aPoolEntriesId, e);
		}
		String wReply = wReplyDocument.serialize(CLDomOutputFormat.getOutputFormatForSubTree());
		logAdmActionWithXml(aActionId, aPoolEntriesId, wReply);
		return wReply;
	}

	/**
	 * Runs the synchronous action, then appends the result message. GETSTATE discards the returned
	 * state because appendOneReplyInfo reads it again; ids with no case only produce the message.
	 * The stop action is told whether it is part of an all-groups request.
	 */
	private CLDomDocument doPoolEntriesAdmActionCall(CLDomDocument aReplyDocument, CPoolEntries aPoolEntries, int aActionId, boolean aIsActionForAllGroupEntries) throws CException 
	{
		switch (aActionId) 
		{
			case ADM_ID_REQUEST_GETSTATE: 	aPoolEntries.getState(); break;
			case ADM_ID_REQUEST_START: 		aPoolEntries.startSynchrone(); break;
			case ADM_ID_REQUEST_STOP: 		aPoolEntries.stopSynchrone(aIsActionForAllGroupEntries);  break;
			case ADM_ID_REQUEST_LOCK: 		aPoolEntries.lockSynchrone(); break;
			case ADM_ID_REQUEST_UNLOCK: 	aPoolEntries.unlockSynchrone(); break;
			case ADM_ID_REQUEST_KILL_SP: 	aPoolEntries.killStartPending(); break;
		} ;
		return appendOneInfoWithMess(aReplyDocument, admRequestIdToString(aActionId), aPoolEntries, aActionId);
	}
	
	/**
	 * Version requests report the pool class itself, so the id is only echoed in the reply and is
	 * not checked.
	 */
	private CLDomDocument doPoolEntriesGetVers(CLDomDocument aReplyDocument, String aPoolEntriesId, String aBuildNum) throws CException 
	{
		// Example: class name "x.CIxvodexPool" and build "1234" give "x.CIxvodexPool-1234". A null
		// build gives "-null".
		String wVers = this.getClass().getName() + '-' + aBuildNum;
		return appendOneInfoWithText(aReplyDocument, ADM_REQUEST_GETVERS, aPoolEntriesId, wVers);
	}
	
	/**
	 * Returns solution id and folder id joined by '+', for example "S1" and "F1" give "S1+F1"; an
	 * unknown alias throws CCommException.
	 */
	public String getAdxApplicationOfEntries(String aPoolEntriesAlias) throws CCommException
	{
		CPoolEntries wPoolEntries = getOneEntries(aPoolEntriesAlias);
		CPoolEntriesDef wDef = wPoolEntries.getEntriesDef();
		StringBuilder wSB = new StringBuilder();
		wSB.append(wDef.getSolutionId());
		wSB.append('+');
		wSB.append(wDef.getAdxFolderId());
		return wSB.toString();
	}
	
	public String getAllEntriesAliases()
	{
		return pPoolEntriesMap.getAllEntriesAliases();
	}
	
	public String [] getEntriesAliases()
	{
		return pPoolEntriesMap.getEntriesAliases();
	}
	
	public String [] getEntriesIds()
	{
		return pPoolEntriesMap.getEntriesIds();
	}

	/**
	 * Initial capacity for the StringBuilder in toStringDescr.
	 */
	@Override
	public int getLengthOfDescr() 
	{
		return 256;
	}
	
	public int getNbEntries()
	{
		return pPoolEntriesMap.size();
	}

	/**
	 * throwUnknownPoolEntriesAlias always throws, so a null lookup result never reaches the
	 * return.
	 */
	private CPoolEntries getOneEntries(String aPoolEntriesAlias) throws CCommException
	{
		CPoolEntries wPoolEntries = pPoolEntriesMap.getByAlias(aPoolEntriesAlias);
		if (wPoolEntries == null)
			throwUnknownPoolEntriesAlias(LIB_METHOD_VALIDEXISTS, aPoolEntriesAlias, null);
		return wPoolEntries;
	}
	
	/**
	 * For an unknown id this returns the localized error text instead of an alias, so the result
	 * is always printable.
	 */
	public String getOneEntriesAlias(String aPoolEntriesId)
	{
		CPoolEntries wPoolEntries = pPoolEntriesMap.getPoolEntries(aPoolEntriesId);
		if (wPoolEntries == null)
			return getPoolResources().getMessage("error.pool.unknown.poolid", new Object[] { aPoolEntriesId});
		return wPoolEntries.getAlias();
	}
	
	/**
	 * The one-argument form passes its string on as the alias of the four-argument form, with no
	 * user, password or language.
	 */
	public CPoolEntry getOneEntry(String aPoolEntriesId) throws CCommException
	{
		return getOneEntry(aPoolEntriesId, null, null, null);
	}

	/**
	 * Builds a get-entry request, sends it to the group with that alias, stamps the request's life
	 * duration on the reply and returns the entry held by the request. At trace level 9 the
	 * request and the reply are traced; each trace borrows a buffer with popTraceBuffer and hands
	 * it back with pushTraceBuffer.
	 */
	public CPoolEntry getOneEntry(String aPoolEntriesAlias, String aUserId, String aUserPass, String aLang) throws CCommException 
	{
		CPoolRequest wRequest = new CPoolRequestGetEntry(this, aUserId, aUserPass, aLang);
		if (pTracer.traceLevelFilter(9))
		{
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_GETENTRY);
			wRequest.addDescrInTB(wTB);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
				
		// An unknown alias throws CCommException from here to the caller; the spgm call overloads
		// catch it instead.
		CIxvodexPoolReply wPoolReply = sendActionCallRemote(aPoolEntriesAlias, wRequest);
		wPoolReply.setPoolRequestDuration(wRequest.getLifeDuration());
		
		if (pTracer.traceLevelFilter(9))
		{
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_GETENTRY);
			wPoolReply.addDescrInTB(wTB);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}		
		return wRequest.getEntry();
	}
	
	public CConfigBase getPoolConfig()
	{
		return pPoolConfig;
	}

	/**
	 * Reports a copy of each definition element instead of its state; lookup failures become an
	 * error element in the returned document rather than an exception.
	 */
	public CLDomDocument getPoolDefDom(String aPoolEntriesId)
	{
		CLDomDocument wReplyDocument = buildAdmDocReply(ADM_REQUEST_GETDEF);
		try 
		{
			if (CPoolEntries.isAllPoolEntriesId(aPoolEntriesId))
			{
				Enumeration<CPoolEntries> wEnumOfPoolEntries = pPoolEntriesMap.elements();
				while (wEnumOfPoolEntries.hasMoreElements()) 
				{
					CPoolEntries wPoolEntries = wEnumOfPoolEntries.nextElement();
					addClonedInfo(wReplyDocument, wPoolEntries.getEntriesDef().getElementDef());
				}
			}
			else
			{
				pPoolEntriesMap.validPoolEntriesIdExists(aPoolEntriesId);
				CPoolEntries wPoolEntries = pPoolEntriesMap.getPoolEntries(aPoolEntriesId);
				addClonedInfo(wReplyDocument, wPoolEntries.getEntriesDef().getElementDef());
			}
		}
		catch (Exception e) 
		{
			logAdmErr(ADM_ID_REQUEST_GETDEF, aPoolEntriesId, e);
			wReplyDocument = buildAdmInfoWithException(wReplyDocument, aPoolEntriesId, e);
		}
		return wReplyDocument;
	}
	
	public CIxvodexPoolDefs getPoolDefs()
	{
		return pPoolDefs;
	}	
	
	public CPoolEntries getPoolEntries(String aId)
	{
		return pPoolEntriesMap.getPoolEntries(aId);
	}	
	
	/**
	 * Log alias: the "all" id and unknown ids are logged as given, known ids as their alias.
	 */
	private String getPoolEntriesLogAlias(String aPoolEntriesId)
	{
		if (CPoolEntries.isAllPoolEntriesId(aPoolEntriesId))
			return aPoolEntriesId;
		if (pPoolEntriesMap.containsEntries(aPoolEntriesId))
			return pPoolEntriesMap.getEntriesAlias(aPoolEntriesId);
		return aPoolEntriesId;
	}

	/**
	 * Passes the pool itself as the trace describer, so the trace for an unknown alias includes
	 * the pool description.
	 */
	public int getRemoteProtocolNum(String aPoolEntriesAlias) throws Exception 
	{
		CPoolEntries wPoolEntries = pPoolEntriesMap.getByAlias(aPoolEntriesAlias) ;
		if (wPoolEntries == null)
			throwUnknownPoolEntriesAlias(LIB_METHOD_GRPN, aPoolEntriesAlias, this);
		return wPoolEntries.getRemoteProtocolNum();
	}

	public String getShowableSerializedDef() 
	{
		return pPoolDefs.getShowableSerializedDef();
	}
	
	/**
	 * Always true; there is no pool-wide status to report.
	 */
	@Deprecated
	public boolean getStatus()
	{ return true; }

	/**
	 * Each state query validates the id first, so a null or unknown id throws CCommException
	 * instead of a NullPointerException.
	 */
	public boolean hasStartPending(String aPoolEntriesId) throws CCommException
	{
		pPoolEntriesMap.validPoolEntriesIdExists(aPoolEntriesId);
		return pPoolEntriesMap.getPoolEntries(aPoolEntriesId).hasStartPending();
	}
	
	public boolean isEntriesStarted(String aPoolEntriesId) throws CCommException 
	{
		pPoolEntriesMap.validPoolEntriesIdExists(aPoolEntriesId);
		return pPoolEntriesMap.getPoolEntries(aPoolEntriesId).isStarted();
	}
	
	public boolean isEntriesStopped(String aPoolEntriesId) throws CCommException 
	{
		pPoolEntriesMap.validPoolEntriesIdExists(aPoolEntriesId);
		return pPoolEntriesMap.getPoolEntries(aPoolEntriesId).isStopped();
	}	
	
	private void logAdmAction(int aActionId, String aEntriesId) 
	{
		logAdmAction(aActionId, aEntriesId, null); 
	}
	
	private void logAdmAction(int aActionId, String aEntriesId, String aText) 
	{
		logAdmAction(getPoolResources().getLabel("log.pool.admin"), aActionId, aEntriesId, aText, null);
	}	
	
	/**
	 * At trace level 9 it writes the title, the pool description and any text; with an exception
	 * it clears the buffer and writes a second trace carrying that exception. The log always gets
	 * one line, through logErr when there is an exception, followed by the text when there is
	 * some.
	 */
	private void logAdmAction(String aKeyLog, int aActionId, String aEntriesId, String aText, Throwable e) 
	{
		String wEntriesLogAlias = getPoolEntriesLogAlias(aEntriesId);
		if (pTracer.traceLevelFilter(9))
		{
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_LOGADMACTION);
			wTB.append(' ');
			wTB.append(buildlogAdmActionTitleInSB(new StringBuilder(), aKeyLog, aActionId, wEntriesLogAlias));
			wTB.append('\n');
			addDescrInTB(wTB);
			if ((aText != null) && (aText.length() > 0))
			{
				wTB.append('\n');
				wTB.append(aText);
			}
			pTracer.trace(this, 9, wTB);
			if (e != null)
			{
				wTB.delete();
				wTB.appendMethodName(LIB_METHOD_LOGADMACTION);
				wTB.append(buildlogAdmActionTitleInSB(new StringBuilder(), aKeyLog, aActionId, wEntriesLogAlias));
				pTracer.trace(this, wTB, e);
			}
			pTracer.pushTraceBuffer(wTB);
		}
		
		StringBuilder wLine = buildlogAdmAction(aKeyLog, aActionId, wEntriesLogAlias);
		if (e == null)
			pLogger.logLine(this, wLine.toString());
		else
			pLogger.logErr(this, wLine.toString(), e);
		if ((aText != null) && (aText.length() > 0))
			pLogger.logText(aText);
	}

	/**
	 * The reply XML is formatted into a pre block before it goes into the log text.
	 */
	private void logAdmActionWithXml(int aActionId, String aPoolEntriesId, String aReplyXml) 
	{
		logAdmAction(aActionId, aPoolEntriesId, buildFormatedXml(aReplyXml));
	}
	
	/**
	 * Traces the failure with the action name, then writes the admin log line under the "cannot
	 * administer" title with the exception.
	 */
	private void logAdmErr(int aActionId, String aEntriesId, Throwable e) 
	{
		String wTitle = getPoolResources().getLabel("log.pool.cant.admin");
		getTracer().trace(this, wTitle + ' ' +  admRequestIdToString(aActionId), e);
		logAdmAction(wTitle, aActionId, aEntriesId, null, e);
	}

	/**
	 * The section sign ends the title so the error text follows it, in the same way as other log
	 * lines.
	 */
	public void logBadDefErr(String aError)
	{
		String wTitle = getPoolResources().getLabel("log.pool.bad.def") + '\u00a7';
		getTracer().trace(this, wTitle + '\n' + aError);
		pLogger.logErr(this,  wTitle, aError);
	}
	
	void logPoolAction(String aKeyLog) 
	{
		logPoolAction(aKeyLog, null);
	}	
	
	/**
	 * Same scheme as logAdmAction but titled with the pool id, and there is no exception branch.
	 */
	void logPoolAction(String aKeyLog, String aComplement) 
	{
		if (pTracer.traceLevelFilter(9))
		{
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_LOGPOOLACTION);
			wTB.append(' ');
			wTB.append(buildlogPoolActionTitleInSB(new StringBuilder(), aKeyLog));
			wTB.append('\n');
			addDescrInTB(wTB);
			if ((aComplement != null) && (aComplement.length() > 0))
			{
				wTB.append('\n');
				wTB.append(aComplement);
			}
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		
		pLogger.logLine(this, buildlogPoolAction(aKeyLog).toString());
		if ((aComplement != null) && (aComplement.length() > 0))
			pLogger.logText(aComplement);
	}

	private void logPoolActionWithXml(String aKeyLog, String aXml)
	{
		logPoolAction(aKeyLog, buildFormatedXml(aXml));
	}
	
	private void logPoolDispose()
	{
		logPoolAction(getPoolResources().getLabel("log.pool.dispose"));
	}
	
	/**
	 * Logs the pool creation together with the showable serialized definitions, formatted by
	 * buildFormatedXml.
	 */
	protected void logPoolNew()
	{
		logPoolActionWithXml(getPoolResources().getLabel("log.pool.new"), pPoolDefs.getShowableSerializedDef());
	}	
	
	/**
	 * Parses the XML text and wraps its root element as a definition; a parse failure surfaces as
	 * the declared CException.
	 */
	protected CPoolEntriesDef newPoolEntriesDef(String aXmlPoolEntriesDef) throws CException 
	{
		CLDomParser wLDomParser = new CLDomParser(pTracer);
		CLDomDocument wDocumentDef = wLDomParser.parse(aXmlPoolEntriesDef);
		return new CPoolEntriesDef(this, wDocumentDef.getDocumentElement());
	}

	protected CPoolEntries putOnePoolEntries(CPoolEntries aPoolEntries)
	{
		return pPoolEntriesMap.putPoolEntries(aPoolEntries);
	}

	/**
	 * Sends a HorDat recovery request; a CCommException, including an unknown alias, becomes a
	 * NOTOK status on the reply instead of being thrown. The reply then gets the duration and the
	 * recovered value.
	 */
	public CIxvodexPoolReply recupHDat(String aPoolEntriesAlias, String aRequestId, String aWebServiceId, String aHorDat) throws CCommException
	{
		CPoolRequestRecupHorDat wRequest = new CPoolRequestRecupHorDat(this, aRequestId, aWebServiceId, aHorDat);
		try 
		{					
			sendActionCallRemote(aPoolEntriesAlias, wRequest);			
		}
		catch (CCommException e) 
		{ 
			wRequest.getPoolReply().setStatusNOTOK(e) ; 
		}	
		CIxvodexPoolReply wPoolReply =wRequest.getPoolReply();
		wPoolReply.setPoolRequestDuration(wRequest.getLifeDuration());
		wPoolReply.setHorDat(wRequest.getHdat());
		return wPoolReply;
	}
	
	/**
	 * Disposes every group and rebuilds them all from the current definitions with the stored log
	 * settings; between the two steps the map is empty.
	 */
	public void reinitAllPoolEntries() throws CException
	{
		logPoolDispose();
		disposeAllPoolEntries();
		logPoolNew();
		createAllDefinedPoolEntries(pPoolEntriesLogCfg);
	}
 
	/**
	 * The inner call has already removed the definition when aRemoveConfig is true, before this
	 * null check throws for an id that is not in the map.
	 */
	public CLDomDocument removeOnePoolEntries(CLDomDocument aDocReply, String aAdmOperation, String aPoolEntriesId, boolean aRemoveConfig) throws CException
	{
		CPoolEntries wPoolEntries = removeOnePoolEntries(aPoolEntriesId, aRemoveConfig);
		if (wPoolEntries == null)
			throw new CException("Can't remove pool entries["+aPoolEntriesId+"] - Not found in entries pool");
		return appendOneInfoWithMess(aDocReply, aAdmOperation, wPoolEntries, ADM_ID_REQUEST_DELDEF);
	}
	
	/**
	 * Takes the group out of both indexes and disposes it, then optionally deletes its definition.
	 * The definitions are traced before and after, so the change shows at trace level 9.
	 */
	public CPoolEntries removeOnePoolEntries(String aPoolEntriesId, boolean aRemoveConfig) throws CException
	{
		if (pTracer.traceLevelFilter(9))
		{
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_REMOVE_ONE);
			wTB.appendDescr(LIB_ENTRIES_ID, aPoolEntriesId);
			pPoolDefs.addDescrInTB(wTB);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		
		CPoolEntries wPoolEntries = pPoolEntriesMap.removePoolEntries(aPoolEntriesId);
		if (wPoolEntries != null)
			wPoolEntries.dispose();
		if (aRemoveConfig)
			pPoolDefs.removeOnePoolEntriesDef(aPoolEntriesId);
		
		if (pTracer.traceLevelFilter(9))
		{
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_REMOVE_ONE);
			wTB.appendDescr(LIB_ENTRIES_ID, aPoolEntriesId);
			pPoolDefs.addDescrInTB(wTB);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		return wPoolEntries;
	}	
	
	/**
	 * Unpacks the call details and forwards to the overload that takes an explicit context type.
	 */
	public CIxvodexPoolReply sendActionCallRemote(CPoolRequestSpgm.ETypeCtx aType, ICallRemoteInfos aCallRemoteInfos,
            ArrayList<Object> aIxvodexActionArgs) 
	{ 
		String wRequestId = aCallRemoteInfos.getId();
		String wPoolAlias = aCallRemoteInfos.getPoolAlias();
		String wSpgmId = aCallRemoteInfos.getSpgmId();
		String wUser = aCallRemoteInfos.getCodeUser();
		String wPass = aCallRemoteInfos.getPass();
		String wLang = aCallRemoteInfos.getLang();
		return sendActionCallRemote(wRequestId, aType, wPoolAlias, wSpgmId, wUser, wPass, wLang, aIxvodexActionArgs);
	}

	public CIxvodexPoolReply sendActionCallRemote(CPoolRequestSpgm.ETypeCtx aType, ICallRemoteInfos aCallRemoteInfos, Element aElemnt)  throws Exception
	{
		int wRemoteProtocolNum = getRemoteProtocolNum(aCallRemoteInfos.getPoolAlias());
		ArrayList<Object> wActionArgs = CIxvodexSpgmArgs.toArgs(getTracer(), "A,@,@0", aElemnt, wRemoteProtocolNum);
		return sendActionCallRemote(aType, aCallRemoteInfos, wActionArgs);
	}
	
	/**
	 * Same unpacking, but forwards to the overload that uses the X3 context.
	 */
	public CIxvodexPoolReply sendActionCallRemote(ICallRemoteInfos aCallRemoteInfos, ArrayList<Object> aIxvodexActionArgs) 
	{
		String wRequestId = aCallRemoteInfos.getId();
		String wPoolAlias = aCallRemoteInfos.getPoolAlias();
		String wSpgmId = aCallRemoteInfos.getSpgmId();
		String wUser = aCallRemoteInfos.getCodeUser();
		String wPass = aCallRemoteInfos.getPass();
		String wLang = aCallRemoteInfos.getLang();
		return sendActionCallRemote(wRequestId, wPoolAlias, wSpgmId, wUser, wPass, wLang, aIxvodexActionArgs);
	}

	public CIxvodexPoolReply sendActionCallRemote(ICallRemoteInfos aCallRemoteInfos, Element aElemnt)  throws Exception
	{
		int wRemoteProtocolNum = getRemoteProtocolNum(aCallRemoteInfos.getPoolAlias());
		ArrayList<Object> wActionArgs = CIxvodexSpgmArgs.toArgs(getTracer(), "A,@,@0", aElemnt, wRemoteProtocolNum);
		return sendActionCallRemote(aCallRemoteInfos, wActionArgs);
	}
	
	/**
	 * The return type depends on the outcome. On success it is the same object, filled from the
	 * reply parameters. Otherwise it is the CIxvodexPoolReply, so callers must check the type.
	 */
	public Object sendActionCallRemote(ICallRemoteInfos aCallRemoteInfos, Object aAckCallObject) throws Exception
	{
		// Looks up the protocol number first, so an unknown alias throws before any serialization
		// is done.
		int wRemoteProtocolNum = getRemoteProtocolNum(aCallRemoteInfos.getPoolAlias());
		Element aElemnt = null;
		CXSerialiserSpgmDefault wSerialiser = CXSerialiserSpgmDefault.getSerialize();
		// The same object is serialized as the request and, on success, filled again from the
		// reply parameters.
		aElemnt = wSerialiser.serialize(aAckCallObject);
		ArrayList<Object> wActionArgs = CIxvodexSpgmArgs.toArgs(getTracer(), "A,@,@0", aElemnt, wRemoteProtocolNum);
		CIxvodexPoolReply wReply = sendActionCallRemote(aCallRemoteInfos, wActionArgs);

		// Only an OK reply is unserialized into the object; any other status returns the reply
		// itself.
		if (wReply.isOk())
		{
			
			ArrayList<CStructParam> wList = wReply.getIxvodexSpgmResult().getTblParam();
			wSerialiser.unSerialize(wList,aAckCallObject);
			
			// set Reply
			setAdxReply(wReply,aAckCallObject);

			return aAckCallObject;
		}
		return wReply;
	}

	/**
	 * Core dispatch: find the group by alias and let it send the request, or throw CCommException
	 * for an unknown alias.
	 */
	private CIxvodexPoolReply sendActionCallRemote(String aPoolEntriesAlias, CPoolRequest aRequest) throws CCommException 
	{
		if (pTracer.traceLevelFilter(9))
		{
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_SENDCALL);
			aRequest.addDescrInTB(wTB);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		
		CPoolEntries wPoolEntries = pPoolEntriesMap.getByAlias(aPoolEntriesAlias);
		if (wPoolEntries == null)
			throwUnknownPoolEntriesAlias(LIB_METHOD_SENDCALL, aPoolEntriesAlias, aRequest);
		return wPoolEntries.sendActionCallRemote(aRequest);
	}
	
	/**
	 * Never lets CCommException escape: it is stored as a NOTOK status, and the duration is set in
	 * both cases.
	 */
	public CIxvodexPoolReply sendActionCallRemote(String aRequestId, CPoolRequestSpgm.ETypeCtx aType,
	            String aPoolEntriesId, String aSpgmId,
	            String aUserId, String aUserPass, String aLang,
	            ArrayList<Object> aIxvodexActionArgs) 
	{	
		CPoolRequest wRequest = new CPoolRequestSpgm(this, aType, aRequestId, aSpgmId, aUserId, aUserPass, aLang, aIxvodexActionArgs);
		
		try 
		{
			sendActionCallRemote(aPoolEntriesId, wRequest);
		} 
		catch (CCommException e) 
		{ 
			wRequest.getPoolReply().setStatusNOTOK(e) ; 
		}
		
		CIxvodexPoolReply wPoolReply = wRequest.getPoolReply();
		wPoolReply.setPoolRequestDuration(wRequest.getLifeDuration());
		return wPoolReply;
	}

	public CIxvodexPoolReply sendActionCallRemote(String aRequestId, String aPoolEntriesId, String aSpgmId,
                                                  String aUserId, String aUserPass, String aLang, ArrayList<Object> aIxvodexActionArgs) 
	{
		// Same as the overload above but with the X3 context type fixed.
		CPoolRequest wRequest = new CPoolRequestSpgm(this, CPoolRequestSpgm.ETypeCtx.X3, aRequestId, aSpgmId, aUserId, aUserPass, aLang, aIxvodexActionArgs);

		try
		{
			sendActionCallRemote(aPoolEntriesId, wRequest);
		}
		catch (CCommException e)
		{
			wRequest.getPoolReply().setStatusNOTOK(e) ;
		}

		CIxvodexPoolReply wPoolReply = wRequest.getPoolReply();
		wPoolReply.setPoolRequestDuration(wRequest.getLifeDuration());
		return wPoolReply;
	}

	// Hands the reply to every @X3Reply method of the object whose first parameter is a CIxvodexPoolReply
	private void setAdxReply(CIxvodexPoolReply aReply, Object aAckCallObject) throws Exception
	{
		Class<?> wCalss = aAckCallObject.getClass();
		// getMethods lists public methods, inherited ones included; the parameter type is compared
		// by exact class name, so only methods declaring CIxvodexPoolReply itself as the first
		// parameter match.
		for (Method wCurrent : 	wCalss.getMethods())	
			if (wCurrent != null && wCurrent.getAnnotation(X3Reply.class)!= null && (wCurrent.getParameterTypes().length !=0) 
					&& (wCurrent.getParameterTypes()[0].getName().equals(CIxvodexPoolReply.class.getName())))
				wCurrent.invoke(aAckCallObject, new Object[]{aReply}); 
	}
	
	/**
	 * Replaces the definitions with a fresh set read from the given directory.
	 */
	public void setPoolDefs(CIxvodexPool aPool, String aId, File aFile) throws CException
	{
		pPoolDefs = new CIxvodexPoolDefs(aPool, aId, aFile);
	}
 
	/**
	 * Traces the message at level 9, then always throws CCommException with code 52 and the same
	 * message.
	 */
	private void throwUnknownPoolEntries(String aMethodName, String aMess, ITraceDescriber aTraceDescriber) throws CCommException 
	{
		if (pTracer.traceLevelFilter(9))
		{
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(aMethodName);
			wTB.append(aMess);
			if (aTraceDescriber != null)
				aTraceDescriber.addDescrInTB(wTB);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}		
		throw new CCommException(52, aMess);
	}	
	
	/**
	 * The alias is placed in the "error.pool.unknown.poolalias" message.
	 */
	private void throwUnknownPoolEntriesAlias(String aMethodName, String aPoolEntriesAlias, ITraceDescriber aRequest) throws CCommException 
	{
		String wMess = getPoolResources().getMessage("error.pool.unknown.poolalias", new Object[] { aPoolEntriesAlias});
		throwUnknownPoolEntries(aMethodName, wMess, aRequest);
	}
 
	/**
	 * The message names the missing id and lists every known alias, to help callers find the right
	 * name.
	 */
	private void throwUnknownPoolEntriesId(String aMethodName, String aPoolEntriesId, ITraceDescriber aRequest) throws CCommException 
	{
		String wMess = getPoolResources().getMessage("error.pool.unknown.poolid", new Object[] { aPoolEntriesId, getAllEntriesAliases()});
		throwUnknownPoolEntries(aMethodName, wMess, aRequest);
	}	
	
	/**
	 * Builds the description in a buffer pre-sized by getLengthOfDescr.
	 */
	@Override
	public String toStringDescr() 
	{
		return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
	}

	/**
	 * The request id decides between update and create. An update changes the group first and then
	 * the stored definition; a create keys the new group by the id inside the definition, not by
	 * aPoolEntriesId.
	 */
	protected CLDomDocument updateOnePoolEntries(CLDomDocument aDocReply, String aAdmOperation, String aPoolEntriesId, CPoolEntriesDef aEntriesDef) throws CException 
	{
		if (pTracer.isTraceDebugOn())
		{
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_UPDATE_ONE);
			wTB.appendDescr(LIB_ENTRIES_ID, aPoolEntriesId);
			pPoolDefs.addDescrInTB(wTB);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}		
		if (pPoolEntriesMap.containsEntries(aPoolEntriesId))
		{
			CPoolEntries wPoolEntries = pPoolEntriesMap.getPoolEntries(aPoolEntriesId);
			wPoolEntries.updateDef(aEntriesDef.getElementDef());
			pPoolDefs.updatePoolEntriesDef(aEntriesDef.getElementDef());
			aDocReply = appendOneInfoWithMess(aDocReply, aAdmOperation, wPoolEntries, ADM_ID_REQUEST_SETDEF);
		}
		else
		{
			// Rejects a duplicate alias or id before anything is stored, so a failed create leaves
			// the map and definitions unchanged.
			validAlias(aEntriesDef);
			if (pPoolEntriesMap.containsEntries(aEntriesDef.getId()))
				throw new CException("Pool entries["+aEntriesDef.getId()+"] already exists in entries pool");
			CPoolEntries wPoolEntries = new CPoolEntries(this, aEntriesDef,pPoolEntriesLogCfg);
			CPoolEntries wNewPoolEntries = putOnePoolEntries(wPoolEntries);
			pPoolDefs.addOnePoolEntriesDef(aEntriesDef.getElementDef()); 
			aDocReply = appendOneInfoWithMess(aDocReply, aAdmOperation, wNewPoolEntries, ADM_ID_REQUEST_NEWDEF);
		}
		if (pTracer.isTraceDebugOn())
		{
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_UPDATE_ONE);
			wTB.appendDescr(LIB_ENTRIES_ID, aPoolEntriesId);
			pPoolDefs.addDescrInTB(wTB);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}		
		
		return aDocReply;
	}

	/**
	 * Called when a group's alias changes, so the alias index follows the rename.
	 */
	void updateOnePoolEntriesAlias(CPoolEntries aPoolEntries, String aOldAlias) 
	{
		pPoolEntriesMap.updateOnePoolEntriesAlias(aPoolEntries, aOldAlias);
	}

	/**
	 * Throws CException code 54 with a message naming the duplicate alias and the definition's
	 * identifier.
	 */
	protected void validAlias(CPoolEntriesDef wEntriesDef) throws CException 
	{
		String wAlias = wEntriesDef.getAlias();
		if (pPoolEntriesMap.containsAlias(wAlias))
		{
			String wEntriedIdentifier = wEntriesDef.getIdentifier();
			String wMess = getPoolResources().getMessage("error.alias.double", new Object[] { wAlias, wEntriedIdentifier});
			throw new CException(54, wMess);
		}
	}

	/**
	 * Each failing check calls throwConfigException with a message key and the path, or
	 * "undefined" when the path is null; otherwise the path is returned unchanged.
	 */
	protected File validConfigPath(File aPoolConfigPath) throws CException 
	{
		if (aPoolConfigPath == null)
			throwConfigException("error.pool.configpath.null", "undefined");
		else if (!(aPoolConfigPath.isDirectory()))
			throwConfigException("error.pool.configpath.not.dir", aPoolConfigPath.getAbsolutePath());
		else if (!(aPoolConfigPath.exists()))
			throwConfigException("error.pool.configpath.doesnt.exist", aPoolConfigPath.getAbsolutePath());
		return aPoolConfigPath;
	}
}
