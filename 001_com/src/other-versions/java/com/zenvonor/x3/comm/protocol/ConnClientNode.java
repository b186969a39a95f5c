/*
 * Concrete connection that passes its arguments straight to Connection.
 */
package com.zenvonor.x3.comm.protocol;

public class ConnClientNode extends Connection {

	public ConnClientNode(String addresse, String port, IAutomate automate) {
		super(addresse, port, automate);
	}

}
