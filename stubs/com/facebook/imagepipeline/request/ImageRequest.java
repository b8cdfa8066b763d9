// Stand-in for Fresco's ImageRequest: what to load (the source URI) and how (resize,
// auto-rotate).
package com.facebook.imagepipeline.request;

import android.net.Uri;

import com.facebook.imagepipeline.common.ResizeOptions;

/**
 * Unlike Fresco's ImageRequest, there is no equals or hashCode, and no priority, cache choice or
 * postprocessor.
 */
public final class ImageRequest {
    private final Uri sourceUri;
    private final ResizeOptions resizeOptions;
    private final boolean autoRotate;

    ImageRequest(Uri sourceUri, ResizeOptions resizeOptions, boolean autoRotate) {
        this.sourceUri = sourceUri;
        this.resizeOptions = resizeOptions;
        this.autoRotate = autoRotate;
    }

    public static ImageRequest fromUri(Uri uri) {
        return uri == null ? null : ImageRequestBuilder.newBuilderWithSource(uri).build();
    }

    public static ImageRequest fromUri(String uri) {
        return uri == null || uri.length() == 0 ? null : fromUri(Uri.parse(uri));
    }

    public Uri getSourceUri() {
        return sourceUri;
    }

    public ResizeOptions getResizeOptions() {
        return resizeOptions;
    }

    public boolean isAutoRotateEnabled() {
        return autoRotate;
    }
}
