package ai.tech5.sdk.abis.face.t5face;

public class TemplateMatcherConfig
{
    public int BuilderVersion = 103;

    // 1. "id".toLowerCase().getBytes(StandardCharsets.UTF_8)
    // 2. "id=1,second id=2,thirt id=3,...,n id=n"
    // if MatcherTableCode == (String)"id=1" - it means to build short ids (1 byte for 1 id)
    // if MatcherTableCode == (String)"id=255" - it means to build long ids (2 bytes for 1 id)
    // if MatcherTableCode == (String)"id=65535" - it means to build large ids (3 bytes for 1 id)
    public String MatcherTableCode = "id";

    // Default - all 4 matching dimensions
    //
    // {1,2}   - third and fourth dimensions (PC)
    // {0,1,3} - first and second and fourth dimensions (Gigafaces)
    public int MatcherFirListHint = 0;

    public boolean UseRemoteLicensing = false;
    public String RemoteLicensingToken;
    public String RemoteLicensingCachePath;
}
