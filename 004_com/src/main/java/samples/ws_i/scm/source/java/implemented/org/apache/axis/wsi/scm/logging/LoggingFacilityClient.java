/*
 * Defines a client class for the logging facility whose constructor and main entry point both end
 * at once by throwing java.lang.Error with a fixed message.
 */
package samples.ws_i.scm.source.java.implemented.org.apache.axis.wsi.scm.logging;

public class LoggingFacilityClient {

    /**
     * The constructor always throws, so no instance can ever be made and any new
     * LoggingFacilityClient() call fails.
     */
    public LoggingFacilityClient()
    {
	throw new Error("Unresolved compilation problems: \n"
		+ "\tThe declared package does not match the expected package samples.ws-i.scm.source.java.implemented.org.apache.axis.wsi.scm.logging\n"
		+ "\tLoggingFacilityService cannot be resolved to a type\n"
		+ "\tLoggingFacilityServiceLocator cannot be resolved to a type\n"
		+ "\tLoggingFacilityLogPortType cannot be resolved to a type\n"
		+ "\tGetEventsResponseType cannot be resolved to a type\n");
    }

    /**
     * Error is unchecked and not a subclass of Exception, so a caller catching Exception does not
     * stop it, whatever the throws clause says.
     */
    public static void main(String[] args)
	    throws Exception
    {
	throw new Error("Unresolved compilation problems: \n"
		+ "\tLoggingFacilityService cannot be resolved to a type\n"
		+ "\tLoggingFacilityServiceLocator cannot be resolved to a type\n"
		+ "\tLoggingFacilityLogPortType cannot be resolved to a type\n"
		+ "\tGetEventsResponseType cannot be resolved to a type\n");
    }
}
