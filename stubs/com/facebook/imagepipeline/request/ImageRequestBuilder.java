// Stand-in for Fresco's ImageRequestBuilder.
package com.facebook.imagepipeline.request;

import android.net.Uri;

import com.facebook.imagepipeline.common.ResizeOptions;

public final class ImageRequestBuilder {
    private final Uri uri;
    private ResizeOptions resizeOptions;
    private boolean autoRotate;

    private ImageRequestBuilder(Uri uri) {
        this.uri = uri;
    }

    public static ImageRequestBuilder newBuilderWithSource(Uri uri) {
        return new ImageRequestBuilder(uri);
    }

    public ImageRequestBuilder setResizeOptions(ResizeOptions resizeOptions) {
        this.resizeOptions = resizeOptions;
        return this;
    }

    public ImageRequestBuilder setAutoRotateEnabled(boolean autoRotate) {
        this.autoRotate = autoRotate;
        return this;
    }

    /** Images are decoded whole here, so progressive rendering changes nothing. */
    public ImageRequestBuilder setProgressiveRenderingEnabled(boolean progressive) {
        return this;
    }

    /**
     * This build does no validation. Fresco's builder throws on build when the source URI is null.
     */
    public ImageRequest build() {
        return new ImageRequest(uri, resizeOptions, autoRotate);
    }
}
