/*
 * Checked exception with an optional message; FaceSDKIDExistsException extends it.
 */
package ai.tech5.sdk.abis.face.t5face;

public class FaceSDKException extends Exception {
    public FaceSDKException() { }
    public FaceSDKException(String message) { super(message); }
}
