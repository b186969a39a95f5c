/*
 * Thread subclass that adds no fields or methods of its own.
 */
package com.ixvodex.x3.report;

public class CReportWaiter extends Thread {

}
