/*
 * Public matcher contract covering direct two-template scoring, an id-keyed gallery with insert,
 * remove, lookup, size and identification, and distance-to-score conversion, closed through
 * AutoCloseable.
 */
package ai.tech5.sdk.abis.face.t5face;

public interface IFaceSDKTemplateMatcher extends AutoCloseable
{
    void Init(TemplateMatcherConfig cfg);
    float Match(byte[] queryTemplate, byte[] galleryTemplate);
    float MatchWithId(byte[] queryTemplate, String galleryTemplateId);
    long Size();
    void InsertFace(String id, byte[] template);
    void RemoveFace(String id);
    IdentifyFaceResult[] IdenfityFace(byte[] queryTemplate, float threshold, int maxReturnedUniqueIds);
    boolean Exists(String id);
    float DistanceToScore(double distance, int matcherListIndex);
}
