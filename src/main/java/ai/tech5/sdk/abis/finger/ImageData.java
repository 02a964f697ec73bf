/*
 * Carries one encoded image with its format code, resolution and position and impression codes. A
 * new instance holds no bytes until m_image is assigned.
 */
package ai.tech5.sdk.abis.finger;

/**
 * Class ImageData
 */
public class ImageData {

    public int     m_type;

    public byte    m_image[];

    public short   m_ppi;


    public int     m_fingerPos;


    public int     m_impression_type;


    public ImageData()
    {
        // ImageTypes.UNDEFINED_IMAGE is 0, so every field starts at zero or null.
        m_type = ImageTypes.UNDEFINED_IMAGE;
        m_image = null;
        m_ppi = 0;
        m_fingerPos = 0;
        m_impression_type = 0;
    }

}
