package ai.tech5.sdk.abis.T5AirSnap.NIST;

import java.util.TreeMap;

/**
 *
 * Buffer wrapper class for an AN record.
 *
 */
class Type21 {

    public Type21()
    {
        fields = new TreeMap<>();
    }


    public byte[] theData = null;

    public TreeMap<Integer, String> fields;

}
