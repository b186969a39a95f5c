/*
 * Names the resource keys the pool uses for labels, log lines and user messages, and opens the
 * matching localized bundle through CResources. The keys are package-private compile-time
 * constants, so only classes in this package refer to them. Each value must match an entry in the
 * bundle exactly as written, spelling included, or the lookup finds nothing.
 */
package com.ixvodex.x3.comm.client.ixvodex.pool;

import com.ixvodex.util.CResources;

public class CPoolResources extends CResources {

    // Libelles
    static final String KEYLABEL_ACTION_CREATE       = "adm.create";
    /**
     * Labels for administrative actions all share the "adm." prefix.
     */
    static final String KEYLABEL_ACTION_DELETE       = "adm.delete";
    static final String KEYLABEL_ACTION_GETINFOS     = "adm.getinfos";
    static final String KEYLABEL_ACTION_LOCK         = "adm.lock";
    static final String KEYLABEL_ACTION_READ         = "adm.read";
    static final String KEYLABEL_ACTION_START        = "adm.start";
    static final String KEYLABEL_ACTION_STATE        = "adm.state";
    static final String KEYLABEL_ACTION_STOP         = "adm.stop";
    static final String KEYLABEL_ACTION_UNLOCK       = "adm.unlock";
    static final String KEYLABEL_ACTION_UPDATE       = "adm.update";
    /**
     * These two values end with a dot, unlike the other keys, so they are prefixes to be completed
     * rather than full keys.
     */
    static final String KEYLABEL_HORDAT_STATUS       = "status.hordat.";
    static final String KEYLABEL_SPGM_STATUS         = "status.spgm.";
    /**
     * Labels for entry states use the "state." prefix; the key text is matched literally, so
     * "state.stoping" must stay as written to match the bundle.
     */
    static final String KEYLABEL_STATE_CREATED       = "state.created";
    static final String KEYLABEL_STATE_DELETED       = "state.deleted";
    static final String KEYLABEL_STATE_LOCKED        = "state.locked";
    static final String KEYLABEL_STATE_LOCKING       = "state.locking";
    static final String KEYLABEL_STATE_STARTED       = "state.started";
    static final String KEYLABEL_STATE_STARTING      = "state.starting";
    static final String KEYLABEL_STATE_STOPING       = "state.stoping";
    static final String KEYLABEL_STATE_STOPPED       = "state.stopped";
    static final String KEYLABEL_STATE_UNAVAILABLE   = "state.unavailable";
    static final String KEYLABEL_STATE_UNLOCKED      = "state.unlocked";
    static final String KEYLABEL_STATE_UNLOCKING     = "state.unlocking";
    static final String KEYLABEL_STATE_UPDATED       = "state.updated";
    /**
     * This constant lacks STATE_ in its name, but its value is still under the "state." prefix
     * like its neighbours.
     */
    static final String KEYLABEL_UNPUBLISHED         = "state.unpublished";
    /**
     * Key for the inited state; it follows the same "state." prefix as the labels above.
     */
    static final String KEYLABEL_STATE_INITED        = "state.inited";

    // Log - Libelles.
    static final String KEYLOG_CANT_CONNECT         = "log.entry.cant.connect";
    /**
     * Log-line keys use the "log." prefix. Connection keys are under "log.entry.", pool keys under
     * "log.pool.", and supervisor keys under other "log." subkeys.
     */
    static final String KEYLOG_CANT_DECONNECT       = "log.entry.cant.deconnect";
    /**
     * The open and close logger keys sit under "log.pool.alogger.", separate from the other pool
     * log keys.
     */
    static final String KEYLOG_POOL_OPEN_ALOGGER           = "log.pool.alogger.open";
    static final String KEYLOG_POOL_CLOSE_ALOGGER          = "log.pool.alogger.close";
    /**
     * Supervisor and distributor start keys are directly under "log.", not under "log.pool.".
     */
    static final String KEYLOG_SUPERVISOR_START           = "log.supervisor.start";
    static final String KEYLOG_DISTRIBUTOR_START            = "log.distributor.start";
    static final String KEYLOG_CLOSE_BY_SERVER      = "log.entry.closed.by.server";
    static final String KEYLOG_CONNECT              = "log.entry.connect";
    static final String KEYLOG_DECONNECT            = "log.entry.deconnect";
    static final String KEYLOG_POOL_ADMIN                  = "log.pool.admin";
    static final String KEYLOG_POOL_CANTADMIN              = "log.pool.cant.admin";
    static final String KEYLOG_POOL_CANTDISTRIB            = "log.pool.cant.distrib";
    static final String KEYLOG_POOL_CANTSUPERVIS            = "log.pool.cant.supervis";
    static final String KEYLOG_POOL_DISPOSE                = "log.pool.dispose";
    static final String KEYLOG_POOL_NEW                    = "log.pool.new";
    /**
     * Key for a bad pool definition, logged under "log.pool.".
     */
    static final String KEYLOG_POOL_BAD_DEF                = "log.pool.bad.def";
    static final String KEYLOG_ENTRIES_NEW          = "log.pool.entries.new";
    static final String KEYLOG_EXCEPTION            = "log.exception";
    /**
     * The purge and stop-try keys use their own "log." subkeys rather than "log.pool.".
     */
    static final String KEYLOG_PURGE_ON_ERROR       = "log.purge.entries.on.error";
    static final String KEYLOG_STOP_TRY_OPEN        = "log.superv.stop.try.open";

    // Messages.
    static final String KEYMESS_CHANGE_LOGIN                        = "action.change.login";
    /**
     * Message keys mostly start with "error." for failures or "action." for operations. A few,
     * such as "no.server.message" and the "pool." keys, follow neither prefix.
     */
    static final String KEYMESS_ERR_ACTION_TOOLONG                  = "error.pool.action.too.long";
    static final String KEYMESS_ERR_ADM_CANT_LOCK                   = "error.adm.cant.lock";
    static final String KEYMESS_ERR_ADM_CANT_START                  = "error.adm.cant.start";
    /**
     * The value reads "error.adm.not.unpublished" although the constant is named ADM_UNPUBLISHED;
     * the bundle entry must use the value, not the name.
     */
    static final String KEYMESS_ERR_ADM_UNPUBLISHED                 = "error.adm.not.unpublished";    
    static final String KEYMESS_ERR_ADM_CANT_STOP                   = "error.adm.cant.stop";
    static final String KEYMESS_ERR_ADM_CANT_UNLOCK                 = "error.adm.cant.unlock";
    static final String KEYMESS_ERR_ALREADY_FLUSHADX                = "error.already.flush.adx";
    static final String KEYMESS_ERR_ALREADY_RESIGN                  = "error.already.resign.entry";
    static final String KEYMESS_ERR_CANT_DISTRIBUTE                 = "error.cant.distribute";
    /**
     * The three config-path keys cover a missing, a non-directory and a null configuration path.
     */
    static final String KEYMESS_ERR_CONFIGPATH_DOESNOT_EXIST        = "error.pool.configpath.doesnt.exist";
    static final String KEYMESS_ERR_CONFIGPATH_NOT_DIR              = "error.pool.configpath.not.dir";
    static final String KEYMESS_ERR_CONFIGPATH_NULL                 = "error.pool.configpath.null";
    static final String KEYMESS_ERR_CONNEXION_CLOSE                 = "error.entry.server.close.connection";
    static final String KEYMESS_ERR_DISTRIB_CANT_START              = "error.pool.distrib.cant.start";
    static final String KEYMESS_ERR_EXEC_UNCACHED                   = "error.pool.exec.uncached";
    /**
     * These two keys report a server program that returned no result or an unexpected result code.
     */
    static final String KEYMESS_ERR_INVALID_NO_RESULT               = "error.pool.spgm.no.result";
    static final String KEYMESS_ERR_INVALID_RESULT_CODE             = "error.pool.spgm.result.code";
    static final String KEYMESS_ERR_NO_ANONYMOUS_REQUEST            = "error.pool.no.anonymous.request";
    static final String KEYMESS_ERR_NO_ENTRIES                      = "error.pool.entries.noentries";
    static final String KEYMESS_ERR_NO_MESSAGE_AVAILABLE            = "no.server.message";
    static final String KEYMESS_ERR_NO_NDRESULT                     = "error.no.ndresult";
    static final String KEYMESS_ERR_OPEN_WIN                        = "error.open.win";
    static final String KEYMESS_ERR_POOL_UNKNOWN_POOLALIAS          = "error.pool.unknown.poolalias";
    static final String KEYMESS_ERR_POOL_UNKNOWN_POOLID             = "error.pool.unknown.poolid";
    /**
     * CPoolSequence.startPoolThread reads this message with the sequence id as its only argument
     * when the thread cannot be started.
     */
    static final String KEYMESS_ERR_SEQUENCE_CANT_START             = "error.pool.sequence.cant.start";
    static final String KEYMESS_ERR_SUPERV_CANT_START               = "error.pool.superv.cant.start";
    static final String KEYMESS_ERR_UNAVAILABLE                     = "error.pool.entries.unavailable";
    static final String KEYMESS_ERR_UNPUBLISHED                     = "error.pool.entries.unpublished";
    static final String KEYMESS_ERR_UNKNOWN_REQUEST                 = "error.pool.distrib.unknown.request";
    static final String KEYMESS_SGBD_CLOSED                         = "error.sgbd.closed";
    static final String KEYMESS_FLUSH_ADX                           = "action.flush.adx";
    static final String KEYMESS_FOUND_ENTRY                         = "pool.found.entry";
    static final String KEYMESS_RECUP_HORDAT                        = "action.recup.hordat";
    static final String KEYMESS_RESULT_ADM                          = "result.adm";
    /**
     * Three variants of the stop-try-open message share one stem and differ by a numeric suffix.
     * The log key with the same meaning is KEYLOG_STOP_TRY_OPEN, under "log.superv.".
     */
    static final String KEYMESS_STOP_TRY_OPEN                       = "pool.superv.stop.try.open";
    static final String KEYMESS_STOP_TRY_OPEN2                      = "pool.superv.stop.try.open.2";
    static final String KEYMESS_STOP_TRY_OPEN3                      = "pool.superv.stop.try.open.3";
    /**
     * The value spells "deconnect" even though the constant's name says DOCONNECT.
     */
    static final String KEYMESS_ERR_DOCONNECT_BY_SERVER         = "error.deconnect.by.server";
    static final String KEYMESS_ERR_ALIAS_DOUBLE                = "error.alias.double";
    // Messages specifiques au Pool
    static final String KEYMESS_CANT_START_EXECUTOR          = "error.cant.start.executor";
    static final String KEYMESS_CANT_OPEN_LOGGER             = "error.cant.open.logger";

    /**
     * The bundle base name is the CIxvodexPool class name, so the resource files are looked up
     * under that name, not under CPoolResources.
     */
    static final String RES_ID_12 = "com.ixvodex.x3.comm.client.ixvodex.pool.CIxvodexPool";

    /**
     * Only classes in this package can create it; aLang selects the language variant of the
     * bundle.
     */
    CPoolResources(String aLang) {
        // The fixed bundle base name is passed up, so every instance reads the same resource
        // family and differs only by language.
        super(RES_ID_12, aLang);
    }
}
