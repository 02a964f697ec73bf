/*
 * Public liveness contract: Init with a config, ProcessImages, then close through AutoCloseable.
 */
package ai.tech5.sdk.abis.face.t5face;

import java.util.ArrayList;

public interface IFaceSDKLiveness extends AutoCloseable
{
    void Init(LivenessConfig cfg);
    ArrayList<LivenessResult> ProcessImages(ArrayList<byte[]> encodedRawImages);
}
