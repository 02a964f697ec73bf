package ai.tech5.sdk.abis.T5AirSnap.NIST;

import java.util.TreeMap;

public class Type14 {
    public String LogicalRecordLength;                  // 14.001 (calculated later)
    public String ImageDesignationCharacter;            // 14.002 number from 0 - 99 Uniquely identifies the image within the record
    public String ImpressionType;                       // 14.003 0-18
    public String SourceAgency_ORI;                     // 14.004 Agency or organization originating the record
    public String TenprintCaptureDate;                  // 14.005 yyyyMMdd
    public String CompressionAlgorithm;                 // 14.011 NONE, JPEGB, JPEGL, JP2C ,JP2L , WSQ20
    public String HorizontalLineLength;                 // 14.006 Horizontal length of the binary data in pixels (on mobile)
    public String VerticalLineLength;                   // 14.007 Vertical length of the binary data in pixels (on mobile)
    public String ScaleUnits;                           // 14.008 0 = none, 1 = pixles/inch, 2 = pixels/centi
    public String HorizontalPixelScale;                 // 14.009 number of pixeles in Horizontal distance: 100ppcm -> 254 ppi ; 500ppcm -> 1270 ppi; 200ppcm -> 508 ppi; 250ppcm -> 635 ppi
    public String VerticalPixelScale;                   // 14.010 number of pixeles in vertical distance: 10 -255 ppi
    public String BitsPerPixel;                         // 14.012 Number of bits per pixel  (8)
    public String FingerPosition;                       // 14.013 Finger position
//20	COMMENT           Comment as a raw ascii text
    public TreeMap<Integer, String> fields;

    public byte[] tenprintImage;

    public Type14()
    {
        Clean();
        fields = new TreeMap<Integer, String>();
    }

    public Type14(int imageSize)
    {
        Clean();
        tenprintImage = new byte[imageSize];
        fields = new TreeMap<Integer, String>();
    }

    public void Clean()
    {
        LogicalRecordLength = "";
        ImageDesignationCharacter = "";
        ImpressionType = "";
        SourceAgency_ORI = "";
        TenprintCaptureDate = "";
        HorizontalLineLength = "";
        VerticalLineLength = "";
        ScaleUnits = "";
        HorizontalPixelScale = "";
        VerticalPixelScale = "";
        CompressionAlgorithm = "";
        BitsPerPixel = "";
        FingerPosition = "";
        tenprintImage = null;
        if(fields != null)
            fields.clear();
    }

}
