/*
 * Period variable built on the date variable: unformatting keeps the first four characters of the
 * server value, which hold the century and year, and takes the rest from the edited date. Cloning
 * rebuilds it with the same local format and pivot date, copies the formatting flag and the
 * values, and traces the new copy.
 */
package com.ixvodex.x3.comm.client.ixvodex.adapi;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;

public class CAdapiVariablePeriod extends CAdapiVariableDate {

  static final String LABEL_EDITDATE = "EditDate";
  static final String LABEL_INITYEAR = "ReceivedCenturyAndYear";
  static final String LABEL_ROUGHTDATE = "RoughDate";

  CAdapiVariablePeriod(ITracer aTracer, CAdapiRecord aAdapiRecord, int aEntityIndexBaseOne, String aVarName, String aID,
      int aTdo, int aSize, CAdapiFormat aFormat, int aEntityState, int aLocalFormat, int aPivotDate) {
    super(aTracer, aAdapiRecord, aEntityIndexBaseOne, aVarName, aID, aTdo, aSize, aFormat, aEntityState, aLocalFormat, aPivotDate);
  }

  @Override
  public Object clone() {
    int wLocalFormatAndSep = getLocalFormatAndSep();
    int wPivotDate = getPivotDate();
    CAdapiVariablePeriod wVariable = new CAdapiVariablePeriod(pTracer, pAdapiRecord, pEntityIndexBaseOne, pName, pId, pDataType, pSize, pFormat, pEntityState, wLocalFormatAndSep, wPivotDate);
    wVariable.setMustBeFormated(this.mustBeFormated());
    cloneValues(wVariable);
    if (pTracer.traceLevelFilter(9)) {
      final CTraceBuffer wTB = pTracer.popTraceBuffer();
      wTB.appendMethodName("clone");
      wVariable.addDescrInTB(wTB);
      pTracer.trace(this, 1, wTB);
      pTracer.pushTraceBuffer(wTB);
    }
    return wVariable;
  }

  /*
   * Keeps the century and year received from the server and takes the rest
   * of the date from the edited value.
   */
  @Override
  String callUnFormater(final String aValue) throws CAdapiException {
    String wReceivedCenturyAndYear = "";
    String wRoughDate = "";
    // For example, if the server value starts with "abcd" and the superclass unformats the entry
    // to "wxyzEFGH", the result is "abcdEFGH".
    final String wEditDate = super.callUnFormater(aValue);
    try {
      // Throws when there is no server value, or when the server value or the unformatted entry is
      // shorter than four characters; the catch of Throwable turns all of these into
      // CANT_UNFORMAT.
      wReceivedCenturyAndYear = pServerValue.getValue().substring(0, 4);
      wRoughDate = wReceivedCenturyAndYear + wEditDate.substring(4);
      if (pTracer.traceLevelFilter(9)) {
        final CTraceBuffer wTB = pTracer.popTraceBuffer();
        wTB.appendMethodName("callUnFormater");
        wTB.appendDescr(LABEL_EDITDATE, wEditDate);
        wTB.appendDescr(LABEL_INITYEAR, wReceivedCenturyAndYear);
        wTB.appendDescr(LABEL_ROUGHTDATE, wRoughDate);
        pTracer.trace(this, 1, wTB);
        pTracer.pushTraceBuffer(wTB);
      }
      return wRoughDate;
    } catch (Throwable e1) {
      // The complements record the input together with the year part and the rough date as far as
      // they were built, so a failure before assignment shows empty strings.
      final CAdapiException wE2 = new CAdapiException(CAdapiException.CANT_UNFORMAT, e1, "cant unformat value");
      wE2.addComplement(CStringFacilities.toStringDescr("Value", aValue));
      wE2.addComplement(CStringFacilities.toStringDescr(LABEL_INITYEAR, wReceivedCenturyAndYear));
      wE2.addComplement(CStringFacilities.toStringDescr(LABEL_ROUGHTDATE, wRoughDate));
      wE2.addComplement(CStringFacilities.toStringDescr("Ist", getEntityId()));
      pTracer.trace(this, "callUnFormater", wE2);
      throw wE2;
    }
  }
  
}
