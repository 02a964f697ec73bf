/*
 * Holds demographic and classification-error data about a person, with an 8-byte reserved block.
 * Both constructors leave m_reserved as a new 8-byte array, so it is never null and never shared
 * between instances.
 */
package ai.tech5.sdk.abis.finger;

/**
 * Class PersonalData
 */
public class PersonalData {

    /**
     * Sex
     */
    public byte    m_sex;


    /**
     * Year of birth
     */
    public short   m_birthYear;


    /**
     * Range (0-4) of mistakes in classification of image of left four-finger slap
     *      0 - no errors
     */
    public byte    m_leftSlapError;


    /**
     * Range (0-4) of mistakes in classification of image of right four-finger slap
     */
    public byte    m_rightSlapError;


    /**
     * Range (0-4) of mistakes in classification of thumbs
     */
    public byte    m_thumbsError;


    /**
     * Code of region of standardized personality data
     */
    public short   m_region;


    /**
     * This field has package access only, so code outside this package cannot read or replace the
     * block.
     */
    byte[]  m_reserved;


    /**
     * Constructor by default
     */
    public PersonalData() {
        // Delegates to clear, which sets every field, including allocating m_reserved.
        clear();
    }

    /**
     * Clear function
     */
    private void clear() {

        // SEX_X is 0, the same value the byte field would hold by default.
        m_sex              = Sex.SEX_X;
        m_birthYear        = 0;
        m_leftSlapError    = 0;
        m_rightSlapError   = 0;
        m_thumbsError      = 0;
        m_region           = 0;
        m_reserved = new byte[8];
    }

    /**
     * Creates a copy of the specified entity.
     *
     * @param  other  object to copy
     */
    public PersonalData(PersonalData other)
    {
        // A null other throws a NullPointerException here, before any field is copied.
        m_sex = other.m_sex;
        m_birthYear = other.m_birthYear;
        m_leftSlapError = other.m_leftSlapError;
        m_rightSlapError = other.m_rightSlapError;
        m_thumbsError = other.m_thumbsError;
        m_region = other.m_region;

        // A new array is allocated so that changes to the copy's reserved bytes never reach the
        // source.
        m_reserved = new byte[8];
        if( other.m_reserved != null )
        {
            // Exactly 8 bytes are copied. A source array shorter than 8 makes arraycopy throw, and
            // bytes past index 7 are ignored.
            System.arraycopy(other.m_reserved, 0, m_reserved, 0, 8);
        }
    }

}
