/*
 * Wraps a record as numbered fields kept in ascending key order.
 */
package ai.tech5.sdk.abis.T5AirSnap.NIST;

import java.util.TreeMap;

public class Type2 {

    public Type2()
    {
        field = new TreeMap<Integer, String>();
    }

    public void Clean()
    {
        field.clear();

        // After Clean the map is null, so a second Clean throws.
        field = null;
    }

    public TreeMap<Integer, String> field;
}
