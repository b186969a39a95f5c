/*
 * Patches the Tomcat startup script on install and puts it back on removal. initOnInstall first
 * copies bin/catalina.sh to bin/catalina.sh.svg. It then finds the line holding both CLASSPATH=
 * and bootstrap.jar, moves on to the end of the next line containing "fi", and inserts the three
 * LINES there. The saved copy also acts as a marker: while it exists, install does nothing.
 * processRemove copies it back over catalina.sh and deletes it, so install and remove must
 * alternate. Both paths are resolved against the configured Tomcat root.
 */
package com.ixvodex.adminsrv.awis.cfg.tomcat;

import com.ixvodex.adminsrv.awis.main.CAdminConfigAwis;
import com.ixvodex.adminsrv.commons.CAdminContext;
import com.ixvodex.adminsrv.commons.CAdminObject;
import com.ixvodex.adminsrv.commons.CAdminResetVerb;
import com.ixvodex.util.CException;
import com.ixvodex.util.CXFileText;

/**
 * Tomcat configuration.
 *<p>
 * Manage file below tomcat path :
 * bin/catalina.sh
 * bin/catalina.sh.svg
 */

public class CAdmibProcessorCatalinaSh extends CAdminObject implements IAdminProcessorTomcat {

    /**
     * Relative to getTomcatRoot; the script that initOnInstall rewrites and processRemove
     * overwrites.
     */
    final static String CATALINA_SH_PATH = "bin/catalina.sh";
    /**
     * Holds the unpatched script; whether this file exists decides whether install or remove has
     * any work to do.
     */
    final static String CATALINA_SH_SAVED_PATH = "bin/catalina.sh.svg";

    final static String LINE_0 = "# 16w_124 - Fiche 74131 - Admin - SetInstall - lib env.tomcat ";
    final static String LINE_1 = "# 16w_106 - Fiche 53334 - Admin - Formateur de ligne de log absent sous Unix";
    final static String LINE_2 = "CLASSPATH=\"$CLASSPATH\":"+
                 "\"$CATALINA_BASE\"/extendjvm/lib/com.zenvonor.x3.srvweb.env.tomcat_juliet.jar";
    
    /**
     * Inserted in this order, each followed by a newline, as one block after the located "fi"
     * line.
     */
    final static String[] LINES =  { LINE_0, LINE_1, LINE_2 };
    
    final static String KEY_1 = "CLASSPATH=";
    final static String KEY_2 = "bootstrap.jar";
    
    /**
     * Both keys must occur on the same line. Only the first is searched for in the text, so
     * bootstrap.jar must appear after CLASSPATH= on that line.
     */
    final static String[] LINE_BOOTSTRAP_KEYS = { KEY_1, KEY_2 };

    /**
     * Matched as a plain substring, so the first line after the bootstrap line whose text contains
     * these two letters ends the search.
     */
    final static String[] LINE_FI = { "fi" };
    
    // ==================================================================================================================================================
    // =============   PRIVATE  ===============
    // ==================================================================================================================================================
    private boolean allKeysInLine( String aLine, String[] aKeysOfLine ) throws Exception {
        // True when each key occurs anywhere in aLine, in any order; an empty key array gives
        // true.
        int wMaxKey = aKeysOfLine.length;
        for ( int wI = 0; wI < wMaxKey; wI++ ) {
            String wKey = aKeysOfLine[ wI ];
            int wPosKey = aLine.indexOf( wKey );
            if ( wPosKey < 0 ) return false;
        }
        return true;
    }

    /**
     * Builds the list for the error message, e.g. {"CLASSPATH=","bootstrap.jar"} gives
     * "CLASSPATH=","bootstrap.jar" with the quotes included.
     */
    private String dumpKeys( String[] aKeysOfLine ) {
        int wMaxKey = aKeysOfLine.length;
        StringBuilder wSB = new StringBuilder();
        for ( int wI = 0; wI < wMaxKey; wI++ ) {
            if ( wI > 0 ) wSB.append( ',' );
            wSB.append( '"' );
            wSB.append( aKeysOfLine[ wI ] );
            wSB.append( '"' );
        }
        return wSB.toString();
    }

    /**
     * Returns the offset of the newline ending the first matching line, or the text length if that
     * line is last. Example: for "a\nCLASSPATH=x/bootstrap.jar\nfi\n" with the bootstrap keys,
     * CLASSPATH= is found at 2 and the newline at 27, so 27 is returned; searching "fi" from 27
     * then returns 30.
     */
    private int findLine( int posStart, String aText, String[] aKeysOfLine ) throws Exception {
        String wFirstKey = aKeysOfLine[ 0 ];
        int wOffset = posStart;
        // If posStart is already at or past the text length, the loop is skipped and the exception
        // below is thrown.
        while ( wOffset < aText.length() ) {
            int wPosKey = -1;
            int wPosEndLine = -1;
            wPosKey = aText.indexOf( wFirstKey, wOffset );
            if ( wPosKey < 0 ) break;
            wPosEndLine = aText.indexOf( '\n', wPosKey );
            // last line without a trailing new line
            if ( wPosEndLine < 0 ) wPosEndLine = aText.length();
            // Only the part from the first key to the line end is checked, so text before the
            // first key does not count.
            if ( allKeysInLine( aText.substring( wPosKey, wPosEndLine ), aKeysOfLine ) ) return wPosEndLine;
            // Resumes at the newline that ended the rejected line, so the next search covers only
            // later lines.
            wOffset = wPosEndLine;
        }
        // Thrown when no line qualifies; initOnInstall does not catch it.
        throw new CException( "No line contains the keys [%s].", dumpKeys( aKeysOfLine ) );
    }

    private int findLine( String aText, String[] aKeysOfLine ) throws Exception {
        return findLine( 0, aText, aKeysOfLine ); 
    }

    private CXFileText getOneTomcatFile( CAdminConfigAwis aConfig, String aSubPath ) throws Exception {
        // Only builds the file handle; whether the file exists is checked by the callers.
        return new CXFileText( aConfig.getTomcatRoot(), aSubPath );
    }

    private CXFileText getCatalinaShFile( CAdminConfigAwis aConfig ) throws Exception {
        CXFileText wCatalinaShFile = getOneTomcatFile( aConfig, CATALINA_SH_PATH );
        logWrite( "CatalinaShFile=[%s]", wCatalinaShFile.getAbsolutePath() );
        return wCatalinaShFile;
    }
    
    private CXFileText getCatalinaShSavedFile( CAdminConfigAwis aConfig ) throws Exception {
        CXFileText wCatalinaShFile = getOneTomcatFile( aConfig, CATALINA_SH_SAVED_PATH );
        logWrite( "CatalinaShSavedFile=[%s]", wCatalinaShFile.getAbsolutePath() );
        return wCatalinaShFile;
    }
    
    // ==================================================================================================================================================
    // =============   METHODES  ===============
    // ==================================================================================================================================================
    
    public CAdmibProcessorCatalinaSh( CAdminContext context) throws Exception {
        super( context );
    }

    // ----------------------------------------------------------------------------------------------------------------------
    @Override
    public String initOnInstall(CAdminConfigAwis aConfig) throws Exception {
        logBeginStep( "Add 'tomcat_juliet.jar' in catalina.sh" );
        CXFileText wCatalinaShFile = getCatalinaShFile( aConfig );
        CXFileText wCatalinaShSavedFile = getCatalinaShSavedFile( aConfig );
        // An existing saved copy means the script was already patched, so a second install changes
        // nothing.
        if ( wCatalinaShSavedFile.exists() ) {
            logWrite( "Nothing to do, the file [%s] already exists.", wCatalinaShSavedFile.getName() );
        } else {
            logWrite( "Save the file [%s] in [%s].", wCatalinaShFile.getName(), wCatalinaShSavedFile.getName() );
            // Copy is made before the search, so if findLine throws, the saved copy stays,
            // catalina.sh is unchanged, and later installs skip.
            wCatalinaShFile.copyTo( wCatalinaShSavedFile, true );
            String wStr = wCatalinaShFile.readAll();
            int wEnLineBootStrap = findLine( wStr, LINE_BOOTSTRAP_KEYS );
            logWrite( "Find end of the line [CLASSPATH=.../bin/bootstrap.jar] at offset [%d].", wEnLineBootStrap );
            // Searching from the end of the bootstrap line picks the first "fi" after it, not an
            // earlier one.
            wEnLineBootStrap = findLine( wEnLineBootStrap, wStr, LINE_FI );
            // 256 extra characters leave room for the three inserted lines without regrowing.
            StringBuilder wSB = new StringBuilder( wStr.length() + 256 );
            wSB.append( wStr.substring( 0, wEnLineBootStrap ) );
            // The kept prefix ends just before the fi line's newline, so this newline ends that
            // line before the block.
            wSB.append( '\n' );
            for ( int wI = 0; wI < LINES.length; wI++ ) {
                String wLine = LINES[ wI ];
                wSB.append( wLine );
                wSB.append( '\n' );
                logWrite( "Insert line [%s].", wLine );
            }
            wSB.append( '\n' );
            // The rest starts with the newline that ended the fi line, which leaves a blank line
            // after the inserted block.
            wSB.append( wStr.substring( wEnLineBootStrap ) );
            logWrite( "Rewrite the file [%s].", wCatalinaShFile.getName() );
            wCatalinaShFile.writeAll( wSB.toString() );
        }
        logEndStep();
        // Always returns null.
        return null;
    }
    
    // ----------------------------------------------------------------------------------------------------------------------
    @Override
    public void processNewConfig(String solutionsConfig, CAdminConfigAwis currentConfig ) throws Exception {
    
    }

    // ---------------------------------------------------------------------------------------------------
    @Override
    public void processRemove( CAdminConfigAwis aConfig, CAdminResetVerb resetVerb ) throws Exception {
        logBeginStep( "Remove 'tomcat_juliet.jar' in catalina.sh" );
        CXFileText wCatalinaShFile = getCatalinaShFile( aConfig );
        CXFileText wCatalinaShSavedFile = getCatalinaShSavedFile( aConfig );
        // No saved copy means the script was never patched or was already restored.
        if ( ! wCatalinaShSavedFile.exists() ) {
            logWrite( "Nothing to do, the file [%s] does'nt exist.", wCatalinaShSavedFile.getName() );
        } else {
            logWrite( "Restore the file [%s] with [%s].", wCatalinaShFile.getName(), wCatalinaShSavedFile.getName()  );
            // Restoring overwrites catalina.sh with the saved version, dropping the inserted lines
            // and any later edits.
            wCatalinaShSavedFile.copyTo( wCatalinaShFile, true );
            logWrite( "Remove the file [%s].", wCatalinaShSavedFile.getName() );
            // Deleting the copy lets a later initOnInstall patch the script again.
            wCatalinaShSavedFile.delete();
        }
        logEndStep();
    }

}
