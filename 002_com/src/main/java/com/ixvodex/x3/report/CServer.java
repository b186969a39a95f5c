package com.ixvodex.x3.report;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.CXFileDir;

import java.util.Hashtable;

/**
 * Jobs of one print server keyed by job id. Hashtable rejects null keys, so a null job id throws.
 */
public class CServer extends Hashtable<String, CReportJob> {

  private static final long serialVersionUID = -7642946335623398267L;

  public final static int   INFO_ID          = 1;
  public final static int   INFO_HOST        = 2;
  public final static int   INFO_PORT        = 3;
  public final static int   INFO_NBJOBS      = 4;
  public final static int   INFO_SRV_VERS    = 5;

  private String            pId;

  private String            pHostName;

  private int               pHostPort        = -1;

  private CXFileDir         pTempFolderDir;

  private ITracer           pTracer;

  /**
   * Counts jobs ever added; removeReportJob does not decrease it, so INFO_NBJOBS can exceed
   * size().
   */
  private long              pNbJobs          = 0;

  /*
   * Construction des instances
   */

  /**
   * Constructeur.
   * 
   * @param aTracer Tracer de l'application.
   * @param aHostName Hostname du serveur d'impression X3Imp.
   * @param aHostPort Numéro de port d'écoute du serveur d'impression X3Imp.
   * @param aTempFolderDir Répertoire temporaire.
   *          <p>
   *          La classe ne controle pas la cohérence et la création de ce répertoire.
   *          </p>
   */
  public CServer(
      ITracer aTracer,
      String aHostName,
      int aHostPort,
      CXFileDir aTempFolderDir) {
    pTracer = aTracer;
    // Lowercased so "SRV" and "srv" give the same id; a null host name throws here.
    pHostName = aHostName.toLowerCase();
    pHostPort = aHostPort;
    // Must follow the two assignments above: buildId reads host and port through the getters,
    // giving e.g. "srv:2600".
    pId = buildId();
    pTempFolderDir = aTempFolderDir;

    if (pTracer.isTraceDebugOn()) {
      CTraceBuffer wTB = pTracer.popTraceBuffer();
      {
        wTB.appendConstructorName();
        wTB.appendDescr("HostName", pHostName);
        wTB.appendDescr("Port", pHostPort);
        wTB.appendDescr("TempFolderPath", pTempFolderDir.getAbsolutePath());
      }
      pTracer.trace(this, 9, wTB);
      pTracer.pushTraceBuffer(wTB);
    }
  }

  /**
   * Constructeur.
   * 
   * @param aTracer Tracer de l'application.
   * @param aId Identifiant du serveur d'impression. Chaine de ce type : nommachine:2600
   * @param aTempFolderDir Répertoire temporaire.
   *          <p>
   *          La classe ne controle pas la cohérence et la création de ce répertoire.
   *          </p>
   */
  public CServer(
      ITracer aTracer,
      String aId,
      CXFileDir aTempFolderDir) {
    this(aTracer, extractHostNameFromId(aId), extractPortFromId(aId), aTempFolderDir);
  }

  /*
   * Méthodes publiques
   */

  /**
   * Création et insertion d'un job dans le serveur.
   * 
   * @param aJobId Identifiant du job.
   * @return L'instance du job ou bien [null] si le job existe déjà.
   */
  public CReportJob addReportJob(String aJobId) {
    CReportJob wReportJob = null;

    // An existing job id keeps its job and null is returned.
    boolean wAddJob = !containsKey(aJobId);
    if (wAddJob) {
      // Each job gets its own caller, hence its own server client.
      wReportJob =
          new CReportJob(pTracer, this, aJobId, new CServerCaller(pTracer, pHostName, pHostPort));
      put(aJobId, wReportJob);
      pNbJobs++;
    }

    if (pTracer.isTraceDebugOn()) {
      CTraceBuffer wTB = pTracer.popTraceBuffer();
      {
        wTB.appendMethodName("addReportJob");
        wTB.appendDescr("JobId", aJobId);
        wTB.appendDescr("AddJob", wAddJob);
        wTB.appendDescr("NbJob", size());
      }
      pTracer.trace(this, 9, wTB);
      pTracer.pushTraceBuffer(wTB);
    }
    return wReportJob;

  }

  private String buildId() {
    StringBuilder wSB = new StringBuilder(128);
    wSB.append(getHostName()).append(':').append(getHostPort());
    return wSB.toString();
  }

  /**
   * Retourne le hostname contenu dans l'id du serveur d'impression; chaine de ce type :
   * nomMachine:2600.
   * 
   * @param aId Id du serveur d'impression.
   * @return Le hostname contenu.
   */
  private static String extractHostNameFromId(String aId) {
    // "srv:2600" gives "srv"; an id without colon is returned whole.
    int wPos = aId.indexOf(':');
    if (wPos == -1)
      return aId;

    return aId.substring(0, wPos);
  }

  /**
   * Retourne le numéro de port contenu dans l'id du serveur d'impression; chaine de ce type :
   * nomMachine:2600.
   * 
   * @param aId Id du serveur d'impression.
   * @return Le numéro de port contenu.
   */
  private static int extractPortFromId(String aId) {
    int wPort;

    // "srv:2600" gives 2600; no colon, "srv:" and "srv:abc" all give -1.
    int wPos = aId.indexOf(':');
    if (wPos == -1)
      return -1;
    if ((wPos == aId.length() - 1))
      return -1;

    try {
      wPort = Integer.parseInt(aId.substring(wPos + 1));
    } catch (Exception exc) {
      wPort = -1;
    }

    return wPort;
  }

  public String getHostName() {
    return pHostName;
  }

  public int getHostPort() {
    return pHostPort;
  }

  /**
   * Fonction d'infos du serveur d'impression.
   * 
   * @param aInfo Identifiant du pseudo champ à capturer. [INFO_...]
   * @return La valeur du champ ou [null] si l'identifiant est inconnu.
   */
  public String getInfo(int aInfo) {
    switch (aInfo) {

      case INFO_ID:
        return getServerId();
      case INFO_HOST:
        return getHostName();
      case INFO_PORT:
        return String.valueOf(getHostPort());
      case INFO_NBJOBS:
        return String.valueOf(pNbJobs);
      case INFO_SRV_VERS:
        // Opens and closes a server connection on every call.
        return getServerVersion(); // quand meme... assez cher à servir!!!

      default:
        return null;
    }

  }

  /**
   * A null array gives an empty result; unknown ids give null entries.
   */
  public String[] getInfos(int[] aInfos) {
    int wMax = 0;
    if (aInfos != null) {
      wMax = aInfos.length;
    }
    String[] wInfos = new String[wMax];
    for (int wI = 0; wI < wMax; wI++) {
      wInfos[wI] = getInfo(aInfos[wI]);
    }
    return wInfos;
  }

  public String getServerId() {
    return pId;
  }

  public CReportJob getReportJob(String aJobId) {
    return get(aJobId);
  }

  public String getServerVersion() {
    return new CServerCaller(pTracer, pHostName, pHostPort).getServerVersion();
  }

  public CXFileDir getTempFolderDir() {
    return pTempFolderDir;
  }

  boolean hasTempFolderPath() {
    return pTempFolderDir != null;
  }

  /**
   * 
   * @param aJobId Identifiant du job à supprimer.
   */
  public void removeReportJob(String aJobId) {
    CReportJob wReportJob = null;

    // The removed job is destroyed before the trace; an unknown id is only traced.
    boolean wRemoveJob = containsKey(aJobId);
    if (wRemoveJob) {
      wReportJob = remove(aJobId);
      wReportJob.destroy();
    }

    if (pTracer.isTraceDebugOn()) {
      CTraceBuffer wTB = pTracer.popTraceBuffer();
      {
        wTB.appendMethodName("removeReportJob");
        wTB.appendDescr("JobId", aJobId);
        wTB.appendDescr("RemoveJob", wRemoveJob);
        wTB.appendDescr("NbJob", size());
      }
      pTracer.trace(this, 9, wTB);
      pTracer.pushTraceBuffer(wTB);
    }

  }

  @Override
  public String toString() {
    return toStringDescr();
  }

  public String toStringDescr() {
    StringBuilder wSB = new StringBuilder();

    CStringFacilities.addInStringDescr(wSB, "Id", getServerId());
    CStringFacilities.addInStringDescr(wSB, "host", getHostName());
    CStringFacilities.addInStringDescr(wSB, "port", getHostPort());

    return wSB.toString();
  }

}
