/*
 * Defines a test class for the logging facility service with one constructor taking a name and two
 * numbered test methods, one for logging an event and one for getting events. Every member throws
 * java.lang.Error with a fixed message made of a header line plus tab-indented lines, and none of
 * them reads its input or touches shared state. The only constructor always throws, so no instance
 * ever exists, and neither test method can run on an object of this class.
 */
package samples.ws_i.scm.source.java.implemented.org.apache.axis.wsi.scm.logging;

public class LoggingFacilityServiceTestCase {
	private int has_inconsistent_hierarchy;

	/**
	 * The name argument is never read. The message built here has a header line and then 25
	 * tab-prefixed lines, the first about the declared package. The trailing empty string adds no
	 * characters.
	 */
	public LoggingFacilityServiceTestCase(String name) {
	   throw new Error("Unresolved compilation problems: \n"
			+ "\t"
			+ "The declared package does not match the expected package samples.ws-i.scm.source.java.implemented.org.apache.axis.wsi.scm.logging\n"
			+ "\t"
			+ "junit cannot be resolved to a type\n" + "\t"
			+ "The constructor Object(String) is undefined\n" + "\t"
			+ "org.apache cannot be resolved to a type\n" + "\t"
			+ "org.apache cannot be resolved\n" + "\t"
			+ "org.apache cannot be resolved to a type\n" + "\t"
			+ "javax.xml.rpc cannot be resolved to a type\n" + "\t"
			+ "jre cannot be resolved\n" + "\t"
			+ "jre cannot be resolved\n" + "\t"
			+ "junit cannot be resolved to a type\n" + "\t"
			+ "jre cannot be resolved\n" + "\t"
			+ "org.apache cannot be resolved to a type\n" + "\t"
			+ "org.apache cannot be resolved to a type\n" + "\t"
			+ "org.apache cannot be resolved\n" + "\t"
			+ "org.apache cannot be resolved to a type\n" + "\t"
			+ "javax.xml.rpc cannot be resolved to a type\n" + "\t"
			+ "jre cannot be resolved\n" + "\t"
			+ "jre cannot be resolved\n" + "\t"
			+ "junit cannot be resolved to a type\n" + "\t"
			+ "jre cannot be resolved\n" + "\t"
			+ "org.apache cannot be resolved to a type\n" + "\t"
			+ "org.apache cannot be resolved to a type\n" + "\t"
			+ "org.apache cannot be resolved to a type\n" + "\t"
			+ "junit cannot be resolved to a type\n" + "\t"
			+ "e1 cannot be resolved\n"
			+ "");
	}

	/**
	 * Reached only through an instance, which the throwing constructor never yields. If it were
	 * reached, it throws Error with a header and 9 tab-prefixed lines. The throws Exception clause
	 * does not cover Error.
	 */
	public void test1LoggingFacilityPortLogEvent() throws Exception {
	    throw new Error("Unresolved compilation problems: \n"
			+ "\t"
			+ "org.apache cannot be resolved to a type\n" + "\t"
			+ "org.apache cannot be resolved\n" + "\t"
			+ "org.apache cannot be resolved to a type\n" + "\t"
			+ "javax.xml.rpc cannot be resolved to a type\n" + "\t"
			+ "jre cannot be resolved\n" + "\t"
			+ "jre cannot be resolved\n" + "\t"
			+ "junit cannot be resolved to a type\n" + "\t"
			+ "jre cannot be resolved\n" + "\t"
			+ "org.apache cannot be resolved to a type\n"
			+ "");
	}

	/**
	 * Same pattern as the event-logging test, but the message has 13 tab-prefixed lines. The first
	 * nine match that test, and four more follow them.
	 */
	public void test2LoggingFacilityPortGetEvents() throws Exception {
	    throw new Error("Unresolved compilation problems: \n"
			+ "\t"
			+ "org.apache cannot be resolved to a type\n" + "\t"
			+ "org.apache cannot be resolved\n" + "\t"
			+ "org.apache cannot be resolved to a type\n" + "\t"
			+ "javax.xml.rpc cannot be resolved to a type\n" + "\t"
			+ "jre cannot be resolved\n" + "\t"
			+ "jre cannot be resolved\n" + "\t"
			+ "junit cannot be resolved to a type\n" + "\t"
			+ "jre cannot be resolved\n" + "\t"
			+ "org.apache cannot be resolved to a type\n" + "\t"
			+ "org.apache cannot be resolved to a type\n" + "\t"
			+ "org.apache cannot be resolved to a type\n" + "\t"
			+ "junit cannot be resolved to a type\n" + "\t"
			+ "e1 cannot be resolved\n"
			+ "");
	}
}
