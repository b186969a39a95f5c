package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.CTraceTimer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CArrayUtils;
import com.ixvodex.util.CBytesFacilities;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.util.xml.CXmlFacilities;
import com.ixvodex.x3.comm.util.CCommException;

import java.util.List;

/**
 * Representation en memoire d'un segment echange sur la connexion.
 * <p>
 * Un segment peut être alimenté par morceaux (voir {@link #addStream(byte[])}) et doit pouvoir se sérialiser
 * sous une forme binaire pour être émis (voir {@link #getStream()}).
 * </p>
 */
public abstract class CSegment implements IDescriber, ITraceDescriber {
    // *************************************************************************
    // ******************************** CONSTANTE ******************************
    // *************************************************************************
    public static final int WHY_ERR_SEG_PROTOCOL = 200;
    // Utilisation normal
    static final String    LABEL_SIZE             = "Size";
    static final String    LABEL_NUM              = "Num";
    static final String    LABEL_KIND             = "Kind";
    static final String    LABEL_TIME             = "Time";
    // Trace/...
    static final String    LABEL_TRACABLE         = "Tra\u00e7able";
    /** trace/descr, indique si le segment est complet */
    static final String    LABEL_COMPLETE         = "isComplete";
    static final String    LABEL_SEGACTION        = "SEGACTION";
    static final String    LABEL_SEGBIN           = "SEGBIN";
    static final String    LABEL_SEGFLOW          = "SEGFLOW";
    static final String    LABEL_SEGLAUNCH        = "SEGLAUNCH";
    static final String    LABEL_SEGLINE          = "SEGLINE";
    static final String    LABEL_SEGNODE          = "SEGNODE";
    // Trace/Lib
    static final String    LIB_METHOD_SERIALIZE   = "serialize";
    static final String    LIB_OFFSET             = "Offset";
    static final String    LIB_LEN                = "Len";
    /** Permet d'afficher une partie de la chaine pour optimiser sa taille */
    static final String    LIB_DUMP_PARTIAL       = "PartialDump";
    // Trace/Lib/Détail
    static final String    LIB_WHEN               = "When";
    static final String    LIB_WHEN_AFTER_PREFIX  = "After Prefix";
    static final String    LIB_WHEN_BEFORE_ARGS   = "Before Args";
    static final String    LIB_WHEN_AFTER_ARGS    = "After Args";
    static final String    LIB_WHEN_AFTER_EXTS    = "After Exts";
    // Trace/Lib
    static final String    LIB_METHOD_ADDSTREAM    = "addStream";
    static final String    LIB_METHODE_ADDSTREAM   = "addStream";
    static final String    LIB_METHOD_INITSTREAM   = "iniStream";
    static final String    LIB_METHOD_GSL         = "getSerializedLength";
    static final String    LIB_LENGTH_TO_READ     = "LenToRead";
    static final String    LIB_READ_OFFSET        = "ReadOffset";
    static final String    LIB_LENGTH_TO_ADD      = "LenToAdd";
    static final String    LIB_AVAILABLE          = "AvailableBytes";
    static final String    LIB_ADDED_STREAM_LENGTH = "Added.Stream.length";
    static final String    LIB_CURRENT_STREAM_LENGTH = "Current.Stream.length";
    static final String    LIB_SERIALLEN          = "SerializedLen";

    static final String LLABEL_STREAM_LENGTH = "StreamLength";

    /** Vide (état initial) */
    static final int STATE_EMPTY           = 0;
    /** En cours, les octets sont insérés au fur et à mesure */
    static final int STATE_PARTIAL         = 1;
    /** La structure est complète */
    static final int STATE_COMPLETE        = 2;
    // Libellés pour la trace
    static final String STATE_EMPTY_LIB                    = "EMPTY";
    static final String STATE_PARTIAL_LIB                  = "PARTIAL";
    static final String STATE_COMPLETE_LIB                 = "COMPLETE";
    static final String NO_USED_BYTES_LIB                  = "NO BYTES USED";
    static final String NB_READ_BYTES_LIB            = "NbReadBytes";
    static final String USED_BYTES_LIB                     = "BYTES USED";
    static final String LIB_INFO_LIMIT_READ                 = " LIMIT len to read:";

    // *************************************************************************
    // ******************************** METHODES *******************************
    // *************************************************************************
    /**
     * Retourne les "ready state" sous forment de chaines de caractères
     * @param aState une valeur de type ready state (STATE_EMPTY, STATE_COMPLETE, ...)
     * @return la valeur au format tracable
     */
    static String readyStateToString(final int aState) {
        // Any value other than PARTIAL or COMPLETE, including an unknown one, is shown as EMPTY.
        switch (aState) {
        case STATE_PARTIAL: return STATE_PARTIAL_LIB;
        case STATE_COMPLETE: return STATE_COMPLETE_LIB;
        default: return STATE_EMPTY_LIB;
        }
    }
    // *************************************************************************
    // ********************************* CHAMPS ********************************
    // *************************************************************************
    private double pBuildDuration = 0;
    private final CTraceTimer pBuildTimer;
    // **
    /** Durée du dispatch */
    private double pDispatchDuration = 0;
    // **
    private int pNbBytesUsed = 0;
    // **
    private int pReadyState = STATE_EMPTY;
    /** Famille du segment, permet de savoir rapidement si c'est ACTION, opération BIN, ... */
    private final ESegmentKind pSegKind;
    // **
    /** Index de ce segment dans la connexion */
    private long pSegNum;
    // **
    private int pSize = 0;
    // **
    /** Paquet d'octets du segment */
    protected byte[] pStream;
    // **
    private final long pTimeCreate;
    // **
    /** Lien au traceur */
    protected ITracer pTracer;
    /** Indique que ce segment est tracable ou non */
    protected boolean pTraceThisSegmentOn;

    // *************************************************************************
    // ******************************** METHODES *******************************
    // *************************************************************************
    /**
     * Création de la classe
     * @param aTracer le traceur
     * @param aTraceThisSegmentOn indique si ce segment est tracé
     * @param aSegKind famille du segment
     */
    protected CSegment(final ITracer aTracer, final boolean aTraceThisSegmentOn, final ESegmentKind aSegKind) {
        pTracer = aTracer;
        pTraceThisSegmentOn = aTraceThisSegmentOn;
        pSegKind = aSegKind;
        // This is the creation time in milliseconds, shown as minutes, seconds and milliseconds in
        // the descriptions.
        pTimeCreate = System.currentTimeMillis();
        //
        pBuildTimer = new CTraceTimer();
        // The build timer starts at creation; storeCreateDuration() stops it and keeps the elapsed
        // time.
        pBuildTimer.start();
    }
    /**
     * Ajoute une "vision fullDescr" dans le StringBuilder
     * @param aSB un StringBuilder
     * @return aSB ré-utilisable par l'appelant
     */
    public StringBuilder addDescrFullInSB(final StringBuilder aSB) {
        return addDescrFullInSB(aSB, false);
    }
    /**
     * Ajoute une "vision fullDescr" dans le StringBuilder
     * @param aSB un StringBuilder
     * @param aMultiLine ajouter des retours à la ligne (non utilisé à ce niveau)
     * @return aSB ré-utilisable par l'appelant
     */
    public StringBuilder addDescrFullInSB(final StringBuilder aSB, final boolean aMultiLine) {
        CStringFacilities.addInStringDescr(aSB, LABEL_KIND, getKindInString());
        CStringFacilities.addInStringDescr(aSB, LABEL_SIZE, getSize());
        CStringFacilities.addInStringDescr(aSB, LABEL_NUM, pSegNum);
        CStringFacilities.addInStringDescr(aSB, LABEL_TIME, CStringFacilities.time2StringMMSSmmm(pTimeCreate));
        return aSB;
    }
    /**
     * Ajoute une "vision fullDescr" dans la trace buffer
     * @param aTB une trace buffer
     * @param aDescrLevel niveau de description (non utilisé)
     * @return l'appelant doit la réutiliser
     */
    public CTraceBuffer addDescrFullInTB(final CTraceBuffer aTB, final int aDescrLevel) {
        aTB.appendDescr(LABEL_KIND, getKindInString());
        aTB.appendDescr(LABEL_SIZE, getSize());
        aTB.appendDescr(LABEL_NUM, pSegNum);
        aTB.appendDescr(LABEL_TIME, CStringFacilities.time2StringMMSSmmm(pTimeCreate));
        return aTB;
    }
    /**
     * Ajoute une "vision descr" dans le StringBuilder
     * @param aSB un StringBuilder
     * @return aSB ré-utilisable par l'appelant
     */
    @Override
    public StringBuilder addDescrInSB(final StringBuilder aSB) {
        CStringFacilities.addInStringDescr(aSB, LABEL_SIZE, getSize());
        CStringFacilities.addInStringDescr(aSB, LABEL_COMPLETE, isComplete());
        // The allocated length is only shown while the segment is incomplete, so the gap between
        // filled and allocated bytes stays visible.
        if (!isComplete()) CStringFacilities.addInStringDescr(aSB, LLABEL_STREAM_LENGTH, getStreamLength());
        CStringFacilities.addInStringDescr(aSB, LABEL_TRACABLE, pTraceThisSegmentOn);
        return aSB;
    }
    /*
     * Ajoute une "vision descr" dans la trace buffer
     * @param aTB une trace buffer
     * @return l'appelant doit la réutiliser
     * @see ITraceDescriber#addDescrInTB(CTraceBuffer)
     */
    @Override
    public CTraceBuffer addDescrInTB(final CTraceBuffer aTB) {
        aTB.appendDescr(LABEL_SIZE, getSize());
        aTB.appendDescr(LABEL_COMPLETE, isComplete());
        if (!isComplete()) aTB.appendDescr(LLABEL_STREAM_LENGTH, getStreamLength());
        aTB.appendDescr(LABEL_TRACABLE, pTraceThisSegmentOn);
        return aTB;
    }
    /**
     * Ajoute un paquet d'octets en provenance de la connexion
     * <p>Le paquet est automatique ré-étendu si la quantité de données dépasse la taille alloué</p>
     * @param aStream le paquet
     * @throws CCommException en cas de cast, ... : les callers plantent à leur tour
     */
    public void addStream(final byte[] aStream) throws CCommException {
        // The count returned by the full version is discarded here. A null array throws
        // NullPointerException when its length is read.
        addStream(aStream, 0, aStream.length);
    }
    /**
     * Ajoute un paquet d'octets en provenance de la connexion - version complète
     * <p>Le paquet est automatique ré-étendu si la quantité de données dépasse la taille alloué</p>
     * @return le nombre d'octets ajoutés, 0 si le paquet ne contient pas assez d'octets
     * @see CSegment#addStream(byte[]) idem
     */
    int addStream(final byte[] aStream, final int aReadOffset, final int aAvailableBytes) throws CCommException {
        // This trace is written before the size check, so it also records calls that end up adding
        // nothing.
        if (pTraceThisSegmentOn && pTracer.traceLevelFilter(10))  {
            final CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName(LIB_METHOD_ADDSTREAM);
            wTB.appendDescr(LIB_CURRENT_STREAM_LENGTH, getStreamLength());
            wTB.appendDescr(LIB_ADDED_STREAM_LENGTH, aStream.length);
            wTB.appendDescr(LIB_READ_OFFSET, aReadOffset);
            wTB.appendDescr(LIB_LENGTH_TO_READ, aAvailableBytes);
            pTracer.trace(this, 9, wTB);
            pTracer.pushTraceBuffer(wTB);
        }
        // The whole requested count must be present from the read offset, or nothing is copied and
        // 0 is returned. For example, a 10-byte buffer read at offset 6 holds 4 bytes, so a
        // request for 5 adds nothing and the segment is left unchanged.
        if (((aStream.length - aReadOffset) < aAvailableBytes)) return 0;
        // Bonne nouvelle, les octets arrivent
        if ((pSize + aAvailableBytes) > getStreamLength()) {
            // Mais la longueur réelle est trop petite : on rallonge le paquet
            final byte[] wTotalStream = new byte[pSize + aAvailableBytes];

            // Les octets qui peuvent déjà être dans la classe
            if (pSize > 0) System.arraycopy(pStream, 0, wTotalStream, 0, pSize);
            pStream = wTotalStream;
        }
        // Dans tous les cas, on ajoute la quantité d'octets indiquées ...
        System.arraycopy(aStream, aReadOffset, pStream, pSize, aAvailableBytes);
        // The ready state is not touched here; subclasses decide when the segment is complete.
        pSize += aAvailableBytes;
        return aAvailableBytes;
    }
    /**
     * On ajoute un paquet en provenance d'une connexion
     * @param aConnectionBuffer la connexion
     * @return le nombre d'octets ajoutés
     * @throws CCommException en cas de cast, ... : les callers plantent à leur tour
     */
    int addStream(final CConnectionBuffer aConnectionBuffer) throws CCommException {
        // The return value is the number of bytes consumed from the connection buffer, or 0 when
        // fewer than the available count remain after the read offset.
        return addStream(aConnectionBuffer.getBuffer(), aConnectionBuffer.getReadOffset(), aConnectionBuffer.getAvailableBytes());
    }
    /** Idem add(byte[]) avec la conversion de la liste */
    public void addStream(final List<Byte> aStream) throws CCommException {
        addStream(CArrayUtils.toPrimitive(aStream.toArray(new Byte[aStream.size()])));
    }
    /**
     * Augmente la taille réelle, pour la sous classe qui en a besoin
     * @param aSize volume à ajouter
     */
    protected void addToStreamSize(final int aSize) {
        // Only the fill count changes, not the array, so getSize() can exceed getStreamLength()
        // after this call.
        pSize += aSize;
    }
    // ****
    // **** XML : pour la trace en edition XML
    // ****
    /** Ajout de la balise fermante */
    StringBuilder addXmlTagEndInSB(final StringBuilder aSB) {
        aSB
        .append('<')
        .append('/')
        .append("seg")
        .append('>');
        return aSB;
    }
    /** Ajout de la balise ouvrante */
    StringBuilder addXmlTagStartInSB(final StringBuilder aSB) {
        aSB
        .append('<')
        .append("seg")
        .append('>');
        return aSB;
    }
    /** Valeur au sein de la balise */
    StringBuilder addXmlValueInSB(final StringBuilder aSB) {
        // The sz attribute is the fill count, but the dump prints the whole allocated array, so
        // the two can differ while the segment is partial.
        aSB.append('<').append("dump")
            .append(' ').append("sz")
            .append('=').append('"')
            .append(getStreamSize())
        .append('"').append('>');
        dumpInSB(aSB);
        aSB.append('<').append('/').append("dump").append('>');
        return aSB;
    }
    public StringBuilder addXmlViewInSB(final StringBuilder aSB) {
        addXmlTagStartInSB(aSB);
        addXmlValueInSB(aSB);
        addXmlTagEndInSB(aSB);
        return aSB;
    }
    // ****
    // **** Ensemble des méthodes pour obtenir les données internes de la classe ...
    // ****
    /**
     * Retourne le contenu du paquet en hexadécimal
     * @return la description de cette donnée
     */
    public String dump() {
        // This is the only dump that goes through getStream(), so a subclass may serialize here
        // first. The other dump variants print pStream as it stands, which can be null.
        return CUtils.byteStreamToHexString(getStream());
    }
    /** Idem dump() en rajoutant un prefix à l'affichage (pratique pour la trace) */
    public String dump(final String aPrefix) {
        return CUtils.byteStreamToHexString(aPrefix, pStream);
    }
    /** Ajoute dump() dans un builder */
    public StringBuilder dumpInSB(final StringBuilder aSB) {
        return  CUtils.addByteStreamToHexInSB(aSB, pStream);
    }
    /** Ajoute dump(aPrefix) dans un builder */
    public StringBuilder dumpInSB(final StringBuilder aSB, final String aPrefix) {
        return  CUtils.addByteStreamToHexInSB(aSB, aPrefix, pStream);
    }

    /** Durée de construction du segment */
    double getBuildDuration() {
        return pBuildDuration;
    }

    /** Retourne la description du segment avec les mots clé des classes parentes et leur valeur associée */
    public String getDescr() {
        return  addDescrInSB(new StringBuilder(128)).toString();
    }
    public String getDescrFull() {
        return getDescrFull(false);
    }
    public String getDescrFull(final boolean aMultiLine) {
        // The buffer is sized from the allocated stream length plus room for the labels, so large
        // segments avoid repeated growth.
        return addDescrFullInSB(new StringBuilder(256 + getStreamLength()), aMultiLine).toString();
    }

    /** Durée du dispatch */
    double getDispatchDuration() {
        return pDispatchDuration;
    }
    /** Retourne le type du paquet en chaine de caractères*/
    public String getKindInString() {
        return pSegKind.name();
    }

    @Override
    public int getLengthOfDescr() {
        // This is the initial StringBuilder capacity used by toStringDescr().
        return 128;
    }
    /** Retourne le nombre d'octets utilisés */
    int getNbBytesUsed() {
        return pNbBytesUsed;
    }
    /** Retourne le ready state */
    int getReadyState() {
        return pReadyState;
    }
    /** Retourne la valeur "ready state" en formatage tracable */
    String getReadyStateInString() {
        return readyStateToString(pReadyState);
    }

    /** Retourne le numéro du segment */
    public long getSegNum() {
        return pSegNum;
    }
    /** Retourne la quantité d'octets de la structure remplies */
    public int getSize() {
        return pSize;
    }
    /** Retourne le paquet d'octets sérialisé de l'objet */
    public abstract byte[] getStream();
    /** Retourne la longueur allouée du paquet d'octets */
    public int getStreamLength() {
        // This is the allocated length, not the filled count; use getSize() for the number of
        // bytes actually received.
        return pStream != null ? pStream.length : 0;
    }
    /** Retourne tout simplement la quantité cumulée jusque là */
    protected int getStreamSize() {
        // This is the same value as getSize(): the filled byte count.
        return pSize;
    }
    /** Retourne le lien à la trace */
    ITracer getTracer() {
        return pTracer;
    }
    /**
     * Retourne la valeur xml
     * <p>On ne retourne que les datas du segment</p>
     * @return Chaine
     */
    public String getXmlValue() {
        // new String(byte[]) decodes with the platform default charset, so the XML text can vary
        // between JVMs.
        return CXmlFacilities.stringToXmlValue(new String(getStream()));
    }
    /** Releases the stream once the segment has been handled. */
    public void dispose() {
        initStream();
    }
    /** Retourne vrai si le stream de la structure est créé */
    protected boolean hasStream() {
        return pStream != null;
    }
    /** Réinitialise le paquet sans l'allouer */
    protected void initStream() {
        initStream(0);
    }
    /**
     * Alloue un paquet d'octets pour X octets en mémoire
     * @param aLength longueur mémoire du paquet;
     * <p>0 (ou moins) laisse le paquet à 'null'</p>
     */
    protected void initStream(final int aLength) {
        // The previous content and fill count are discarded. A length of zero or less leaves the
        // stream null, so hasStream() is false afterwards.
        pStream = aLength > 0 ? new byte[aLength] : null;
        pSize = 0; // Aucun octet rempli
            // **** trace/debug
        if (isTraceBufferOn()) {
            final CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName(LIB_METHOD_INITSTREAM);
            // -1 in the trace means no array was allocated, which is distinct from an empty array.
            wTB.appendDescr(LIB_CURRENT_STREAM_LENGTH, pStream != null ? pStream.length : -1);
            pTracer.trace(this, 9, wTB);
            pTracer.pushTraceBuffer(wTB);
        }
    }
    /**
     * indique que le segment contient toutes les données
     * @return isReady (simple)
     */
    public boolean isComplete() {
        return pReadyState == STATE_COMPLETE;
    }
    /** Indique que le segment est vide */
    public boolean isEmpty() {
        return pReadyState == STATE_EMPTY;
    }

    public boolean isSegmentAction() {
        return pSegKind.isSegmentAction();
    }

    public boolean isSegmentBinary() {
        return pSegKind.isSegmentBinary();
    }

    public boolean isSegmentFlow() {
        return pSegKind.isSegmentFlow();
    }

    public boolean isSegmentLaunch() {
        return pSegKind.isSegmentLaunch();
    }

    public boolean isSegmentLine() {
        return pSegKind.isSegmentLine();
    }

    public boolean isSegmentNode() {
        return pSegKind.isSegmentNode();
    }

    /** Vérifie si ce segment est un SEGMENT NODE avec le noeud cité */
    public boolean isSegmentNode(final int aNodeId) {
        // The kind test is evaluated first, so the cast is only reached for NODE segments and
        // other kinds return false without a ClassCastException.
        return isSegmentNode() && (((CSegmentNode)this).isNode(aNodeId));
    }

    public boolean isSegmentReplyByte() {
        return pSegKind.isSegmentReplyByte();
    }

    public boolean isSegmentReplyProperties() {
        return pSegKind.isSegmentReplyProperties();
    }

    public boolean isSegmentReplyShort() {
        return pSegKind.isSegmentReplyShort();
    }

    /** Indique si ce segment est tracable et si le niveau de trace 10 est actif */
    protected boolean isTraceBufferOn() {
        // The gate requires both the per-segment flag and trace level 10. The traces it guards are
        // then written at level 9.
        return pTraceThisSegmentOn && pTracer.traceLevelFilter(10);
    }

    // ***
    // *** DISPATCH
    // ***
    void setDispatchDuration(final double aDispatchDuration) {
        pDispatchDuration = aDispatchDuration;
    }

    protected void setNbBytesUsed(final int aNbBytesUsed) {
        pNbBytesUsed = aNbBytesUsed;
    }
    /**
     * Modifie le ready state
     * @param aState une des valeurs possibles : STATE_EMPTY, STATE_PARTIAL, STATE_COMPLETE
     */
    void setReadyState(final int aState) {
        pReadyState = aState;
    }
    /**
     * Change le ready state du segment à COMPLETE ou PARTIAL
     * @param aComplete true si la donnée est complète : STATE_COMPLETE, sinon STATE_PARTIAL
     */
    void setReadyStateComplete(final boolean aComplete) {
        // Passing false always gives PARTIAL, never EMPTY; only setReadyState can return a segment
        // to EMPTY.
        if (aComplete) pReadyState = STATE_COMPLETE; else pReadyState = STATE_PARTIAL;
    }
    /** Modifie le numéro du segment */
    void setSegNum(final long aSegNum) {
        pSegNum = aSegNum;
    }
    /** Définit le stream de la classe */
    protected void setStream(final byte aByte) {
        // The current array is replaced by a new one-byte array, and the fill count becomes 1.
        pStream = new byte[1];
        pStream[0] = aByte;
        pSize = pStream.length;
    }
    /** Définit le stream de la classe */
    protected void setStream(final byte[] aStream) {
        // The caller's array is kept as is, with no copy, so later changes to it show in this
        // segment. A null array throws NullPointerException when its length is read.
        pStream = aStream;
        pSize = pStream.length;
    }
    /** Retourne la longueur du paquet d'octets ; ne prend pas en compte la complétude éventuelle */
    public int size() {
        // This returns the allocated length, like getStreamLength(), and ignores the fill count
        // and the ready state.
        return pStream != null ? pStream.length : 0;
    }
    /**
     * Mémorise la durée de construction de l'objet
     */
    void storeCreateDuration() {
        // The timer was started in the constructor, so the stored duration runs from creation to
        // this call. Calling it again measures against the same start.
        pBuildTimer.stop();
        pBuildDuration = pBuildTimer.getDuration();
    }

    @Override
    public String toStringDescr() {
        return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
    }
    /**
     * En debug, la sérialisation peut s'arrêter avant la fin : problème standard
     * <p>Cette méthode prend un stream en entier et permet de voir les octets en partie</p>
     * @param aWhen le moment de la trace (optionnal => null)
     * @param aStream le paquet d'octets
     * @param aOffset l'offset de départ
     * @param aLen le nombre d'octets à afficher
     */
    protected void traceSerialize(final String aWhen, final byte[] aStream, final int aOffset, final int aLen) {
        if (isTraceBufferOn()) {
            final CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName(LIB_METHOD_SERIALIZE);
            if (aWhen != null) wTB.appendDescr(LIB_WHEN, aWhen);
            wTB.appendDescr(LIB_OFFSET, aOffset);
            wTB.appendDescr(LIB_LEN, aLen);
            // Only aLen bytes from aOffset are converted to hex, which keeps the trace small when
            // serialization stops part way.
            wTB.appendDescr(LIB_DUMP_PARTIAL, CBytesFacilities.byteBufferBin2Hexa(aStream, aOffset, aLen));
            pTracer.trace(this, 9, wTB);
            pTracer.pushTraceBuffer(wTB);
        }
    }
    /**
     * Idem ci dessus, dans une forme light
     * @param aWhen le moment de la trace (optionnal => null)
     * @param aOffset l'offset de départ
     */
    protected void traceSerialize(final String aWhen, final int aOffset) {
        // This variant records only the position, with no bytes.
        if (isTraceBufferOn()) {
            final CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName(LIB_METHOD_SERIALIZE);
            if (aWhen != null) wTB.appendDescr(LIB_WHEN, aWhen);
            wTB.appendDescr(LIB_OFFSET, aOffset);
            pTracer.trace(this, 9, wTB);
            pTracer.pushTraceBuffer(wTB);
        }
    }
}
