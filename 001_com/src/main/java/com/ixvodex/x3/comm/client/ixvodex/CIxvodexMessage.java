package com.ixvodex.x3.comm.client.ixvodex;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.util.reply.CReplyMessage;

public class CIxvodexMessage extends CReplyMessage implements IDescriber, ITraceDescriber{
	//-------------------
	// Static constantes
	//-------------------
	static final String LABEL_TITLE = "Title";
	static final String LABEL_DEFBTN = "DefBtn";
	static final String LABEL_SLEEP = "Sleep";

	//----------------
	// Variables
	//----------------
	/**
	 * Titre du message retourne par un eIxvodex serveur. Peut etre null si eIxvodex non appele dans l'API.
	 */
	protected String	pTitle;
	/**
	 * Bouton par defaut decide par le serveur.
	 */
	protected int		pBtn;
	/**
	 * Temps de reponse au dela duquel le bouton par defaut est sensence etre actionne par le serveur.
	 */
	protected int		pSleep;
	/**
	 * Choix effectue par l'utilisateur pour les choix multiples.
	 */
	protected int		pChx;
	// Used to make auto reply (abort or web server message)
	boolean pReplyAuto = false;
	protected ITracer pTracer;
	//----------------
	// Constructeur
	//----------------
	/**
	 * Constuire un message d'un type donne portant le message 'NOMESS'
	 * @param aTracer const -- : Tracer (pour la trace)
	 * @param aType const int : Type du Message
	 */
	public CIxvodexMessage(ITracer aTracer, int aType){
		// A message built without text carries "NOMESS".
		this(aTracer, aType, "NOMESS");
	}
	/**
	 * Construire un nouveau message d'un type donne et "portant" le message aText
	 * @param aTracer const -- : Tracer (pour la trace)
	 * @param aType const int : Type du Message
	 * @param aMessage const String : Text du Message
	 */
	public CIxvodexMessage(ITracer aTracer, int aType, String aMessage){
		super(aType, aMessage);
		pTracer = aTracer;
		// The auto-reply flag is derived from the type at construction. setReplyAuto can later
		// only turn it on, and nothing in this class turns it off.
		pReplyAuto = isAbortMessage() || isWebServerMessage();
	}
	/**
	 * Builds a complete message
	 * @param aTracer const -- : Tracer (pour la trace)
	 * @param aType int : Type Message
	 * @param aText const String : Text Message
	 * @param aTitle const String : Title Message
	 * @param aBtn int : Default Button
	 * @param aSleep int : Time before to press default button
	 * @param aChx int : Choice of user
	 */
	protected CIxvodexMessage(ITracer aTracer, int aType, final String aText, String aTitle, int aBtn, int aSleep, int aChx){
		// Chaining first sets type and text and computes the auto-reply flag. The remaining fields
		// then overwrite their defaults.
		this(aTracer, aType, aText);
		pTracer = aTracer;
		pTitle = aTitle;
		pBtn = aBtn;
		pSleep = aSleep;
		pChx = aChx;
	}

	//----------------
	// Methodes
	//----------------

	/* (non-Javadoc)
	 * @see com.ixvodex.util.IDescriber#addDescrInSB(java.lang.StringBuilder)
	 */
	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB) {
		// Field order is DefBtn, Sleep, the base fields, then Title. addDescrInTB keeps the same
		// order.
		CStringFacilities.addInStringDescr(aSB,LABEL_DEFBTN, pBtn);
		CStringFacilities.addInStringDescr(aSB,LABEL_SLEEP, pSleep);
		super.addDescrInSB(aSB);
		CStringFacilities.addInStringDescr(aSB,LABEL_TITLE, pTitle);
		return aSB;
	}
	/* (non-Javadoc)
	 * @see com.ixvodex.tracecli.ITraceDescriber#addDescrInTB(com.ixvodex.tracecli.CTraceBuffer)
	 */
	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		aTB.appendDescr(LABEL_DEFBTN, pBtn);
		aTB.appendDescr(LABEL_SLEEP, pSleep);
		super.addDescrInTB(aTB);
		aTB.appendDescr(LABEL_TITLE, new String[] {pTitle});
		return aTB;
	}
	/**
	 * @return String : le bouton par Defaut en String.
	 */
	public String getDefBtn(){
		return String.valueOf(pBtn);
	}
	/**
	 * @return String : le temps d'attente de l'utilisateur.
	 */
	public String getUserMaxSleep(){
		return String.valueOf(pSleep);
	}

	/**
	 * @return String : le titre 'seul' du message.
	 */
	public String getTitle(){
		return pTitle;
	}

	/**
	 * @return String : le titre du message et le texte du massage separe par le caractere passe en parametre
	 */
	public String getFullMess(char aSeparator){
		// A null title is rendered as the text "null" by string concatenation.
		return pTitle + aSeparator + getMess();
	}

	    /**
     * Retourne un String du type Titre (SEPARATEUR) Message, sans separateur si null
     */
    public String getFullMess( String aSeparator ) {
        // A null separator joins title and text with nothing between them.
        if ( aSeparator != null ) {
            return pTitle + aSeparator + getMess();
        }
            return pTitle + getMess();
    }
    

    /**
	 * @return String : le titre du message et le texte du massage separe par un blanc
	 */
	public String getFullMess(){
		return getFullMess(' ');
	}
	/**
	 * @return int : le numero du bouton selectionne par l'utilisateur.
	 */
	public int getChx(){
		return pChx;
	}
	/*
	 * (non-Javadoc)
	 * @see com.ixvodex.util.reply.CReplyMessage#getLengthOfDescr()
	 */
	@Override
	public int getLengthOfDescr() {
		// 64 extra characters are reserved for this class's own fields, on top of the base
		// estimate.
		return 64 + super.getLengthOfDescr();
	}
	/** @return boolean : Reponse automatique? */
	public boolean hasReplyAuto(){
		return pReplyAuto;
	}
	/** @return boolean : Erreur? */
	public boolean isErrorMessage(){
		// Type codes tested here: 0 info, 1 warning, 2 question, 3 error, 4 stop.
		return isTyp(3);
	}

	/** @return boolean : Info? */
	public boolean isInfoMessage(){
		return isTyp(0);
	}

	/** @return boolean : Stop? */
	public boolean isStopMessage(){
		return isTyp(4);
	}

	/** @return boolean : Question? */
	public boolean isQuestionMessage(){
		return isTyp(2);
	}

	/** @return boolean : Warning? */
	public boolean isWarningMessage(){
		return isTyp(1);
	}


	/**
	 * Package-private, so only classes in this package can force an automatic reply after
	 * construction.
	 */
	void setReplyAuto(){
		pReplyAuto = true;
	}
	/* (non-Javadoc)
	 * @see com.ixvodex.util.IDescriber#toStringDescr()
	 */
	@Override
	public String toStringDescr() {
		return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
	}

	/* (non-Javadoc)
	 * @see com.ixvodex.util.reply.CReplyMessage#getTypeInString()
	 */
	@Override
	public String getTypeInString(){
		// When CIxvodex has no label for the type, the base class description is used.
		String wLibType =  CIxvodex.typeMessToString( getTyp());
		if (wLibType != null)
			return wLibType;
		return super.getTypeInString();
	}
}
