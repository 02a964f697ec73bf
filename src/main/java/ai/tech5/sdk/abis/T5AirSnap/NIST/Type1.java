/*
 * Holds the Type 1 transaction header as text fields, one for each numbered item given in the
 * trailing comments. buildRecord1 fills these fields before the transaction is saved.
 */
package ai.tech5.sdk.abis.T5AirSnap.NIST;

public class Type1 {
    public String LogicalRecordLength;        // 1.001
    public String VersionNumber;              // 1.002
    /**
     * Built as "1;N:", where N counts the other records, then "type;IDC:" for each record; one
     * Type 2 and one Type 4 record give "1;2:2;0:4;1:".
     */
    public String FileContent;                // 1.003 Non transactional
    public String TypeOfTransaction;          // 1.004 APC/TPR/APR/IDN
    public String DateOfTransaction;          // 1.005 YYYYMMDD or YYYYMMDDMMHH
    public String Priority;                   // 1.006 0-9
    public String DestinationAgencyIdentifier;                // 1.007 VARCHAR2(32)  202 caracters with 6 bytes/character Unicode
    public String OriginatingAgencyIdentifier;                // 1.008 VARCHAR2(32)  ..
    public String TransactionControlNumber;                   // 1.009 VARCHAR2(32)  ..
    public String TransactionControlResponse;                 // 1.010 VARCHAR2(32)  ..
    public String NativeScanningResolution;                   // 1.011 pixels per centimeter
    public String NominalTransmittingResolution;              // 1.012 pixels per centimeter
    public String DomainName;                                 // 1.013 NORAM;Version (500) or INT-I;Version (500)
    public String GMT;                                        // 1.014
    public String DirectoryOfCharacterSets;                   // 1.015
    public String ApplicationPofileSpecification;             // 1.016
    public String AgensyNames;                                // 1.019
    public String GeographicNameSet;                          // 1.020

    /**
     * Calls Clean, so no field starts out null.
     */
    public Type1()
    {
        Clean();
    }

    /**
     * Sets every field to the empty string, never to null; buildRecord1 sets some fields back to
     * empty after filling the others.
     */
    public void Clean()
    {
        LogicalRecordLength = "";
        VersionNumber = "";
        FileContent = "";
        TypeOfTransaction = "";
        DateOfTransaction = "";
        Priority = "";
        DestinationAgencyIdentifier = "";
        OriginatingAgencyIdentifier  = "";
        TransactionControlNumber  = "";
        TransactionControlResponse  = "";
        NativeScanningResolution = "";
        NominalTransmittingResolution = "";
        DomainName = "";
        GMT = "";
        DirectoryOfCharacterSets = "";
        ApplicationPofileSpecification = "";
        AgensyNames = "";
        GeographicNameSet = "";
    }

}
