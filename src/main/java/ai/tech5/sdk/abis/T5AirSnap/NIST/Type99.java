package ai.tech5.sdk.abis.T5AirSnap.NIST;

import java.util.TreeMap;

/**
 *
 * Buffer wrapper class for an AN record.
 *
 */
class Type99 {

    public Type99()
    {
        fields = new TreeMap<>();
    }


    public byte[] theData = null;

    public TreeMap<Integer, String> fields;

}
