/*
 * Holds the keys that pool code passes to the message lookup, and builds that lookup for one
 * language. Callers such as throwConfigException and throwStartException fetch text with
 * getPoolResources().getMessage, giving a key from here and one argument to fill into the message.
 * The keys fall into three groups: labels for traces, texts for logs, and error messages wrapped
 * in CCommException.
 */
package com.ixvodex.x3.comm.client.sadfsq.pool;

import com.ixvodex.util.CResources;

public class CPoolResources extends CResources{
	
	
	
	/*___ Key labels for trace __________________________________________________________*/
	static final String KEYLABEL_ACTION_START				="adm.start";
	static final String KEYLABEL_ACTION_STOP				="adm.stop";
	/**
	 * Each constant is a key into the resource bundle, not the displayed text, so a new state
	 * needs both a key here and an entry in the bundle.
	 */
	static final String KEYLABEL_STATE_CREATED				="state.created";
	static final String KEYLABEL_STATE_DELETED				="state.deleted";
	static final String KEYLABEL_STATE_STARTED				="state.started";
	static final String KEYLABEL_STATE_STARTING				="state.starting";
	static final String KEYLABEL_STATE_STOPING				="state.stoping";
	static final String KEYLABEL_STATE_STOPPED				="state.stopped";
	static final String KEYLABEL_STATE_UNAVAILABLE			="state.unavailable"; 

	static final String KEYLABEL_STATE_UPDATED			="state.updated";
	
	static final String KEYLABEL_XXX						="sdfgsdgfs"; 
	
	/*___ Keys for logs ______________________________________________________________*/
	static final String KEYLOG_CLOSE_BY_SERVER		="log.entry.closed.by.server";
	static final String KEYLOG_CONNECT				="log.entry.connect";
	static final String KEYLOG_CANT_CONNECT			="log.entry.cant.connect";
	static final String KEYLOG_DECONNECT 			="log.entry.deconnect";
	static final String KEYLOG_CANT_DECONNECT 		="log.entry.cant.deconnect";

	
	static final String KEYLOG_POOL_NEW				="log.pool.new";
	static final String KEYLOG_POOL_DISPOSE			="log.pool.dispose";
	static final String KEYLOG_POOL_CANTSUPERVIS	="log.pool.cant.supervis";
	static final String KEYLOG_POOL_CANTDISTRIB		="log.pool.cant.distrib";

	static final String KEYLOG_PURGE_ON_ERROR		="log.purge.entries.on.error";
	
	static final String KEYLOG_STOP_TRY_OPEN		= "log.superv.stop.try.open";

	/**
	 * throwConfigException raises these as CCommException code 54, and throwStartException raises
	 * them as code 53.
	 */
	static final String KEYMESS_ERR_NO_ENTRIES		="error.pool.entries.noentries";
	static final String KEYMESS_ERR_UNAVAILABLE		="error.pool.entries.unavailable";
	static final String KEYMESS_ERR_NO_MESSAGE_AVAILABLE		="no.server.message";
	static final String KEYMESS_ERR_CONNEXION_CLOSE		="error.entry.server.close.connection";
	
	static final String KEYMESS_ERR_POOL_UNKNOWN_POOLID		="error.pool.unknown.poolid";
	
	/**
	 * The three variants differ only by suffix, so each one needs its own entry in the bundle.
	 */
	static final String KEYMESS_STOP_TRY_OPEN				= "pool.superv.stop.try.open";
	static final String KEYMESS_STOP_TRY_OPEN2				= "pool.superv.stop.try.open.2";
	static final String KEYMESS_STOP_TRY_OPEN3				= "pool.superv.stop.try.open.3";
	
	static final String KEYMESS_ERR_ACTION_TOOLONG	="error.pool.action.too.long";
	static final String KEYMESS_ERR_ADM_CANT_START	="error.adm.cant.start";
	static final String KEYMESS_ERR_ADM_CANT_STOP	="error.adm.cant.stop";
	static final String KEYMESS_ERR_ADM_CANT_LOCK	="error.adm.cant.lock";
	
	static final String KEYMESS_ERR_EXEC_UNCACHED	="error.pool.exec.uncached";
	
	static final String KEYMESS_ERR_SUPERV_CANT_START	="error.pool.superv.cant.start";
	static final String KEYMESS_ERR_SEQUENCE_CANT_START	="error.pool.sequence.cant.start";
	static final String KEYMESS_ERR_DISTRIB_CANT_START	="error.pool.distrib.cant.start";

	static final String KEYMESS_ERR_CANT_DISTRIBUTE	="error.cant.distribute";


	/**
	 * The bundle id passed to the base class is the pool class's qualified name, not this class's
	 * own.
	 */
	static final String RES_ID_12					="com.ixvodex.x3.comm.client.sadfsq.pool.CSadfsqPool";
	static final String KEYMESS_RESULT_ADM			="result.adm";
	
	
	
	/**
	 * The constructor is package-private, so only code in this package can build the lookup, one
	 * per language given by aLang.
	 */
	CPoolResources(String aLang){
		super(RES_ID_12, aLang);
	}
	

}
