/*
 * Holds admin settings as Properties and can be linked to a previous configuration, which is used
 * for fallback lookups and change detection. Getters ending in Fail report a missing key through
 * CAdminError and convert the value: "yes" or "on" for booleans, and "both", "httpOnly" or
 * "httpsOnly" for protocol flags. Whether a reconfiguration is needed combines the
 * all.control.doconfig parameter with an in-memory forced flag. releasePreviousContext clears that
 * flag and the old-configuration link. entrySet is sorted, so key listings come out in the
 * comparator's order.
 */
package com.ixvodex.adminsrv.commons;

import com.ixvodex.util.CException;
import com.ixvodex.util.CGenericMapEntryComparator;
import com.ixvodex.util.CXListUtils;
import com.ixvodex.util.CXStringUtils;
import com.ixvodex.util.encoder.CCrypton;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import org.w3c.dom.Element;

public class CAdminConfig extends Properties {

    private static final long serialVersionUID       = 3904957543062123829L;

    public static final String EMPTY                    = "";

    public static final String FLD_ADM_ID_DOPCONFIG     = "doconfig";
    public static final String FLD_ADM_ID_FILESEPARATOR = "fileseparator";
    public static final String FLD_ADM_ID_TIMESTAMPCONFIG = "timestampconfig";

    /**
     * Full keys are prefix plus id, for example "all.control.doconfig" and
     * "all.host.fileseparator".
     */
    public static final String FLD_ADM_PARAM_DOPCONFIG  = "all.control." + FLD_ADM_ID_DOPCONFIG;
    public static final String FLD_ADM_PARAM_FILESEPARATOR = "all.host." + FLD_ADM_ID_FILESEPARATOR;
    public static final String FLD_ADM_PARAM_TIMESTAMPCONFIG = "all.control." + FLD_ADM_ID_TIMESTAMPCONFIG;

    public static final String TYPE_SYSTEM_LINUX        = "linux";
    public static final String TYPE_SYSTEM_WINDOWS      = "windows";

    public static final String VALUE_ON                 = "on";
    public static final String VALUE_YES                = "yes";
    // HTTP ou HTTPS en même temps
    public static final String VALUE_BOTH               = "both";
    // HTTP ou HTTPS seulement
    public static final String VALUE_HTTPONLY           = "httpOnly";
    public static final String VALUE_HTTPSONLY          = "httpsOnly";

    public static final boolean  NO_FORCE_RECONFIG      = false;
    /**
     * Null sentinel; hasOldConfig compares the link against it.
     */
    public static final CAdminConfig NO_OLD_CONFIG      = null;

    private CAdminConfig pOldConfig;
    private boolean pIsForcedConfig = false;

    public CAdminConfig() {
        this(NO_OLD_CONFIG);
    }

    public CAdminConfig(final CAdminConfig aOldConfig) {
        super();
        pOldConfig = aOldConfig;
    }

    public Element addToDom(final Element aRoot) {
        return CXListUtils.addPropertiesToDom(this, aRoot);
    }

    /**
     * Follows the old-configuration chain recursively until the key is found or the chain ends.
     */
    public boolean containsKeyInAllLevel(final String aKey) {
        boolean wRes = containsKey(aKey);
        if (!wRes && hasSubConfig()) {
            wRes = getSubConfig().containsKeyInAllLevel(aKey);
        }
        return wRes;
    }

    @Override
    public Set<Map.Entry<Object, Object>> entrySet() {
        // Builds a new TreeSet on each call, so iteration follows the comparator's order, and
        // removing from the returned set does not remove properties.
        TreeSet<Map.Entry<Object, Object>> wTreeSet = new TreeSet<>(new CGenericMapEntryComparator());
        wTreeSet.addAll(super.entrySet());
        return wTreeSet;
    }

    /**
     * Reads the timestamp stored by setLastModified and gives 0 when it is absent; a non-numeric
     * value makes parseLong throw NumberFormatException.
     */
    public long getLastModified() {
        if (containsKey(FLD_ADM_PARAM_TIMESTAMPCONFIG)) {
            return Long.parseLong(getProperty(FLD_ADM_PARAM_TIMESTAMPCONFIG));
        }
        return 0l;
    }

    public CAdminConfig getOldConfig() {
        return pOldConfig;
    }

    /**
     * Case-insensitive: "YES" or "On" give true, and any other value, including "true", gives
     * false.
     */
    public boolean getBoolPropertyFail(final String aKey) throws Exception {
        String aValue = getPropertyFail(aKey);
        return VALUE_YES.equalsIgnoreCase(aValue) || VALUE_ON.equalsIgnoreCase(aValue);
    }

    /**
     * For example, "httpOnly" gives false here but true in getHttpPropertyFail, and "both" gives
     * true in both.
     */
    public boolean getHttpsPropertyFail(final String aKey) throws Exception {
        String aValue = getPropertyFail(aKey);
        return VALUE_BOTH.equalsIgnoreCase(aValue) || VALUE_HTTPSONLY.equalsIgnoreCase(aValue);
    }

    public boolean getHttpPropertyFail(final String aKey) throws Exception {
        String aValue = getPropertyFail(aKey);
        return VALUE_BOTH.equalsIgnoreCase(aValue) || VALUE_HTTPONLY.equalsIgnoreCase(aValue);
    }

    /**
     * A value that is not a decimal int makes parseInt throw NumberFormatException.
     */
    public int getIntPropertyFail(final String aKey) throws Exception {
        return Integer.parseInt(getPropertyFail(aKey));
    }

    /**
     * Only a missing key is reported, through errPost with the key; an empty value is returned as
     * it is.
     */
    public String getPropertyFail(final String aKey) throws Exception {
        String wRes = getProperty(aKey);
        if (wRes == null) {
            CAdminError.errPost("cfg.param.empty", aKey);
        }
        return wRes;
    }

    /**
     * Searches only this level until a value is found, then goes to older configs, so a newer
     * value hides an older one.
     */
    public String getPropertyFromAllLevel(final String aKey) {
        String wRes = getProperty(aKey);
        if (wRes == null && hasOldConfig()) {
            wRes = getOldConfig().getPropertyFromAllLevel(aKey);
        }
        return wRes;
    }

    /**
     * Scans only this level, not the old configs; keys come sorted because entrySet is sorted, and
     * an empty prefix returns every key.
     */
    public List<String> getSetOfKeys(final String aKeyPrefix) {
        ArrayList<String> wKeys = new ArrayList<>();
        Iterator<Map.Entry<Object, Object>> wIt = entrySet().iterator();
        String wKey;
        Map.Entry<Object, Object> wEnt;
        while (wIt.hasNext()) {
            wEnt = wIt.next();
            wKey = (String)wEnt.getKey();
            if (wKey.startsWith(aKeyPrefix)) {
                wKeys.add(wKey);
            }
        }
        return wKeys;
    }

    public CAdminConfig getSubConfig() {
        return getOldConfig();
    }

    /**
     * Null or empty values are returned unchanged; any other value is passed to
     * CCrypton.X3DecryptPrefixedString.
     */
    public String getUncryptedProperty(final String aKey) throws CException {
        String wValue = getProperty(aKey);
        return (wValue != null && wValue.length() > 0) ? CCrypton.X3DecryptPrefixedString(wValue) : wValue;
    }

    public boolean hasOldConfig() {
        return pOldConfig != NO_OLD_CONFIG;
    }

    public boolean hasParameters() {
        return size() > 0;
    }

    public boolean hasSubConfig() {
        return hasOldConfig();
    }

    /**
     * True only for a non-empty config whose doconfig parameter is off and which is not forced.
     */
    public boolean isConfigOk() {
        return hasParameters() && !isConfigMustBeReconfig();
    }

    public boolean isConfigMustBeReconfig() {
        return hasParamDoCconfigOn() || isForcedConfig();
    }

    public boolean hasParamDoCconfigOn() {
        return CXStringUtils.strToBoolean(getProperty(FLD_ADM_PARAM_DOPCONFIG));
    }

    /**
     * Returns true for every key when no old config is linked, and true when the key exists in
     * both with different values; a key present in only one of them gives false.
     */
    public boolean isPropertyModified(final String aKey) {
        return (!hasOldConfig()
                || (pOldConfig.containsKey(aKey) && containsKey(aKey)
                    && !pOldConfig.getProperty(aKey).equals(getProperty(aKey))));
    }

    /**
     * Stored as a decimal string under the timestamp key, where getLastModified parses it back.
     */
    public void setLastModified(final long aLastModified) {
        setParam(FLD_ADM_PARAM_TIMESTAMPCONFIG, Long.toString(aLastModified));
    }

    public void setOldConfig(final CAdminConfig aOldConfig) {
        pOldConfig = aOldConfig;
    }

    public void setForcedConfig(final boolean aForceConfig) {
        pIsForcedConfig = aForceConfig;
    }

    /**
     * Afterwards hasOldConfig is false, so isPropertyModified returns true for every key and
     * all-level lookups stop at this level.
     */
    public void releasePreviousContext() {
        setForcedConfig(false);
        setOldConfig(NO_OLD_CONFIG);
    }

    public boolean isForcedConfig() {
        return pIsForcedConfig;
    }

    public void setParam(final String aKey, final String aValue) {
        if (containsKey(aKey)) {
            remove(aKey);
        }
        put(aKey, aValue);
    }
}
