/*
 * Tests NIST file writing and reading under Robolectric, which supplies the Android application
 * the SDK object is built with. The first test builds a whole file with saveNistFile from a name,
 * finger images and face JPEGs. The read helper then writes those bytes to a temporary file and
 * parses them back with readFromNistFile, asserting success. Other tests fill every record type by
 * hand and check that a save and reload keeps the fields and that the record lengths add up to the
 * file size. The remaining tests check that bad paths, junk files and image-less records give
 * distinct error codes, and that the WSQ and PNG converters keep dimensions.
 */
package ai.tech5.sdk.abis.T5AirSnap.NIST;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ai.tech5.sdk.abis.Prints;
import ai.tech5.sdk.abis.T5AirSnap.SgmRectImage;
import ai.tech5.sdk.abis.T5AirSnap.StandardErrorCodes;
import ai.tech5.sdk.abis.T5AirSnap.T5AirSnap;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import javax.imageio.ImageIO;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class T5NistTest {
    /**
     * JUnit makes a new test instance for each test method, so each test gets its own SDK object.
     */
    private final T5AirSnap sdk = new T5AirSnap(RuntimeEnvironment.getApplication());
    @Rule
    public final TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A 120 × 160 synthetic print carrying position code pos. The seed picks the ridge layout, so
     * different seeds give different fingers.
     */
    private static SgmRectImage finger(int pos, long seed) {
        SgmRectImage r = new SgmRectImage();
        r.width = 120;
        r.height = 160;
        r.pos = pos;
        r.image = Prints.print(120, 160, seed);
        return r;
    }

    private static byte[] face() throws Exception {
        BufferedImage img = new BufferedImage(90, 110, BufferedImage.TYPE_BYTE_GRAY);
        // A 90 × 110 JPEG. The test later expects width 90 in the record and these exact bytes
        // back.
        img.getGraphics().fillOval(10, 10, 70, 90);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }

    private T5NistType read(byte[] file) throws Exception {
        File f = tmp.newFile();
        Files.write(f.toPath(), file);
        T5NistType t = new T5NistType();
        // 0 means success, and t is filled in place.
        assertEquals(0, sdk.readFromNistFile(f.getPath(), t));
        return t;
    }

    @Test
    public void saveNistFileHoldsNameFingersAndFaces() throws Exception {
        ArrayList<SgmRectImage> fingers = new ArrayList<>();
        fingers.add(finger(2, 1));
        fingers.add(finger(3, 2));
        ArrayList<byte[]> faces = new ArrayList<>();
        faces.add(face());
        byte[] file = sdk.saveNistFile(new String[] {"Jane Roe"}, fingers, faces);
        // The file must open with the type 1 record's first field tag.
        assertTrue(new String(file, 0, 6).equals("1.001:"));
        T5NistType t = read(file);
        // Field 30 of the first type 2 record carries the first name string given to saveNistFile.
        assertEquals("Jane Roe", t.t2.get(0).field.get(30));
        assertEquals(2, t.t4.size());
        // Records keep list order, so index 1 is the finger built with position 3 and seed 2.
        assertEquals("3fffff", t.t4.get(1).FingerPosition);
        assertEquals("120", t.t4.get(0).HorizontalLineLength);
        assertEquals(2, t.t14.size());
        // ISO-8859-1 maps each byte to one char, so binary image bytes cannot upset the text
        // search.
        String text = new String(file, "ISO-8859-1");
        assertTrue(text.contains("\u001D14.006:120\u001D14.007:160\u001D"));
        assertTrue(text.contains("\u001D14.011:PNG\u001D"));
        // The type 14 image is stored as PNG, and ImageIO reads it back with the 160 rows of the
        // input.
        assertEquals(160, ImageIO.read(new ByteArrayInputStream(t.t14.get(0).tenprintImage)).getHeight());
        assertEquals(1, t.t10.size());
        assertEquals("90", t.t10.get(0).HorizontalLineLength);
        // The face JPEG must come back unchanged, byte for byte.
        assertArrayEquals(faces.get(0), t.t10.get(0).bodyPartImage);
        assertEquals("INT-I;500", t.t1.DomainName);
        // A null face list or finger list leaves those records out instead of failing.
        T5NistType noFaces = read(sdk.saveNistFile(new String[] {"Jane Roe"}, fingers, null));
        assertEquals(2, noFaces.t14.size());
        assertTrue(noFaces.t10.isEmpty());
        T5NistType noFingers = read(sdk.saveNistFile(new String[] {"Jane Roe"}, null, faces));
        assertTrue(noFingers.t4.isEmpty());
        assertEquals(1, noFingers.t10.size());
    }

    @Test
    public void everyRecordTypeIsWrittenAndReadBack() throws Exception {
        T5NistType t = new T5NistType();
        t.t1.VersionNumber = "0500";
        t.t1.FileContent = "1;8:2;0:4;1:7;2:8;3:10;4:13;5:14;6:15;7";
        t.t1.DirectoryOfCharacterSets = "003;UTF-8;en_US.UTF-8";
        Type2 t2 = new Type2();
        t2.field.put(2, "0");
        t2.field.put(18, "A. Person");
        t.t2.add(t2);
        // The image contains 0x1C, the file separator byte, so the round trip checks that a
        // separator inside binary data survives.
        Type4 t4 = new Type4(new byte[] {1, 2, 0x1C, 4}.length);
        t4.TheImage = new byte[] {1, 2, 0x1C, 4};
        t4.ImageDesignationCharacter = "1";
        t4.ImpressionType = "0";
        t4.FingerPosition = "7fffff";
        t4.ImageScanningResolution = "0";
        t4.HorizontalLineLength = "2";
        t4.VerticalLineLength = "2";
        t4.GrayScaleCompressionAlgorithm = "1";
        t.t4.add(t4);
        Type7 t7 = new Type7(3);
        t7.ImageDesignationCharacter = "2";
        t7.ImageDescription = "1;3ffff";
        t7.PatternClassification = "WU";
        t.t7.add(t7);
        // The constructor argument sizes the record's data: Type8(5) reads back with 5 signature
        // bytes and Type15(9) with 9 palm image bytes.
        Type8 t8 = new Type8(5);
        t8.ImageDesignationCharacter = "3";
        t8.SignatureType = "1";
        t.t8.add(t8);
        Type10 t10 = new Type10(6);
        t10.ImageDesignationCharacter = "4";
        t10.fields.put(20, "front:left");
        t.t10.add(t10);
        Type13 t13 = new Type13(7);
        t13.FingerPosition = "2";
        t.t13.add(t13);
        Type14 t14 = new Type14(8);
        t14.CompressionAlgorithm = "PNG";
        t.t14.add(t14);
        Type15 t15 = new Type15(9);
        t15.PalmPrintPosition = "21";
        t.t15.add(t15);
        File f = tmp.newFile();
        // 0 means the file was written.
        assertEquals(0, sdk.saveToNistFile(f.getPath(), t));
        T5NistType back = new T5NistType();
        assertEquals(0, sdk.readFromNistFile(f.getPath(), back));
        assertEquals(t.t1.FileContent, back.t1.FileContent);
        assertEquals(t.t1.DirectoryOfCharacterSets, back.t1.DirectoryOfCharacterSets);
        assertEquals("A. Person", back.t2.get(0).field.get(18));
        assertEquals(t4.FingerPosition, back.t4.get(0).FingerPosition);
        assertArrayEquals(t4.TheImage, back.t4.get(0).TheImage);
        // The writer fills in the record length itself: 18 fixed header bytes plus the 4-byte
        // image make 22.
        assertEquals("22", back.t4.get(0).LogicalRecordLength);
        assertEquals("1;3ffff", back.t7.get(0).ImageDescription);
        assertEquals("WU", back.t7.get(0).PatternClassification);
        assertEquals(5, back.t8.get(0).SignatureData.length);
        assertEquals("front:left", back.t10.get(0).fields.get(20));
        assertEquals("2", back.t13.get(0).FingerPosition);
        assertEquals("PNG", back.t14.get(0).CompressionAlgorithm);
        assertEquals(9, back.t15.get(0).palmImage.length);
        // Sums every record's length field, where field 1 of the type 2 record is its length. The
        // total equals the file size only if each record is written once at its stated length,
        // with nothing in between.
        long lengths = 0;
        for (String l : new String[] {back.t1.LogicalRecordLength, back.t2.get(0).field.get(1), back.t4.get(0).LogicalRecordLength,
            back.t7.get(0).LogicalRecordLength, back.t8.get(0).LogicalRecordLength, back.t10.get(0).LogicalRecordLength,
            back.t13.get(0).LogicalRecordLength, back.t14.get(0).LogicalRecordLength, back.t15.get(0).LogicalRecordLength})
            lengths += Long.parseLong(l);
        assertEquals(f.length(), lengths);
    }

    @Test
    public void badFilesAndRecordsAreRefused() throws Exception {
        // A missing path fails to open. A plain text file opens but fails to parse. Each case has
        // its own code.
        assertEquals(StandardErrorCodes.SE_OPEN_FILE, sdk.readFromNistFile("/nonexistent/x.nist", new T5NistType()));
        File junk = tmp.newFile();
        Files.write(junk.toPath(), "not a NIST file".getBytes());
        assertEquals(StandardErrorCodes.SE_READ_FILE, sdk.readFromNistFile(junk.getPath(), new T5NistType()));
        T5NistType t = new T5NistType();
        t.t1.FileContent = "1;1:4;0";
        t.t4.add(new Type4(0));
        // Type4(0) carries no image data, so saving it is refused with SE_NULL_IMAGE.
        assertEquals(StandardErrorCodes.SE_NULL_IMAGE, sdk.saveToNistFile(junk.getPath(), t));
    }

    @Test
    public void t5NistConvertsAndReadsWsqDimensions() throws Exception {
        T5Nist nist = new T5Nist();
        assertFalse(nist.getLibraryVersion().isEmpty());
        byte[] raw = Prints.print(64, 48, 9);
        Integer w = new Integer(0), h = new Integer(0);
        // A 64 × 48 raw image converted to WSQ must report width 64 and height 48 through the
        // Integer boxes.
        assertEquals(0, nist.getWsqDims(nist.convertRaw2Wsq(raw, 64, 48), w, h));
        assertEquals(64, (int) w);
        assertEquals(48, (int) h);
        // Three bytes are not a WSQ stream, so the dimensions cannot be read.
        assertEquals(StandardErrorCodes.SE_WSQ_ERR, nist.getWsqDims(new byte[] {1, 2, 3}, w, h));
        // The PNG converter must also keep the 48-row height.
        assertEquals(48, ImageIO.read(new ByteArrayInputStream(nist.convertRaw2Png(raw, 64, 48))).getHeight());
        // the library is bound to this sandbox's loader, so a T5Nist from another loader cannot load it
        Object other = Class.forName(T5Nist.class.getName(), true, ClassLoader.getSystemClassLoader()).getConstructor().newInstance();
        // Reflection is needed because this object's class comes from another loader and cannot be
        // cast to the test's T5Nist.
        assertEquals("T5NistLibrary not loaded", other.getClass().getMethod("getLibraryVersion").invoke(other));
    }
}
