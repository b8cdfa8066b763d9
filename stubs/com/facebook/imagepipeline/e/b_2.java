// Stand-in for Fresco's BaseBitmapDataSubscriber (obfuscated as com.facebook.imagepipeline.e.b_2):
// a(Bitmap) = onNewResultImpl (null when the result is not a bitmap), f = onFailureImpl,
// d = onProgressUpdate.
package com.facebook.imagepipeline.e;

import android.graphics.Bitmap;

import com.facebook.c.c;
import com.facebook.common.g.a_2;

public abstract class b_2 {

    public abstract void a(Bitmap bitmap);

    public abstract void f(c<a_2<com.facebook.imagepipeline.g.c>> dataSource);

    public void d(c<a_2<com.facebook.imagepipeline.g.c>> dataSource) {
    }

    /** Called by the data source when it ends with a result. */
    public void onNewResult(c<a_2<com.facebook.imagepipeline.g.c>> dataSource) {
        a_2<com.facebook.imagepipeline.g.c> ref = dataSource.getResult();
        a(ref != null && ref.get() != null ? ref.get().getUnderlyingBitmap() : null);
    }
}
