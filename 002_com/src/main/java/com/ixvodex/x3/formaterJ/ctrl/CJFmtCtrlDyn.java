/*
 * Builds a user-defined field format from a string of extra allowed characters (the complement)
 * and a list of parent formats found by code in the format context. A character is accepted if it
 * is in the complement or if a parent accepts it, with parents tried in order. newFmtCtrlDyn
 * creates the instance and links its parents; the constructor alone leaves the parent list empty.
 * Type, subtype and complement are also exposed through the describer methods.
 */
package com.ixvodex.x3.formaterJ.ctrl;

import com.ixvodex.util.IDescriber;
import com.ixvodex.x3.formater.IDynamicFormat;
import com.ixvodex.x3.formaterJ.IJFmtContext;

import java.util.Vector;

public class CJFmtCtrlDyn extends CJFmtCtrlAlphaNum implements IDescriber,IDynamicFormat {
    private static final String LABEL_TYPE = "Type";
    private static final String LABEL_SUBTYPE = "SubType";
    private static final String LABEL_COMPLEMENT = "Complement";
    
    private String pComplement = null;
    private Vector<CJFmtCtrl>pParents = null;
    private String pType = null;
    private String pSubType = null;

    public CJFmtCtrlDyn(Character aCode, String aParents, String aComplement) {
        super(aCode);
        // When the code equals NULL_CHAR the type label is "Null"; otherwise the one-character
        // code becomes the type.
        pType = (aCode == NULL_CHAR) ? "Null" : aCode.toString();
        // The raw parent code string is kept as the subtype, even when some of its codes were
        // skipped while linking parents.
        pSubType = aParents;
        pComplement = aComplement;
    }

    protected char checkInputComplement(char aChar) {
    	// A null complement accepts nothing here.
    	return pComplement != null && pComplement.indexOf(aChar) != -1 ? aChar : '\0';
    }

    protected char checkInputParents(char aChar, boolean isSpaceValid, boolean checkCaseType) {
        char wResult = '\0';
        if (pParents != null) {
            int wMax = pParents.size();
            CJFmtCtrlAlphaNum wParent;
            // The update part runs after each assignment, so each parent is asked in turn and the
            // loop stops at the first non-'\0' result. That result may be a case-converted form of
            // aChar. Each parent must be a CJFmtCtrlAlphaNum, or the cast throws
            // ClassCastException.
            for (int i=0; i<wMax && wResult == '\0'; i++, wResult = wParent.checkChar(aChar, isSpaceValid, checkCaseType)) {
                wParent = (CJFmtCtrlAlphaNum)pParents.elementAt(i);
           }
        }
        return wResult;
    }

    protected void addParent(CJFmtCtrl aParent) {
        if(pParents == null)
            pParents = new Vector<CJFmtCtrl>();
        pParents.addElement(aParent);
    }

    @Override
    public char checkChar(char aChar, boolean isSpaceValid, boolean checkCaseType) {
        // The complement is tried first, so its characters pass even when isSpaceValid or
        // checkCaseType would make a parent reject them.
        char wResult = checkInputComplement(aChar);
        if(wResult == '\0')
            wResult = checkInputParents(aChar, isSpaceValid, checkCaseType);
        return wResult;
    }

    /**
     * Overiden method on InputCheck (used by onKey for example)
     */
    @Override
    public boolean inputCheckChar(char aChar, IJFmtContext aCtx) {
        if(pComplement != null && pComplement.indexOf(aChar) != -1)
            return true;
        if(pParents != null) {
            int wMax = pParents.size();
        	for (int i=0; i<wMax; i++) {
        		CJFmtCtrlAlphaNum wParent = (CJFmtCtrlAlphaNum)pParents.elementAt(i);
            	if (wParent.inputCheckChar(aChar, aCtx)) return true;
        	}
        }
        return false;
    }

    public static CJFmtCtrl newFmtCtrlDyn(IJFmtContext aFmtCtx, Character aCode, String aParents, String aComplement) throws Exception {
        CJFmtCtrlDyn wResult = null;
        
        wResult = new CJFmtCtrlDyn(aCode, aParents, aComplement);
        if(aParents != null) {
        	for(int i = 0; i < aParents.length(); i++){
                // A parent code equal to this format's own code is skipped with a warning. A code
                // the context cannot resolve is also skipped with a warning. Neither case stops
                // the loop.
                Character wCodeParent = new Character(aParents.charAt(i));
                if(wCodeParent.equals(wResult.getCode()) == false) {
                    CJFmtCtrl wParent = aFmtCtx.fmtCtxGetFmtCtrl(wCodeParent);
                    if(wParent != null)	wResult.addParent(wParent);
                    else
                    	aFmtCtx.fmtCtxWarning("New DynamicFormat [" + aCode.charValue() + "] - Parent format [" + wCodeParent.toString() + "] not found");
                } else {
                	aFmtCtx.fmtCtxWarning("New DynamicFormat [" + aCode.charValue() + "] - Parent's list must not contain current format's code");
                }
        	}
        }
        return wResult;
    }

    @Override
    public String getComplement() {
        return pComplement;
    }

    @Override
    public String getSubType() {
        return pSubType;
    }
    
	@Override
	public String getType() { 
		return pType; 
	}
	
	public int getLengthOfDescr() {
		// Sizes the StringBuilder used by toStringDescr: the three label lengths plus each value's
		// length, or 4 for a null value.
		int wLen = LABEL_TYPE.length() + LABEL_SUBTYPE.length() + LABEL_COMPLEMENT.length();
		wLen += pType != null? pType.length(): 4;
		wLen += pSubType != null? pSubType.length(): 4;
		wLen += pComplement != null? pComplement.length(): 4;
		return wLen;
	}
		
	@Override
	public String toStringDescr() {
		return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
	}

	public StringBuilder addDescrInSB(StringBuilder aSB) {
		addInStringDescr(aSB, LABEL_TYPE, 		pType);
		addInStringDescr(aSB, LABEL_SUBTYPE, 	pSubType);
		addInStringDescr(aSB, LABEL_COMPLEMENT, pComplement);
		return aSB;
	}
}
