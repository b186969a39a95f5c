/* Opens a session (config given, localhost_16160.xml by default), then closes it. */
/* <include src="lib/session.js"/> */
function exec(aConfig) {
	open(aConfig);
	close();
}
