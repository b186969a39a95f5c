package com.ixvodex.x3.comm.client.ixvodex.adapi;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.x3.comm.client.ixvodex.adapi.client.IAdapiClient;

import java.util.Hashtable;

/**
 * List of all local menus requested in a window use of a HashTable is required to have an order
 * and a direct access because we use choice given by user (by a listener) as index inside the
 * array and a Vector not updated in such a manner
 */
public class CAdapiListOfLocalMenus extends Hashtable<Integer, CAdapiLocalMenu> implements IDescriber, ITraceDescriber
{
	private static final long serialVersionUID = 3997312439574961005L;
	static final String LIB_SCREEN_ID      = "ScreenId";
	private static final String LIB_SIZE          = "size";
	static final String LIB_TRAVERSE_SETTABLE = "traverseSettable";
	IAdapiClient pAdapClient;
	ITracer pTracer;
/**
 * CAdapiListOfLocalMenus constructor
 * @param aTracer ITracer
 * @param aAdapClient IAdapiClient
 */
CAdapiListOfLocalMenus(ITracer aTracer, IAdapiClient aAdapClient)
{
	super();
	this.pTracer      = aTracer;
	this.pAdapClient  = aAdapClient;
}

/**
 * Writes the size followed by the bracketed, comma-separated ids. It mirrors addDescrInTB, so keep
 * both formats in step.
 */
public StringBuilder addDescrInSB(StringBuilder aSB) 
{
	CStringFacilities.addInStringDescr(aSB, LIB_SIZE, size());

	aSB.append('[');
	addIdsInSB(aSB);
	aSB.append(']');
	return aSB;
}
/**
 * @see com.ixvodex.tracecli.ITraceDescriber#addDescrInTB(com.ixvodex.tracecli.CTraceBuffer)
 */
@Override
public CTraceBuffer addDescrInTB(CTraceBuffer aTB)
{
	aTB.appendDescr(LIB_SIZE, size());
	
	aTB.append('[');
	addIdsInTB(aTB);
	aTB.append(']');
	return aTB;
}
/**
 * Appends the comma separated ids of the local menus
 * @param aSB StringBuilder
 */
void addIdsInSB(StringBuilder aSB)
{
	int wI = 0;
	// Hashtable iteration follows neither key nor insertion order, so the ids appear in no
	// guaranteed order.
	for(CAdapiLocalMenu wLocalMenu : values())
	{
		if(wI > 0)
			aSB.append(',');
		aSB.append(wLocalMenu.getId());
		wI++;
	}	
}
/**
 * Appends the comma separated ids of the local menus
 * @param aTB CTraceBuffer
 */
void addIdsInTB(CTraceBuffer aTB)
{
	int wI = 0;
	for(CAdapiLocalMenu wLocalMenu : values())
	{
		if(wI > 0)
			aTB.append(',');
		aTB.append(wLocalMenu.getId());
		wI++;
	}	
}
/**
 * add a local menu in the list
 * @param aAdapiLocalMenu CAdapiLocalMenu
 */
void addLocalMenu(CAdapiLocalMenu aAdapiLocalMenu)
{
	// Menus are keyed by numeric id, and put silently replaces a menu with the same number. The
	// factory checks for duplicates before calling this.
	put(aAdapiLocalMenu.getNumId(), aAdapiLocalMenu);
}

public int getLengthOfDescr() 
{
	// This only sizes the builder's initial capacity, which can grow. Three menus give 3*32+16 =
	// 112.
	return (size() * 32) + 16;
}
@Override
public String toStringDescr() 
{
	StringBuilder wSB = new StringBuilder(getLengthOfDescr());
	return addDescrInSB(wSB).toString();
}

}
