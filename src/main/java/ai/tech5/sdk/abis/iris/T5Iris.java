/*
 * Binds a native iris library to Java through static JNI methods, each implemented in native code;
 * the class holds no Java state of its own.
 */
package ai.tech5.sdk.abis.iris;

import java.util.HashMap;

public class T5Iris {
    static {
        // Runs once at class initialization; if the library is not on the library path, loading
        // throws UnsatisfiedLinkError and the class cannot be used.
        System.loadLibrary("iris_sdk_jni");
    }

    public static native int initSDK(int license_len, int abis);
    public static native int shutdownSDK();
    public static native byte[] createIrisTemplate(byte[] IrisImage, String[] camera, int lossless);
    public static native int insertIrisTemplates(String matcherID, byte[] probeLeft, byte[] probeRight);
    public static native HashMap identifyIrisTemplates(byte[] ProbeLeft, byte[] ProbeRight, int threshold, boolean balanced, int returnsize, int timeout);
    public static native int deleteIrisTemplates(String matcherID);
    public static native double verifyIrisTemplates(byte[] probeLeft, byte[] probeRight, byte[] galleryLeft, byte[] galleryRight);
    public static native int checkEncounter(String matcherID);
    public static native String getVersion();
}
