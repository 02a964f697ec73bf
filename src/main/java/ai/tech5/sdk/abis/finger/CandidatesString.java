/*
 * Holds one search candidate as a uid with a finger code and two float scores. The no-argument
 * constructor fills every field with zero, and the uid becomes the string "0".
 */
package ai.tech5.sdk.abis.finger;

public class CandidatesString {
    public String uid;
    public int finger;
    public float score;
    public float logFAR;

    public CandidatesString(String uidValue, int fingerValue, float scoreValue, float logFarValue) {
        uid = uidValue;
        finger = fingerValue;
        score = scoreValue;
        logFAR = logFarValue;
    }

    public CandidatesString() {
        // The uid gets a non-null placeholder, so callers can read it without a null check.
        uid = "0";
        finger = 0;
        score = 0;
        logFAR = 0;
    }
}
