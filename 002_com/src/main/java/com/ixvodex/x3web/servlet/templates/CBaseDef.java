/*
 * Abstract base for template definitions: each subclass supplies addDescrInSB, and the other
 * methods wrap it either as a bare description or as a report line prefixed by the class's simple
 * name. Both builders start at 128 characters, the value getLengthOfDescr returns.
 */
package com.ixvodex.x3web.servlet.templates;

import com.ixvodex.util.CXStringUtils;
import com.ixvodex.util.IDescriber;

abstract class CBaseDef implements IDescriber {

    abstract public StringBuilder addDescrInSB(StringBuilder aSB);

    /**
     * The name is written before the description, with a ':' between them, so report lines from
     * different subclasses line up on the same column.
     */
    StringBuilder addReportLineInSB(final StringBuilder aSB) {
        aSB.append(this.getSimpleName());
        aSB.append(':');
        this.addDescrInSB(aSB);
        return aSB;
    }

    @Override
    public int getLengthOfDescr() {
        return 128;
    }

    String getSimpleName() {
        // The simple name goes through strAdjustLeft with width 17 and a space fill.
        return CXStringUtils.strAdjustLeft(this.getClass().getSimpleName(), 17, ' ');
    }

    String toReportLine() {
        return this.addReportLineInSB(new StringBuilder(this.getLengthOfDescr())).toString();
    }

    @Override
    public String toStringDescr() {
        return this.addDescrInSB(new StringBuilder(this.getLengthOfDescr())).toString();
    }

}
