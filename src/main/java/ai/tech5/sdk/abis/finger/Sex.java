/*
 * Numbers the sex codes from 0 to 6 as byte values. PersonalData uses SEX_X (0) as its default.
 * The fields are not final, so they can be reassigned at run time.
 */
package ai.tech5.sdk.abis.finger;

/**
 * Enumeration is used by an application to define the possible types of sex
 */
public class Sex {

    /**
     * Indefinite (male or female)
     */
    public static byte SEX_X = 0;


    /**
     * Male
     */
    public static byte SEX_M = 1;


    /**
     * Female
     */
    public static byte SEX_F = 2;


    /**
     * Direct Gender Code
     */
    public static byte SEX_G = 3;


    /**
     * SEX_N, SEX_Y and SEX_Z continue the sequence as 4, 5 and 6.
     */
    public static byte SEX_N = 4;


    public static byte SEX_Y = 5;


    public static byte SEX_Z = 6;
}
