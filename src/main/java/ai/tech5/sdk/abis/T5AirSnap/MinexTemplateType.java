package ai.tech5.sdk.abis.T5AirSnap;

/**
 * The type of original template
 */


public class MinexTemplateType {
    public static final int NIST_TEMPLATE = 0;           ///< NIST minutiae type
    public static final int ISO_TEMPLATE = 1;            ///< ISO minutiae type
    public static final int NIST_T5_TEMPLATE = 2;        ///< NIST T5 proprietary minutiae type
}
