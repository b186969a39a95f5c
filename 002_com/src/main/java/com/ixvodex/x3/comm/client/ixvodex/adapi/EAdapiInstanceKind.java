/*
 * Two instance kinds, TARGET and PREVIOUS, each also available as a lowercase name.
 */
package com.ixvodex.x3.comm.client.ixvodex.adapi;

public enum EAdapiInstanceKind 
{
    TARGET, PREVIOUS;
	
	public String lowerCaseName()
	{
		return super.name().toLowerCase();
	}
}
