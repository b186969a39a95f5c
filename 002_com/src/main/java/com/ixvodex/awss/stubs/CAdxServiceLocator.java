/*
 * Base of the three service locators. It holds one endpoint address and, each time a port is asked
 * for, turns that address or a URL given by the caller into a new CAdxSoapBindingStub bound to
 * this service.
 */
package com.ixvodex.awss.stubs;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.rpc.ServiceException;

import org.apache.axis.client.Service;

/**
 * The locator of one web service: its endpoint address and the ports that call it.
 */
abstract class CAdxServiceLocator extends Service {

	private static final long serialVersionUID = 1L;

	private String pAddress;

	String getAddress() {
		return pAddress;
	}

	/**
	 * A null or malformed address becomes a ServiceException that names the address.
	 */
	CAdxSoapBindingStub getPort() throws ServiceException {
		try {
			return getPort(new URL(pAddress));
		} catch (MalformedURLException e) {
			throw new ServiceException("Bad endpoint address [" + pAddress + "]", e);
		}
	}

	CAdxSoapBindingStub getPort(URL aPortAddress) {
		return new CAdxSoapBindingStub(aPortAddress, this);
	}

	void setAddress(String aAddress) {
		pAddress = aAddress;
	}
}
