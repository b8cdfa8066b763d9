// Stand-in for Fresco's PipelineDraweeControllerBuilder: setImageRequest, build.
package com.facebook.drawee.backends.pipeline;

import com.facebook.imagepipeline.request.ImageRequest;

/**
 * Only setImageRequest exists; Fresco's builder also has setUri and setOldController.
 */
public final class PipelineDraweeControllerBuilder {
    private ImageRequest request;

    PipelineDraweeControllerBuilder() {
    }

    public PipelineDraweeControllerBuilder setImageRequest(ImageRequest request) {
        this.request = request;
        return this;
    }

    public PipelineDraweeController build() {
        return new PipelineDraweeController(request);
    }
}
