/*
 * Settings with defaults passed to liveness Init: detector and liveness versions, batch size,
 * compute device, detector confidence and remote licensing.
 */
package ai.tech5.sdk.abis.face.t5face;

public class LivenessConfig
{
    public int DetectorVersion = 200;
    public int LivenessVersion = 102;
    public int BatchSize = 1;
    public int ComputeDevice = -1;
    public float DetectorConfidence = 0.9F;
    public boolean UseRemoteLicensing = false;
    public String RemoteLicensingToken;
    public String RemoteLicensingCachePath;
}
