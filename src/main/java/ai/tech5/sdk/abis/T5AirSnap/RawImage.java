package ai.tech5.sdk.abis.T5AirSnap;

/*
The image received as a result of capture process
*/
public class RawImage {
    public int m_finger; ///< SDK flat encoding finger  
    public int m_width; ///< Image width, pixels
    public int m_height; ///< Image height, pixels
    public byte[] m_image; ///< Image data (8 bits per pixel)
    public short m_ppi; ///< Image resolution, pixels per inch
    public int m_impression_type; ///< Impression type

    /**
     * Default constructor.
     * Sets all fields to their defaults, impression type to IMP_TYPE_UNKNOWN.
     */
    public RawImage() {
       this.m_finger = 0;
       this.m_width = 0;
       this.m_height = 0;
       this.m_image = null;
       this.m_ppi = 0;
       this.m_impression_type = ImpressionType.IMP_TYPE_UNKNOWN;
    };
    /**
     * User constructor.
     * \param[in] fingerPosition - SDK flat encoding finger
     * \param[in] width - image width, pixels
     * \param[in] height - image height, pixels
     * \param[in] image - image data (8 bits per pixel)
     * \param[in] ppi - image resolution, pixels per inch
     */
    public RawImage(int fingerPosition, int width, int height, byte[] image, short ppi) {
       this.m_finger = fingerPosition;
       this.m_width = width;
       this.m_height = height;
       this.m_ppi = ppi;
       this.m_impression_type = ImpressionType.IMP_TYPE_UNKNOWN;
 
       this.m_image = new byte[this.m_width * this.m_height];
       System.arraycopy(image, 0, this.m_image, 0, Math.min(image.length, this.m_image.length));
    };
    /**
      *  Copy constructor
      *  \param[in] rawImage - copying structure
      */
    public RawImage(RawImage rawImage) {
       this.m_finger = rawImage.m_finger;
       this.m_width = rawImage.m_width;
       this.m_height = rawImage.m_height;
       this.m_impression_type = rawImage.m_impression_type;
       this.m_ppi = rawImage.m_ppi;
       if (rawImage.m_image != null) {
          this.m_image = new byte[rawImage.m_image.length];
          System.arraycopy(rawImage.m_image, 0, this.m_image, 0, rawImage.m_image.length);
       }
    };
};
