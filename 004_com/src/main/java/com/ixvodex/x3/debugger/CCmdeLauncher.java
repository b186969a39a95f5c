package com.ixvodex.x3.debugger;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.x3.debugger.protocol.CMessage;
import com.ixvodex.x3.debugger.protocol.IMessageListner;

import java.util.Vector;

/**
 * 
 * Cette classe lance dans un thread reparti les instructions. Ce type de programmation permet de ne
 * pas bloquer la connexion de mï¿½me avec lutilisateur le temps de l'execution de la commande.<br>
 * Objectif principal : liberer dans des délais brefs l'éxecution du serveur.
 */
public class CCmdeLauncher extends Thread implements IMessageListner {
  /**
   * Consumer thread for incoming commands. Messages are only queued by listenMessage, and this
   * thread dispatches them in arrival order to the debugger.
   */
  private CAppDebugger pDebuggerMain;
  private ITracer pTracer;
  private Vector<CCmde> pCmdes = new Vector<CCmde>();
  private boolean pRunning = true;
  private static final String THREAD_NAME_PREFIXE = "X3_CCmdeLauncher_";
  static final String LIB_METHOD_RUN = "run";

  // -------------------------------------------------------------------------
  // Constructeurs
  // -------------------------------------------------------------------------
  /**
   * Contructeur.
   * 
   * @param aDebuggerMain Application debugger.
   */
  public CCmdeLauncher(CAppDebugger aDebuggerMain) {
    // As a daemon, this thread does not keep the JVM alive on exit. The nanoTime suffix gives each
    // launcher a distinct thread name.
    super.setDaemon(true);
    super.setName(THREAD_NAME_PREFIXE + System.nanoTime());
    this.pDebuggerMain = aDebuggerMain;
    this.pTracer = this.pDebuggerMain.getTracer();
    try {
      // The thread is started from the constructor, so commands can be queued as soon as the
      // object exists.
      this.start();
    } catch (Exception e) {
      this.pTracer.trace(this, ".<init>", e);
    }
  }

  // -------------------------------------------------------------------------
  // Mï¿½thodes d'evenements
  // -------------------------------------------------------------------------
  /**
   * Cette méthode enregistre dans un tableau les commandes à exécuter.<br>
   * Ce tableau est interrogé ultérieurement dans la méthode "run" qui elle constitue la boucle
   * du thread de la classe.
   * 
   * @param aCmde Commande
   */
  public void addCmde(CCmde aCmde) {
    this.pCmdes.addElement(aCmde);
  }

  /**
   * Cette méthode est appelée lorsqu'un message est réceptionné. Elle crée une nouvelle commande
   * de type "CCmde" avec le type de la commande reçue et le buffer associé.<br>
   * La commande est ensuite rajoutée à la pile d'exécution via la méthode "addCmde".<br>
   * Le "CmdeLauncher" la traitera plus tard.
   * 
   * @param aMessage Dï¿½fini par l'interface "MessageListner" ce message doit etre traite par la la
   *          classe.
   * @see CCmde
   * @see CCmdeLauncher
   */
  @Override
  public void listenMessage(CMessage aMessage) {
    // Decoding happens on the caller's thread, and execution is deferred to run().
    this.addCmde(new CCmde(this.pDebuggerMain.getTracer(), aMessage));
  }

  /**
   * Supprime les donnï¿½es d'execution.
   */
  private void dipsose() {
    this.pCmdes.removeAllElements();
  }
  
  /**
   * Synchronized like stopRunnig, so the polling thread sees the cleared flag.
   */
  private synchronized boolean mustRunning() {
    return this.pRunning;
  }  

  /**
   * Boucle du thread : traite les commandes reçues tant que le lanceur n'est pas arrêté.
   */
  @Override
  public void run() {
    CCmde wCmde;
    while (this.mustRunning()) {
      // Only this thread removes elements, while other callers only append, so the first element
      // read is the one removed next.
      if (this.pCmdes.size() > 0) {
        try {
          wCmde = this.pCmdes.firstElement();
          this.pCmdes.removeElementAt(0);
          switch (wCmde.getOrder()) {
            case CCmde.CMDE_OPEN:
              this.pDebuggerMain.doCmdeOpen(wCmde.getId(), wCmde.getValue());
              break;
            case CCmde.CMDE_CLOSE:
              this.pDebuggerMain.doCmdeClose();
              break;
            case CCmde.CMDE_CLEAN:
              this.pDebuggerMain.doCmdeClean();
              break;
            case CCmde.CMDE_MESSAGE:
              this.pDebuggerMain.doCmdeMessage(wCmde.getId(), wCmde.getNumLine(), wCmde
                  .getValue());
              break;
            case CCmde.CMDE_SOURCE_ADD:
              this.pDebuggerMain.doCmdeAddSource(wCmde.getId(), wCmde.getValue());
              break;
            case CCmde.CMDE_SOURCE_REMOVE:
              this.pDebuggerMain.doCmdeRemoveSource(wCmde.getId());
              break;
            case CCmde.CMDE_SOURCE_SETL:
              this.pDebuggerMain.doCmdeNextLine(wCmde.getId(), wCmde.getNumLine());
              break;
            case CCmde.CMDE_BKP_CLIENT_ADD:
              this.pDebuggerMain.doCmdeAddBKP(wCmde.getId(), wCmde.getNumLine());
              break;
            case CCmde.CMDE_BKP_CLIENT_REMOVE:
              this.pDebuggerMain.doCmdeRemoveBKP(wCmde.getId(), wCmde.getNumLine());
              break;
            case CCmde.CMDE_VAR_VALUE:
              this.pDebuggerMain.doCmdeVarValue(wCmde.getId(), wCmde.getValue());
              break;
            case CCmde.CMDE_STATE_SHOW:
              this.pDebuggerMain.doCmdeStateShow();
              break;
            case CCmde.CMDE_STATE_VAL:
              this.pDebuggerMain.doCmdeStateVal(wCmde.getId(), wCmde.getNumLine(), wCmde
                  .getValue());
              break;
            case CCmde.CMDE_VAR_CLIENT_ADD:
              this.pDebuggerMain.doCmdeAddVar(wCmde.getId());
              break;
            case CCmde.CMDE_VAR_CLIENT_REMOVE:
              this.pDebuggerMain.doCmdeRemoveVar(wCmde.getId());
              break;
            // Commandes spï¿½cifiques
            case CCmde.CMDE_USER:
              this.pDebuggerMain.doCmdeUser();
              break;
            default:
              traceUnknownCmd(wCmde);
          }
        } catch (Exception e) {
          this.pTracer.trace(this, LIB_METHOD_RUN, e);
        }
      } else {
        // Temporisation
        this.tempo(10);
      }
    }
    // Reached after stopRunnig. Commands still queued are discarded, not run.
    this.dipsose();
  }

  private void traceUnknownCmd(CCmde aCmde) {
    CTraceBuffer wTB = pTracer.popTraceBuffer();
    wTB.appendMethodName(LIB_METHOD_RUN);
    wTB.appendDescr("ERROR unknown command", aCmde.getOrder());
    this.pTracer.trace(this, 1, wTB);
    pTracer.pushTraceBuffer(wTB);
  }

  /**
   * Temporisation
   * 
   * @param aMilliSecs Nombre de millisecondes.
   */
  private void tempo(long aMilliSecs) {
    try {
      sleep(aMilliSecs);
    } catch (Exception e) {
      // On ne trace pas...
    }
  }

  // -------------------------------------------------------------------------
  // Arrï¿½t
  // -------------------------------------------------------------------------
  public void stopLauncher() {
  }

  public synchronized void stopRunnig(){this.pRunning=false;}; 
  
}
