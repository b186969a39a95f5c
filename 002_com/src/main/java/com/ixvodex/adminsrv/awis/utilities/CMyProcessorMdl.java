/*
 * Runs the base mdl processing over a directory in a check mode that continues past per-parameter
 * failures. The constructor gives the base class the configuration from the CAdminManagerConfig
 * manager. addUnprocessed swallows exceptions from the base version, counting and printing each
 * one. checkProcessMdls resets the count, runs processMdls, and prints the result and the final
 * count.
 */
package com.ixvodex.adminsrv.awis.utilities;

import com.ixvodex.adminsrv.awis.main.CAdminManagerConfig;
import com.ixvodex.adminsrv.commons.CAdminContext;
import com.ixvodex.adminsrv.commons.CAdminProcessorMdl;
import com.ixvodex.util.CXFileDir;

class CMyProcessorMdl extends CAdminProcessorMdl
{
	/**
	 * Holds the number of addUnprocessed failures in the current checkProcessMdls run.
	 */
	private int pNbUnprocessed=0;
    public CMyProcessorMdl(CAdminContext aEnv)throws Exception
    {
        super(
                aEnv, 
                ((CAdminManagerConfig)aEnv.getListOfManager().getManager(CAdminManagerConfig.class)).getConfig(false));
    }
	protected void addUnprocessed(String aParam, String aSourceName) throws Exception
	{
		// Each exception is numbered and printed instead of propagated; for example, the third
		// failure prints "(3) =>" followed by its message.
		try { super.addUnprocessed(aParam, aSourceName);}
		catch(Exception e)
		{
		    pNbUnprocessed++;
		    System.out.println("("+pNbUnprocessed+") =>"+e.getMessage());
		}
	}
	//------------------------------------------------------------------------------------
	public boolean checkProcessMdls(CXFileDir aDir) throws Exception
    {
		// The counter is reset first so the printed total covers only this run.
		pNbUnprocessed = 0;
		boolean wResult = super.processMdls(aDir);
	    System.out.println("Result="+wResult);
	    System.out.println("Nb unprocessed params="+pNbUnprocessed);
        return wResult;
    }
}
