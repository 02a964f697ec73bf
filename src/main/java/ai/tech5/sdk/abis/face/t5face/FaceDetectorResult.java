/*
 * Pairs one detection's confidence value with its FaceCoords rectangle.
 */
package ai.tech5.sdk.abis.face.t5face;

public class FaceDetectorResult {

    public float Confidence;
    public FaceCoords Coords;

}
