// Stand-in for Fresco's ImageRequest (obfuscated as com.facebook.imagepipeline.k.a_2): what to
// load (the source URI) and how (resize, auto-rotate).
package com.facebook.imagepipeline.k;

import android.net.Uri;

import com.facebook.imagepipeline.c.d;

public final class a_2 {
    private final Uri sourceUri;
    private final d resizeOptions;
    private final boolean autoRotate;

    a_2(Uri sourceUri, d resizeOptions, boolean autoRotate) {
        this.sourceUri = sourceUri;
        this.resizeOptions = resizeOptions;
        this.autoRotate = autoRotate;
    }

    /** fromUri */
    public static a_2 a(Uri uri) {
        return uri == null ? null : b_2.a(uri).l();
    }

    /** fromUri */
    public static a_2 a(String uri) {
        return uri == null || uri.length() == 0 ? null : a(Uri.parse(uri));
    }

    public Uri getSourceUri() {
        return sourceUri;
    }

    public d getResizeOptions() {
        return resizeOptions;
    }

    public boolean isAutoRotateEnabled() {
        return autoRotate;
    }
}
