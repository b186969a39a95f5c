/*
 * Declares a SOAP binding class for the logging facility. Its only constructor always throws
 * java.lang.Error, so the class can never be instantiated.
 */
package samples.ws_i.scm.source.java.implemented.org.apache.axis.wsi.scm.logging;

public class LoggingFacilitySoapBindingImpl {
    private int has_inconsistent_hierarchy;

    /**
     * The message is a header line followed by six tab-prefixed lines: one about the declared
     * package, then five alike.
     */
    public LoggingFacilitySoapBindingImpl() {
        throw new Error("Unresolved compilation problems: \n"
			+ "\t"
			+ "The declared package does not match the expected package samples.ws-i.scm.source.java.implemented.org.apache.axis.wsi.scm.logging\n"
			+ "\t"
			+ "org.apache cannot be resolved to a type\n" + "\t"
			+ "org.apache cannot be resolved to a type\n" + "\t"
			+ "org.apache cannot be resolved to a type\n" + "\t"
			+ "org.apache cannot be resolved to a type\n" + "\t"
			+ "org.apache cannot be resolved to a type\n" + "");
    }

}
