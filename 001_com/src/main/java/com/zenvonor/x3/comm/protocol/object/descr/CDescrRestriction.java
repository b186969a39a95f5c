/*
 * Base for value checks built from an XML schema restriction element. Subclasses read their limits
 * from it in intialise and test candidate strings in isMatch.
 */
package com.zenvonor.x3.comm.protocol.object.descr;

import org.w3c.dom.Element;

public abstract class CDescrRestriction {

    Element restriction;

    public CDescrRestriction(Element restriction) {

        this.restriction = restriction;
        intialise();
    }

    public CDescrRestriction() {
        ;
    }

    protected void intialise() {
    };

    public abstract boolean isMatch(String aValue);


    public Element getRestriction() {

        return restriction;
    }


    public void setRestriction(Element restriction) {

        this.restriction = restriction;
        // Rerunning intialise here lets a restriction made with the no-argument constructor be
        // filled in afterwards, which is how the structure classes use it.
        intialise();
    }


}
