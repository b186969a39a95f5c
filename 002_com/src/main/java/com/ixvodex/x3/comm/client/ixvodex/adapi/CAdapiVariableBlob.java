package com.ixvodex.x3.comm.client.ixvodex.adapi;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3.comm.client.ixvodex.adapi.client.IAdapiClient;
import com.ixvodex.x3.comm.protocol.CBlob;
import com.ixvodex.x3.comm.protocol.CStructResu;

/**
 * Blob variable whose browser value is a URL built from pUrl, not the blob content.
 */
public abstract class CAdapiVariableBlob	extends CAdapiVariable	implements Cloneable
{

	//Paramètres des méthodes
	static final String	LIB_BLOBSIZE									= "BlobSize";
	static final String LIB_HASBLOBVALUE					= "hasValueBlob";
	static final String LIB_MAXSIZE								= "MaxSize";
	static final String	LIB_METHOD_CONTROLBLOBSIZE		= "controlBlobSize";
	static final String	LIB_METHOD_GETBLOB						= "getBlob";
	static final String	LIB_URL										= "Url";
	static final String LIB_VALUESIZE							= "ValueZize";

	//Id Blob Service
	static final String	SVC_BLOB_ID	= "Blob.svc"; //$NON-NLS-1$
	/**
	 * Deep-cloned in clone() when present, so the copy does not share it.
	 */
	CStructResu	pIndirection		= null;
	String pUrl;				//Url partiel du BLOB (sans les paramètres d'invocation)



	public CAdapiVariableBlob(ITracer aTracer, CAdapiRecord aAdapiRecord, int aEntityIndexBaseOne, String aVarName, int aVariableType, String aID, int aTdo, int aSize, CAdapiFormat aFormat, int aEntityState, String aUrl)
	{
		super(aTracer, aAdapiRecord, aEntityIndexBaseOne, aVarName,  aVariableType, aID, aTdo, aSize, aFormat, aEntityState);
		pUrl = aUrl;
	}

	public StringBuilder addDescrInSB(StringBuilder aSB){
		super.addDescrInSB(aSB);
		CStringFacilities.addInStringDescr(aSB, LIB_URL, pUrl);
		return aSB;
	}

	//====Méthodes de l'interface ITraceDescriber (pour tracer avec CTraceBuffer)====
	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB){
		super.addDescrInTB(aTB);
		aTB.appendDescr(LIB_URL, pUrl);
		return aTB;
	}


	/**
	 * pUrl must already carry a query string, since every parameter here is appended with '&'.
	 */
	protected String buildFullUrl(){
		StringBuilder	wSB = new StringBuilder(128);
		//Url name part
		wSB.append(pUrl);
		//Url value part
		wSB.append('&');
		wSB.append("xACTION").append('=').append("GETBLOB");
		wSB.append('&');
		wSB.append("xADXID").append('=').append(getAdxId());
		wSB.append('&');
		// The current time makes successive URLs normally differ.
		wSB.append("xTICKS").append('=').append(System.currentTimeMillis());
		IAdapiClient wClientt = getAdapiClient();
		// The session id parameter is added only when an Adapi client is available.
		if (wClientt != null){
			String wUuid = wClientt.getUuid();
			wSB.append('&');
			wSB.append("x3.hsid").append('=').append(wUuid);		
		}
		return wSB.toString();	
	}


	@Override
	public Object clone()
	{
		// Whatever the subclass, the copy is always a CAdapiVariableIMG.
		CAdapiVariableIMG wVariable = new CAdapiVariableIMG( pTracer, pAdapiRecord, pEntityIndexBaseOne, pName, pId 
				, pDataType, pSize, pFormat, pEntityState, pUrl);
		wVariable.setMustBeFormated(mustBeFormated());
		
		if (pIndirection != null){
			wVariable.pIndirection = (CStructResu) pIndirection.clone();
		}

		cloneValues(wVariable);
		return wVariable;
	}


	/**
	 *  Contrôle que la taille du BLOB ne dépasse pas la taille maximale autorisée pour la variable.
	 *  
	 * */
	void controlBlobSize(CBlob	aBlob) throws CAdapiException
	{
		//Calcul du nombre d'octets max tels que défini pour le Blob (1024 x 2^taille), moins 4 octets pour la taille
		double wMaxSize = 1024.0 * Math.pow(2.0, pSize) - 4.0;
		// Worked value: pSize 3 gives 1024 * 8 - 4 = 8188 bytes. The double arithmetic avoids int
		// overflow for large sizes.
		if (pTracer.traceLevelFilter(9))
		{
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_CONTROLBLOBSIZE);
			wTB.appendDescr(LIB_BLOBSIZE, pSize);
			wTB.appendDescr(LIB_MAXSIZE, wMaxSize);
			wTB.appendDescr(LIB_VALUESIZE, aBlob.size());
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		// A blob exactly at the limit is accepted. A larger one raises error 61 with the sizes in
		// the message.
		if (aBlob.size() > wMaxSize)
		{
			String wStrValSize = String.valueOf(aBlob.size());
			String wId = getEntityId();
			String wStrMaxSize = String.valueOf(wMaxSize);
			String wStrBlobSize = String.valueOf(pSize);
			String wMess = getAdapiClient().getAdapiResources().getMessage("error.upload.blob",wStrValSize, wId, wStrMaxSize, wStrBlobSize);
			throw new CAdapiException(CAdapiException.CANT_MAJ_BLOB_TOO_BIG , wMess);
		}
	}

	public abstract CAdapiBlob getBlob() ;

	/**
	 * Each call builds a new URL with a fresh timestamp.
	 */
	public String getBrowserValue()
	{
		return buildFullUrl();
	}

	/**
	 * Without a server value there is no blob, so the result is false.
	 */
	public boolean hasValueBlob(){
		if (pServerValue != null){
			return pServerValue.hasBlobValue();
		}
		else{
			return false;			
		}
	}

	/**
	 * Pose le flux de valeurs tels que renvoyée dans l'objet CStreamIo par le navigateur.
	 * <p>
	 * Aucun formatage n'est appliqué
	 * @param aBuffer : le flux de données renvoyé par le navigateur .
	 * @throws CAdapiException: en cas de valeur trop grande
	 */
	public void setBrowserUnformatedValue(byte[]	aBuffer) throws CAdapiException
	{
		// Raw bytes go through the CStructResu overload, so the size check still applies.
		setBrowserUnformatedValue(new CStructResu(pTracer, CStructResu.X3TYP_BLOB,	aBuffer));
	}



	/**
	 * Pose le flux de valeurs tels que renvoyée dans l'objet CStreamIo par le navigateur.
	 * <p>
	 * Aucun formatage n'est appliqué
	 * @param aBrowserValue : le flux de données renvoyé par le navigateur .
	 * @throws CAdapiException: en cas de valeur trop grande
	 */
	@Override
	public void setBrowserUnformatedValue(CStructResu	aBrowserValue) throws CAdapiException
	{
		// The size is checked before storing, so an oversized value never reaches the parent.
		controlBlobSize(aBrowserValue.geBlobValue());
		super.setBrowserUnformatedValue(aBrowserValue);
	}



	public String toStringDescr(){
		return addDescrInSB(new StringBuilder(64)).toString();
	}





	/**
	 * Renvoie la valeur sans modification car unFormatData() n'est pas implémenté pour CAdapiVariableBlob
	 * 
	 * @throws CAdapiException: ne lève jamais d'exception
	 */
	@Override 
	String unFormatDataToEdit(String aValue) throws CAdapiException
	{
		return aValue;
	};
}
