/*
 * Settings for the FIR extractor, limited to optional remote licensing.
 */
package ai.tech5.sdk.abis.face.t5face;

public class PureFirExtractorConfig
{
    public boolean UseRemoteLicensing = false;
    public String RemoteLicensingToken;
    public String RemoteLicensingCachePath;
}
