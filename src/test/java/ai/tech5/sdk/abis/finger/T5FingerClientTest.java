/*
 * Drives T5FingerClient through its fingerprint operations on synthetic prints from Prints: image
 * coding, Tech5 and MINEX template creation, minutiae reading, matching, slap segmentation and
 * scaling. Each test gets a client that init starts and close stops. Most calls return an int code
 * where 0 is success and StandardErrorCodes constants name failures. Helpers build a 256 by 320
 * right-index image from a seed and turn it into Tech5 or MINEX templates, asserting success and a
 * positive quality, so the tests themselves can focus on what they check.
 */
package ai.tech5.sdk.abis.finger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ai.tech5.sdk.abis.Prints;
import java.util.ArrayList;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class T5FingerClientTest {
    /**
     * Size of every synthetic finger image; decoded, skeleton and scaled sizes are checked against
     * it.
     */
    private static final int W = 256, H = 320;
    private T5FingerClient client;

    @Before
    public void init() {
        // Each test gets a new client, so a test that closes the SDK does not affect the next.
        client = new T5FingerClient();
        assertTrue(client.initSDK());
    }

    @After
    public void close() {
        client.closeSDK();
    }

    /**
     * A right-index image at 500 ppi whose ridges come from Prints.print with the given seed.
     */
    private static RawImage raw(long seed) {
        return new RawImage(Fingers.POS_CODE_R_INDEX_F, W, H, Prints.print(W, H, seed), (short) 500);
    }

    /**
     * Creates a Tech5 template from a raw image and requires return code 0 and a positive quality.
     * It then returns the allocated buffer cut to size elements.
     */
    private byte[] tech5(RawImage image) {
        byte[] t = client.allocateTemplateTech5((byte) 0);
        Integer size = new Integer(0);
        Byte quality = new Byte((byte) 0);
        assertEquals(0, client.createTemplateTech5Ex(image, t, quality, size, (byte) 0, 0, 0, false, null, null));
        assertTrue(quality > 0);
        return java.util.Arrays.copyOf(t, size);
    }

    /**
     * Creates one MINEX record of the given type with one view per image; only the last view's
     * quality is checked to be positive.
     */
    private byte[] minex(int type, RawImage... images) {
        byte[] t = client.allocateTemplateMinex(type, images.length);
        Integer size = new Integer(0);
        Byte[] quality = new Byte[images.length];
        assertEquals(0, client.createTemplateMinexEx(type, images, t, quality, size, 0));
        assertTrue(quality[images.length - 1] > 0);
        return java.util.Arrays.copyOf(t, size);
    }

    /**
     * Returns the score of a pairwise Tech5 match after requiring code 0, with mr passed through
     * for the match details.
     */
    private double match(byte[] a, byte[] b, MatchResult mr) {
        Double score = new Double(0), logFAR = new Double(0);
        assertEquals(0, client.matchTemplatesTech5(a, b, score, logFAR, mr));
        return score;
    }

    @Test
    public void lifecycleGivesVersionHandleAndLastError() {
        assertFalse(client.getVersion().isEmpty());
        // Three bytes fail to load as a probe and leave a message for getLastErrorMsg.
        assertEquals(StandardErrorCodes.SE_WRONG_PROBE_TEMPLATE, client.loadTemplateTech5(new byte[] {1, 2, 3}));
        assertFalse(client.getLastErrorMsg().isEmpty());
        client.closeSDK();
        // Once closeSDK has run, calls report SE_INIT.
        assertEquals(StandardErrorCodes.SE_INIT, client.loadTemplateTech5(new byte[1]));
    }

    @Test
    public void licenceIsAlwaysRefused() {
        // Every licence, whether given as a file name or as bytes, is refused with SE_KEY. A null
        // argument gives 9 instead, the same code setSearchParams gives for null, and after
        // closeSDK the answer is 6.
        assertEquals(StandardErrorCodes.SE_KEY, client.setLicense("licence.lic"));
        assertFalse(client.getLastErrorMsg().isEmpty());
        assertEquals(StandardErrorCodes.SE_KEY, client.setLicenseEx(new byte[] {1, 2, 3}));
        assertEquals(9, client.setLicense(null));
        assertEquals(9, client.setLicenseEx(null));
        client.closeSDK();
        assertEquals(6, client.setLicense("licence.lic"));
    }

    @Test
    public void searchParamsAreStoredAndGivenBack() {
        assertEquals(180, client.getSearchParams().maxAngle);
        SearchParams p = new SearchParams();
        p.maxAngle = 30;
        p.maxDisp = 7;
        p.searchSpeed = MatchSpeed.HIGH_MATCH_SPEED;
        assertEquals(0, client.setSearchParams(p));
        SearchParams back = client.getSearchParams();
        // The returned object is not equal to the one passed in, but its fields carry the stored
        // values.
        assertNotEquals(p, back);
        assertEquals(30, back.maxAngle);
        assertEquals(7, back.maxDisp);
        assertEquals(MatchSpeed.HIGH_MATCH_SPEED, back.searchSpeed);
        assertEquals(9, client.setSearchParams(null));
    }

    @Test
    public void imagesRoundTripThroughEachFormat() {
        RawImage src = raw(1);
        // Each format is encoded with 90 as the last argument and decoded back into a fresh
        // RawImage.
        for (int type : new int[] {ImageTypes.BMP_IMAGE, ImageTypes.PNG_IMAGE, ImageTypes.JPEG_IMAGE, ImageTypes.WSQ_IMAGE}) {
            ImageData data = new ImageData();
            Integer length = new Integer(0);
            assertEquals(0, client.encodeImage(src, type, data, length, 90));
            assertEquals(type, data.m_type);
            assertEquals(ImpressionType.IMP_TYPE_UNKNOWN, data.m_impression_type);
            assertEquals(data.m_image.length, (int) length);
            RawImage back = new RawImage();
            assertEquals(0, client.decodeImage(data, back));
            assertEquals(W, back.m_width);
            assertEquals(H, back.m_height);
            assertEquals(Fingers.POS_CODE_R_INDEX_F, back.m_finger);
            // worst is the largest per-pixel difference, with bytes read unsigned through & 0xFF
            // so values above 127 do not turn negative. JPEG may differ by under 40 levels, and
            // every other format here must come back exact.
            int worst = 0;
            for (int i = 0; i < W * H; i++)
                worst = Math.max(worst, Math.abs((src.m_image[i] & 0xFF) - (back.m_image[i] & 0xFF)));
            assertTrue("format " + type, type == ImageTypes.JPEG_IMAGE ? worst < 40 : worst == 0);
        }
        // J2K and TIFF are named formats that encodeImage reports as not implemented.
        assertEquals(StandardErrorCodes.SE_NOT_IMPLEMENTED, client.encodeImage(src, ImageTypes.J2K_IMAGE, new ImageData(), new Integer(0), 0));
        assertEquals(StandardErrorCodes.SE_NOT_IMPLEMENTED, client.encodeImage(src, ImageTypes.TIFF_IMAGE, new ImageData(), new Integer(0), 0));
        ImageData junk = new ImageData();
        junk.m_image = new byte[] {1, 2, 3, 4};
        // Four bytes in no known format fail to decode.
        assertNotEquals(0, client.decodeImage(junk, new RawImage()));
    }

    @Test
    public void tech5TemplatesComeFromEncodedAndRawImages() {
        RawImage src = raw(2);
        ImageData png = new ImageData();
        // Encoding to PNG first lets the test check that the encoded-image entry point and the raw
        // one used by tech5 give byte-identical templates.
        assertEquals(0, client.encodeImage(src, ImageTypes.PNG_IMAGE, png, new Integer(0), 6));
        byte[] t = client.allocateTemplateTech5((byte) 0);
        // The skeleton buffer holds one byte per pixel, and the call is expected to report W * H
        // bytes.
        byte[] skeleton = new byte[W * H];
        Integer size = new Integer(0), skeletonSize = new Integer(0);
        Byte quality = new Byte((byte) 0);
        assertEquals(0, client.createTemplateTech5(png, t, quality, size, (byte) 0, 0, 0, false, skeleton, skeletonSize));
        assertEquals(W * H, (int) skeletonSize);
        assertArrayEquals(tech5(src), java.util.Arrays.copyOf(t, size));
        // With W / 2 and H as the two int arguments the call is expected to give SE_IMAGE_TOO_BIG.
        // With a 4-byte output buffer it gives SE_SMALL_REQUIRED_SIZE.
        assertEquals(StandardErrorCodes.SE_IMAGE_TOO_BIG,
                client.createTemplateTech5Ex(src, t, quality, size, (byte) 0, W / 2, H, false, null, null));
        assertEquals(StandardErrorCodes.SE_SMALL_REQUIRED_SIZE,
                client.createTemplateTech5Ex(src, new byte[4], quality, size, (byte) 0, 0, 0, false, null, null));
    }

    @Test
    public void minexRecordsFollowTheirLayouts() {
        // Every MINEX type starts with the ASCII tag FMR. ISO has a 24-byte header with a 4-byte
        // big-endian record length at offset 8, and the NIST layouts have 26 bytes with a 2-byte
        // length masked unsigned by 0xFFFF. The byte two before the header end holds the view
        // count (2), the first byte after it the finger position, and the fourth the first view's
        // minutiae count; for ISO these are offsets 22, 24 and 27.
        for (int type : new int[] {MinexTemplateType.NIST_TEMPLATE, MinexTemplateType.ISO_TEMPLATE, MinexTemplateType.NIST_T5_TEMPLATE}) {
            byte[] t = minex(type, raw(3), raw(4));
            assertEquals("FMR", new String(t, 0, 3));
            int header = type == MinexTemplateType.ISO_TEMPLATE ? 24 : 26;
            int length = type == MinexTemplateType.ISO_TEMPLATE ? java.nio.ByteBuffer.wrap(t, 8, 4).getInt()
                    : java.nio.ByteBuffer.wrap(t, 8, 2).getShort() & 0xFFFF;
            assertEquals(t.length, length);
            assertEquals(2, t[header - 2]);
            assertEquals(Fingers.POS_CODE_R_INDEX_F, t[header]);
            ArrayList<ArrayList<Minutiae>> views = client.getMinutiaeMinexEx(type, t, new Integer(0));
            assertEquals(2, views.size());
            assertEquals(t[header + 3] & 0xFF, views.get(0).size());
        }
        ImageData[] data = new ImageData[1];
        data[0] = new ImageData();
        assertEquals(0, client.encodeImage(raw(3), ImageTypes.BMP_IMAGE, data[0], new Integer(0), 0));
        byte[] t = client.allocateTemplateMinex(MinexTemplateType.ISO_TEMPLATE, 1);
        Integer size = new Integer(0);
        // createTemplateMinex takes encoded images, and the reported size is expected to be at
        // most 200, the last argument.
        assertEquals(0, client.createTemplateMinex(MinexTemplateType.ISO_TEMPLATE, data, t, new Byte[1], size, 200));
        assertTrue(size <= 200);
    }

    @Test
    public void minutiaeAreReadBackFromTemplates() {
        byte[] t = tech5(raw(5));
        Integer err = new Integer(-1);
        ArrayList<Minutiae> m = client.getMinutiaeTech5(t, err);
        assertEquals(0, (int) err);
        // In a Tech5 template, byte 11 read unsigned equals the minutiae count.
        assertEquals(t[11] & 0xFF, m.size());
        assertTrue(m.size() > 5);
        // An ISO record from the same print has one view whose first minutia has the same x as the
        // Tech5 one.
        byte[] iso = minex(MinexTemplateType.ISO_TEMPLATE, raw(5));
        int[] code = new int[1];
        ArrayList<ArrayList<Minutiae>> views = client.getMinutiaeMinex(MinexTemplateType.ISO_TEMPLATE, iso, code);
        assertEquals(0, code[0]);
        assertEquals(1, views.size());
        assertEquals(m.get(0).x, views.get(0).get(0).x);
        // Unparseable bytes give null instead of a list, with SE_PARSE_TEMPL expected in err.
        assertNull(client.getMinutiaeTech5(new byte[] {9, 9}, err));
        assertEquals(StandardErrorCodes.SE_PARSE_TEMPL, (int) err);
    }

    @Test
    public void aTemplateMatchesItselfBest() {
        byte[] a = tech5(raw(6)), b = tech5(raw(7));
        MatchResult mr = new MatchResult();
        double self = match(a, a, mr), other = match(a, b, new MatchResult());
        // A self match pairs every probe minutia (numPairs equals fingerP) and gives similarity
        // 100. A different print must score under a quarter of the self score.
        assertEquals(mr.fingerP, mr.numPairs);
        assertEquals(100, mr.similarity);
        assertTrue(self + " vs " + other, other < self / 4);
        Double score = new Double(0), logFAR = new Double(0);
        // loadTemplateTech5 sets a probe that matchTemplatesTech5Ex then matches against each
        // template passed in. Its scores equal the pairwise ones, and a null MatchResult is
        // accepted.
        assertEquals(0, client.loadTemplateTech5(a));
        assertEquals(0, client.matchTemplatesTech5Ex(a, score, logFAR, new MatchResult()));
        assertEquals(self, score, 1e-9);
        assertTrue(logFAR < 0);
        assertEquals(0, client.matchTemplatesTech5Ex(b, score, logFAR, null));
        assertEquals(other, score, 1e-9);
        // The same quarter rule holds for NIST MINEX records. A Tech5 template matched against the
        // MINEX record of the same print must score over four times the Tech5 score of different
        // prints.
        byte[] isoA = minex(MinexTemplateType.NIST_TEMPLATE, raw(6)), isoB = minex(MinexTemplateType.NIST_TEMPLATE, raw(7));
        MatchResult[] mrs = {new MatchResult()};
        assertEquals(0, client.matchTemplatesMinex(MinexTemplateType.NIST_TEMPLATE, isoA, isoA, score, logFAR, mrs, false));
        double minexSelf = score;
        assertEquals(0, client.matchTemplatesMinex(MinexTemplateType.NIST_TEMPLATE, isoA, isoB, score, logFAR, mrs, false));
        assertTrue(score < minexSelf / 4);
        assertEquals(0, client.matchTech5Minex(MinexTemplateType.NIST_TEMPLATE, a, isoA, score, logFAR, new MatchResult(), false));
        assertTrue(score > other * 4);
        // Thirty zero bytes are rejected as a gallery template.
        assertEquals(StandardErrorCodes.SE_WRONG_GALLERY_TEMPLATE, client.matchTemplatesTech5(a, new byte[30], score, logFAR, null));
    }

    @Test
    public void segmentationFindsEachFingerOfASlap() {
        // A 640 by 400 slap with four ridge patches, each 110 px wide (x from 40 + 150 * i to 150
        // + 150 * i, y from 60 to 340) and each with its own seed.
        int w = 640, h = 400;
        byte[] slap = Prints.blank(w, h);
        for (int i = 0; i < 4; i++)
            Prints.ridges(slap, w, 40 + i * 150, 60, 150 + i * 150, 340, 10 + i);
        Integer ret = new Integer(-1);
        // A right-hand slap maps left to right onto consecutive positions starting at the right
        // index. For example, patch 2 spans 340 to 450, so its box centre must lie near 395 within
        // 10 px.
        ArrayList<SegRect> rects = client.segmentImage(new RawImage(0, w, h, slap, (short) 500), SegType.SEG_TYPE_SLAP, SegHand.SEG_HAND_RIGHT, 0, ret);
        assertEquals(0, (int) ret);
        assertEquals(4, rects.size());
        for (int i = 0; i < 4; i++) {
            assertEquals(Fingers.POS_CODE_R_INDEX_F + i, rects.get(i).position);
            assertEquals(40 + i * 150 + 55, (rects.get(i).left_top_x + rects.get(i).right_top_x) / 2, 10);
        }
        SegRect r = rects.get(1);
        RawImage cut = new RawImage();
        // Cutting the second box gives an image as wide as the box's top edge, whose first row
        // starts at the box's top-left pixel.
        assertEquals(0, client.cutRectFromImage(new RawImage(0, w, h, slap, (short) 500), r.left_top_x, r.left_top_y,
                r.right_top_x, r.right_top_y, r.left_bottom_x, r.left_bottom_y, cut));
        assertEquals(r.right_top_x - r.left_top_x, cut.m_width);
        assertEquals(slap[r.left_top_y * w + r.left_top_x + 3], cut.m_image[3]);
        // A blank left-hand slap yields an empty list and the SE_SGM_RES_WRN_NORECTS warning.
        rects = client.segmentImage(new RawImage(0, w, h, Prints.blank(w, h), (short) 500), SegType.SEG_TYPE_SLAP, SegHand.SEG_HAND_LEFT, 0, ret);
        assertEquals(StandardErrorCodes.SE_SGM_RES_WRN_NORECTS, (int) ret);
        assertTrue(rects.isEmpty());
    }

    @Test
    public void scalingBringsImagesTo500Ppi() {
        RawImage src = raw(8);
        // From 250 ppi the image doubles in each dimension to reach 500 ppi, so 256 by 320 becomes
        // 512 by 640.
        src.m_ppi = 250;
        RawImage dst = new RawImage();
        assertEquals(0, client.scaleImage(src, dst, (byte) 0, (byte) 30));
        assertEquals(2 * W, dst.m_width);
        assertEquals(2 * H, dst.m_height);
        assertEquals(500, dst.m_ppi);
        // A resolution of 0 gives SE_WRONG_RESOLUTION.
        src.m_ppi = 0;
        assertEquals(StandardErrorCodes.SE_WRONG_RESOLUTION, client.scaleImage(src, dst, (byte) 0, (byte) 30));
    }
}
