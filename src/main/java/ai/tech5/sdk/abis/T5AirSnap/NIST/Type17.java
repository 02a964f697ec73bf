package ai.tech5.sdk.abis.T5AirSnap.NIST;

import java.util.TreeMap;

/**
 *
 * Buffer wrapper class for an AN record.
 *
 */
class Type17 {

    public Type17()
    {
        fields = new TreeMap<>();
    }

    public byte[] irisData = null;//iris image

    public TreeMap<Integer, String> fields;

}
