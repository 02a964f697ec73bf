package ai.tech5.sdk.abis.T5AirSnap.NIST;

import java.util.TreeMap;

public class Type10 {
    public String LogicalRecordLength;                  // 10.001
    public String ImageDesignationCharacter;            // 10.002 number unique in the record
    public String ImageType;                            // 10.003 FACE before version 500 (from version 500 can send other image types)
    public String SourceAgency_ORI;                     // 10.004 Agency or organization originating the record
    public String PhotoDate;                            // 10.005 photo date (optional) formats YYYY, YYYYMM or YYYYMMDD.
    public String HorizontalLineLength;                 // 10.006 number of pixels in horizontal direction
    public String VerticalLineLength;                   // 10.007 number of pixels in vertical direction
    public String ScaleUnits;                           // 10.008
    public String HorizontalPixelScale;                 // 10.009 number of pixeles in Horinzontal distance: 100ppcm -> 254 ppi ; 500ppcm -> 1270 ppi; 200ppcm -> 508 ppi; 250ppcm -> 635 ppi
    public String VerticalPixelScale;                   // 10.010 number of pixeles in vertical distance: 100ppcm -> 254 ppi ; 500ppcm -> 1270 ppi; 200ppcm -> 508 ppi; 250ppcm -> 635 ppi
    public String CompressionAlgorithm;                 // 10.011 JPEGB, JPEGL
    public String Colorspace;                           // 10.012 CMYK, GRAY, RGB, YCC
    public String SubjectAcquisitionProfile;            // 10.013 required for INT-I version, check ANSI/NIST-ITL 1-2007 and ANSI/NIST-ITL 1-2011 specifications
    
    //20	COMMENT           Comment as a raw ascii text
    public TreeMap<Integer, String> fields;
    
    public byte[] bodyPartImage;

    public Type10()
    {
        Clean();
        bodyPartImage = null;
        fields = new TreeMap<Integer,String>();
    }

    public Type10(int imageSize)
    {
        Clean();
        bodyPartImage = new byte[imageSize];
        fields = new TreeMap<Integer,String>();
    }

    public void Clean()
    {
        LogicalRecordLength = "";
        ImageDesignationCharacter = "";
        ImageType = "";
        SourceAgency_ORI = "";
        PhotoDate = "";
        HorizontalLineLength = "";
        VerticalLineLength = "";
        ScaleUnits = "";
        HorizontalPixelScale = "";
        VerticalPixelScale = "";
        CompressionAlgorithm = "";
        Colorspace = "";
        SubjectAcquisitionProfile = "";
        if(fields != null)
            fields.clear();
        bodyPartImage = null;
    }

}
