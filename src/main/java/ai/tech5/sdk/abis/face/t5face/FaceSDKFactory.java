/*
 * Static entry point that returns a fresh instance of each SDK component typed by its public
 * interface. The liveness, FIR extractor and matcher classes are package-private, so callers reach
 * them only through these methods, and each call yields a separate object with its own native
 * state.
 */
package ai.tech5.sdk.abis.face.t5face;

public class FaceSDKFactory
{
    public static IFaceSDKTemplateExtractor CreateTemplateExtractor()
    {
        return new FaceSDKTemplateExtractor();
    }

    public static IFaceSDKTemplateMatcher CreateTemplateMatcher()
    {
        return new FaceSDKTemplateMatcher();
    }

    public static IFaceSDKFaceDetector CreateFaceDetector()
    {
        return new FaceSDKFaceDetector();
    }

    public static IFaceSDKLiveness CreateLiveness()
    {
        return new FaceSDKLiveness();
    }

    public static IFaceSDKPureFirExtractor CreatePureFirExtractor()
    {
        return new FaceSDKPureFirExtractor();
    }
}
