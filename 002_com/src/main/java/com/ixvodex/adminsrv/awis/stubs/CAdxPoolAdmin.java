/*
 * Remote interface for administering named pools. It offers ten operations covering info,
 * definition, state, start, stop, lock, unlock, version and definition removal. Every operation
 * returns an array of CAdxPoolReply and can throw RemoteException. All of them except poolGetVers
 * take the pool name as their first argument.
 */
package com.ixvodex.adminsrv.awis.stubs;

public interface CAdxPoolAdmin extends java.rmi.Remote {
    public com.ixvodex.adminsrv.awis.stubs.CAdxPoolReply[] poolGetInfos(java.lang.String poolName) throws java.rmi.RemoteException;
    public com.ixvodex.adminsrv.awis.stubs.CAdxPoolReply[] poolGetDef(java.lang.String poolName) throws java.rmi.RemoteException;
    /**
     * This is the only operation with a second argument, which carries the pool definition as a
     * string.
     */
    public com.ixvodex.adminsrv.awis.stubs.CAdxPoolReply[] poolSetDef(java.lang.String poolName, java.lang.String poolDef) throws java.rmi.RemoteException;
    public com.ixvodex.adminsrv.awis.stubs.CAdxPoolReply[] poolGetState(java.lang.String poolName) throws java.rmi.RemoteException;
    public com.ixvodex.adminsrv.awis.stubs.CAdxPoolReply[] poolStart(java.lang.String poolName) throws java.rmi.RemoteException;
    public com.ixvodex.adminsrv.awis.stubs.CAdxPoolReply[] poolLock(java.lang.String poolName) throws java.rmi.RemoteException;
    public com.ixvodex.adminsrv.awis.stubs.CAdxPoolReply[] poolUnLock(java.lang.String poolName) throws java.rmi.RemoteException;
    /**
     * This is the only operation that is not scoped to a pool name.
     */
    public com.ixvodex.adminsrv.awis.stubs.CAdxPoolReply[] poolGetVers() throws java.rmi.RemoteException;
    public com.ixvodex.adminsrv.awis.stubs.CAdxPoolReply[] poolStop(java.lang.String poolName) throws java.rmi.RemoteException;
    public com.ixvodex.adminsrv.awis.stubs.CAdxPoolReply[] poolDelDef(java.lang.String poolName) throws java.rmi.RemoteException;
}
