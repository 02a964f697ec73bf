package ai.tech5.sdk.abis.finger;

/**
 * The class contains the type of the minutiae templates format
 */

public class MinexTemplateType {
    /**
     * The NIST minutiae template format.
     */
    public static final int NIST_TEMPLATE = 0;


    /**
     * The ISO19794.2 minutiae template format.
     */
    public static final int ISO_TEMPLATE = 1;

    /**
     * The extended format "Tech5" based the NIST minutiae template format
     */
    public static final int NIST_T5_TEMPLATE = 2;

}
