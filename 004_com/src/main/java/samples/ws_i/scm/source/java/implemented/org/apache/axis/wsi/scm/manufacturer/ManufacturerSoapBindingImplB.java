/*
 * Declares the second manufacturer SOAP binding class. It matches the first and third in shape:
 * one private int field and a constructor that always throws java.lang.Error, so no object of it
 * can exist.
 */
package samples.ws_i.scm.source.java.implemented.org.apache.axis.wsi.scm.manufacturer;

public class ManufacturerSoapBindingImplB {
    private int has_inconsistent_hierarchy;

    /**
     * Throws before any field is set, so the int field is never observed. The message has the same
     * header-plus-seven-lines layout as the other manufacturer bindings.
     */
    public ManufacturerSoapBindingImplB() {
        throw new Error("Unresolved compilation problems: \n"
                + "\t"
                + "The declared package does not match the expected package samples.ws-i.scm.source.java.implemented.org.apache.axis.wsi.scm.manufacturer\n"
                + "\t"
                + "org.apache cannot be resolved to a type\n" + "\t"
                + "org.apache cannot be resolved to a type\n" + "\t"
                + "org.apache cannot be resolved to a type\n" + "\t"
                + "org.apache cannot be resolved to a type\n" + "\t"
                + "org.apache cannot be resolved to a type\n" + "\t"
                + "org.apache cannot be resolved to a type\n" + "");
    }

}
