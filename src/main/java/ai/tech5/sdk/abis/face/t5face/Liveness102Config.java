package ai.tech5.sdk.abis.face.t5face;

public class Liveness102Config extends LivenessConfig
{
    // Not null if needs to override predefined thresholds
    public Float Threshold1 = null;
    public Float Threshold2 = null;
    public Float Threshold3 = null;
}
