// Stand-in for Fresco's CloseableImage; here it is always a static bitmap.
package com.facebook.imagepipeline.image;

import android.graphics.Bitmap;

public final class CloseableImage {
    private final Bitmap bitmap;

    public CloseableImage(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getUnderlyingBitmap() {
        return bitmap;
    }
}
