/*
 * Declares the first of three manufacturer SOAP binding classes. Its only constructor always
 * throws java.lang.Error, so it can never be instantiated.
 */
package samples.ws_i.scm.source.java.implemented.org.apache.axis.wsi.scm.manufacturer;

public class ManufacturerSoapBindingImplA {
    private int has_inconsistent_hierarchy;

    /**
     * The whole concatenation is a constant expression, so every call throws with the same text.
     * That text is a header, then one line about the declared package and six identical lines.
     */
    public ManufacturerSoapBindingImplA() {
	throw new Error("Unresolved compilation problems: \n" + "\t" + "The declared package does not match the expected package samples.ws-i.scm.source.java.implemented.org.apache.axis.wsi.scm.manufacturer\n" + "\t" + "org.apache cannot be resolved to a type\n" + "\t" + "org.apache cannot be resolved to a type\n" + "\t" + "org.apache cannot be resolved to a type\n" + "\t" + "org.apache cannot be resolved to a type\n" + "\t" + "org.apache cannot be resolved to a type\n" + "\t" + "org.apache cannot be resolved to a type\n" + "");
    }

}
