package com.ixvodex.x3.debugger;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3.debugger.protocol.CMessage;

/**
 * Cette classe contient le contenu d'une commande. Une commande est un message "gérable". Pour
 * réceptionner un message le client doit enregistrer un objet de type "MessageListner"
 * qui est notifié lors de la réception du message.<br>
 * cette méthode est appelée "listenMessage" et va enregistrer le message dans un tableau. Ce
 * tableau est interrogé en boucle par le thread CCmdeLauncher.
 * 
 * Le buffer d'une commande contient l'identifiant, le numéro de ligne et la valeur, séparés par
 * SEPARATOR.
 * 
 * 
 * Commande "CMDE_SOURCE_ADD" <br>
 * Cette commande fournit le contenu d'une source au debugger.<br>
 * ID = identifiant de la page<br>
 * VALUE = source
 * 
 * 
 * Commande "CMDE_SOURCE_REMOVE" <br>
 * Cette commande indique au debugger de retirer une source de sa liste.<br>
 * ID = identifiant de la page
 * 
 * 
 * Commande "CMDE_BKP_CLIENT_ADD" / "CMDE_BKP_CLIENT_REMOVE" <br>
 * Cette commande pose ou retire un point d'arret sur une ligne donnée.<br>
 * ID = identifiant de la page<br>
 * NUM LINE = n° de ligne
 * 
 * 
 * Commande "CMDE_VAR_VALUE" <br>
 * Cette commande renseigne la valeur d'une variable.<br>
 * ID = identifiant de la variable<br>
 * VALUE = valeur de la variable
 */
public class CCmde {
  public static final int CMDE_UNKNOWN = 0x00;
  public static final int CMDE_OPEN = 0x01;
  public static final int CMDE_CLOSE = 0x02;
  public static final int CMDE_CLEAN = 0x03;
  public static final int CMDE_MESSAGE = 0x04;
  public static final int CMDE_SAVE = 0x05;
  public static final int CMDE_LOAD = 0x06;
  public static final int CMDE_CANT_CLOSE = 0x07;
  public static final int CMDE_USER = 0x63;
  /**
   * The MESSAGE_* codes share values 1 to 3 with CMDE_OPEN, CMDE_CLOSE and CMDE_CLEAN, so they
   * cannot be told apart from orders by value alone.
   */
  public static final int MESSAGE_ERR = 0x01;
  public static final int MESSAGE_INFO = 0x02;
  public static final int MESSAGE_WARNING = 0x03;
  public static final int CMDE_SOURCE_ADD = 0x0B;
  public static final int CMDE_SOURCE_REMOVE = 0x0C;
  public static final int CMDE_SOURCE_SETL = 0x0D;
  public static final int CMDE_SOURCE_OPEN = 0x12;
  public static final int CMDE_SOURCE_STEP_IN = 0x29;   // Step In      41
  public static final int CMDE_SOURCE_STEP_OVER = 0x2A; // Step Over    42
  public static final int CMDE_SOURCE_STEP_OUT = 0x2B;  // Step Out     43
  public static final int CMDE_SOURCE_NEXTBKP = 0x2C;   // Next BKP     44
  public static final int CMDE_SOURCE_RUN = 0x2D;       // Run          45
  public static final int CMDE_SOURCE_RUN_DBGOFF = 0x2E;// Run DBG Off  46
  public static final int CMDE_STATE_ASK = 0x33;
  public static final int CMDE_STATE_VAL = 0x34;
  public static final int CMDE_STATE_SHOW = 0x35;
  public static final int CMDE_BKP_ADD = 0x15;
  public static final int CMDE_BKP_REMOVE = 0x16;
  public static final int CMDE_BKP_CLIENT_ADD = 0x17;
  public static final int CMDE_BKP_CLIENT_REMOVE = 0x18;
  public static final int CMDE_VAR_ADD = 0x1F;
  public static final int CMDE_VAR_REMOVE = 0x20;
  public static final int CMDE_VAR_VALUE = 0x21;
  public static final int CMDE_VAR_CLIENT_ADD = 0x22;
  public static final int CMDE_VAR_CLIENT_REMOVE = 0x23;
  public static final int CMDE_VAR_AFFECT = 0x24;
  private static final String NO_VALUE = "";
  /**
   * Field separator of the encoded buffer, three characters long. An id must not contain it,
   * because decoding cuts the id at the first occurrence.
   */
  private static final String SEPARATOR = "\u00a4\u00a8\u00a4";
  private ITracer pTracer;
  private int pOrder = 0;
  private String pId = NO_VALUE;
  private int pNumLine = 0;
  private String pValue = NO_VALUE;

  // -------------------------------------------------------------------------
  // Constructeurs
  // -------------------------------------------------------------------------
  /**
   * Constructeur.
   * 
   * @param aTracer ITracer
   * @param aMessage CMessage
   */
  public CCmde(ITracer aTracer, CMessage aMessage) {
    this.pTracer = aTracer;
    // A null message gives order 0 (CMDE_UNKNOWN), and the id, line and value keep their defaults.
    this.pOrder = (aMessage != null) ? aMessage.getOrder() : 0;
    StringBuilder wSB = new StringBuilder(512).append(".<init>\t");
    // The trace is written before decoding, so it shows only the order and its name.
    CStringFacilities.addInStringDescr(wSB, "Order", this.pOrder);
    CStringFacilities.addInStringDescr(wSB, "o", orderToString(this.pOrder));
    this.pTracer.trace(this, 9, wSB);
    if (aMessage != null) {
      fromBuffer(aMessage.getBuffer());
    }
  }

  /**
   * Constructeur.
   * 
   * @param aOrder int
   */
  public CCmde(int aOrder) {
    this.pOrder = aOrder;
  }

  /**
   * Constructeur.
   * 
   * @param aOrder int
   * @param aId String
   */
  public CCmde(int aOrder, String aId) {
    this(aOrder);
    this.pId = aId;
  }

  /**
   * Constructeur.
   * 
   * @param aOrder int
   * @param aId String
   * @param aNumLine int
   */
  public CCmde(int aOrder, String aId, int aNumLine) {
    this(aOrder, aId);
    this.pNumLine = aNumLine;
  }

  /**
   * Constructeur.
   * 
   * @param aOrder int
   * @param aId String
   * @param aValue String
   */
  public CCmde(int aOrder, String aId, String aValue) {
    this(aOrder, aId);
    if (aValue == null) {
      aValue = "";
    }
    this.pValue = aValue;
  }

  /**
   * Constructeur.
   * 
   * @param aOrder int
   * @param aId String
   * @param aNumLine int
   * @param aValue String
   */
  public CCmde(int aOrder, String aId, int aNumLine, String aValue) {
    this(aOrder, aId, aNumLine);
    if (aValue == null) {
      aValue = NO_VALUE;
    }
    this.pValue = aValue;
  }

  // -------------------------------------------------------------------------
  // Decodage
  // -------------------------------------------------------------------------
  private void fromBuffer(String aBuffer) {
    // -99 marks a position that was never computed, which makes the error trace show how far
    // decoding got.
    int wPos1 = -99;
    int wPos2 = -99;
    try {
      // Layout is id, separator, line, separator, value. The value is everything after the second
      // separator, so it may itself contain the separator. Without a first separator, indexOf
      // returns -1 and substring throws before the id is set. Without a second one, the id is set
      // but the line and value keep their defaults.
      wPos1 = aBuffer.indexOf(SEPARATOR);
      this.setId(aBuffer.substring(0, wPos1));
      wPos1 += SEPARATOR.length();
      wPos2 = aBuffer.indexOf(SEPARATOR, wPos1);
      this.setNumLine(aBuffer.substring(wPos1, wPos2));
      wPos2 += SEPARATOR.length();
      this.setValue(aBuffer.substring(wPos2));
    } catch (Exception e) {
      // Buffer incomplet : on trace l'erreur et l'état de la commande
      StringBuilder wSB = new StringBuilder(512).append(".fromBuffer\t");
      // Exception at level 0 and the partial state at level 9.
      wSB.append(e.toString());
      this.pTracer.trace(this, 0, wSB);
      wSB = new StringBuilder(512).append(".fromBuffer\t");
      CStringFacilities.addInStringDescr(wSB, "Buffer.length", aBuffer.length());
      CStringFacilities.addInStringDescr(wSB, "wPos1", wPos1);
      CStringFacilities.addInStringDescr(wSB, "wPos2", wPos2);
      wSB.append("==>").append(this.toStringDescr());
      this.pTracer.trace(this, 9, wSB);
    }
  }

  // -------------------------------------------------------------------------
  // Getter / Setter
  // -------------------------------------------------------------------------
  String getId() {
    return this.pId;
  }

  int getNumLine() {
    return this.pNumLine;
  }

  int getOrder() {
    return this.pOrder;
  }

  String getValue() {
    return this.pValue;
  }

  private static String orderToString(int aOrder) {
    String wString;
    switch (aOrder) {
      case CMDE_OPEN:
        wString = "OPEN";
        break;
      case CMDE_CLOSE:
        wString = "CLOSE";
        break;
      case CMDE_CLEAN:
        wString = "CLEAN";
        break;
      case CMDE_MESSAGE:
        wString = "MESSAGE";
        break;
      case CMDE_SAVE:
        wString = "SAVE";
        break;
      case CMDE_LOAD:
        wString = "LOAD";
        break;
      case CMDE_CANT_CLOSE:
        wString = "CANT_CLOSE";
        break;
      case CMDE_SOURCE_ADD:
        wString = "SOURCE_ADD";
        break;
      case CMDE_SOURCE_REMOVE:
        wString = "SOURCE_REMOVE";
        break;
      case CMDE_SOURCE_SETL:
        wString = "SETL";
        break;
      case CMDE_SOURCE_OPEN:
        // CMDE_SOURCE_OPEN prints the same "OPEN" as CMDE_OPEN, so traces tell them apart only by
        // the number next to the name.
        wString = "OPEN";
        break;
      case CMDE_SOURCE_STEP_IN:
        wString = "STEP_IN";
        break;
      case CMDE_SOURCE_STEP_OVER:
        wString = "STEP_OVER";
        break;
      case CMDE_SOURCE_STEP_OUT:
        wString = "STEP_OUT";
        break;
      case CMDE_SOURCE_NEXTBKP:
        wString = "NEXTBKP";
        break;
      case CMDE_SOURCE_RUN:
        wString = "RUN";
        break;
      case CMDE_SOURCE_RUN_DBGOFF:
        wString = "RUN & DEBUG OFF";
        break;
      case CMDE_STATE_ASK:
        wString = "STATE_ASK";
        break;
      case CMDE_STATE_VAL:
        wString = "STATE_VAL";
        break;
      case CMDE_STATE_SHOW:
        wString = "STATE_SHOW";
        break;
      case CMDE_BKP_ADD:
        wString = "BKP_ADD";
        break;
      case CMDE_BKP_REMOVE:
        wString = "BKP_REMOVE";
        break;
      case CMDE_BKP_CLIENT_ADD:
        wString = "CMDE_BKP_CLIENT_ADD";
        break;
      case CMDE_BKP_CLIENT_REMOVE:
        wString = "CMDE_BKP_CLIENT_REMOVE";
        break;
      case CMDE_VAR_ADD:
        wString = "VAR_ADD";
        break;
      case CMDE_VAR_REMOVE:
        wString = "VAR_REMOVE";
        break;
      case CMDE_VAR_VALUE:
        wString = "VAR_VALUE";
        break;
      case CMDE_VAR_CLIENT_ADD:
        wString = "CMDE_VAR_CLIENT_ADD";
        break;
      case CMDE_VAR_CLIENT_REMOVE:
        wString = "CMDE_VAR_CLIENT_REMOVE";
        break;
      case CMDE_VAR_AFFECT:
        wString = "VAR_AFFECT";
        break;
      case CMDE_USER:
        wString = "USER";
        break;
      default:
        wString = "UNKNOWN";
    }

    return wString;
  }

  // -------------------------------------------------------------------------
  // Setter
  // -------------------------------------------------------------------------
  private void setId(String aId) {
    this.pId = aId;
  }

  /**
   * Text that is not an integer, including an empty field, gives line -1.
   */
  private void setNumLine(String aNumLine) {
    try {
      setNumLine(Integer.parseInt(aNumLine));
    } catch (Exception e) {
      setNumLine(-1);
    }
  }

  private void setNumLine(int aNumLine) {
    this.pNumLine = aNumLine;
  }

  private void setValue(String aValue) {
    this.pValue = aValue;
  }

  // -------------------------------------------------------------------------
  // Encodage
  // -------------------------------------------------------------------------
  private String toBuffer() {
    // Example: id "P1", line 12, value "x" gives "P1", separator, "12", separator, "x", which is
    // 2+3+2+3+1 = 11 chars. wLen sizes the builder exactly to that.
    String wNumLine = String.valueOf(this.pNumLine);
    int wLen = this.pId.length() + SEPARATOR.length() + wNumLine.length()
        + SEPARATOR.length() + this.pValue.length();
    StringBuilder wSB = new StringBuilder(wLen);
    wSB.append(this.pId);
    wSB.append(SEPARATOR);
    wSB.append(wNumLine);
    wSB.append(SEPARATOR);
    wSB.append(this.pValue);
    return wSB.toString();
  }

  // -------------------------------------------------------------------------
  // Publique
  // -------------------------------------------------------------------------
  public CMessage toMessage() {
    return new CMessage(this.pOrder, this.toBuffer());
  }

  public String toStringDescr() {
    // Capacity is the value length plus room for the short description.
    StringBuilder wSB = new StringBuilder(this.pValue.length() + 64);
    wSB.append(this.toStringDescrMini());
    // A SOURCE_ADD value holds a whole source, so only a placeholder is traced instead of it.
    if (this.pOrder == CCmde.CMDE_SOURCE_ADD) {
      CStringFacilities.addInStringDescr(wSB, "Val", "source...");
    } else if (this.pValue.length() > 0) {
      CStringFacilities.addInStringDescr(wSB, "Value", this.pValue);
    }
    return wSB.toString();
  }

  public String toStringDescrMini() {
    StringBuilder wSB = new StringBuilder(64);
    // The order name is padded to 20 chars so that trace lines stay aligned.
    CStringFacilities.addInStringDescr(wSB, "Order", CStringFacilities
        .alignStringToLeft(orderToString(this.pOrder), 20));
    CStringFacilities.addInStringDescr(wSB, "", this.pOrder);
    CStringFacilities.addInStringDescr(wSB, "Id", this.pId);
    CStringFacilities.addInStringDescr(wSB, "Line", this.pNumLine);
    return wSB.toString();
  }
}
