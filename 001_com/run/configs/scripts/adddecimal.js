/* Adds two decimals by the subprogram QLFWSADD:ADDDECIMAL: script adddecimal 1.25 2.5 */
/* <include src="lib/session.js"/> */
function exec(aA, aB) {
	var BigDecimal = Java.type("java.math.BigDecimal");
	var wSum = Java.to([BigDecimal.ZERO], "java.math.BigDecimal[]");
	open();
	pTester.funcext("QLFWSADD:ADDDECIMAL", Java.to([new BigDecimal(aA)], "java.math.BigDecimal[]"),
		Java.to([new BigDecimal(aB)], "java.math.BigDecimal[]"), wSum);
	pTester.addLine(aA + " + " + aB + " = " + wSum[0]);
	close();
}
