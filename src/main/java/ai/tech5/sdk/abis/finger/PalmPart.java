package ai.tech5.sdk.abis.finger;

/**
 * The enumeration describes codes of palmprint fragments
 *
 */
public class PalmPart {
    /**
     * Right hand, lower part of palm
     */
    public static int RIGHT_LOWER_PALM = 0;


    /**
     * Right hand, upper part of palm
     */
    public static int RIGHT_UPPER_PALM = 1;


    /**
     * Right hand, part of palm contacting the writing surface while writing
     */
    public static int RIGHT_WRITER_PALM = 2;


    /**
     * Right hand, thenar part of palm
     */
    public static int RIGHT_THENAR_PALM = 3;


    /**
     * Right hand, hypothenar part of palm
     */
    public static int RIGHT_HYPOTHENAR_PALM = 4;


    /**
     * Right hand, interdigital part of palm
     */
    public static int RIGHT_INTERDIGITAL_PALM = 5;


    /**
     * Left hand, lower part of palm
     */
    public static int LEFT_LOWER_PALM = 6;


    /**
     * Left hand, upper part of palm
     */
    public static int LEFT_UPPER_PALM = 7;


    /**
     * Left hand, part of palm contacting the writing surface while writing
     */
    public static int LEFT_WRITER_PALM = 8;


    /**
     * Left hand, thenar part of palm
     */
    public static int LEFT_THENAR_PALM = 9;


    /**
     * Left hand, hypothenar part of palm
     */
    public static int LEFT_HYPOTHENAR_PALM = 10;


    /**
     * Left hand, interdigital part of palm
     */
    public static int LEFT_INTERDIGITAL_PALM = 11;

}
