package ai.tech5.sdk.abis.T5AirSnap.NIST;

import java.util.TreeMap;

/**
 *
 * Buffer wrapper class for an AN record.
 *
 */
class Type98 {

    public Type98()
    {
        fields = new TreeMap<>();
    }


    public TreeMap<Integer, String> fields;

}
