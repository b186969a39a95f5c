/*
 * Plain bean built by the Axis bean deserializer from a web-service reply; the stub casts every
 * call's reply to this type. Nothing is copied: the getters return the same array and objects the
 * setters were given, so changing the returned messages array changes this result.
 */
package com.ixvodex.awss.stubs;

/**
 * The reply of a web-service call as the client reads it: a status (1 OK, 0 KO), the messages,
 * the XML of the result and the technical infos of the server.
 */
public class CAdxResultXml {

	private CAdxMessage[] messages;
	private String resultXml;
	private int status;
	private CAdxTechnicalInfos technicalInfos;

	public CAdxMessage[] getMessages() {
		return messages;
	}

	public String getResultXml() {
		return resultXml;
	}

	public int getStatus() {
		return status;
	}

	public CAdxTechnicalInfos getTechnicalInfos() {
		return technicalInfos;
	}

	public void setMessages(CAdxMessage[] aMessages) {
		messages = aMessages;
	}

	public void setResultXml(String aResultXml) {
		resultXml = aResultXml;
	}

	public void setStatus(int aStatus) {
		status = aStatus;
	}

	public void setTechnicalInfos(CAdxTechnicalInfos aTechnicalInfos) {
		technicalInfos = aTechnicalInfos;
	}
}
