/*
 * Package-private IPureFir whose public fields are filled in from outside this class. The kind
 * flags decide which payload the getters expose: floatData when isLong is set, byteData otherwise.
 * Each getter throws IllegalStateException if asked for the array that does not match the flag.
 */
package ai.tech5.sdk.abis.face.t5face;

class PureFir implements IPureFir
{
    public boolean isShort;
    public boolean isBinary;
    public boolean isLong;

    public float[] floatData;
    public byte[] byteData;

    public int builderVersion;

    public boolean isShort()
    {
        return isShort;
    }

    public boolean isBinary()
    {
        return isBinary;
    }

    public boolean isLong()
    {
        return isLong;
    }

    public float[] getFloatData()
    {
        // For example, a short FIR with isLong false fails here instead of returning floatData.
        if(!isLong())
            throw new IllegalStateException("Fir is not long. You can access to float[] only for long firs");

        return floatData;
    }

    public byte[] getByteData()
    {
        // Only isLong is tested, so a FIR with none of the three flags set still returns byteData.
        if(isLong())
            throw new IllegalStateException("Fir is not short or binary. You can access to byte[] only for short and binary firs");

        return byteData;
    }

    public int getBuilderVersion()
    {
        return builderVersion;
    }
}
