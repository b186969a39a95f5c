/*
 * Writes the request activity of one entries pool to a set of rolling log files. The file path and
 * logger name come from the pool alias and the pool configuration. The constructor fills any
 * missing name or file pattern on a copy of the given activity config, then opens an inner
 * activity logger. Every log and level check is forwarded only while that inner logger is
 * non-null. A config that is switched off leaves it null, so every call becomes a silent no-op.
 * dispose() closes the inner logger and nulls it, which makes later calls no-ops as well.
 */
package com.ixvodex.x3.comm.client.ixvodex.pool;

import com.ixvodex.util.CException;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.logging.CActivityLoggerBasic;
import com.ixvodex.util.logging.IActivityConfig;
import com.ixvodex.util.logging.IActivityLogger;
import com.ixvodex.x3.comm.util.CCommException;

import java.io.File;

/**
 * {@link CPoolEntriesLogger} : implémentation d'un logger avec fichier rolling
 */
public class CPoolEntriesLogger extends CPoolObjectBase implements IPoolEntriesLogger {
    // -------------------------------------------------------------------------

    static final String LABEL_PATH        = "PathPattern";
    static final String LABEL_LOGGER_NAME = "LoggerName";
    // -------------------------------------------------------------------------

    // la taille limite maximum du fichier log
    private final static int      FILELIMIT      = 1_000_000;

    // le nombre de fichier en rolling
    private final static int      FILECOUNT      = 10;
    // le préfixe de fichier
    private final static String   FILENAME_PREFIX = "Entries.";
    // le fin de fichier
    private final static String   FILENAME_EXT    = ".txt";
    // la partie numérique
    private final static String   FILENAME_NUM    = ".%g";

    // le pool d'entrées courant
    private final CPoolEntries    pPoolEntries;
    // le super logger
    private IActivityLogger         pLogger;

    // -------------------------------------------------------------------------

    /**
     * Constructeur
     * 
     * @param aPoolEntries l'instance de {@link CPoolEntries}
     * @param actCfg       la configuration du logger
     */
    protected CPoolEntriesLogger(CPoolEntries aPoolEntries, IActivityConfig actCfg) throws CException {
        super(aPoolEntries);

        pPoolEntries = aPoolEntries;
        
        if (actCfg != null) {
            // Works on a clone so that filling the defaults never changes the caller's config
            // object.
            actCfg = actCfg.clone();

            if (actCfg.getFilePattern() == null) {
                actCfg.setFilePattern(buildFilePathPattern());
            }

            if (actCfg.getName() == null) {
                actCfg.setName(buildLoggerName());
            }
        }
        
        // Called even with a null config, in which case open() builds a default logger.
        open(actCfg);
    }

    // -------------------------------------------------------------------------

    @Override
    public StringBuilder addDescrInSB(StringBuilder aSB) {
        super.addDescrInSB(aSB);

        // Name and path are rebuilt from the alias here, so they can differ from a name or pattern
        // that was supplied in the config.
        CStringFacilities.addInStringDescr(aSB, LABEL_LOGGER_NAME, buildLoggerName());
        CStringFacilities.addInStringDescr(aSB, LABEL_PATH, buildFilePathPattern());

        return aSB;
    }

    // -------------------------------------------------------------------------

    /**
     * Construction du nom du fichier du log FORMAT: Entries.#ALIAS.#NUM.txt
     * 
     * @return le nom du fichier
     */
    private String buildFileNamePattern() {
        // With alias "A1" the result is "Entries.A1.%g.txt"; the %g placeholder is kept literally
        // for the rolling number.
        StringBuilder wSB = new StringBuilder();
        wSB.append(FILENAME_PREFIX);
        wSB.append(pPoolEntries.getAlias());
        wSB.append(FILENAME_NUM);
        wSB.append(FILENAME_EXT);

        return wSB.toString();
    }

    // -------------------------------------------------------------------------

    /**
     * Construction du chemin du fichier du log
     * 
     * @return le chemin
     */
    private String buildFilePathPattern() {
        // An explicit "entries.log.absolutepath" parameter takes precedence, and the server path
        // is used only when it is absent.
        String wPath = pPoolEntries.getConfig().getParam("entries.log.absolutepath");
        if (wPath == null) {
            wPath = pPoolEntries.getConfig().getWSVCServerPath();
        }
        File wFile = new File(wPath, buildFileNamePattern());

        return wFile.getAbsolutePath();
    }

    // -------------------------------------------------------------------------

    /**
     * Construction du nom du logger
     * 
     * @return le nom
     */
    private String buildLoggerName() {
        StringBuilder wSB = new StringBuilder();
        // Uses the runtime class name, so a subclass gets its own prefix; for example, alias "A1"
        // gives "CPoolEntriesLoggerA1".
        wSB.append(getClass().getSimpleName());
        wSB.append(pPoolEntries.getAlias());
        return wSB.toString();
    }

    // -------------------------------------------------------------------------

    @Override
    protected void dispose() {
        super.traceStartDispose();

        if (isOpened()) {
            pLogger.close();
        }
        // Nulling marks the logger as closed for isOpened() and turns later log calls into no-ops.
        pLogger = null;

        // The close action is reported to the father pool even when the logger was never opened.
        pPoolEntries.getFatherPool().logPoolAction(getPoolResources().getLabel("log.pool.alogger.close", new Object[]{pPoolEntries.getAlias()}));
    }

    // -------------------------------------------------------------------------

    @Override
    public boolean isErrorLoggable() {
        // The open check comes first and short-circuits, so pLogger is never dereferenced after
        // dispose.
        return isOpened() && pLogger.isErrorLoggable();
    }

    // -------------------------------------------------------------------------

    @Override
    public boolean isInfoLoggable() {
        return isOpened() && pLogger.isInfoLoggable();
    }

    // -------------------------------------------------------------------------

    /**
     * Etat d'ouverture du logger
     * 
     * @return true si ouvert
     */
    private boolean isOpened() {
        return pLogger != null;
    }

    // -------------------------------------------------------------------------

    boolean isWarnLoggable() {
        return isOpened() && pLogger.isWarnLoggable();
    }

    // -------------------------------------------------------------------------

    @Override
    public void logRequestError(Object aLogger, String aMethod, String aLine, Throwable e) {
        // Errors are dropped silently while the logger is closed or was switched off by config.
        if (isOpened()) {
            pLogger.logError(aLogger, aMethod, aLine, e);
        }
    }

    // -------------------------------------------------------------------------

    @Override
    public void logRequestInfo(Object aLogger, String aMethod, String aLine) {
        if (isOpened()) {
            pLogger.logInfo(aLogger, aMethod, aLine);
        }
    }
    
    // -------------------------------------------------------------------------

    private void open(IActivityConfig actCfg) throws CException {
        try {
            if (actCfg == null) {
                // Default logger at the ALL level, rolling over FILECOUNT files of FILELIMIT each;
                // no open action is reported in this branch.
                pLogger = CActivityLoggerBasic.newLogger(buildLoggerName(), buildFilePathPattern(), IActivityLogger.ALL, FILELIMIT, FILECOUNT);
            }
            else {
                // If the config is present but not on, pLogger stays null and the logger remains
                // closed without an error.
                if (actCfg != null && actCfg.isOn()) {
                    pLogger = CActivityLoggerBasic.newLogger(actCfg);

                    pPoolEntries.getFatherPool().logPoolAction(getPoolResources().getLabel("log.pool.alogger.open", new Object[]{pPoolEntries.getAlias()}), toStringDescr());
                }
            }
        }
        catch (Throwable e) {
            // The message names the config values, which by this point already hold the defaults
            // filled in by the constructor.
            String wMess = getPoolResources().getMessage("error.cant.open.logger", new Object[]{actCfg == null ? buildLoggerName() : actCfg.getName(), actCfg == null ? buildFilePathPattern() : actCfg.getFilePattern()});
            // Reset so that a failed open leaves the object in the closed state before the
            // exception propagates.
            pLogger = null;
            
            throw new CCommException(2, e, wMess);
        }
    }
    // -------------------------------------------------------------------------

}
