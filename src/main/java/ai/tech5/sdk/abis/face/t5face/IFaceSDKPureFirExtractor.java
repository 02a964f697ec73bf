/*
 * Public FIR extractor contract: Init once, Extract per input, close when done.
 */
package ai.tech5.sdk.abis.face.t5face;

public interface IFaceSDKPureFirExtractor extends AutoCloseable
{
    void Init(PureFirExtractorConfig cfg);
    IPureFir Extract(byte[] serializedFaceSDKFir);
}
