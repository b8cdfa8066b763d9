// Stand-in for Fresco's ImageRequestBuilder (obfuscated as com.facebook.imagepipeline.k.b_2):
// a(Uri) = newBuilderWithSource, a(ResizeOptions) = setResizeOptions,
// a(boolean) = setAutoRotateEnabled, b(boolean) = setProgressiveRenderingEnabled, l() = build.
package com.facebook.imagepipeline.k;

import android.net.Uri;

import com.facebook.imagepipeline.c.d;

public final class b_2 {
    private final Uri uri;
    private d resizeOptions;
    private boolean autoRotate;

    private b_2(Uri uri) {
        this.uri = uri;
    }

    public static b_2 a(Uri uri) {
        return new b_2(uri);
    }

    public b_2 a(d resizeOptions) {
        this.resizeOptions = resizeOptions;
        return this;
    }

    public b_2 a(boolean autoRotate) {
        this.autoRotate = autoRotate;
        return this;
    }

    /** Images are decoded whole here, so progressive rendering changes nothing. */
    public b_2 b(boolean progressive) {
        return this;
    }

    public a_2 l() {
        return new a_2(uri, resizeOptions, autoRotate);
    }
}
