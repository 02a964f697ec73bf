/*
 * Describes one minutia by position, direction, probability, density and type, and also holds the
 * shared MAX_MINUTIAE limit and the two type codes. The type codes and the limit are static and
 * not final.
 */
package ai.tech5.sdk.abis.finger;

/**
 * Class to store information about single minutia for fingerprint score calculation
 *
 */
public class Minutiae {

    /**
     * Maximum number of minutiae
     */
    public static int MAX_MINUTIAE = 255;


    /**
     * Type minutiae BIFURCATION
     */
    public static int BIFURCATION = 0;


    /**
     * Type minutiae ENDING
     */
    public static int ENDING = 1;


    /**
     * X-coordinate of minutiae on the image 
     */
    public int x ;


    /**
     * Y-coordinate of minutiae on the image 
     */
    public int y;


    /**
     * Probability of minutia existing. Lies in the range (0, 255) 
     */
    public byte prob;


    /**
     * Angle of minutiae's direction. The range (0, 255) corresponds to the angle
     * range (0,180) 
     */
    public int angle;


    /**
     * Marker of the content of the area around minutia
     */
    public byte density ;


    /**
     * Minutiae type: either BIFURCATION or ENDING 
     */
    public int type;


    /**
     * Constructor by default 
     */
    public Minutiae()
    {
        // The default type is BIFURCATION, which is 0.
        x = 0;
        y = 0;
        prob = 0;
        angle = 0;
        density = 0;
        type = BIFURCATION;
    }

    /**
     * Values are stored exactly as given. Nothing checks ranges, and type may be any int, not only
     * BIFURCATION or ENDING.
     */
    public Minutiae(int x, int y, byte prob, int angle, byte density, int type)
    {
        this.x = x;
        this.y = y;
        // prob and density are Java bytes, so a value above 127 is held as a negative number and
        // (prob & 0xFF) recovers 0 to 255. By the angle scale, a stored angle of 128 means 128 *
        // 180 / 255, about 90.4 degrees.
        this.prob = prob;
        this.angle = angle;
        this.density = density;
        this.type = type;
    }

}
