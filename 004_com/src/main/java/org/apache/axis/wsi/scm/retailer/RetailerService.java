/*
 * Typed access to the retailer port, which RetailerServiceLocator implements.
 */
package org.apache.axis.wsi.scm.retailer;

/**
 * The retailer service, as a JAX-RPC service giving its port.
 */
public interface RetailerService extends javax.xml.rpc.Service {

	RetailerPortType getretailerPort() throws javax.xml.rpc.ServiceException;
}
