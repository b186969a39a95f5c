package com.ixvodex.x3.comm.util;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.util.CException;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3.comm.client.ixvodex.pool.CPoolObjectBase;
import com.ixvodex.x3.comm.client.ixvodex.pool.CPoolThreadLock;
import com.ixvodex.x3.comm.protocol.CSegment;
import com.ixvodex.x3.comm.util.jmx.JmxGenerate;
import com.ixvodex.x3.comm.util.pool.CPoolStack;

/**
 * Cette classe permet d'envoyer des segments sans être bloqué par l'envoi.
 * Le travail est poussé à un thread du pool ; en cas d'erreur, l'exception est memorisée
 * dans la demande de communication.
 */
@JmxGenerate
public class CActionSender extends CPoolThreadLock {
  static final String LIB_AFTER_WA = " after wake up";
  static final String LIB_BEGIN_WA = " begin wait";
  static final String LIB_CREATETIME = "CreatedTime";
  static final String LIB_DU = "Duration";
  static final String LIB_EWP = "NbEmptyWhenPop";
  static final String LIB_IDX = "Idx";
  static final String LIB_INT = "Interrupted";
  static final String LIB_METHOD_ES = "execSend";
  static final String LIB_METHOD_SA = "sendAction";
  static final String LIB_METHOD_WA = "waitNextAction";
  static final String LIB_WU = "WakeUp";
  /**
   * Le nom de base du thread.
   */
  private static final String THREAD_NAME_PREFIXE = "X3_CActionSender";
  /**
   * la demande d'action d'envoi.
   */
  private CActionToSend pActionToSend;

  /**
   * Moment de la creation.
   */
  private final long pCreationTime = System.currentTimeMillis();

  /**
   * Nombre d'actions effectuées.
   */
  private int pNbAction = 0;

  /**
   * Nombre de pop sur vide.
   */
  private final int pNbEmptyWhenPop;

  /**
   * Constructeur.
   */
  CActionSender(CPoolObjectBase aFather, int aIdx, CPoolStack aActionSenderStatck, int aNbEmptyWhenPop)
      throws CException {
    // The index becomes the sender id, used in the thread name and in traces.
    super(aFather, Integer.toString(aIdx), aActionSenderStatck);

    pNbEmptyWhenPop = aNbEmptyWhenPop;
    // The pool thread is started by the constructor, so every sender created runs its own thread
    // at once.
    startPoolThread();
  }

  /**
   * Fournir l'information sur l'instance.
   * @param aSB Le contenu associé.
   * @return Le buffer contenant le tout.
   * @see com.ixvodex.util.IDescriber#addDescrInSB(java.lang.StringBuilder)
   */
  @Override
  public StringBuilder addDescrInSB(StringBuilder aSB) {
    CStringFacilities.addInStringDescr(aSB, LIB_IDX, getId());
    CStringFacilities.addInStringDescr(aSB, LIB_CREATETIME, CStringFacilities.time2StringSepHHMMSSmmm(pCreationTime, ':'));
    CStringFacilities.addInStringDescr(aSB, LIB_EWP, pNbEmptyWhenPop);
    return aSB;
  }

  @Override
  protected String buildThreadName() {
    StringBuilder wSB = new StringBuilder();
    wSB.append(THREAD_NAME_PREFIXE);
    wSB.append('_');
    wSB.append(getId());
    wSB.append('_');
    // The nanoTime suffix keeps thread names distinct between senders that share an index.
    wSB.append(System.nanoTime());

    return wSB.toString();
  }

  @Override
  protected void dispose() {
    // Disposal drops the reference to the pending action.
    setActionToSend(null);
  }

  /**
   * Lancement de l'action d'envoi.
   */
  @Override
  public void doExecute() {
    execSend();
  }

  /**
   * Destruction du thread.
   */
  void end() {
    // The continue flag is cleared before the thread is woken, so it sees the stop request when it
    // wakes. join then waits for the thread to finish.
    setContinue(false);
    notify();

    join();
  }

  /**
   * Mettre le message sur le canal de communication.
   */
  private void execSend() {
    try {
      // The action is counted before the send, so failed sends are counted too.
      pNbAction++;
      // Pauses 2 ms before each send. An interruption during the pause is swallowed by sleep
      // below.
      sleep(2);

      // The debug flag comes from the pending action and is false when there is none.
      if (isTraceDebugOn()) {
        CTraceBuffer wTB = getTracer().popTraceBuffer();
        wTB.appendMethodName(LIB_METHOD_ES);
        wTB.appendDescr(LIB_IDX, new String[] { getId() });
        getSegmentToSend().addDescrFullInTB(wTB, getTracer().getLevel());
        getTracer().trace(this, 9, wTB);
        getTracer().pushTraceBuffer(wTB);
      }

      // A failure here is not thrown to the caller of sendAction. It only reaches the requester
      // through the request object.
      getCommClient().writeSegment(getSegmentToSend(), false);
    } catch (Exception e) {
      // L'exception est memorisée pour le demandeur en attente.
      memoExceptionAndBreak(e);
    }
    // Runs after both success and failure, so the sender is emptied for its next action and the
    // action's references are released.
    razActionToSend();
  }

  /**
   * Recup de la declaration d'envoi.
   * @return the pActionToSend
   */
  CActionToSend getActionToSend() {
    return pActionToSend;
  }

  /**
   * Recup dans l'action à envoyer.
   * @return L'objet à servir.
   */
  ICommClient getCommClient() {
    // This and the following getters return null when no action is pending.
    return hasExecution() ? getActionToSend().getCommClient() : null;
  }

  /**
   * Recup de la demande de communication.
   * @return Le segment demandé.
   */
  CCommRequestSeg getCommRequest() {
    return hasExecution() ? getActionToSend().getCommRequest() : null;
  }

  @Override
  public int getLengthOfDescr() {
    return 128;
  }

  /**
   * Recup du nombre d'action executées.
   * @return the pNbAction.
   */
  @JmxGenerate
  public int getNbAction() {
    return pNbAction;
  }

  /**
   * Recup du segment à envoyer.
   * @return Le segment à servir.
   */
  CSegment getSegmentToSend() {
    return hasExecution() ? getActionToSend().getSegmentToSend() : null;
  }

  /**
   * Indique si une demande d'envoi est en attente.
   * @return true si une demande est presente.
   */
  @Override
  public boolean hasExecution() {
    return getActionToSend() != null;
  }

  boolean isTraceDebugOn() {
    return hasExecution() ? getActionToSend().isTraceDebugOn() : false;
  }

  /**
   * Memorisation de l'exception et réveil.
   * @param e Exception rencontrée.
   */
  private void memoExceptionAndBreak(Exception e) {
    CCommException wE = null;
    try {
      // A CCommException is kept as is. Any other exception is wrapped with code 4.
      if (e instanceof CCommException) {
        wE = (CCommException) e;
      } else {
        wE = new CCommException(4, e);
      }

      // The exception is stored before waking the requester, so it is there when the requester
      // resumes.
      CCommRequestSeg wCommRequestSeg = getCommRequest();
      wCommRequestSeg.setMemorizedException(wE);
      wCommRequestSeg.breakWaiting(false);
    } catch (Throwable e2) {
      // Pour éviter que le process s'arrête dans le catch.
      if (wE != null) {
        // Last resort: the error is printed to standard output, because this runs on the pool
        // thread and no caller can receive it.
        System.out.println(CException.eInString(wE));
      }
      System.out.println(CException.eInString(e2));
    }
  }

  /**
   * Remise à zero de la demande d'envoi courante.
   */
  private void razActionToSend() {
    CActionToSend wCActionToSend = getActionToSend();
    // The field is cleared before the references are released, so hasExecution is already false.
    setActionToSend(null);
    wCActionToSend.releaseRefs();
  }

  /**
   * Enregistrement de la demande d'envoi en attente.
   * Le thread ne peut pas être en cours d'execution au moment de l'appel de cette methode.
   * @throws CCommException En cas de probleme.
   */
  public void sendAction(CActionToSend aActionToSend) throws CCommException {
    // The action must be stored before the thread is woken, otherwise it would wake with nothing
    // to send.
    setActionToSend(aActionToSend);
    braekWaiting();
    if (isTraceDebugOn()) {
      CTraceBuffer wTB = getTracer().popTraceBuffer();
      wTB.appendMethodName(LIB_METHOD_SA);
      wTB.append(LIB_AFTER_WA);
      getTracer().trace(this, 9, wTB);
      getTracer().pushTraceBuffer(wTB);
    }
  }

  /**
   * Positionnement de la demande d'envoi en attente.
   * @param aActionToSend La demande en cours.
   */
  private void setActionToSend(CActionToSend aActionToSend) {
    pActionToSend = aActionToSend;
  }

  /**
   * Pause du thread.
   * @param aSleepDuration Duree d'attente.
   */
  private void sleep(long aSleepDuration) {
    try {
      Thread.sleep(aSleepDuration);
    } catch (Exception e) {
    }
  }

  /**
   * @return CDescription simple.
   * @see com.ixvodex.util.IDescriber#toStringDescr()
   */
  @Override
  public String toStringDescr() {
    // The buffer starts with the getLengthOfDescr capacity, which is 128 chars.
    return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
  }

  /**
   * Attente de lancement d'un événement.
   */
  @Override
  protected void waitNextExecution() {
    super.waitNextExecution();

    // Traced after the wait returns, with the wake-up flag, the interrupt flag and the time waited
    // in ms.
    if (isTraceDebugOn()) {
      CTraceBuffer wTB = getTracer().popTraceBuffer();
      wTB.appendMethodName(LIB_METHOD_WA);
      wTB.appendDescr(LIB_IDX, new String[] { getId() });

      wTB.appendDescr(LIB_WU, wWakeUped);
      wTB.appendDescr(LIB_INT, wIntrerupted);
      wTB.appendDescr(LIB_DU, System.currentTimeMillis() - wStartWait);

      getTracer().trace(this, 9, wTB);
      getTracer().pushTraceBuffer(wTB);
    }
  }
}
