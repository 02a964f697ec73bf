/*
 * Lists the int codes used to name a body position, running from 0 to 86 with gaps. They are plain
 * constants rather than an enum, so any int is accepted wherever one is expected and nothing here
 * checks that a value is one of them. A switch or lookup built on these codes must therefore
 * handle values that have no constant at all.
 */
package ai.tech5.sdk.abis.finger;

public class Fingers {
    /**
     * Zero is also the value that the default constructors of ImageData (m_fingerPos), RawImage
     * (m_finger) and CandidatesString (finger) leave in their position fields, so an unset
     * position reads as this code.
     */
    public static final int POS_CODE_U_FINGER = 0;
    /**
     * POS_CODE_R_THUMB to POS_CODE_R_LITTLE_F take 1 to 5, and the matching L_ codes take 6 to 10,
     * so each L_ code equals its R_ counterpart plus 5: R_RING_F is 4 and L_RING_F is 9.
     */
    public static final int POS_CODE_R_THUMB = 1;
    public static final int POS_CODE_R_INDEX_F = 2;
    public static final int POS_CODE_R_MIDDLE_F = 3;
    public static final int POS_CODE_R_RING_F = 4;
    public static final int POS_CODE_R_LITTLE_F = 5;
    public static final int POS_CODE_L_THUMB = 6;
    public static final int POS_CODE_L_INDEX_F = 7;
    public static final int POS_CODE_L_MIDDLE_F = 8;
    public static final int POS_CODE_L_RING_F = 9;
    public static final int POS_CODE_L_LITTLE_F = 10;
    /**
     * Codes 11 to 15 name multi-digit groups and follow the single fingers directly, before the
     * extra-digit codes 16 and 17.
     */
    public static final int POS_CODE_PL_R_THUMB = 11;
    public static final int POS_CODE_PL_L_THUMB = 12;
    public static final int POS_CODE_PL_R_4F = 13;
    public static final int POS_CODE_PL_L_4F = 14;
    public static final int POS_CODE_L_AND_R_THUMBS = 15;
    public static final int POS_CODE_R_EXTRA_DIGIT = 16;
    public static final int POS_CODE_L_EXTRA_DIGIT = 17;
    public static final int POS_CODE_U_FR = 18;
    public static final int POS_CODE_EJI_OR_TIP = 19;
    public static final int POS_CODE_U_PALM = 20;
    public static final int POS_CODE_R_FULL_PALM = 21;
    public static final int POS_CODE_R_WR_PALM = 22;
    public static final int POS_CODE_L_FULL_PALM = 23;
    public static final int POS_CODE_L_WR_PALM = 24;
    public static final int POS_CODE_R_LOWER_PALM = 25;
    public static final int POS_CODE_R_UPPER_PALM = 26;
    public static final int POS_CODE_L_LOWER_PALM = 27;
    public static final int POS_CODE_L_UPPER_PALM = 28;
    public static final int POS_CODE_R_OTHER = 29;
    public static final int POS_CODE_L_OTHER = 30;
    public static final int POS_CODE_R_INTERDIGITAL = 31;
    public static final int POS_CODE_R_THENAR = 32;
    public static final int POS_CODE_R_HYPOTHENAR = 33;
    public static final int POS_CODE_L_INTERDIGITAL = 34;
    public static final int POS_CODE_L_THENAR = 35;
    public static final int POS_CODE_L_HYPOTHENAR = 36;
    public static final int POS_CODE_R_GRASP = 37;
    public static final int POS_CODE_L_GRASP = 38;
    /**
     * No constant has the value 39, so the numbering jumps from 38 to 40 here.
     */
    public static final int POS_CODE_R_INDEX_MIDDLE = 40;
    public static final int POS_CODE_R_MIDDLE_RING = 41;
    public static final int POS_CODE_R_RING_LITTLE = 42;
    public static final int POS_CODE_L_INDEX_MIDDLE = 43;
    public static final int POS_CODE_L_MIDDLE_RING = 44;
    public static final int POS_CODE_L_RING_LITTLE = 45;
    public static final int POS_CODE_R_INDEX_L_INDEX = 46;
    public static final int POS_CODE_R_INDEX_MIDDLE_RING = 47;
    public static final int POS_CODE_R_MIDDLE_RING_LITTLE = 48;
    public static final int POS_CODE_L_INDEX_MIDDLE_RING = 49;
    public static final int POS_CODE_L_MIDDLE_RING_LITTLE = 50;
    /**
     * After 54 the codes jump to 60, leaving 55 to 59 without a constant.
     */
    public static final int POS_CODE_FT_PL_R_4F_NO_THUMB = 51;
    public static final int POS_CODE_FT_PL_L_4F_NO_THUMB = 52;
    public static final int POS_CODE_FT_PL_R_4F_AND_THUMB = 53;
    public static final int POS_CODE_FT_PL_L_4F_AND_THUMB = 54;
    /**
     * Codes 60 to 79 cover soles, toes and foot areas. The toes repeat the offset-5 pattern:
     * R_BIG_TOE is 64 and L_BIG_TOE is 69.
     */
    public static final int POS_CODE_U_SOLE = 60;
    public static final int POS_CODE_SOLE_R_FOOT = 61;
    public static final int POS_CODE_SOLE_L_FOOT = 62;
    public static final int POS_CODE_U_TOE = 63;
    public static final int POS_CODE_R_BIG_TOE = 64;
    public static final int POS_CODE_R_SECOND_TOE = 65;
    public static final int POS_CODE_R_MIDDLE_TOE = 66;
    public static final int POS_CODE_R_FOURTH_TOE = 67;
    public static final int POS_CODE_R_LITTLE_TOE = 68;
    public static final int POS_CODE_L_BIG_TOE = 69;
    public static final int POS_CODE_L_SECOND_TOE = 70;
    public static final int POS_CODE_L_MIDDLE_TOE = 71;
    public static final int POS_CODE_L_FOURTH_TOE = 72;
    public static final int POS_CODE_L_LITTLE_TOE = 73;
    public static final int POS_CODE_FRONT_BALL_OF_R_FOOT = 74;
    public static final int POS_CODE_BACK_HEEL_OF_R_FOOT = 75;
    public static final int POS_CODE_FRONT_BALL_OF_L_FOOT = 76;
    public static final int POS_CODE_BACK_HEEL_OF_L_FOOT = 77;
    public static final int POS_CODE_R_MIDDLE_OF_FOOT = 78;
    public static final int POS_CODE_L_MIDDLE_OF_FOOT = 79;
    /**
     * Code 80 has no constant. From 81 to 86 each R_ code is odd and its L_ partner is the next
     * even number.
     */
    public static final int POS_CODE_R_CARPAL_DELTA_AREA = 81;
    public static final int POS_CODE_L_CARPAL_DELTA_AREA = 82;
    public static final int POS_CODE_R_FULL_PALM_INC_WR = 83;
    public static final int POS_CODE_L_FULL_PALM_INC_WR = 84;
    public static final int POS_CODE_R_WRIST_BRACELET = 85;
    public static final int POS_CODE_L_WRIST_BRACELET = 86;


}
