// Stand-in for Fresco's CloseableImage (obfuscated as com.facebook.imagepipeline.g.c); here it is
// always a static bitmap.
package com.facebook.imagepipeline.g;

import android.graphics.Bitmap;

public final class c {
    private final Bitmap bitmap;

    public c(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getUnderlyingBitmap() {
        return bitmap;
    }
}
