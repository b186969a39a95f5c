package com.ixvodex.x3web.wacacheserver;

import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3web.cache.CCacheFile;
import com.ixvodex.x3web.generator.util.CGeneratorX3Entity;
import com.ixvodex.x3web.generator.util.CGeneratorsWhat;

/**
 * Cette classe décrit les données d'un <b>objet</b> ou <b>entité</b>
 * transportable.
 */
public class CTransportEntity extends CGeneratorEntity implements Cloneable {

    /**
     * "G" means generate only and don't transport; "N" means transport and generate.
     */
    static final String FLAG_ONLY_GEN = "G";
    static final String FLAG_TRANS_AND_GEN = "N";

    /**
     * getNbVar always returns this fixed count.
     */
    private static final int NBVAR = 6;

    public static final String TYPE_UNKNOWN_X3 = "????";

    /**
     * Initialise le code de la langue de la variable.
     * 
     * @param aLanguage
     *            Le code de la langue (ou vide).
     * @return Le code de la langue, ou "XXX" s'il est absent.
     */
    private static String initLanguage(String aLanguage) {

        // For example, null or "" becomes "XXX" before it reaches the base constructor.
        if (aLanguage == null || aLanguage.length() == 0) {
            aLanguage = "XXX";
        }

        return aLanguage;
    }

    /**
     * Retourne le nom x3 du type de l'entité.
     * 
     * @param aWhat
     *            Type de traitement générateur.<br>
     *            Cf. classe CGeneratorsWhat.
     * @return Nom x3.
     * @deprecated {@link CGeneratorsWhat#whatToSrvEntityType(int)}
     */
    @Deprecated
    public static String whatToString(final int aWhat) {
        return CGeneratorsWhat.whatToSrvEntityType(aWhat);
    }

    /** Description du service transport de l'entité. */
    private String pFlagTransport = null;
    /** Chemin complet sur serveur (avec le nom du fichier) */
    private String pServerFilePath = null;

    /** Indicateur de gestion splitée. */
    private boolean pSplited = false;

    /** Référence x3wa de l'entité */
    private String pSrvEntity = null;
    /** Référence x3wa de l'entité */
    private int pSrvEntityNum = 0;

    /** Mot de passe pour appel x3wa (via la classe CX3WAAcess). */
    private final String pX3Password = null;

    /** Logon pour appel x3wa (via la classe CX3WAAcess). */
    private final String pX3User = null;

    /**
     * Constructeur.
     * 
     * @param aAdapiAppliId
     *            Application services.
     * @param aSrvEntity
     *            Type de l'entité.
     * @param aId
     *            Id de l'entité.
     * @param aLanguage
     *            langue de l'entité ("XXX" si vide).
     * @param aStampMilliSecs
     *            Stamp de l'entité (en millisecondes absolues).
     * @param aFlagTransport
     *            Type de traitement : générer (et transporter).
     * @param aServerFilePath
     *            Le chemin complet sur le serveur (dépendant de x3), et le nom
     *            du fichier.
     */
    public CTransportEntity(final String aAdapiAppliId, final String aSrvEntity, final String aId, final String aLanguage,
            final long aStampMilliSecs, final String aFlagTransport, final String aServerFilePath) {
        // Initialise les données communes du base : type et identifiant.

        super(aAdapiAppliId, CGeneratorsWhat.srvEntityToGeneratorWhat(aSrvEntity), aId, initLanguage(aLanguage),
                aStampMilliSecs);

        // Runs after the base constructor has derived the generator type from the same text, so
        // the text, the number and the type all come from aSrvEntity.
        setSrvEntity(aSrvEntity);

        pFlagTransport = aFlagTransport; // Record mode.
        pServerFilePath = aServerFilePath; // Chemin serveur.

    }

    @Override
    public Object clone() {

        // Built through the constructor, so the number and the generator type are recomputed from
        // the text type.
        return (new CTransportEntity(getAdapiAppliId(), getServEntity(), getId(), getLanguage(), getStampMillisec(), pFlagTransport,
                pServerFilePath));

    }

    /**
     * Calcul l'extension du fichier cache associé à cette entité.
     * 
     * @return L'extension de fichier
     */
    public int getCacheExt() {
        // Depends on pSrvEntityNum, which setSrvEntity or setServEntityNum must have set.
        return CGeneratorX3Entity.srvEntityToFileExt(pSrvEntityNum);
    }

    /**
     * Instancie un Objet cache sur base de l'entité de transport.
     * 
     * @param aApplicationId
     *            Le filtre de l'application ixvodex.
     * @return Un objet cache initialisé pour l'entité de transport.
     */
    public CCacheFile getCacheFile(final String aApplicationId) {
        // Combines the cache type, the extension, the id, the stamp and the language; the last two
        // come from the base entity.
        return new CCacheFile(getCacheTyp(), getCacheExt(), getId(), getStampMillisec(), getLanguage(), aApplicationId);
    }

    /**
     * Calcul le type de l'entité transport en "entier de cache".
     * 
     * @return le type cache en "entier".
     */
    public int getCacheTyp() {
        return CGeneratorX3Entity.srvEntityNumToCacheType(pSrvEntityNum);
    }

    /**
     * Retourne le nombre de variables décrivant l'entité.
     * 
     * @return nombre de variables.
     */
    public int getNbVar() {
        return NBVAR;
    }

    /**
     * Référence de l'entité x3wa, format de stockage. Note : il n'y a pas
     * vraiment de cohérences entre le m^me texte ou sa version "String" ou ses
     * versions longues ou cours de la variable "pSrvEntity".
     * 
     */
    String getServEntity() {
        return pSrvEntity;
    }

    /**
     * Renvoi le "num" de l'entité x3wa, format de stockage. Note : il n'y a
     * cohérence entre le numérique de cette fonction ou les versions string
     * longues ou cours de la variable "pSrvEntity".
     * 
     */
    int getServEntityNum() {
        return pSrvEntityNum;
    }

    /**
     * Retourne le chemin du fichier transportée sur le serveur.
     * 
     * @return Le chemin complet sauf le fichier, chaîne vide s'il n'y a pas
     *         de séparateur.
     */
    public String getServerPath() {
        // The last '/' is searched first, so once a '/' is present any backslashes in the result
        // are left as they are. For example, "a/b/c.xml" gives "a/b", "C:\x3\d\f.htm" gives
        // "C:/x3/d", and "f.htm" gives "".
        int wPos;

        /*
         * Note : recherche d'abord le dernier '/', puis le dernier '\'.
         */
        wPos = pServerFilePath.lastIndexOf("/");

        if (wPos > -1) { // find /
            return pServerFilePath.substring(0, wPos);
        }

        wPos = pServerFilePath.lastIndexOf("\\");

        if (wPos > -1) { // find \
            return pServerFilePath.substring(0, wPos).replace('\\', '/');
        } else {
            return "";
        }

    }

    /**
     * Renvoi la description "type/num" de l'entité x3wa.
     * 
     * @return "type/num".
     */
    private String getSrvEntityDescr() {

        // Gives the type text, a '/' and its number.
        final StringBuilder wSB = new StringBuilder(16);

        wSB.append(getServEntity());
        wSB.append('/');
        wSB.append(getServEntityNum());

        return wSB.toString();

    }

    /**
     * Mot de passe pour appel x3wa (via la classe CX3WAAcess).
     * 
     */
    String getX3Password() {
        return pX3Password;
    }

    /**
     * Logon pour appel x3wa (via la classe CX3WAAcess).
     * 
     * @return String la chaîne logon, c'est à dire le login et le type de
     *         dossier à sélectionner. <br>
     *         Soit null si rien n'est mémorisé.
     */
    String getX3User() {
        return pX3User;
    }

    /**
     * Indique si le logon est présent pour cette entité.
     * 
     * @return true si le logon est présent, false sinon.
     */
    boolean hasX3User() {
        return pX3User != null;
    }

    /**
     * Indicateur de traitement cumulatif.
     * Note : non utilisé dans la classe CTransportEntity.
     * 
     * @return true si traitement cumulatif.
     */
    public boolean isCumulative() { // par défaut la semi-variable n'est pas cumulative si non géréé.
        return false;
    }

    /**
     * Indicateur de traitement multi-langue.
     * Note : non utilisé dans la classe CTransportEntity.
     * 
     * @return true si l'entité est multilangue.
     */
    public boolean isMultiLanguage() { // par défaut les semi-variables ne sont pas multilangues.
        return false;
    }

    /**
     * Indicateur de semi-variable splittable
     * Note : non utilisé dans la classe CTransportEntity.
     * 
     * @return true si la semi-variable est splittable.
     */
    public boolean isSplitable() {
        return false;
    }

    /**
     * Indicateur de semi-variable splitée.
     * 
     * @return true si la semi-variable est splitée.
     */
    boolean isSplited() {
        return pSplited;
    }

    /*
     * ---------------------------------------------------------------------------
     * Methodes metier.
     * ---------------------------------------------------------------------------
     */
    /**
     * La semi-variable doit-elle être générée.
     * 
     * @return true si la semi-variable doit être générée.
     */
    public boolean mustBeGenerated() {
        return CGeneratorsWhat.isSrvEntityMustBeGenerated(pSrvEntityNum);
    }

    /**
     * Cette entité doit-elle être transportée.
     * 
     * @return true si l'entité doit être transportée.
     */
    public boolean mustBeTransported() {

        boolean wMustBe = true;

        // A null or empty flag means transport. Only the exact value "G" (case-sensitive) turns
        // transport off; "N" or any other value keeps it on.
        if (pFlagTransport != null && pFlagTransport.length() > 0) {
            wMustBe = !pFlagTransport.equals(FLAG_ONLY_GEN);
        }

        return wMustBe;
    }

    /**
     * Seulement générer et ne pas transporter.
     */
    public void setOnlyToGenerate() { // si FLAG_ONLY_GEN alors ne doit pas être transporté

        pFlagTransport = String.valueOf(FLAG_ONLY_GEN);

    }

    /**
     * Mémorisation de la référence de l'entité x3wa, format petit.
     * 
     * @param aSrvEntityNum
     *            Le numérique de la référence de l'entité x3wa.
     */
    void setServEntityNum(final int aSrvEntityNum) {

        // Here the number is the source; the text type and the generator type are derived from it.
        pSrvEntityNum = aSrvEntityNum;

        pSrvEntity = CGeneratorX3Entity.kindToKindLib(aSrvEntityNum);

        // Calcul du WHAT.
        super.setWhat(CGeneratorsWhat.srvEntityToGeneratorWhat(pSrvEntity));

    }

    /**
     * Positionner l'indicateur "splited" de cette entité.
     */
    public void setSplited() {
        pSplited = true;
    }

    /**
     * Mémorisation du type de l'entité x3wa, format texte.
     * 
     * @param aSrvEntity
     *            Le type de l'entité x3wa en texte
     */
    private void setSrvEntity(final String aSrvEntity) {

        // Here the text is the source; the number is derived from it. getCacheTyp and getCacheExt
        // depend on that number.
        pSrvEntity = aSrvEntity;
        pSrvEntityNum = CGeneratorX3Entity.kindLibToKind(pSrvEntity);

    }

    /**
     * Représentation détaillée de l'instance.
     * 
     * @return Descriptif de l'instance.
     */
    @Override
    public String toStringDescr() {

        // Initial capacity is 256 characters.
        final StringBuilder wSB = new StringBuilder(1024 / 4);

        CStringFacilities.addInStringDescr(wSB, "Type", getSrvEntityDescr());
        CStringFacilities.addInStringDescr(wSB, "Id", getId());
        CStringFacilities.addInStringDescr(wSB, "GeneratorEntity", super.toStringDescr());
        CStringFacilities.addInStringDescr(wSB, "FlagTransport", pFlagTransport);
        CStringFacilities.addInStringDescr(wSB, "ServerFilePath", pServerFilePath);

        return wSB.toString();
    }

    /**
     * Représentation minimale de l'objet.
     * 
     * @return Description minimale de l'entité.
     */
    public String toStringDescrMini() {

        final StringBuilder wSB = new StringBuilder(1024 / 4);

        CStringFacilities.addInStringDescr(wSB, "Type", getSrvEntityDescr());
        CStringFacilities.addInStringDescr(wSB, "Id", getId());

        return wSB.toString();
    }
}
