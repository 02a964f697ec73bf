package ai.tech5.sdk.abis.T5AirSnap.NIST;

import java.util.TreeMap;

public class Type15 {
    public String LogicalRecordLength;                  // 15.001 (calculated later)
    public String ImageDesignationCharacter;            // 15.002 number from 0 - 99 Uniquely identifies the image within the record
    public String ImpressionType;                       // 15.003 0-18
    public String SourceAgency_ORI;                     // 15.004 Agency or organization originating the record
    public String PalmCaptureDate;                 // 15.005 yyyyMMdd
    public String HorizontalLineLength;                 // 15.006 Horizontal length of the binary data in pixels (on mobile)
    public String VerticalLineLength;                   // 15.007 Vertical length of the binary data in pixels (on mobile)
    public String ScaleUnits;                           // 15.008 0 = none, 1 = pixles/inch, 2 = pixels/centi
    public String HorizontalPixelScale;                 // 15.009 number of pixeles in Horizontal distance: 100ppcm -> 254 ppi ; 500ppcm -> 1270 ppi; 200ppcm -> 508 ppi; 250ppcm -> 635 ppi
    public String VerticalPixelScale;                   // 15.010 number of pixeles in vertical distance: 100ppcm -> 254 ppi ; 500ppcm -> 1270 ppi; 200ppcm -> 508 ppi; 250ppcm -> 635 ppi
    public String CompressionAlgorithm;                 // 15.011 NONE, JPEGB, JPEGL, JP2C ,JP2L , WSQ20
    public String BitsPerPixel;                         // 15.012
    public String PalmPrintPosition;                    // 15.013
//20	COMMENT           Comment as a raw ascii text
    public TreeMap<Integer, String> fields;

    public byte[] palmImage;

    public Type15()
    {
        Clean();
        fields = new TreeMap<Integer, String>();
    }

    public Type15(int imageSize)
    {
        Clean();
        palmImage = new byte[imageSize];
        fields = new TreeMap<Integer, String>();
    }

    public void Clean()
    {
        LogicalRecordLength = "";
        ImageDesignationCharacter = "";
        ImpressionType = "";
        SourceAgency_ORI = "";
        PalmCaptureDate = "";
        HorizontalLineLength = "";
        VerticalLineLength = "";
        ScaleUnits = "";
        HorizontalPixelScale = "";
        VerticalPixelScale = "";
        CompressionAlgorithm = "";
        BitsPerPixel = "";
        PalmPrintPosition = "";
        if(fields != null)
            fields.clear();
        palmImage = null;
    }

}
