package com.ixvodex.x3.comm.util;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CException;
import com.ixvodex.x3.comm.client.ixvodex.pool.CPoolObjectBase;
import com.ixvodex.x3.comm.util.pool.CPoolStack;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Pile des senders associé à son pool.
 */
class CActionSenderStatck extends CPoolStack {
  static final String ATTR_SIZE = "size";
  private static final String MEHOD_NAS = "newActionSender: ";
  static final String TAG_EVT = "event";
  static final String TAG_STACK = "stack";

  /**
   * Evenements de creation des senders.
   */
  private List<String> pEvents = new ArrayList<>();

  /**
   * Constructeur.
   */
  CActionSenderStatck(CActionSenderPool aDistributor) {
    super(aDistributor);
  }

  /**
   * Ajout de la pile et de ses evenements sous l'element racine.
   * @param aRootElmt L'element racine.
   */
  void addXmlInfos(Element aRootElmt) {
    Element wStackElmt = aRootElmt.getOwnerDocument().createElement(TAG_STACK);
    aRootElmt.appendChild(wStackElmt);
    // Size is the number of elements held in the stack at dump time.
    wStackElmt.setAttribute(ATTR_SIZE, String.valueOf(getStack().size()));

    // One event element per sender creation, in creation order. The list only grows.
    Iterator<String> wEvents = pEvents.iterator();
    while (wEvents.hasNext()) {
      Element wEvtElmt = aRootElmt.getOwnerDocument().createElement(TAG_EVT);
      wStackElmt.appendChild(wEvtElmt);
      wEvtElmt.setTextContent(wEvents.next());
    }
  }

  /**
   * Creation d'un nouvel element.
   * @return Le nouvel élément passé en sous-type du type de base.
   */
  @Override
  protected CPoolObjectBase newActionElem() throws CCommException {
    // The index comes from the stack counter and becomes the sender id.
    int wIdx = getNexElemIdx();
    CActionSender wActionSender = null;
    // A CException from the sender constructor is rethrown as a CCommException with the same cause
    // code.
    try {
      wActionSender = new CActionSender((CPoolObjectBase) getFather(), wIdx, this, getNbEmptyWhenPop());
    } catch (CException e) {
      // cette classe doit jeter une CCommException
      throw new CCommException(e.getCauseWhy(), e);
    }

    String wEvent = wActionSender.toStringDescr();
    pEvents.add(MEHOD_NAS + wEvent);
    trace(MEHOD_NAS, wEvent);

    // The empty-pop count is reset only after the new sender has already recorded it.
    razNbEmptyWhenPop();
    return wActionSender;
  }

  /**
   * Rangement du thread d'envoi.
   * @param aActionSender Le sender à opérer.
   */
  void push(CActionSender aActionSender) {
    // Returns a sender to the stack so it can be handed out again.
    getStack().push(aActionSender);
  }

  /**
   * Trace de la creation d'un nouveau sender.
   * @param aMethode La methode appelante.
   * @param aLine Le message affiché en debug
   */
  private void trace(String aMethode, String aLine) {
    // Un peu de robustesse.
    ITracer wTracer = getPool().getTracer();
    // Without a tracer, the creation event is still kept in the event list but is not traced.
    if (wTracer != null) {
      if (wTracer.isTraceDebugOn()) {
        CTraceBuffer wTB = wTracer.popTraceBuffer();
        wTB.appendMethodName(aMethode);
        wTB.append(aLine);
        wTracer.trace(this, 9, wTB);
        wTracer.pushTraceBuffer(wTB);
      }
    }
  }
}
