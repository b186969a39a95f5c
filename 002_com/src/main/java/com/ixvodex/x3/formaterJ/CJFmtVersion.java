/*
 * Exposes three fixed strings naming and stamping the build through static getters; nothing
 * computes them.
 */
package com.ixvodex.x3.formaterJ;

public class CJFmtVersion {

    public static final String VERSION    = "X3WebJuliet";
    public static final String BUILD_DATE = "Tuesday, 2008 january 01 at 12:00:00";
    public static final String BUILD_NUM  = "Juliet-2008,01,01-12:00:00";

    public static String getBuildDate() { return BUILD_DATE;}
    public static String getBuildNum()  { return BUILD_NUM; }
    public static String getVersion()   { return VERSION;   }

}
