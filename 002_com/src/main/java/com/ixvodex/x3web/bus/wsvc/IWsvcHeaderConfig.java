package com.ixvodex.x3web.bus.wsvc;

/**
 * Définit les propriétés de configuration de traitement.
 *
 */
public interface IWsvcHeaderConfig
{
  public static final String IXVODEX_PREFIX = "ixvodex.";

  public static final String ADXWSS_PREFIX = "adxwss.";

  /**
   * Every key below is its prefix plus a suffix, e.g. "ixvodex.debug.on". Renaming a prefix changes
   * every key built from it.
   */
  public static final String PARAM_DEBUG_IXVODEX_HOST = IXVODEX_PREFIX + "debug.host";

  public static final String PARAM_DEBUG_IXVODEX_ON = IXVODEX_PREFIX + "debug.on";

  public static final String PARAM_DEBUG_IXVODEX_PORT = IXVODEX_PREFIX + "debug.port";

  public static final String PARAM_OPT_JSON = ADXWSS_PREFIX + "optjson";

  public static final String PARAM_OPT_RETURN = ADXWSS_PREFIX + "optreturn";

  /**
   * This is the only key without a prefix: it is exactly "prefix.id".
   */
  public static final String PARAM_PREFIX_ID = "prefix.id";

  public static final String PARAM_REQUEST_ID = ADXWSS_PREFIX + "requestid";

  public static final String PARAM_TRACE_IXVODEX_LEVEL = IXVODEX_PREFIX + "trace.level";

  public static final String PARAM_TRACE_IXVODEX_ON = IXVODEX_PREFIX + "trace.on";

  public static final String PARAM_TRACE_IXVODEX_SIZE = IXVODEX_PREFIX + "trace.size";

  /**
   * This differs from PARAM_TRACE_IXVODEX_SIZE only by its prefix ("adxwss.trace.size" against
   * "ixvodex.trace.size").
   */
  public static final String PARAM_TRACE_MEMORY_SIEZE = ADXWSS_PREFIX + "trace.size";

  public static final String PARAM_TRACE_REQUEST_ON = ADXWSS_PREFIX + "trace.on";
}
