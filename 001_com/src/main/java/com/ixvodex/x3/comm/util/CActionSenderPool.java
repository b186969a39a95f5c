package com.ixvodex.x3.comm.util;

import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.xml.CLDomDocument;
import com.ixvodex.util.xml.CLDomElement;
import com.ixvodex.util.xml.CLDomNode;
import com.ixvodex.util.xml.CLDomOutputFormat;
import com.ixvodex.x3.comm.util.jmx.JmxGenerate;
import com.ixvodex.x3.comm.util.pool.CPoolCore;

import java.util.Hashtable;
import java.util.Map;

/**
 * Cette classe permet de distribuer des threads d'envoi.
 */
@JmxGenerate
public class CActionSenderPool extends CPoolCore {
  /**
   * La liste des senders classifiés par objet.
   */
  private static Map<Integer, CActionSender> pListActionSender = new Hashtable<>();

  /**
   * le distributeur lui même.
   */
  private static CActionSenderPool sCActionSenderDistributor = new CActionSenderPool();

  static final String TAG_ASPOOL = "actionsenderpool";

  /**
   * Recup du distributeur.
   * @return L'instance singleton.
   */
  public static CActionSenderPool getActionSenderPool() {
    // Returns the static instance, and builds a new one only when it is null.
    if (sCActionSenderDistributor != null) {
      return sCActionSenderDistributor;
    }
    // Protection : recréation si l'instance est absente.
    sCActionSenderDistributor = new CActionSenderPool();
    return sCActionSenderDistributor;
  }

  /**
   * Recuperation et retrait du sender correspondant à un objectClient si existant.
   * @return Le sender retiré, ou null.
   */
  public static CActionSender removeSenderForClient(CCommClientBase aClient) throws CCommException {
    // Senders are keyed by the client's hashCode, so clients with equal hash codes share one
    // entry.
    CActionSender wSender = pListActionSender.get(aClient.hashCode());
    if (wSender != null) {
      // The sender is told to stop and is woken before removal, so a thread waiting for work can
      // end.
      wSender.setStop(true);
      wSender.braekWaiting();

      pListActionSender.remove(aClient.hashCode());
    }
    return wSender;
  }

  /**
   * Recup d'un thread d'envoi libre dans le stack de thread.
   * @return La declaration faite.
   */
  public static CActionSender getSender() throws CCommException {
    // The cast holds because the stack is a CActionSenderStatck, whose newActionElem builds
    // CActionSender objects.
    return (CActionSender) sCActionSenderDistributor.getStack().getElem();
  }

  /**
   * Positionnement du tracer.
   * @param aTracer Le tracer à mettre dans l'objet.
   */
  public static void initTracer(ITracer aTracer) {
    sCActionSenderDistributor.setTracer(aTracer);
  }

  /**
   * Constructeur.
   */
  private CActionSenderPool() {
    // The pool starts with the null tracer until initTracer sets a real one.
    super(CTracerNull.getInstance());
    // The stack receives this pool as its father.
    setPoolStack(new CActionSenderStatck(this));
  }

  /**
   * Construction du document de réponse.
   * @return Le document.
   */
  private CLDomDocument buildDocReply() {
    // Falls back to the null tracer when none is set.
    ITracer wTracer = pTracer != null ? pTracer : CTracerNull.getInstance();
    CLDomDocument wReplyDocument = new CLDomDocument(wTracer);
    CLDomElement wElemnt = wReplyDocument.createElement(TAG_ASPOOL);
    // The stamp attribute records when the dump was built.
    wElemnt.setAttribute("stamp", CDuration.getStampInStr());
    wReplyDocument.appendChild((CLDomNode) wElemnt);
    return wReplyDocument;
  }

  /**
   * Dump XML du pool.
   * @return Le dump de contexte.
   */
  public String toXml() {
    return toFormatedXml(CLDomOutputFormat.getOutputFormatForSubTree());
  }

  /**
   * Avec un contenu formaté sur plusieurs lignes.
   * @return Le dump XML sur plusieurs lignes.
   */
  public String toMultiLineXml() {
    return toFormatedXml(new CLDomOutputFormat(true, true));
  }

  /**
   * Le formatage désiré.
   * @param aFormat Le format de sortie.
   * @return le contenu.
   */
  private String toFormatedXml(CLDomOutputFormat aFormat) {
    CLDomDocument wReplyDocument = buildDocReply();
    ((CActionSenderStatck) getStack()).addXmlInfos(wReplyDocument.getDocumentElement());

    // Only the format differs between toXml and toMultiLineXml; the content is the same.
    return wReplyDocument.serialize(aFormat);
  }
}
