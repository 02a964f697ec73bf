/*
 * Holds uncompressed pixel data with its size, resolution, position code and impression type. The
 * copy constructor duplicates the pixel array, and the sized constructor allocates a width ×
 * height buffer and copies the caller's bytes into it.
 */
package ai.tech5.sdk.abis.finger;

/**
 * Class RawImage
 */
public class RawImage {

    public int     m_finger;


    public int     m_width;


    public int     m_height;


    public byte[]  m_image;


    public short   m_ppi;


    public int   m_impression_type;


    public RawImage()
    {
        m_finger = 0;
        m_width = 0;
        m_height = 0;
        m_image = null;
        m_ppi = 0;
        // Defaults to IMP_TYPE_UNKNOWN (29) rather than 0, because 0 is itself a real code,
        // IMP_TYPE_FP_LS_PL.
        m_impression_type = ImpressionType.IMP_TYPE_UNKNOWN;
    }

    public RawImage(RawImage another)
    {
        m_finger = another.m_finger;
        m_width = another.m_width;
        m_height = another.m_height;
        m_impression_type = another.m_impression_type;
        // Scalar fields are copied first. m_image stays null when the source has no pixels.
        m_ppi = another.m_ppi;

        // a default-constructed image has no pixel data to copy
        if (another.m_image != null) {
            // A new array is allocated, so the copy and the source never share pixel data.
            m_image = new byte[another.m_image.length];

            System.arraycopy(another.m_image, 0, m_image, 0, another.m_image.length);
        }

    }


    /**
     * Like the default constructor, this one sets m_impression_type to IMP_TYPE_UNKNOWN.
     */
    public RawImage(int finger, int width, int height, byte im[], short ppi)
    {
        m_finger = finger;
        m_width = width;
        m_height = height;
        m_ppi = ppi;
        m_impression_type = ImpressionType.IMP_TYPE_UNKNOWN;
        // The buffer size comes from width × height: 640 × 480 gives 307200 bytes. Only that many
        // bytes of a longer im are copied, and a shorter one leaves the tail zero.
        m_image = new byte[m_width * m_height];
        System.arraycopy(im, 0, m_image, 0, Math.min(im.length, m_image.length));

    }

}
