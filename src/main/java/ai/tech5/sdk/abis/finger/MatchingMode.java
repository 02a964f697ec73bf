package ai.tech5.sdk.abis.finger;

/**
 * The class describes the fingerprint match modes.
 */
public class MatchingMode {
    /**
     * Normal matching mode:
     * - perform matching according to the centers of fingerprints
     * - use zero angle limit when matching ultra-plain impressions
     */
    public static final int NORMAL_MATCHING_MODE = 0;

    /**
     * Check mix finger matching mode:
     * - perform matching according to the centers of fingerprints
     * - stop matching if none of the matching points are minutiae points (except for sole images)
     */
    public static final int CHECK_MIX_FINGER_MATCHING_MODE = 1;


    /**
     * Check mix slap matching mode:
     * - perform matching according to the centers of fingerprints
     * - stop matching if none of the matching points are minutiae points
     * - advanced 4-Slap matching optimization must be turned on
     * - images must be placed in their correct slap group
     * - angle range is set according to match speed mode 
     */
    public static final int CHECK_MIX_SLAP_MATCHING_MODE = 2;


    /**
     * Check mix hand matching mode:
     * - images are placed in their correct slap group
     * - Slap angle range is set according to match speed mode
     * - Thumb's angle range is set according to Thumbs Angle Range Value
     */
    public static final int CHECK_MIX_HAND_MATCHING_MODE = 3;

}
