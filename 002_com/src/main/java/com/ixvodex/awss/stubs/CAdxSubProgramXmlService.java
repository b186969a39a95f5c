/*
 * JAX-RPC service interface that yields CAdxSubProgramXml ports, at its own address or at a given
 * URL.
 */
package com.ixvodex.awss.stubs;

import java.net.URL;

import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceException;

public interface CAdxSubProgramXmlService extends Service {
    public String getCAdxSubProgramXmlAddress();

    public CAdxSubProgramXml getCAdxSubProgramXml() throws ServiceException;

    public CAdxSubProgramXml getCAdxSubProgramXml(URL portAddress) throws ServiceException;
}
