/*
 * Holds a signature record's header strings and its raw signature bytes. Both constructors start
 * from Clean.
 */
package ai.tech5.sdk.abis.T5AirSnap.NIST;

/**
 *
 * Buffer wrapper class for a Type 8 record.
 *
 */
public class Type8 {
    public Type8()
    {
        Clean();
    }

    public Type8(int signatureLength)
    {
        // Must run before the allocation below, since Clean sets SignatureData back to null.
        Clean();

        SignatureData = new byte[signatureLength];
    }

    public void Clean()
    {
        LogicalRecordLength = "";
        ImageDesignationCharacter = "";
        SignatureType = "";
        SignatureRepresentationType = "";
        ImageScanningResolution = "";
        HorizontalLineLength = "";
        VerticalLineLength = "";

        SignatureData = null;
   }

    public String LogicalRecordLength;
    public String ImageDesignationCharacter;
    public String SignatureType;
    public String SignatureRepresentationType;
    public String ImageScanningResolution;
    public String HorizontalLineLength;
    public String VerticalLineLength;

    public byte[] SignatureData;
}
