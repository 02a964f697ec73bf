package ai.tech5.sdk.abis.T5AirSnap;

// Represents a gender value
public class Gender {
    public static final int unknown = 0; ///< Gender unknown
    public static final int male = 1;	 ///< Male
    public static final int female = 2;  ///< Female
}
