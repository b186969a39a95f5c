/*
 * Holds the definition of an IIS virtual directory (virtual path, physical path, comment and
 * access flags) and turns all of it except the virtual path into script arguments. The manager
 * reads the virtual path on its own to build the full name, server + "/root" + virtual path.
 */
package com.ixvodex.adminsrv.awis.cfg.iis;

public class CAdminIIsVirtDir {
	
	/**
	 * The access values are distinct single bits, so they can be OR-ed together: ACCESS_READ |
	 * ACCESS_SCRIPT gives 513, which is passed to the script as the decimal string "513".
	 */
	public static final int ACCESS_EXECUTE = 4;
	public static final int ACCESS_READ = 1;
	public static final int ACCESS_SCRIPT = 512; //0x200
	public static final String COMMENT_DOC = "Ixvodex_awss_doc";
	
	public static final String COMMENT_WEBAPP = "Ixvodex_awss_webapp";
	
	/**
	 * Add one param in the string of params (internal use)
	 * @param aScriptParams - the string of params 
	 * @param aParam - the consistent param
	 * @return aScriptParams  
	 */
	private static StringBuffer addOneParamInSB(StringBuffer aScriptParams
			, String aParam) {
		// Each value is written as a leading space plus the value in double quotes, so "c:\my dir"
		// becomes the argument ` "c:\my dir"` and its spaces do not split it.
		aScriptParams.append(' ').append('"').append(aParam).append('"');
		return aScriptParams;
	}

	private int pAccess;
	private String pComment;
	private String pPath;
	private String pVirtPath;
	
	public CAdminIIsVirtDir(String aVirtPath, String aPath, String aComment, int aAccess) {
		pVirtPath = aVirtPath;
		pPath = aPath;
		pComment = aComment;
		pAccess = aAccess;
	}

	/**
	 * The order path, comment, access follows the host, action and name that the manager has
	 * already appended, so the script reads these values by position.
	 */
	public StringBuffer addParamsInSB(StringBuffer aSB) {
		addOneParamInSB(aSB, this.getPath());
		addOneParamInSB(aSB, this.getComment());
		addOneParamInSB(aSB, String.valueOf(this.getAccess()));
		return aSB;
	}
	
	public int getAccess() {
		return pAccess;
	}

	public String getComment() {
		return pComment;
	}

	public String getPath() {
		return pPath;
	}
	
	public String getVirtPath() {
		return pVirtPath;
	}

	public void setAccess(int aAccess) {
		pAccess = aAccess;
	}

	public void setComment(String aComment) {
		pComment = aComment;
	}

	public void setPath(String aPath) {
		pPath = aPath;
	}
}
