package com.ixvodex.x3web.cache;

/**
 * The path of a single file: the CPath folder path followed by name '.' suffix.
 */
public class CFilePath extends CPath {
	private String pFileName;
	private int pFileExt;

	/**
	 * @param aType
	 *            X3Type of the file
	 * @param aFileExt
	 *            X3Ext of the file
	 * @param aFileName
	 *            name of the file
	 */
	public CFilePath(CCacheCli aCache, int aType, int aFileExt, String aFileName) {
		super(aCache, aType, aFileExt);
		pFileName = aFileName;
		pFileExt = aFileExt;
	}

	/**
	 * @param aType
	 *            X3Type of the file
	 * @param aFileExt
	 *            X3Ext of the file
	 * @param aFileName
	 *            name of the file
	 * @param aLanguage
	 *            language for the file
	 */
	public CFilePath(
		CCacheCli aCache,
		int aType,
		int aFileExt,
		String aFileName,
		String aLanguage) {
		super(aCache, aType, aFileExt, aLanguage);
		pFileName = aFileName;
		pFileExt = aFileExt;
	}

	/**
	 * @param aCacheFile
	 */
	public CFilePath(CCacheCli aCache, CCacheFile aCacheFile) {
		// The folder part comes from the file itself. The name is its id.
		super(aCache, aCacheFile.getCacheFolder());
		pFileName = aCacheFile.getId();
		pFileExt = aCacheFile.getExt();
	}

	/**
	 * @param aSB
	 * @return complete path of the file in CCacheCli
	 * @see com.ixvodex.x3web.cache.CPath#addFullPathInSB(java.lang.StringBuilder)
	 */
	public StringBuilder addFullPathInSB(StringBuilder aSB) {
		super.addFullPathInSB(aSB);
		// The suffix always comes from the ext, so the name must not carry one. For example, id
		// "home" gives folder path + "home." + suffix.
		aSB.append(pFileName);
		aSB.append('.');
		aSB.append(CCacheCli.extensionToSuffix(pFileExt));
		return aSB;
	}

	/**
	 * @return complete path of the file in CCacheCli
	 * @see com.ixvodex.x3web.cache.CPath#fullPath()
	 */
	public String fullPath() {
		StringBuilder wSB = new StringBuilder(128);
		addFullPathInSB(wSB);
		return wSB.toString();
	}

	public String url() {
		StringBuilder wSB = new StringBuilder(128);
		super.addUrlInSB(wSB);
		wSB.append(pFileName);
		wSB.append('.');

		wSB.append(CCacheCli.extensionToSuffix(pFileExt));
		// Backslashes become slashes across the whole string, including the folder part.
		return wSB.toString().replace('\\', '/');
	}
}
