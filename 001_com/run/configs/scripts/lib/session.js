/* Helpers of the scripts: pTester is the console tester running them. */
function open(aConfig) {
	pTester.execLine("ixvodex create " + (aConfig ? aConfig : "localhost_16160.xml"));
}
function close() {
	pTester.execLine("ixvodex destroy");
}
