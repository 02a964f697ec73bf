/*
 * Holds integer codes for image impression types, grouped into numeric ranges by the prefix after
 * IMP_TYPE_. Fingerprint codes occupy 0–8, 20–27 and 40–41, palm codes 10–15, plantar codes 30–35,
 * and the U_FR group 36–39. Two catch-all codes, 28 and 29, sit between these ranges.
 */
package ai.tech5.sdk.abis.T5AirSnap;

/**
 * The type of image impression
 */
public class ImpressionType {
    /**
     * The first fingerprint group runs from 0 to 8, and 9 has no constant, so the next group
     * starts at 10.
     */
    public static final int IMP_TYPE_FP_LS_PL = 0;
    public static final int IMP_TYPE_FP_LS_RD = 1;
    public static final int IMP_TYPE_FP_NON_LS_PL = 2;
    public static final int IMP_TYPE_FP_NON_LS_RD = 3;
    public static final int IMP_TYPE_FP_LT_IMP = 4;
    public static final int IMP_TYPE_FP_LT_TRACING = 5;
    public static final int IMP_TYPE_FP_LT_PHOTO = 6;
    public static final int IMP_TYPE_FP_LT_LIFT = 7;
    public static final int IMP_TYPE_FP_LS_V_SWIPE = 8;
    
    /**
     * Palm codes run from 10 to 15, and 16 through 19 are unassigned.
     */
    public static final int IMP_TYPE_PALM_LS = 10;
    public static final int IMP_TYPE_PALM_NON_LS = 11;
    public static final int IMP_TYPE_PALM_LT_IMP = 12;
    public static final int IMP_TYPE_PALM_LT_TRACING = 13;
    public static final int IMP_TYPE_PALM_LT_PHOTO = 14;
    public static final int IMP_TYPE_PALM_LT_LIFT = 15;
    
    /**
     * This fingerprint group fills 20 to 27, directly below the catch-all codes.
     */
    public static final int IMP_TYPE_FP_LS_OP_CT_PL = 20;
    public static final int IMP_TYPE_FP_LS_OP_CT_RD = 21;
    public static final int IMP_TYPE_FP_LS_NON_OP_CT_PL = 22;
    public static final int IMP_TYPE_FP_LS_NON_OP_CT_RD = 23;
    public static final int IMP_TYPE_FP_LS_OP_CS_PL = 24;
    public static final int IMP_TYPE_FP_LS_OP_CS_RD = 25;
    public static final int IMP_TYPE_FP_LS_NON_OP_CS_PL = 26;
    public static final int IMP_TYPE_FP_LS_NON_OP_CS_RD = 27;
    
    public static final int IMP_TYPE_OTHER = 28;  ///< Other impression type
    public static final int IMP_TYPE_UNKNOWN = 29;  ///< Unknown impression type
    
    /**
     * Plantar codes take 30 to 35, right after the catch-all codes.
     */
    public static final int IMP_TYPE_PLANTAR_LS = 30;
    public static final int IMP_TYPE_PLANTAR_NON_LS = 31;
    public static final int IMP_TYPE_PLANTAR_LT_IMP = 32;
    public static final int IMP_TYPE_PLANTAR_LT_TRACING = 33;
    public static final int IMP_TYPE_PLANTAR_LT_PHOTO = 34;
    public static final int IMP_TYPE_PLANTAR_LT_LIFT = 35;
    
    public static final int IMP_TYPE_U_FR_LT_IMP = 36;
    public static final int IMP_TYPE_U_FR_LT_TRACING = 37;
    public static final int IMP_TYPE_U_FR_LT_PHOTO = 38;
    public static final int IMP_TYPE_U_FR_LT_LIFT = 39;
    
    /**
     * At 41, the second of these is the highest value defined here.
     */
    public static final int IMP_TYPE_FP_LS_OP_MS_PL = 40;
    public static final int IMP_TYPE_FP_LS_OP_MS_RD = 41;
}
