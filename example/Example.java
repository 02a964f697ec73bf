/*
 * Builds synthetic biometric inputs in memory and runs them through the finger, face and iris
 * calls, printing a self-match score next to a cross-match score for each. Fingerprints are raw
 * 8-bit grey buffers made by print. Faces and eyes are drawn with Java2D and PNG-encoded by encode
 * before they reach the face extractor and the iris template calls. The finger client is
 * initialised before any template is made and closed after both matches. The face extractor and
 * matcher are each initialised before use and closed by try-with-resources.
 */
import ai.tech5.sdk.abis.face.t5face.FaceSDKFactory;
import ai.tech5.sdk.abis.face.t5face.IFaceSDKTemplateExtractor;
import ai.tech5.sdk.abis.face.t5face.IFaceSDKTemplateMatcher;
import ai.tech5.sdk.abis.face.t5face.TemplateExtractorConfig;
import ai.tech5.sdk.abis.face.t5face.TemplateMatcherConfig;
import ai.tech5.sdk.abis.finger.MatchResult;
import ai.tech5.sdk.abis.finger.RawImage;
import ai.tech5.sdk.abis.finger.T5FingerClient;
import ai.tech5.sdk.abis.iris.T5Iris;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import javax.imageio.ImageIO;

/** The library's example: two synthetic prints, faces and eyes through the finger, face and iris parts. */
@SuppressWarnings("removal") // out-parameters are new boxes for the native side to fill, never cached ones
public class Example {
    /** Ridges whose phase turns around a few points, each of them a minutia. */
    static byte[] print(int w, int h, double... turns) {
        // One byte per pixel in row-major order, so pixel (x, y) sits at index y * w + x.
        byte[] img = new byte[w * h];
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) {
                // A straight diagonal grating: the phase advances by 2π each time x + y grows by
                // 13, so the ridge period is 13 pixels along x + y.
                double phase = 2 * Math.PI * (x + y) / 13;
                // turns holds (fx, fy) pairs as fractions of the width and height, so it must have
                // an even length. Each pair adds the angle around that point, which makes the
                // ridge phase wind once around it.
                for (int i = 0; i < turns.length; i += 2)
                    phase += Math.atan2(y - turns[i + 1] * h, x - turns[i] * w);
                // cos stays in [-1, 1], so values span 30 to 230 and fit one unsigned byte. Values
                // above 127 become negative Java bytes but keep the same bit pattern.
                img[y * w + x] = (byte) (130 + 100 * Math.cos(phase));
            }
        return img;
    }

    /**
     * Encodes the image as PNG in memory. Both face and eye hand these compressed bytes on, not
     * raw pixels.
     */
    static byte[] encode(BufferedImage img) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** A face-like oval with eyes set wide or close. */
    static byte[] face(boolean wide) throws Exception {
        BufferedImage img = new BufferedImage(200, 280, BufferedImage.TYPE_BYTE_GRAY);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(250, 250, 250));
        g.fillRect(0, 0, 200, 280);
        g.setColor(new Color(170, 170, 170));
        g.fillOval(40, 60, 120, 160);
        g.setColor(new Color(30, 30, 30));
        // The eye ovals start at x 64 and 114 when wide, giving centres 75 and 125, 50 apart. When
        // close they start at 80 and 100, giving centres 91 and 111, 20 apart. The mouth bar also
        // drops from y 175 to 190 for the close-set face.
        g.fillOval(wide ? 64 : 80, 115, 22, 14);
        g.fillOval(wide ? 114 : 100, 115, 22, 14);
        g.fillRect(75, wide ? 175 : 190, 50, 10);
        return encode(img);
    }

    /** An eye: a dark pupil in an iris ring with radial texture. */
    static byte[] eye(int spokes) throws Exception {
        BufferedImage img = new BufferedImage(240, 240, BufferedImage.TYPE_BYTE_GRAY);
        for (int y = 0; y < 240; y++)
            for (int x = 0; x < 240; x++) {
                double d = Math.hypot(x - 120, y - 120), a = Math.atan2(y - 120, x - 120);
                // Three bands by distance d from the centre: a pupil at level 15 inside 30 pixels,
                // then a ring out to 90 pixels textured by a sine of angle and radius, then 220
                // outside. spokes sets how many bright lobes go round the ring, so eye(7) and
                // eye(11) differ only in texture.
                img.getRaster().setSample(x, y, 0, d < 30 ? 15 : d < 90 ? (int) (120 + 50 * Math.sin(spokes * a + d / 8)) : 220);
            }
        return encode(img);
    }

    public static void main(String[] args) throws Exception {
        T5FingerClient finger = new T5FingerClient();
        // initSDK must precede template allocation and creation.
        finger.initSDK();
        byte[][] templates = new byte[2][];
        for (int i = 0; i < 2; i++) {
            // Print A winds around four points and print B around three, at different places, so
            // their minutiae differ. The 256 × 320 size matches the RawImage below, so the whole
            // buffer is copied.
            byte[] image = i == 0 ? print(256, 320, 0.3, 0.3, 0.7, 0.4, 0.4, 0.7, 0.6, 0.6) : print(256, 320, 0.5, 0.3, 0.3, 0.6, 0.7, 0.7);
            templates[i] = finger.allocateTemplateTech5((byte) 0);
            // templates[i] is the buffer from allocateTemplateTech5, passed in to take the
            // template. Position code 2 and 500 ppi describe the image.
            finger.createTemplateTech5Ex(new RawImage(2, 256, 320, image, (short) 500), templates[i], new Byte((byte) 0), new Integer(0),
                    (byte) 0, 0, 0, false, null, null);
        }
        // logFAR is passed to both matches but never printed.
        Double same = new Double(0), other = new Double(0), logFAR = new Double(0);
        finger.matchTemplatesTech5(templates[0], templates[0], same, logFAR, new MatchResult());
        finger.matchTemplatesTech5(templates[0], templates[1], other, logFAR, new MatchResult());
        finger.closeSDK();
        // The boxes are read after closeSDK, so the scores must already be in them by then.
        System.out.printf("finger: print A vs A %.1f, A vs B %.1f%n", same, other);

        try (IFaceSDKTemplateExtractor extractor = FaceSDKFactory.CreateTemplateExtractor();
             IFaceSDKTemplateMatcher matcher = FaceSDKFactory.CreateTemplateMatcher()) {
            extractor.Init(new TemplateExtractorConfig());
            matcher.Init(new TemplateMatcherConfig());
            // get(0) takes the first face in the result. A list with no face in it would make this
            // throw.
            byte[] a = extractor.CreateFaceTemplate(face(true)).get(0).Template, b = extractor.CreateFaceTemplate(face(false)).get(0).Template;
            System.out.printf("face: A vs A %.3f, A vs B %.3f%n", matcher.Match(a, a), matcher.Match(a, b));
        }

        // The iris calls are static and need no initialisation here. The second argument is given
        // once as a one-element array and once as null.
        byte[] left = T5Iris.createIrisTemplate(eye(7), new String[] {"example"}, 0), otherEye = T5Iris.createIrisTemplate(eye(11), null, 0);
        System.out.printf("iris: A vs A %.1f, A vs B %.1f%n", T5Iris.verifyIrisTemplates(left, null, left, null),
                T5Iris.verifyIrisTemplates(left, null, otherEye, null));
    }
}
