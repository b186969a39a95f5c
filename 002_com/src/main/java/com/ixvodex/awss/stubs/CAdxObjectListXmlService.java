/*
 * JAX-RPC service interface that yields CAdxObjectListXml ports, either at its own address or at a
 * given URL.
 */
package com.ixvodex.awss.stubs;

import java.net.URL;

import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceException;

public interface CAdxObjectListXmlService extends Service {
    public String getCAdxObjectListXmlAddress();

    public CAdxObjectListXml getCAdxObjectListXml() throws ServiceException;

    public CAdxObjectListXml getCAdxObjectListXml(URL portAddress) throws ServiceException;
}
