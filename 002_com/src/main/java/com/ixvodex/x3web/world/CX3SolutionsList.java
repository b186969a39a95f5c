package com.ixvodex.x3web.world;

import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;

import java.util.Enumeration;
import java.util.Iterator;

/**
 * Liste des solutions X3 du runtime.
 */	
public class CX3SolutionsList extends CChildList<String, CX3Solution> 
implements IDescriber, ITraceDescriber {
	
	static final String LIB_WHAT="X3Solutions";
	
	/**
	 * Constructeur de la liste.
	 */
	CX3SolutionsList(ITracer tracer){
		super(tracer, LIB_WHAT);
	}

	/**
	 * Ajout d'une solution Ixvodex à la liste.
	 * @param aX3Solution
	 * @throws CX3WorldException
	 */
	void addX3Solution(CX3Solution aX3Solution)throws CX3WorldException{
		// Solution ids are used as keys exactly as given, with no upper-casing. A second solution
		// with the same id raises error 301 and the first one stays.
		String	wId=aX3Solution.getId();
		if(this.containsKey(wId)){
			String wFormat="The X3Solution [%s] already exists in the hashtable.";
			throw new	CX3WorldException(CX3WorldException.ALREADY_EXIST, 
										CStringFacilities.sprintf(wFormat,wId));
		}
		this.add(wId,aX3Solution);
	}
	
	public Enumeration<CX3Solution> getEnumOfSolutions(){
		return this.elements();
	}
	
	/**
	 * Retourne une liste de CX3Solution.
	 * @return
	 */
	public CX3Solution[] getListOfSolutions(){
		// The array is sized to the current count and filled in iteration order.
		CX3Solution[] wList=new CX3Solution[this.size()];
		int wI=0;
		Iterator<CX3Solution> wAdapiApps=this.iterator();
		while(wAdapiApps.hasNext()){
			wList[wI]=wAdapiApps.next();
			wI++;
		}
		return wList;
	}
	
	/**
	 * Rend la solution par son Id.
	 */
	public CX3Solution findX3SolutionsById(String aId){
		return get(aId);
	}
	
 
}	//EOC
