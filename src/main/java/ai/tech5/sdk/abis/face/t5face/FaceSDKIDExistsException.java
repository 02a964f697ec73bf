/*
 * Subtype of FaceSDKException, so callers can catch it alone or through its base.
 */
package ai.tech5.sdk.abis.face.t5face;

public class FaceSDKIDExistsException extends FaceSDKException {
    public FaceSDKIDExistsException() { }
    public FaceSDKIDExistsException(String message) { super(message); }
}
