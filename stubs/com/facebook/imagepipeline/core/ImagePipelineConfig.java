// Stand-in for Fresco's ImagePipelineConfig.
package com.facebook.imagepipeline.core;

import android.content.Context;

/**
 * Only the context and the downsample flag are kept; Fresco's config has many more options, such
 * as the main and small disk cache configs.
 */
public final class ImagePipelineConfig {
    private final Context context;
    private final boolean downsampleEnabled;

    private ImagePipelineConfig(Builder builder) {
        this.context = builder.context;
        this.downsampleEnabled = builder.downsampleEnabled;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public Context getContext() {
        return context;
    }

    /** With downsampling a resized request is decoded at a reduced sample size. */
    public boolean isDownsampleEnabled() {
        return downsampleEnabled;
    }

    public static final class Builder {
        private final Context context;
        private boolean downsampleEnabled;

        private Builder(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public Builder setDownsampleEnabled(boolean downsampleEnabled) {
            this.downsampleEnabled = downsampleEnabled;
            return this;
        }

        public ImagePipelineConfig build() {
            return new ImagePipelineConfig(this);
        }
    }
}
