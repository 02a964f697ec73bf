/*
 * Liveness result that adds three float values and its own error codes numbered from 1; these sit
 * in the inherited ErrorCode beside the base class's zero and negative codes.
 */
package ai.tech5.sdk.abis.face.t5face;

public class Liveness102Result extends LivenessResult
{
    public static final int ERR_IMAGE_TOO_SMALL = 1;
    public static final int ERR_TOO_BIG_FACE = 2;
    public static final int ERR_TOO_LARGE_YAW_ANGLE = 3;
    public static final int ERR_TOO_LARGE_ROLL_ANGLE = 4;
    public static final int ERR_UNSUPPORTED_DETECTOR_VERSION = 5;
    public static final int ERR_FACE_OUT_OF_BOUNDS = 6;

    public float Value1;
    public float Value2;
    public float Value3;
}
