// Stand-in for Fresco's entry point: initialize, newDraweeControllerBuilder, getImagePipeline.
package com.facebook.drawee.backends.pipeline;

import android.content.Context;

import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImagePipelineFactory;

public final class Fresco {

    private Fresco() {
    }

    public static void initialize(Context context, ImagePipelineConfig config) {
        ImagePipelineFactory.initialize(config != null ? config : ImagePipelineConfig.newBuilder(context).build());
    }

    /** Initializes with the default config unless already done (used by the views). */
    public static void ensureInitialized(Context context) {
        if (!ImagePipelineFactory.isInitialized()) {
            initialize(context, null);
        }
    }

    public static PipelineDraweeControllerBuilder newDraweeControllerBuilder() {
        // This builder works before initialize, unlike Fresco's, which comes from a supplier that
        // initialize sets up.
        return new PipelineDraweeControllerBuilder();
    }

    public static ImagePipeline getImagePipeline() {
        return ImagePipelineFactory.getInstance().getImagePipeline();
    }
}
