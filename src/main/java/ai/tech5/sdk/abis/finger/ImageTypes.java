/*
 * Numbers the image encodings from 0 for undefined through 6 for TIFF. The values are contiguous,
 * so any code from 0 to 6 names a format.
 */
package ai.tech5.sdk.abis.finger;

/**
 * Class ImageTypes
 */
public class ImageTypes {

    /**
     * undefined image format
     */
    public static final int   UNDEFINED_IMAGE = 0;


    /**
     * WSQ image format
     */
    public static final int   WSQ_IMAGE = 1;

    /**
     * BMP image format not compressed
     */
    public static final int   BMP_IMAGE = 2;


    /**
     * JPEG2000 image format
     */
    public static final int   J2K_IMAGE = 3;


    /**
     * JPEG image format
     */
    public static final int   JPEG_IMAGE = 4;

    /**
     * PNG and TIFF continue the sequence after JPEG and take 5 and 6.
     */
    public static final int   PNG_IMAGE = 5;

    public static final int   TIFF_IMAGE = 6;
}
