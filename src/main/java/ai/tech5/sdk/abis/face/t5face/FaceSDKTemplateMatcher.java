/*
 * JNI wrapper over a native template matcher that both scores two templates directly and keeps a
 * gallery of templates keyed by string id for identification. Init creates the native instance
 * from a config and stores its handle; every later method first checks its arguments and that the
 * handle is nonzero, then forwards to the native call with that handle. Most of these calls hold
 * the Native object's lock, so gallery inserts, removals and searches do not overlap. close frees
 * the native instance once and zeroes the handle.
 */
package ai.tech5.sdk.abis.face.t5face;

class FaceSDKTemplateMatcher implements IFaceSDKTemplateMatcher
{
    static {
        System.loadLibrary("T5FaceNativeJNI");
    }

    class Native
    {
        private long nativeHandle = 0;

        private native long InitTemplateMatcher(TemplateMatcherConfig cfg);
        private native void FreeTemplateMatcher(long nativeHandle);
        private native void InsertFace(long nativeHandle, String id, byte[] template);
        private native void RemoveFace(long nativeHandle, String id);
        private native IdentifyFaceResult[] IdenfityFace(long nativeHandle, byte[] queryTemplate, float threshold, int maxReturnedUniqueIds);
        private native float Match(long nativeHandle, byte[] queryTemplate, byte[] galleryTemplate);
        private native float MatchWithId(long nativeHandle, byte[] queryTemplate, String id);
        private native long Size(long nativeHandle);
        private native boolean Exists(long nativeHandle, String id);
        private native float DistanceToScore(long nativeHandle, double distance, int matcherListIndex);
    }

    private Native _native = new Native();

    public FaceSDKTemplateMatcher()
    {
    }

    public void Init(TemplateMatcherConfig cfg) throws IllegalArgumentException, IllegalStateException
    {
        if(cfg == null)
            throw new IllegalArgumentException("cfg is null");

        // MatcherTableCode needs at least one character; an empty string is rejected before any
        // native call.
        if(cfg.MatcherTableCode == null || cfg.MatcherTableCode.isEmpty())
            throw new IllegalArgumentException("cfg.MatcherTableCode can't be null or empty");

        // Argument checks run first, so a bad config throws IllegalArgumentException even on a
        // matcher that is already initialized.
        if(_native.nativeHandle != 0)
            throw new IllegalStateException("already initialized");

        synchronized (_native) {
            _native.nativeHandle = _native.InitTemplateMatcher(cfg);
        }
    }

    public void close()
    {
        synchronized (_native) {
            if (_native.nativeHandle != 0) {
                _native.FreeTemplateMatcher(_native.nativeHandle);
                _native.nativeHandle = 0;
            }
        }
    }

    /**
     * Adds a template to the native gallery under id; id must be non-empty and the template
     * non-null, and no duplicate-id check is made on the Java side.
     */
    public void InsertFace(String id, byte[] template)
    {
        if(id == null || id.isEmpty())
            throw new IllegalArgumentException("id is null or empty");

        if(template == null)
            throw new IllegalArgumentException("template is null");

        if(_native.nativeHandle == 0)
            throw new IllegalStateException("not initialized");

        synchronized (_native) {
            _native.InsertFace(_native.nativeHandle, id, template);
        }
    }

    /**
     * Removes the gallery entry for id; only a null or empty id is rejected here.
     */
    public void RemoveFace(String id)
    {
        if(id == null || id.isEmpty())
            throw new IllegalArgumentException("id is null or empty");

        if(_native.nativeHandle == 0)
            throw new IllegalStateException("not initialized");

        synchronized (_native) {
            _native.RemoveFace(_native.nativeHandle, id);
        }
    }

    /**
     * Forwards threshold and maxReturnedUniqueIds unchanged to the native search; only zero is
     * rejected, so a negative limit reaches native code as is.
     */
    public IdentifyFaceResult[] IdenfityFace(byte[] queryTemplate, float threshold, int maxReturnedUniqueIds)
    {
        if(queryTemplate == null)
            throw new IllegalArgumentException("template is null");

        if(maxReturnedUniqueIds == 0)
            throw new IllegalArgumentException("maxResults can't be 0");

        if(_native.nativeHandle == 0)
            throw new IllegalStateException("not initialized");

        synchronized (_native) {
            return _native.IdenfityFace(_native.nativeHandle, queryTemplate, threshold, maxReturnedUniqueIds);
        }
    }

    /**
     * Scores a query against a second template passed in full; both arrays must be non-null.
     */
    public float Match(byte[] queryTemplate, byte[] galleryTemplate)
    {
        if(queryTemplate == null)
            throw new IllegalArgumentException("template1 is null");

        if(galleryTemplate == null)
            throw new IllegalArgumentException("template2 is null");

        if(_native.nativeHandle == 0)
            throw new IllegalStateException("not initialized");
        
        synchronized (_native) {
            return _native.Match(_native.nativeHandle, queryTemplate, galleryTemplate);
        }
    }

    /**
     * Same as Match except the second template is named by its gallery id instead of being passed
     * as bytes.
     */
    public float MatchWithId(byte[] queryTemplate, String galleryTemplateId)
    {
        if(queryTemplate == null)
            throw new IllegalArgumentException("template1 is null");

        if(galleryTemplateId == null || galleryTemplateId.isEmpty())
            throw new IllegalArgumentException("id is null or empty");

        if(_native.nativeHandle == 0)
            throw new IllegalStateException("not initialized");

        synchronized (_native) {
            return _native.MatchWithId(_native.nativeHandle, queryTemplate, galleryTemplateId);
        }
    }

    /**
     * Returns the native count as a long, taken under the lock so it does not interleave with
     * inserts and removals.
     */
    public long Size()
    {
        if(_native.nativeHandle == 0)
            throw new IllegalStateException("not initialized");

        synchronized (_native) {
            return _native.Size(_native.nativeHandle);
        }
    }

    /**
     * Null or empty ids throw IllegalArgumentException rather than returning false.
     */
    public boolean Exists(String id)
    {
        if(id == null || id.isEmpty())
            throw new IllegalArgumentException("id is null or empty");

        if(_native.nativeHandle == 0)
            throw new IllegalStateException("not initialized");

        synchronized (_native) {
            return _native.Exists(_native.nativeHandle, id);
        }
    }

    /**
     * Converts a raw distance to a score in native code for one matcher list index. The handle
     * check comes first, so an uninitialized matcher called with index 7 reports not initialized
     * rather than a range error.
     */
    public float DistanceToScore(double distance, int matcherListIndex)
    {
        if(_native.nativeHandle == 0)
            throw new IllegalStateException("not initialized");

        // Valid indexes are 1 to 4 inclusive; for example 0 or 5 throws IllegalStateException.
        if(matcherListIndex < 1 || matcherListIndex > 4)
            throw new IllegalStateException("firsCount must be in range [1..4]");

        return _native.DistanceToScore(_native.nativeHandle, distance, matcherListIndex);
    }
}
