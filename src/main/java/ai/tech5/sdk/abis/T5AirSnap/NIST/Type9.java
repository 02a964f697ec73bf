/*
 * Holds a record's header strings and a sorted map of numbered extra fields.
 */
package ai.tech5.sdk.abis.T5AirSnap.NIST;

import java.util.TreeMap;

class Type9
{
    public Type9()
    {
        // Runs while the map is still null, so Clean's null check skips the clear.
        Clean();
        userDefinedFields = new TreeMap<>();
    }

    public void Clean()
    {
        LogicalRecordLength = "";
        ImageDesignationCharacter = "";
        ImpressionType = "";
        MinutiaeFormat = "";

        // Null only during construction; later calls empty the existing map.
        if (userDefinedFields != null)
        {
            userDefinedFields.clear();
        }
    }

    public String LogicalRecordLength;
    public String ImageDesignationCharacter;
    public String ImpressionType;
    public String MinutiaeFormat;

    public TreeMap<Integer, String> userDefinedFields;
}
