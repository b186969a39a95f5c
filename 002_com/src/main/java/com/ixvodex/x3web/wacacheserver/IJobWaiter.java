/*
 * Receives each generator result that a job hands back.
 */
package com.ixvodex.x3web.wacacheserver;

/**
 * Waits for the results of the generator jobs it asked for.
 */
public interface IJobWaiter {

	void storeJobResult(CGeneratorResult aResult);
}
