// Stand-in for Fresco's PipelineDraweeController: the image request a drawee view shows; the view
// (SimpleDraweeView) runs it through the pipeline.
package com.facebook.drawee.backends.pipeline;

import com.facebook.imagepipeline.request.ImageRequest;

public final class PipelineDraweeController {
    private final ImageRequest request;

    PipelineDraweeController(ImageRequest request) {
        this.request = request;
    }

    public ImageRequest getImageRequest() {
        return request;
    }
}
