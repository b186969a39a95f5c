/*
 * Locator of the object web service. The address set by setCAdxObjectXmlEndpointAddress is kept in
 * CAdxServiceLocator, and each get call builds a new CAdxSoapBindingStub, either for that address
 * or for the URL given.
 */
package com.ixvodex.awss.stubs;

import java.net.URL;

import javax.xml.rpc.ServiceException;

/**
 * The locator of the web service CAdxObjectXml: set its endpoint address, then get its port.
 */
public class CAdxObjectXmlServiceLocator extends CAdxServiceLocator implements CAdxObjectXmlService {

	private static final long serialVersionUID = 1L;

	@Override
	public String getCAdxObjectXmlAddress() {
		return getAddress();
	}

	@Override
	public CAdxObjectXml getCAdxObjectXml() throws ServiceException {
		// Throws a ServiceException when no address was set or the address is not a valid URL.
		return getPort();
	}

	@Override
	public CAdxObjectXml getCAdxObjectXml(URL aPortAddress) throws ServiceException {
		return getPort(aPortAddress);
	}

	public void setCAdxObjectXmlEndpointAddress(String aAddress) {
		setAddress(aAddress);
	}
}
