// Stand-in for Fresco's entry point (com.facebook.drawee.backends.pipeline.Fresco, obfuscated as
// com.facebook.e.a.a.a_2): a(Context, config) = initialize, a() = newDraweeControllerBuilder,
// c() = getImagePipeline.
package com.facebook.e.a.a;

import android.content.Context;

import com.facebook.imagepipeline.d.ImagePipeline;
import com.facebook.imagepipeline.d.h;
import com.facebook.imagepipeline.d.j;

public final class a_2 {

    private a_2() {
    }

    public static void a(Context context, h config) {
        j.initialize(config != null ? config : h.a(context).b());
    }

    /** Initializes with the default config unless already done (used by the views). */
    public static void ensureInitialized(Context context) {
        if (!j.isInitialized()) {
            a(context, null);
        }
    }

    public static c a() {
        return new c();
    }

    public static ImagePipeline c() {
        return j.a().getImagePipeline();
    }
}
