package com.ixvodex.stubs.wsvc;

/**
 * Stand-in for the web-service server: one reply of its pool administration service, a status (1
 * done, 0 failed) and an info (the XML reply of the pool, or the error).
 */
public class CAdxPoolResult implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private String pInfo;
	private int pStatus;

	public CAdxPoolResult() {
	}

	CAdxPoolResult(int aStatus, String aInfo) {
		pStatus = aStatus;
		pInfo = aInfo;
	}

	public String getInfo() {
		return pInfo;
	}

	public int getStatus() {
		return pStatus;
	}

	public void setInfo(String aInfo) {
		pInfo = aInfo;
	}

	public void setStatus(int aStatus) {
		pStatus = aStatus;
	}
}
