/*
 * Exception that carries an optional originating CTsvcObject and a list of wrapped causes. Every
 * constructor ends in the three-argument form, which adds the cause only when it is non-null. The
 * list therefore stays null until a cause is given. getExceptionStack renders the stack of the
 * last wrapped cause, or this exception's own stack when there is none.
 */
package com.ixvodex.x3web.wawststserver.common;

import com.ixvodex.util.CXStringUtils;

import java.util.ArrayList;

/**
 *
 * Exception related to a terminal service object, keeping the wrapped exceptions.
 *
 */
public class CTsvcException extends Exception {

    private static final long serialVersionUID = 8499335666833400123L;
    private ArrayList<Exception> pExceptionList = null;
    private CTsvcObject pTermObject = null;

    /**
     * The no-argument form uses an empty message and attaches no object.
     */
    public CTsvcException() {
        this(null, "");
    }

    public CTsvcException(String aMsg) {
        this(null, aMsg, null);
    }

    public CTsvcException(String aMsg, Exception e) {
        this(null, aMsg, e);
    }

    public CTsvcException(CTsvcObject aObject, String aMsg) {
        this(aObject, aMsg, null);
    }

    public CTsvcException(CTsvcObject aObject, String aMsg, Exception e) {
        super(aMsg);
        pTermObject = aObject;
        addException(e);
    }

    public String getMessage() {
        StringBuilder wResult = new StringBuilder();
        if (pExceptionList != null) {
            wResult.append(super.getMessage());
        } else {
        	wResult.append(super.getMessage());
        }
        return wResult.toString();
    }
    
    public String getExceptionStack() {
        StringBuilder wResult = new StringBuilder();
        if (pExceptionList != null) {
        	// The most recently added cause is chosen: with causes [A, B], B's stack is returned.
        	wResult.append(CXStringUtils.getExceptionStack(pExceptionList.get(pExceptionList.size()-1)));
        } else {
        	wResult.append(CXStringUtils.getExceptionStack(this));
        }
        return wResult.toString();
    }
    
    public CTsvcObject getTermObject() {
        return pTermObject;
    }

    /**
     * Returns the stored list itself, which is null when no cause was ever given.
     */
    public ArrayList<Exception> getExceptionList() {
        return pExceptionList;
    }

    private void addException(Exception aExcep) {
        if (aExcep != null) {
            // The list is created on the first non-null cause, so exceptions without a cause carry
            // no list at all.
            if (pExceptionList == null) {
                pExceptionList = new ArrayList<Exception>();
            }
            pExceptionList.add(aExcep);
        }
    }
}
