/*
 * Represents one client connection of an HTTP session, either a main connection or a
 * sub-connection tied to a mother connection, and keeps the numbers of its own sub-connections in
 * the inherited vector. It holds the request server for the connection and reaches through that
 * server's client to answer the IRequestConnection queries about user, password, last action time
 * and session counts. Credentials are loaded lazily, from the main connection's client when this
 * one is a sub-connection. After releaseRefs clears the request server, the getters that go
 * through it throw NullPointerException.
 */
package com.ixvodex.x3web.wawebserver;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;

import java.util.Vector;

/**
 * The vector elements are the connection numbers of sub-connections, added and removed by number.
 */
public class CRequestConnection extends Vector<String> implements IDescriber, ITraceDescriber, IRequestConnection
{
	private static final long serialVersionUID = 7260989882955970622L;

	//	Constantes
	static final String LABEL_CONNECT_NUM = "ConnectionNumber";
	static final String LABEL_MOTHER_NUM = "ConnectionMother";
	static final String LABEL_NB_SUBCONNECTIONS = "NbSUbConnexions";	// non présent dans toStringDescr()

	//	Variables
	private String pConnexionNumber;

	/**
	 * user and password start null and are filled together by initUserAndPass on first read.
	 */
	private String clientIp;
	private String user;
	private String password;

	private boolean pIsMainConnexion;
	private String pMotherConnexionNumber;
	private CRequestServer pRequestServer;
	ITracer pTracer;

	private String pXmlInfosBrowser;

	private String pHttpSessionId;
	private String pX3Id;


	//	Constructeurs
	public CRequestConnection(ITracer aTracer, CRequestServer aRequestServer, String aHttpSessionId, String aConnexionNumber, CRequestConnection aConnectionMother, CRequest aRequest)
	{
		pTracer = aTracer;
		pRequestServer = aRequestServer;
		pHttpSessionId = aHttpSessionId;

		pConnexionNumber = aConnexionNumber;
		// No mother means a main connection; its mother number is stored as EMPTY rather than null
		// so traces and descriptions get a string, and getMotherConnectionNumber turns it back
		// into null.
		pIsMainConnexion = aConnectionMother == null;
		pMotherConnexionNumber = pIsMainConnexion ? CParamsName.EMPTY : aConnectionMother.getConnectionNumber();
		// The request server is told its connection number here, so it must be non-null, as must
		// aRequest.
		aRequestServer.setConnectionNumber(aConnexionNumber);
		pXmlInfosBrowser = aRequest.getXmlInfosBrowser();
		if (pTracer.traceLevelFilter(1))
		{
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendConstructorName();
			wTB.appendDescr(LABEL_CONNECT_NUM, new String[]{pConnexionNumber});
			wTB.appendDescr("MotherConnectionNumber", new String[]{pMotherConnexionNumber});
			// -1 marks a request without browser information, as distinct from an empty string of
			// length 0.
			wTB.appendDescr("SizeOfXmlInfosBrowser", pXmlInfosBrowser != null ? pXmlInfosBrowser.length() : -1);
			pTracer.trace(this, 1, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}


	//	Requêteurs d'information
	public StringBuilder addDescrInSB(StringBuilder aSB)
	{
		CStringFacilities.addInStringDescr(aSB, LABEL_CONNECT_NUM, pConnexionNumber);
		CStringFacilities.addInStringDescr(aSB, LABEL_MOTHER_NUM, pMotherConnexionNumber);
		CStringFacilities.addInStringDescr(aSB, LABEL_NB_SUBCONNECTIONS, size());
		return aSB;
	}

	public CTraceBuffer addDescrInTB(CTraceBuffer aTB)
	{
		aTB.appendDescr(LABEL_CONNECT_NUM, new String[]{pConnexionNumber});
		aTB.appendDescr(LABEL_MOTHER_NUM, new String[]{pMotherConnexionNumber});
		aTB.appendDescr(LABEL_NB_SUBCONNECTIONS, size());
		return aTB;
	}

	public void addSubConnection(String aConnexionNumber)
	{
		add(aConnexionNumber);
	}

	@Override
	public String getConnectionNumber()
	{
		return pConnexionNumber;
	}

	/**
	 * Joins the HTTP session id and the connection number with an underscore, e.g. session "A1"
	 * and number "3" give "A1_3".
	 */
	public String getConnectionId()
	{
		StringBuilder wSB = new StringBuilder();
		wSB.append(pHttpSessionId);
		wSB.append('_');
		wSB.append(pConnexionNumber);
		return wSB.toString();
	}

	public String getX3Id()
	{
		return pX3Id;
	}

	public int getLengthOfDescr()
	{
		return 64;
	}

	@Override
	public String getMotherConnectionNumber()
	{
		return pMotherConnexionNumber.equals(CParamsName.EMPTY) ? null : pMotherConnexionNumber;
	}

	public CRequestServer getRequestServer()
	{
		return pRequestServer;
	}

	String getXmlInfosBrowser()
	{
		return pXmlInfosBrowser;
	}

	public boolean hasSubConnection()
	{
		return !isEmpty();
	}

	boolean hasXmlInfosBrowser()
	{
		return pXmlInfosBrowser != null;
	}

	@Override
	public boolean isMainConnection()
	{
		return pIsMainConnexion;
	}

	void releaseRefs()
	{
		if (pTracer.isTraceParametersOn())
		{
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("releaseRefs");
			wTB.appendDescr("IsMainConnexion", pIsMainConnexion);
			wTB.appendDescr(LABEL_CONNECT_NUM, new String[]{pConnexionNumber});
			pTracer.trace(this, 5, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		pRequestServer = null;
	}


	//	Requêteurs de données
	public void removeSubConnection(String aConnexionNumber) throws Exception
	{
		// Vector.remove(Object) drops only the first equal entry and does nothing if none matches;
		// addSubConnection does not check for duplicates, so a number added twice needs two
		// removals.
		remove(aConnexionNumber);
	}

	public String toStringDescr()
	{
		return new StringBuilder(getLengthOfDescr()).toString();
	}


	//  --------------   Requête/Modification de la vue   --------------
	@Override
	public String getClientIp()
	{
		return clientIp;
	}

	public void setClientIp(String clientIp)
	{
		this.clientIp = clientIp;
	}

	@Override
	public String getpX3Id()
	{
		return pX3Id;
	}

	public void setpX3Id(String pX3Id)
	{
		this.pX3Id = pX3Id;
	}

	// Les identifiants sont lus sur le client de la connexion principale
	private void initUserAndPass()
	{
		// For a sub-connection the client is replaced by the primary request server's client
		// before reading, so both connections report the same X3 user and password.
		CWebClient wClient = getRequestServer().getEbisClient().getAdapiClient();
		if(!this.isMainConnection())
			wClient = getRequestServer().getPrimaryRequestServer().getEbisClient().getAdapiClient();

		this.user = wClient.getIxvodexContext().getX3UserId();
		this.password = wClient.getIxvodexContext().getX3Password();
	}

	@Override
	public String getUser()
	{
		// If the context returns null, the lookup is repeated on each later call.
		if(this.user == null)
			initUserAndPass();
		return this.user;
	}

	@Override
	public String getPassword()
	{
		if(this.password == null)
			initUserAndPass();

		return this.password;
	}

	@Override
	public String getLastTimeAction()
	{
		// The last action time, a long, is returned as its decimal string.
		return Long.toString(getRequestServer().getEbisClient().getAdapiClient().getLastTimeAction());
	}

	@Override
	public boolean isNamedUser()
	{
		return getRequestServer().getEbisClient().getAdapiClient().isNamedUser();
	}

	@Override
	public int getNbSessionPrimaryr()
	{
		return getRequestServer().getEbisClient().getAdapiClient().getNbSessionPrimaryr();
	}

	@Override
	public int getNbSessionPrimaryUsed()
	{
		return getRequestServer().getEbisClient().getAdapiClient().getNbSessionPrimaryUsed();
	}
}
