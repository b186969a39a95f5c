/*
 * Settings and services a formatter draws on: month labels both ways, decimal, thousands and date
 * separators, date pivot and order, two on/off switches, trace and warning output, controller
 * lookup and named input formats.
 */
package com.ixvodex.x3.formaterJ;

import com.ixvodex.x3.formaterJ.ctrl.CJFmtCtrl;

public interface IJFmtContext {

    public boolean fmtCtxIsVOn();

    public String fmtCtxGetMonth(int aMonth);

    public Integer fmtCtxGetMonth(String aLabel);

    public Character fmtCtxThousandSep();

    public char fmtCtxDecimalSep();

    public boolean fmtCtxDateIsZOn();

    public Character fmtCtxDateSep();

    public int fmtCtxDatePivot();

    public int fmtCtxDateOrder();

    public void fmtCtxTrace(String aMsg);

    public void fmtCtxWarning(String aMsg);

    public CJFmtCtrl fmtCtxGetFmtCtrl(Character aCode);

    public boolean fmtCtxHasDynFmtCtrl(char aCode);

    public CJFmtFormat fmtCtxGetInputFormat(String aName) throws Exception;

}
