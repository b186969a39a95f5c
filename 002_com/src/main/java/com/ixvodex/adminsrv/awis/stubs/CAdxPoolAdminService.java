/*
 * JAX-RPC service that hands out CAdxPoolAdmin ports, either at its own configured address or at a
 * caller-supplied URL.
 */
package com.ixvodex.adminsrv.awis.stubs;

public interface CAdxPoolAdminService extends javax.xml.rpc.Service {
    public java.lang.String getCAdxPoolAdminAddress();

    public com.ixvodex.adminsrv.awis.stubs.CAdxPoolAdmin getCAdxPoolAdmin() throws javax.xml.rpc.ServiceException;

    public com.ixvodex.adminsrv.awis.stubs.CAdxPoolAdmin getCAdxPoolAdmin(java.net.URL portAddress) throws javax.xml.rpc.ServiceException;
}
