/*
 * Checkbox variable that maps between the X3 value, where "2" is checked and "1" unchecked, and
 * the browser value, where "1" is checked and "0" unchecked. getBrowserValue applies formatData in
 * interactive sessions or editable states and otherwise uses the superclass's local-menu
 * behaviour. unFormatData converts browser input back to the X3 value.
 */
package com.ixvodex.x3.comm.client.ixvodex.adapi;

import com.ixvodex.tracecli.ITracer;

class CAdapiVariableCheck extends CAdapiVariableLocalMenu
	implements Cloneable
{
	public static final	String VAR_X3_CHECK_ON	= "2";								//$NON-NLS-1$
	public static final	String VAR_X3_CHECK_OFF	= "1";								//$NON-NLS-1$

	
	
		CAdapiVariableCheck(ITracer aTracer, CAdapiRecord aAdapiRecord, int aEntityIndexBaseOne, String aVarName, String aID, int aTdo, int aSize, CAdapiFormat aFormat, int aEntityState,	CAdapiLocalMenu	aLocalMenu)
	{	
		super(aTracer, aAdapiRecord, aEntityIndexBaseOne, aVarName, VAR_TYPE_CHECK, aID, aTdo, aSize, aFormat, aEntityState, aLocalMenu);
	}
	
	@Override
	public Object clone()
	{
		CAdapiVariable wVariable = new CAdapiVariableCheck( pTracer, pAdapiRecord, pEntityIndexBaseOne, pName, pId 
				, pDataType, pSize, pFormat, pEntityState, pLocalMenu);
		wVariable.setMustBeFormated(mustBeFormated());
		cloneValues(wVariable);
		return wVariable;
	}
	
	// Valeur X3 ("2" = coché) vers valeur navigateur ("1" = coché, "0" = non coché)
	String formatData(String aValue){
		if ((aValue != null)&& aValue.equals(VAR_X3_CHECK_ON))
		{
			// VAR_X3_CHECK_OFF is reused here only for its string "1", which is the browser's
			// checked value.
			return VAR_X3_CHECK_OFF;
		}
		return "0";
	}
	
	@Override
	public	String	getBrowserValue()
	{
		if (pAdapiRecord.getAdapiClient().isInteractiveSession()){
			return formatData(getServerValue());
		}
		else	if	(isStateEditable())
		{
			return	formatData(getServerValue());
		}
		else{
			return	super.getBrowserValue();
		}
	}


		public	String unFormatData(String	aValue) throws CAdapiException
	{
		String wStreamValue;
		// Any non-null value other than "0" counts as checked: "1" and even "" give "2", while
		// null or "0" give "1".
		if ((aValue != null)&& !aValue.equals("0"))
		{
			wStreamValue = VAR_X3_CHECK_ON;
		}
		else
		{
			wStreamValue = VAR_X3_CHECK_OFF;
		}
		return	wStreamValue;
	}


}
