package com.ixvodex.x3.comm.server.ixvodex;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.x3.comm.protocol.CConnDeamon;
import com.ixvodex.x3.comm.protocol.CSegmentLaunch;
import com.ixvodex.x3.comm.server.CService;
import com.ixvodex.x3.comm.server.CX3Runtime;
import com.ixvodex.x3.comm.server.EServiceKind;

import java.net.Socket;

/**
 * Service Ixvodex : gère les sessions Ixvodex.
 */
public class CIxvodexService extends CService implements IDescriber, ITraceDescriber {

	/**
	 * Nom de la méthode détruisant une session Ixvodex <br>
	 * Par {@link #destroySession(String)}
	 */
	static final String	LIB_METHOD_DESTROY		= "destroySession";

	static final String	LIB_NBSESSIONS_BEFORE	= "nbSessionsBefore";

	/**
	 * Set in the constructor, replaced by startService and set to null by endService.
	 */
	private CIxvodexSessions	pIxvodexSessions;

	public CIxvodexService(final ITracer aTracer, final CX3Runtime aServices) throws Exception {
		super(aTracer, aServices, EServiceKind.IXVODEX);
		pIxvodexSessions = new CIxvodexSessions(aTracer, this);

	}

	@Override
	public StringBuilder addDescrInSB(final StringBuilder aSB) {
		super.addDescrInSB(aSB);
		CStringFacilities.addInStringDescr(aSB, LIB_NBSESSIONS_BEFORE, getNbSessions());
		pIxvodexSessions.addDescrInSB(aSB);
		return aSB;
	}

	@Override
	public CTraceBuffer addDescrInTB(final CTraceBuffer aTB) {
		super.addDescrInTB(aTB);
		aTB.appendDescr(LIB_NBSESSIONS_BEFORE, getNbSessions());
		pIxvodexSessions.addDescrInTB(aTB);
		return aTB;
	}

	/**
	 * @param aId
	 * @throws Exception
	 */
	@Override
	public void destroySession(final String aId) throws Exception {
		traceDestroySession(aId);
		pIxvodexSessions.destroy(aId);
	}

	/**
	 * Dernière instruction traitée par le service instancié : les sessions sont abandonnées.
	 * 
	 * @see com.ixvodex.x3.comm.server.CService#endService()
	 */
	@Override
	public void endService() throws Exception {
		traceEndService();

		// After this, getNbSessions, destroySession, launchSession and the descriptions must not
		// be called until startService runs again, since pIxvodexSessions is null.
		pIxvodexSessions = null;
	}

	public int getNbSessions() {
		return pIxvodexSessions.size();
	}

	/**
	 * Crée une nouvelle session, lui transmet les paramètres de lancement puis la démarre.
	 * 
	 * @param aSocket
	 * @param aDeamon
	 * @param aSegmentLaunch
	 * @throws Exception
	 */
	@Override
	public void launchSession(final Socket aSocket, final CConnDeamon aDeamon, final CSegmentLaunch aSegmentLaunch)
			throws Exception {
		// The count is raised before the session is created, so a launch that fails below is still
		// counted.
		tracelaunchSession(addOneSession());

		final CSession wIxvodexSession = pIxvodexSessions.newSession(aSocket, aDeamon);
		// All launch parameters are set before startSession is called.
		wIxvodexSession.setParameter(EParameterId.LAUNCHLOCALUSERID, aSegmentLaunch.getUserLocalId());
		wIxvodexSession.setParameter(EParameterId.LAUNCHLOCALUSERPASS, aSegmentLaunch.getUserLocalPass());
		wIxvodexSession.setParameter(EParameterId.LAUNCHREMOTEUSERID, aSegmentLaunch.getUserRemoteId());

		wIxvodexSession.startSession();
	}

	public void setSessionFactory(final IIxvodexSessionFactory aSessionFactory) {
		pIxvodexSessions.setSessionFactory(aSessionFactory);
	}

	/**
	 * Démarrage : création d'un nouvel ensemble de sessions.
	 * 
	 * @throws Exception
	 *             Toutes Exceptions
	 */
	@Override
	public void startService() throws Exception {
		traceStartService();
		// A new set replaces any earlier one, whose sessions this service no longer reaches.
		pIxvodexSessions = new CIxvodexSessions(getTracer(), this);
	}

	/**
	 * @param aId
	 */
	public void traceDestroySession(final String aId) {
		final CTraceBuffer wTB = pTracer.popTraceBuffer();
		wTB.appendMethodName(LIB_METHOD_DESTROY);
		// The id is wrapped in a one-element array for appendDescr.
		wTB.appendDescr("aId", new String[]{aId});
		pTracer.trace(this, 9, wTB);
		pTracer.pushTraceBuffer(wTB);
	}

}
