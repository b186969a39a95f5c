/*
 * Remote interface for a paged key-value query on a named object list and for fetching its
 * description.
 */
package com.ixvodex.awss.stubs;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface CAdxObjectListXml extends Remote {
	public CAdxResultXml query(String objectName, CAdxParamKeyValue[] key, int pageRowCount) throws RemoteException;
	public CAdxResultXml getDescription(String objectName) throws RemoteException;
}
