/*
 * Builds a NIST biometric transaction in memory from demographic text, raw finger images and JPEG
 * face images, and turns it into file bytes through a native library. saveT5toNistFile drives the
 * flow. It fills the Type 2, 4, 10 and 14 records in that order, passing one shared image
 * designation counter through each builder. It builds the Type 1 header last, because its content
 * field lists every record already made. The native writer saves to a temporary file, which is
 * read back into a byte array and then deleted.
 */
package ai.tech5.sdk.abis.T5AirSnap.NIST;

import ai.tech5.sdk.abis.T5AirSnap.SgmRectImage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;


import java.io.File;
import java.io.FileInputStream;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;

public class T5Nist {
    /**
     * Set only when loadLibrary returns normally; after an exception or link error the constructor
     * just prints the message and this stays false, so the version, read, save and dimension
     * wrappers return a message or -1 instead of calling native code.
     */
    boolean isLoaded = false;
    public T5Nist() {
        try {
            System.loadLibrary("T5NistLibrary");
            isLoaded = true;
        } catch(Exception | UnsatisfiedLinkError e){
         System.out.println(e.getMessage());}
    }
    public String getLibraryVersion()
    {
        return  (isLoaded) ? getVersion() : "T5NistLibrary not loaded";
    }
    private native String getVersion();

    public int readFromFile(String filename, T5NistType nistType)
    {
        return (isLoaded) ? readNistFile(filename, nistType) : -1;
    }
    private native int readNistFile(String filename, T5NistType nistType);

    public int saveToFile(String filename, T5NistType nistType)
    {
        // Returns the native status, or -1 when the library is not loaded; saveT5toNistFile treats
        // only 0 as success.
        return (isLoaded) ? saveToNistFile(filename, nistType) : -1;
    }
    private native int saveToNistFile(String filename, T5NistType nistType);

        public int getWsqDims(byte[] theImage, Integer Width, Integer Height)
    {
        return (isLoaded) ? getWsqDimensions(theImage, Width, Height) : -1;
    }
    private native int getWsqDimensions(byte [] theImage, Integer Width, Integer Height);

    /**
     * Returns the encoded transaction bytes, or null when any step throws or the native save
     * returns non-zero. Only demographicsInfo[0] is used, and a null or empty array throws inside
     * the try and so yields null. fingers and faces may be null, which leaves those record lists
     * empty.
     */
    public byte[] saveT5toNistFile(String[] demographicsInfo, ArrayList<SgmRectImage> fingers, ArrayList<byte[]> faces)
    {
        byte[] retVal = null;
        File temp_file = null;
        // A one-element array lets every builder advance the same image designation counter, so
        // each builder continues numbering where the previous one stopped.
        Integer [] IDC = new Integer[1];
        // Always true here, so Type 1 gets the INT-I domain and Type 2 gets the Interpol field
        // layout.
        boolean is_interpol = true;

        try {

            IDC[0] = new Integer(0);
            T5NistType m_nistType = new T5NistType();
            // Type 2 is built first and takes IDC 0. Example: one demographic entry, two usable
            // fingers and one face give Type 2 IDC 0, Type 4 IDC 1 and 2, Type 10 IDC 3, and Type
            // 14 IDC 4 and 5.
            m_nistType.t2 = buildRecord2(demographicsInfo[0], IDC, is_interpol);

            if(fingers != null)
                m_nistType.t4 = buildRecord4(fingers, IDC);
            if(faces != null)
                m_nistType.t10 = buildRecord10(faces, IDC);

            // The same finger images produce both the Type 4 (WSQ) and the Type 14 (PNG) records;
            // Type 14 comes after the faces, so IDCs run in type order 2, 4, 10, 14.
            if(fingers != null)
                m_nistType.t14 = buildRecord14(fingers, IDC);

            // Must run after all other builders, because it reads their list sizes to fill the
            // file content field.
            m_nistType.t1 = buildRecord1(m_nistType, is_interpol);

            // The native writer takes a path, so the transaction goes through a temporary file
            // that the finally block deletes.
            temp_file = File.createTempFile("temp", ".nist");
            String tempName = temp_file.getAbsolutePath();
            int res = saveToFile(tempName, m_nistType);
            if(res == 0)
            {
                File m_file = new File(tempName);
                if(m_file.exists())
                {
                    // The buffer is sized to the file length and filled by a single read.
                    retVal = new byte[(int) m_file.length()];
                    FileInputStream fOut = new FileInputStream(m_file);
                    fOut.read(retVal);
                    fOut.close();
                }
            }

            m_nistType = null;
        }
        catch (Exception ex)
        {
            // RuntimeExceptions rethrown by the Type 4, 10 and 14 builders end up here too, so the
            // caller only ever sees a null return.
            System.out.println(ex.getMessage());}
        finally
        {
            // Runs on both success and failure, so no temporary file remains once one was created.
            if(temp_file != null)
                temp_file.delete();
        }

        return  retVal;
    }

    /**
     * Fills the Type 1 header from fixed values, the current date and time, and the record counts
     * in m_typeFull. On an exception it prints the message and returns the header as far as it was
     * filled.
     */
    private Type1 buildRecord1(T5NistType m_typeFull, boolean is_interpol)
    {
        Type1 m_type = null;

        try {
            m_type = new Type1();
            m_type.LogicalRecordLength = "";
            m_type.VersionNumber = "500";
            m_type.FileContent = "";
            m_type.TypeOfTransaction = "APC";        // APC APP
            // YYYYMMDD
            LocalDate date = LocalDate.now();
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyyMMdd");
            String text = date.format(formatter);
            m_type.DateOfTransaction = text;
            m_type.Priority = "9";
            m_type.DestinationAgencyIdentifier = "XXX";
            m_type.OriginatingAgencyIdentifier = "Tech5";
            // YYYYMMDDhhmmss
            text = ZonedDateTime.now(ZoneOffset.UTC).format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
            // text now holds the UTC timestamp and is reused below for GMT, so the control number
            // and 1.014 share the same second; DateOfTransaction uses the local date, which can
            // differ from the UTC day.
            m_type.TransactionControlNumber = "Tech5"+text;
            m_type.TransactionControlResponse = m_type.TransactionControlNumber;
            m_type.NativeScanningResolution = "19.69";        // pixels per cm
            m_type.NominalTransmittingResolution = "19.69"; // pixels per cm
            // The flag chooses between the INT-I and NORAM domains, both at version 500.
            if (is_interpol)
                m_type.DomainName = "INT-I;500";
            else
                m_type.DomainName = "NORAM;500";

            m_type.GMT = text+"Z";
            m_type.DirectoryOfCharacterSets = "003;UTF-8;en_US.UTF-8";
            m_type.ApplicationPofileSpecification = "";
            m_type.AgensyNames = "";
            m_type.GeographicNameSet = "";
            // The file content starts with the Type 1 entry "1;", followed later by the total
            // count of the other records.
            String fcFirst = "1;";
            String fcLast = "";

            // itemCount is both the running index written after each record type, starting at 0,
            // and the final total.
            Integer itemCount = new Integer(0);
            int i;
            // The loops follow type order 2, 4, 7, 8, 10, 13, 14, 15. saveT5toNistFile leaves 7,
            // 8, 13 and 15 empty and assigns IDCs in the order 2, 4, 10, 14, so each index written
            // here equals that record's IDC.
            for(i = 0; i < m_typeFull.t2.size(); i++)
            {
                fcLast += "2;"+itemCount.toString()+":";
                itemCount++;
            }
            for(i = 0; i < m_typeFull.t4.size(); i++)
            {
                fcLast += "4;"+itemCount.toString()+":";
                itemCount++;
            }
            for(i = 0; i < m_typeFull.t7.size(); i++)
            {
                fcLast += "7;"+itemCount.toString()+":";
                itemCount++;
            }
            for(i = 0; i < m_typeFull.t8.size(); i++)
            {
                fcLast += "8;"+itemCount.toString()+":";
                itemCount++;
            }
            for(i = 0; i < m_typeFull.t10.size(); i++)
            {
                fcLast += "10;"+itemCount.toString()+":";
                itemCount++;
            }
            for(i = 0; i < m_typeFull.t13.size(); i++)
            {
                fcLast += "13;"+itemCount.toString()+":";
                itemCount++;
            }
            for(i = 0; i < m_typeFull.t14.size(); i++)
            {
                fcLast += "14;"+itemCount.toString()+":";
                itemCount++;
            }
            for(i = 0; i < m_typeFull.t15.size(); i++)
            {
                fcLast += "15;"+itemCount.toString()+":";
                itemCount++;
            }

            // Example: one Type 2, two Type 4, one Type 10 and two Type 14 records give
            // "1;6:2;0:4;1:4;2:10;3:14;4:14;5:", where every entry, the last included, ends with a
            // colon.
            fcFirst += itemCount.toString()+":";
            m_type.FileContent = fcFirst+fcLast;
        } catch(Exception ex) {  System.out.println(ex.getMessage()); }

        return m_type;
    }

    /**
     * Builds the single Type 2 demographic record, whose field numbers depend on is_interpol, and
     * advances IDC by one. On an exception it prints the message and returns the list as far as it
     * was built.
     */
    private ArrayList<Type2> buildRecord2(String m_userName, Integer [] IDC, boolean is_interpol) {
        ArrayList<Type2> m_typeList = null;
        // Fixed at one record, so IDC moves by exactly one.
        int entries_count = 1;

        try {
            m_typeList = new ArrayList<Type2>(entries_count);

            for (int i = 0; i < entries_count; i++) {
                Type2 m_type = new Type2();

                Integer key;
                String value;
                // 001 Logical Record Length
                key = 1;
                value = "";
                m_type.field.put(key, value);
                // 002 Image Designation Character
                key = 2;
                // Takes the shared counter's current value, which is 0 when saveT5toNistFile calls
                // this first.
                value = IDC [0].toString();
                m_type.field.put(key, value);
                // -----------------------------------------------------------
                LocalDate date = LocalDate.now();
                DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyyMMdd");
                String currDate = date.format(formatter);

                // The Interpol layout writes fields 3, 4, 30 and 19, with the user name in 30; the
                // other layout writes only 18 (user name) and 38 (date).
                if (is_interpol) {
                    // 003 Interpol Standard Version
                    key = 3;
                    value = "0503";
                    m_type.field.put(key, value);
                    // 004 Card Creation Date
                    key = 4;
                    value = currDate;
                    m_type.field.put(key, value);
                    // 030 Local Record Field
                    key = 30;
                    value = m_userName;
                    m_type.field.put(key, value);
                    // 019 Date of Last Update
                    key = 19;
                    value = currDate;
                    m_type.field.put(key, value);
                } else {
                    // 018 User Name
                    key = 18;
                    value = m_userName;
                    m_type.field.put(key, value);
                    // 038 Date of last Update
                    key = 38;
                    value = currDate;
                    m_type.field.put(key, value);
                }

                m_typeList.add(m_type);
                // Incremented after the record, so the first record of the next builder gets the
                // next IDC.
                IDC [0]++;
            }
        } catch(Exception e) {  System.out.println(e.getMessage()); }

        return m_typeList;
    }

    /**
     * Turns each usable finger image into a Type 4 record holding a WSQ-compressed copy of the raw
     * pixels. Any exception is printed and rethrown as a RuntimeException, which aborts the whole
     * save.
     */
    private ArrayList<Type4> buildRecord4(ArrayList<SgmRectImage> rects, Integer [] IDC)
    {
        ArrayList<Type4> m_typeList = null;

        Integer width = new Integer(0);
        Integer height = new Integer(0);
        // Fixed codes written to 4.005, 4.003 and 4.008 for every record.
        Integer resolution = new Integer(1);
        Integer impressType = new Integer(1);
        Integer compressAlgo = new Integer(1);
        Integer fingerPos = new Integer(0);

        try {
            int fingersCount = rects.size();

            m_typeList = new ArrayList<Type4>(fingersCount);

            for(int i = 0; i < fingersCount; i++)
            {
                SgmRectImage rect = rects.get(i);
                // A skipped entry gets no record and uses no IDC, so the IDCs stay consecutive.
                if(rect.image == null || rect.width == 0 || rect.height == 0)
                    continue;

                // 1. Finger Position 4.004 FINGER POSITION / PALM POSITION FIELD
                // "06 17 05 13 14" for left fingers  "16 07 03 11 12" for right fingers
                // for combined slap
                // "02" - right four fingers taken simultaneously	"03" - left four fingers taken simultaneously	"04" - right & left thumbs taken simultaneously
                fingerPos = rect.pos;
                // 2. Image     // 4.010 COMPRESSED IMAGE DATA FIELD
                byte[] wsqImage = convertRaw2Wsq(rect.image, rect.width, rect.height);
                // The record is sized to the WSQ output, and the WSQ bytes are copied into its own
                // buffer.
                Type4 m_type = new Type4(wsqImage.length);
                System.arraycopy(wsqImage, 0, m_type.TheImage, 0, wsqImage.length);
                width = rect.width;
                // Dimensions come from the raw rect, not from the WSQ data. FingerPosition below
                // is the position number followed by "fffff": pos 13 gives "13fffff", and because
                // Integer.toString adds no leading zero, pos 2 gives "2fffff".
                height = rect.height;

                // 4.001 LOGICAL RECORD LENGTH FIELD
                m_type.LogicalRecordLength = "";        // it will be calculated by function
                // 4.002 IMAGE DESIGNATION CHARACTER 2 digits - the unique number of the print within the record
                m_type.ImageDesignationCharacter = IDC [0].toString();
                // 4.003 IMPRESSION TYPE FIELD 0 -live scanned, 1- non-live scanned ink, 2 - latent
                m_type.ImpressionType = impressType.toString();
                // 4.004 FINGER POSITION / PALM POSITION
                m_type.FingerPosition = fingerPos.toString()+"fffff";
                // 4.005 IMAGE SCANNING RESOLUTION
                m_type.ImageScanningResolution = resolution.toString();
                // 4.006 HORIZONTAL LINE LENGTH
                m_type.HorizontalLineLength = width.toString();
                // 4.007 VERTICAL LINE LENGTH
                m_type.VerticalLineLength = height.toString();
                // 4.008 GRAY SCALE COMPRESSION ALGORITHM
                m_type.GrayScaleCompressionAlgorithm = compressAlgo.toString();
                // -----------------------------------------------------------

                IDC [0]++;
                m_typeList.add(m_type);
            }
        }
        catch(Exception ex)
        {

            System.out.println(ex.getMessage());
            throw new RuntimeException(ex);}

        return m_typeList;
    }

    /**
     * Wraps each face byte array as a Type 10 record, copying the bytes unchanged and reading
     * width and height by decoding them as an Android bitmap. Any exception, including the
     * no-faces case, is printed and rethrown as a RuntimeException.
     */
    private ArrayList<Type10> buildRecord10(ArrayList<byte[]> faces, Integer [] IDC)
    {
        Integer width = new Integer(0);
        Integer height = new Integer(0);

        String impressType = "FACE";
        ArrayList<Type10> m_typeList = null;
        String compressAlgo = "JPEGB";
        String colorSpace = "YCC";

        LocalDate date = LocalDate.now();
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyyMMdd");
        String currDate = date.format(formatter);

        try{
            if(faces == null)
                throw new Exception("no faces");

            int facesCount = faces.size();

            m_typeList = new ArrayList<Type10>(facesCount);

            for(int i = 0; i < facesCount; i++)
            {
                byte[] face = faces.get(i);
                // A null element throws here and aborts the save.
                Type10 m_type = new Type10(face.length);
                System.arraycopy(face, 0, m_type.bodyPartImage, 0, face.length);
                // 10.001 LOGICAL RECORD LENGTH FIELD
                m_type.LogicalRecordLength = "";
                // 10.002 IMAGE DESIGNATION CHARACTER field
                m_type.ImageDesignationCharacter = IDC [0].toString();
                // 10.003 IMAGE TYPE field FACE
                m_type.ImageType = impressType;
                // 10.004 SOURCE AGENCY / ORI Agency or organization originating the record
                m_type.SourceAgency_ORI = "Tech5";
                // 10.005 PHOTO DATE
                m_type.PhotoDate = currDate;
                // Decoding is used only to measure the image; decodeByteArray returns null for
                // bytes it cannot decode, so the next line then throws and the save is aborted.
                Bitmap jpgImage = BitmapFactory.decodeByteArray(face, 0, face.length);
                width = jpgImage.getWidth();
                height = jpgImage.getHeight();

                // 10.006 HORIZONTAL LINE LENGTH
                m_type.HorizontalLineLength = width.toString();
                // 10.007 VERTICAL LINE LENGTH
                m_type.VerticalLineLength = height.toString();
                // 10.008 SCALE UNITS
                m_type.ScaleUnits = "1";
                // 10.009 HORIZONTAL PIXEL SCALE
                m_type.HorizontalPixelScale = "500";
                // 10.010 VERTICAL PIXEL SCALE
                m_type.VerticalPixelScale = "500";
                // 10.011 COMPRESSION ALGORITHM ( JPEGB - JPEG Baseline Compression)
                m_type.CompressionAlgorithm = compressAlgo;
                // 10.012 COLORSPACE ( USE YCC for JPEG )
                m_type.Colorspace = colorSpace;
                // -----------------------------------------------------------
                m_type.fields.put(20, "F");

                IDC [0]++;
                m_typeList.add(m_type);
            }

        }
        catch(Exception ex) {

            System.out.println(ex.getMessage());
            throw new RuntimeException(ex);}

        return m_typeList;
    }

    /**
     * Builds one Type 14 record per usable finger image, with PNG data from the same raw pixels as
     * Type 4 and the same skip rule; failures are rethrown as RuntimeException.
     */
    private ArrayList<Type14> buildRecord14(ArrayList<SgmRectImage> rects, Integer [] IDC)
    {
        Integer width = new Integer(0);
        Integer height = new Integer(0);
        // Written to 14.003 for every record.
        Integer impressType = new Integer(3);
        ArrayList<Type14> m_typeList = null;
        String compressAlgo = "PNG";

        Integer fingPos = 0;

        LocalDate date = LocalDate.now();
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyyMMdd");
        String currDate = date.format(formatter);

        try{
            int fingersCount = rects.size();

            m_typeList = new ArrayList<Type14>(fingersCount);

            for(int i = 0; i < fingersCount; i++)
            {
                SgmRectImage rect = rects.get(i);
                // Same skip rule as Type 4, so an image that is skipped there is also skipped
                // here.
                if(rect.width == 0 || rect.height == 0 || rect.image == null)
                    continue;

                // FingerPosition here is the bare position number, without the "fffff" suffix used
                // in Type 4.
                fingPos = rect.pos;
                width = rect.width;
                height = rect.height;
                // Encoded at PNG compression level 1 through the public wrapper.
                byte[] pngImage = convertRaw2Png(rect.image, width, height);
                Type14 m_type = new Type14(pngImage.length);
                System.arraycopy(pngImage, 0, m_type.tenprintImage, 0, pngImage.length);
                // 14.001 LOGICAL RECORD LENGTH FIELD - (calculated later)
                m_type.LogicalRecordLength = "";
                // 14.002 IMAGE DESIGNATION CHARACTER Uniquely identifies the image within the record
                m_type.ImageDesignationCharacter = IDC [0].toString();
                // 14.003 IMPRESSION TYPE field 7 - Rolled Impression / 8 - Plain Impression
                m_type.ImpressionType = impressType.toString();
                // 14.004 SOURCE AGENCY / ORI Agency or organization originating the record
                m_type.SourceAgency_ORI = "Tech5";
                // 14.005 TENPRINT CAPTURE DATE  yyyyMMdd
                m_type.TenprintCaptureDate = currDate;
                // 14.011 COMPRESSION ALGORITHM ( PNG - PNG Compression) or WSQ20 - WSQ Compression
                m_type.CompressionAlgorithm = compressAlgo;

                // 14.006 HORIZONTAL LINE LENGTH
                m_type.HorizontalLineLength = width.toString();
                // 14.007 VERTICAL LINE LENGTH
                m_type.VerticalLineLength = height.toString();
                // 14.008 SCALE UNITS
                m_type.ScaleUnits = "1";
                // 14.009 HORIZONTAL PIXEL SCALE
                m_type.HorizontalPixelScale = "500";
                // 14.010 VERTICAL PIXEL SCALE
                m_type.VerticalPixelScale = "500";
                // 14.012 BITS PER PIXEL
                m_type.BitsPerPixel = "8";
                // 14.013 FINGER POSITION 02 - right four fingers taken simultaneously	03 - left four fingers taken simultaneously	04 - right & left thumbs taken simultaneously
                m_type.FingerPosition = fingPos.toString();

                // 20	COMMENT           Comment as a raw ascii text
                m_type.fields.put(20, "This is a comment");


                IDC [0]++;
                m_typeList.add(m_type);
            }

        }
        catch(Exception ex) {

            System.out.println(ex.getMessage());
            throw new RuntimeException(ex); }

        return m_typeList;
    }

    /**
     * Public wrapper that fixes the compression ratio at 10 for the static native WSQ encoder.
     */
    public byte[] convertRaw2Wsq(byte[] rawImage, int width, int height) {
        float compressRatio = 10;
        return convertRaw2Wsq(rawImage, width, height, compressRatio);
    }

    private static native byte[] convertRaw2Wsq(byte[] rawImage, int width, int height, float compressRatio);

    /**
     * Public wrapper that fixes the compression level at 1 for the static native PNG encoder.
     */
    public byte[] convertRaw2Png(byte[] rawImage, int width, int height) {
        byte compressionLevel = 1;
        return convertRaw2Png(rawImage, width, height, compressionLevel);
    }

    private static native byte[] convertRaw2Png(byte[] rawImage, int width, int height, byte compressionLevel);
}
