package ai.tech5.sdk.abis.finger;

/**
 * The class determines if the image belong to left or right hand
 */
public class SegHand {
    /**
     * The hand cannot be defined
     */
    public static final int   SEG_HAND_UNKNOWN = 0;


    /**
     * the hand is left
     */
    public static final int   SEG_HAND_LEFT = 1;


    /**
     * the hand is right
     */
    public static final int   SEG_HAND_RIGHT = 2;


    /**
     * the hand probably is left
     */
    public static final int   SEG_HAND_PROBABLY_LEFT = 3;


    /**
     * the hand probably is right
     */
    public static final int   SEG_HAND_PROBABLY_RIGHT = 4;

}
