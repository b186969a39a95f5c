/*
 * Locator of the object-list web service. The address set by setCAdxObjectListXmlEndpointAddress
 * is kept in CAdxServiceLocator, and each get call builds a new CAdxSoapBindingStub, either for
 * that address or for the URL given.
 */
package com.ixvodex.awss.stubs;

import java.net.URL;

import javax.xml.rpc.ServiceException;

/**
 * The locator of the web service CAdxObjectListXml: set its endpoint address, then get its port.
 */
public class CAdxObjectListXmlServiceLocator extends CAdxServiceLocator implements CAdxObjectListXmlService {

	private static final long serialVersionUID = 1L;

	@Override
	public String getCAdxObjectListXmlAddress() {
		return getAddress();
	}

	@Override
	public CAdxObjectListXml getCAdxObjectListXml() throws ServiceException {
		// Throws a ServiceException when no address was set or the address is not a valid URL.
		return getPort();
	}

	@Override
	public CAdxObjectListXml getCAdxObjectListXml(URL aPortAddress) throws ServiceException {
		return getPort(aPortAddress);
	}

	public void setCAdxObjectListXmlEndpointAddress(String aAddress) {
		setAddress(aAddress);
	}
}
