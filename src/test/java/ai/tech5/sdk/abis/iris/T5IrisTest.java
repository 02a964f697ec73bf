/*
 * Tests the static T5Iris API: template creation from rendered eye images, verification that fuses
 * up to two eyes, and a gallery keyed by encounter id. eye renders a seeded synthetic eye and
 * template turns it into a template, and after each test shutdownSDK must return 0. Calls report
 * success as 0 or as a non-null result, with other codes on failure.
 */
package ai.tech5.sdk.abis.iris;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Random;
import javax.imageio.ImageIO;
import org.junit.After;
import org.junit.Test;

public class T5IrisTest {
    /** An eye: a dark pupil inside an iris ring whose texture comes from the seed, on a light sclera. */
    static byte[] eye(long seed, String format) throws Exception {
        // The eye is centred at (120, 120): pupil to radius 30 at level 15, iris out to radius 90,
        // sclera at 220. The ring sums three sine layers on a base of 120, each adding up to ±20
        // with a seeded angular frequency of 3 to 14 and a seeded phase. Its levels therefore stay
        // within 60..180, and each seed gives its own pattern.
        Random r = new Random(seed);
        double[] f = {3 + r.nextInt(12), 3 + r.nextInt(12), 3 + r.nextInt(12)}, p = {r.nextDouble() * 6, r.nextDouble() * 6, r.nextDouble() * 6};
        BufferedImage img = new BufferedImage(240, 240, BufferedImage.TYPE_BYTE_GRAY);
        for (int y = 0; y < 240; y++)
            for (int x = 0; x < 240; x++) {
                double d = Math.hypot(x - 120, y - 120), a = Math.atan2(y - 120, x - 120), v = 220;
                if (d < 30)
                    v = 15;
                else if (d < 90)
                    for (int k = 0; k < 3; k++)
                        v = (k == 0 ? 120 : v) + 20 * Math.sin(f[k] * a + p[k] + d / (6 + 3 * k));
                img.getRaster().setSample(x, y, 0, (int) v);
            }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, format, out);
        return out.toByteArray();
    }

    static byte[] template(long seed) throws Exception {
        // Template of a PNG eye with a single info string.
        return T5Iris.createIrisTemplate(eye(seed, "png"), new String[] {"camera"}, 0);
    }

    @After
    public void shutdown() {
        assertEquals(0, T5Iris.shutdownSDK());
    }

    @Test
    public void versionAndLicence() {
        assertTrue(T5Iris.getVersion().length() > 0);
        // initSDK with these arguments is expected to fail with a non-zero code.
        assertNotEquals(0, T5Iris.initSDK(100, 1));
    }

    @Test
    public void templatesComeFromTheImage() throws Exception {
        byte[] t = T5Iris.createIrisTemplate(eye(1, "png"), new String[] {"cam", "v1"}, 1);
        assertNotNull(t);
        // The info strings are stored joined by a newline from byte 8 on, and the last argument
        // appears at byte 5.
        assertEquals("cam\nv1", new String(t, 8, 6));
        assertEquals(1, t[5]);
        assertNotNull(T5Iris.createIrisTemplate(eye(1, "jpg"), null, 0));
        // JPEG input and null info are accepted, while three bytes that form no image give null.
        assertNull(T5Iris.createIrisTemplate(new byte[] {1, 2, 3}, null, 0));
    }

    @Test
    public void verificationFusesTheEyesGiven() throws Exception {
        byte[] a = template(1), b = template(2), c = template(3), again = T5Iris.createIrisTemplate(eye(1, "jpg"), null, 1);
        // Arguments pair first with third and second with fourth. One eye against itself gives
        // exactly 100, different eyes under 50, and the JPEG copy of eye 1 over 80. With both eyes
        // given, the result is the mean of the two pair scores, and a bad template gives -1.
        assertEquals(100, T5Iris.verifyIrisTemplates(a, null, a, null), 1e-9);
        double other = T5Iris.verifyIrisTemplates(null, a, null, b);
        assertTrue(String.valueOf(other), other < 50);
        assertTrue(T5Iris.verifyIrisTemplates(again, null, a, null) > 80);
        assertEquals((100 + T5Iris.verifyIrisTemplates(b, null, c, null)) / 2, T5Iris.verifyIrisTemplates(a, b, a, c), 1e-9);
        assertEquals(-1, T5Iris.verifyIrisTemplates(a, null, new byte[] {1}, null), 1e-9);
    }

    @Test
    public void galleryIdentifiesStoredEncounters() throws Exception {
        byte[] a = template(1), b = template(2);
        // Inserting a stored id again returns 1 and a malformed template returns 3. checkEncounter
        // returns 1 for a stored id and 0 otherwise.
        assertEquals(0, T5Iris.insertIrisTemplates("p1", a, b));
        assertEquals(0, T5Iris.insertIrisTemplates("p2", template(3), template(4)));
        assertEquals(1, T5Iris.insertIrisTemplates("p1", a, null));
        assertEquals(3, T5Iris.insertIrisTemplates("p3", new byte[] {5}, null));
        assertEquals(1, T5Iris.checkEncounter("p1"));
        assertEquals(0, T5Iris.checkEncounter("p9"));
        // At threshold 80 only p1 matches, scoring 100. At threshold 0, up to the maximum count of
        // results come back, and only p1 and p2 exist because p3 was refused.
        HashMap found = T5Iris.identifyIrisTemplates(a, b, 80, false, 5, 0);
        assertEquals(1, found.size());
        assertEquals(100.0, (Double) found.get("p1"), 1e-9);
        assertEquals(1, T5Iris.identifyIrisTemplates(a, b, 0, false, 1, 0).size());
        assertEquals(2, T5Iris.identifyIrisTemplates(a, b, 0, false, 5, 0).size());
        // Deleting an id that is no longer stored returns 2.
        assertEquals(0, T5Iris.deleteIrisTemplates("p1"));
        assertEquals(2, T5Iris.deleteIrisTemplates("p1"));
        assertEquals(0, T5Iris.checkEncounter("p1"));
    }
}
