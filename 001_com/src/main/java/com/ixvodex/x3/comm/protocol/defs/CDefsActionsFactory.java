/*
 * Builds the single action-definition table under a factory lock so that only one thread fills it.
 * makeDefs first tries the lock. A thread that fails polls every 10 ms until the holder releases
 * it, then reuses the table the holder published through the CDefsActions constructor. Building
 * first makes sure the unmarshal-function definitions are loaded, then creates the CDefsActions
 * and registers each action id with an unmarshal function found by name. Finally the lock is
 * released.
 */
package com.ixvodex.x3.comm.protocol.defs;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;

public class CDefsActionsFactory {
    /**
     * Shared by every makeDefs call; its lock state decides which thread builds the table and
     * which threads wait.
     */
    private static CFactoryLocker sLocker = new CFactoryLocker();

    static boolean isFactoryLocked() {
        return sLocker.isLocked();
    }

    static boolean lockfactory(ITracer aTracer, Thread aCurrentThread) {
        return sLocker.lock(aTracer, aCurrentThread);
    }

    static boolean unlockfactory(ITracer aTracer, Thread aCurrentThread) {
        return sLocker.unlock(aTracer, aCurrentThread);
    }

    /**
     * création de la collection des définitions d'actions
     *
     * @param aTracer
     */
    public static CDefsActions makeDefs(ITracer aTracer) {
        // A false return means another thread holds the lock. This thread then waits in the loop
        // instead of building a second table, tracing at level 9 with the current count, which is
        // -1 while no table exists.
        if (!lockfactory(aTracer, Thread.currentThread())) {
            while (isFactoryLocked()) {
                tempo(10);
                if (aTracer.traceLevelFilter(9)) {
                    CTraceBuffer wTB = aTracer.popTraceBuffer();
                    wTB.appendMethodName("makeDefs");
                    wTB.append(" WAIT");
                    wTB.appendDescr("nbDefs", CDefsActions.getNbDefs());
                    aTracer.trace(CDefsActionsFactory.class, 9, wTB);
                    aTracer.pushTraceBuffer(wTB);
                }
            }
        }
        CDefsActions wDefs = null;
        // The constructor sets the shared instance, so once a builder has run, later callers take
        // this branch and get the existing table back unchanged.
        if (CDefsActions.isLoaded()) {
            if (aTracer.traceLevelFilter(9)) {
                CTraceBuffer wTB = aTracer.popTraceBuffer();
                wTB.appendMethodName("makeDefs");
                wTB.append(" ALREADY EXISTS");
                wTB.appendDescr("nbDefs", CDefsActions.getNbDefs());
                aTracer.trace(CDefsActionsFactory.class, 9, wTB);
                aTracer.pushTraceBuffer(wTB);
            }
            wDefs = CDefsActions.getDefs();
        } else {
            if (aTracer.traceLevelFilter(9)) {
                CTraceBuffer wTB = aTracer.popTraceBuffer();
                wTB.appendMethodName("makeDefs");
                wTB.append(" START");
                aTracer.trace(CDefsActionsFactory.class, 9, wTB);
                aTracer.pushTraceBuffer(wTB);
            }

            // Each definition below looks up its unmarshal function by name, so that table must
            // exist before any CDefAction is created.
            if (!CDefsUnMarshFuncs.isLoaded()) {
                CDefsUnMarshFuncs.prepareDefs(aTracer);
            }
            // Creating the table here also makes it the shared CDefsActions instance.
            wDefs = new CDefsActions(aTracer);
            CDefAction wDef;
            // Definitions are keyed by id. The 23 ids registered in this block are all distinct,
            // so the END trace reports nbDefs 23. Reusing an id would silently replace the earlier
            // entry.
            wDef = new CDefAction(20, "REQUEST_ACTION", CDefsUnMarshFuncs.findUnMarshFunc("ACKC"));
            wDefs.addActionDefinition(wDef);

            wDef = new CDefAction(50, "REQUEST_ACTION", CDefsUnMarshFuncs.findUnMarshFunc("ACKC"));
            wDefs.addActionDefinition(wDef);
            wDef = new CDefAction(21, "REQUEST_ACTION", CDefsUnMarshFuncs.findUnMarshFunc("ACKC"));
            wDefs.addActionDefinition(wDef);
            wDef = new CDefAction(26, "REQUEST_ACTION", CDefsUnMarshFuncs.findUnMarshFunc("ACKC"));
            wDefs.addActionDefinition(wDef);
            wDef = new CDefAction(42, "REQUEST_ACTION", CDefsUnMarshFuncs.findUnMarshFunc("ACKC"));
            wDefs.addActionDefinition(wDef);
            wDef = new CDefAction(178, "REQUEST_ACTION", CDefsUnMarshFuncs.findUnMarshFunc("ACKC"));
            wDefs.addActionDefinition(wDef);


            wDef = new CDefAction(52, "REQUEST_ACTION", CDefsUnMarshFuncs.findUnMarshFunc("ACKA"));
            wDefs.addActionDefinition(wDef);

            wDef = new CDefAction(53, "REQUEST_ACTION", CDefsUnMarshFuncs.findUnMarshFunc("ACKB"));
            // Ids 53 and 54 share the same unmarshal function and each carries two extended
            // definitions, which are added before the definition is registered.
            wDef.addDefinitionExtend("short_tbl", "définitions des paramètres");
            wDef.addDefinitionExtend("resu_old_tbl", "valeurs des paramètres");
            wDefs.addActionDefinition(wDef);

            wDef = new CDefAction(54, "REQUEST_ACTION", CDefsUnMarshFuncs.findUnMarshFunc("ACKB"));
            wDef.addDefinitionExtend("short_tbl", "définitions des paramètres");
            wDef.addDefinitionExtend("resu_old_tbl", "valeurs des paramètres");
            wDefs.addActionDefinition(wDef);

            wDef = new CDefAction(27, "REQUEST_ACTION", CDefsUnMarshFuncs.findUnMarshFunc("ACKE"));
            wDefs.addActionDefinition(wDef);
            wDef = new CDefAction(28, "REQUEST_ACTION", CDefsUnMarshFuncs.findUnMarshFunc("ACKE"));
            wDefs.addActionDefinition(wDef);
            wDef = new CDefAction(43, "REQUEST_ACTION", CDefsUnMarshFuncs.findUnMarshFunc("ACKE"));
            wDefs.addActionDefinition(wDef);
            wDef = new CDefAction(36, "REQUEST_ACTION", CDefsUnMarshFuncs.findUnMarshFunc("ACKE"));
            wDefs.addActionDefinition(wDef);
            wDef = new CDefAction(37, "REQUEST_ACTION", CDefsUnMarshFuncs.findUnMarshFunc("ACKE"));
            wDefs.addActionDefinition(wDef);
            wDef = new CDefAction(38, "REQUEST_ACTION", CDefsUnMarshFuncs.findUnMarshFunc("ACKE"));
            wDefs.addActionDefinition(wDef);
            wDef = new CDefAction(41, "REQUEST_ACTION", CDefsUnMarshFuncs.findUnMarshFunc("ACKE"));
            wDefs.addActionDefinition(wDef);
            wDef = new CDefAction(45, "REQUEST_ACTION", CDefsUnMarshFuncs.findUnMarshFunc("ACKE"));
            wDefs.addActionDefinition(wDef);
            wDef = new CDefAction(49, "REQUEST_ACTION", CDefsUnMarshFuncs.findUnMarshFunc("ACKE"));
            wDefs.addActionDefinition(wDef);
            wDef = new CDefAction(48, "REQUEST_ACTION", CDefsUnMarshFuncs.findUnMarshFunc("ACKE"));
            wDefs.addActionDefinition(wDef);

            wDef = new CDefAction(73, "REQUEST_ACTION", CDefsUnMarshFuncs.findUnMarshFunc("ACKF"));
            wDefs.addActionDefinition(wDef);
            wDef = new CDefAction(65, "REQUEST_ACTION", CDefsUnMarshFuncs.findUnMarshFunc("ACKF"));
            wDefs.addActionDefinition(wDef);
            wDef = new CDefAction(83, "REQUEST_ACTION", CDefsUnMarshFuncs.findUnMarshFunc("ACKG"));
            wDefs.addActionDefinition(wDef);

            // Id 57 uses its own unmarshal function and its own pair of extended definitions.
            wDef = new CDefAction(57, "REQUEST_ACTION", CDefsUnMarshFuncs.findUnMarshFunc("spgmresult"));
            wDef.addDefinitionExtend("resu_old", "résultat fonction");
            wDef.addDefinitionExtend("param_tbl", "paramètres modifiés");
            wDefs.addActionDefinition(wDef);

            if (aTracer.traceLevelFilter(9)) {
                CTraceBuffer wTB = aTracer.popTraceBuffer();
                wTB.appendMethodName("makeDefs");
                wTB.append(" END");
                wTB.appendDescr("nbDefs", wDefs.size());
                aTracer.trace(CDefsActionsFactory.class, 9, wTB);
                aTracer.pushTraceBuffer(wTB);
            }

        }
        // Both branches reach this call, so threads polling isFactoryLocked can go on.
        unlockfactory(aTracer, Thread.currentThread());
        return wDefs;
    }

    /**
     * Sleeps for the given number of milliseconds. Any exception, interruption included, is
     * ignored, so the caller's wait loop simply polls again.
     */
    private static void tempo(long aNbMillisecs) {
        try {
            Thread.sleep(aNbMillisecs);
        } catch (Exception ex) {
        }
    }
}
