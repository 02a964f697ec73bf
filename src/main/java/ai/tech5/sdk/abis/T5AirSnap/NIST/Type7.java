/*
 * Holds a record's header values as strings plus an image byte buffer. The no-argument constructor
 * leaves the buffer null through Clean. The sized constructor allocates a zero-filled buffer
 * instead.
 */
package ai.tech5.sdk.abis.T5AirSnap.NIST;

/**
 *
 * Buffer wrapper class for a Type 7 record.
 *
 */
public class Type7 {
    public Type7()
    {
        Clean();
    }

    /**
     * Repeats Clean's resets inline, then allocates the buffer; a negative size throws
     * NegativeArraySizeException.
     */
    public Type7(int m_ImageSize)
    {
        LogicalRecordLength     ="";
        ImageDesignationCharacter = "";
        ImpressionType = "";
        ImageDescription = "";
        PatternClassification = "";
        ImageScanningResolution = "";
        HorizontalLineLength = "";
        VerticalLineLength = "";
        GrayScaleCompressionAlgorithm = "";

        TheImage = new byte[m_ImageSize];
    }

    public void Clean()
    {
        LogicalRecordLength     ="";
        ImageDesignationCharacter = "";
        ImpressionType = "";
        ImageDescription = "";
        PatternClassification = "";
        ImageScanningResolution = "";
        HorizontalLineLength = "";
        VerticalLineLength = "";
        GrayScaleCompressionAlgorithm = "";

        // After Clean or the no-argument constructor, readers of TheImage must handle null.
        TheImage = null;
    }

    public String LogicalRecordLength;
    public String ImageDesignationCharacter;
    public String ImpressionType;
    public String ImageDescription;
    public String PatternClassification;
    public String ImageScanningResolution;
    public String HorizontalLineLength;
    public String VerticalLineLength;
    public String GrayScaleCompressionAlgorithm;

    public byte[] TheImage;
}
