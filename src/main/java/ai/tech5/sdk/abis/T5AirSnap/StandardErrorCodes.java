package ai.tech5.sdk.abis.T5AirSnap;

//Standard error codes, returned by SDK methods
public class StandardErrorCodes {
    public static final int SE_OK             = 0;   ///< Successful operation
    public static final int SE_UNKN_EXCEPTION = 1;   ///< Unknown error
    public static final int SE_LOW_MEMORY     = 2;   ///< Memory allocation error
    public static final int SE_SYSTEM         = 3;   ///< Internal system error
    public static final int SE_KEY            = 4;   ///< Key error
    public static final int SE_TIME           = 5;   ///< System time error
    public static final int SE_INIT           = 6;   ///< Init error
    public static final int SE_HARDWARE       = 7;   ///< Hardware error
    public static final int SE_WRONG_POINTER  = 8;   ///< wrong pointer passed
    public static final int SE_WRONG_PARAMETER = 9;   ///< wrong parameter
    public static final int SE_LOAD_RESOURSE_DLL  = 10;  ///< load resourse
    public static final int SE_FAM            = 11;  ///< Found a few devices, but log in by pin-code didn't succeed
    public static final int SE_JNI            = 12;  ///< JNI call failed
    public static final int SE_LICENSE_NOT_FOUND            = 13;  ///< License not found in configuration directory
    public static final int SE_NOT_IMPLEMENTED  = 14; ///< function not implemented
    public static final int SE_MORE_DATA = 15; ///< more data to process
    //// \name Segmentation
    //// \{
    public static final int SE_SGM_RES_WRN_NORECTS  = 1000; ///< no fingers found
    public static final int SE_SGM_RES_WRN_HAND      = 1001; ///< Wrong hand detected
    public static final int SE_SGM_RES_ERR_IMAGE    = 1002; ///< Wrong image pointer passed
    public static final int SE_SGM_RES_ERR_WIDTH    = 1003; ///< Wrong image width passed
    public static final int SE_SGM_RES_ERR_HEIGHT    = 1004; ///< Wrong image height passed
    public static final int SE_SGM_RES_ERR_PPI       = 1005; ///< wrong image resolution passed (PPI)
    public static final int SE_SGM_RES_ERR_TYPE      = 1006; ///< wrong image data type passed
    public static final int SE_SGM_RES_ERR_HAND      = 1007; ///< wrong hand passed
    public static final int SE_SGM_RES_ERR_IMP_TYPE = 1008; ///< wrong impression type passed
    public static final int SE_SGM_RES_ERR_POS       = 1009; ///< wrong position parameter passed
    public static final int SE_SGM_RES_ERR_EXCLUDE  = 1010; ///< wrong exclude fingers parameter passed
    public static final int SE_SGM_RES_ERR_RECTS     = 1011; ///< wrong segmented images pointer passed or segmented images data not initialized
    public static final int SE_SGM_RES_ERR_COUNT     = 1012; ///< rect image size is zero
    public static final int SE_SGM_RES_ERR_MEMORY    = 1013; ///< rect image allocation error
    public static final int SE_SGM_RES_ERR_UNKNOWN   = 1099; ///< Unknown error has happened
    //// \}
    //// \name Capture
    //// \{
    public static final int SE_WRONG_DIB           = 2000; ///< wrong dib passed
    public static final int SE_IMAGE_TOO_BIG       = 2002; ///< image with less width or height is too big
    public static final int SE_WRONG_RESOLUTION    = 2004; ///< wrong image resolution
    public static final int SE_NO_IMAGE            = 2006; ///< resource file is absent or cannot load
    public static final int SE_PROCESSING          = 2008; ///< Error to processing with image
    public static final int SE_CANCEL              = 2010; ///< operation is canceled
    public static final int SE_CONVERTION          = 2012; ///< convert dib error
    public static final int SE_IMPRESSION_TYPE      = 2014; ///< wrong impression type
    public static final int SE_SAME_FING_ERR       = 2016; ///< two or more fingers has the same position
    public static final int SE_NULL_IMAGE          = 2018; ///< CImage has null pointer on the bytes array
    public static final int SE_DIF_FING            = 2020; ///< Difference finger has same position
    public static final int SE_DIF_FING_SIZE_ERR     = 2022; ///< Difference set up width and height of template
    public static final int SE_WRONG_IMAGE_SIZE    = 2024; ///< image size is too small
    public static final int SE_WSQ_ERR              = 2026; ///< Convertion WSQ - RAW error
    public static final int SE_PARSE_TEMPL          = 2028; ///< Read template error
    public static final int SE_SMALL_REQUIRED_SIZE = 2030; ///< The requires size less than real minutiae count
    public static final int SE_WRONG_IMAGE         = 2032;  ///< could not process image
    public static final int SE_WRONG_IMAGE_PPI     = 2034;      ///< image has wrong ppi resolution
    public static final int SE_LIVENESS            = 2036;      ///< liveness error
    //// \}
    //// \name Template & Engine Matching
    //// \{
    public static final int SE_WRONG_FINGER_NUMBER  = 12002; ///< wrong finger number passed
    public static final int SE_WRONG_PROBE_TEMPLATE  = 12010; ///< wrong probe template passed
    public static final int SE_WRONG_GALLERY_TEMPLATE  = 12011; ///< wrong gallery template passed
    public static final int SE_LOAD            = 12012; ///< load failed
    public static final int SE_MATCH           = 12014; ///< match failed
    public static final int SE_NO_FINGERS      = 12016; ///< Ready template without fingers
    public static final int SE_NO_LOAD         = 12018; ///< Have a fingers in template
    public static final int SE_WRONG_FINGER_NUM    = 12020; ///< wrong finger number
    public static final int SE_NOT_ENOUGH_FINGERS  = 12024; ///< Not enough fingerprint in template 
    public static final int SE_UNPACKED_TEMPL      = 12030; ///< Template must be unpacked
    public static final int SE_NULL_TEMPLATE       = 12032; ///< bad null pointer in GPackedTemplateSet templates paramter
    public static final int SE_UNPACK_INIT         = 12034; ///< template is initialized but is not unpacked
    public static final int SE_NOT_SUPPORT_SSE3    = 12036; ///< Used unoptimized version of matching
    public static final int SE_NOT_ALL_FINGES_LOADED    = 12038; ///< Some fingers failed to load to collection
    public static final int SE_NOT_SUPPORT_SSE4_2    = 12040; ///< Only versions SDK with SSE4.2 support
    //// \}
    //// \name File system
    //// \{
    public static final int SE_OPEN_FILE     = 22000; ///< open file failed
    public static final int SE_WRITE_FILE     = 22001; ///< write to file failed
    public static final int SE_READ_FILE      = 22002; ///< Read file failed
    //// \}   
}
