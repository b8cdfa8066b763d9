// Stand-in for Fresco's PipelineDraweeControllerBuilder (obfuscated as com.facebook.e.a.a.c):
// b(request) = setImageRequest, j() = build.
package com.facebook.e.a.a;

import com.facebook.imagepipeline.k.a_2;

public final class c {
    private a_2 request;

    c() {
    }

    public c b(a_2 request) {
        this.request = request;
        return this;
    }

    public b_2 j() {
        return new b_2(request);
    }
}
