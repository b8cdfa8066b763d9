// Stand-in for Fresco's ResizeOptions (obfuscated as com.facebook.imagepipeline.c.d): the size an
// image is decoded down to.
package com.facebook.imagepipeline.c;

public final class d {
    public final int width;
    public final int height;

    public d(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
