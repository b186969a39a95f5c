package com.ixvodex.x3.comm.client.ixvodex.adapi;

import com.ixvodex.tracecli.ITracer;

//ALPHA (=STRING)
public class CAdapiVariableAlpha extends CAdapiVariable implements Cloneable
{
	/**
	 * Variable type 6 is passed to the parent for alpha variables.
	 */
	CAdapiVariableAlpha(ITracer aTracer, CAdapiRecord aAdapiRecord, int aEntityIndexBaseOne, String aVarName
			, String aID, int aTdo, int aSize, boolean aIsMultiLigne, CAdapiFormat aFormat, int aEntityState)
	{
		super(aTracer, aAdapiRecord, aEntityIndexBaseOne, aVarName, VAR_TYPE_EDIT, aID, aTdo, aSize,  aFormat, aEntityState);
		setIsMultiLigne(aIsMultiLigne);
	}


	@Override
	public Object clone()
	{
		// The copy is rebuilt through the constructor. The formatting flag is copied separately,
		// and cloneValues then copies the values.
		CAdapiVariableAlpha wVariable = new CAdapiVariableAlpha( pTracer, pAdapiRecord, pEntityIndexBaseOne, pName, pId 
				, pDataType, pSize, pIsMultiLigne, pFormat, pEntityState);
		wVariable.setMustBeFormated(mustBeFormated());	
		cloneValues(wVariable);
		return wVariable;
	}

	/**
	 * Applique le formatage sur une valeur retournée par le navigateur.
	 * <p>
	 * Si le formatage est désactivé (mustBeFormated = false) ou s'il n'y a pas de Format défini sur la variable,
	 * alors la méthode se contente de renvoyer la valeur posée en paramètre sans la modifier.
	 * <p>
	 * Si aValue vaut null , la méthode renvoie null.
	 * @param aValue : la valeur telle que posée par le navigateur ou par un Listener à l'aide de CRecord.setXXXBrowserValue().
	 * @return : la valeur aValue formatée à l'aide de la routine de formatage de la variable.
	 * @throws CAdapiException: en cas d'erreur de formatage
	 */
	@Override
	public String formatDataAfterEdit(String aValue) throws CAdapiException
	{
			// This check comes first, so with formatting off or an empty format string any value,
			// null included, is returned unchanged. getFormat() must not be null here.
			if (!mustBeFormated() || getFormat().getString().isEmpty()){
				return aValue;
			}
			if (aValue == null){
				return null;
			}
			// An empty string skips the formatter and is returned as is.
			if (aValue.length() == 0){
				return aValue;
			}
			return callFormaterAfterEdit(aValue);
	}

	@Override
	public	String unFormatData(String aValue) throws CAdapiException
	{
			// Same rules as formatDataAfterEdit: the formatting check first, then null and empty
			// values pass through unformatted.
			if (!mustBeFormated() || getFormat().getString().isEmpty()){
				return aValue;
			}
			if (aValue == null){
				return null;
			}
			if (aValue.length() == 0){
				return aValue;
			}
			return callUnFormater(aValue);
	}
}
