/*
 * Plain settings holder with defaults: detector version, batch size, compute device and optional
 * remote licensing.
 */
package ai.tech5.sdk.abis.face.t5face;

public class FaceDetectorConfig
{
    public int Version = 200;
    public int BatchSize = 1;
    public int ComputeDevice = -1;
    public boolean UseRemoteLicensing = false;
    public String RemoteLicensingToken;
    public String RemoteLicensingCachePath;
}
