package ai.tech5.sdk.abis.T5AirSnap.NIST;

import java.util.TreeMap;

/**
 *
 * Buffer wrapper class for an AN record.
 *
 */
class Type19 {

    public Type19()
    {
        fields = new TreeMap<>();
    }


    public byte[] plantarImage = null;

    public TreeMap<Integer, String> fields;

}
