/*
 * Per-context state for the subprogram tester page; the id, input XML and last result it carries
 * all come from its superclass, which receives the tracer.
 */
package com.ixvodex.x3web.wawststserver;

import com.ixvodex.tracecli.ITracer;

public class CTsvcTesterPageSpgmCtx extends CTsvcTesterPageCtxInputXml {

  /* --------------------------------------------------------------------------------------------- */
  CTsvcTesterPageSpgmCtx(ITracer aTracer) {
    super(aTracer);
  }
  /* --------------------------------------------------------------------------------------------- */
}
