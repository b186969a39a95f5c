package com.ixvodex.x3.comm.client.sadfsq;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3.comm.util.CCommException;

public class CSadFsqFile implements ITraceDescriber {
	private static final String LIB_CANONICAL="canonical";
	private static final String LIB_ID="id";
	
	private String NODEF="";
	private String pAdxFolder=NODEF;  //! le suffixe de cadre
	private String pAdxServer=NODEF;  //!  le host du serveur
	private String pAdxVol=NODEF;     //! le volume de cadre
	private String pFileExt=NODEF;    //! donne l'extension du nom de fichier
	private String pFileName=NODEF;   //!	donne le nom du fichier
	private String pFilePath=NODEF;    //!	donne le chemin du fichier / Path
	private String pFileDescriber =NODEF; //! une string décrivant le fichier
	static final String CANONICAL_SEPARATOR=",";

	/**
	 * A null describer throws in isCanonicalDescriber before any parsing. Any comma at all selects
	 * the canonical parser, so a plain path containing a comma is parsed as parts.
	 */
	public CSadFsqFile(String aFileDescriber) throws CCommException {
		if (isCanonicalDescriber(aFileDescriber))
			initWithCanonicalDescriber(aFileDescriber);
		else 
			initWithPathDescriber(aFileDescriber);
		setFileDescriber(aFileDescriber);
		
	}

	/**
	 * Parses a comma separated describer : path,name,ext[,folder[,vol[,server]]]
	 * @param aFileDescriber the canonical describer
	 * @throws CCommException if the describer is null, empty, has no path or a wrong number of parts
	 */
	private void initWithCanonicalDescriber(String aFileDescriber) throws CCommException {
		if (aFileDescriber==null)
			throw new CCommException(34, "canonical describer is null.");
		int wMax = aFileDescriber.length();
		if (wMax==0)
			throw new CCommException(34, "canonical describer is empty.");
		// Part 0 is the path, so a leading comma would leave the path empty.
		if (aFileDescriber.charAt(0)== ',')
			throw new CCommException(34, "no path in canonical describer.");
		int wPartIdx=0;  //index des différentes parties de la chaine descriptive ( path, name , ext, ...)
		int wPos=0;
		int wNext=0;
		// A trailing comma adds no part, because the loop stops once wPos reaches the end: "p,n,"
		// sets only path and name (wPartIdx=2), and "p," ends with wPartIdx=1 and throws.
		while (wPos < wMax) {
			wNext=aFileDescriber.indexOf(',', wPos);
			if (wNext!=-1) {
				wPartIdx=setPart(wPartIdx, aFileDescriber.substring(wPos, wNext));
				wPos=wNext+1;
			} else {
				wPartIdx=setPart(wPartIdx, aFileDescriber.substring(wPos));
				wPos=wMax;
			}
		}
		// wPartIdx is the count of parts set, so this rejects fewer than two.
		if (wPartIdx<2)
			throw  new CCommException(34, "canonical describer must have 3 parts");
	}

	/**
	 * Empty parts are stored as null, not "". Returns the index of the next part, and a seventh
	 * part throws.
	 */
	private int setPart(int aPartIdx, String aValue) throws CCommException {
		if (aValue!=null) {
			if (aValue.length()==0)
				aValue=null;
		}
		switch(aPartIdx) {
		case 0 : setFilePath(aValue); break;
		// setFileName splits at the first dot and may set the extension. Part 2, when present,
		// then overwrites it: "p,a.b,c" gives name a, ext c; "p,a.b" keeps ext b; "p,a.b,,x" sets
		// ext back to null.
		case 1 : setFileName(aValue); break;
		case 2 : setFileExt(aValue); break;
		case 3 :  pAdxFolder=aValue; break;
		case 4 :  pAdxVol=aValue; break;
		case 5 :  pAdxServer=aValue; break;
		default:
			throw  new CCommException(34, "too many parts in canonical describer (max 6).");
		}
		return (aPartIdx+1);
	}

	/**
	 * Folder, volume and server are left at NODEF here. With no separator the path is null and the
	 * whole string is the name.
	 */
	private void initWithPathDescriber(String aFileDescriber) {
		int wPosSeparator = getPosOfLastSeparator(aFileDescriber);
		pFilePath=wPosSeparator>-1? aFileDescriber.substring(0, wPosSeparator).replace('\\', '/'):null;
		pFileName=wPosSeparator>-1? aFileDescriber.substring(wPosSeparator+1):aFileDescriber;
		// Unlike setFileName, this splits at the last dot: "arch.tar.gz" gives name "arch.tar",
		// ext "gz". A trailing dot gives an empty, non-null extension.
		wPosSeparator =pFileName.lastIndexOf('.');
		pFileExt = wPosSeparator>-1? pFileName.substring(wPosSeparator+1):null;
		pFileName = wPosSeparator>-1? pFileName.substring(0, wPosSeparator):pFileName;

	}

	private boolean isCanonicalDescriber(String aFileDescriber) throws CCommException {
		if (aFileDescriber==null)
			throw  new CCommException(34, "file describer can't be null.");
		return (aFileDescriber.indexOf(',')>-1);
	}

	/**
	 * @param aX3Folder : the X3 FolderName eg 'SEED' 
	 * @param aFilePath : can be null
	 * @param aFileName : the X3 FileName eg 'MYFILE'
	 * @param aFileExt : the file extension
	 */
	public CSadFsqFile(String aX3Folder, String aFilePath, String aFileName, String aFileExt) {
		// Empty or null arguments become NODEF here, whereas the canonical parser stores null. The
		// folder also gets backslashes turned into slashes.
		pAdxFolder=validPath(aX3Folder);
		pFilePath=validPath(aFilePath);
		pFileName=validInfo(aFileName);
		pFileExt=validInfo(aFileExt);
	}

	/**
	* Add CSadFsqFile descriptor in a CTraceBuffer which is set in aTB
	* @param aTB CTraceBuffer in which the descriptor has to be added
	* @return the same CTraceBuffer in argument added or not
	*/
	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		aTB.appendDescr("canonical", new String[] { buildFileDescr() });
		aTB.appendDescr(LIB_ID,new String[] { getFileName() });
		return aTB;
	}

	String buildFileDescr() {
		//			@folder.path/filename$ext
		StringBuilder wSB=new StringBuilder(128);
		//ex !fields.C:\X3Repositories\sales\data/NOM18.txt
		if (hasFilePath() && pFilePath.startsWith("!")) { 
			if (pAdxServer!=null && pAdxServer.length()!=0)
				wSB.append(pAdxServer);
			wSB.append('@');
		} else {
			wSB.append('@');
			if (pAdxFolder!=null && pAdxFolder.length()>0)
				wSB.append(pAdxFolder).append('.');
		}
		if (hasFilePath())	{
			String wFilePath=pFilePath;
			if (pFilePath.startsWith("!"))
				wFilePath=wFilePath.substring(1);
			wSB.append(wFilePath);
		}
		// The builder always holds at least '@', so charAt is in range. The slash is added only
		// when the path does not already end with one.
		if (wSB.charAt(wSB.length()-1) != '/') 
			wSB.append('/');
		if (hasFileName()) 	wSB.append(pFileName);
		// This tests for null only, so an empty extension still appends a bare '$' or '.'. Without
		// a name the extension follows a dot instead of '$'.
		if (pFileExt!=null) {
			wSB.append(hasFileName()?'$':'.').append(pFileExt);
		}
		return wSB.toString();
	}

	public String getFileExt() {
		return pFileExt;
	}

	public String getFileName() {
		return pFileName;
	}

	/**
	 * StringBuilder.append(null) writes the text "null", so a null name appears that way.
	 */
	public String getFileNameExt() {
		StringBuilder wSB=new StringBuilder();
		wSB.append(getFileName());
		if (hasFileExt())
			wSB.append('.').append(getFileExt());
		return wSB.toString();
	}

	public String getFilePath() {
		return pFilePath;
	}
	
	public String getAdxServer() {
		return this.pAdxServer;
	}

	public String getAdxVol() {
		return this.pAdxVol;
	}

	public String getCanonicalPath() {
		return buildFileDescr();
	}

	/**
	 * A backslash anywhere wins over a later '/': '/' is searched only when the string has no
	 * backslash.
	 */
	private int getPosOfLastSeparator(String aFileFullPath) {
		int wPos=aFileFullPath.lastIndexOf('\\');
		if (wPos==-1) wPos=aFileFullPath.lastIndexOf('/');
		return wPos;
	}

	public String getAdxFolder() {
		return pAdxFolder;
	}

	public boolean hasFileDescriber() {
		return (pFileDescriber!=null && pFileDescriber.length()>0);
	}

	public String getFileDescriber() {
		return pFileDescriber;
	}

	private void setFileDescriber(String aFileDescriber) {
		pFileDescriber=aFileDescriber;
	}

	public String getX3Folder() {
		return getAdxFolder();
	}

	public boolean hasAdxFolder() {
		return (pAdxFolder!=null && pAdxFolder.length()>0);
	}

	public boolean hasFileExt() {
		return (pFileExt!=null && pFileExt.length()>0);
	}

	public boolean hasFileName() {
		return (pFileName!=null && pFileName.length()>0);
	}

	public boolean hasFilePath() {
		return (pFilePath!=null && pFilePath.length()>0);
	}

	/**
	* 	Set the aFilePath to the LocalFileDescriptor
	* 	@param aFilePath the path to set
	*/
	public void setFilePath(String aFilePath) {
		if (aFilePath!=null)
			aFilePath=aFilePath.replace('\\', '/');
		pFilePath=aFilePath;
	}

	/**
	* 	Set the aAdxFolder to the AdxFileDescriptor
	* 	@param aAdxFolder the X3 folder to set
	*/
	public void setAdxFolder(String aAdxFolder) {
		pAdxFolder=aAdxFolder;
	}

	/**
	* 	Set the aFileName to the LocalFileDescriptor
	* 	@param aFileName the name to set
	*/
	public void setFileName(String aFileName) {
		// Splits at the first dot, so "a.b.c" gives name a, ext "b.c". Without a dot, the current
		// extension is left unchanged.
		int wPosDot=aFileName!=null? aFileName.indexOf('.'):-1;
		if (wPosDot>-1)  {
			pFileName=aFileName.substring(0, wPosDot);
			setFileExt(aFileName.substring(wPosDot+1));
		} else
			pFileName=aFileName;
	}

	/**
	* 	Set the aFileExt to the LocalFileDescriptor
	* 	@param aFileExt the ext to set
	*/
	public void setFileExt(String aFileExt) {
		// Stored as given; no leading dot is stripped.
		pFileExt=aFileExt;
	}

	/**
	* 	@return a string which shows the description of the file
	*/
	public String toStringDescr() { 
		StringBuilder wSB=new StringBuilder(64);
		if(hasFileDescriber()) {
			CStringFacilities.addInStringDescr(wSB, "Describer", getFileDescriber());
			wSB.append(" => ");
			CStringFacilities.addInStringDescr(wSB, "Cannonical", buildFileDescr());
		} else {
			CStringFacilities.addInStringDescr(wSB, "Folder", pAdxFolder);
			CStringFacilities.addInStringDescr(wSB, "FilePath", pFilePath);
			CStringFacilities.addInStringDescr(wSB, "FileName", pFileName);
			CStringFacilities.addInStringDescr(wSB, "FileExt", pFileExt);
			wSB.append(" => ");
			CStringFacilities.addInStringDescr(wSB, "Cannonical", buildFileDescr());
		}
		return wSB.toString();
	}

	private String validInfo(String aInfo) {
		return (aInfo!=null && aInfo.length()>0)?aInfo:NODEF;
	}

	private String validPath(String aPath) {
		aPath=validInfo(aPath);
		// This identity comparison holds only because validInfo returns this same NODEF instance.
		return aPath!=NODEF?aPath.replace('\\', '/'):aPath;
	}


}
