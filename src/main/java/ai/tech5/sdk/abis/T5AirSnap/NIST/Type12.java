/*
 * Holds dental data bytes and numbered text fields.
 */
package ai.tech5.sdk.abis.T5AirSnap.NIST;

import java.util.TreeMap;

class Type12 {
    public byte[] dentalData;
    public TreeMap<Integer, String> fields;

    public Type12()
    {
        // Created before Clean runs, because Clean calls clear on it.
        fields = new TreeMap<Integer,String>();
        Clean();
    }

    public Type12(int imageSize)
    {
        dentalData = new byte[imageSize];
        fields = new TreeMap<Integer,String>();
    }

    public void Clean()
    {
        dentalData = null;
        fields.clear();
    }
}
