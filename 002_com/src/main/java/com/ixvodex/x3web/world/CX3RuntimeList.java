package com.ixvodex.x3web.world;

import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.IDescriber;

/**
 * List of {@link CX3Runtime}.
 *
 * @see CX3Runtime
 */
public class CX3RuntimeList extends CChildList<String, CX3Runtime> implements IDescriber, ITraceDescriber {

    /**
     * LIB_WHAT names the listed elements for the parent list.
     */
    CX3RuntimeList(final ITracer aTracer) {
        super(aTracer, LIB_WHAT);
    }

    /**
     * Name of the listed elements.
     *
     * @see CChildList
     */
    static final String LIB_WHAT = "X3Runtime";
}
