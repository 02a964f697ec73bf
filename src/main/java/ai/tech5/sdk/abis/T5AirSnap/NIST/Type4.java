/*
 * Holds a record's header values as strings plus an image byte buffer. An instance can be built
 * empty, built with a zero-filled buffer of a set size, or copied from another instance.
 */
package ai.tech5.sdk.abis.T5AirSnap.NIST;

/**
 *
 * Buffer wrapper class for a Type 4 record.
 *
 */
public class Type4 {
    public Type4()
    {
        Clean();
    }

    /**
     * Sets the same empty strings that Clean sets, then allocates a zero-filled image buffer of
     * m_ImageSize bytes.
     */
    public Type4(int m_ImageSize)
    {
        LogicalRecordLength     ="";
        ImageDesignationCharacter = "";

        ImpressionType = "";
        FingerPosition = "";
        ImageScanningResolution = "";

        HorizontalLineLength = "";
        VerticalLineLength = "";
        GrayScaleCompressionAlgorithm = "";

        TheImage = new byte[m_ImageSize];
    }

    /**
     * The source must be non-null, since its fields are read at once.
     */
    public Type4(Type4 m_type4)
    {
        // Strings are immutable, so sharing them is harmless: reassigning a field on one copy
        // leaves the other unchanged.
        this.LogicalRecordLength = m_type4.LogicalRecordLength;
        this.ImageDesignationCharacter = m_type4.ImageDesignationCharacter;

        this.ImpressionType = m_type4.ImpressionType;
        this.FingerPosition = m_type4.FingerPosition;
        this.ImageScanningResolution = m_type4.ImageScanningResolution;

        this.HorizontalLineLength = m_type4.HorizontalLineLength;
        this.VerticalLineLength = m_type4.VerticalLineLength;
        this.GrayScaleCompressionAlgorithm = m_type4.GrayScaleCompressionAlgorithm;

        // A null source image leaves TheImage null. Otherwise the bytes go into a new array, so
        // the two records never share a buffer; for example, a 1000-byte image yields a separate
        // 1000-byte array.
        if (m_type4.TheImage != null) {
            this.TheImage = new byte[m_type4.TheImage.length];
            System.arraycopy(m_type4.TheImage, 0, this.TheImage, 0, m_type4.TheImage.length);
        }

    }

    public void Clean()
    {
        LogicalRecordLength     ="";
        ImageDesignationCharacter = "";

        ImpressionType = "";
        FingerPosition = "";
        ImageScanningResolution = "";

        HorizontalLineLength = "";
        VerticalLineLength = "";
        GrayScaleCompressionAlgorithm = "";

        // Only drops the reference; any other holder of the old array still sees its bytes.
        TheImage = null;
    }

    public String LogicalRecordLength;
    public String ImageDesignationCharacter;

    public String ImpressionType;
    public String FingerPosition;
    public String ImageScanningResolution;

    public String HorizontalLineLength;
    public String VerticalLineLength;

    public String GrayScaleCompressionAlgorithm;

    public byte[] TheImage;
}
