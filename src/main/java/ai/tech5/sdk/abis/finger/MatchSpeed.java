/*
 * Lists seven matching speed levels from LOWEST (0) to HIGHEST (6) in ascending order. The fields
 * are static but not final, so any code can reassign them at run time.
 */
package ai.tech5.sdk.abis.finger;

public class MatchSpeed {
    /**
     * the lowest matching speed
     */
    public static int LOWEST_MATCH_SPEED = 0;
    /**
     * the low matching speed
     */
    public static int LOW_MATCH_SPEED = 1;
    /**
     * the reduced matching speed
     */
    public static int REDUCED_MATCH_SPEED = 2;
    /**
     * the normal matching speed
     */
    public static int NORMAL_MATCH_SPEED = 3;
    /**
     * the increased matching speed
     */
    public static int INCREASED_MATCH_SPEED = 4;
    /**
     * the high matching speed
     */
    public static int HIGH_MATCH_SPEED = 5;
    /**
     * the highest matching speed
     */
    public static int HIGHEST_MATCH_SPEED = 6;

}
