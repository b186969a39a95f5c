/*
 * JAX-RPC service interface that yields CAdxObjectXml ports, at its own address or at a given URL.
 */
package com.ixvodex.awss.stubs;

import java.net.URL;

import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceException;

public interface CAdxObjectXmlService extends Service {
    public String getCAdxObjectXmlAddress();

    public CAdxObjectXml getCAdxObjectXml() throws ServiceException;

    public CAdxObjectXml getCAdxObjectXml(URL portAddress) throws ServiceException;
}
