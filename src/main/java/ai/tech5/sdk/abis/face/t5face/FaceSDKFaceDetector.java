/*
 * Wraps a native face detector behind a long handle kept in an inner Native object. Init stores
 * the handle returned by native code, DetectFaces passes that handle and the encoded images to
 * native code, and close frees the handle and resets it to zero. Every native call is made while
 * holding the lock on that single Native object.
 */
package ai.tech5.sdk.abis.face.t5face;

import java.util.ArrayList;

class FaceSDKFaceDetector implements IFaceSDKFaceDetector {

    static { System.loadLibrary("T5FaceNativeJNI"); }

    /**
     * A zero nativeHandle means no native detector is held, and Init, DetectFaces and close all
     * test it.
     */
    class Native {
        private long nativeHandle = 0;

        private native long InitFaceDetector(FaceDetectorConfig cfg);
        private native void FreeFaceDetector(long nativeHandleFaceDetector);
        private native ArrayList<ArrayList<FaceDetectorResult>> DetectFaces(long nativeHandleFaceDetector, ArrayList<byte[]> encodedRawImages, float faceSize);
    }

    private Native _native = new Native();

    public FaceSDKFaceDetector() {}

    @Override
    public void Init (FaceDetectorConfig cfg) throws IllegalArgumentException, IllegalStateException {
        if (cfg == null)
            throw new IllegalArgumentException("cfg is null");

        // A second Init is refused so that the handle already held is not overwritten before it is
        // freed.
        if (_native.nativeHandle != 0)
            throw new IllegalStateException("already initialized");

        synchronized (_native) {
            _native.nativeHandle = _native.InitFaceDetector(cfg);
        }
    }

    @Override
    public void close () {

        synchronized (_native) {
            // Freeing only a nonzero handle and then zeroing it means any later call to close does
            // nothing.
            if (_native.nativeHandle != 0) {
                _native.FreeFaceDetector(_native.nativeHandle);
                _native.nativeHandle = 0;
            }
        }
    }

    @Override
    public ArrayList<ArrayList<FaceDetectorResult>> DetectFaces(ArrayList<byte[]> encodedRawImages, float faceSize) throws IllegalArgumentException, IllegalStateException {
        if (encodedRawImages == null)
            throw new IllegalArgumentException("encodedRawImages is null");

        // DetectFaces is refused before Init and after close, when the handle is zero.
        if (_native.nativeHandle == 0)
            throw new IllegalStateException("not initialized");

        synchronized (_native) {
            return _native.DetectFaces(_native.nativeHandle, encodedRawImages, faceSize);
        }
    }

}
