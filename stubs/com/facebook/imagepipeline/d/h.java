// Stand-in for Fresco's ImagePipelineConfig (obfuscated as com.facebook.imagepipeline.d.h):
// a(Context) = newBuilder; Builder.a(boolean) = setDownsampleEnabled, Builder.b() = build.
package com.facebook.imagepipeline.d;

import android.content.Context;

public final class h {
    private final Context context;
    private final boolean downsampleEnabled;

    private h(Builder builder) {
        this.context = builder.context;
        this.downsampleEnabled = builder.downsampleEnabled;
    }

    public static Builder a(Context context) {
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

        public Builder a(boolean downsampleEnabled) {
            this.downsampleEnabled = downsampleEnabled;
            return this;
        }

        public h b() {
            return new h(this);
        }
    }
}
