/*
 * Maps manager ids to this admin server's manager classes and builds the managers on demand for
 * the base list, whose static sListOfManager holds the shared instance. Five ids (mgrx3world,
 * mgrconfig, mgrtargets, mgrservices, mgrpools) are handled here; any other id or class is passed
 * to the base class. The static getConfig helpers reach the configuration through the mgrconfig
 * manager, and the reset id list names the managers to reset.
 */
package com.ixvodex.adminsrv.awis.main;

import com.ixvodex.adminsrv.commons.CAdminAbstractListOfManager;
import com.ixvodex.adminsrv.commons.CAdminAbstractManager;
import com.ixvodex.adminsrv.commons.CAdminContext;

public class CAdminListOfManager extends CAdminAbstractListOfManager {
    // *******************************************************************************
    // Variables
    // *******************************************************************************

    // Ids of the managers to reset
    private static String[] sListResetMgrIds = { "mgrservices"
            , "mgrx3world"
            , "mgrtargets"
            , "mgrconfig"
            , "mgrpools"
            , "mgrrepository"
    };

    // *******************************************************************
    // Constructor
    // *******************************************************************
    public CAdminListOfManager(CAdminContext aAdminContext) {
        // Passes the reset ids; mgrrepository is in that list but has no branch in the factory
        // methods below, so the base class must supply it.
        super(aAdminContext, sListResetMgrIds);
    }

    // *******************************************************************
    // PUBLIC METHODS
    // *******************************************************************

    public static CAdminListOfManager getListOfManager() {
        // Casts the base class's static instance, so it throws ClassCastException if that instance
        // is another list type, and returns null if none has been set.
        return (CAdminListOfManager) sListOfManager;
    }

    /**
     * Responsabilities:
     * - Return the current configuration.
     */
    public static CAdminConfigAwis getConfig(CAdminContext aContext) throws Exception {
        // Same as the two-argument form with aCreateNew false.
        return getConfig(aContext, false);
    }

    public static CAdminConfigAwis getConfig(CAdminContext aContext, boolean aCreateNew) throws Exception {
        // The cast relies on newInstance building a CAdminManagerConfig for mgrconfig; that
        // manager's getConfig returns its cached configuration when it already has one.
        CAdminManagerConfig wConfigMgr = (CAdminManagerConfig) getListOfManager().getManager("mgrconfig", aContext);
        return wConfigMgr.getConfig(aCreateNew);
    }

    // *******************************************************************
    // protected Factory METHODS
    // *******************************************************************

    /**
     * Construct new instance of Manager
     * Call when we need to create the Manager object associed to the Manager ID
     */
    @Override
    protected CAdminAbstractManager newInstance(String aID) throws Exception {
        logNewManagerFromId(aID);

        // Ids are compared case-sensitively. This method, getManagerClass and getManagerId must
        // list the same id/class pairs, or lookups by id and by class disagree.
        if (aID.equals("mgrx3world")) {
            return new CAdminManagerX3World(pAdminContext);
        } else if (aID.equals("mgrconfig")) {
            return new CAdminManagerConfig(pAdminContext);
        } else if (aID.equals("mgrtargets")) {
            return new CAdminManagerTargets(pAdminContext);
        } else if (aID.equals("mgrservices")) {
            return new CAdminManagerServices(pAdminContext);
        } else if (aID.equals("mgrpools")) {
            return new CAdminManagerPools(pAdminContext);
        }
        // Unknown ids fall through to the base class, which decides whether they exist.
        return super.newInstance(aID);
    }

    /**
     * Return the class associed to the Manager ID
     */
    @Override
    protected Class<?> getManagerClass(String aID) throws Exception {
        logGetManagerClassFromId(aID);

        if (aID.equals("mgrx3world")) {
            return CAdminManagerX3World.class;
        } else if (aID.equals("mgrconfig")) {
            return CAdminManagerConfig.class;
        } else if (aID.equals("mgrtargets")) {
            return CAdminManagerTargets.class;
        } else if (aID.equals("mgrservices")) {
            return CAdminManagerServices.class;
        } else if (aID.equals("mgrpools")) {
            return CAdminManagerPools.class;
        }
        return super.getManagerClass(aID);
    }

    /**
     * Return the Manager ID associed to the class of manager
     */
    @Override
    protected String getManagerId(Class<?> aClassOfManager) throws Exception {
        logGetManagerFromClassId(aClassOfManager);

        // Compares class names rather than Class objects, so a manager class loaded by another
        // class loader still maps to its id.
        if (aClassOfManager.getName().equals(CAdminManagerX3World.class.getName())) {
            return "mgrx3world";
        } else if (aClassOfManager.getName().equals(CAdminManagerConfig.class.getName())) {
            return "mgrconfig";
        } else if (aClassOfManager.getName().equals(CAdminManagerTargets.class.getName())) {
            return "mgrtargets";
        } else if (aClassOfManager.getName().equals(CAdminManagerServices.class.getName())) {
            return "mgrservices";
        } else if (aClassOfManager.getName().equals(CAdminManagerPools.class.getName())) {
            return "mgrpools";
        }
        return super.getManagerId(aClassOfManager);
    }
}
