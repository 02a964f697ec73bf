package ai.tech5.sdk.abis.face.t5face;

public class CreateFaceTemplateResult
{
    public FaceCoords Coords;       // оступы относительно изображения
    public float Confidence;        // увереность FaceDetector'a
    public byte[] Template;

    public boolean IsAgeGenderSet;
    public float Age;
    public float Gender;

    public boolean IsQualitySet;
    public float Blur;              // float value. 0 - plain, 1 - blur.
    public float HotSpots;          // float value. 0 - plain, 1 - hotspots.
    public float Overexposure;      // float value. 0 - plain, 1 - overexposure.
    public float Rotation;          // float value. 0 - plain, 1 - too big rotation.
    public float Glasses;           // float value. 0 - plain, 1 - glasses. 2 - inconsistent glasses and empty eyes.
    public float Smile;             // float value. 0 - plain, 1 - smile.
    public float Occlusion;         // float value. 0 - plain, 1 - occlusions.
    public float ClosedEyes;        // float value. 0 - plain, 1 - closed eyes.
    public float RedLeftEye;        // float value. 0 - plain, 1 - red left eye.
    public float RedRightEye;       // float value. 0 - plain, 1 - red right eye.
    public float FaceColor;         // float value. 0 - plain, 1 - face color is bad.
    public float Background;        // float value. 0 - plain, 1 - background is bad.
    public float Mask;              // float value. 0 - plain, 1 - mask.
}
