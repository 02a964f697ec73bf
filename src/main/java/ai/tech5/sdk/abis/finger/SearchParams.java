/*
 * Holds search limits, with defaults of 180 for maxAngle, 20 for maxDisp and speed 1.
 */
package ai.tech5.sdk.abis.finger;

/**
 * The class contains search parameters.
 */
public class SearchParams {
    /**
     * default value of the maxAngle
     */
    public short maxAngle;
    /**
     * default value of the maxDisp
     */
    public short maxDisp;
    /**
     * default value of the searchSpeed
     */
    public int   searchSpeed;


    public SearchParams()
    {
        maxAngle = MatchingParameters.MAX_ANGLE_DEF;
        maxDisp = 20;
        // This default is LOW_MATCH_SPEED (1), which differs from MatchingParameters, whose
        // default speed is 3.
        searchSpeed = MatchSpeed.LOW_MATCH_SPEED;
    }

}
