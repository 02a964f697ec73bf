/*
 * Java wrapper around a native liveness engine reached through JNI. Init stores the native handle
 * created from a config, ProcessImages passes encoded images with that handle and returns the
 * native result list, and close frees the handle and resets it to zero so a repeated close does
 * nothing. A zero handle means not initialized, and calls that use the handle are serialized by
 * locking the inner Native object.
 */
package ai.tech5.sdk.abis.face.t5face;

import java.util.ArrayList;

class FaceSDKLiveness implements IFaceSDKLiveness
{
    static {
        // Runs once when the class is initialized; if the library cannot be found, loading this
        // class fails.
        System.loadLibrary("T5FaceNativeJNI");
    }

    class Native
    {
        /**
         * Zero means no engine; Init sets it and close clears it.
         */
        private long nativeHandle = 0;

        private native long InitLiveness(LivenessConfig cfg);
        private native void FreeLiveness(long nativeHandle);
        private native ArrayList<LivenessResult> ProcessImages(long nativeHandle, ArrayList<byte[]> encodedRawImages);
    }

    private Native _native = new Native();

    public FaceSDKLiveness()
    {
    }

    public void Init(LivenessConfig cfg) throws IllegalArgumentException, IllegalStateException
    {
        if(cfg == null)
            throw new IllegalArgumentException("cfg is null");

        if(_native.nativeHandle != 0)
            throw new IllegalStateException("already initialized");

        synchronized (_native) {
            _native.nativeHandle = _native.InitLiveness(cfg);
        }
    }

    public void close()
    {
        synchronized (_native) {
            if (_native.nativeHandle != 0) {
                _native.FreeLiveness(_native.nativeHandle);
                _native.nativeHandle = 0;
            }
        }
    }

    public ArrayList<LivenessResult> ProcessImages(ArrayList<byte[]> encodedRawImages) throws IllegalArgumentException, IllegalStateException
    {
        if(encodedRawImages == null)
            throw new IllegalArgumentException("encodedRawImages is null");

        if(_native.nativeHandle == 0)
            throw new IllegalStateException("not initialized");

        synchronized (_native) {
            return _native.ProcessImages(_native.nativeHandle, encodedRawImages);
        }
    }
}
