/*
 * Remote interface to run a named subprogram through runXml and to fetch its description.
 */
package com.ixvodex.awss.stubs;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface CAdxSubProgramXml extends Remote {
	public CAdxResultXml runXml(String name, String publicName) throws RemoteException;
	public CAdxResultXml getDescription(String name) throws RemoteException;
}
