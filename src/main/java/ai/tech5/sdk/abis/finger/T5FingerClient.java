/*
 * Wraps a native fingerprint SDK in Java methods: templates are built from images, matched,
 * decoded into minutiae, and images are decoded, encoded, segmented, cut and scaled. The
 * constructor loads the native libraries chosen by OS and architecture, and initSDK stores a
 * native handle in m_sdk. Each instance wrapper then forwards its arguments with that handle to a
 * private native method of the same name. Only the license and search-parameter wrappers check for
 * a missing handle, so initSDK must come before the other calls. Results come back as int status
 * codes, as returned objects, or in caller-supplied arrays and objects.
 */
package ai.tech5.sdk.abis.finger;

import java.util.ArrayList;
import java.util.Locale;

public class T5FingerClient {
    /**
     * Native SDK handle. 0 means not initialized, and the guarded wrappers return SE_INIT (or
     * null) while it is 0.
     */
    private long m_sdk = 0L;

    /**
     * Defaults that createTemplateTech5Ex substitutes when maxWidth or maxHeight is passed as 0.
     */
    public final int MAX_WIDTH = 4096;
    public final int MAX_HEIGHT = 4096;
    /**
     * Number of finger slots getMinutiaeMinex reserves in its count and minutiae buffers.
     */
    public final int MAX_FINGERS = 10;

    /**
     * Passes 0 rather than m_sdk, so the version can be read before initSDK.
     */
    public String getVersion() {
        return getVersion(0);
    }

    private native String getVersion(int n);

    /**
     * Releases any earlier handle first, so calling initSDK twice does not leave the first native
     * instance open. Returns false when the native side hands back a 0 handle.
     */
    public boolean initSDK() {
        closeSDK();
        m_sdk = initSDK(0);
        if (0L == m_sdk)
            return false;
        return true;
    }

    private native long initSDK(int coresCount);

    /**
     * Resets m_sdk to 0 after releasing it, so a second call skips the native release.
     */
    public void closeSDK() {
        if (m_sdk != 0L)
            closeSDK(m_sdk);
        m_sdk = 0L;
    }

    private native void closeSDK(long sdk);

    /**
     * The SE_INIT check runs before the null check, so with no handle even a null params reports
     * SE_INIT.
     */
    public int setSearchParams(SearchParams params) {
        if (m_sdk == 0L) {
            return StandardErrorCodes.SE_INIT;
        }
        if (params == null) {
            return StandardErrorCodes.SE_WRONG_PARAMETER;
        }
        return setSearchParams(m_sdk, params);
    }

    private native int setSearchParams(long sdk, SearchParams params);

    /**
     * Returns null rather than an error code when no handle exists.
     */
    public SearchParams getSearchParams() {
        if (m_sdk == 0L) {
            return null;
        }
        return getSearchParams(m_sdk);
    }

    private native SearchParams getSearchParams(long sdk);

    /**
     * Loads the license from a file path. setLicenseEx takes the same license as an in-memory byte
     * array and uses the same two guards.
     */
    public int setLicense(String license_file) {
        if (m_sdk == 0L) {
            return StandardErrorCodes.SE_INIT;
        }
        if (license_file == null) {
            return StandardErrorCodes.SE_WRONG_PARAMETER;
        }
        return setLicense(m_sdk, license_file);
    }

    private native int setLicense(long sdk, String licenseFile);

    public int setLicenseEx(byte license_data[]) {
        if (m_sdk == 0L) {
            return StandardErrorCodes.SE_INIT;
        }
        if (license_data == null) {
            return StandardErrorCodes.SE_WRONG_PARAMETER;
        }
        return setLicenseEx(m_sdk, license_data);
    }

    private native int setLicenseEx(long sdk, byte licenseData[]);

    /**
     * Forwards m_sdk unchecked, and maxWidth/maxHeight are passed as given with no 0 defaulting,
     * unlike createTemplateTech5Ex.
     */
    public int createTemplateTech5(ImageData image, byte[] fpTemplate, Byte quality, Integer templSize, byte fpType, int maxWidth, int maxHeight, boolean doSegmentation, byte[] skeleton, Integer skeletonSize, boolean reduceDithering) {
        return createTemplateTech5(m_sdk, image, fpTemplate, quality, templSize, fpType, maxWidth, maxHeight, doSegmentation, skeleton, skeletonSize, reduceDithering);
    }

    /**
     * Same as the full overload with reduceDithering fixed to false.
     */
    public int createTemplateTech5(ImageData image, byte[] fpTemplate, Byte quality, Integer templSize, byte fpType, int maxWidth, int maxHeight, boolean doSegmentation, byte[] skeleton, Integer skeletonSize) {
        boolean reduceDithering = false;
        return createTemplateTech5(m_sdk, image, fpTemplate, quality, templSize, fpType, maxWidth, maxHeight, doSegmentation, skeleton, skeletonSize, reduceDithering);
    }

    private native int createTemplateTech5(long sdk, ImageData image, byte[] fpTemplate, Byte quality, Integer templSize, byte fpType, int maxWidth, int maxHeight, boolean doSegmentation, byte[] skeleton, Integer skeletonSize, boolean reduceDithering);

    /**
     * A 0 limit means use the class default. For example, maxWidth 0 and maxHeight 600 reach the
     * native call as 4096 and 600. Any other value, including negatives, passes through unchanged.
     */
    public int createTemplateTech5Ex(RawImage srcImage, byte[] fpTemplate, Byte quality, Integer templSize, byte fpType, int maxWidth, int maxHeight, boolean doSegmentation, byte[] skeleton, Integer skeletonSize, boolean reduceDithering) {
        if (maxWidth == 0)
            maxWidth = MAX_WIDTH;
        if (maxHeight == 0)
            maxHeight = MAX_HEIGHT;
        return createTemplateTech5Ex(m_sdk, srcImage, fpTemplate, quality, templSize, fpType, maxWidth, maxHeight, doSegmentation, skeleton, skeletonSize, reduceDithering);
    }

    public int createTemplateTech5Ex(RawImage srcImage, byte[] fpTemplate, Byte quality, Integer templSize, byte fpType, int maxWidth, int maxHeight, boolean doSegmentation, byte[] skeleton, Integer skeletonSize) {
        if (maxWidth == 0)
            maxWidth = MAX_WIDTH;
        if (maxHeight == 0)
            maxHeight = MAX_HEIGHT;
        boolean reduceDithering = false;
        return createTemplateTech5Ex(m_sdk, srcImage, fpTemplate, quality, templSize, fpType, maxWidth, maxHeight, doSegmentation, skeleton, skeletonSize, reduceDithering);
    }

    private native int createTemplateTech5Ex(long sdk, RawImage srcImage, byte[] fpTemplate, Byte quality, Integer templSize, byte fpType, int maxWidth, int maxHeight, boolean doSegmentation, byte[] skeleton, Integer skeletonSize, boolean reduceDithering);

    /**
     * Fixes certifiedSensor to false and sensorID to 0 for the native call. createTemplateMinexEx
     * does the same for raw images.
     */
    public int createTemplateMinex(int minexType, ImageData imageArray[], byte[] templ, Byte[] quality, Integer templ_size, int maxTemplateSize)
    {
        boolean certifiedSensor = false;
        short sensorID = 0;
        return createTemplateMinex(m_sdk, minexType, imageArray, templ, quality, templ_size, maxTemplateSize, certifiedSensor, sensorID);
    }
    private native int createTemplateMinex(long sdk, int minexType, ImageData imageArray[], byte[] templ, Byte[] quality, Integer templ_size, int maxTemplateSize, boolean certifiedSensor, short sensorID);

    public int createTemplateMinexEx(int minexType, RawImage imageArray[], byte[] templ, Byte[] quality, Integer templ_size, int maxTemplateSize)
    {
        boolean certifiedSensor = false;
        short sensorID = 0;
        return createTemplateMinexEx(m_sdk, minexType, imageArray, templ, quality, templ_size, maxTemplateSize, certifiedSensor, sensorID);
    }
    private native int createTemplateMinexEx(long sdk, int minexType, RawImage imageArray[], byte[] templ, Byte[] quality, Integer templ_size, int maxTemplateSize, boolean certifiedSensor, short sensorID);

    public int matchTemplatesTech5(byte[] fpTempl1, byte[] fpTempl2, Double score, Double logFAR, MatchResult mr) {
        return matchTemplatesTech5(m_sdk, fpTempl1, fpTempl2, score, logFAR, mr);
    }

    private native int matchTemplatesTech5(long sdk, byte[] fpTempl1, byte[] fpTempl2, Double score, Double logFAR, MatchResult mr);

    public int loadTemplateTech5(byte[] fpProbe) {
        return loadTemplateTech5(m_sdk, fpProbe);
    }

    private native int loadTemplateTech5(long sdk, byte[] fpProbe);

    /**
     * Only the gallery template is passed, so the other side of the comparison must come from
     * state the native SDK keeps under m_sdk.
     */
    public int matchTemplatesTech5Ex(byte[] fpGallery, Double score, Double logFAR, MatchResult mr) {
        return matchTemplatesTech5Ex(m_sdk, fpGallery, score, logFAR, mr);
    }

    private native int matchTemplatesTech5Ex(long sdk, byte[] fpGallery, Double score, Double logFAR, MatchResult mr);

    public int matchTemplatesMinex(int minexType, byte[] probeTemplate, byte[] galleryTemplate, Double score, Double logFAR, MatchResult[] mr, boolean useScale) {
        return matchTemplatesMinex(m_sdk, minexType, probeTemplate, galleryTemplate, score, logFAR, mr, useScale);
    }

    private native int matchTemplatesMinex(long sdk, int minexType, byte[] probeTemplate, byte[] galleryTemplate, Double score, Double logFAR, MatchResult[] mr, boolean useScale);

    public int matchTech5Minex(int minexType, byte[] templateTech5, byte[] templateNIST, Double score, Double logFAR, MatchResult mr, boolean useScale) {
        return matchTech5Minex(m_sdk, minexType, templateTech5, templateNIST, score, logFAR, mr, useScale);
    }

    private native int matchTech5Minex(long sdk, int minexType, byte[] templateTech5, byte[] templateNIST, Double score, Double logFAR, MatchResult mr, boolean useScale);

    /**
     * Reads the message the native side keeps for the handle. It is meaningful only after a call
     * on the same instance.
     */
    public String getLastErrorMsg() {
        return getLastErrorMsg(m_sdk);
    }

    private native String getLastErrorMsg(long sdk);

    public ArrayList<Minutiae> getMinutiaeTech5(byte fpTemplate[], Integer errorCode) {
        return getMinutiaeTech5(m_sdk, fpTemplate, errorCode);
    }

    private native ArrayList<Minutiae> getMinutiaeTech5(long sdk, byte[] fpTemplate, Integer errorCode);

    public ArrayList<ArrayList<Minutiae>> getMinutiaeMinexEx(int minexType, byte fpTemplate[], Integer errorCode) {
        return getMinutiaeMinexEx(m_sdk, minexType, fpTemplate, errorCode);
    }

    private native ArrayList<ArrayList<Minutiae>> getMinutiaeMinexEx(long sdk, int minexType, byte fpTemplate[], Integer errorCode);

    /**
     * Builds a flat buffer of MAX_FINGERS * Minutiae.MAX_MINUTIAE objects plus a per-finger count
     * array, and lets the native call fill both. On status 0 it splits the buffer into per-finger
     * lists. Returns null on a nonzero status or an exception. errorCode must be a non-null array
     * of length at least 1, because it is written outside the try.
     */
    public ArrayList<ArrayList<Minutiae>> getMinutiaeMinex(int minexType, byte fpTemplate[], int[] errorCode) {
        Minutiae[] minutiaes = null;
        ArrayList<ArrayList<Minutiae>> minutiaes_list = null;
        // Starts nonzero so that an exception thrown before the native call still reports failure
        // in errorCode.
        int retVal = 1;
        int[] minutiaesCount = null;
        try {
            minutiaesCount = new int[MAX_FINGERS];
            for (int i = 0; i < MAX_FINGERS; i++)
                minutiaesCount[i] = 0;

            // Every slot gets a real Minutiae instance rather than null before the array goes to
            // the native call.
            minutiaes = new Minutiae[MAX_FINGERS * Minutiae.MAX_MINUTIAE];
            for (int i = 0; i < MAX_FINGERS * Minutiae.MAX_MINUTIAE; i++)
                minutiaes[i] = new Minutiae();

            retVal = getMinutiaeMinex(m_sdk, minexType, fpTemplate, minutiaesCount, minutiaes);

            if (retVal == 0) {
                int index = 0;
                minutiaes_list = new ArrayList<ArrayList<Minutiae>>();

                // the native side fills the minutiae of all fingers one after another
                for (int i = 0; i < MAX_FINGERS; i++) {
                    // Empty finger slots add no list and do not advance index. With counts {30, 0,
                    // 25}, the first list holds buffer items 0..29 and the second holds items
                    // 30..54. List positions therefore do not match finger slots when a slot is
                    // empty.
                    if (minutiaesCount[i] < 1)
                        continue;

                    ArrayList<Minutiae> fingerMinutiae = new ArrayList<Minutiae>();

                    for (int j = 0; j < minutiaesCount[i]; j++) {
                        fingerMinutiae.add(minutiaes[index]);
                        index++;
                    }
                    minutiaes_list.add(fingerMinutiae);
                }
            }
        } catch (Exception e) {
        }
        // Receives 0, the native status, or 1 if an exception occurred before the native call
        // returned.
        errorCode[0] = retVal;
        return minutiaes_list;
    }

    private native int getMinutiaeMinex(long sdk, int minexType, byte fpTemplate[], int[] minutiaesCount, Minutiae[] minutiaes);

    /**
     * Sizes the buffer by the native maximum template size for fpType, ready to pass as fpTemplate
     * when creating a template.
     */
    public byte[] allocateTemplateTech5(byte fpType) {
        return new byte[getMaxTemplateSizeTech5(fpType)];
    }

    private native int getMaxTemplateSizeTech5(byte fpType);

    /**
     * The maximum size depends on both the format type and the number of fingers the template will
     * hold.
     */
    public byte[] allocateTemplateMinex(int minexType, int numFingers) {
        return new byte[getMaxTemplateSizeMinex(minexType, numFingers)];
    }

    private native int getMaxTemplateSizeMinex(int minexType, int numFingers);

    public int decodeImage(ImageData srcImage, RawImage dstImage) {
        return decodeImage(m_sdk, srcImage, dstImage);
    }

    private native int decodeImage(long sdk, ImageData srcImage, RawImage dstImage);

    public int encodeImage(RawImage srcImage, int encode_type, ImageData encoded_image, Integer image_length, int compress) {
        return encodeImage(m_sdk, srcImage, encode_type, encoded_image, image_length, compress);
    }

    private native int encodeImage(long sdk, RawImage srcImage, int encodeType, ImageData encodedImage, Integer imageLength, int compress);

    /**
     * Returns the found rectangles as a list. The native status is passed through retCode.
     */
    public ArrayList<SegRect> segmentImage(RawImage srcImage, int sgmType, int sgmHand, int rotation, Integer retCode) {
        return segmentImage(m_sdk, srcImage, sgmType, sgmHand, rotation, retCode);
    }

    private native ArrayList<SegRect> segmentImage(long sdk, RawImage srcImage, int sgmType, int sgmHand, int rotation, Integer retCode);

    /**
     * The three x/y pairs are forwarded as-is to describe the region cut into dstImage.
     */
    public int cutRectFromImage(RawImage srcImage, int x1, int y1, int x2, int y2, int x3, int y3, RawImage dstImage) {
        return cutRectFromImage(m_sdk, srcImage, x1, y1, x2, y2, x3, y3, dstImage);
    }

    private native int cutRectFromImage(long sdk, RawImage srcImage, int x1, int y1, int x2, int y2, int x3, int y3, RawImage dstImage);


    /**
     * gender and age are passed straight to the native scaler along with both images.
     */
    public int scaleImage(RawImage srcImage, RawImage dstImage, byte gender, byte age) {
        return scaleImage(m_sdk, srcImage, dstImage, gender, age);
    }

    private native int scaleImage(long sdk, RawImage srcImage, RawImage dstImage, byte gender, byte age);

    /**
     * Tech5_ClientEdition is always loaded. The JNI bridge library is added only on desktop
     * Windows or Linux, never on Android. On 64-bit Linux the names become Tech5_ClientEdition_x64
     * and T5FingerClientNativeJNI_x64.
     */
    public T5FingerClient() {
        ArrayList<String> library_names = new ArrayList<String>();

        try {
            String currentOS = System.getProperty("os.name");
            boolean isWindows = currentOS.toLowerCase(Locale.ENGLISH).contains("windows");
            boolean isLinux = currentOS.toLowerCase(Locale.ENGLISH).contains("linux");
            boolean isAndroid = System.getProperty("java.specification.vendor").toLowerCase(Locale.ENGLISH).contains("android");

            library_names.add("Tech5_ClientEdition");

            if (!isAndroid && (isWindows||isLinux)) {
                library_names.add("T5FingerClientNativeJNI");
            }

            // 64-bit builds of the native libraries carry an "_x64" suffix
            String currentArch = System.getProperty("os.arch");
            // Matches any os.arch containing "64", such as amd64, x86_64 or aarch64.
            if (currentArch.toLowerCase(Locale.ENGLISH).contains("64")) {
                for (int i = 0; i < library_names.size(); i++)
                    library_names.set(i, library_names.get(i) + "_x64");
            }

            // Libraries load in list order, and the first failure stops the loop, so later names
            // in the list are not attempted.
            for (int i = 0; i < library_names.size(); i++)
                System.loadLibrary(library_names.get(i));

        } catch (Throwable e) {
            // The failure is only printed, not rethrown, so construction succeeds even without the
            // libraries. Native calls then throw UnsatisfiedLinkError when first used.
            System.out.println(e.getMessage());
        }
    }
}
