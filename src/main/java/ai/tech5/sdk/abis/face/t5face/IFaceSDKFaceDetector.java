/*
 * Contract for a face detector: call Init once with a config, then DetectFaces, and release it
 * through AutoCloseable.
 */
package ai.tech5.sdk.abis.face.t5face;

import java.util.ArrayList;

public interface IFaceSDKFaceDetector extends AutoCloseable {

    void Init(FaceDetectorConfig cfg) throws IllegalArgumentException,IllegalStateException;

    ArrayList<ArrayList<FaceDetectorResult>> DetectFaces(ArrayList<byte[]> encodedRawImages, float faceSize) throws IllegalArgumentException,IllegalStateException;

}
