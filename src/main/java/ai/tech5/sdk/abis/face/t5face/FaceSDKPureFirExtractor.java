/*
 * JNI wrapper over a native extractor that turns a serialized FIR byte array into an IPureFir.
 * Init creates the native instance from a config and stores its handle, Extract checks its input
 * and the handle before forwarding both, and close frees the instance once and zeroes the handle.
 * A zero handle is the not-initialized state every method tests.
 */
package ai.tech5.sdk.abis.face.t5face;

class FaceSDKPureFirExtractor implements IFaceSDKPureFirExtractor
{
    static {
        System.loadLibrary("T5FaceNativeJNI");
    }

    class Native
    {
        private long nativeHandle = 0;

        private native long InitPureFirExtractor(PureFirExtractorConfig cfg);
        private native void FreePureFirExtractor(long nativeHandle);
        private native IPureFir Extract(long nativeHandle, byte[] serializedFaceSDKFir);
    }

    private Native _native = new Native();

    public FaceSDKPureFirExtractor()
    {
    }

    public void Init(PureFirExtractorConfig cfg) throws IllegalArgumentException, IllegalStateException
    {
        if(cfg == null)
            throw new IllegalArgumentException("cfg is null");

        // A second Init is refused, so the first native handle is never overwritten and lost.
        if(_native.nativeHandle != 0)
            throw new IllegalStateException("already initialized");

        synchronized (_native) {
            _native.nativeHandle = _native.InitPureFirExtractor(cfg);
        }
    }

    public IPureFir Extract(byte[] serializedFaceSDKFir)
    {
        if (serializedFaceSDKFir == null)
            throw new IllegalArgumentException("serializedFaceSDKFir == null");

        if (_native.nativeHandle == 0)
            throw new IllegalStateException("not initialized");

        return _native.Extract(_native.nativeHandle, serializedFaceSDKFir);
    }

    public void close()
    {
        synchronized (_native) {
            if (_native.nativeHandle != 0) {
                _native.FreePureFirExtractor(_native.nativeHandle);
                // Zeroed so later calls fail the not-initialized check and a second close frees
                // nothing.
                _native.nativeHandle = 0;
            }
        }
    }
}
