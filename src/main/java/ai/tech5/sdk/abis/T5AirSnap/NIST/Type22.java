package ai.tech5.sdk.abis.T5AirSnap.NIST;

import java.util.TreeMap;

/**
 *
 * Buffer wrapper class for an AN record.
 *
 */
class Type22 {

    public Type22()
    {
        fields = new TreeMap<>();
    }


    public byte[] theData = null;

    public TreeMap<Integer, String> fields;

}
