package ai.tech5.sdk.abis.T5AirSnap.NIST;

import java.util.TreeMap;

/**
 *
 * Buffer wrapper class for an AN record.
 *
 */
class Type20 {

    public Type20()
    {
        fields = new TreeMap<>();
    }


    public byte[] theData = null;

    public TreeMap<Integer, String> fields;

}
