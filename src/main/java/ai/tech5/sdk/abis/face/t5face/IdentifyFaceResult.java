/*
 * Holds an identifier string together with a float score.
 */
package ai.tech5.sdk.abis.face.t5face;

public class IdentifyFaceResult {

    public String Id;
    public float Score;

}
