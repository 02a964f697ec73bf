/*
 * Holds the outcome of comparing a probe template with a gallery template: minutiae counts, a
 * similarity value, the number of pairs, the per-pair minutiae index arrays and the offsets and
 * angle between the two prints. Every field starts at zero, and the two arrays are allocated at
 * full size once, in the constructor.
 */
package ai.tech5.sdk.abis.finger;

/**
 * Class MatchResult
 */
public class MatchResult {

    /**
     * Amount of the Template1 (probe) minutiae.
     */
    public int   fingerP;


    /**
     * Amount of the Template2 (gallery) minutiae.
     */
    public int   fingerG;


    /**
     * Probability that the met prints are identical (similarity) in a range
     */
    public int   similarity;


    /**
     * Number of made pairs.
     */
    public int   numPairs;


    /**
     * Together with minutiaeNumGallery, this holds one entry per pair. The array always has
     * MAX_MINUTIAE slots, whatever numPairs holds.
     */
    public short   minutiaeNumProbe[];


    public short   minutiaeNumGallery[];


    /**
     * X-displacement of the probe image relatively to the gallery one.
     */
    public int     xcP;


    /**
     * Y-displacement of the probe image relatively to the gallery one.
     */
    public int     ycP;


    /**
     * X-displacement of the gallery image relatively to the probe one.
     */
    public int     xcG;


    /**
     * Y-displacement of the gallery image relatively to the probe one.
     */
    public int     ycG;


    /**
     * Angle between finger images in rotation.
     */
    public int   angle;


    public MatchResult()
    {
        initMR();
    }

    /**
     * Kept as one private routine so the constructor sets every field in one place.
     */
    private void initMR() {
        fingerP = 0;
        fingerG = 0;
        similarity = 0;
        numPairs = 0;

        // The length is read from Minutiae.MAX_MINUTIAE (255) at construction time. That static
        // field is not final, so a change to it alters the size of later instances only.
        minutiaeNumProbe = new short[Minutiae.MAX_MINUTIAE];
        minutiaeNumGallery = new short[Minutiae.MAX_MINUTIAE];

        xcP = 0;
        ycP = 0;
        xcG = 0;
        ycG = 0;
        angle = 0;
    }

}
