/*
 * Holds one record's string header values, an ordered map of numbered fields and an optional byte
 * buffer. Both constructors reset everything through Clean and only then create the map. The sized
 * constructor also allocates a zero-filled buffer of the given length.
 */
package ai.tech5.sdk.abis.T5AirSnap.NIST;

import java.util.TreeMap;

/**
 *
 * Buffer wrapper class for an AN record.
 *
 */
class Type16 {

    public Type16()
    {
        // Runs while fields is still null, so Clean skips the clear; the map is created on the
        // next step.
        Clean();

        fields = new TreeMap<>();
    }
    public Type16(int imageSize)
    {
        Clean();

        // Allocated after Clean, because Clean sets testData back to null. A negative size throws
        // NegativeArraySizeException.
        testData = new byte[imageSize];

        fields = new TreeMap<>();
    }

    public void Clean() {

        LogicalRecordLength = "";
        ImageDesignationCharacter = "";
        ImageType = "";
        SourceAgency_ORI = "";
        TestCaptureDate = "";
        HorizontalLineLength = "";
        VerticalLineLength = "";
        ScaleUnits = "";
        HorizontalPixelScale = "";
        VerticalPixelScale = "";
        CompressionAlgorithm = "";
        BitsPerPixel = "";

        testData = null;

        // Null only during construction. Afterwards the same map instance is kept and emptied
        // rather than replaced.
        if (fields != null) {
            fields.clear();
        }
    }

    public String LogicalRecordLength;
    public String ImageDesignationCharacter;
    public String ImageType;
    public String SourceAgency_ORI;
    public String TestCaptureDate;
    public String HorizontalLineLength;
    public String VerticalLineLength;
    public String ScaleUnits;
    public String HorizontalPixelScale;
    public String VerticalPixelScale;
    public String CompressionAlgorithm;
    public String BitsPerPixel;

    /**
     * TreeMap keeps entries sorted by ascending field number.
     */
    public TreeMap<Integer, String> fields;

    public byte[] testData;

}
