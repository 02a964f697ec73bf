/*
 * Wraps a native template extractor behind a long handle kept in an inner Native object, in the
 * same way as the face detector class. Init creates the handle, the two CreateFaceTemplate
 * overloads pass it to native code with one encoded face or a list of them, and close frees it and
 * sets it back to zero. Every native call is made while holding the lock on that single Native
 * object, and neither overload works before Init or after close.
 */
package ai.tech5.sdk.abis.face.t5face;

import java.util.ArrayList;

class FaceSDKTemplateExtractor implements IFaceSDKTemplateExtractor {

    static { System.loadLibrary("T5FaceNativeJNI"); }

    /**
     * Holds the handle: zero means the extractor is not initialized or is already closed.
     */
    class Native {
        private long nativeHandle = 0;

        private native long InitTemplateExtractor(TemplateExtractorConfig cfg);
        private native void FreeTemplateExtractor(long nativeHandleTemplateExtractor);
        private native ArrayList<CreateFaceTemplateResult> CreateFaceTemplate(long nativeHandleTemplateExtractor, byte[] encodedRawFace);
        private native ArrayList<ArrayList<CreateFaceTemplateResult>> CreateFaceTemplateBatch(long nativeHandleTemplateExtractor, ArrayList<byte[]> encodedRawFaces);
    }

    private Native _native = new Native();

    public FaceSDKTemplateExtractor() {}

    @Override
    public void Init (TemplateExtractorConfig cfg) throws IllegalArgumentException, IllegalStateException {
        if (cfg == null)
            throw new IllegalArgumentException("cfg is null");

        // Init is refused rather than letting it overwrite a live handle, which would then never
        // be freed.
        if (_native.nativeHandle != 0)
            throw new IllegalStateException("already initialized");

        synchronized (_native) {
            _native.nativeHandle = _native.InitTemplateExtractor(cfg);
        }
    }

    @Override
    public void close () {
        synchronized (_native) {
            // Freeing only a nonzero handle and then zeroing it lets close run more than once.
            if (_native.nativeHandle != 0) {
                _native.FreeTemplateExtractor(_native.nativeHandle);
                _native.nativeHandle = 0;
            }
        }
    }

    @Override
    public ArrayList<CreateFaceTemplateResult> CreateFaceTemplate(byte[] encodedRawFace) throws IllegalArgumentException, IllegalStateException {
        if (encodedRawFace == null)
            throw new IllegalArgumentException("encodedRawImage is null");
        
        // Templates can only be created between Init and close.
        if (_native.nativeHandle == 0)
        	throw new IllegalStateException("not initialized");

        synchronized (_native) {
            return _native.CreateFaceTemplate(_native.nativeHandle, encodedRawFace);
        }
    }

    @Override
    public ArrayList<ArrayList<CreateFaceTemplateResult>> CreateFaceTemplate(ArrayList<byte[]> encodedRawFaces) throws IllegalArgumentException, IllegalStateException {
        if (encodedRawFaces == null)
            throw new IllegalArgumentException("encodedRawImages is null");

        if (_native.nativeHandle == 0)
            throw new IllegalStateException("not initialized");

        synchronized (_native) {
            return _native.CreateFaceTemplateBatch(_native.nativeHandle, encodedRawFaces);
        }

    }
    
}
