/*
 * Settings with defaults for template extraction: detector version and confidence, face selection
 * algorithm, age-gender, alignment, builder and quality versions, batch size and compute device,
 * and remote licensing. It also holds one on-off switch per quality checker, all on by default,
 * and whether long FIRs are produced, which is off by default.
 */
package ai.tech5.sdk.abis.face.t5face;

public class TemplateExtractorConfig
{
    public int FaceDetectorVersion = 200;
    public float FaceDetectorConfidence = 0.337F;
    public int FaceSelectorAlg = 1;
    public int AgeGenderVersion = 100;
    public int AlignmentVersion = 103;
    public int BuilderVersion = 103;
    public int QualityVersion = -1;
    public int BatchSize = 1;
    public int ComputeDevice = -1;
    public boolean UseRemoteLicensing = false;
    public String RemoteLicensingToken;
    public String RemoteLicensingCachePath;
    public boolean UseBlurChecker = true;
    public boolean UseFaceColorChecker = true;
    public boolean UseGlassesSmileOcclusionChecker = true;
    public boolean UseHotSpotsChecker = true;
    public boolean UseOverexposureChecker = true;
    public boolean UseRedEyesChecker = true;
    public boolean UseRotationChecker = true;
    public boolean UseBackgroundChecker = true;
    public boolean UseMaskChecker = true;
    public boolean ProduceLongFirs = false;
}
