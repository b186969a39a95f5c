/*
 * A bean for one reply of the pool service, holding a text info and an integer status. Its
 * no-argument constructor and setters let the Axis bean deserializer fill it.
 */
package com.ixvodex.adminsrv.awis.stubs;

/**
 * One reply of the pool administration service: a status (1 done, 0 failed) and an info (the XML
 * reply of the pool, or the error).
 */
public class CAdxPoolReply implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private java.lang.String info;
	private int status;

	public CAdxPoolReply() {
	}

	public CAdxPoolReply(java.lang.String info, int status) {
		this.info = info;
		this.status = status;
	}

	public java.lang.String getInfo() {
		return info;
	}

	public int getStatus() {
		return status;
	}

	public void setInfo(java.lang.String info) {
		this.info = info;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
