/*
 * Holds a voice record as numbered text fields plus raw voice bytes, which start out null.
 */
package ai.tech5.sdk.abis.T5AirSnap.NIST;

import java.util.TreeMap;

class Type11 {
    public TreeMap<Integer, String> fields;
    public byte[] voiceData ;
    public Type11()
    {
        fields = new TreeMap<Integer,String>();
        voiceData = null;
    }
}
