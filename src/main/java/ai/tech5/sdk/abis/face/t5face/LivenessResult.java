/*
 * Per-image liveness outcome: a Real verdict plus ErrorCode, where zero is success and negatives
 * are failures.
 */
package ai.tech5.sdk.abis.face.t5face;

public class LivenessResult
{
    public static final int SUCCESS = 0;
    public static final int ERR_FACE_NOT_FOUND = -1;
    public static final int ERR_TOO_MANY_FACES = -2;

    public boolean Real;
    public int ErrorCode;
}
