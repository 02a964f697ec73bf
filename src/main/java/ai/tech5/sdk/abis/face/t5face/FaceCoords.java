/*
 * Plain holder for a rectangle given by X, Y, Width and Height.
 */
package ai.tech5.sdk.abis.face.t5face;

public class FaceCoords {

    public int X;
    public int Y;
    public int Width;
    public int Height;

}
