/*
 * A Hashtable keyed by the "host:port" id of each connection, with no behavior of its own.
 */
package com.ixvodex.tracecli;

import java.util.Hashtable;

/** The connections of a trace client, by "host:port". */
public class CTraceCliConns extends Hashtable<String, CTraceCliConn> {

	private static final long serialVersionUID = 1L;
}
