package ai.tech5.sdk.abis.T5AirSnap.NIST;

import java.util.TreeMap;

/**
 *
 * Buffer wrapper class for an AN record.
 *
 */
class Type18 {

    public Type18()
    {
        fields = new TreeMap<>();
    }


    public TreeMap<Integer, String> fields;

}
