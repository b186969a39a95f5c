/*
 * Loads an Apache httpd configuration file into two in-memory lists, edits its directives by line
 * index, and writes the file back. read splits the file: the single block between the start and
 * end tag comments goes to pX3WebConfigLines, and every other line goes to pApacheConfigLines,
 * with the block's first file index kept in pNumLineStartX3WebConfig. The directive helpers
 * rewrite or insert lines and add a tagged marker comment above each change. save writes the
 * ordinary lines and re-inserts the block at its recorded index, or appends it when that index is
 * never reached. setInstallDir has to come before any lookup that resolves names against the
 * install directory, and read or readOriginal has to come before the edits, because reading
 * replaces both lists.
 */
package com.ixvodex.adminsrv.awis.cfg.apache;

import com.ixvodex.adminsrv.awis.main.CAdminConfigAwis;
import com.ixvodex.adminsrv.commons.CAdminContext;
import com.ixvodex.adminsrv.commons.CAdminError;
import com.ixvodex.adminsrv.commons.CAdminObject;
import com.ixvodex.adminsrv.commons.CRestorableFile;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.CXFileDir;
import com.ixvodex.util.CXFileText;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * Subclasses supply the concrete file locations through the abstract getters. Everything else,
 * including the read, edit and save cycle, lives here and works on the shared line lists.
 */
public abstract class CAdminProcessorConf extends CAdminObject {	

	//-----------------------------------------------------------------------------------------
	// CST
	//-----------------------------------------------------------------------------------------
	static final String DEFAULT_SUFFIX = "default";
	/**
	 * isDefaultConfig matches both suffixes as case-sensitive substrings anywhere in a file name,
	 * not only at its end.
	 */
	static final String ORIGINAL_SUFFIX = "original";	
	
	static final char CONF_COMMENT = '#';	
	/**
	 * Common prefix of every tag this class writes, so a tagged comment can be recognised by a
	 * prefix test.
	 */
	static final String CONF_COMMENT_SAGEX3 = "#_S_A_G_E_X_3_:";
	/**
	 * Each marker prefix identifies the kind of change a comment records; rewriteDirective looks
	 * for the MODIFY prefix on the line above to reuse an existing marker.
	 */
	static final String CONF_COMMENT_DIRECTIVE_ADD = CONF_COMMENT_SAGEX3+"_ADD_DIRECTIVE_";
	static final String CONF_COMMENT_DIRECTIVE_COND = CONF_COMMENT_SAGEX3+"_MARK_DIRECTIVE_";
	static final String CONF_COMMENT_DIRECTIVE_COMMENT = CONF_COMMENT_SAGEX3+"_COMMENT_DIRECTIVE_";
	static final String CONF_COMMENT_DIRECTIVE_UNCOMMENT = CONF_COMMENT_SAGEX3+"_UNCOMMENT_DIRECTIVE_";
	static final String CONF_COMMENT_DIRECTIVE_MODIFY = CONF_COMMENT_SAGEX3+"_MODIFY_DIRECTIVE_";
	/**
	 * sprintf templates: the MARK template takes three %s values, and the other four take the
	 * directive id and a free comment.
	 */
	static final String CONF_COMMENTFULL_DIRECTIVE_MARK = CONF_COMMENT_DIRECTIVE_COND+" ---------- Mark directive [%s] conditional on the presence of a specific module [%s] - [%s]";
	static final String CONF_COMMENTFULL_DIRECTIVE_ADD = CONF_COMMENT_DIRECTIVE_ADD+" ---------- Add directive [%s] - [%s] ";
	static final String CONF_COMMENTFULL_DIRECTIVE_MODIFY = CONF_COMMENT_DIRECTIVE_MODIFY+" ---------- Modify directive [%s] - [%s] ";
	static final String CONF_COMMENTFULL_DIRECTIVE_COMMENT = CONF_COMMENT_DIRECTIVE_COMMENT+" ---------- Comment directive [%s] - [%s] ";
	static final String CONF_COMMENTFULL_DIRECTIVE_UNCOMMENT = CONF_COMMENT_DIRECTIVE_UNCOMMENT+" ---------- Uncomment directive [%s] - [%s] ";

	/**
	 * The trailing space is part of the constant, so a search on it does not match longer tag
	 * names that merely start with "<Directory".
	 */
	static final String CONF_DIRECTORY = "<Directory ";

	static final String CONF_DIRECTVE_ADDDEFCHAR_ISO8859 = "AddDefaultCharset ISO-8859-1";
	static final String CONF_DIRECTVE_ADDDEFCHAR_UTF8 = "AddDefaultCharset UTF-8";
	static final String CONF_DIRECTVE_DOCUMENT_ROOT = "DocumentRoot";
	static final String CONF_DIRECTVE_EXPIRESACTIVE_ON = "ExpiresActive On";
	static final String CONF_DIRECTVE_OPTIONS = "Options";
	static final String CONF_DIRECTVE_OPTIONS_INDEXES = "Indexes";
	static final String CONF_DIRECTVE_OPTIONS_INCLUDES = "+Includes";
	static final String CONF_DIRECTVE_SERVER_NAME = "ServerName";
	static final String CONF_DIRECTVE_SERVER_ROOT = "ServerRoot";

	static final String CONF_ID_DIRECTIVE_ADDDEFCHARSET = "AddDefaultCharset";
	static final String CONF_ID_DIRECTIVE_EXPIRESACTIVE = "ExpiresActive";
	static final String CONF_INCLUDE = "Include";
	static final String CONF_ID_DIRECTIVE_LOADMODULE = "LoadModule";

	static final String CONF_LISTEN = "Listen ";
	/**
	 * Lower-case forms and lengths are derived from the base constants, so they follow
	 * automatically if the base text changes.
	 */
	static final String CONF_LISTEN_LOWERCASE = CONF_LISTEN.toLowerCase();	
	static final int  CONF_LISTEN_LEN = CONF_LISTEN.length();
				
	static final String CONF_DIRECTVE_SSL_MUTEX = "SSLMutex";
	static final String CONF_DIRECTVE_INCLUDE = CONF_INCLUDE;
	static final String CONF_DIRECTVE_ADDTYPE = "AddType";
	static final String CONF_DIRECTVE_ADDOUTPUTFILTER = "AddOutputFilter";
	static final String CONF_DIRECTVE_SSLMUTEX = "SSLMutex";
	static final String CONF_DIRECTVE_USER = "User";
	static final String CONF_DIRECTVE_GROUP = "Group";

	private static final boolean LOG_READ_INFOS = true;
		
	// LoadModule
	static final String CONF_LOADMODULE_EXPIRES          = CONF_ID_DIRECTIVE_LOADMODULE + " expires_module modules/mod_expires.so";
	
	static final String CONF_LOADMODULE_PROXY            = CONF_ID_DIRECTIVE_LOADMODULE + " proxy_module modules/mod_proxy.so";
	static final String CONF_LOADMODULE_PROXY_HTTP       = CONF_ID_DIRECTIVE_LOADMODULE + " proxy_http_module modules/mod_proxy_http.so";
	static final String CONF_LOADMODULE_SSL              = CONF_ID_DIRECTIVE_LOADMODULE + " ssl_module modules/mod_ssl.so";

	// Directive ID for check if exists
	static final String CONF_MODULEID_EXPIRES            = "expires_module";
	
	static final String CONF_MODULEID_PROXY              = "proxy_module";
	static final String CONF_MODULEID_PROXY_HTTP         = "proxy_http_module";
	static final String CONF_MODULEID_SSL                = "ssl_module";
	
	static final String CONF_PORT = "Port ";
	static final String CONF_PORT_LOWERCASE = CONF_PORT.toLowerCase();
	static final int CONF_PORT_LEN = CONF_PORT.length();
	
	static final String CONF_SERVERNAME = "ServerName";
	
	static final String CONF_KEEPALIVE = "KeepAlive";
	static final String CONF_KEEPALIVE_TIMEOUT = "KeepAliveTimeout";

	static final String CONF_DIRECTORYINDEX = "DirectoryIndex";
	static final String INDEX_SHTML = "index.shtml";
	
	static final String CONF_RESTORABLE_SUFFIX = ".restorable";
	
	/**
	 * read upper-cases each line before searching for these tags, and the tags hold no lower-case
	 * letters, so the match ignores case in the file.
	 */
	static final String CONF_TAG_BEGIN = "#_S_A_G_E_X_3_:_START_CONFIG";
	
	static final String CONF_TAG_END = "#_S_A_G_E_X_3_:_END_CONFIG";
		
	static final String CONF_VIRTUALHOST = "<VirtualHost ";
	static final String CONF_VIRTUALHOST_END = "</VirtualHost>";
	
	static final String DATA_TYPE_PREFIXE_LIB = "Apache. port ";
	
	static final String EMPTY_LINE = "";

	static final String INITIAL_SERVER_ROOT = "C:/Program Files/Apache Group/Apache2";
	static final String INITIAL_SERVER_ROOT_22 = "C:/Program Files/Apache Software Foundation/Apache2.2";

	/**
	 * Parallel arrays: the module id at index i names the module loaded by the LoadModule line at
	 * index i, so any entry added to one needs its counterpart at the same index in the other.
	 */
	static final String[] LIST_OF_LOADMODULE_FOR_AWS = {
		CONF_LOADMODULE_PROXY, 
		CONF_LOADMODULE_PROXY_HTTP,
		CONF_LOADMODULE_EXPIRES};
	static final String[] LIST_OF_MODULEID_FOR_AWS = {
		CONF_MODULEID_PROXY,
		CONF_MODULEID_PROXY_HTTP,
		CONF_MODULEID_EXPIRES};
	
	/**
	 * Named true values passed as boolean arguments so that call sites read as the search option
	 * they select.
	 */
	static final boolean AT_START_LINE = true;
	static final boolean IN_COMMENTS = true;
	
	
	//-----------------------------------------------------------------------------------------
	// DATA
	//-----------------------------------------------------------------------------------------
	private CXFileDir pDirInstall = null;
	/**
	 * Every line of the file outside the tagged block, in file order; the edit methods address
	 * lines by index in this list.
	 */
	private CAdminApacheConfLines pApacheConfigLines;
	/**
	 * The tagged block, start and end tag lines included, exactly as read, or as split by
	 * storeX3WebConfigText.
	 */
	private ArrayList<String> pX3WebConfigLines;

	/**
	 * Zero-based file indexes of the first end and start tags, or -1 when none was read; save uses
	 * the start index to place the block.
	 */
	int pNumLineEndX3WebConfig = -1;
	int pNumLineStartX3WebConfig = -1;	
	
/*
	-----------------------------------------
	Directive management
	-----------------------------------------	
*/
	static int addDirective(CAdminApacheConfLines aListOfLines,
							int aLineNum,
							String aDirective,
							String aDirectiveId,
							String aComment) throws Exception {
		
		// set the directive in the ApacheCfg
		aListOfLines.add(aLineNum, aDirective);
		
		// set the comment in the ApacheCfg
		String wCommentLine = CStringFacilities.sprintf(CONF_COMMENTFULL_DIRECTIVE_ADD, aDirectiveId, aComment);
		// The directive and then the comment are both added at aLineNum, so with insert-at-index
		// behaviour the comment ends up directly above the directive. Example: adding at 5 leaves
		// the comment at 5 and the directive at 6.
		aListOfLines.add(aLineNum, wCommentLine);
		
		aLineNum++;
		
		// The returned value is the directive's new index, one past the comment.
		return aLineNum;
	}
	
	/**
	 * Using the current size as the index puts the comment and the directive after the last line;
	 * the result is the index of the appended directive.
	 */
	static int appendDirective(CAdminApacheConfLines aListOfLines,
									String aDirective, 
									String aDirectiveId,
									String aComment) throws Exception {
		// append in ApacheCfg a Directive
		int wLineNum = aListOfLines.size();
		return addDirective(aListOfLines, wLineNum, aDirective, aDirectiveId, aComment);
	}

	/**
	 * Turns the line at aLineNum into its commented form in place, then inserts a marker above it.
	 */
	static int commentDirective(CAdminApacheConfLines aApacheConfigLines,
								int aLineNum,
								String aDirectiveId,
								String aComment) throws Exception {
		
		CAdminApacheConfLine wConfLine = aApacheConfigLines.get(aLineNum);
		
		// set the directive in the ApacheCfg
		wConfLine.setLine( wConfLine.getCommentLine());
		
		// set the comment in the ApacheCfg
		aApacheConfigLines.add(aLineNum++, CStringFacilities.sprintf(CONF_COMMENTFULL_DIRECTIVE_COMMENT, aDirectiveId, aComment));
		// The post-increment in the add call makes this the index of the commented directive, now
		// one below its marker.
		return aLineNum;
	}
	
	/**
	 * Replaces the text at aLineNum. A null aDirectiveId skips the marker, which leaves every
	 * index unchanged, and replaceAllTextInCfgLines relies on that.
	 */
	static int rewriteDirective(CAdminApacheConfLines aListOfLines,
								int aLineNum,
								String aText,
								String aDirectiveId,
								String aComment) throws Exception {

		// store the direvtive in ApacheCfg
		aListOfLines.set(aLineNum, aText);
		
		if( aDirectiveId != null)
		{
			String wComment = 
					CStringFacilities.sprintf(	CONF_COMMENTFULL_DIRECTIVE_MODIFY,
												aDirectiveId,
												aComment);
			// When the line above already holds a MODIFY marker, that marker is overwritten, so
			// repeated runs on the same directive do not stack comments.
			if( aLineNum > 0 &&
				aListOfLines.get( aLineNum - 1).isComment( CONF_COMMENT_DIRECTIVE_MODIFY))
			{				
				aListOfLines.set( aLineNum - 1, wComment);
			}
			else
			{
				// A new marker takes the directive's index, and the increment makes the return
				// value point at the directive, which is now one line lower.
				aListOfLines.add( aLineNum++, wComment);
			}
		}		
		return aLineNum;
	}
	
	//-----------------------------------------------------------------------------------------
	// GUS XML MANAGEMENT
	//-----------------------------------------------------------------------------------------
	public Collection<String> getX3WebConfigLines() {
		// Returns the field itself, not a copy; read appends to it through this getter.
		return pX3WebConfigLines;		
	}
	
	/**
	 * False both for a null list and for an empty one.
	 */
	boolean hasX3WebConfigLines() {
		return (pX3WebConfigLines != null && pX3WebConfigLines.size() > 0);
	}
	
	/**
	 * Subclass hooks: the backup target used by save, the live configuration file, and the
	 * restorable copy.
	 */
	abstract CXFileText getFileConfigSvg() throws Exception;
	abstract CXFileText getFileConfig() throws Exception;
	
	abstract CXFileText getFileConfigRestore() throws Exception;
	
	/**
	 * Copies the live file to the restorable location and registers the pair with the context, so
	 * the context's restore mechanism can put the file back later.
	 */
	private void storeRestorable(CXFileText aFileCfg) throws Exception {
		
		logBeginStep("Store restorable httpd config file");
		logWriteDescr("file name", aFileCfg.getName());
		
		CXFileText wFileRestore = getFileConfigRestore();	
		aFileCfg.duplicateIn(wFileRestore, true);
		
		getContext().getRestorables().add(
				new CRestorableFile(getContext(), aFileCfg, wFileRestore, CRestorableFile.KEEPMODIF));
		
		logEndStep();
	}
	
	/**
	 * Writes the file from the two lists in three stages: a restorable copy, a timestamped backup,
	 * then the rewrite. On any failure the backup content is copied back over the file and the
	 * exception propagates.
	 */
	void save() throws Exception {
		
		logBeginStep("Save http configuration");
		CXFileText wFileSvg = getFileConfigSvg();	
		
		CXFileText wFileCfg = getFileConfig();
		
		// Store restorable
		storeRestorable(wFileCfg);
		
		// backup current cfg file
		wFileCfg.duplicateIn(wFileSvg, true);
		
		try
		{
			// When the block list is empty, only the ordinary lines are written and nothing is
			// inserted.
			boolean wHasModelToSave = getX3WebConfigLines().size() != 0;
			
			wFileCfg.openWrite();
			logWriteDescr("Write  configuration. nbLines", String.valueOf( getApacheConfigLines().size()));
			logWriteDescr("HasModelToSave", String.valueOf( wHasModelToSave));
			
			int wLineCpt = -1;
			Iterator<CAdminApacheConfLine> wIt = getApacheConfigLines().iterator();
			while( wIt.hasNext()){

				wLineCpt++;
				if( wHasModelToSave && wLineCpt == pNumLineStartX3WebConfig)
				{
					// Adding the block size keeps the counter in step with the file, and because
					// the test is for equality the block cannot be written twice.
					wLineCpt += saveAwisCfg( wFileCfg, wLineCpt);
				}
				wFileCfg.writeLine( wIt.next().getLine());
			}
			
			// no start tag was read, or it lies past the last written line: append the configuration at the end
			if( wHasModelToSave && (pNumLineStartX3WebConfig < 0 || wLineCpt < pNumLineStartX3WebConfig))
			{
				// set a blank line before adding the AWIS group definition the first time (a block read
				// at the end of the file already follows one)
				if( pNumLineStartX3WebConfig < 0)
				{
					// This case covers a block that was never read from the file, for example one
					// set through storeX3WebConfigText.
					wFileCfg.writeLine();
					wLineCpt++;
				}
				// Also reached when the block was the last thing in the file: no ordinary line
				// follows it, so the loop ended before its start index.
				wLineCpt += saveAwisCfg( wFileCfg, wLineCpt);
			}
		}
		catch( Exception aEx)
		{
			// replace before save
			wFileCfg.replaceContentBy( wFileSvg);
			
			// The rethrow lets callers see the failure; the finally block still closes the file
			// and ends the log step.
			throw aEx;
		}
		finally
		{
			wFileCfg.close();
			logEndStep();
		}
	}
	
	//-----------------------------------------------------------------------------------------
	// APACHE CFG MANAGEMENT
	//-----------------------------------------------------------------------------------------
	abstract CXFileText getFileConfig( String aFileName) throws Exception;
	
	abstract String[] getConfOriginalNames();
	
	/**
	 * Tries the subclass's candidate names in order inside the install directory, and the first
	 * one that exists wins.
	 */
	CXFileText getFileConfigOriginal() throws Exception {
	
		CXFileText wFile = null;
		StringBuilder wSB = new StringBuilder();
		String[] wAlternateNames = getConfOriginalNames();
		int wI = 0;
		int wMax = wAlternateNames.length;
		
		while( wI < wMax)
		{
			wFile = new CXFileText( getInstallDir(), wAlternateNames[ wI]);
			if( wFile.exists())
			{
				break;
			}
			else
			{
				// Every earlier candidate has already failed, so the separator goes before each
				// path after the first and the list reads "a,b,c".
				if( wI > 0)
				{
					wSB.append(',');
				}
				wSB.append( wFile.getAbsolutePath());
				wFile = null;
			}
			wI++;
		}
		
		// wFile is null here only when no candidate exists; the posted error carries every path
		// that was tried.
		if( wFile == null)
		{
			CAdminError.errPost( "cfg.apache.nofile", wSB.toString());
		}
		
		return wFile;
	}
	
	/**
	 * Reads the first existing original file without dumping its content to the log.
	 */
	void readOriginal() throws Exception {
		read( getFileConfigOriginal(), false);
	}
	/**
	 * Resolves the name through the subclass and logs the whole content after reading.
	 */
	void read( String aConfigFileName) throws Exception {
		read( getFileConfig( aConfigFileName), LOG_READ_INFOS);
	}
	
	/**
	 * Resets both lists and both block indexes, so each read starts from empty state rather than
	 * merging with earlier data.
	 */
	private void initReadInfos()
	{
		logWrite("initReadInfos");
		pNumLineStartX3WebConfig = -1;
		pNumLineEndX3WebConfig = -1;
		pApacheConfigLines = new CAdminApacheConfLines(getContext());
		pX3WebConfigLines = new ArrayList<String>( 1024);
	}
	/**
	 * Streams the file line by line. While inside the tagged block, the tag lines included, each
	 * line goes to the block list; every other line goes to the ordinary list.
	 */
	private void read( CXFileText aConfigFile, boolean aLogReadInfos) throws Exception {
		
		logBeginStep("Read Apache configuration file");
		initReadInfos();

		logWriteDescr( "ConfigFile", aConfigFile.getAbsolutePath());
		
		boolean wIsX3WebCfg = false;
	
		// as long as these two variables are not the same, then our group and model are not correct
		int wNbStartConfig = 0; // if at the end of read  wNbStartConfig is not equal to 1
		int wNbStopConfig = 0; 	// if at the end of read  wNbStopConfig is not equal to 1
		
		int wLineCpt = -1;

		aConfigFile.openReadLine();
		
		String wLine = aConfigFile.readLine();
		while( wLine != null)
		{
			wLineCpt++;
	
			if( !wIsX3WebCfg)
			{
				// The start tag is only looked for outside the block, so a second start tag inside
				// an open block is neither counted nor treated as a new block.
				wIsX3WebCfg = wLine.toUpperCase().indexOf( CONF_TAG_BEGIN)!=-1; 
				
				if( wIsX3WebCfg)
				{
					logWriteDescr("Found \""+CONF_TAG_BEGIN+"\" at line", wLineCpt);
					
					wNbStartConfig ++;
					
					// Only the first start index is kept; any later block would be caught by the
					// count check below.
					if( pNumLineStartX3WebConfig < 0)
						pNumLineStartX3WebConfig = wLineCpt;
				}
			}

			if( wIsX3WebCfg)
			{
				// AWIS definition store
				getX3WebConfigLines().add(wLine);
				
				// The end tag is tested on the same line as the start tag too, so a line holding
				// both opens and closes the block at once.
				if( wLine.toUpperCase().indexOf( CONF_TAG_END) != -1)
				{
					logWriteDescr("Found \""+CONF_TAG_END+"\" at line", wLineCpt);
					wNbStopConfig++;
					wIsX3WebCfg = false;

					if( pNumLineEndX3WebConfig < 0)
						pNumLineEndX3WebConfig = wLineCpt;					
				}				
			}
			else
			{
				// Ordinary lines keep their file order, and those before the block keep their file
				// indexes as well, which save depends on.
				getApacheConfigLines().add( wLine);
			}
					
			wLine = aConfigFile.readLine();
		}
		aConfigFile.close();
			
		// Exactly zero blocks or one closed block are accepted. Two blocks, or a start tag with no
		// matching end tag, both post an error.
		if( wNbStopConfig != wNbStartConfig || wNbStartConfig > 1 || wNbStopConfig > 1)
		{
			CAdminError.errPost( "cfg.apache.badhttpconf");
		}
		
		logWriteDescr("Nb lines in the apachc config file", wLineCpt);
		logWriteDescr("NumLineStartX3WebConfig", pNumLineStartX3WebConfig);
		logWriteDescr("NumLineEndX3WebConfig", pNumLineEndX3WebConfig);
		
		if( aLogReadInfos) {
			logConfig("CURRENT APACHE CONFIGURATION", getApacheConfigLines());
			if( getX3WebConfigLines().size() != 0){
				logConfig("CURRENT SAGE X3 WEB SERVER CONFIGURATION", getX3WebConfigLines());
			} else {
				logWrite("NO SAGE X3 WEB SERVER CONFIGURATION FOUND.");
			}
		}
		logEndStep();
	}
		
	/**
	 * Writes every block line in order and returns how many were written, which the caller adds to
	 * its line counter.
	 */
	private int saveAwisCfg(CXFileText aFileSvg, int aNumCurrentLine) throws Exception
	{
		logBeginStep( "saveModel");
		int wLineCpt = 0;
		
		logWriteDescr( "Start write AWIS configuration at line", aNumCurrentLine);
		
		Iterator<String> wIt2 = getX3WebConfigLines().iterator();
		
		while( wIt2.hasNext())
		{
			aFileSvg.writeLine( wIt2.next());
			wLineCpt++;
		}
		logEndStep();
		return wLineCpt;
	}
	
	/**
	 * Replaces the block with text split into lines. The recorded start index is left alone, so
	 * save puts the new block where the old one was read, or appends it when there was none.
	 */
	void storeX3WebConfigText( String aX3WebConfigText)
	{
		logBeginStep ("storeX3WebConfigText");
		
		if( aX3WebConfigText.indexOf('\r') > -1)
		{
			logWrite("Character '\\r' present in X3WebConfigHttp => remove all");
			
			logWriteDescr("Length of 'X3WebConfigText' before remove", aX3WebConfigText.length());
			
			// Removing every '\r' turns CRLF text into LF-only text before splitting.
			aX3WebConfigText = aX3WebConfigText.replaceAll("\\r", "");
			logWriteDescr("Length of 'X3WebConfigText' after remove", aX3WebConfigText.length());
		}

		// StringTokenizer skips empty tokens, so blank lines are dropped. Example: "A\r\n\r\nB"
		// becomes "A\n\nB" and then ["A", "B"].
		StringTokenizer wStok = new StringTokenizer( aX3WebConfigText, "\n");
		ArrayList<String> wModelHttpLines = new ArrayList<String>();
		while( wStok.hasMoreTokens())
		{
			wModelHttpLines.add( wStok.nextToken());
		}
		logWriteDescr("Nb lines stored", wModelHttpLines.size());
		setX3WebConfigLines( wModelHttpLines);
		logEndStep();
	}
	
	private void setX3WebConfigLines( ArrayList<String> aAwisCfg) {
		pX3WebConfigLines = aAwisCfg;		
	}

	/*
		-------------
		CONSTRUCTEURS
		-------------
	*/	
	public CAdminProcessorConf( CAdminContext aContext) throws Exception {
		
		super( aContext);
		// Lists start out empty rather than null, so getters and save work even before any read.
		initReadInfos();
	}

	/*
		-------------
		METHODES DE TRAITEMENT
		-------------
	*/
	int addDirective( int aNumLine, CAdminApacheconfDirective aDirective, EApacheConfData aHowQuote, String aComment) throws Exception {
		
		// Renders the directive text with the requested quoting and uses the directive's own id
		// for the marker.
		return addDirective( aNumLine, aDirective.getText( aHowQuote), aDirective.getDirectiveId(), aComment);
	}

	int addDirective( int aNumcLine, CAdminApacheconfDirective aDirective, String aComment) throws Exception {
		
		return addDirective( aNumcLine, aDirective, EApacheConfData.AUTO_QUOTED, aComment);
	}

	int addDirective(int aNumLine,
					 String aText,
					 String aId,
					 String aComment) throws Exception {
		
		// The static helper's return value is discarded: this returns aNumLine, which holds the
		// inserted marker, not the directive below it.
		addDirective( getApacheConfigLines(), aNumLine, aText, aId, aComment);
		return aNumLine;
	}
	
// add directive après la ligne contenant une aDirectiveId.
	int addDirectiveNear( CAdminApacheconfDirective aDirective, String aId, String aComment) throws Exception {
		
		// The new directive goes one line below the first line found for aId. Because not-found is
		// -1 elsewhere in this class, a missing id would put it at index 0.
		int wNumLine = getApacheConfigLines().findStartTextInCfgLines( aId);
		
		// + 1 pour obtenir la ligne après
		wNumLine ++;
		return addDirective( wNumLine, aDirective, aComment);
	}
	
	CAdminApacheConfLines getApacheConfigLines( ) { return pApacheConfigLines; }
	
	String getLineOfApacheCfg( int aNumLine) {
				
		return getApacheConfigLines().getLine( aNumLine);
	}
	
	/**
	 * Builds a name from the prefix, the two time strings joined by '_', and the suffix, inside
	 * the admin log directory, so each save gets its own backup file.
	 */
	CXFileText getFileConfigSvg( String aPrefix, String aSuffix) throws Exception {
		
		StringBuffer wSB = new StringBuffer();
		wSB.append(aPrefix);
		wSB.append(CStringFacilities.getValueTimeStringAAAAMMJJ());
		wSB.append('_');
		wSB.append(CStringFacilities.getValueTimeStringHHMMSS());
		wSB.append(aSuffix);
		
		// ajout d'une date sur le nom de ficher
		String wFileName =  wSB.toString();
		
		return new CXFileText(getContext().getFileContext().getDirLogAdmin(), wFileName);
	}
	
	/**
	 * Scans from the left and decides on the first '#' or letter/digit it meets. "  # x" is a
	 * comment; "Listen 80 # x" is not, because 'L' comes first. Null and empty lines are not
	 * comments.
	 */
	boolean isCommentLine( String aLine) {
		boolean wIsCommentLine = false;
		if( aLine != null)
		{
			int wI = 0;
			int wMax = aLine.length();
			
			while( wI < wMax)
			{
				char wChar = aLine.charAt( wI);
				
				if( wChar == CONF_COMMENT)
				{
					wIsCommentLine = true;
					break;
				}
				else 
				if( Character.isLetterOrDigit( wChar))
				{
					break;
				}
				wI++;
			}			
		}
		
		return wIsCommentLine;
	}
	
	/**
	 * A name counts as default when it contains "original" or "default"; null is never default.
	 */
	boolean isDefaultConfig( String aName)
	{
		return aName != null && 
				(	aName.indexOf( ORIGINAL_SUFFIX) > -1 ||
					aName.indexOf( DEFAULT_SUFFIX) > -1);
	}
	
	
	/**
	 * Default names go through a fallback search over the alternate names, while any other name
	 * has to exist exactly.
	 */
	CXFileText getFileTextConfig( String aName, String[] aAlternateNames) throws Exception
	{
		logWriteDescr("Wanted file", aName);
		
		boolean wDefault = isDefaultConfig( aName);
		logWriteDescr("Is default config", wDefault);
		if( wDefault)
		{
			return getFileTextConfigDefault( aName, aAlternateNames);
		}
		else
		{
			return getFileTextConfig( aName);
		}		
	}
	
	private CXFileText getFileTextConfig( String aName) throws Exception
	{
		CXFileText wFile = new CXFileText( getInstallDir(), aName);
		if( !wFile.exists())
		{
			CAdminError.errPost( "cfg.apache.nofile", wFile.getAbsolutePath());
		}	
		return wFile;
	}
	
	/**
	 * Tries aName first and then each alternate in order. The error message lists every path that
	 * was tried.
	 */
	private CXFileText getFileTextConfigDefault( String aName, String[] aAlternateNames) throws Exception
	{
		logBeginStep("getFileTextConfigDefault");
		CXFileText wFile = new CXFileText( getInstallDir(), aName);
		if( !wFile.exists())
		{
			StringBuilder wPathNotFound = new StringBuilder();
			wPathNotFound.append( "Can't find the file(s)");
			wPathNotFound.append(": ");
			wPathNotFound.append(wFile.getAbsolutePath());
			
			int wI = 0;
			int wMax = aAlternateNames.length;
			while( wI < wMax)
			{
				wFile = new CXFileText( getInstallDir(), aAlternateNames[ wI]);
				if( wFile.exists())
				{
					break;
				}
				else
				{
					wPathNotFound.append(',').append( wFile.getAbsolutePath());
				}
				wI++;
			}
			
			// With an empty alternate list, wFile is still the missing first file, so the error is
			// posted with just that path.
			if( !wFile.exists())
			{
				CAdminError.errPost( "cfg.apache.nofile", wPathNotFound.toString());
			}
		}
		logWriteDescr("Found file", wFile.getAbsolutePath());
		logEndStep();
		return wFile;
	}

	CXFileDir getInstallDir( ) { return pDirInstall; }
		
	/**
	 * Rewrites the "<Directory" line that findDirective matches against the old root path, so the
	 * directory section follows the new DocumentRoot. The returned index is that of the line
	 * before the marker, if one was inserted.
	 */
	int initDocumentRootDirectory( String aDocumentRootPath, String aOldDocumentRootPath) throws Exception {
		
		logBeginStep( "initDocumentRootDirectory");
		
		aDocumentRootPath = aDocumentRootPath.replace('\\', '/');
		logWriteDescr("DocumentRootPath", aDocumentRootPath);
		logWriteDescr("OldDocumentRootPath", aOldDocumentRootPath);
		
		int wNumLine = getApacheConfigLines().findDirective( CONF_DIRECTORY, aOldDocumentRootPath, AT_START_LINE);
		logWriteDescr("DocumentRootDirectory lineNum", wNumLine);
		logWriteDescr("DocumentDirectory line", getApacheConfigLines().getLine( wNumLine));
		StringBuilder wSB = new StringBuilder( );
		// The constant already ends with a space and another is appended, so "C:\web" becomes
		// <Directory  "C:/web" > with two spaces.
		wSB.append( CONF_DIRECTORY);
		
		// ajout de espace après le '<'
		wSB.append( ' ');
		// format directive Apache impose double quote autour du path
		wSB.append( '"');
			wSB.append( aDocumentRootPath);
		wSB.append( '"');
		
		// ajout de espace avant le '>'
		wSB.append( ' ');
		wSB.append( '>');
		
		rewriteCfgLine( wNumLine, wSB.toString(), CONF_DIRECTORY, "initDocumentRootDirectory");
		logEndStep();
		return wNumLine;
	}
	
	/**
	 * Swaps the DocumentRoot value and returns the old one, the kind of value
	 * initDocumentRootDirectory takes to find the matching <Directory> line.
	 */
	String initDocumentRoot( String aDocumentRootPath) throws Exception {
		
		logBeginStep( "initDocumentRoot");
		
		aDocumentRootPath = aDocumentRootPath.replace('\\', '/');
		logWriteDescr("aDocumentRootPath", aDocumentRootPath);
		
		int wNumLine = getApacheConfigLines().findStartTextInCfgLines( CONF_DIRECTVE_DOCUMENT_ROOT);
		
		if( wNumLine == -1)
		{
			CAdminError.errPost( "cfg.apache.directive.notfound", CONF_DIRECTVE_DOCUMENT_ROOT);
		}
		
		logWriteDescr("DocumentRoot line", wNumLine);
		
		CAdminApacheconfDirective wDirective = new CAdminApacheconfDirective( getContext(), getApacheConfigLines().getLine( wNumLine));
		// Taken before setAllDatas so that the caller still gets the previous path.
		String wOldDocumentRoot = wDirective.getAllDatas();		
		logWriteDescr("OldDocumentRoot", wOldDocumentRoot);
		
		wDirective.setAllDatas( aDocumentRootPath);
		// FORCE_QUOTED wraps the path in quotes whatever it contains.
		rewriteDirective( wNumLine, wDirective, EApacheConfData.FORCE_QUOTED, CONF_DIRECTVE_DOCUMENT_ROOT, "initDocumentRoot");

		logEndStep();
		return wOldDocumentRoot;
	}
	
// Remplacement d'une directive avec même identifiant et même première donnée 
	// Le parametre aCurrentData specifie la valeur textuelle qui doit absolument être 
	// présente dans la valeur de la directive Apache courante telle que présente dans 
	// le fichier originel de configuration.
	int modifyOneDirective( String aId, String aCurrentData, String aNewData, boolean aFail, String aComment) throws Exception {
		
		// Builds a directive from the id and the expected current data, looks for a match, and
		// rewrites it with aNewData. When there is no match it inserts the new directive below the
		// first line starting with aId. aFail is passed to the search unchanged.
		CAdminApacheconfDirective wDirective = new CAdminApacheconfDirective( getContext(), aId, aCurrentData);
		int wNumLine = getApacheConfigLines().findDirective( wDirective, aFail);
		wDirective.setAllDatas( aNewData);
		if( wNumLine != -1) {
			rewriteDirective( wNumLine, wDirective, wDirective.getDirectiveId(), aComment);
		} else {
			// not found: add it after the line starting with the directive id
			addDirectiveNear( wDirective, aId, aComment);
		}
		
		// Returns -1 even when the directive was added, so callers can tell a rewrite from an
		// insertion.
		return wNumLine;
	}
	/**
	 * Passes aFail as true and an empty marker comment.
	 */
	int modifyOneDirectiveFail( String aId, String aCurrentData, String aNewData) throws Exception {
		return modifyOneDirective( aId, aCurrentData, aNewData, true, EMPTY_LINE);
	}
	
	/**
	 * Passes aFail as false, so a missing directive leads to the insertion branch.
	 */
	int modifyOrAddOneDirective( String aId, String aCurrentData, String aNewData, String aComment) throws Exception {
		return modifyOneDirective( aId, aCurrentData, aNewData, false, aComment);
	}
	/**
	 * Returns the number of lines rewritten, not of occurrences, since String.replace changes
	 * every occurrence in a line at once. A null aText, or one equal to aNew, changes nothing and
	 * returns 0.
	 */
	int replaceAllTextInCfgLines( final String aText, final String aNew, final boolean inComments) throws Exception {
		
		logBeginStep( "replace in ApacheCfg");
		logWrite("Replace all ["+aText+"] ==> ["+aNew+"]");
		int wNbReplace = 0;

		// on commente pas, on bypasse l'ordre de modification
		if( aText != null && !aText.equals( aNew))
		{
			// The search starts from -1 and its third argument is false. inComments decides
			// whether comment lines are searched too.
			int wNumLine = getApacheConfigLines().findTextInCfgLines( -1, aText, false, inComments);
			String wLine;
			
			while (wNumLine != -1)
			{
				wLine = getApacheConfigLines().getLine( wNumLine);
				
				// replace treats aText and aNew as literal text.
				rewriteCfgLine(	wNumLine, wLine.replace( aText, aNew));

				// The rewrite adds no marker, so line indexes do not shift and wNumLine + 1 is the
				// next original line. Example: replacing "80" with "8080" would find "80" again on
				// the same line without this.
				wNbReplace++;
				// The search resumes after the line just rewritten, so a replacement that still
				// holds aText is not rewritten again on the same line.
				wNumLine = getApacheConfigLines().findTextInCfgLines( wNumLine + 1, aText, false, inComments);
			}
		}
		logEndStep();		
		return wNbReplace;
	}
	
	/**
	 * Plain text rewrite with no marker comment; the index is returned unchanged.
	 */
	int rewriteCfgLine(int aNumLine, String aLine) throws Exception {		
		
		return rewriteDirective(getApacheConfigLines(), aNumLine, aLine, null, null);
	}
	
	int rewriteCfgLine(int aNumLine, String aLine, String aDirectiveId, String aComment) throws Exception {		
		
		return rewriteDirective(getApacheConfigLines(), aNumLine, aLine, aDirectiveId, aComment);
	}	
	
// méthode avec paramètre CAdminApacheconfDirective
	int rewriteDirective( int aNumLine, CAdminApacheconfDirective aDirective, String aComment) throws Exception {
		
		// These overloads default to AUTO_QUOTED and to the directive's own id when none is given.
		return rewriteDirective( aNumLine, aDirective, EApacheConfData.AUTO_QUOTED, aDirective.getDirectiveId(), aComment);
	}

// méthode avec paramètre CAdminApacheconfDirective	
	int rewriteDirective( int aNumLine, CAdminApacheconfDirective aDirective, String aDirectiveId, String aComment) throws Exception {
		
		return rewriteDirective( aNumLine, aDirective, EApacheConfData.AUTO_QUOTED, aDirectiveId, aComment);
	}
	
// méthode avec paramètre CAdminApacheconfDirective	
	int rewriteDirective( int aNumLine, CAdminApacheconfDirective aDirective, EApacheConfData aHowQuote, String aComment) throws Exception {
		
		return rewriteCfgLine( aNumLine, aDirective.getText( aHowQuote), aDirective.getDirectiveId(), aComment);
	}

// méthode avec paramètre CAdminApacheconfDirective	
	int rewriteDirective( int aNumLine, CAdminApacheconfDirective aDirective, EApacheConfData aHowQuote, String aDirectiveId, String aComment) throws Exception {
		
		return rewriteCfgLine( aNumLine, aDirective.getText( aHowQuote), aDirectiveId, aComment);
	}
		
	void setInstallDir( CXFileDir aDirInstall) {
		
		pDirInstall = aDirInstall;
	}
	
	/**
	 * The port comes from the configuration's Apache port unless the caller passes another.
	 */
	void setServerName(CAdminConfigAwis aCurrentConfig) throws Exception
	{
		setServerName(aCurrentConfig, aCurrentConfig.getApachePort());
	}
	
	void setServerName(CAdminConfigAwis aCurrentConfig, String aPort) throws Exception
	{
		setServerName( aCurrentConfig.getLocalHost(), aPort);
	}

	// This is the main method to set Apache ServerName directive
	void setServerName(String aHost, String aPort) throws Exception
	{
		// Prefers an active ServerName line and falls back to a commented "#ServerName" found
		// anywhere. Rewriting the commented line replaces it, which makes the directive active
		// with value host:port, for example "srv" and "80" give srv:80.
		logBeginStep("setServerName");
		logWriteDescr("Host", aHost);
		logWriteDescr("Port", aPort);
		logWrite("Try to find [%s]", CONF_SERVERNAME);
		int wNumLine = getApacheConfigLines().findStartTextInCfgLines( CONF_SERVERNAME);
		if( wNumLine != -1)
		{
			logWrite("The directive [%s] is found in line [%d]", CONF_SERVERNAME, wNumLine);
		}
		else
		{
			// search for the commented directive
			wNumLine = getApacheConfigLines().findText( CONF_COMMENT + CONF_SERVERNAME);
			// The error is raised directly with an exception, not posted, when neither form is
			// present.
			if(wNumLine == -1)
			{
				// Note: this should never occurs. Normally this directive will be present in the file.
				throw new Exception(
						String.format(	"The directive [%s] is not present in this \"httpd.conf\" file.",
										CONF_SERVERNAME));
			}

			logWrite(	"The commented directive [#%s] is found in line [%d]",
						CONF_SERVERNAME, wNumLine);
		}
		
		// Host and port are joined with ':' into a single data value.
		CAdminApacheconfDirective wNewDirective =
				 new CAdminApacheconfDirective( getContext(), CONF_DIRECTVE_SERVER_NAME, aHost + ':' + aPort);	 
		rewriteDirective( wNumLine, wNewDirective, "ServerName setting");
		logEndStep();
	}
	
	// This is the main method to set KeepAlive directive
	void setDirectiveKeepAlive(CAdminConfigAwis aConfig) throws Exception
	{
		logBeginStep("setDirectiveKeepAlive");
		
		// Only the timeout comes from the configuration; KeepAlive itself is always set to "on".
		String aKeepAliveValue =  aConfig.getApacheKeepAlive();
		
		logWrite("try to Find {%s]", CONF_KEEPALIVE);
		int wNumLine = getApacheConfigLines().findStartTextInCfgLines( CONF_KEEPALIVE);
		if( wNumLine != -1)
		{
			logWrite("The directive [%s] is found in line [%d]", CONF_KEEPALIVE, wNumLine);
		}
		else
		{
			// search for the commented directive
			wNumLine = getApacheConfigLines().findText( CONF_COMMENT + CONF_KEEPALIVE);
			
			if(wNumLine == -1)
			{
				// Note: this should never occurs. Normally this directive will be present in the file.
				throw new Exception(
						String.format(	"The directive [%s] is not present in this \"httpd.conf\" file.",
										CONF_KEEPALIVE));
			}
			
			logWrite(	"The commented directive [#%s] is found in line [%d]",
						CONF_KEEPALIVE, wNumLine);
		}
		
		CAdminApacheconfDirective wNewDirective =
				 new CAdminApacheconfDirective( getContext(), CONF_KEEPALIVE, "on");	 
		// The rewrite may insert a marker and shift later lines, which is why the timeout line is
		// looked up again afterwards instead of being computed from this index.
		rewriteDirective( wNumLine, wNewDirective, "keepAlive setting");
		

		// Same lookup order as for KeepAlive: an active line first, then a commented one, then an
		// exception.
		wNumLine = getApacheConfigLines().findStartTextInCfgLines( CONF_KEEPALIVE_TIMEOUT);
		if( wNumLine != -1)
		{
			logWrite("The directive [%s] is found in line [%d]", CONF_KEEPALIVE_TIMEOUT, wNumLine);
		}
		else
		{
			// search for the commented directive
			wNumLine = getApacheConfigLines().findText( CONF_COMMENT + CONF_KEEPALIVE_TIMEOUT);
			
			if(wNumLine == -1)
			{
				// Note: this should never occurs. Normally this directive will be present in the file.
				throw new Exception(
						String.format(	"The directive [%s] is not present in this \"httpd.conf\" file.",
										CONF_KEEPALIVE_TIMEOUT));
			}
			
			logWrite(	"The commented directive [#%s] is found in line [%d]",
						CONF_KEEPALIVE_TIMEOUT, wNumLine);
		}
		
		CAdminApacheconfDirective wNewDirective2 =
				 new CAdminApacheconfDirective( getContext(), CONF_KEEPALIVE_TIMEOUT, aKeepAliveValue);	 
		rewriteDirective( wNumLine, wNewDirective2, "keepAliveTimeout setting");
		
		logEndStep();
	}
	
	/**
	 * Adds index.shtml to the DirectoryIndex list once; running it again changes nothing.
	 */
	void setDirectoryIndex() throws Exception
	{
		logBeginStep("setDirectoryIndex");

		int wNumLine = getApacheConfigLines().findStartTextInCfgLines( CONF_DIRECTORYINDEX);
		
		if( wNumLine == -1)
		{
			CAdminError.errPost( "cfg.apache.directive.notfound", CONF_DIRECTORYINDEX);
		}
		
		logWriteDescr("DirectoryIndex line", wNumLine);
		CAdminApacheconfDirective wDirective = new CAdminApacheconfDirective( getContext(), getApacheConfigLines().getLine( wNumLine));
		String wOldDIndexes = wDirective.getAllDatas();
		
		// A substring test, so any existing value that contains "index.shtml" counts as present.
		if(wOldDIndexes.indexOf(INDEX_SHTML) == -1)
		{
			wDirective.setAllDatas( wOldDIndexes + ' ' + INDEX_SHTML);
			// NOT_QUOTED keeps the names as a space-separated list. Example: "index.html" becomes
			// "index.html index.shtml".
			rewriteDirective( wNumLine, wDirective, EApacheConfData.NOT_QUOTED, "setDirectoryIndex");
			logWriteDescr("New DirectoryIndex directive", wDirective.getText());
		}
		else
		{
			logWriteDescr("DirectoryIndex already includes", INDEX_SHTML);
		}
		
		logEndStep();
	}
}
