package com.ixvodex.x3.comm.client.sadfsq;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.x3.comm.util.CCommException;
import com.ixvodex.x3.comm.util.CCommReply;

import java.io.File;
import java.io.RandomAccessFile;

/**
 * Objectif : Voir ce qui revient dans la réponse d'une commande SADFSQ
 * Description :
 * 	  o Valeurs			: oui
 *    o Valeurs binaires: oui (en mémoire ou dans un fichier temporaire)
 *
 */
public class CSadfsqReply extends CCommReply implements IDescriber{
	
	/**
	 * Value kind reported by getValueKind whenever a temp file is set; kindValueToString maps it
	 * to FILE_LIB.
	 */
	public static final int FILE = 3;
	public static final String FILE_LIB = "file";
	static final String LIB_SADFSQERR = "sadfsqerr";

	static final String MESS_UNABLE_ADDBIN = "Unable to add bin value length [%d].";
	static final String MESS_UNABLE_WRITE = "Unable to write in file [%s].";
	static final String MESS_UNABLE_CREATE = "Unable to create emty file.";
	static final String MESS_TEMPFILE_NULL = "TempFile def is null.";

	/**
	 * getValueLength returns this whenever a temp file is set, even before anything has been
	 * appended.
	 */
	int pFileSize = -1;
	String pOrderLib;
	File pTempFile=null;	
	/**
	 * 0 means no error; hasSadfsqErr tests for non-zero.
	 */
	int pSadfsqErr; /*!< En cas d'erreur système, numéro de l'erreur sadfsq */
		
	/**
	 * Construction de la commande avec l'Ordre et son type de commande
	 * 
	 * @param aOrderId Id de l'ordre
	 * @param aOrderLib Libellé de l'ordre
	 * 
	 */
	public CSadfsqReply(int aOrderId, String aOrderLib){
		super(aOrderId, 1);
		pOrderLib = aOrderLib;
	}

	/**
	 * Ajoute information binaires au conteneur
	 * ou dans le fichier temporaire
	 * 
	 * @throws CCommException 
	 */
	@Override
	public void addBinValue(byte[] aAddedBuffer) throws CCommException{
		// When a temp file is set, the data goes only to disk and the in-memory container stays
		// unchanged.
		if( hasTempFile() ){
			try {
				appendFileData(pTempFile, aAddedBuffer, 0, aAddedBuffer.length );	
				pFileSize = Math.max(pFileSize, 0) + aAddedBuffer.length;
			} catch (Exception e) {
				// A null buffer is reported with length -1 in the message.
				String wMess=String.format(MESS_UNABLE_ADDBIN,Integer.valueOf(aAddedBuffer!=null?aAddedBuffer.length:-1));
				throw new CCommException(14,e,wMess);
			}
		}else{
			super.addBinValue( aAddedBuffer );
		}
	}
	/**
	 * Ajout les données binaires indiquées a un file existe
	 * @param aFileOut le fichier dans lequel on ecrit
	 * @param aBuffer tableaux contenant les données
	 * @param aOffset position de début dans les données
	 * @param aLen nombre d'octets a écrire
	 * @throws CCommException Exception
	 */
	private void appendFileData(File aFileOut, byte[] aBuffer, int aOffset, int aLen) throws CCommException {
		try{
			// Each call opens the file, appends at its current end and closes it. Mode "rw"
			// creates the file if it is missing.
			RandomAccessFile wRAF = new RandomAccessFile(aFileOut, "rw");
			wRAF.seek(wRAF.length());
			wRAF.write(aBuffer,aOffset,aLen);
			wRAF.close();
		}catch(Exception aE){
			throw new CCommException(14, aE.toString());
		}
	}
	
	/**
	 * Description du minimum en StringBuilder 
	 */
	@Override
	protected StringBuilder addDescrMiniInSB(StringBuilder aSB){
		super.addDescrMiniInSB(aSB);
		if( hasSadfsqErr() ){
			CStringFacilities.addInStringDescr(aSB, LIB_SADFSQERR, getSadfsqErr());
		}
		return aSB;
	}
	/**
	 * Description du minimun en TraceBuffer
	 */
	@Override
	protected CTraceBuffer addDescrMiniInTB(CTraceBuffer aTB){
		super.addDescrMiniInTB(aTB);
		if( hasSadfsqErr() ){
			aTB.appendDescr(LIB_SADFSQERR, getSadfsqErr());
		}
		return aTB;
	}
	/**
	 * Description de la totalité des valeurs en StringBuilder
	 * @throws CCommException 
	 */
	@Override
	protected StringBuilder addValueInfoInSB(StringBuilder aSB, boolean aWithContent, String aEncoding) throws CCommException {
		aSB = super.addValueInfoInSB(aSB,aWithContent,aEncoding);
		// With a temp file, the description shows the path rather than the content.
		if( hasValueFile() ){
			CStringFacilities.addInStringDescr(aSB, "File", getTempFile().getAbsolutePath());
		}
		return aSB;
	}

	/**
	 * Description de la totalité des valeurs en TraceBuffer
	 * @throws CCommException 
	 */
	@Override
	public CTraceBuffer addValueInfoInTB(CTraceBuffer aTB, boolean aWithContent, String aEncoding) throws CCommException {
		aTB = super.addValueInfoInTB(aTB,aWithContent,aEncoding);
		if( hasValueFile() ){
			aTB.appendDescr("File", new String[]{getTempFile().getAbsolutePath()});
		}
		return aTB;
	}

	
	/**
	 * Retourne la valeur demandée (GETVALUE) en string
	 * @return la valeur demandée ou NULL
	 * @throws CCommException 
	 */
	@Override
	public String getStrValue(String aEncoding) throws CCommException{
		// With a temp file, the returned "value" is its absolute path and aEncoding is ignored.
		if(hasValueFile()){
			return getTempFile().getAbsolutePath();
		}
		return super.getStrValue(aEncoding);
	}
	
	/**
	 * type de valeur FILE
	 */
	@Override
	public int getValueKind(){
		if(hasValueFile()){
			return FILE;
		}	
		return super.getValueKind();
	}
	/**
	 * Taille du fichier temporaire s'il existe
	 */
	@Override
	public int getValueLength() {
		if( hasValueFile() ){
			return pFileSize;
		}
		return super.getValueLength();
	}
	
	/**
	 * 
	 * @return Retourne le fichier temporaire (stockage des données retournées) 
	 */
	public File getTempFile(){
		return pTempFile;		
	}
	/**
	 * Indique si l'objet possède un fichier temporaire
	 * 
	 * @return true si fichier temporaire
	 */
	public boolean hasTempFile(){
		return pTempFile!=null;
	}
	/**
	 * prise en compte d'un fichier temporaire de travail
	 * @param aTempFile
	 */
	void setTempFile(File aTempFile){
		pTempFile = aTempFile;
	}

	/**
	 * Préciser si l'objet possède une valeur 
	 * @return true si des valeurs existent
	 */
	@Override
	public boolean hasValue(){
		// True as soon as a temp file is set, even if nothing was written to it.
		return super.hasValue()||hasValueFile();
	}
		
	public boolean hasValueFile(){
		return hasTempFile();
	}
	
	@Override
	public String kindValueToString(int aKind){
		switch (aKind) {
		case FILE: return FILE_LIB;
		}
		return super.kindValueToString(aKind);
	}

	/**
	 * Crée le fichier temporaire vide s'il n'existe pas encore
	 * 
	 * @return true si le fichier a été créé
	 * 
	 */
	boolean newEmptyFile() throws CCommException {
		boolean wCreated = false;
		// Without a temp file nothing happens. An existing file is left as it is, not truncated,
		// and the method returns false.
		if( hasTempFile() ){
			try {
				if( !getTempFile().exists() ){
					wCreated = getTempFile().createNewFile();
				}
			} catch (Exception e) {
				String wMess=MESS_UNABLE_CREATE + " "  + e.getLocalizedMessage();
				throw new CCommException(14,wMess);
			}
		}
		return wCreated;
	}
	/**
	 *  retourne le libellé de la requête
	 * @return le libellé de la commande
	 */
	public String orderToString() {
		return pOrderLib;
	}
	/**
	 * récupère une erreur systeme
	 * @param aSadfsqErr la valeur de l'erreur
	 */
	void setSadfsqErr(int aSadfsqErr){
		pSadfsqErr = aSadfsqErr;
	}
	/**
	 * retourne l'erreur système
	 * 
	 * @return l'erreur sadfsq ==0, pas d'erreur
	 */
	public int getSadfsqErr(){
		return pSadfsqErr;
	}
	/**
	 * indique si une erreur SADFSQ est reçue
	 * @return true si une erreur
	 */
	public boolean hasSadfsqErr(){
		return getSadfsqErr()!=0;
	}
	
}
