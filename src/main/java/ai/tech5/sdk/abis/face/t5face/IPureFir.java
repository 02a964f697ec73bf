package ai.tech5.sdk.abis.face.t5face;

/**
 * Read-only view of an extracted FIR: kind flags, payload and builder version.
 */
public interface IPureFir
{
    boolean isShort();
    boolean isBinary();
    boolean isLong();

    float[] getFloatData();
    byte[] getByteData();
    int getBuilderVersion();
}
