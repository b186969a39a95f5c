/*
 * Keeps the window stack as a list whose last element is the top, with push, pop and top
 * operations. findWin searches from the top down by base-one index, and traverseSettable uses it
 * to send a modification to a window or into its screens. razModifications walks every window with
 * a traverser that resets modification flags and recurses into children.
 */
package com.ixvodex.x3.comm.client.ixvodex.adapi;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.CTraverser;
import com.ixvodex.util.IDescriber;
import com.ixvodex.util.ITraversable;
import com.ixvodex.util.ITraverser;
import com.ixvodex.x3.comm.client.ixvodex.adapi.client.IAdapiClient;
import com.ixvodex.x3.comm.protocol.CStructIst;

import java.util.ArrayList;

/**
 * Class which store all stacked windows.
 */
public class CAdapiStackedWindows extends ArrayList<CAdapiStackedWindow> implements IDescriber, ITraceDescriber,
    ITraversable {

	private static final String LIB_SIZE = "size";
	private static final long serialVersionUID = 152909804164526373L;

	/**
	 * Resets each entity's modifications, then recurses into the children of any traversable
	 * value. A true return from the recursion stops the whole walk.
	 */
	class CModificationsErazor extends CTraverser implements ITraverser {
		ITracer pTracer;

		CModificationsErazor(ITracer aTracer) {
			pTracer = aTracer;
		}

		public boolean doWhenTraverse(Object aValue, int aIdx, When aWhen) {
		    if(aValue instanceof CAdapiEntity) {
				((CAdapiEntity)aValue).razModification();
			}
		    if(aValue instanceof ITraversable) {
		        return ((ITraversable)aValue).traverseChilds(this);
			}
			return false;
		}
	}

	IAdapiClient pAdapClient;

	ITracer pTracer;
	
	public CAdapiStackedWindows(ITracer aTracer, IAdapiClient aAdapClient) {
		pTracer = aTracer;
		pAdapClient = aAdapClient;
	}

	public StringBuilder addDescrInSB(StringBuilder aSB) {
		CStringFacilities.addInStringDescr(aSB, LIB_SIZE, size());
		aSB.append('[');
		addIdsInSB(aSB);
		aSB.append(']');
		return aSB;
	}

	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		aTB.appendDescr(LIB_SIZE, size());
		aTB.append('[');
		addIdsInTB(aTB);
		aTB.append(']');
		return aTB;
	}

	void addIdsInSB(StringBuilder aSB) {
		int wMax = size();
		for(int wI = 0; wI < wMax; wI++) {
			if(wI > 0) {
                aSB.append(',');
            }
			aSB.append(get(wI).getId());
		}
	}

	void addIdsInTB(CTraceBuffer aTB) {
		int wMax = size();
		for(int wI = 0; wI < wMax; wI++) {
			if(wI > 0) {
                aTB.append(',');
            }
			aTB.append(get(wI).getId());
		}
	}

	CAdapiStackedWindow findWin(int aWinId) {
		int wMax = size();
		// Searching from the top means the most recently pushed window wins if two share an index;
		// null is returned when none matches.
		for(int wI = wMax - 1; wI > -1; wI--) {
			CAdapiStackedWindow wStackedWindow = get(wI);
			if(wStackedWindow.getEntityIndexBaseOne() == aWinId) {
                return wStackedWindow;
            }
		}
		return null;
	}

	public int getLengthOfDescr() {
		// For example, three windows give 3 * 32 + 16 = 112.
		return (size() * 32) + 16;
	}

	public CAdapiStackedWindow getTopStackedWindow() {
		if(size() == 0) {
            return null;
        }
		return get(size() - 1);
	}

	public CAdapiStackedWindow popStackedWindow() {
		// The stack must not be empty, or remove(-1) throws IndexOutOfBoundsException;
		// getTopStackedWindow returns null instead.
		return remove(size() - 1);
	}

	public void pushStackedWindow(CAdapiStackedWindow aStackedWindow) {
		add(aStackedWindow);
	}

	public void razModifications() {
		traverseChilds(new CModificationsErazor(pTracer));
	}

	@Override
	public String toStringDescr() {
		return new StringBuilder(getLengthOfDescr()).toString();
	}

	public boolean traverseAll(ITraverser aTraverser) {
		int wMax = size();
		// Visits windows from top to bottom, each followed by its whole screen tree, and stops at
		// the first true. traverseChilds goes bottom to top and visits windows only.
		for(int wI = wMax - 1; wI > -1; wI--) {
			CAdapiStackedWindow wStackedWindow = get(wI);
			if(aTraverser.doWhenTraverse(wStackedWindow, wI)) {
                return true;
            }
			if(wStackedWindow.traverseAll(aTraverser)) {
                return true;
            }
		}
		return false;
	}

	@Override
	public boolean traverseChilds(ITraverser aTraverser) {
		int wMax = size();
		for(int wI = 0; wI < wMax; wI++) {
			CAdapiStackedWindow wEntry = get(wI);
			if(aTraverser.doWhenTraverse(wEntry, wI)) {
                return true;
            }
		}
		return false;
	}

	public boolean traverseSettable(CStructIst aStructIst, IAdapiModifier aAdapiSetter) {
		// getWin is matched against base-one indexes. An unknown window yields false; a
		// window-level item is handed to the setter with the window itself, and anything else goes
		// into its screens.
		CAdapiStackedWindow wAdapiRequesterWindow = findWin(aStructIst.getWin());
		if(wAdapiRequesterWindow == null) {
            return false;
        }
		if(aStructIst.isWindowIst() == false) {
            return wAdapiRequesterWindow.traverseSettable(aStructIst, aAdapiSetter);
        } else {
            return aAdapiSetter.setAdapiModifiable(aStructIst, wAdapiRequesterWindow);
        }
	}
}
