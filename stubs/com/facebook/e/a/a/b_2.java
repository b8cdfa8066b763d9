// Stand-in for Fresco's PipelineDraweeController (obfuscated as com.facebook.e.a.a.b_2): the image
// request a drawee view shows; the view (com.facebook.e.h.e) runs it through the pipeline.
package com.facebook.e.a.a;

import com.facebook.imagepipeline.k.a_2;

public final class b_2 {
    private final a_2 request;

    b_2(a_2 request) {
        this.request = request;
    }

    public a_2 getImageRequest() {
        return request;
    }
}
