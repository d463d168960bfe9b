// Stand-in for the Foxit PDF SDK's com.foxit.sdk.common.fxcrt.Matrix2D: the affine matrix
// [a b c d e f] that maps PDF page space to device (bitmap) pixels.
package com.foxit.sdk.common.fxcrt;

public class Matrix2D {
    public float a;
    public float b;
    public float c;
    public float d;
    public float e;
    public float f;

    public Matrix2D(float a, float b, float c, float d, float e, float f) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
        this.e = e;
        this.f = f;
    }
}
