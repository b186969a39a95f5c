package com.ixvodex.x3web.cache;

import com.ixvodex.util.CStringFacilities;

import java.util.StringTokenizer;

/**
 * Entity generable by {@link IGeneratorBuilder}.
 *
 */
public class CGeneratorEntity implements Cloneable {

    /**
     * Zero means "no stamp": setStamp keeps it as the millisecond value but stores the fixed
     * fallback 14-character stamp string instead of a formatted date.
     */
    public static final long NO_TIMESTAMP_LONG = 0;


    /**
     * appli id building the resource.
     */
    private String pAdapiAppliId = null;

    /**
     * Type of files.
     */
    private int pWhat = 0; /* No generable id */

    /**
     * The unique identifier of the resource. exemple : WEBDOSSIER.
     */
    private String pId = null;

    /**
     * The  Language .
     */
    private String pLanguage = null;

    /**
     * true if the entity has a time stamp.
     */
    private boolean pHasStamp = false;

    /**
     * the time the generation ends (time stamp at the generation end).
     */
    private String pStampSSAAMMJJhhmmss = null;

    /**
     * the time the generation ends (time stamp at the generation end).
     */
    private long pStampMilliSec = NO_TIMESTAMP_LONG;

    /**
     * Constructor by default - No generable file (WHAT_0).
     */
    public CGeneratorEntity() { }
    

    /**
     * Constructor.
     *
     * @param aAdapiAppliId appli id building the resource.
     * @param aWhat type of files.
     * @param aId the unique identifier of the resource. exemple : WEBDOSSIER.
     * @param aLanguage language of the resource.
     * @param aStampMilliSecs time stamp of the end's generation
     */
    public CGeneratorEntity(final String aAdapiAppliId, final int aWhat, final String aId, final String aLanguage,
            final long aStampMilliSecs) {
        // Every field goes through its setter, so the stamp string is always derived from the
        // millisecond value and never passed in separately.
        setAdapiAppliId(aAdapiAppliId);
        setWhat(aWhat);
        setId(aId);
        setLanguage(aLanguage);
        setStamp(aStampMilliSecs);
    }

    /**
     * Copy Constructor.
     *
     * @param aGeneratorEntity generable to copy.
     */
    public CGeneratorEntity(final CGeneratorEntity aGeneratorEntity) {
        setAdapiAppliId(aGeneratorEntity.getAdapiAppliId());
        setWhat(aGeneratorEntity.getWhat());
        setId(aGeneratorEntity.getId());
        setLanguage(aGeneratorEntity.getLanguage());
        // The stamp string is rebuilt from the copied milliseconds rather than copied, so it
        // always matches what setStamp would produce.
        setStamp(aGeneratorEntity.getStampMillisec());
    }

    /**
     * Constructor by un CompleteId.
     *
     * @param aCompleteId complete String id that represent the generable.
     */
    public CGeneratorEntity(final String aCompleteId) {
        // A parsed entity has no generation time: -1 gives the fallback stamp string, and its
        // millisecond value differs from NO_TIMESTAMP_LONG.
        setStamp(-1L);
        String wAdapiAppliId = "???";
        int wWhat = 0;
        String wId = "";
        String wLanguage = "???";
        // Null or short input skips parsing and keeps the "???" placeholders, WHAT 0 and an empty
        // id.
        if (aCompleteId != null && aCompleteId.length() > 3) {
            // StringTokenizer merges consecutive dashes, so an empty part is dropped rather than
            // counted; any part containing '-' makes more than 4 tokens and the whole id falls
            // back to the defaults.
            final StringTokenizer wST = new StringTokenizer(aCompleteId, "-");
            if (wST.countTokens() == 4) {
                wAdapiAppliId = wST.nextToken();
                // In this class the WHAT token always parses to 0; only an overriding
                // getWhatFromString turns "WHAT_n" back into n.
                wWhat = getWhatFromString(wST.nextToken());
                wId = wST.nextToken();
                wLanguage = wST.nextToken();
            }
        }
        setAdapiAppliId(wAdapiAppliId);
        setWhat(wWhat);
        // An unparsed id is replaced by a marker holding the raw input, so a null input becomes
        // "Wrong_CompleteId=[null]".
        if (wId.length() == 0) {
            wId = "Wrong_CompleteId=[" + aCompleteId + "]";
        }
        setId(wId);
        setLanguage(wLanguage);
    }

    /**
     * AdapiAppliId Field getter.
     *
     * @return the AdapiAppliId
     */
    public String getAdapiAppliId() {
        return this.pAdapiAppliId;
    }

    /**
     * CompleteId. AdapiAppliId-What-Id-Language
     *
     * @return the completeId
     */
    public String getCompleteId() {
        // Format is AdapiAppliId-WHAT_n-Id-Language, e.g. A1, 3, WEBDOSSIER, FRA give
        // "A1-WHAT_3-WEBDOSSIER-FRA"; null fields are written as "null".
        final StringBuilder wSB = new StringBuilder(128);
        wSB.append(this.pAdapiAppliId);
        wSB.append('-');
        wSB.append(getWhatString());
        wSB.append('-');
        wSB.append(this.pId);
        wSB.append('-');
        wSB.append(this.pLanguage);
        return wSB.toString();
    }

    /**
     * Id Field getter.
     *
     * @return the id
     */
    public String getId() {
        return this.pId;
    }

    /**
     * Language Field getter.
     *
     * @return the language
     */
    public String getLanguage() {
        return this.pLanguage;
    }

    /**
     * Stamp Field getter.
     *
     * @return the stamp
     */
    public String getStampSSAAMMJJhhmmss() {
        return this.pStampSSAAMMJJhhmmss;
    }


    /**
     * true if it has a Stamp
     *
     * @return hasStamp
     */
    public boolean hasStamp() {
        return this.pHasStamp;
    }

    /**
     * Stamp Field getter.
     *
     * @return the stamp Milliseconds
     */
    public long getStampMillisec() {
        return this.pStampMilliSec;
    }

    /**
     * UNID. Stamp-AdapiAppliId-What-Id-Language
     *
     * @return the a id
     */
    public String getUnid() {
        // Prefixing the stamp adds a fifth dash-separated part, so a UNID cannot be fed to the
        // String constructor, which needs exactly 4 tokens.
        final StringBuilder wSB = new StringBuilder(128);
        wSB.append(this.pStampSSAAMMJJhhmmss);
        wSB.append('-');
        wSB.append(getCompleteId());
        return wSB.toString();
    }

    /**
     * Type Field getter.
     *
     * @return the what
     */
    public int getWhat() {
        return this.pWhat;
    }

    /**
     * format a new WHAT String with this WHAT Int value.
     *
     * @return the new What String.
     */
    protected String getWhatString() {
        // For example, WHAT 12 gives "WHAT_12".
        return "WHAT_".concat(String.valueOf(this.pWhat));
    }

    /**
     * getter WHAT in Int TYPE with a What String TYPE.
     *
     * @param aWhat String
     * @return 0 (no generable entity)
     */
    protected int getWhatFromString(final String aWhat) {
        // Subclasses override this to map a "WHAT_n" token back to its int; this class never
        // recognises one.
        return 0;
    }

    /**
     * AdapiAppliId Setter.
     *
     * @param zAdapiAppliId the adapiAppliId to set
     */
    public void setAdapiAppliId(final String zAdapiAppliId) {
        this.pAdapiAppliId = zAdapiAppliId;
    }

    /**
     * Id Setter.
     *
     * @param aId the id to set
     */
    public void setId(final String aId) {
        this.pId = aId;
    }

    /**
     * Language Setter.
     *
     * @param aLanguage the language to set
     */
    public void setLanguage(final String aLanguage) {
        this.pLanguage = aLanguage;
    }

    /**
     * Stamp Setter.
     *
     * @param aStampMilliSecs the stampMillisecs to set
     */
    public void setStamp(final long aStampMilliSecs) {
        this.pStampMilliSec = aStampMilliSecs;
        this.pHasStamp = aStampMilliSecs > 0;
        // Only a strictly positive time is formatted; 0 and negative values all share the same
        // fallback string.
        if (aStampMilliSecs > 0) {
            this.pStampSSAAMMJJhhmmss = CStringFacilities.getDate14(aStampMilliSecs);
        } else {
            this.pStampSSAAMMJJhhmmss = "15991231235959";
        }
    }

    /**
     * What Setter.
     *
     * @param aWhat the What to set
     */
    public void setWhat(final int aWhat) {
        this.pWhat = aWhat;
    }

    /**
     * toStringDescr.
     *
     * @return String contents
     */
    public String toStringDescr() {
        // WHAT 0 always describes as "No Generable Entity", whatever the other fields hold.
        if (this.pWhat == 0) {
            return "No Generable Entity";
        }
        final StringBuilder wSB = new StringBuilder(128);
        CStringFacilities.addInStringDescr(wSB, "AdapiAppli", this.pAdapiAppliId);
        CStringFacilities.addInStringDescr(wSB, "What", getWhatString());
        CStringFacilities.addInStringDescr(wSB, "Id", this.pId);
        // A null language is shown as "XXX", the same value CSubPathLang treats as "no language
        // folder".
        CStringFacilities.addInStringDescr(wSB, "Lang", (this.pLanguage != null) ? this.pLanguage : "XXX");
        CStringFacilities.addInStringDescr(wSB, "Stamp", this.pStampSSAAMMJJhhmmss, String.valueOf(this.pStampMilliSec));
        return wSB.toString();
    }

}
