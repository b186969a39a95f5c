package com.ixvodex.x3.comm.client.sadfsq.pool;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CException;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.util.ITraversable;
import com.ixvodex.util.ITraverser;
import com.ixvodex.util.xml.CLDomDocument;
import com.ixvodex.util.xml.CLDomElement;
import com.ixvodex.util.xml.CLDomNode;
import com.ixvodex.util.xml.CLDomOutputFormat;
import com.ixvodex.util.xml.CXmlFormater;
import com.ixvodex.x3.comm.util.CCommException;

import java.util.Vector;

public class CPoolEntries extends CPoolObjectBase implements IDescriber, ITraceDescriber {
	// =============================================
	// Private classes members
	// =============================================
	/**
	 * Classe de gestion de l'ensemble des bases entries d'une pool d'entries.
	 * Les entries sont au nombre de celle spécifiée dans la définition de pool.
	 */
	class CEntries extends CPoolObjectBase implements ITraversable {
		// =============================================
		// Menbers
		// =============================================
		public static final String LABEL_LIST = "list";
		public static final String LABEL_SIZE = "size";

		// =============================================
		// Private
		// =============================================
		private Vector<CPoolEntry> pEntries = new Vector<CPoolEntry>();

		// =============================================
		// Constructor
		// =============================================
		/**
		 * Constructeur.
		 * 
		 * @param aFather
		 *            Objet père
		 * @param aId
		 *            Id de la poolEntry
		 */
		CEntries(CPoolObjectBase aFather, String aId) {

			super(aFather, buildObjectBaseId(aId, CEntries.class));
		}

		// =============================================
		// Class Operations
		// =============================================
		/**
		 * Ajoute une poolEntry à la liste.
		 * 
		 * @param aPoolEntry
		 *            La poolEntry à ajouter.
		 * @return le nombre d'éléments dans la liste.
		 */
		synchronized int add(CPoolEntry aPoolEntry) {

			int wSize = -1;
			// The method also locks the CEntries instance; the inner lock on pEntries is the one
			// the traversals hold. Returns the size after the add.
			synchronized (pEntries) {
				pEntries.addElement(aPoolEntry);
				wSize = pEntries.size();
			}
			return wSize;
		}

		/**
		 * Ajoute la description en cours dans un DOM.<br>
		 * 
		 * On appelle la description dans CPoolObjectBase.
		 */
		public CLDomElement addDescrInDOM(CLDomElement aDescrElement) {

			CLDomElement wDescrElmt = super.addDescrInDOM(aDescrElement, TAG_LISTENTRIES);

			wDescrElmt.setAttribute(LABEL_SIZE, size());

			traverseChilds(new CEntriesDescriberInDOM(wDescrElmt));

			return wDescrElmt;
		}

		/**
		 * Ajout de la description en cours dans un StringBuilder.<br>
		 * <br>
		 * 
		 * On appelle la description dans CPoolObjectBase.<br>
		 * 
		 * @param aSB
		 *            StringBuilder dans ou ajouter la description.
		 * @return le StringBuilder pour chainer les appels.
		 */
		public StringBuilder addDescrInSB(StringBuilder aSB) {
			super.addDescrInSB(aSB);

			CStringFacilities.addInStringDescr(aSB, LABEL_SIZE, size());

			return aSB;
		}

		/**
		 * Ajoute la description en cours dans un TraceBuffer.<br>
		 * <br>
		 * On appelle la description dans CPoolObjectBase.<br>
		 * 
		 * @param aTB
		 *            TraceBuffer dans lequel on ajoute la description.
		 * @return le TraceBuffer pour pouvoir chainer les appels.
		 */
		public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {

			super.addDescrInTB(aTB);

			aTB.appendDescr(LABEL_SIZE, size());

			return aTB;
		}

		/**
		 * Destruction des entries.
		 */
		void dispose() {

			super.traceStartDispose();

			traverseChilds(new CEntriesDestroyer());

			pEntries.removeAllElements();

			super.endOfDispose();
		}

		/**
		 * Destruction d'une entry en particulier.
		 */
		void disposeOneEntry(CPoolEntry aEntry) {

			// The entry is disposed first, then dropped from the list.
			aEntry.dispose();
			pEntries.removeElement(aEntry);
		}

		/**
		 * Récupération d'une entry de la pool.
		 * 
		 * @param aIndex
		 *            Index de l'entry.
		 * @return l'entry.
		 */
		CPoolEntry get(int aIndex) {

			// Vector.elementAt throws ArrayIndexOutOfBoundsException for an index outside 0 to
			// size()-1.
			return pEntries.elementAt(aIndex);
		}

		int purgeOnErrorEntries() {
			CEntriesPurger wEntriesPurger = new CEntriesPurger(this);
			// Reverse order is required, since the purger removes entries while iterating. Returns
			// how many on-error entries were disposed and removed, zero when none.
			traverseValuesReverse(wEntriesPurger);
			return wEntriesPurger.getNbPurgedEntries();
		}

		/**
		 * Supprime une entry dans la liste.
		 * 
		 * @param aPoolEntry
		 *            L'entry à supprimer.
		 * @return le nombre d'éléments dans la liste.
		 */
		int remove(CPoolEntry aPoolEntry) {

			int wSize = -1;
			synchronized (pEntries) {
				// Removing an entry not in the list leaves it unchanged; the returned size is read
				// under the same lock.
				pEntries.removeElement(aPoolEntry);
				wSize = pEntries.size();
			}
			return wSize;
		}

		/**
		 * Mise en état d'erreur pour toutes les entries.
		 */
		void setOnError() {

			CEntriesOnErrorSetter wOnErrorSetter = new CEntriesOnErrorSetter();

			// Every entry is marked on error; none is removed here, purgeOnErrorEntries does that.
			traverseValuesReverse(wOnErrorSetter);
		}

		/**
		 * Récupération de la taille de la pool.
		 * 
		 * @return la taille de la pool.
		 */
		int size() {

			return pEntries.size();
		}

		/**
		 * @see com.ixvodex.util.ITraversable#traverseChilds(ITraverser)
		 */
		public boolean traverseChilds(ITraverser aTraverser) {

			boolean wTraversingState = false;
			// The pEntries lock is held for the whole walk, including each traverser callback.
			// Stops at the first callback returning true and returns that value; an empty list
			// returns false.
			synchronized (pEntries) {
				int wMax = pEntries.size();
				for (int wI = 0; wI < wMax; wI++) {
					Object wObject = pEntries.elementAt(wI);
					wTraversingState = aTraverser.doWhenTraverse(wObject, wI);
					if (wTraversingState)
						break;
				}

				return wTraversingState;
			}
		}

		public boolean traverseValuesReverse(ITraverser aTraverser) {

			boolean wTraversingState = false;
			synchronized (pEntries) {
				// Walks from the last index down to 0, with the same stop rule and locking as
				// traverseChilds.
				for (int wI = pEntries.size() - 1; wI > -1; wI--) {
					Object wObject = pEntries.elementAt(wI);
					wTraversingState = aTraverser.doWhenTraverse(wObject, wI);
					if (wTraversingState)
						break;
				}

				return wTraversingState;
			}

		}

		// =============================================
		// Private Class
		// =============================================
		/**
		 * Classe de destruction de l'ensemble des entries d'une pool d'entries.
		 */
		class CEntriesDestroyer implements ITraverser {

			/**
			 * Détruit chaque entry de la liste.
			 */
			public boolean doWhenTraverse(Object aValue, int aIdx) {

				((CPoolEntry) aValue).dispose();

				// Always false, so the traversal never stops early and every entry is visited.
				return false;
			}

			/**
			 * Délègue à doWhenTraverse(Object, int).
			 */
			public boolean doWhenTraverse(Object aValue, int aIndex, When aWhenEnum) {

				return doWhenTraverse(aValue, aIndex);
			}
		}

		class CEntriesDescriberInDOM implements ITraverser {

			// =============================================
			// Private Attributes
			// =============================================
			CLDomElement pDescrElement;

			// =============================================
			// Constructor
			// =============================================
			/**
			 * Constructeur
			 * 
			 * @param aDescrElement
			 *            L'élément ou ajouter les descriptions.
			 */
			CEntriesDescriberInDOM(CLDomElement aDescrElement) {

				pDescrElement = aDescrElement;
			}

			// =============================================
			// Methods
			// =============================================
			/**
			 * Complète la description en cours.
			 */
			public boolean doWhenTraverse(Object aValue, int aIdx) {

				((CPoolEntry) aValue).addDescrInDOM(pDescrElement);

				return false;
			}

			/**
			 * Délègue à doWhenTraverse(Object, int).
			 */
			public boolean doWhenTraverse(Object aValue, int aIndex, When aWhenEnum) {

				return doWhenTraverse(aValue, aIndex);
			}
		}

		class CEntriesOnErrorSetter implements ITraverser {

			/**
			 * Positionne l'état en erreur de chaque entry.
			 */
			public boolean doWhenTraverse(Object aValue, int aIdx) {

				((CPoolEntry) aValue).setOnError();

				return false;
			}

			/**
			 * Délègue à doWhenTraverse(Object, int).
			 */
			public boolean doWhenTraverse(Object aValue, int aIndex, When aWhenEnum) {

				return doWhenTraverse(aValue, aIndex);
			}
		}

		class CEntriesPurger implements ITraverser {

			CEntries pEntries;
			int pNbPurgedEntries = 0;

			CEntriesPurger(CEntries aEntries) {
				pEntries = aEntries;
			}

			public boolean doWhenTraverse(Object aValue, int aIdx) {
				CPoolEntry wPoolEntry = ((CPoolEntry) aValue);
				if (wPoolEntry.isOnError()) {
					wPoolEntry.dispose();
					// Removing here works because the traversal runs in reverse: deleting index wI
					// only shifts entries above it, which were already visited. This thread
					// already holds the pEntries lock, so the nested lock in remove re-enters it.
					pEntries.remove(wPoolEntry);
					pNbPurgedEntries++;
				}
				return false;
			}

			public boolean doWhenTraverse(Object aValue, int aIndex, When aWhenEnum) {
				return doWhenTraverse(aValue, aIndex);
			}

			int getNbPurgedEntries() {
				return pNbPurgedEntries;
			}

		}

	}

	// =============================================
	// Private Members
	// =============================================
	static final char CHAR_ALL_POOLENTRIES = '*';
	static final String ID_ALL_POOLENTRIES = String.valueOf(CHAR_ALL_POOLENTRIES);

	static final String CHANEL_CNX = "POOLCN";

	static final long TIMEOUT_ADM_ACTIONS = 60000L;

	static final String TAG_POOLENTRIES = "poolentries";
	static final String TAG_LISTENTRIES = "listentries";

	static final String LABEL_HOST = "Host";
	static final String LABEL_PORT = "Port";

	static final String LABEL_ISSTARTED = "isStarted";

	// =============================================
	// State of entriesBase
	// =============================================
	static final int STATE_STARTING = 1;
	static final int STATE_STARTED = 2;
	static final int STATE_STOPING = 3;
	static final int STATE_STOPPED = 4;

	static final int STATE_PAUSING = 5;
	static final int STATE_PAUSED = 6;
	static final int STATE_CONTINUING = 7;

	static final int STATE_CREATED = 11;
	static final int STATE_UPDATED = 12;
	static final int STATE_DELETED = 13;

	static final int STATE_UNAVAILABLE = 31;// pool inopérationnelle

	// =============================================
	// Wanted states for operations
	// =============================================
	static final int[] WANTED_STATES_START = { STATE_STARTED, STATE_STOPPED };

	// =============================================
	// Attributes
	// =============================================

	private CSadfsqPool pPool;
	private static int sEntriesCounter = 0;
	private CEntries pEntries;
	CPoolThreadSupervisor pSupervisor;
	private CPoolThreadDistributor pDistributor;

	private CPoolEntriesConfig pEntriesConfig;
	CPoolEntriesDef pPoolEntriesDef;

	private int pState = STATE_CREATED;

	// =============================================
	// Static methods
	// =============================================
	/**
	 * Indique si l'id de la poolEntries correspond à celui de la liste complète
	 * des poolsEntries
	 * 
	 * @param aPoolEntriesId
	 * @return un boolean dont la semamtique est décrite ci-dessus.
	 */
	static boolean isAllPoolEntriesId(String aPoolEntriesId) {

		// Only the first character is checked, so any id starting with '*' counts as the whole
		// list; null or empty gives false.
		return aPoolEntriesId != null && aPoolEntriesId.length() > 0 && aPoolEntriesId.charAt(0) == CHAR_ALL_POOLENTRIES;
	}

	// =============================================
	// Constructors
	// =============================================
	/**
	 * Constructeur.
	 * 
	 * @param aPool
	 *            Pool père.
	 * @param aId
	 *            Id de la poolEntry
	 * @param aPoolEntriesDef
	 *            Définition de la poolEntries.
	 */
	CPoolEntries(CSadfsqPool aPool, String aId, CPoolEntriesDef aPoolEntriesDef) throws CCommException {

		super(aPool, aId);

		pPoolEntriesDef = aPoolEntriesDef;
		pPool = aPool;

		sEntriesCounter++;

		// pPoolEntriesDef and pPool must be set before this call, because it reads the host, port
		// and pool config from them. With auto-start always true, the instance leaves the
		// constructor in STARTING.
		initPoolEntries();

		traceEndConstructor();
	}

	// =============================================
	// Class Operations
	// =============================================
	/**
	 * Ajoute la description de la poolEntries dans un DOM.<br>
	 */
	public CLDomElement addDescrInDOM(
			CLDomElement aDescrElement) {

		CLDomElement wDescrElmt = super.addDescrInDOM(aDescrElement,
				TAG_POOLENTRIES);

		wDescrElmt.setAttribute("state", getState());
		wDescrElmt.setAttribute("statelib", getStateInString());

		pEntries.addDescrInDOM(wDescrElmt);

		return wDescrElmt;
	}

	/**
	 * Ajout de la description en cours dans un StringBuilder.<br>
	 * 
	 * On appelle la description dans CPoolObjectBase.<br>
	 * 
	 * @param aSB
	 *            StringBuilder dans ou ajouter la description.
	 * @return le StringBuilder pour pouvoir chainer les appels.
	 */
	public StringBuilder addDescrInSB(StringBuilder aSB) {

		super.addDescrInSB(aSB);

		CStringFacilities.addInStringDescr(aSB, LABEL_HOST, getHostSecure());
		CStringFacilities.addInStringDescr(aSB, LABEL_PORT, getPortSecure());

		CStringFacilities.addInStringDescr(aSB, LABEL_ISSTARTED, isStarted());

		pEntries.addDescrInSB(aSB);

		return aSB;
	}

	/**
	 * Ajouter la description en cours dans le TraceBuffer.<br>
	 * <br>
	 * On appelle la description dans CPoolObjectBase.<br>
	 * 
	 * @param aTB
	 *            TraceBuffer dans lequel on ajoute la description.
	 * @return le TraceBuffer pour pouvoir chainer les appels.
	 */
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {

		super.addDescrInTB(aTB);

		aTB.appendDescr(LABEL_ISSTARTED, isStarted());

		pEntries.addDescrInTB(aTB);

		return aTB;
	}

	CSadfsqPoolReply askSadfsq(CPoolRequest aPoolRequest) throws CCommException {

		// Only STARTED accepts requests; STARTING, STOPING and every other state are refused with
		// error 13.
		if (!isAvailable()) {
			String wMess = getPoolResources().getMessage("error.pool.entries.unavailable", new Object[] { aPoolRequest.getOrderLib(), getId(), getStateInString(), String.valueOf(getEntries().size()) });
			throw new CCommException(13, wMess);
		}

		// A started pool whose entries were all purged or disposed is refused too, with the same
		// code but the initial count in the message.
		if (getEntries().size() == 0) {
			String wMess = getPoolResources().getMessage("error.pool.entries.noentries", new Object[] { aPoolRequest.getOrderLib(), getId(), getStateInString(), String.valueOf(getInitialNbEntries()) });
			throw new CCommException(13, wMess);
		}

		return aPoolRequest.waitReplyFrom(pDistributor);
	}

	/**
	 * Destruction de la pool d'entries : les entries et les forces d'exécution.
	 */
	void dispose() {

		super.traceStartDispose();

		// Stop is requested first, without the state check, so the supervisor is told to stop
		// before the threads and entries are disposed.
		stopAlways();

		pDistributor.dispose();
		pSupervisor.dispose();

		pEntries.dispose();

		// Marked DELETED once the entries are gone; the references below are dropped, so
		// getEntries() and getConfig() return null afterwards.
		setStateDeleted();

		pSupervisor = null;
		pDistributor = null;
		pEntries = null;
		pEntriesConfig = null;

		super.endOfDispose();
	}

	/**
	 * Destruction d'une entry en particulier.
	 * 
	 * @param aEntry
	 *            l'entry.
	 */
	void disposeOneEntry(CPoolEntry aEntry) {

		pEntries.disposeOneEntry(aEntry);
	}

	CPoolEntriesConfig getConfig() {

		return pEntriesConfig;
	}

	/**
	 * @return la liste des entries.
	 */
	CEntries getEntries() {

		return pEntries;
	}

	/**
	 * Retourner la pool qui est le père de la pool d'entries.
	 * 
	 * @return la pool.
	 */
	CSadfsqPool getFatherPool() {

		return (CSadfsqPool) getFatherBase();
	}

	String getHost() throws CCommException {

		return pPoolEntriesDef.getHost();
	}

	/**
	 * Récupération du host sans lever d'exception.<br>
	 * 
	 * @return le host, ou la chaine vide en cas d'erreur.
	 */
	String getHostSecure() {

		// Descriptions use this so they never throw; any failure reading the definition yields an
		// empty host.
		try {

			return getHost();
		} catch (Exception e) {

			return "";
		}
	}

	/**
	 * Retourner le nombre d'entries.
	 * 
	 * @return le nombre d'entries.
	 */
	int getInitialNbEntries() throws CCommException {

		return pPoolEntriesDef.getNbEntries();
	}

	@Override
	public int getLengthOfDescr() {

		return super.getLengthOfDescr() + 32;
	}

	int getPort() throws CCommException {

		return pPoolEntriesDef.getPort();
	}

	int getPortSecure() {

		try {

			return getPort();
		} catch (Exception e) {

			// -1 marks a port that could not be read; addDescrInSB relies on this to never throw.
			return -1;
		}
	}

	ITracer getSadfsqClientTracer() {

		return pTracer;
	}

	synchronized int getState() {

		return pState;
	}

	/**
	 * @return le dom de définition utilisé lors de la construction de l'instance
	 */
	CLDomDocument getDefDom() {

		CLDomDocument wDom = pPoolEntriesDef.getDom();

		// The DOM is serialized and formatted only when level 9 is traced; the popped buffer is
		// pushed back after use.
		if (pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("getDefDom");
			wTB.append(new CXmlFormater().format(wDom.serialize(CLDomOutputFormat.getOutputFormatForSubTree())));
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}

		return wDom;
	}

	CLDomDocument getInfosDom() {

		CLDomDocument wDom = new CLDomDocument();

		// The root "descr" element must exist before addDescrInDOM, which appends under the
		// document element.
		wDom.appendChild((CLDomNode) wDom.createElement("descr"));

		this.addDescrInDOM(wDom.getDocumentElement());

		return wDom;
	}

	String getStateInString() {

		return stateToString(pState);
	}

	boolean hasFatherPool() {

		return hasFather();
	}

	/**
	 * Initialisation des entries puis démarage si auto-start défini.
	 * 
	 * @throws CCommException
	 */
	private void initPoolEntries() throws CCommException {

		pEntriesConfig = new CPoolEntriesConfig(this, getId(), pPool.getPoolConfig());
		pEntriesConfig.setHost(getHost());
		pEntriesConfig.setPort(getPort());
		pEntriesConfig.setTraceOn(true);

		pEntries = new CEntries(this, getId());

		pSupervisor = new CPoolThreadSupervisor(this, getId());
		pDistributor = new CPoolThreadDistributor(this, getId());

		if (isAutoStart()) {
			this.start();
		}
	}

	boolean isAutoStart() {

		return true;
	}

	boolean isAvailable() {

		return isState(STATE_STARTED);
	}

	boolean isGoingToStart() {

		return isStarted() || isState(STATE_STARTING);
	}

	boolean isStarted() {

		return isState(STATE_STARTED);
	}

	boolean isState(int aState) {

		return getState() == aState;
	}

	boolean isStopped() {

		return isState(STATE_STOPPED);
	}

	boolean isUnAvailable() {

		return isState(STATE_UNAVAILABLE);
	}

	void setOnError() {

		if (pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("setOnError");
			wTB.appendDescr("nbEntries", getEntries().size());
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}

		getEntries().setOnError();
	}

	synchronized void setState(int aState) {

		pState = aState;
	}

	void setStateDeleted() {

		setState(STATE_DELETED);
	}

	void setStateStarting() {

		setState(STATE_STARTING);
	}

	void setStateStoping() {

		setState(STATE_STOPING);
	}

	void setStateStopped() {

		setState(STATE_STOPPED);
	}

	void setStateUnavailable() {

		setState(STATE_UNAVAILABLE);
	}

	int size() {

		return pEntries.size();
	}

	boolean start() {

		// Sets STARTING and delegates to the supervisor; this method itself never sets STARTED, so
		// callers that need it use startSynchrone.
		setStateStarting();
		pSupervisor.setStateStarted();

		return true;
	}

	boolean startSynchrone() throws CException {

		if (pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("startSynchrone");
			wTB.appendDescr("state", new String[] { getStateInString() });
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}

		// Start is only allowed from STOPPED; from any other state, including CREATED, error 54 is
		// thrown.
		if (!isState(STATE_STOPPED)) {
			String wMess = getPoolResources().getMessage("error.adm.cant.start", new Object[] { getId() });
			throw new CCommException(54, wMess);
		}

		start();

		long wSequenceTimeOut = getConfig().getPoolSequenceTimeOut();
		int wInitialNbEntries = getInitialNbEntries();
		// The wait budget scales with the initial entry count, e.g. 4 entries with a sequence
		// timeout of 30000 give 120000. The int times long product is computed as long. A count of
		// 0 gives a zero budget.
		long wTimeOut = wInitialNbEntries * wSequenceTimeOut;

		// Either STARTED or STOPPED ends the wait; the method returns true in both cases.
		CStateWaiter wStateWaiter = new CStateWaiter(this, WANTED_STATES_START, wTimeOut);
		wStateWaiter.execWaiting();

		if (pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("startSynchrone");
			wTB.appendDescr("duration", wStateWaiter.getDuration());
			wTB.appendDescr("timeOut", wTimeOut);
			wTB.appendDescr("initialNbEntries", wInitialNbEntries);
			wTB.appendDescr("SequenceTimeOut", wSequenceTimeOut);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}

		return true;
	}

	String stateToString(int aState) {

		switch (aState) {
		case STATE_STARTING:
			return getPoolResources().getLabel("state.starting");
		case STATE_STARTED:
			return getPoolResources().getLabel("state.started");
		case STATE_STOPING:
			return getPoolResources().getLabel("state.stoping");
		case STATE_STOPPED:
			return getPoolResources().getLabel("state.stopped");
		case STATE_CREATED:
			return getPoolResources().getLabel("state.created");
		case STATE_UPDATED:
			return getPoolResources().getLabel("state.updated");
		case STATE_DELETED:
			return getPoolResources().getLabel("state.deleted");
		case STATE_UNAVAILABLE:
			return getPoolResources().getLabel("state.unavailable");
		default:
			// States without a label here, such as the pause states 5 to 7, print as their number
			// followed by "_???", e.g. "5_???".
			return aState + "_???";

		}
	}

	boolean stop() throws CException {

		// Only a started pool can be stopped this way; dispose goes through stopAlways to bypass
		// this check.
		if (!isState(STATE_STARTED)) {
			String wMess = getPoolResources().getMessage("error.adm.cant.stop", new Object[] { getId() });
			throw new CCommException(54, wMess);
		}

		return stopAlways();
	}

	boolean stopAlways() {

		// Only marks STOPING and asks the supervisor to stop; this method itself never sets
		// STOPPED and always returns true.
		setStateStoping();
		pSupervisor.setStateStopped();

		return true;
	}

	boolean stopSynchrone() throws CException {

		if (pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("stopSynchrone");
			wTB.appendDescr("state", new String[] { getStateInString() });
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}

		// stop() throws before any wait when the pool is not STARTED.
		stop();

		CStateWaiter wStateWaiter = new CStateWaiter(this, STATE_STOPPED, TIMEOUT_ADM_ACTIONS);
		wStateWaiter.execWaiting();

		if (pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("stopSynchrone");
			wTB.appendDescr("duration", wStateWaiter.getDuration());
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}

		return true;
	}

	String wantedStateToActionLabel(int aState) {

		// Maps a wanted state to an action label: STARTED gives the stop label, STOPPED the start
		// label, anything else an empty string.
		switch (aState) {
		case STATE_STARTED:
			return getPoolResources().getLabel("adm.stop");
		case STATE_STOPPED:
			return getPoolResources().getLabel("adm.start");
		default:
			return "";
		}

	}

}
