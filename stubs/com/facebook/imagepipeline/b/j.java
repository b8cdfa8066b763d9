// Stand-in for Fresco's DefaultCacheKeyFactory (obfuscated as com.facebook.imagepipeline.b.j):
// c(request, callerContext) = getEncodedCacheKey, keyed by the request's URI.
package com.facebook.imagepipeline.b;

import com.facebook.b.a.d;
import com.facebook.imagepipeline.k.a_2;

public final class j {
    private static final j INSTANCE = new j();

    /** getInstance */
    public static j a() {
        return INSTANCE;
    }

    public d c(a_2 request, Object callerContext) {
        return new d(request.getSourceUri().toString());
    }
}
