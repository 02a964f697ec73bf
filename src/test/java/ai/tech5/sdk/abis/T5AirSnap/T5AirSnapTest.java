/*
 * Drives the capture SDK under Robolectric with synthetic camera frames. Frame implements the
 * Android Image planes over byte arrays, and hand paints four prints into a 640 × 480 grey frame.
 * start resets the SDK before each test by closing it and setting position code, detector
 * threshold, checks and border to known values, so the tests do not depend on their order. The
 * tests feed frames to analyzeImage and expect status codes and finger rectangles. They then cover
 * licensing, settings, border geometry, orientation, segmentation, templates, quality, format
 * conversion, cropping and scaling.
 */
package ai.tech5.sdk.abis.T5AirSnap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ai.tech5.sdk.abis.Prints;
import ai.tech5.sdk.abis.T5AirSnap.NIST.T5Nist;
import android.media.Image;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import javax.imageio.ImageIO;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class T5AirSnapTest {
    /**
     * The frame size the border and analysis use. Depth frames are a quarter of it on each side.
     */
    private static final int W = 640, H = 480;
    private T5AirSnap sdk;
    @Rule
    public final TemporaryFolder tmp = new TemporaryFolder();

    /** A camera frame handed over as the planes of an Image: YUV_420_888, or one DEPTH16 plane. */
    static class Frame extends Image {
        private final int width, height, format;
        private final Plane[] planes;

        Frame(int width, int height, int format, byte[]... data) {
            this.width = width;
            this.height = height;
            this.format = format;
            planes = new Plane[data.length];
            for (int i = 0; i < data.length; i++) {
                final byte[] d = data[i];
                // DEPTH16 samples take 2 bytes each, so plane 0's row stride is width * 2 for
                // depth and width for luma.
                final int pixel = format == android.graphics.ImageFormat.DEPTH16 ? 2 : 1;
                // 4:2:0 chroma planes are half as wide, so every plane after the first has a row
                // stride of width / 2.
                final int row = i == 0 ? width * pixel : width / 2;
                planes[i] = new Plane() {
                    public int getRowStride() { return row; }
                    public int getPixelStride() { return pixel; }
                    // Each call wraps the array anew, so every reader starts at position 0
                    // whatever earlier readers did.
                    public ByteBuffer getBuffer() { return ByteBuffer.wrap(d); }
                };
            }
        }

        static Frame yuv(byte[] y) {
            return yuv(W, H, y);
        }

        static Frame yuv(int width, int height, byte[] y) {
            // Each chroma plane holds a quarter of the luma bytes: 76800 for 640 × 480. 128 is
            // neutral chroma, so the frame is pure grey.
            byte[] uv = new byte[y.length / 4];
            java.util.Arrays.fill(uv, (byte) 128);
            // U and V get separate arrays.
            return new Frame(width, height, android.graphics.ImageFormat.YUV_420_888, y, uv, uv.clone());
        }

        /** The upright frame as a sensor turned a quarter anticlockwise hands it over, to be turned back by 90 degrees. */
        static Frame turned(byte[] upright) {
            byte[] y = new byte[W * H];
            // Upright pixel (i, j) goes to row W - 1 - i, column j of a frame H wide. For example,
            // the top-left pixel (0, 0) lands at row 639, column 0, which is the bottom-left of
            // the turned frame.
            for (int j = 0; j < H; j++)
                for (int i = 0; i < W; i++)
                    y[(W - 1 - i) * H + j] = upright[j * W + i];
            // The turned frame is 480 wide and 640 high.
            return yuv(H, W, y);
        }

        static Frame depth(int millimetres) {
            // One 16-bit sample for each pixel of a 160 × 120 frame: 19200 samples, 38400 bytes.
            byte[] d = new byte[W / 4 * H / 4 * 2];
            for (int i = 0; i < d.length; i += 2) {
                // Samples are little-endian, low byte first, so 300 mm is stored as 44 then 1.
                d[i] = (byte) millimetres;
                d[i + 1] = (byte) (millimetres >> 8);
            }
            return new Frame(W / 4, H / 4, android.graphics.ImageFormat.DEPTH16, d);
        }

        public int getFormat() { return format; }
        public int getWidth() { return width; }
        public int getHeight() { return height; }
        public long getTimestamp() { return 0; }
        public int getTransform() { return 0; }
        public int getScalingMode() { return 0; }
        public Plane[] getPlanes() { return planes; }
        public void close() { }
    }

    /** Four fingers coming in from the bottom of the frame (or from the top, turned round). */
    static byte[] hand(boolean reversed) {
        byte[] frame = Prints.blank(W, H);
        // Four ellipses 110 pixels wide start at x 60, 200, 340 and 480, with seeds 20 to 23.
        // Normally each spans y 100 to 860, centred on the bottom edge, so only the upper half
        // shows and the fingertips point up. Reversed, each spans -380 to 380, so the lower half
        // shows and the fingers come from the top.
        for (int i = 0; i < 4; i++)
            Prints.ridges(frame, W, 60 + i * 140, reversed ? -H + 100 : 100, 170 + i * 140, reversed ? H - 100 : 2 * H - 100, 20 + i);
        return frame;
    }

    @Before
    public void start() {
        sdk = new T5AirSnap(RuntimeEnvironment.getApplication());
        // Closing first means each test starts without a live session from an earlier one.
        sdk.closeSdk();
        sdk.setPositionCode(NistPosCode.POS_CODE_PL_R_4F);
        // 0.5 is accepted, and 0 is the success code.
        assertEquals(0, sdk.setDetectorThreshold(0.5f));
        sdk.setOrientationCheck(false);
        sdk.setLivenessCheck(false);
        sdk.setSaveFramesFlag(false);
        sdk.setSaveSdkLogFlag(false);
        // The border spans the whole frame, with orientation, liveness and saving all off.
        sdk.initBorder(W, H, W, H);
    }

    @Test
    public void startGivesVersionAndAStableDeviceIdentifier() {
        assertFalse(T5AirSnap.getVersion().isEmpty());
        assertFalse(T5AirSnap.getDeviceIdentifier().isEmpty());
        // Two calls must give the same identifier.
        assertEquals(T5AirSnap.getDeviceIdentifier(), T5AirSnap.getDeviceIdentifier());
    }

    @Test
    public void licenceIsAlwaysRefused() {
        // A small timeout keeps the licence attempt short. Refusal is expected whatever the token.
        sdk.setHttpTimeout(1);
        assertEquals(StandardErrorCodes.SE_LICENSE_NOT_FOUND, sdk.initSdk("any token"));
        assertFalse(sdk.getErrorMessage().isEmpty());
        assertNull(sdk.getLicenseData());
        // closeSdk still returns 0 after a refused initSdk.
        assertEquals(0, sdk.closeSdk());
    }

    @Test
    public void settingsShapeTheAnalysis() throws Exception {
        // 1.5 and -0.1 are refused, while 0.5 and 1 are accepted.
        assertEquals(StandardErrorCodes.SE_WRONG_PARAMETER, sdk.setDetectorThreshold(1.5f));
        assertEquals(StandardErrorCodes.SE_WRONG_PARAMETER, sdk.setDetectorThreshold(-0.1f));
        ArrayList<SgmRectImage> rects = new ArrayList<>();
        sdk.setPositionCode(NistPosCode.POS_CODE_R_INDEX_F);
        // Asking for one index finger while four are shown gives tooManyFingers.
        assertEquals(CaptureStatus.tooManyFingers, sdk.analyzeImage(Frame.yuv(hand(false)), 0, rects));
        sdk.setPositionCode(NistPosCode.POS_CODE_PL_R_4F);
        // At threshold 1 the four painted fingers are expected to count as too few.
        assertEquals(0, sdk.setDetectorThreshold(1f));
        assertEquals(CaptureStatus.tooFewFingers, sdk.analyzeImage(Frame.yuv(hand(false)), 0, rects));
        File cache = tmp.newFolder();
        // With a cache directory, a capture id and both save flags on, one analysis is expected to
        // write its files under cache/c1.
        sdk.setCacheDir(cache.getPath());
        sdk.setCaptureId("c1");
        sdk.setSaveFramesFlag(true);
        sdk.setSaveSdkLogFlag(true);
        sdk.initCameraParameters(5.6f, 4.2f, 4.7f, 1f);
        sdk.initDepthCameraParameters(5.6f, 4.2f, 4.7f, 0f, 0f);
        sdk.analyzeImage(Frame.yuv(hand(false)), 0, rects);
        File[] saved = new File(cache, "c1").listFiles();
        // Exactly two files are expected, one being sdk.log, whose text starts with frame.
        assertEquals(2, saved.length);
        assertTrue(new String(java.nio.file.Files.readAllBytes(new File(cache, "c1/sdk.log").toPath())).startsWith("frame"));
    }

    @Test
    public void borderIsComputedFromTheSizes() {
        Integer l = new Integer(0), t = new Integer(0), r = new Integer(0), b = new Integer(0);
        sdk.closeSdk();
        // After closeSdk and before any initBorder, the border is unavailable and SE_INIT comes
        // back.
        assertEquals(StandardErrorCodes.SE_INIT, sdk.getBorderRectangle(l, t, r, b));
        // The expected values are a tenth in from each edge of 1080 × 810: left 108 and top 81,
        // right 972 and bottom 729.
        sdk.initBorder(W, H, 1080, 810);
        assertEquals(0, sdk.getBorderRectangle(l, t, r, b));
        assertEquals(108, (int) l);
        assertEquals(81, (int) t);
        assertEquals(972, (int) r);
        assertEquals(729, (int) b);
    }

    @Test
    public void liveFramesGiveStatusAndRectangles() {
        ArrayList<SgmRectImage> rects = new ArrayList<>();
        // The same hand, upright and turned. The turned frame is 480 wide, so it is analysed with
        // rotation 90 and must give the same result.
        for (Frame frame : new Frame[] {Frame.yuv(hand(false)), Frame.turned(hand(false))}) {
            assertEquals(CaptureStatus.goodFocus, sdk.analyzeImage(frame, frame.getWidth() == W ? 0 : 90, rects));
            assertEquals(4, rects.size());
            for (int i = 0; i < 4; i++) {
                // Rectangles come in order from index to little finger with consecutive position
                // codes. Each one's third corner reaches y = H, the bottom edge the fingers leave
                // by.
                assertEquals(NistPosCode.POS_CODE_R_INDEX_F + i, rects.get(i).pos);
                assertEquals(H, rects.get(i).coords[2][1]);
            }
        }
        // After the two good frames, one more is expected to give bestFrameChosen.
        assertEquals(CaptureStatus.bestFrameChosen, sdk.analyzeImage(Frame.yuv(hand(false)), 0, rects));
        // The depth frame affects the analyses after it: 300 mm counts as too far, and 40 mm as
        // too close.
        assertEquals(0, sdk.updateDepthFrame(Frame.depth(300)));
        assertEquals(CaptureStatus.tooFar, sdk.analyzeImage(Frame.yuv(hand(false)), 0, rects));
        sdk.updateDepthFrame(Frame.depth(40));
        assertEquals(CaptureStatus.tooClose, sdk.analyzeImage(Frame.yuv(hand(false)), 0, rects));
        // A blank frame has no fingers, and rects must be emptied rather than keep the last four.
        assertEquals(CaptureStatus.tooFewFingers, sdk.analyzeImage(Frame.yuv(Prints.blank(W, H)), 0, rects));
        assertTrue(rects.isEmpty());
    }

    @Test
    public void orientationIsCheckedOnTheLastFrame() {
        // The boxes start true so the test can see false being written.
        Boolean reverse = new Boolean(true), thumb = new Boolean(true);
        // checkReverse needs an analysed frame first, so before one it gives SE_INIT.
        assertEquals(StandardErrorCodes.SE_INIT, sdk.checkReverse(reverse));
        sdk.analyzeImage(Frame.yuv(hand(false)), 0, new ArrayList<>());
        assertEquals(0, sdk.checkReverse(reverse));
        assertFalse(reverse);
        assertEquals(0, sdk.checkThumb(thumb));
        assertFalse(thumb);
        sdk.setOrientationCheck(true);
        // With the orientation check on, fingers from the top give wrongAngle, and checkReverse
        // then reports true.
        assertEquals(CaptureStatus.wrongAngle, sdk.analyzeImage(Frame.yuv(hand(true)), 0, new ArrayList<>()));
        sdk.checkReverse(reverse);
        assertTrue(reverse);
        sdk.setPositionCode(NistPosCode.POS_CODE_R_THUMB);
        byte[] finger = Prints.blank(W, H);
        // One finger 100 pixels wide, centred on the bottom edge, under the thumb code: checkThumb
        // is expected to report true.
        Prints.ridges(finger, W, 280, 100, 380, 2 * H - 100, 7);
        sdk.analyzeImage(Frame.yuv(finger), 0, new ArrayList<>());
        sdk.checkThumb(thumb);
        assertTrue(thumb);
        sdk.setPositionCode(NistPosCode.POS_CODE_PL_R_THUMB);
        byte[] plainThumb = Prints.blank(W, H);
        // A broader print, 240 wide, under the plain-thumb code is expected to make checkThumb
        // false, with the rectangle keeping that code.
        Prints.ridges(plainThumb, W, 200, 200, 440, 2 * H - 200, 8);
        ArrayList<SgmRectImage> rects = new ArrayList<>();
        sdk.analyzeImage(Frame.yuv(plainThumb), 0, rects);
        sdk.checkThumb(thumb);
        assertFalse(thumb);
        assertEquals(NistPosCode.POS_CODE_PL_R_THUMB, rects.get(0).pos);
    }

    @Test
    public void segmentationCutsEachFinger() {
        ArrayList<SgmRectImage> rects = new ArrayList<>();
        Byte liveness = new Byte((byte) 0);
        sdk.setLivenessCheck(true);
        // Segmentation takes the raw 640 × 480 luma buffer directly, not an Image frame.
        assertEquals(0, sdk.getSegmentedFingers(hand(false), Gender.male, 30, rects, liveness));
        assertEquals(4, rects.size());
        SgmRectImage r = rects.get(3);
        assertEquals(NistPosCode.POS_CODE_R_LITTLE_F, r.pos);
        // Each cut image is width × height bytes, and its width equals the x distance between the
        // first two corners.
        assertEquals(r.width * r.height, r.image.length);
        assertEquals(r.coords[1][0] - r.coords[0][0], r.width);
        // With the liveness check on, a positive score is expected in the Byte box.
        assertTrue(liveness > 0);
        // Ten bytes cannot hold the frame, so SE_WRONG_IMAGE_SIZE comes back. A blank frame of the
        // right size gives the no-rectangles warning code.
        assertEquals(StandardErrorCodes.SE_WRONG_IMAGE_SIZE, sdk.getSegmentedFingers(new byte[10], 0, 0, rects, liveness));
        assertEquals(StandardErrorCodes.SE_SGM_RES_WRN_NORECTS, sdk.getSegmentedFingers(Prints.blank(W, H), 0, 0, new ArrayList<>(), liveness));
    }

    @Test
    public void templatesHoldEachFinger() {
        // Positions 2 and 3 at 500 ppi. Each buffer is exactly 256 × 320, so it is copied whole.
        RawImage[] images = {new RawImage(2, 256, 320, Prints.print(256, 320, 1), (short) 500),
            new RawImage(3, 256, 320, Prints.print(256, 320, 2), (short) 500)};
        for (int type : new int[] {MinexTemplateType.NIST_TEMPLATE, MinexTemplateType.ISO_TEMPLATE, MinexTemplateType.NIST_T5_TEMPLATE}) {
            // A fresh buffer for each template type, sized with the image count 2.
            byte[] t = sdk.allocateTemplate(2);
            // Per-finger outputs are arrays with one slot per image.
            Byte[] nist = new Byte[2], quality = new Byte[2];
            Integer[] minutiae = new Integer[2];
            Integer size = new Integer(0);
            assertEquals(0, sdk.createTemplate(images, type, t, nist, quality, minutiae, size));
            // All three types are expected to start with the FMR marker.
            assertEquals("FMR", new String(t, 0, 3));
            // For the second finger: more than 5 minutiae, positive quality and a NIST quality
            // from 1 to 5.
            assertTrue(minutiae[1] > 5 && quality[1] > 0 && nist[1] >= 1 && nist[1] <= 5);
            int full = size;
            // size from the first call is the full length. A second call capped 60 bytes lower
            // must give a template no larger than the cap.
            assertEquals(0, sdk.createTemplate(images, type, t, nist, quality, minutiae, size, full - 60));
            assertTrue(size <= full - 60);
        }
    }

    @Test
    public void qualityComesFromThePixels() {
        Byte q = new Byte((byte) 0), blank = new Byte((byte) 0);
        assertEquals(0, sdk.getNistFingerImageQuality(Prints.print(256, 320, 3), 256, 320, q));
        assertEquals(0, sdk.getNistFingerImageQuality(Prints.blank(256, 320), 256, 320, blank));
        // A real print must get a lower NIST number than a blank image.
        assertTrue(q < blank);
        assertEquals(0, sdk.getFingerprintQuality(Prints.print(256, 320, 3), 256, 320, q));
        assertEquals(0, sdk.getFingerprintQuality(Prints.blank(256, 320), 256, 320, blank));
        // The other quality must stay within 1 to 100 for the print and be exactly 0 for a blank
        // image.
        assertTrue(q > 0 && q <= 100 && blank == 0);
        // Five bytes cannot hold a 256 × 320 image.
        assertEquals(StandardErrorCodes.SE_WRONG_IMAGE_SIZE, sdk.getFingerprintQuality(new byte[5], 256, 320, q));
    }

    @Test
    public void conversionsGiveReadableFiles() throws Exception {
        byte[] raw = Prints.print(200, 150, 4);
        assertEquals(200, ImageIO.read(new ByteArrayInputStream(sdk.convertRawToBmp(raw, 200, 150))).getWidth());
        // PNG without a level and with level 9. Both decode to 150 rows but must differ in length.
        byte[] fast = sdk.convertRawToPng(raw, 200, 150), small = sdk.convertRawToPng(raw, 200, 150, (byte) 9);
        assertEquals(150, ImageIO.read(new ByteArrayInputStream(fast)).getHeight());
        assertEquals(150, ImageIO.read(new ByteArrayInputStream(small)).getHeight());
        assertNotEquals(fast.length, small.length);
        Integer w = new Integer(0), h = new Integer(0);
        // The WSQ output is checked with the NIST class's dimension reader and must keep 200 ×
        // 150.
        assertEquals(0, new T5Nist().getWsqDims(sdk.convertRawToWsq(raw, 200, 150, 5f), w, h));
        assertEquals(200, (int) w);
        assertEquals(150, (int) h);
        // A 3-byte buffer claimed as 200 × 150 gives null rather than an error code.
        assertNull(sdk.convertRawToBmp(new byte[3], 200, 150));
    }

    @Test
    public void cropAndScale() {
        byte[] raw = Prints.print(W, H, 5);
        // Cropping keeps the centre: source pixel (320, 240) becomes (256, 256).
        byte[] c512 = sdk.cropTo512x512(raw, W, H);
        assertEquals(512 * 512, c512.length);
        assertEquals(raw[240 * W + 320], c512[256 * 512 + 256]);
        byte[] out = new byte[700 * 500];
        // The 700 × 500 target is larger than the source, so it gets 30 columns and 10 rows of
        // 0x40 fill on each side, and source (320, 240) lands at (350, 250).
        assertEquals(0, sdk.cropImage(raw, W, H, out, 700, 500, 0x40));
        assertEquals(0x40, out[0]);
        assertEquals(raw[240 * W + 320], out[250 * 700 + 350]);
        // A 10-byte buffer cannot hold 700 × 500.
        assertEquals(StandardErrorCodes.SE_WRONG_PARAMETER, sdk.cropImage(raw, W, H, new byte[10], 700, 500));
        // 1000 dpi gives 0.5, and a ruler of 500 over 25.4 gives 1.0, both consistent with a 500
        // ppi target.
        assertEquals(0.5, sdk.getScaleByDpi(1000), 1e-9);
        assertEquals(1.0, sdk.getScaleByRuler(500, 25.4, (byte) 0), 1e-9);
        // The autoscale for the synthetic print only needs to fall between 0.7 and 1.2. The
        // message shows the value on failure.
        double auto = sdk.getAutoscale(raw, W, H, (byte) Gender.male, (byte) 2, (byte) 30);
        assertTrue(String.valueOf(auto), auto > 0.7 && auto < 1.2);
        byte[] scaled = new byte[320 * 240];
        // Halving to 320 × 240 keeps the corner outside the print's ellipse, so it stays at the
        // ground level, read unsigned with & 0xFF.
        assertEquals(0, sdk.scaleImage(raw, W, H, scaled, 320, 240));
        assertEquals(Prints.GROUND, scaled[0] & 0xFF);
    }
}
