package com.ixvodex.x3.comm.client.sadfsq.pool;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CException;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.util.IFormatedLog;
import com.ixvodex.util.xml.CLDomDocument;
import com.ixvodex.util.xml.CLDomElement;
import com.ixvodex.util.xml.CLDomNodeList;
import com.ixvodex.x3.comm.client.sadfsq.CSadFsqFile;
import com.ixvodex.x3.comm.client.sadfsq.CSadfsqConfig;
import com.ixvodex.x3.comm.util.CCommException;
import com.ixvodex.x3.comm.util.CCommReply;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Les utilisateurs peuvent faire appel aux CPoolEntries de leurs pools. Un pool cree un "PoolEntries" pour chaque
 * definition en lui communiquant sa definition.
 */
public class CSadfsqPool extends CPoolObjectBase implements IDescriber, ITraceDescriber {

	/**
	 * Numeric identifiers of the administration requests. They are not in name order (GETVERS is
	 * 21), so no request can be derived from its position in this list.
	 */
	public static final int ADM_ID_REQUEST_DELDEF = 11;
	public static final int ADM_ID_REQUEST_GETDEF = 12;
	public static final int ADM_ID_REQUEST_GETINFOS = 13;
	public static final int ADM_ID_REQUEST_GETSTATE = 14;
	public static final int ADM_ID_REQUEST_GETVERS = 21;
	public static final int ADM_ID_REQUEST_LOCK = 15;
	public static final int ADM_ID_REQUEST_NEWDEF = 16;
	public static final int ADM_ID_REQUEST_SETDEF = 17;
	public static final int ADM_ID_REQUEST_START = 18;
	public static final int ADM_ID_REQUEST_STOP = 19;
	public static final int ADM_ID_REQUEST_UNLOCK = 20;

	static final String ADM_REQUEST_DELDEF = "DelPoolDef";
	static final String ADM_REQUEST_GETDEF = "GetPoolDef";
	static final String ADM_REQUEST_GETINFOS = "GetPoolInfos";
	static final String ADM_REQUEST_GETSTATE = "GetPoolState";

	static final String ADM_REQUEST_GETVERS = "poolgetvers";
	static final String ADM_REQUEST_LOCK = "LockPool";
	static final String ADM_REQUEST_SETDEF = "SetPoolDef";
	static final String ADM_REQUEST_START = "StartPool";

	static final String ADM_REQUEST_STOP = "StopPool";
	static final String ADM_REQUEST_UNLOCK = "UnlockPool";

	static final String ATTR_REQUESTID = "request";

	static final String LABEL_ID = "Id";

	static final String LABEL_ID_NULL = "id null";

	static final String LABEL_LANG = "Lang";
	static final String LABEL_RESLANG = "ResourcesLang";

	static final String LIB_SIZE = "size";

	static final String LIB_ENTRIES_ID = "entriesId";
	static final String LIB_METHOD_ASKGETSIZE = "askGetSize";
	static final String LIB_METHOD_ASKGETSTAMP = "askGetStamp";
	static final String LIB_METHOD_GETENTRY = "getEntry";
	static final String LIB_METHOD_LOGADMACTION = "logAdmAction";
	static final String LIB_METHOD_LOGPOOLACTION = "logPoolAction";
	static final String LIB_METHOD_REMOVE_ONE = "removeOnePoolEntries";
	static final String LIB_METHOD_SENDCALL = "sendActionCallRemote";
	static final String LIB_METHOD_UPDATE_ONE = "updateOnePoolEntries";
	static final String LIB_METHOD_VALIDEXISTS = "validPoolEntriesIdExists";
	static final String LIB_METHOD_VALIDNOTNULL = "validPoolEntriesIdNotNull";
	static final String TAG_ADMREPLY = "admreply";
	static final String TAG_ENTRIES = "entries";

	static final String LIB_METHOD_CADPE = "createAllDefinedPoolEntries";

	static final String LIB_METHOD_DAPE = "disposeAllPoolEntries";

	/**
	 * Map from entries id to its CPoolEntries, built only by the owning pool. Hashtable rejects
	 * null keys and values, and each of its methods is synchronized on the map itself.
	 */
	class CPoolEntriesMap extends Hashtable<String, CPoolEntries> {

		private static final long serialVersionUID = 5010946682256939494L;

		CSadfsqPool pPool;
		// tracer du pool
		ITracer pTracer;

		CPoolEntriesMap(CSadfsqPool aPool) {
			pPool = aPool;
			// The pool's tracer is captured once, when the map is built.
			pTracer = aPool.getTracer();
		}

		/**
		 * Supprime les entrées de la table.
		 */
		@Override
		public void clear() {
			super.clear();
		}

		boolean containsEntries(String aPoolEntriesId) {
			return super.containsKey(aPoolEntriesId);
		}

		/**
		 * Retourne la liste des identifiants de chaque entries.
		 */
		String getAllEntriesIds() {
			// Comma-joined ids in Hashtable enumeration order, not definition order. For example,
			// ids A and B give "A,B" or "B,A". An empty map yields an empty result.
			StringBuilder wSB = new StringBuilder();
			if (size() > 0) {
				int wI = 0;
				for (Enumeration<CPoolEntries> wEnumOfPoolEntries = elements(); wEnumOfPoolEntries.hasMoreElements();) {
					CPoolEntries wPoolEntries = wEnumOfPoolEntries.nextElement();
					if (wI > 0) {
						wSB.append(',');
					}
					wSB.append(wPoolEntries.getId());
					wI++;
				}
			}
			return wSB.toString();
		}

		/**
		 * Retourne les identifiants des entries.
		 */
		String[] getEntriesIds() {
			// The array length equals the entry count. An empty pool gives a zero-length array,
			// never null.
			String[] wIds = new String[getNbEntries()];
			if (wIds.length > 0) {
				int wI = 0;
				for (Enumeration<CPoolEntries> wEnumOfPoolEntries = pPoolEntriesMap.elements(); wEnumOfPoolEntries
						.hasMoreElements();) {
					CPoolEntries wPoolEntries = wEnumOfPoolEntries.nextElement();
					wIds[wI] = wPoolEntries.getId();
					wI++;
				}
			}
			return wIds;
		}

		/**
		 * Mesure somme des nombres d'objets SADFSQ dans les entries.
		 */
		int getNbSadfsqClient() {
			int wNb = 0;
			if (size() > 0) {
				for (Enumeration<CPoolEntries> wEnumOfPoolEntries = elements(); wEnumOfPoolEntries.hasMoreElements();) {
					CPoolEntries wPoolEntries = wEnumOfPoolEntries.nextElement();
					// Adds the size of every entries. For example, entries holding 3 and 2 SADFSQ
					// objects give 5.
					wNb += wPoolEntries.size();
				}
			}
			return wNb;
		}

		/**
		 * @return Returns the entry if it is in the pool, otherwise null
		 */
		CPoolEntries getPoolEntries(String aPoolEntriesId) throws CCommException {
			return super.get(aPoolEntriesId);
		}

		CPoolEntries putPoolEntries(CPoolEntries aPoolEntries) {
			// An entries with the same id replaces the previous one in the map. The argument is
			// returned, not the replaced value.
			super.put(aPoolEntries.getId(), aPoolEntries);
			return aPoolEntries;
		}

		/**
		 * Supprime une entrée de la table et la retourne.
		 */
		CPoolEntries removePoolEntries(String aPoolEntriesId) {
			// Returns null when the id is not present.
			return super.remove(aPoolEntriesId);
		}

		/**
		 * Sufficient pour les requetes SADFSQ.
		 */
		void validPoolEntriesIdAvailable(String aPoolEntriesId) throws CCommException {
			// The all-entries id passes without an existence check. Any other id must be non-null
			// and present.
			if (!CPoolEntries.isAllPoolEntriesId(aPoolEntriesId)) {
				validPoolEntriesIdExists(aPoolEntriesId);
			}
		}

		/**
		 * Sufficient pour les commandes d'administration.
		 */
		void validPoolEntriesIdExists(String aPoolEntriesId) throws CCommException {
			// The null check runs first, so a null id is reported with the "id null" label. A
			// lookup with null would make Hashtable throw NullPointerException instead.
			validPoolEntriesIdNotNull(aPoolEntriesId);
			if (!pPoolEntriesMap.containsEntries(aPoolEntriesId)) {
				throwUnknownPoolEntriesId(LIB_METHOD_VALIDEXISTS, aPoolEntriesId, null);
			}
		}

		void validPoolEntriesIdNotNull(String aPoolEntriesId) throws CCommException {
			if (aPoolEntriesId == null) {
				throwUnknownPoolEntriesId(LIB_METHOD_VALIDNOTNULL, LABEL_ID_NULL, null);
			}
		}
	}

	String pLang;

	CSadfsqConfig pPoolConfig;

	/**
	 * Description xml des objets geres par le pool.
	 */
	CSadfsqPoolDefs pPoolDefs;

	private CPoolEntriesMap pPoolEntriesMap;

	/**
	 * @param aId identifiant du pool.
	 * @param aXmlPoolDefs xml des entrees pour un objet du type CSadfsqPoolDefs.
	 */
	public CSadfsqPool(ITracer aTracer, IFormatedLog aLogger, String aId, String aLang, String aXmlPoolDefs,
			CSadfsqConfig aPoolConfig) throws CException {
		super(aTracer, aLogger, aId);
		// Affecte la langue puis cree les ressources
		pLang = aLang;
		// Resources must be set before the log call below, because the log labels and the
		// description read them.
		setResources(new CPoolResources(aLang));
		// la config est partagee, non clonee
		pPoolConfig = aPoolConfig;
		pPoolDefs = new CSadfsqPoolDefs(this, aId, aXmlPoolDefs);
		// The map must exist before createAllDefinedPoolEntries fills it. The pool-created log is
		// written before the entries are built.
		pPoolEntriesMap = new CPoolEntriesMap(this);

		logPoolNew();
		createAllDefinedPoolEntries();

		traceEndConstructor();
	}

	/**
	 * Donne une description du pool.
	 *
	 * @return titre + id + lang + rslang (langue des ressources)
	 */
	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB) {
		super.addDescrInSB(aSB);
		CStringFacilities.addInStringDescr(aSB, LABEL_LANG, pLang);
		CStringFacilities.addInStringDescr(aSB, LABEL_RESLANG, getPoolResources().getCurrentAdonxiLang());
		return aSB;
	}

	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		super.addDescrInTB(aTB);
		aTB.appendDescr(LABEL_LANG, new String[] { pLang });
		aTB.appendDescr(LABEL_RESLANG, new String[] { getPoolResources().getCurrentAdonxiLang() });
		return aTB;
	}

	/**
	 * Calcule la taille du document en interrogeant directement le document.
	 */
	public CSadfsqPoolReply askGetSize(String aFilePath, String aPoolEntriesId) {
		try {
			// A file-building failure becomes a NOT OK reply with code 330, so this overload never
			// throws.
			return askGetSize(new CSadFsqFile(aFilePath), aPoolEntriesId);
		} catch (Exception e) {
			CSadfsqPoolReply wReply = new CSadfsqPoolReply(pTracer, 330, "SADFSQ_TPRM");
			wReply.setStatusNOTOK(e);
			return wReply;
		}
	}

	/**
	 * Calcule la taille du document en interrogeant directement le document.
	 */
	public CCommReply askGetSize(String aX3Folder, String aFilePath, String aFileName, String aFileExt,
			String aPoolEntriesId) {
		// Unlike the single-path overload, an exception while building the file object is not
		// caught here.
		return askGetSize(new CSadFsqFile(aX3Folder, aFilePath, aFileName, aFileExt), aPoolEntriesId);
	}

	/**
	 * Envoie une action remote et recupere la taille envoyee par le serveurs.
	 *
	 * @param aSadFsqFile
	 */
	public CSadfsqPoolReply askGetSize(CSadFsqFile aSadFsqFile, String aPoolEntriesId) {
		// The entry and exit traces use level 1. Each buffer taken from the tracer is handed back
		// after use.
		if (pTracer.traceLevelFilter(1)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_ASKGETSIZE);
			wTB.appendDescr(aSadFsqFile);
			pTracer.trace(this, 1, wTB);
			pTracer.pushTraceBuffer(wTB);
		}

		CSadfsqPoolReply wReply;
		try {
			// A null id makes Hashtable.get throw NullPointerException. The catch below turns that
			// into a NOT OK reply.
			CPoolEntries wPoolEntries = pPoolEntriesMap.getPoolEntries(aPoolEntriesId);
			if (wPoolEntries == null) {
				// This call always throws, so wPoolEntries is non-null after this block.
				throwUnknownPoolEntriesId(LIB_METHOD_SENDCALL, aPoolEntriesId, aSadFsqFile);
			}
			// le gestionnaire a ete trouve
			CPoolRequest wPoolRequest = new CPoolRequest(this, 2, aSadFsqFile);
			wReply = wPoolEntries.askSadfsq(wPoolRequest);
		} catch (Exception e) {
			// Any failure, including an unknown id, is returned as a NOT OK reply with code 320.
			// Callers always receive a reply object.
			wReply = new CSadfsqPoolReply(pTracer, 320, "SADFSQ_TPRM");
			wReply.setStatusNOTOK(e);
		}

		if (pTracer.traceLevelFilter(1)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_ASKGETSIZE);
			wTB.append(wReply.toStringDescr());
			pTracer.trace(this, 1, wTB);
			pTracer.pushTraceBuffer(wTB);
		}

		return wReply;
	}

	/**
	 * Envoie une action remote et recupere la date de moficiation du document.
	 *
	 * @param aSadFsqFile
	 * @param aPoolEntriesId id du groupe.
	 */
	public CSadfsqPoolReply askGetStamp(CSadFsqFile aSadFsqFile, String aPoolEntriesId) {
		if (pTracer.traceLevelFilter(1)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_ASKGETSTAMP);
			wTB.appendDescr(aSadFsqFile);
			pTracer.trace(this, 1, wTB);
			pTracer.pushTraceBuffer(wTB);
		}

		CSadfsqPoolReply wReply;
		try {
			CPoolEntries wPoolEntries = pPoolEntriesMap.getPoolEntries(aPoolEntriesId);
			if (wPoolEntries == null) {
				throwUnknownPoolEntriesId(LIB_METHOD_SENDCALL, aPoolEntriesId, aSadFsqFile);
			}
			// le gestionnaire a ete trouve
			CPoolRequest wPoolRequest = new CPoolRequest(this, 1, aSadFsqFile);
			wReply = wPoolEntries.askSadfsq(wPoolRequest);
		} catch (Exception e) {
			// Failures in the stamp request use code 330, the same code as the path-based
			// wrappers.
			wReply = new CSadfsqPoolReply(pTracer, 330, "SADFSQ_TPRM");
			wReply.setStatusNOTOK(e);
		}

		if (pTracer.traceLevelFilter(1)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_ASKGETSTAMP);
			wReply.addDescrInTB(wTB);
			pTracer.trace(this, 1, wTB);
			pTracer.pushTraceBuffer(wTB);
		}

		return wReply;
	}

	/**
	 * Demande au serveur distant la date de modification du document.
	 */
	public CSadfsqPoolReply askGetStamp(String aFilePath, String aPoolEntriesId) {
		try {
			return askGetStamp(new CSadFsqFile(aFilePath), aPoolEntriesId);
		} catch (Exception e) {
			CSadfsqPoolReply wReply = new CSadfsqPoolReply(pTracer, 330, "SADFSQ_TPRM");
			wReply.setStatusNOTOK(e);
			return wReply;
		}
	}

	/**
	 * Demande au serveur distant la date de modification du document.
	 */
	public CCommReply askGetStamp(String aX3Folder, String aFilePath, String aFileName, String aFileExt,
			String aPoolEntriesId) {
		return askGetStamp(new CSadFsqFile(aX3Folder, aFilePath, aFileName, aFileExt), aPoolEntriesId);
	}

	/**
	 * Cree chaque pool entries d apres ses definitions.
	 */
	private void createAllDefinedPoolEntries() throws CException {
		CLDomNodeList wListOfDefs = pPoolDefs.getPoolEntriesDefs();
		int wMax = wListOfDefs.getLength();
		traceOneInfo(LIB_METHOD_CADPE, CSadfsqPool.LIB_SIZE, String.valueOf(wMax));
		for (int wI = 0; wI < wMax; wI++) {
			// One CPoolEntries is created per definition element and keyed by its id attribute.
			// With a duplicate id, the later definition replaces the earlier one in the map. A
			// null id makes Hashtable.put throw, which aborts the constructor or
			// reinitAllPoolEntries.
			CLDomElement wElementDef = (CLDomElement) wListOfDefs.item(wI);
			String wId = wElementDef.getAttributeId();
			CPoolEntriesDef wPoolEntriesDef = new CPoolEntriesDef(this, wId, wElementDef);
			pPoolEntriesMap.putPoolEntries(new CPoolEntries(this, wId, wPoolEntriesDef));
		}
	}

	/**
	 * Detruit le pool et tous les contenus de ses entrees.
	 */
	@Override
	public void dispose() {
		super.traceStartDispose();
		logPoolDispose();
		disposeAllPoolEntries();
		super.endOfDispose();
	}

	/**
	 * Detruit toutes les entrees du pool.
	 */
	private void disposeAllPoolEntries() {
		// The size is traced before the lock is taken.
		traceOneInfo(LIB_METHOD_DAPE, CSadfsqPool.LIB_SIZE, String.valueOf(pPoolEntriesMap.size()));
		// Holding the map's monitor keeps other synchronized map operations from running between
		// the disposal of the entries and the clear.
		synchronized (pPoolEntriesMap) {
			for (Enumeration<CPoolEntries> wEnumOfPoolEntries = pPoolEntriesMap.elements(); wEnumOfPoolEntries
					.hasMoreElements();) {
				CPoolEntries wPoolEntries = wEnumOfPoolEntries.nextElement();
				// Each entries is disposed before the map forgets it.
				wPoolEntries.dispose();
			}
			pPoolEntriesMap.clear();
		}
	}

	private void traceOneInfo(String aMethodId, String aId, String aValue) {
		if (pTracer.traceLevelFilter(1)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(aMethodId);
			wTB.appendDescr(aId, new String[] { aValue });
			pTracer.trace(this, 1, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}

	/**
	 * Retourne la liste des identifiants de chaque entries.
	 */
	private String getAllEntriesIds() {
		return pPoolEntriesMap.getAllEntriesIds();
	}

	@Override
	public int getLengthOfDescr() {
		// HINT AUGMENTER SI CHANGE ADDDESCR...
		return 256;
	}

	/**
	 * Retourne le nombre d'entries (=nombre de groupes).
	 */
	public int getNbEntries() {
		return pPoolEntriesMap.size();
	}

	/**
	 * Retourne les identifiants des entries.
	 */
	public String[] getEntriesIds() {
		return pPoolEntriesMap.getEntriesIds();
	}

	/**
	 * Retourne le nombre total de SADFSQ defini dans tout le pool (tous les pool entries).
	 */
	public int getNbSadfsqClient() {
		return pPoolEntriesMap.getNbSadfsqClient();
	}

	CSadfsqConfig getPoolConfig() {
		return pPoolConfig;
	}

	/**
	 * Fournit le document DOM des parametres definissant un pool.
	 *
	 * @param aPoolEntriesId
	 * @return dom de la def.
	 */
	public CLDomDocument getEntriesDefDom(String aPoolEntriesId) throws CCommException {
		// verife l'existence du pool
		pPoolEntriesMap.validPoolEntriesIdExists(aPoolEntriesId);
		// donne le document d'administration de la définition
		return pPoolEntriesMap.getPoolEntries(aPoolEntriesId).getDefDom();
	}

	/**
	 * Fournit le document DOM d'état d'un pool.
	 *
	 * @param aPoolEntriesId
	 */
	public CLDomDocument getEntriesInfosDom(String aPoolEntriesId) throws CCommException {
		// verife l'existence du pool
		pPoolEntriesMap.validPoolEntriesIdExists(aPoolEntriesId);
		// donne le document d'état
		return pPoolEntriesMap.getPoolEntries(aPoolEntriesId).getInfosDom();
	}

	/**
	 * Indique si les entrees (=groupe) sont demarres.
	 */
	public boolean isEntriesStarted(String aPoolEntriesId) throws CCommException {
		// verife l'existence du pool
		pPoolEntriesMap.validPoolEntriesIdExists(aPoolEntriesId);
		// donne l'état de démarrage
		return pPoolEntriesMap.getPoolEntries(aPoolEntriesId).isStarted();
	}

	/**
	 * Indique si les entrees (=groupe) sont arretees.
	 */
	public boolean isEntriesStopped(String aPoolEntriesId) throws CCommException {
		// verife l'existence du pool
		pPoolEntriesMap.validPoolEntriesIdExists(aPoolEntriesId);
		// donne l'état d'arrêt
		return pPoolEntriesMap.getPoolEntries(aPoolEntriesId).isStopped();
	}

	/**
	 * Demarre les entries.
	 */
	public String startEntries(String aPoolEntriesId) {
		try {
			// Errors are returned as text rather than thrown. An unknown id gives the error
			// message followed by a short form of the exception.
			pPoolEntriesMap.validPoolEntriesIdExists(aPoolEntriesId);
			pPoolEntriesMap.getPoolEntries(aPoolEntriesId).startSynchrone();
			return buildAdmMess(ADM_REQUEST_START, aPoolEntriesId, "adm.start");
		} catch (Exception e) {
			String wMess = getPoolResources().getMessage("error.adm.cant.start", new Object[] { getId() });
			return wMess + ' ' + CException.eMiniInString(e);
		}
	}

	/**
	 * Arrete les entries.
	 */
	public String stopEntries(String aPoolEntriesId) {
		try {
			pPoolEntriesMap.validPoolEntriesIdExists(aPoolEntriesId);
			pPoolEntriesMap.getPoolEntries(aPoolEntriesId).stopSynchrone();
			return buildAdmMess(ADM_REQUEST_STOP, aPoolEntriesId, "adm.stop");
		} catch (Exception e) {
			String wMess = getPoolResources().getMessage("error.adm.cant.start", new Object[] { getId() });
			return wMess + ' ' + CException.eMiniInString(e);
		}
	}

	private void logPoolAction(String aKeyLog) {
		logPoolAction(aKeyLog, null);
	}

	private void logPoolAction(String aKeyLog, String aComplement) {
		// The trace is written only at level 9, but the logger line below is always written.
		if (pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_LOGPOOLACTION);
			wTB.append(' ');
			wTB.append(buildlogPoolActionTitleInSB(new StringBuilder(), aKeyLog));
			wTB.append('\n');
			addDescrInTB(wTB);
			if ((aComplement != null) && (aComplement.length() > 0)) {
				wTB.append('\n');
				wTB.append(aComplement);
			}
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}

		pLogger.logLine(this, buildlogPoolAction(aKeyLog).toString());
		// The complement is logged only when it is non-empty.
		if ((aComplement != null) && (aComplement.length() > 0)) {
			pLogger.logText(aComplement);
		}
	}

	/**
	 * Construit un message pour les logs.
	 *
	 * @param aKeyLog
	 */
	private StringBuilder buildlogPoolAction(String aKeyLog) {
		return buildlogPoolActionInSB(new StringBuilder(), aKeyLog);
	}

	private StringBuilder buildlogPoolActionInSB(StringBuilder aSB, String aKeyLog) {
		// Log format: the label, a space, the quoted pool id, the paragraph sign, then the pool
		// description. For example, id P1 gives something like label "P1"§description.
		buildlogPoolActionTitleInSB(aSB, aKeyLog);
		// le signe paragraphe est graphiquement distinctif
		aSB.append('\u00a7');
		aSB.append(toStringDescr());
		return aSB;
	}

	private StringBuilder buildlogPoolActionTitleInSB(StringBuilder aSB, String aKeyLog) {
		aSB.append(getPoolResources().getLabel(aKeyLog));
		aSB.append(' ');
		aSB.append('"');
		aSB.append(getId());
		aSB.append('"');
		return aSB;
	}

	private String buildAdmMess(String aAdmOperation, String aPoolEntriesId, String aPoolActionKey) {
		String aPoolActionLabel = getPoolResources().getLabel(aPoolActionKey);
		// The message is filled with the request name and the localized action label. The entries
		// id is not part of it.
		return getPoolResources().getMessage("result.adm", new Object[] { aAdmOperation, aPoolActionLabel });
	}

	/**
	 * Journalise la destruction du pool.
	 */
	private void logPoolDispose() {
		logPoolAction("log.pool.dispose");
	}

	/**
	 * Journalise la création du pool.
	 */
	private void logPoolNew() {
		logPoolAction("log.pool.new");
	}

	/**
	 * Met a jour toutes les entries. Detruit donc les anciennes et recree les nouvelles.
	 */
	public void reinitAllPoolEntries() throws CException {
		// This follows the same order as dispose followed by construction. While it runs, the map
		// is empty and requests get unknown-id replies. If creation throws, the map keeps only the
		// entries built before the failure.
		logPoolDispose();
		disposeAllPoolEntries();
		logPoolNew();
		createAllDefinedPoolEntries();
	}

	private void throwUnknownPoolEntries(String aMethodName, String aMess, ITraceDescriber aTraceDescriber)
			throws CCommException {
		if (pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(aMethodName);
			wTB.append(aMess);
			if (aTraceDescriber != null) {
				aTraceDescriber.addDescrInTB(wTB);
			}
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		// This method always throws error 52, after an optional level-9 trace.
		throw new CCommException(52, aMess);
	}

	private void throwUnknownPoolEntriesId(String aMethodName, String aPoolEntriesId, ITraceDescriber aTraceDescriber)
			throws CCommException {
		// The message carries the requested id and the comma list of all known ids.
		String wMess = getPoolResources().getMessage("error.pool.unknown.poolid", new Object[] { aPoolEntriesId,
				getAllEntriesIds() });
		throwUnknownPoolEntries(aMethodName, wMess, aTraceDescriber);
	}

	/**
	 * Donne une description du pool.
	 *
	 * @return titre + id + lang + rslang (langue des ressources)
	 */
	@Override
	public String toStringDescr() {
		// The builder is presized with getLengthOfDescr.
		return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
	}
}
