package com.ixvodex.x3.debugger;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Cette classe implï¿½mente un ecran de controle du simulateur X3 Web.
 * 
 */
public class CClientFrame extends JFrame {
  /**
   * Serialization version fixed by hand, since JFrame is Serializable; changing it breaks reading
   * frames serialized under the old value.
   */
  private static final long serialVersionUID = 6970599333098111217L;
  ITracer pTracer;
  private CClient pClient;
  BorderLayout borderLayout1 = new BorderLayout();
  JScrollPane jScrollPane1 = new JScrollPane();
  /**
   * Built during field initialisation with a reference to this frame, before any constructor body
   * has run.
   */
  CUIClientButtons pClientButtons = new CUIClientButtons(this);
  JTextArea jTextArea1 = new JTextArea();
  CAppDebugger pAppDebugger;
  static final String LIB_METHOD_HIDE = "actionHide";

  // -------------------------------------------------------------------------
  // Classes internes
  // -------------------------------------------------------------------------
  protected class CClientCloser extends WindowAdapter {
    /**
     * Cette mï¿½thode est appelï¿½e lors de la fermeture de la fenï¿½tre, elle masque la fenï¿½tre.
     * 
     * @param e WindowEvent
     */
    @Override
    public void windowClosing(WindowEvent e) {
      // Closing the window hides it through actionHide, so the client tracer is closed the same
      // way as for a hide request.
      actionHide();
    }
  }

  // -------------------------------------------------------------------------
  // Constructeurs
  // -------------------------------------------------------------------------

  /**
   * Constructeur
   */
  public CClientFrame() {
    // jbInit runs first so the components exist before the second constructor calls pack() to size
    // the frame.
    try {
      jbInit();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Constructeur permettant d'afficher les messages ï¿½ l'utilisateur.
   * 
   * @param aAppDebugger Application debugger
   */
  public CClientFrame(CAppDebugger aAppDebugger) {
    // Order matters: this() builds the components, the tracer must be set before any trace call,
    // and pack() needs the components in place.
    this();
    this.pAppDebugger = aAppDebugger;
    this.setTracer(this.pAppDebugger.getTracer());
    pack();
    addWindowListener(new CClientCloser());
  }

  // -------------------------------------------------------------------------
  // Mï¿½thode de trace
  // -------------------------------------------------------------------------

  /**
   * Permet d'associer un objet Tracer.
   * 
   * @param aTracer Objet Tracer
   */
  void setTracer(ITracer aTracer) {
    this.pTracer = aTracer;
  }

  /**
   * Traces at level 9 the method name, followed by a space and aInfo when aInfo is not null.
   * Requires setTracer to have been called. The pooled buffer is taken with popTraceBuffer and
   * handed back after use.
   */
  void traceInfo(String aMethod, String aInfo) {
    CTraceBuffer wTB = pTracer.popTraceBuffer();
    wTB.appendMethodName(aMethod);
    if (aInfo != null) {
      wTB.append(' ');
      wTB.append(aInfo);
    }
    this.pTracer.trace(this, 9, wTB);
    pTracer.pushTraceBuffer(wTB);
  }

  // -------------------------------------------------------------------------
  // Mï¿½thodes
  // -------------------------------------------------------------------------
  /**
   * Interprï¿½tation de la demande de l'utilisateur
   */
  void actionAddBkp() {
    // Every action* method forwards to pClient, so setActionListner must be called before any user
    // action reaches the frame.
    pClient.doActionAddBkp();
  }

  /**
   * Interprï¿½tation de la demande de l'utilisateur
   */
  void actionAddSrc() {
    pClient.doActionAddSrc();
  }
  
  /**
   * Interprï¿½tation de la demande de l'utilisateur
   */
  void actionAddVar() {
    pClient.doActionAddVar();
  }  

  /**
   * Interprï¿½tation de la demande de l'utilisateur
   */
  void actionOpen() {
    pClient.doActionOpen();
  }

  /**
   * Interprï¿½tation de la demande de l'utilisateur
   */
  void actionClose() {
    pClient.doActionCloseFromUi();
  }

  /**
   * Interprï¿½tation de la demande de l'utilisateur
   */
  void actionClean() {
    pClient.doActionClean();
  }

  /**
   * Interprï¿½tation de la demande de l'utilisateur
   */
  void actionRemoveBkp() {
    pClient.doActionRemoveBkp();
  }

  /**
   * Interprï¿½tation de la demande de l'utilisateur
   */
  void actionRemoveSrc() {
    pClient.doActionRemoveSrc();
  }

  /**
   * Interprï¿½tation de la demande de l'utilisateur
   */
  void actionRemoveVar() {
    pClient.doActionRemoveVar();
  }  
  
  /**
   * Interprï¿½tation de la demande de l'utilisateur
   */
  void actionSrcLine() {
    pClient.doActionSrcLine();
  }

  /**
   * Interprï¿½tation de la demande de l'utilisateur
   */
  void actionHide() {
    // The trace is written before the client tracer is closed, so the hide request is still
    // recorded.
    traceHide("");
    this.pAppDebugger.clientTracerClose();
    this.setVisible(false);
  }

  private void traceHide(String aInfo) {
    this.traceInfo(LIB_METHOD_HIDE, aInfo);
  }

  /**
   * Ajoute une ligne en tï¿½te de la zone de texte.
   * 
   * @param aLine String
   */
  public void addLine(String aLine) {
    // Empty selection at offset 0 puts the caret at the start, so replaceSelection inserts there
    // and the newest line appears first. A null aLine throws on concat.
    this.jTextArea1.select(0, 0);
    this.jTextArea1.replaceSelection(aLine.concat("\n"));
  }

  /**
   * 
   * @exception Exception
   */
  private void jbInit() throws Exception {
    getContentPane().setLayout(borderLayout1);

    jScrollPane1.setPreferredSize(new Dimension(500, 400));

    jTextArea1.setText("=> Simulator activity...");
    // Style 0 is Font.PLAIN. A monospaced font keeps the simulator output in columns.
    jTextArea1.setFont(new Font("Monospaced", 0, 11));

    setTitle("Client simulator");
    getContentPane().add(pClientButtons, BorderLayout.NORTH);
    getContentPane().add(jScrollPane1, BorderLayout.CENTER);

    // Adding to the viewport makes the text area the scrolled view.
    jScrollPane1.getViewport().add(jTextArea1, null);
  }

  /**
   * Permet d'associer le traitement des ï¿½vï¿½nements demandï¿½ par l'utilisateur avec l'application
   * graphique
   * 
   * @param aClient Application graphique.
   */
  public void setActionListner(CClient aClient) {
    this.pClient = aClient;
  }
}
