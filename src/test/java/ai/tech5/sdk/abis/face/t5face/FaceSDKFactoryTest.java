/*
 * Exercises the face factory's component kinds (template extractor, matcher, detector, liveness
 * and pure-FIR extractor) on grayscale pictures drawn in code rather than loaded from disk.
 * drawFace paints a face-like oval. image lays one or more of these faces side by side and can add
 * seeded noise, while face and template wrap the common single-face picture and the extractor
 * call. Each test gets a component from FaceSDKFactory and calls Init before anything else. It
 * then checks result counts, positions against the drawn geometry, scores, and the exceptions
 * raised for bad input or wrong call order.
 */
package ai.tech5.sdk.abis.face.t5face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;
import javax.imageio.ImageIO;
import org.junit.Test;

public class FaceSDKFactoryTest {
    /** A face-like shape on a plain ground: an oval with eyes and a mouth, placed by the kind (0 or 1). */
    static void drawFace(Graphics2D g, int x, int y, int kind) {
        // The face is mid grey (170), so it stands apart from the 250 ground that image fills, and
        // the features at 30 are darker still.
        g.setColor(new Color(170, 170, 170));
        g.fillOval(x, y, 120, 160);
        g.setColor(new Color(30, 30, 30));
        // Kind 0 has wide, flat eyes and a thin mouth, while kind 1 has taller eyes, a vertical
        // bar between them and a wider mouth, so the two kinds are meant to give templates that do
        // not match.
        if (kind == 0) {
            g.fillOval(x + 24, y + 50, 26, 14);
            g.fillOval(x + 70, y + 50, 26, 14);
            g.fillRect(x + 35, y + 115, 50, 10);
        } else {
            g.fillOval(x + 38, y + 70, 16, 20);
            g.fillOval(x + 66, y + 70, 16, 20);
            g.fillRect(x + 56, y + 40, 8, 60);
            g.fillRect(x + 20, y + 125, 80, 25);
        }
    }

    /**
     * Builds a w by h grayscale picture in the given ImageIO format with one face per entry in
     * kinds. Face i has its left edge at 40 + 180 * i and its top at 60, so a second face starts
     * at x = 220. With no kinds the picture is a plain ground.
     */
    static byte[] image(String format, boolean textured, int w, int h, int... kinds) throws Exception {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_GRAY);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(250, 250, 250));
        g.fillRect(0, 0, w, h);
        for (int i = 0; i < kinds.length; i++)
            drawFace(g, 40 + 180 * i, 60, kinds[i]);
        if (textured) {
            // A fixed seed makes every call with the same arguments yield the same pixels, so two
            // templates of one face can be compared.
            Random r = new Random(1);
            for (int y = 0; y < h; y++)
                for (int x = 0; x < w; x++) {
                    int v = img.getRaster().getSample(x, y, 0);
                    // Only pixels darker than 240 get noise, so the 250 ground stays flat and only
                    // the face is textured. Each such pixel gets an offset from -30 to +30,
                    // clamped to 0..255; e.g. 170 with nextInt returning 5 becomes 145.
                    if (v < 240)
                        img.getRaster().setSample(x, y, 0, Math.max(0, Math.min(255, v + r.nextInt(61) - 30)));
                }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, format, out);
        return out.toByteArray();
    }

    /**
     * One textured 200 by 280 PNG holding a single face of the given kind at (40, 60).
     */
    static byte[] face(int kind) throws Exception {
        return image("png", true, 200, 280, kind);
    }

    /**
     * Runs a fresh extractor over the image and returns the template of the first face found.
     * longFirs selects the long template form, and try-with-resources closes the extractor on
     * return.
     */
    static byte[] template(byte[] image, boolean longFirs) throws Exception {
        try (IFaceSDKTemplateExtractor x = FaceSDKFactory.CreateTemplateExtractor()) {
            TemplateExtractorConfig cfg = new TemplateExtractorConfig();
            cfg.ProduceLongFirs = longFirs;
            x.Init(cfg);
            return x.CreateFaceTemplate(image).get(0).Template;
        }
    }

    @Test
    public void extractionGivesOneResultPerFace() throws Exception {
        try (IFaceSDKTemplateExtractor x = FaceSDKFactory.CreateTemplateExtractor()) {
            TemplateExtractorConfig cfg = new TemplateExtractorConfig();
            cfg.QualityVersion = 1;
            cfg.UseBlurChecker = false;
            x.Init(cfg);
            // A second Init on the same extractor is expected to throw, so each instance is
            // configured once.
            assertThrows(IllegalStateException.class, () -> x.Init(cfg));
            ArrayList<CreateFaceTemplateResult> r = x.CreateFaceTemplate(face(0));
            assertEquals(1, r.size());
            CreateFaceTemplateResult f = r.get(0);
            // The box should sit on the drawn oval: left edge near 40 within 4 px, height near 160
            // within 8 px.
            assertEquals(40, f.Coords.X, 4);
            assertEquals(160, f.Coords.Height, 8);
            assertTrue(f.Confidence > 0.5f);
            assertTrue(f.IsAgeGenderSet && f.Age > 0);
            assertTrue(f.IsQualitySet && f.Rotation >= 0 && f.Background < 0.5f);
            // With UseBlurChecker off, the blur value is expected to stay exactly zero.
            assertEquals(0f, f.Blur, 0f);
            // The short template is expected to hold 7 bytes plus 256 bytes, against 7 + 1024 with
            // long FIRs below.
            assertEquals(7 + 256, f.Template.length);
            // The list overload returns one inner list per input image, in input order: the first
            // image holds one face and the 400 px wide second one holds two.
            ArrayList<ArrayList<CreateFaceTemplateResult>> batch = x.CreateFaceTemplate(new ArrayList<>(Arrays.asList(
                    face(1), image("png", true, 400, 280, 0, 1))));
            assertEquals(1, batch.get(0).size());
            assertEquals(2, batch.get(1).size());
            assertThrows(IllegalArgumentException.class, () -> x.CreateFaceTemplate((byte[]) null));
        }
        // The 1024 bytes after the first 7 are as many as 256 four-byte floats, the count
        // getFloatData returns in pureFirTellsItsKind.
        assertEquals(7 + 1024, template(face(0), true).length);
        // An extractor that was never initialised rejects work with IllegalStateException.
        assertThrows(IllegalStateException.class, () -> FaceSDKFactory.CreateTemplateExtractor().CreateFaceTemplate(new byte[1]));
    }

    @Test
    public void matcherScoresAndKeepsAGallery() throws Exception {
        // again is the same face re-encoded as JPEG, so its pixels differ slightly but it should
        // still match a closely; b is the other face kind.
        byte[] a = template(face(0), false), again = template(image("jpg", true, 200, 280, 0), false), b = template(face(1), false);
        try (IFaceSDKTemplateMatcher m = FaceSDKFactory.CreateTemplateMatcher()) {
            // Size before Init throws.
            assertThrows(IllegalStateException.class, () -> m.Size());
            m.Init(new TemplateMatcherConfig());
            float self = m.Match(a, again), other = m.Match(a, b);
            // The same face must score above 0.9 and the other face at least 0.3 lower; the
            // message shows both scores on failure.
            assertTrue(self + " vs " + other, self > 0.9f && other < self - 0.3f);
            m.InsertFace("a", a);
            m.InsertFace("b", b);
            // An id already in the gallery is refused with FaceSDKIDExistsException, and Size
            // still counts two afterwards.
            assertThrows(FaceSDKIDExistsException.class, () -> m.InsertFace("a", b));
            assertTrue(m.Exists("a"));
            assertEquals(2, m.Size());
            // Matching against a stored id gives the same score as matching the two templates
            // directly.
            assertEquals(self, m.MatchWithId(again, "a"), 1e-6f);
            // With threshold 0 and room for 5 results, both stored faces come back with the best
            // match, a, first.
            IdentifyFaceResult[] found = m.IdenfityFace(again, 0f, 5);
            assertEquals(2, found.length);
            assertEquals("a", found[0].Id);
            assertEquals(1, m.IdenfityFace(again, 0f, 1).length);
            // A threshold midway between the two scores keeps only a; e.g. self 0.95 and other
            // 0.40 give 0.675, which only a passes.
            assertEquals(1, m.IdenfityFace(again, (self + other) / 2, 5).length);
            assertThrows(IllegalArgumentException.class, () -> m.IdenfityFace(again, 0f, 0));
            m.RemoveFace("a");
            assertFalse(m.Exists("a"));
            // The expected mappings are: (0, 1) gives 1, (2, 4) gives 0, and (0, 5) throws
            // IllegalStateException.
            assertEquals(1f, m.DistanceToScore(0, 1), 1e-6f);
            assertEquals(0f, m.DistanceToScore(2, 4), 1e-6f);
            assertThrows(IllegalStateException.class, () -> m.DistanceToScore(0, 5));
            // A two-byte array is not a valid template, and an empty id is not a valid key.
            assertThrows(IllegalArgumentException.class, () -> m.Match(a, new byte[] {1, 2}));
            assertThrows(IllegalArgumentException.class, () -> m.InsertFace("", a));
        }
        TemplateMatcherConfig empty = new TemplateMatcherConfig();
        // An empty MatcherTableCode is rejected at Init.
        empty.MatcherTableCode = "";
        assertThrows(IllegalArgumentException.class, () -> FaceSDKFactory.CreateTemplateMatcher().Init(empty));
    }

    @Test
    public void detectorFindsFacesNoSmallerThanAsked() throws Exception {
        try (IFaceSDKFaceDetector d = FaceSDKFactory.CreateFaceDetector()) {
            d.Init(new FaceDetectorConfig());
            // The second argument is the smallest face size asked for; at 50 both drawn faces (120
            // by 160) qualify. The two-face picture here has no noise.
            ArrayList<ArrayList<FaceDetectorResult>> r = d.DetectFaces(new ArrayList<>(Arrays.asList(face(0), image("png", false, 400, 280, 0, 1))), 50);
            assertEquals(1, r.get(0).size());
            assertEquals(2, r.get(1).size());
            // Faces in the two-face picture are expected left to right, so the second one sits at
            // x = 220.
            assertEquals(220, r.get(1).get(1).Coords.X, 4);
            // At 200 the 120 by 160 face is smaller than asked, so nothing is found.
            assertTrue(d.DetectFaces(new ArrayList<>(Arrays.asList(face(0))), 200).get(0).isEmpty());
            assertThrows(IllegalArgumentException.class, () -> d.DetectFaces(null, 0));
            // A new ARGB image starts fully transparent, so this face lacks the grey ground that
            // image paints. Four copies of it in one batch must each give the same single face at
            // the same place.
            BufferedImage clear = new BufferedImage(200, 280, BufferedImage.TYPE_INT_ARGB);
            drawFace(clear.createGraphics(), 40, 60, 0);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(clear, "png", png);
            for (ArrayList<FaceDetectorResult> same : d.DetectFaces(new ArrayList<>(Arrays.asList(png.toByteArray(), png.toByteArray(),
                    png.toByteArray(), png.toByteArray())), 50)) {
                assertEquals(1, same.size());
                assertEquals(40, same.get(0).Coords.X, 4);
                assertEquals(160, same.get(0).Coords.Height, 8);
            }
        }
    }

    @Test
    public void livenessJudgesEachImage() throws Exception {
        try (IFaceSDKLiveness l = FaceSDKFactory.CreateLiveness()) {
            // Five images get one result each, in order: a textured face, the same face without
            // noise, an empty ground, two textured faces, and a 40 by 40 textured ground.
            l.Init(new Liveness102Config());
            ArrayList<LivenessResult> r = l.ProcessImages(new ArrayList<>(Arrays.asList(face(0), image("png", false, 200, 280, 0),
                    image("png", false, 200, 280), image("png", true, 400, 280, 0, 1), image("png", true, 40, 40))));
            // Version 102 results carry three extra values, all expected positive for a live face.
            Liveness102Result live = (Liveness102Result) r.get(0);
            assertEquals(LivenessResult.SUCCESS, live.ErrorCode);
            assertTrue(live.Real && live.Value1 > 0 && live.Value2 > 0 && live.Value3 > 0);
            // The flat face is found, so the call succeeds, but the face is judged not real.
            assertEquals(LivenessResult.SUCCESS, r.get(1).ErrorCode);
            assertFalse(r.get(1).Real);
            assertEquals(LivenessResult.ERR_FACE_NOT_FOUND, r.get(2).ErrorCode);
            assertEquals(LivenessResult.ERR_TOO_MANY_FACES, r.get(3).ErrorCode);
            assertEquals(Liveness102Result.ERR_IMAGE_TOO_SMALL, r.get(4).ErrorCode);
        }
        try (IFaceSDKLiveness l = FaceSDKFactory.CreateLiveness()) {
            Liveness102Config cfg = new Liveness102Config();
            // Raising Threshold2 to 1 makes the same textured face fail.
            cfg.Threshold2 = 1f;
            l.Init(cfg);
            assertFalse(l.ProcessImages(new ArrayList<>(Arrays.asList(face(0)))).get(0).Real);
        }
        try (IFaceSDKLiveness l = FaceSDKFactory.CreateLiveness()) {
            LivenessConfig cfg = new LivenessConfig();
            // Version 100 yields a plain LivenessResult without the version 102 values, and it
            // still judges the textured face real.
            cfg.LivenessVersion = 100;
            l.Init(cfg);
            LivenessResult r = l.ProcessImages(new ArrayList<>(Arrays.asList(face(0)))).get(0);
            assertFalse(r instanceof Liveness102Result);
            assertTrue(r.Real);
        }
    }

    @Test
    public void pureFirTellsItsKind() throws Exception {
        try (IFaceSDKPureFirExtractor p = FaceSDKFactory.CreatePureFirExtractor()) {
            p.Init(new PureFirExtractorConfig());
            // A short template yields a short, non-binary FIR with 256 bytes of data and builder
            // version 103.
            IPureFir shortFir = p.Extract(template(face(0), false));
            assertTrue(shortFir.isShort() && !shortFir.isLong() && !shortFir.isBinary());
            assertEquals(256, shortFir.getByteData().length);
            assertEquals(103, shortFir.getBuilderVersion());
            IPureFir longFir = p.Extract(template(face(0), true));
            assertTrue(longFir.isLong());
            assertEquals(256, longFir.getFloatData().length);
            // A long FIR holds floats only, so asking it for bytes throws.
            assertThrows(IllegalStateException.class, longFir::getByteData);
            assertThrows(IllegalArgumentException.class, () -> p.Extract(new byte[] {1, 2, 3}));
        }
    }

    @Test
    public void remoteLicensingIsAlwaysRefused() {
        TemplateExtractorConfig cfg = new TemplateExtractorConfig();
        // With remote licensing on, Init fails for both the extractor and liveness even when a
        // token is set.
        cfg.UseRemoteLicensing = true;
        cfg.RemoteLicensingToken = "token";
        IFaceSDKTemplateExtractor x = FaceSDKFactory.CreateTemplateExtractor();
        assertThrows(IllegalStateException.class, () -> x.Init(cfg));
        // After the failed Init the extractor stays uninitialised, so work on it throws too.
        assertThrows(IllegalStateException.class, () -> x.CreateFaceTemplate(new byte[1]));
        LivenessConfig lc = new LivenessConfig();
        lc.UseRemoteLicensing = true;
        assertThrows(IllegalStateException.class, () -> FaceSDKFactory.CreateLiveness().Init(lc));
    }
}
