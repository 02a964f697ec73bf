package ai.tech5.sdk.abis.T5AirSnap.NIST;

import java.util.TreeMap;

public class Type13 {
    public String LogicalRecordLength;                  // 13.001
    public String ImageDesignationCharacter;            // 13.002 number from 0 - 99 Uniquely identifies the image within the record
    public String ImpressionType;                       // 13.003 0-12
    public String SourceAgency_ORI;                     // 13.004 Agency or organization originating the record
    public String LatentCaptureDate;                    // 13.005
    public String HorizontalLineLength;                 // 13.006 Horizontal length of the binary data in pixels
    public String VerticalLineLength;                   // 13.007 Vertical length of the binary data in pixels
    public String ScaleUnits;                           // 13.008 0 = none, 1 = pixles/inch, 2 = pixels/centi
    public String HorizontalPixelScale;                 // 13.009 number of pixeles in Horizontal distance: 100ppcm -> 254 ppi ; 500ppcm -> 1270 ppi; 200ppcm -> 508 ppi; 250ppcm -> 635 ppi
    public String VerticalPixelScale;                   // 13.010 number of pixeles in vertical distance: 10 -255 ppi
    public String CompressionAlgorithm;                 // 13.011 NONE, JPEGB, JPEGL, JP2C ,JP2L , WSQ20
    public String BitsPerPixel;                         // 13.012 Number of bits per pixel
    public String FingerPosition;                       // 13.013 Finger position

//20	COMMENT           Comment as a raw ascii text
    public TreeMap<Integer, String> fields;

    public byte[] latentImage;

    public Type13()
    {
        Clean();
        fields = new TreeMap<Integer, String>();
    }

    public Type13(int imageSize)
    {
        Clean();
        latentImage = new byte[imageSize];
        fields = new TreeMap<Integer, String>();
    }

    public void Clean()
    {
        LogicalRecordLength = "";
        ImageDesignationCharacter = "";
        ImpressionType = "";
        SourceAgency_ORI = "";
        LatentCaptureDate = "";
        HorizontalLineLength = "";
        VerticalLineLength = "";
        ScaleUnits = "";
        HorizontalPixelScale = "";
        VerticalPixelScale = "";
        CompressionAlgorithm = "";
        BitsPerPixel = "";
        FingerPosition = "";
        if(fields != null)
            fields.clear();
        latentImage = null;
    }

}
