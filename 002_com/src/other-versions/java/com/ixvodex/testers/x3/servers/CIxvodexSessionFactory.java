package com.ixvodex.testers.x3.servers;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.x3.comm.protocol.CConnDeamon;
import com.ixvodex.x3.comm.server.ixvodex.CIxvodexSessions;
import com.ixvodex.x3.comm.server.ixvodex.CSession;
import com.ixvodex.x3.comm.server.ixvodex.IIxvodexSessionFactory;

import java.net.Socket;

/**
 * Fabrique des sessions CIxvodexSessionBridge.
 */
public class CIxvodexSessionFactory implements IIxvodexSessionFactory
{

    /**
     * Traceur d'évènements.
     */
    private ITracer pTracer = null;

    /**
     * Nom de la méthode tracée à chaque création.
     */
    static   final String LIB_METHOD_NEW = "newSession";

    /**
     * Libellé du nombre de sessions avant création.
     */
    static   final String LIB_NBSESSIONS_BEFORE = "NbSessionBefore";

    /**
     * Constructeur de la fabrique des sessions.
     *
     * @param aTracer Traceur à utiliser.
     */
	CIxvodexSessionFactory(ITracer aTracer)
	{
		// The constructor is package-private, so only classes of this package can create the
		// factory.
		pTracer = aTracer;
	}

	/**
	 * Création d'une session.
	 * 
	 * @param aTracer ITracer traceur à utiliser pour la session.
	 * @param aIxvodexSessions CIxvodexSessions container de la session à créer.
	 * @param aSocket Socket de la session à créer.
	 * @param aDeamon CConnDeamon deamon de connexion associé.
	 * @return CSession nouvelle session à retourner.
	 */
    @Override
    public CSession newSession(ITracer aTracer, CIxvodexSessions aIxvodexSessions, Socket aSocket, CConnDeamon aDeamon) throws Exception
    {
        // Traces the number of sessions before this one is added. The buffer is taken from the
        // factory's tracer and returned to it.
        if (pTracer.traceLevelFilter(9))
        {
           	CTraceBuffer wTB = pTracer.popTraceBuffer();
           	wTB.appendMethodName(LIB_METHOD_NEW);
           	wTB.appendDescr(LIB_NBSESSIONS_BEFORE,aIxvodexSessions.size());
           	pTracer.trace(this,9,wTB);
           	pTracer.pushTraceBuffer(wTB);
        }
        // The session uses the tracer passed in, not the factory's own. Every accepted socket gets
        // a CIxvodexSessionBridge.
        CIxvodexSessionBridge wSession = new CIxvodexSessionBridge(aTracer, aIxvodexSessions, aSocket, aDeamon);
    	return wSession;
    }


}
