/*
 * Contract for a format object: its format string, decimal count, parse and validity state,
 * display flags such as thousand symbol and zero suppression, a setter for format characters, and
 * storage of an associated CJFmtFormat.
 */
package com.ixvodex.x3.formater;

import com.ixvodex.util.IDescriber;
import com.ixvodex.x3.formaterJ.CJFmtFormat;

public interface IFormat extends IDescriber
{
    public int getNbDecimal();

    public String getString();

    public boolean hasFormatChars();

    public boolean hasFormatOptions();

    public boolean isLocalMenu();

    public boolean isParsed();

    public boolean isValid();

    public boolean isVisible();

    public boolean isWhithSymbolThousand();

    public boolean isWithoutZero();

    public CJFmtFormat jFmtGetFormat();

    public boolean jFmtHasFormat();

    public void jFmtStoreFormat(CJFmtFormat aFormat);

    public void setFormatChars(String aChars);
}
