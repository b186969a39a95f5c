/*
 * Declares the contract of a field formatter. Given an IFormat, it turns raw values into displayed
 * text and back, checks each typed character, and produces the values shown on focus in and focus
 * out. Settings reach it through setters, most of which may throw: decimal and thousand
 * separators, date order, separator and pivot, month names and named dynamic formats. The
 * modification queries, razModifications, end and the two traversal entry points complete the
 * contract.
 */
package com.ixvodex.x3.formater;

import com.ixvodex.util.IDescriber;
import com.ixvodex.util.ITraversable;
import com.ixvodex.util.ITraverser;

public interface IFormater extends IDescriber, ITraversable {

    /**
     * Kind codes, each paired with the label declared two lines below it.
     */
    final static int FORMATER_JNI = 1;
    final static int FORMATER_JAVA = 2;
    final static String LABEL_FORMATER_JNI = "JNI";
    final static String LABEL_FORMATER_JAVA = "JAVA";

    boolean isModified();

    boolean isValid();

    boolean isZOn();

    boolean isVOn();

    boolean hasModifiedDynamicFormats();

    boolean hasModifiedMonthList();

    boolean hasDynamicFormats();

    String getKindLabel();

    int getKind();

    void setZOn(boolean zOn) throws Exception;

    void setVOn(boolean vOn) throws Exception;

    void setTraceConsole(boolean aTraceConsole);

    void setUserDecimalSep(String u_dec_sepa) throws Exception;

    void setUserThousandSep(String u_sep_mill) throws Exception;

    void setUserDateFormat(int aOrdre, String aSeparator, int aDatePivot) throws Exception;

    void setMonthList(String[] monthlist) throws Exception;

    void setMonthList(String flatMonthlist) throws Exception;

    void setOneMonth(int numV, String aMonthStr) throws Exception;

    void setNewDynamicFormat(String fmtName, String normalFmt, String tabFmt) throws Exception;

    String inputGetFocusInValue(IFormat p_fdfmt, String value) throws Exception;

    boolean inputCheckChar(IFormat p_fdfmt, char c) throws Exception;

    String inputGetFocusOutValue(IFormat p_fdfmt, String value) throws Exception;

    String unformatField(IFormat p_fdfmt, String vfmt) throws Exception;

    String unformatField(IFormat p_fdfmt, String vfmt, boolean checkSize) throws Exception;

    String formatField(IFormat p_fdfmt, String value) throws Exception;

    String formatField(IFormat p_fdfmt, String value, boolean checkSize) throws Exception;

    String formatRoughData(IFormat p_fdfmt, String aRoughValueStr) throws Exception;

    String unformatToRoughData(IFormat fdfmt, String aInputStr) throws Exception;

    void razModifications();

    void end();

    boolean traverseChilds(ITraverser aTraverser);

    boolean traverseMonth(ITraverser aTraverser);

    StringBuilder addInstanceInfosInSB(StringBuilder sb);

}
