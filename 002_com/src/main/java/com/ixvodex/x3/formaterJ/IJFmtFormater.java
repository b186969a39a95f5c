package com.ixvodex.x3.formaterJ;

/**
 * Public operations of the formatter. Format, unformat and every setter taking a value may throw.
 */
public interface IJFmtFormater {

    public void setNewDynamicFormat(String aFormat, String aName, String aType) throws Exception;

    public String formatField(String aValue, String aFormat, boolean aIsX3) throws Exception;

    public String unformatField(String aValue, String aFormat, boolean aIsX3) throws Exception;

    /**
     * Date format, separator and pivot are always set together in one call.
     */
    public void setUserDateFormat(int aFormat, String aSep, int aPivot) throws Exception;

    public void setUserDecimalSep(String aSep) throws Exception;

    public void setUserThousandSep(String aSep) throws Exception;

    public void setOneMonth(int aLevel, String aMonth) throws Exception;

    public void setMonthList(String aTrace) throws Exception;

    /**
     * Each flag is switched by its own pair of calls, with no argument.
     */
    public void setVOff();
    public void setVOn();

    public void setZOff();
    public void setZOn();

    public String getJVMInfo();

    public String getSystProp(String aProp);

    public String getVersion();

    public String getLastException();

    public String getFormaterInfo();

}
