/*
 * Numbers the ways a print was captured, grouped as fingerprint (0 to 8), palm (10 to 15), further
 * fingerprint capture modes (20 to 27), other and unknown (28, 29), plantar (30 to 35), the U_FR
 * latent kinds (36 to 39) and two more fingerprint modes (40, 41). Codes 9 and 16 to 19 have no
 * constant. Within the fingerprint pairs a plain kind is even and its rolled kind is the next odd
 * number, as with 0 and 1, 2 and 3, and 40 and 41.
 */
package ai.tech5.sdk.abis.finger;

/**
 * Class ImpressionType
 */
public class ImpressionType {

    /**
     * Fingerprint - live-scan plain impression type
     */
    public static final int   IMP_TYPE_FP_LS_PL = 0;


    /**
     * Fingerprint - live-scan rolled impression type
     */
    public static final int   IMP_TYPE_FP_LS_RD = 1;


    /**
     * Fingerprint - non live-scan plain impression type
     */
    public static final int   IMP_TYPE_FP_NON_LS_PL = 2;


    /**
     * Fingerprint - non live-scan rolled impression type
     */
    public static final int   IMP_TYPE_FP_NON_LS_RD = 3;


    /**
     * Fingerprint - latent impression
     */
    public static final int   IMP_TYPE_FP_LT_IMP = 4;


    /**
     * Fingerprint - latent tracing
     */
    public static final int   IMP_TYPE_FP_LT_TRACING = 5;


    /**
     * Fingerprint - latent photo
     */
    public static final int   IMP_TYPE_FP_LT_PHOTO = 6;


    /**
     * Fingerprint - latent lift
     */
    public static final int   IMP_TYPE_FP_LT_LIFT = 7;


    /**
     * Fingerprint - vertical swipe during which a sequence of frames was taken
     */
    public static final int   IMP_TYPE_FP_LS_V_SWIPE = 8;


    /**
     * Palm-print live-scan impression type
     */
    public static final int   IMP_TYPE_PALM_LS = 10;

    /**
     * Palm-print non live-scan impression type
     */
    public static final int   IMP_TYPE_PALM_NON_LS = 11;


    /**
     * Palm-print latent impression type
     */
    public static final int   IMP_TYPE_PALM_LT_IMP = 12;


    /**
     * Palm-print latent tracing
     */
    public static final int   IMP_TYPE_PALM_LT_TRACING = 13;


    /**
     * Palm-print latent photo
     */
    public static final int   IMP_TYPE_PALM_LT_PHOTO = 14;


    /**
     * Palm-print lift latent
     */
    public static final int   IMP_TYPE_PALM_LT_LIFT = 15;


    /**
     * Codes 20 to 27 form four plain/rolled pairs, with _PL even and _RD odd. They differ only in
     * the OP/NON_OP and CT/CS parts of the name.
     */
    public static final int   IMP_TYPE_FP_LS_OP_CT_PL = 20;


    public static final int   IMP_TYPE_FP_LS_OP_CT_RD = 21;


    public static final int   IMP_TYPE_FP_LS_NON_OP_CT_PL = 22;


    public static final int   IMP_TYPE_FP_LS_NON_OP_CT_RD = 23;

    public static final int   IMP_TYPE_FP_LS_OP_CS_PL = 24;


    public static final int   IMP_TYPE_FP_LS_OP_CS_RD = 25;


    public static final int   IMP_TYPE_FP_LS_NON_OP_CS_PL = 26;


    public static final int   IMP_TYPE_FP_LS_NON_OP_CS_RD = 27;


    /**
     * IMP_TYPE_OTHER and IMP_TYPE_UNKNOWN are separate codes, so a filter that skips only one of
     * them still lets the other through.
     */
    public static final int   IMP_TYPE_OTHER = 28;


    /**
     * RawImage's no-argument and sized constructors use this code (29). ImageData leaves
     * m_impression_type at 0, which equals IMP_TYPE_FP_LS_PL.
     */
    public static final int   IMP_TYPE_UNKNOWN = 29;


    /**
     * Plantar live scan.
     */
    public static final int   IMP_TYPE_PLANTAR_LS = 30;


    /**
     * Plantar not live scan.
     */
    public static final int   IMP_TYPE_PLANTAR_NON_LS = 31;


    /**
     * Plantar latent.
     */
    public static final int   IMP_TYPE_PLANTAR_LT_IMP = 32;


    /**
     * The plantar latent kinds follow the same order as the palm latent kinds (impression,
     * tracing, photo, lift), offset by 20: PALM_LT_TRACING is 13 and this is 33.
     */
    public static final int   IMP_TYPE_PLANTAR_LT_TRACING = 33;


    /**
     * External marked photo of plantar data.
     */
    public static final int   IMP_TYPE_PLANTAR_LT_PHOTO = 34;


    /**
     * A lift from a surface.
     */
    public static final int   IMP_TYPE_PLANTAR_LT_LIFT = 35;


    /**
     * Upper front latent impression - print
     */
    public static final int   IMP_TYPE_U_FR_LT_IMP = 36;


    /**
     * Upper front latent impression - tracing
     */
    public static final int   IMP_TYPE_U_FR_LT_TRACING = 37;


    /**
     * Upper front latent impression - photo
     */
    public static final int   IMP_TYPE_U_FR_LT_PHOTO = 38;


    /**
     * Upper front latent impression - lift
     */
    public static final int   IMP_TYPE_U_FR_LT_LIFT = 39;


    /**
     * Fingerprint - live-scan optical contactless slap fingers plain impression mode
     */
    public static final int   IMP_TYPE_FP_LS_OP_MS_PL = 40;

    /**
     * Fingerprint - live-scan optical contactless slap fingers rolled impression mode
     */
    public static final int   IMP_TYPE_FP_LS_OP_MS_RD = 41;
}
