package ai.tech5.sdk.abis.finger;

/**
 * The structure contains the final segmentation and segmentation 
 * quality results for a particular image.
 * 
 */
public class SegRect {

    /**
     * sequence number of the segmented part with respect to other parts
     */
    public int  position ;

    /**
     * x-coordinate of segmented part's left top corner
     */
    public int  left_top_x ;

    /**
     * y-coordinate of segmented part's  left top corner
     */
    public int  left_top_y ;

    /**
     * x-coordinate of segmented part's right top corner
     */
    public int  right_top_x ;

    /**
     * y-coordinate of segmented part's right top corner
     */
    public int  right_top_y ;

    /**
     * x-coordinate of segmented part's  left bottom corner
     */
    public int  left_bottom_x ;

    /**
     * y-coordinate of segmented part's left bottom corner
     */
    public int  left_bottom_y ;

    /**
     * x-coordinate of segmented part's right bottom corner
     */
    public int  right_bottom_x ;

    /**
     * y-coordinate of segmented part's right bottom corner
     */
    public int  right_bottom_y ;

}
