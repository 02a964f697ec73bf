package ai.tech5.sdk.abis.finger;

/**
 * Types of input images
 */
public class SegType {
    /**
     * The input image is a fingerprint
     */
    public static final int   SEG_TYPE_FINGER = 0;


    /**
     * The input image is a slap fingerprint (slap only or with palms)
     */
    public static final int   SEG_TYPE_SLAP = 1;


    /**
     * The input image is a palmprint
     */
    public static final int   SEG_TYPE_PALM = 2;


    /**
     * The input image is an edge type image
     */
    public static final int   SEG_TYPE_EDGE = 3;


    /**
     * The input image is a thumb
     */
    public static final int   SEG_TYPE_THUMBS = 4;


    /**
     * The input image is a palmprint (two parts)
     */
    public static final int   SEG_TYPE_PALMS = 5;


    /**
     * The input image is a palmprint (one part)
     */
    public static final int   SEG_TYPE_FULL_PALM = 6;


    /**
     * The input image is a card type fingerprint (separated fingers, taken by smartphones)
     */
    public static final int   SEG_TYPE_CARD = 7;
}
