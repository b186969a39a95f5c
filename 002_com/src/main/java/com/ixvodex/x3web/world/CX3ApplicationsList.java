/*
 * Keeps applications keyed by their id, with storage, lookup and enumeration inherited from
 * CChildList. addX3Application refuses a second application whose id is already present and throws
 * ALREADY_EXIST. This keeps each id unique in the list.
 */
package com.ixvodex.x3web.world;

import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;

import java.util.Enumeration;

/**
 * The CX3ApplicationsList instances manages many CX3Application instances.
 * <hr>
 * <table border=1> <tr><th>Traces Levels</th><th>Is traced</th></tr>
 * </table>
 * <hr>
 * 
 * @see CX3Application
 *
 */
public class CX3ApplicationsList extends CChildList<String,CX3Application> implements IDescriber, ITraceDescriber{
	static final String LIB_WHAT       = "X3Applications";
	
	CX3ApplicationsList(ITracer aTracer) {
		super(aTracer, LIB_WHAT);
	}
	
	/**
	 * A null alias returns null without a lookup, so it never reaches the underlying table.
	 */
	public CX3Application findX3Application(String aAlias) {
		if (aAlias != null) {
	        return super.get(aAlias);
	    }
	    return null;
	}

	boolean containsX3Application(String aId) {
		return containsKey(aId);
	} 
	
	CX3Application firstElement(){
		return super.firstElement();
	}
	
	public Enumeration<CX3Application> getEnumOfX3Applications(){return elements();}
	
	/**
	 * The duplicate check runs before add, so an existing entry is never replaced. The exception
	 * message names the clashing id.
	 */
	void addX3Application(CX3Application aX3Application) throws CX3WorldException{
		  String wId = aX3Application.getId();
		  if( containsKey( wId )) {
			  String wFormat = "The X3Application [%s] already exists in the hashtable.";
			  throw new CX3WorldException(CX3WorldException.ALREADY_EXIST, CStringFacilities.sprintf(wFormat, wId));
		  }
		  add( wId , aX3Application);
	}
}
