/*
 * Remote interface for record operations on a named object: save, read, modify and delete by key
 * value pairs, run named actions, and insert or delete lines of a given line type.
 */
package com.ixvodex.awss.stubs;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface CAdxObjectXml extends Remote {
	public CAdxResultXml save(String objectName, String publicName) throws RemoteException;
	public CAdxResultXml delete(String objectName, CAdxParamKeyValue[] key) throws RemoteException;
	public CAdxResultXml read(String objectName, CAdxParamKeyValue[] key) throws RemoteException;
	public CAdxResultXml modify(String objectName, CAdxParamKeyValue[] key, String publicName) throws RemoteException;
	public CAdxResultXml actionObject(String objectName, String action, String publicName) throws RemoteException;
	public CAdxResultXml actionObjectKeys(String objectName, String action, CAdxParamKeyValue[] key) throws RemoteException;
	/**
	 * Line keys are passed here as an array of strings, whereas insertLines takes a single
	 * linesKey string.
	 */
	public CAdxResultXml deleteLines(String objectName, CAdxParamKeyValue[] key, String lineType, String[] lineKey) throws RemoteException;
	public CAdxResultXml insertLines(String objectName, CAdxParamKeyValue[] key, String lineType, String linesKey, String publicName) throws RemoteException;
	public CAdxResultXml getDescription(String objectName) throws RemoteException;
}
