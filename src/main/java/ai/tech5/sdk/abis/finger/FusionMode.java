/*
 * Names the three int values that select a fusion mode, numbered 0 to 2 with the optimal mode as
 * 0.
 */
package ai.tech5.sdk.abis.finger;

public class FusionMode {
    /**
     * Fusion the decoded hypothesis in the optimal fusion mode
     */
    public static final int OPTIMAL_FUSION_MODE = 0;
    /**
     * Fusion the decoded hypothesis in the low binning fusion mode
     */
    public static final int LOW_BINNING_FUSION_MODE = 1;
    /**
     * Fusion the decoded hypothesis in the high binning fusion mode
     */
    public static final int HIGH_BINNING_FUSION_MODE = 2;
}
