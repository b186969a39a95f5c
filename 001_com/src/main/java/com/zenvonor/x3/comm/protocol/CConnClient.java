/*
 * Abstract client connection that parses the text port into an int for its parent.
 */
package com.zenvonor.x3.comm.protocol;

public abstract class CConnClient extends Connection {
public CConnClient(String addresse, String port, IAutomate automate) {
	super(addresse, Integer.parseInt(port), automate, null);
}
}
