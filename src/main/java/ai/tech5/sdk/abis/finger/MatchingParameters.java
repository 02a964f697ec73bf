/*
 * Bundles the speed, angle limits and mode used for matching. A new instance gets speed 3
 * (NORMAL_MATCH_SPEED), 180 for both angle limits and mode 0 (NORMAL_MATCHING_MODE).
 */
package ai.tech5.sdk.abis.finger;

/**
 * Supporting class to control Search parameters for fingerprint score calculation
 */
public class MatchingParameters {
    /**
     * Balance between the speed and the quality of recognition
     */
    public final static int  MATCHING_SPEED_DEF = MatchSpeed.NORMAL_MATCH_SPEED;


    /**
     * Default values
     */
    public final static int  MAX_ANGLE_DEF = 180;

    /**
     * Initialized from MATCHING_SPEED_DEF, which copied MatchSpeed.NORMAL_MATCH_SPEED when the
     * class loaded, so a later reassignment in MatchSpeed does not change this default.
     */
    public int searchSpeed;

    public int maxAngle;


    public int maxAngleThumbs;


    public int matchingMode ;


    public MatchingParameters()
    {
        searchSpeed = MATCHING_SPEED_DEF;
        maxAngle = MAX_ANGLE_DEF;
        // Thumbs have their own limit so that it can be set apart from maxAngle, although both
        // start at 180.
        maxAngleThumbs = MAX_ANGLE_DEF;
        matchingMode = MatchingMode.NORMAL_MATCHING_MODE;
    }
}
