package com.ixvodex.adminsrv.awis.cfg.pools;

import com.ixvodex.adminsrv.awis.stubs.CAdxPoolAdmin;
import com.ixvodex.adminsrv.awis.stubs.CAdxPoolAdminServiceLocator;
import com.ixvodex.adminsrv.awis.stubs.CAdxPoolReply;
import com.ixvodex.adminsrv.commons.CAdminContext;
import com.ixvodex.adminsrv.commons.CAdminObject;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.CXDomUtils;

import org.w3c.dom.Element;

/**
 * D&eacute;finition des m&eacute;thodes permettant l'administration des pools
 * de connexions du serveur d'applications.
 * @see CAdxPoolReply
 */
public class CPoolsAdministrator
extends CAdminObject
{
  // A concaténer à l'adresse du service
  static final String SERVICEPATH = "/CAdxPoolAdmin";

  static final String LIB_ENDPOINT = "CAdxPoolAdminAddress";

  // Retour de la librairie des Web Services
  static final String LIB_DUMP_REPLY = "AdxPoolReply(%s): status=[%s], info=[%s]";
  /**
   * Label under which checkReplies logs how many replies came back.
   */
  static final String LIB_NBREPLY = "NbReply";

  /**
   * The %s receives the info of the first reply when its status is 0.
   */
  static final String MESS_ADMINERR = "Admin Error : [%s]";

  // Méthodes Web Services
  static final String LIB_METHOD_SETPOOLDEF = "poolSetDef";
  /**
   * The single %s in each "No reply" message receives the entry id passed to the call.
   */
  static final String MESS_NOREPLY_SETPOOLDEF =
  "No reply : can't set the definition of the entries [%s] of the pool of connections.";

  static final String LIB_METHOD_GETPOOLDEF = "poolGetDef";
  static final String MESS_NOREPLY_GETPOOLDEF =
  "No reply : can't get the definition of the entries [%s] of the pool of connections.";

  static final String LIB_METHOD_DELPOOLDEF = "poolDelDef";
  static final String MESS_NOREPLY_DELPOOLDEF =
  "No reply : can't delete the definition of the entries [%s] of the pool of connections.";

  static final String LIB_METHOD_GETPOOLINFOS = "poolGetInfos";
  static final String MESS_NOREPLY_GETPOOLINFOS =
  "No reply : can't get technical informations of the entries [%s] of the pool of connections.";

  static final String LIB_METHOD_STARTPOOL = "poolStart";
  static final String MESS_NOREPLY_START =
  "No reply : can't start the entries [%s] of the pool of connections.";

  static final String LIB_METHOD_STOPPOOL = "poolStop";
  static final String MESS_NOREPLY_STOP =
  "No reply : can't stop the entries [%s] of the pool of connections.";

  static final String LIB_METHOD_LOCKPOOL = "poolLock";
  static final String MESS_NOREPLY_LOCK =
  "No reply : can't lock the entries [%s] of the pool of connections.";

  static final String LIB_METHOD_UNLOCKPOOL = "poolUnlock";
  static final String MESS_NOREPLY_UNLOCK =
  "No reply : can't unlock the entries [%s] of the pool of connections.";

  static final String LIB_METHOD_GETPOOLSTATE = "poolGetState";
  static final String MESS_NOREPLY_GETPOOLSTATE =
  "No reply : can't get state of the entries [%s] of the pool of connections.";

  static final String MESS_NOREPLY_GETPOOLVERS =
  "No reply : can't get version of the pool of connections.";

  // Divers
  static final String HTTP = "http://";
  /**
   * Root tag of every document the buidDomReply methods return, whether or not reply data is
   * attached.
   */
  static final String TAG_DATAREPLY = "data";

  /**
   * L'objet service (modèle Web Services).
   */
  private CAdxPoolAdmin pAWSSAdmin;

  /**
   * Le service locator.
   */
  private CAdxPoolAdminServiceLocator pLocator;

  /**
   * Constructeur.
   * @param aContext Le contexte d'exécution.
   * @param aHostname Le nom du serveur courant.
   * @param aPort Le port HTTP.
   * @param aSvcVirtualPath L'adresse virtuelle du service.
   * @see CAdminObject
   */
  public CPoolsAdministrator(
      final CAdminContext aContext,
      final String aHostname,
      final int aPort,
      final String aSvcVirtualPath)
  throws Exception {
    super(aContext);

    pLocator = new CAdxPoolAdminServiceLocator();

    // The address is set before the stub is requested, so the stub returned below targets this
    // host, port and path.
    pLocator.setCAdxPoolAdminEndpointAddress(
        buildAdminSoapEndpointAddress(aHostname, aPort, aSvcVirtualPath));

    pAWSSAdmin = pLocator.getCAdxPoolAdmin();
    // Logs the address the locator now holds, which is the one calls will go to.
    logWriteDescr(LIB_ENDPOINT, pLocator.getCAdxPoolAdminAddress());
  }



  /**
   * Supprime la d&eacute;finition d'une ou plusieurs entr&eacute;es de pools.
   * @param aPoolId Une, plusieurs ou toutes les entr&eacute;es de pool &agrave; supprimer.
   * @return Le r&eacute;sultat de l'appel.
   */
  public CXDomUtils poolDelDef(final String aPoolId)
  throws Exception {
    logBeginStep(LIB_METHOD_DELPOOLDEF);
    logWriteDescr("PoolId", aPoolId);

    // The service is called before the error message is built, so aPoolId is sent exactly as
    // given, null included.
    final CAdxPoolReply[] lAWSSPoolReply = pAWSSAdmin.poolDelDef(aPoolId);
    final String lErrMessNoReply = CStringFacilities.sprintf(MESS_NOREPLY_DELPOOLDEF, aPoolId);
    checkReplies(lAWSSPoolReply, lErrMessNoReply);

    final CXDomUtils lXDomUtils = buidDomReply(lAWSSPoolReply);

    // logEndStep is reached only on success. An exception from the call, the checks or the XML
    // parsing leaves the step open. The same holds in every public method here.
    logEndStep();
    return lXDomUtils;

  }

  /**
   * Permet d&rsquo;obtenir la d&eacute;finition d&rsquo;une ou de toutes les entr&eacute;es
   * d&rsquo;un pool de connexions.
   * @param aPoolId Le nom de l&rsquo;entr&eacute;e ou du point de montage dont la d&eacute;finition
   * est demand&eacute;e.
   * @return R&eacute;sultat de l&rsquo;op&eacute;ration. La d&eacute;finition renvoy&eacute;e est
   * import&eacute;e dans un XDom subordonn&eacute; &agrave; la racine de la r&eacute;ponse.
   */
  public CXDomUtils poolGetDef(final String aPoolId)
  throws Exception {
    logBeginStep(LIB_METHOD_GETPOOLDEF);

    final CAdxPoolReply[] lArrayOfCAWSSPoolReply = pAWSSAdmin.poolGetDef(aPoolId);
    final String lErrMessNoReply = CStringFacilities.sprintf(MESS_NOREPLY_GETPOOLDEF, aPoolId);
    checkReplies(lArrayOfCAWSSPoolReply, lErrMessNoReply);

    // Only the first reply's info is kept; any further replies show up only in the trace. If that
    // info is null or empty, the result is a bare "data" root.
    final CXDomUtils lXDomUtils = buidDomReply(lArrayOfCAWSSPoolReply[0].getInfo());

    logEndStep();
    return lXDomUtils;


  }

  /**
   * Permet d&rsquo;obtenir l&rsquo;&eacute;tat de une ou de toutes les entr&eacute;es
   * d&rsquo;un ensemble de pools de connexions.
   * @param aEntriesId Le nom de l&rsquo;entr&eacute;e ou du point de montage dont l&rsquo;&eacute;tat
   * est demand&eacute;.
   * @return R&eacute;sultat de l&rsquo;op&eacute;ration.
   */
  public CXDomUtils poolGetState(final String aEntriesId)
  throws Exception {

    logBeginStep(LIB_METHOD_GETPOOLSTATE);

    final CAdxPoolReply[] lArrayOfCAWSSPoolReply = pAWSSAdmin.poolGetState(aEntriesId);
    checkReplies(lArrayOfCAWSSPoolReply, CStringFacilities.sprintf(MESS_NOREPLY_GETPOOLSTATE, aEntriesId));

    final CXDomUtils lXDomUtils = buidDomReply(lArrayOfCAWSSPoolReply[0].getInfo());

    logEndStep();
    return lXDomUtils;


  }

  /**
   * Retourne la version des pools de connections.
   * @return R&eacute;sultat de l&rsquo;op&eacute;ration.
   */
  public CXDomUtils poolGetVers()
  throws Exception {

    logBeginStep(LIB_METHOD_GETPOOLSTATE);

    final CAdxPoolReply[] lArrayOfCAWSSPoolReply = pAWSSAdmin.poolGetVers();
    checkReplies(lArrayOfCAWSSPoolReply, MESS_NOREPLY_GETPOOLVERS);

    final CXDomUtils lXDomUtils = buidDomReply(lArrayOfCAWSSPoolReply[0].getInfo());

    logEndStep();
    return lXDomUtils;


  }

  /**
   * Permet d&rsquo;obtenir des informations techniques sur une ou toutes les
   * entr&eacute;es d&rsquo;un ensemble de pools de connexions.
   * @param aEntriesId Le nom de l&rsquo;entr&eacute;e ou du point de montage dont les informations
   * techniques sont demand&eacute;es.
   * @return R&eacute;sultat de l&rsquo;op&eacute;ration.
   */
  public CXDomUtils poolGetInfos(final String aEntriesId)
  throws Exception {
    logBeginStep(LIB_METHOD_GETPOOLINFOS);

    final CAdxPoolReply[] lArrayOfCAWSSPoolReply = pAWSSAdmin.poolGetInfos(aEntriesId);
    checkReplies(lArrayOfCAWSSPoolReply, CStringFacilities.sprintf(MESS_NOREPLY_GETPOOLINFOS, aEntriesId));

    final CXDomUtils lXDomUtils = buidDomReply(lArrayOfCAWSSPoolReply[0].getInfo());

    logEndStep();
    return lXDomUtils;

  }

  /**
   * Verrouille une ou plusieurs entr&eacute;es.
   * @param aPoolId Le nom de l&rsquo;entr&eacute;e ou du point de montage dont le verrouillage
   * est demand&eacute;.
   * @return R&eacute;sultat de l&rsquo;op&eacute;ration.
   */
  public CXDomUtils poolLock(final String aPoolId)
  throws Exception {
    logBeginStep(LIB_METHOD_LOCKPOOL);

    final CAdxPoolReply[] lAWSSPoolReply = pAWSSAdmin.poolLock(aPoolId);
    final String lErrMessNoReply = CStringFacilities.sprintf(MESS_NOREPLY_LOCK, aPoolId);
    checkReplies(lAWSSPoolReply, lErrMessNoReply);

    // Action methods keep every reply, one child under "data" per reply, unlike the get methods
    // that keep only the first.
    final CXDomUtils lXDomUtils = buidDomReply(lAWSSPoolReply);

    logEndStep();
    return lXDomUtils;
  }

  /**
   * Soumet la d&eacute;finition d&rsquo;un pool de connexions.
   * @param aPoolId L&rsquo;identifiant du pool dont la d&eacute;finition est soumise.
   * @param aPoolDef La d&eacute;finition compl&egrave;te du module sous forme de flux charactere.
   * @return R&eacute;sultat de l&rsquo;op&eacute;ration.
   */
  public CXDomUtils poolSetDef(final String aPoolId, final String aPoolDef)
  throws Exception {
    logBeginStep(LIB_METHOD_SETPOOLDEF);
    logWriteDescr("PoolId", aPoolId);
    // Only the length of the definition is traced, not its content. -1 marks a null definition.
    logWriteDescr("PoolDef.length", aPoolDef != null ? aPoolDef.length() : -1);

    final CAdxPoolReply[] lAWSSPoolReply = pAWSSAdmin.poolSetDef(aPoolId, aPoolDef);
    final String lErrMessNoReply = CStringFacilities.sprintf(MESS_NOREPLY_SETPOOLDEF, aPoolId);
    checkReplies(lAWSSPoolReply, lErrMessNoReply);

    final CXDomUtils lXDomUtils = buidDomReply(lAWSSPoolReply);

    logEndStep();
    return lXDomUtils;

  }

  /**
   * Permet de d&eacute;marrer une ou toutes les entr&eacute;es d&rsquo;un ensemble de pools de connexions.
   * @param aPoolId Le nom de l&rsquo;entr&eacute;e ou du point de montage dont le d&eacute;marrage est demand&eacute;.
   * @return R&eacute;sultat de l&rsquo;op&eacute;ration.
   */
  public CXDomUtils poolStart(final String aPoolId)
  throws Exception {
    logBeginStep(LIB_METHOD_STARTPOOL);

    final CAdxPoolReply[] lAWSSPoolReply = pAWSSAdmin.poolStart(aPoolId);
    final String lErrMessNoReply = CStringFacilities.sprintf(MESS_NOREPLY_START, aPoolId);
    checkReplies(lAWSSPoolReply, lErrMessNoReply);

    final CXDomUtils lXDomUtils = buidDomReply(lAWSSPoolReply);

    logEndStep();
    return lXDomUtils;
  }

  /**
   * Arr&ecirc;te une ou plusieurs entr&eacute;es.
   * @param aPoolId Le nom de l&rsquo;entr&eacute;e ou du point de montage dont l&rsquo;arr&ecirc;t
   * est demand&eacute;.
   * @return R&eacute;sultat de l&rsquo;op&eacute;ration.
   */
  public CXDomUtils poolStop(final String aPoolId)
  throws Exception {
    logBeginStep(LIB_METHOD_STOPPOOL);

    final CAdxPoolReply[] lAWSSPoolReply = pAWSSAdmin.poolStop(aPoolId);
    final String lErrMessNoReply = CStringFacilities.sprintf(MESS_NOREPLY_STOP, aPoolId);
    checkReplies(lAWSSPoolReply, lErrMessNoReply);

    final CXDomUtils lXDomUtils = buidDomReply(lAWSSPoolReply);

    logEndStep();
    return lXDomUtils;

  }

  /**
   * D&eacute;verrouille une ou plusieurs entr&eacute;es.
   * @param aPoolId Le nom de l&rsquo;entr&eacute;e ou du point de montage dont le d&eacute;verrouillage
   * est demand&eacute;.
   * @return R&eacute;sultat de l&rsquo;op&eacute;ration.
   */
  public CXDomUtils poolUnLock(final String aPoolId)
    throws Exception
    {
      logBeginStep(LIB_METHOD_UNLOCKPOOL);

      final CAdxPoolReply[] lAWSSPoolReply = pAWSSAdmin.poolUnLock(aPoolId);
      final String lErrMessNoReply = CStringFacilities.sprintf(MESS_NOREPLY_UNLOCK, aPoolId);
      checkReplies(lAWSSPoolReply, lErrMessNoReply);

      final CXDomUtils lXDomUtils = buidDomReply(lAWSSPoolReply);

      logEndStep();
      return lXDomUtils;

    } // poolUnLock.


  /**
   * Construit la r&eacute;ponse sous forme d&rsquo;un XDom.
   * @param aArrayOfCAWSSPoolReply La r&eacute;ponse renvoy&eacute;e par les Web Services
   * @return Le XDom dont la racine regroupe le contenu de toutes les r&eacute;ponses.
   * @throws java.lang.Exception
   */
  private CXDomUtils buidDomReply(
      final CAdxPoolReply[] aArrayOfCAWSSPoolReply)
  throws Exception {

    final CXDomUtils lXDomUtils = new CXDomUtils();
    final Element lDataElmt = lXDomUtils.setRootElmt(TAG_DATAREPLY);

    final int lMax = aArrayOfCAWSSPoolReply.length;
    for (int lI = 0; lI < lMax; lI++) {
      final CAdxPoolReply lAWSSPoolReply = aArrayOfCAWSSPoolReply[lI];

      // Le contenu de la réponse (infos) est considéré comme XML
      final CXDomUtils lDataDom = new CXDomUtils(lAWSSPoolReply.getInfo());
      // Each reply's root is put under the shared "data" root in array order, so the children
      // match the reply indexes in the trace.
      CXDomUtils.attachElement(lDataDom.getRootElmt(), lDataElmt);
    }

    return lXDomUtils;
  }

  /**
   * Construit la r&eacute;ponse sous forme d&rsquo;un XDom &agrave; partir d&rsquo;un flux XML,
   * rattach&eacute; &agrave; la racine s&rsquo;il n&rsquo;est pas vide.
   * @param aXml Le contenu XML de la r&eacute;ponse.
   * @return Le XDom de la r&eacute;ponse.
   */
  private CXDomUtils buidDomReply(
      final String aXml)
  throws Exception {

    final CXDomUtils lXDomUtils = new CXDomUtils();
    final Element lReplyElmt = lXDomUtils.setRootElmt(TAG_DATAREPLY);
    // A null or empty info skips parsing, and the caller gets an empty "data" root instead of an
    // error.
    if (aXml != null && aXml.length() > 0) {
      final CXDomUtils lDataDom = new CXDomUtils(aXml);
      CXDomUtils.attachElement(lDataDom.getRootElmt(), lReplyElmt);
    }

    return lXDomUtils;
  }

  /**
   * Construction de l&rsquo;adresse du service Web Services.
   * @param aHostName Le nom du serveur.
   * @param aPort Le port HTTP.
   * @param aSvcVirtualPath L&rsquo;adresse virtuelle du service.
   * @return L&rsquo;adresse compl&egrave;te. Ex: http://server:port/chemin/CAdxPoolAdmin.
   */
  private String buildAdminSoapEndpointAddress(
    final String aHostName,
    final int aPort,
    final String aSvcVirtualPath)
    {
      // 128 is only the initial capacity; longer addresses grow the buffer.
      final StringBuffer lSB = new StringBuffer(128);

      lSB.append(HTTP);
      lSB.append(aHostName);
      lSB.append(':');
      lSB.append(aPort);

      lSB.append(aSvcVirtualPath);
      lSB.append(SERVICEPATH);

      return lSB.toString();
    }
  // buildAdminSoapEndpointAddress.

  /**
   * Vérifie que la réponse n'est pas vide et que le statut de la première
   * réponse n'est pas en erreur ; sinon une exception est lancée.
   * @param aArrayOfCAWSSPoolReply La réponse des Web Services.
   * @param aMessageNoReply Le message d'erreur indiquant l'absence de réponse.
   * @return Le nombre d'éléments de la réponse.
   */
  private int checkReplies(
      final CAdxPoolReply[] aArrayOfCAWSSPoolReply,
      final String aMessageNoReply)
  throws Exception {
    final int lNbReply = aArrayOfCAWSSPoolReply.length;
    // The count is logged before any check, so a call that returns nothing still leaves "NbReply"
    // with 0 in the trace.
    logWriteDescr(LIB_NBREPLY, lNbReply);

    // An empty reply array raises the caller's "No reply" message. A null array already fails at
    // the length read above with a NullPointerException.
    if (lNbReply < 1)
      throw new Exception(aMessageNoReply);

    // Only the first reply's status is checked, and a status of 0 counts as a failure. Its info
    // becomes the exception text, e.g. "Admin Error : [pool not found]". Later replies with status
    // 0 raise nothing; they are still logged and built into the result.
    if (aArrayOfCAWSSPoolReply[0].getStatus() == 0)
      throw new Exception(CStringFacilities.sprintf(MESS_ADMINERR, aArrayOfCAWSSPoolReply[0].getInfo()));

    // Replies are dumped only once both checks pass. A failing call leaves just the count and the
    // exception.
    logReplies(aArrayOfCAWSSPoolReply);

    return lNbReply;
  }

  /**
   * Prise de trace des r&eacute;ponses
   * @param aArrayOfCAWSSPoolReply Les r&eacute;ponses &agrave; tracer.
   */
  private void logReplies(
      final CAdxPoolReply[] aArrayOfCAWSSPoolReply) {
    final int lMax = aArrayOfCAWSSPoolReply.length;
    for (int lI = 0; lI < lMax; lI++) {
      final CAdxPoolReply lAWSSPoolReply = aArrayOfCAWSSPoolReply[lI];
      // Indexes start at 0, e.g. "AdxPoolReply(0): status=[1], info=[<ok/>]".
      logWrite(CStringFacilities.sprintf(
          LIB_DUMP_REPLY,
          String.valueOf(lI),
          String.valueOf(lAWSSPoolReply.getStatus()),
          lAWSSPoolReply.getInfo()));
    }
  }



} // CPoolsAdministrator.
