/*
 * Holds one file-open request as a single id/value entry, keyed "url" when isUrl is true and "unc"
 * otherwise. Description and tracing come from the inherited entry list.
 */
package com.ixvodex.x3.comm.client.ixvodex.adapi;

import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.util.IDescriber;

public class CAdapiAskOpenFile extends CAdapiAskUiAction implements IDescriber, ITraceDescriber {

  private static final long serialVersionUID = 3832616279302813241L;
  private static final String UNC_ID = "unc";
  private static final String URL_ID = "url";

  CAdapiAskOpenFile(final String aUrl, final boolean isUrl) {

    add(instanciateEntry(isUrl ? URL_ID : UNC_ID, aUrl));
  }

}
