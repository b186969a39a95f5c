package com.ixvodex.adminsrv.awis.cfg.apache;

import com.ixvodex.adminsrv.awis.main.CAdminConfigAwis;
import com.ixvodex.adminsrv.awis.main.CAdminConfigAwisInstall;
import com.ixvodex.adminsrv.awis.main.CAdminManagerConfig;
import com.ixvodex.adminsrv.commons.CAdminContext;
import com.ixvodex.adminsrv.repository.IHttpPortListBuilder;
import com.ixvodex.util.CXFileDir;

import java.util.List;

/**
 * Factory to build processor httpd by correct version
 */
public class CAdminProcessorConfFactory {
	/**
	 * get the awis install config (which handle apache installation)
	 * @param aContext - admin context
	 * @return awis install config
	 * @throws Exception on error
	 */
	static CAdminConfigAwisInstall getConfigAwisInstall(CAdminContext aContext) throws Exception {
		// The install config comes from the config manager registered in the context under
		// CAdminManagerConfig.
		CAdminManagerConfig wConfigMgr = (CAdminManagerConfig) aContext.getListOfManager().getManager(CAdminManagerConfig.class);
		return (CAdminConfigAwisInstall) wConfigMgr.getConfigInstall(false);

	}

	/**
	 * add an IHttpPortListBuilder in list
	 * @param aContext - admin context
	 * @param aList - List to add in
	 * @throws Exception on error
	 */
	public static void addHttpPortListBuilderInList(CAdminContext aContext, List<IHttpPortListBuilder> aList) throws Exception {
		CAdminConfigAwisInstall wConfigAwisInstall = getConfigAwisInstall(aContext);
		// Here the root comes from the install config, while the other builders take it from
		// aConfig.
		CXFileDir wDirInstall = new CXFileDir(wConfigAwisInstall.getApacheRoot());
		IHttpPortListBuilder wHttpPortListBuilder;
		// Only versions starting with "2.2" get the 22 processor; every other value, 1.3 and
		// unknown ones included, falls back to the 20 one without an error.
		if (CAdminApacheUtils.isApache22(wConfigAwisInstall.getApacheVersion())) {
			wHttpPortListBuilder = new CAdminProcessorConfHttpd22(aContext, wDirInstall);
		} else {
			wHttpPortListBuilder = new CAdminProcessorConfHttpd20(aContext, wDirInstall);
		}
		// Each call appends one more builder; the list is not checked for an existing one.
		aList.add(wHttpPortListBuilder);
	}

	/**
	 * get a new CAdminProcessorConfHttpd appropriate to apache vers
	 * @param aContext - admin context
	 * @return new ProcessorConfHttpd for apache Vers associated to aConfig
	 * @throws Exception on error
	 */
	public static IAdminProcessorConfHttpd newProcesorConfHttpd(CAdminContext aContext, CAdminConfigAwis aConfig) throws Exception {
		CXFileDir wDirInstall = aConfig.getApacheRootXFileDir();
		if (CAdminApacheUtils.isApache22(aConfig.getApacheVersion())) {
			return new CAdminProcessorConfHttpd22(aContext, wDirInstall);
		} else { return new CAdminProcessorConfHttpd20(aContext, wDirInstall); }
	}

	/**
	 * get a new CAdminProcessorConfSSL appropriate to apache vers
	 * @param aContext - admin context
	 * @return new ProcessorConfSSL for apache Vers associated to aConfig
	 * @throws Exception on error
	 */
	public static IAdminProcessorConfSSL newProcesorConfSSL(CAdminContext aContext, CAdminConfigAwis aConfig) throws Exception {
		CXFileDir wDirInstall = aConfig.getApacheRootXFileDir();
		if (CAdminApacheUtils.isApache22(aConfig.getApacheVersion())) {
			return new CAdminProcessorConfSSL22(aContext, wDirInstall);
		} else {
			return new CAdminProcessorConfSSL20(aContext, wDirInstall);
		}
	}

	/**
	 * get a new CAdminProcessorConfManual
	 * @param aContext - admin context
	 * @return new ProcessorConfManual
	 * @throws Exception on error
	 */
	public static IAdminProcessorConfManual newProcesorConfManual(CAdminContext aContext, CAdminConfigAwis aConfig) throws Exception {
		CXFileDir wDirInstall = aConfig.getApacheRootXFileDir();
		// The 22 manual processor is returned for every Apache version; aConfig only supplies the
		// root directory.
		return new CAdminProcessorConfManual22(aContext, wDirInstall);
	}
}
