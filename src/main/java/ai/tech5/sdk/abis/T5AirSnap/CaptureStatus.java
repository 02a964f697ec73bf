package ai.tech5.sdk.abis.T5AirSnap;

/**
 * The status of capture event.
 */

public class CaptureStatus {
    static final public int tooFewFingers = 0;      ///< too few fingers in the scene  
    static final public int tooManyFingers = 1;     ///< too many fingers in the scene
    static final public int wrongAngle = 2;         ///< wrong angle of fingers
    static final public int wrongHand = 3;          ///< wrong hand (right/left)
    static final public int tooFar = 4;             ///< too far from the sensor
    static final public int tooClose = 5;           ///< too close to the sensor
    static final public int lowFocus = 6;           ///< low image focus
    static final public int goodFocus = 7;          ///< good image focus
    static final public int bestFrameChosen = 8;    ///< best frame chosen for capture
    static final public int frameSkipped = 9;       ///< frame skipped for capture process
}
