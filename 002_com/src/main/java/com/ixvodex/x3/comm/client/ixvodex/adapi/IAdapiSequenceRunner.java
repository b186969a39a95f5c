/*
 * Package-internal sequence runner that keeps a stack of windows (push, pop, current, clear) and
 * takes text lines.
 */
package com.ixvodex.x3.comm.client.ixvodex.adapi;

interface IAdapiSequenceRunner
{
	
	public CAdapiStackedWindow getCurrent();
	public String getNew();
	public boolean hasAction();
	public void addLine(String aLine);
	public void pop();
	public void push(CAdapiStackedWindow aWindow);
	public void removeAll();
}
