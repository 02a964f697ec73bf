/*
 * Wraps native fingerprint-capture and processing libraries behind one Java object. The
 * constructor loads the libraries, creates a NIST helper and a four-thread pool. initSdk must then
 * run before the rest: it runs a license check on that pool, waits for it, and only when the check
 * succeeds reads twelve raw model resources and passes them to native initialization. Most other
 * public methods forward straight to a static native method, and the setters keep no Java-side
 * copy of what they set; the two frame methods first copy image planes into heap arrays. The last
 * error text and the accepted license data sit in fields shared between the caller's thread and
 * the license worker, and closeSdk shuts the pool down and releases native state.
 */
package ai.tech5.sdk.abis.T5AirSnap;

import ai.tech5.sdk.abis.T5AirSnap.NIST.T5Nist;
import ai.tech5.sdk.abis.T5AirSnap.NIST.T5NistType;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.Image;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.net.ssl.HttpsURLConnection;

public class T5AirSnap {
    private Context m_context = null;
    /**
     * Last error text. The license worker, initSdk and saveNistFile overwrite it, so it reflects
     * only the most recent of those calls.
     */
    private String m_errorMessage = "";
    private ExecutorService m_service = null;
    /**
     * Static, so it is shared by every instance. It is assigned only when an initSdk license check
     * returns 0, and stays null until then.
     */
    private static String m_licData = null;
    /**
     * Milliseconds. setHttpTimeout takes seconds and converts them.
     */
    private int m_httpTimeout = 5000;

    private T5Nist m_nistSdk = null;

    /**
     * One task per initSdk call. It carries the license string in, and carries out the result code
     * and possibly a downloaded license. It reads the outer m_context and writes the outer
     * m_errorMessage.
     */
    private class CheckLicenseThread implements Runnable {
        private String licenseStr = null;
        /**
         * Both constructors start this at 1, a nonzero value, so a run that never updates it
         * reports failure to initSdk.
         */
        private Integer retVal = null;
        /**
         * Used as both the connect timeout and the read timeout of the license request.
         */
        private int m_timeout = 5000;

        /**
         * Unboxes retVal. initSdk calls it only after the task's future has completed.
         */
        public int getResult() {
            return retVal;
        }

        public String getLicenseData() {
            return licenseStr;
        }

        @Override
        public void run() {
            // Any exception here is logged and swallowed, so initSdk reads whatever retVal held
            // when it was thrown.
            try {
                // retVal is filled in by the native check; a negative value asks for an online license
                m_errorMessage = checkLicenseNative(m_context, licenseStr, retVal);

                // The absolute value of the negative code becomes the last path segment of the
                // request. For example, retVal -17 requests the path ending in the package name
                // followed by /17.
                if (retVal < 0) {
                    String url = "https://license-server.example/license/" + m_context.getPackageName() + "/" + Math.abs(retVal);
                    String licenseData = sendHttpsRequest(url);

                    // The downloaded text is checked with the same native call, and m_errorMessage
                    // now holds this second check's message.
                    m_errorMessage = checkLicenseNative(m_context, licenseData, retVal);
                    // The downloaded text replaces licenseStr only on success, and licenseStr is
                    // what initSdk later stores in m_licData.
                    if (retVal == 0) {
                        licenseStr = licenseData;
                        Log.i(T5AirSnap.class.getName(), "license updated");
                    }
                }
            } catch (Exception ex) {
                Log.e(T5AirSnap.class.getName(), " From thread error is " + ex.getMessage());
            }
        }

        /**
         * Performs a GET with both timeouts set and returns the response body. Any status other
         * than 200, or any exception, leaves the result as the empty string; exceptions are only
         * printed.
         */
        private String sendHttpsRequest(String urlString) {
            HttpsURLConnection urlConnection = null;
            String result = "";
            try {
                URL url = new URL(urlString);
                urlConnection = (HttpsURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.setConnectTimeout(m_timeout);
                urlConnection.setReadTimeout(m_timeout);

                int code = urlConnection.getResponseCode();
                if (code == 200) {
                    InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                    if (in != null) {
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in));
                        String line = "";
                        // readLine drops line terminators, so a multi-line body is joined into one
                        // string with no separators.
                        while ((line = bufferedReader.readLine()) != null)
                            result += line;
                    }
                    in.close();
                }

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {

                urlConnection.disconnect();
            }

            return result;
        }

        /**
         * The timeout is in milliseconds; initSdk passes m_httpTimeout here.
         */
        public CheckLicenseThread(String licenseData, int timeout) {
            try {
                licenseStr = licenseData;
                retVal = new Integer(1);
                m_timeout = timeout;
            } catch (Exception ex) {
                Log.e(T5AirSnap.class.getName(), ex.getMessage());

            }
        }

        public CheckLicenseThread(String licenseData) {
            try {
                licenseStr = licenseData;
                retVal = new Integer(1);
                // For URLConnection a timeout of zero means no limit, so a request made through
                // this constructor can wait indefinitely.
                m_timeout = 0;
            } catch (Exception ex) {
                Log.e(T5AirSnap.class.getName(), ex.getMessage());

            }
        }
    }

    public void setHttpTimeout(int timeout) {
        // Converts seconds to milliseconds: 7 becomes 7000. The default of 5000 matches five
        // seconds.
        m_httpTimeout = timeout * 1000;

    }

    /**
     * Returns the static license data, which is null until an initSdk call has succeeded on any
     * instance.
     */
    public String getLicenseData() {
        return m_licData;
    }

    /**
     * Loads four native libraries in a fixed order before anything else. The catch covers only
     * Exception subclasses; a failed load throws UnsatisfiedLinkError, which is an Error and
     * reaches the caller.
     */
    public T5AirSnap(Context context) {
        try {
            System.loadLibrary("tech5_fingers_nn_detector");
            System.loadLibrary("opencv_java4");
            System.loadLibrary("T5NistLibrary");
            System.loadLibrary("T5AirSnap");

            m_nistSdk = new T5Nist();
            m_context = context;
            // Four threads are created, although initSdk submits a single task per call.
            int poolSize = 4;
            m_service = Executors.newFixedThreadPool(poolSize);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Resolving this static native method relies on libraries that the constructor loads.
     */
    public static String getVersion() {
        return getVersionNative();
    }

    private static native String getVersionNative();

    public static String getDeviceIdentifier() {
        return getDeviceIdentifierNative();
    }

    private static native String getDeviceIdentifierNative();

    public String getErrorMessage() {
        return m_errorMessage;
    }

    /**
     * Returns an error message string, while the status code travels through retVal.
     */
    private static native String checkLicenseNative(Context context, String licenseData, Integer retVal);

    /**
     * Runs the license check on the pool and blocks until it finishes. On success it loads the
     * models through native code. It returns 0 on success, the license check's code on failure, or
     * SE_UNKN_EXCEPTION if anything throws.
     */
    public int initSdk(String token) {
        Integer retVal = new Integer(1);
        CheckLicenseThread licenseThread = null;
        try {
            // closeSdk shuts the pool down, so this lets initSdk be called again after a close.
            if (m_service.isShutdown())
                m_service = Executors.newFixedThreadPool(4);
            List<Future<Runnable>> futures = new ArrayList<>();
            licenseThread = new CheckLicenseThread(token, m_httpTimeout);
            Future f = m_service.submit(licenseThread);
            futures.add(f);

            // get() blocks until the check has run, so retVal is read only after the worker has
            // written it.
            for (Future<Runnable> f1 : futures) {
                f1.get();
            }

            retVal = licenseThread.getResult();

            // Models are read only after the license is accepted. The twelve resources form six
            // description/weights pairs.
            if (retVal == 0) {
                m_licData = licenseThread.getLicenseData();
                byte[] br2Json = getResource(m_context, R.raw.br2);
                byte[] br2Params = getResource(m_context, R.raw.br2model);
                byte[] br3Json = getResource(m_context, R.raw.br3);
                byte[] br3Params = getResource(m_context, R.raw.br3model);
                byte[] lastJson = getResource(m_context, R.raw.last);
                byte[] lastParams = getResource(m_context, R.raw.lastmodel);
                byte[] backboneBin = getResource(m_context, R.raw.backboneweights);
                byte[] backboneParam = getResource(m_context, R.raw.backbone);
                byte[] fpqBin = getResource(m_context, R.raw.fpqweights);
                byte[] fpqParam = getResource(m_context, R.raw.fpq);
                byte[] thumbBin = getResource(m_context, R.raw.thumbweights);
                byte[] thumbParam = getResource(m_context, R.raw.thumb);

                // The buffers are passed by position, so their order must match the native
                // parameter list exactly. m_errorMessage is replaced by native initialization's
                // message.
                m_errorMessage = initSdkNative(br2Json, br2Params, br3Json, br3Params, lastJson, lastParams,
                        backboneBin, backboneParam,
                        fpqBin, fpqParam,
                        thumbBin, thumbParam,
                           retVal);
            }
        }
        catch (Exception e) {
            // Any exception, including a failed resource read or an interrupted wait, ends up here
            // with a generic message.
            m_errorMessage = "Unknown exception";
            retVal = StandardErrorCodes.SE_UNKN_EXCEPTION;
        }

        return retVal;
    }

    private static native String initSdkNative(
            byte[] br2Json, byte[] br2Params,
            byte[] br3Json, byte[] br3Params,
            byte[] lastJson, byte[] lastParams,
            byte[] backboneBin, byte[] backboneParam,
            byte[] fpqBin, byte[] fpqParam,
            byte[] thumbBin, byte[] thumbParam,
            Integer retVal);

    public int closeSdk() {
        // Stops the pool from accepting tasks; the next initSdk creates a new one.
        m_service.shutdown();
        return closeSdkNative();
    }

    native private static int closeSdkNative();

    public void setOrientationCheck(boolean orientationCheck) {
        setOrientationCheckNative(orientationCheck);
    }

    native private static void setOrientationCheckNative(boolean orientationCheck);

    public void setLivenessCheck(boolean livenessCheck) {
        setLivenessCheckNative(livenessCheck);
    }

    native private static void setLivenessCheckNative(boolean livenessCheck);

    public void setPositionCode(int positionCode) {
        setPositionCodeNative(positionCode);
    }

    native private static void setPositionCodeNative(int positionCode);

    /**
     * Returns the native status code for the threshold change.
     */
    public int setDetectorThreshold(float detectorThreshold) {
        return setDetectorThresholdNative(detectorThreshold);
    }

    native private static int setDetectorThresholdNative(float detectorThreshold);

    public void setCacheDir(String cacheDir) {
        setCacheDirNative(cacheDir);
    }

    native private static void setCacheDirNative(String cacheDir);

    public void setCaptureId(String captureId) {
        setCaptureIdNative(captureId);
    }

    native private static void setCaptureIdNative(String captureId);

    public void setSaveSdkLogFlag(boolean saveSdkLog) {
        setSaveSdkLogFlagNative(saveSdkLog);
    }

    native private static void setSaveSdkLogFlagNative(boolean saveSdkLog);

    public void setSaveFramesFlag(boolean saveFrames) {
        setSaveFramesFlagNative(saveFrames);
    }

    native private static void setSaveFramesFlagNative(boolean saveFrames);

    public void initCameraParameters(float sensorWidth, float sensorHeight, float focalLength, float zoomRatio) {
        initCameraParametersNative(sensorWidth, sensorHeight, focalLength, zoomRatio);
    }

    native private static void initCameraParametersNative(float sensorWidth, float sensorHeight, float focalLength, float zoomRatio);

    public void initDepthCameraParameters(float sensorWidth, float sensorHeight, float focalLength, float lensPosX, float lensPosY) {
        initDepthCameraParametersNative(sensorWidth, sensorHeight, focalLength, lensPosX, lensPosY);
    }

    native private static void initDepthCameraParametersNative(float sensorWidth, float sensorHeight, float focalLength, float lensPosX, float lensPosY);

    public void initBorder(int frameWidth, int frameHeight, int viewWidth, int viewHeight) {
        initBorderNative(frameWidth, frameHeight, viewWidth, viewHeight);
    }

    native private static void initBorderNative(int frameWidth, int frameHeight, int viewWidth, int viewHeight);

    /**
     * The Integer arguments are passed to native code as the rectangle's edges; the return value
     * is a status code.
     */
    public int getBorderRectangle(Integer left, Integer top, Integer right, Integer bottom) {
        return getBorderRectangleNative(left, top, right, bottom);
    }

    native private static int getBorderRectangleNative(Integer left, Integer top, Integer right, Integer bottom);

    /**
     * Copies the first plane into a heap array sized by its remaining bytes. Row and pixel strides
     * go along so native code can step over padding. Being synchronized, it shares the instance
     * lock with analyzeImage, so the two never overlap on the same object.
     */
    public synchronized int updateDepthFrame(Image depthImage) {
        Image.Plane depthPlane = depthImage.getPlanes()[0];

        ByteBuffer depthByteBuffer = depthPlane.getBuffer();

        int depthBufferSize = depthByteBuffer.remaining();
        byte[] depthBuffer = new byte[depthBufferSize];

        // get() advances the buffer's position, so this copies exactly the plane's remaining
        // bytes.
        depthByteBuffer.get(depthBuffer, 0, depthBufferSize);

        return updateDepthFrameNative(depthBuffer, depthImage.getWidth(), depthImage.getHeight(), depthPlane.getRowStride(), depthPlane.getPixelStride());
    }

    native private static int updateDepthFrameNative(byte[] depthBuffer, int width, int height, int rowStride, int pixelStride);

    @SuppressLint("UnsafeExperimentalUsageError")
    synchronized public int analyzeImage(Image previewImage, int rotationDegrees, ArrayList<SgmRectImage> rectangles) {
        Image.Plane yPlane = previewImage.getPlanes()[0];
        Image.Plane uPlane = previewImage.getPlanes()[1];
        Image.Plane vPlane = previewImage.getPlanes()[2];

        ByteBuffer yByteBuffer = yPlane.getBuffer();
        ByteBuffer uByteBuffer = uPlane.getBuffer();
        ByteBuffer vByteBuffer = vPlane.getBuffer();

        int ySize = yByteBuffer.remaining();
        int uSize = uByteBuffer.remaining();
        int vSize = vByteBuffer.remaining();

        byte[] yBuffer = new byte[ySize];
        byte[] uBuffer = new byte[uSize];
        byte[] vBuffer = new byte[vSize];

        yByteBuffer.get(yBuffer, 0, ySize);
        uByteBuffer.get(uBuffer, 0, uSize);
        vByteBuffer.get(vBuffer, 0, vSize);

        return analyzeImageYuvNative(
                yBuffer, yPlane.getRowStride(), yPlane.getPixelStride(),
                uBuffer, uPlane.getRowStride(), uPlane.getPixelStride(),
                vBuffer, vPlane.getRowStride(), vPlane.getPixelStride(),
                rotationDegrees, previewImage.getWidth(), previewImage.getHeight(),
                rectangles);
    }

    native private static int analyzeImageYuvNative(
            byte[] yBuffer, int yRowStride, int yPixelStride,
            byte[] uBuffer, int uRowStride, int uPixelStride,
            byte[] vBuffer, int vRowStride, int vPixelStride,
            int rotationDegrees, int width, int height,
            ArrayList<SgmRectImage> rectangles);

    /**
     * The Boolean is passed as an object to the native check, and the return value is its status
     * code.
     */
    public int checkReverse(Boolean reverseFlag) {
        return checkReverseNative(reverseFlag);
    }

    native private static int checkReverseNative(Boolean reverseFlag);

    public int checkThumb(Boolean wrongThumb) {
        return checkThumbNative(wrongThumb);
    }

    native private static int checkThumbNative(Boolean wrongThumb);

    /**
     * Passes a raw image with gender and age to native segmentation. The rectangles list and
     * liveness Byte go along as output objects, and the return value is a status code.
     */
    public int getSegmentedFingers(byte[] rawImage, int gender, int age,
                                   ArrayList<SgmRectImage> rectangles,
                                   Byte livenessScore)
    {
        return getSegmentedFingersNative(rawImage, gender, age, rectangles, livenessScore);
    }

    native private static int getSegmentedFingersNative(byte[] rawImage, int gender, int age,
                                                        ArrayList<SgmRectImage> rectangles,
                                                        Byte livenessScore);

    public int createTemplate(RawImage[] rawImages, int minexTemplateType,
                              byte[] templateBuffer, Byte[] nistQuality, Byte[] quality,
                              Integer[] minutiaesNumber, Integer templateSize)
    {
        // Uses maxTemplateSize 0 for the native call; the other overload lets the caller choose
        // it.
        return createTemplateNative(rawImages, minexTemplateType, templateBuffer, nistQuality, quality, minutiaesNumber, templateSize, 0);
    }

    public int createTemplate(RawImage[] rawImages, int minexTemplateType,
                              byte[] templateBuffer, Byte[] nistQuality, Byte[] quality,
                              Integer[] minutiaesNumber, Integer templateSize, int maxTemplateSize)
    {
        return createTemplateNative(rawImages, minexTemplateType, templateBuffer, nistQuality, quality, minutiaesNumber, templateSize, maxTemplateSize);
    }

    native private static int createTemplateNative(RawImage[] rawImages, int minexTemplateType,
                                                   byte[] templateBuffer, Byte[] nistQuality, Byte[] quality,
                                                   Integer[] minutiaesNumber, Integer templateSize, int maxTemplateSize);

    /**
     * Allocates 1024 bytes per finger, so 4 fingers give 4096 bytes. Zero gives an empty array,
     * and a negative count throws NegativeArraySizeException.
     */
    public byte[] allocateTemplate(int numFingers) {
        return new byte[1024 * numFingers];
    }

    /**
     * Sizes the array from available() and issues one read into it before closing the stream. An
     * IOException propagates to initSdk's catch.
     */
    static private byte[] getResource(Context context, int resourceId) throws IOException {
        InputStream stream = context.getResources().openRawResource(resourceId);
        byte[] data = new byte[stream.available()];
        stream.read(data, 0,data.length);
        stream.close();
        return data;
    }

    public int getNistFingerImageQuality(byte[] rawImage, int width, int height, Byte quality) {
        return getNistFingerImageQualityNative(rawImage, width, height, quality);
    }

    native private static int getNistFingerImageQualityNative(byte[] rawImage, int width, int height, Byte quality);

    public int getFingerprintQuality(byte[] rawImage, int width, int height, Byte quality) {
        return getFingerprintQualityNative(rawImage, width, height, quality);
    }

    native private static int getFingerprintQualityNative(byte[] rawImage, int width, int height, Byte quality);

    public byte[] convertRawToWsq(byte[] rawImage, int width, int height) {
        // Default compression ratio passed when the caller gives none.
        float compressRatio = 10;
        return convertRawToWsqNative(rawImage, width, height, compressRatio);
    }

    public byte[] convertRawToWsq(byte[] rawImage, int width, int height, float compressRatio) {
        return convertRawToWsqNative(rawImage, width, height, compressRatio);
    }

    native private static byte[] convertRawToWsqNative(byte[] rawImage, int width, int height, float compressRatio);

    public byte[] convertRawToBmp(byte[] rawImage, int width, int height) {
        return convertRawToBmpNative(rawImage, width, height);
    }

    native private static byte[] convertRawToBmpNative(byte[] rawImage, int width, int height);

    public byte[] convertRawToPng(byte[] rawImage, int width, int height) {
        // Default compression level passed when the caller gives none.
        byte compressionLevel = 1;
        return convertRawToPngNative(rawImage, width, height, compressionLevel);
    }

    public byte[] convertRawToPng(byte[] rawImage, int width, int height, byte compressionLevel) {
        return convertRawToPngNative(rawImage, width, height, compressionLevel);
    }

    native private static byte[] convertRawToPngNative(byte[] rawImage, int width, int height, byte compressionLevel);

    /**
     * Fixed-size crop kept for existing callers; cropImage takes the target size as parameters.
     */
    @Deprecated
    public byte[] cropTo512x512(byte[] rawImage, int width, int height) {
        return cropTo512x512Native(rawImage, width, height);
    }

    native private static byte[] cropTo512x512Native(byte[] rawImage, int width, int height);

    public int cropImage(byte[] rawImage, int width, int height, byte[] croppedRawImage, int newWidth, int newHeight) {
        // Padding value 0xFF, the maximum of an 8-bit sample, used where the crop extends past the
        // source.
        int whitePaddingColor = 0xFF;
        return cropImageNative(rawImage, width, height, croppedRawImage, newWidth, newHeight, whitePaddingColor);
    }

    public int cropImage(byte[] rawImage, int width, int height, byte[] croppedRawImage, int newWidth, int newHeight, int paddingColor) {
        return cropImageNative(rawImage, width, height, croppedRawImage, newWidth, newHeight, paddingColor);
    }

    native private static int cropImageNative(byte[] rawImage, int width, int height, byte[] croppedRawImage, int newWidth, int newHeight, int paddingColor);

    public double getScaleByDpi(int sourceDpi) {
        return getScaleByDpiNative(sourceDpi);
    }

    native private static double getScaleByDpiNative(int sourceDpi);

    /**
     * The ruler's pixel length, unit length and unit code go to native code, which returns a scale
     * factor.
     */
    public double getScaleByRuler(double rulerLengthInPixels, double rulerLengthInUnits, byte rulerUnits) {
        return getScaleByRulerNative(rulerLengthInPixels, rulerLengthInUnits, rulerUnits);
    }

    native private static double getScaleByRulerNative(double rulerLengthInPixels, double rulerLengthInUnits, byte rulerUnits);

    /**
     * Native code estimates a scale from the image plus gender, finger position and age.
     */
    public double getAutoscale(byte[] rawImage, int width, int height, byte gender, byte fingerPosition, byte age) {
        return getAutoscaleNative(rawImage, width, height, gender, fingerPosition, age);
    }

    native private static double getAutoscaleNative(byte[] rawImage, int width, int height, byte gender, byte fingerPosition, byte age);

    public int scaleImage(byte[] rawImage, int width, int height, byte[] scaledRawImage, int newWidth, int newHeight) {
        // Same 0xFF default padding as cropImage.
        int whitePaddingColor = 0xFF;
        return scaleImageNative(rawImage, width, height, scaledRawImage, newWidth, newHeight, whitePaddingColor);
    }

    public int scaleImage(byte[] rawImage, int width, int height, byte[] scaledRawImage, int newWidth, int newHeight, int paddingColor) {
        return scaleImageNative(rawImage, width, height, scaledRawImage, newWidth, newHeight, paddingColor);
    }

    native private static int scaleImageNative(byte[] rawImage, int width, int height, byte[] scaledRawImage, int newWidth, int newHeight, int paddingColor);


    /**
     * Builds NIST file bytes through the helper. Any exception is printed and stored in
     * m_errorMessage, and the method returns null.
     */
    public byte[] saveNistFile(String[] demographicsInfo, ArrayList<SgmRectImage> fingers, ArrayList<byte[]> faces)
    {
        byte[] retVal = null;

        try {
            retVal = m_nistSdk.saveT5toNistFile(demographicsInfo, fingers, faces);
        }
        catch (Exception ex) {
            System.out.println(ex.getMessage());
            m_errorMessage = ex.getMessage();
        }

        return retVal;
    }

    public int readFromNistFile(String filename, T5NistType t)
    {
        // Delegates with no exception handling, so helper exceptions reach the caller.
        return m_nistSdk.readFromFile(filename, t);
    }

    public int saveToNistFile(String filename, T5NistType t)
    {
        // Delegates with no exception handling, as readFromNistFile does.
        return m_nistSdk.saveToFile(filename, t);
    }

}
