/*
 * Locator of the sub-program web service. The address set by setCAdxSubProgramXmlEndpointAddress
 * is kept in CAdxServiceLocator, and each get call builds a new CAdxSoapBindingStub, either for
 * that address or for the URL given.
 */
package com.ixvodex.awss.stubs;

import java.net.URL;

import javax.xml.rpc.ServiceException;

/**
 * The locator of the web service CAdxSubProgramXml: set its endpoint address, then get its port.
 */
public class CAdxSubProgramXmlServiceLocator extends CAdxServiceLocator implements CAdxSubProgramXmlService {

	private static final long serialVersionUID = 1L;

	@Override
	public String getCAdxSubProgramXmlAddress() {
		return getAddress();
	}

	@Override
	public CAdxSubProgramXml getCAdxSubProgramXml() throws ServiceException {
		// Throws a ServiceException when no address was set or the address is not a valid URL.
		return getPort();
	}

	@Override
	public CAdxSubProgramXml getCAdxSubProgramXml(URL aPortAddress) throws ServiceException {
		return getPort(aPortAddress);
	}

	public void setCAdxSubProgramXmlEndpointAddress(String aAddress) {
		setAddress(aAddress);
	}
}
