package ai.tech5.sdk.abis.T5AirSnap;

//// Represents internal structure defines the rectangular image containing a single fingerprint with segmented coordinates 
//Internal usage only
public class SgmRectImage {
    public byte[] image = null;	///< Image buffer without a header
    public int    width;				///< Image width in pixels
    public int    height;			///< Image height in pixels
    public int    pos;				///< Finger position code
    public int coords[][] = null;		///< Image coordinates of four corners of the segmented fingerprint

    public SgmRectImage(){
        image = null;
        width = 0;
        height = 0;
        pos = 0;
        coords = new int[4][2];
    }
    public  SgmRectImage(int maxBufferSize){
        image = new byte[maxBufferSize];
        width = 0;
        height = 0;
        pos = 0;
        coords = new int[4][2];
    }
};
