// Stand-in for Fresco's BaseBitmapDataSubscriber under its plain name (used by PicCutActivity);
// it is the obfuscated com.facebook.imagepipeline.e.b_2 with the real method names.
package com.facebook.imagepipeline.datasource;

import android.graphics.Bitmap;

import com.facebook.c.c;
import com.facebook.common.g.a_2;
import com.facebook.datasource.DataSource;

public abstract class BaseBitmapDataSubscriber extends com.facebook.imagepipeline.e.b_2 {

    protected abstract void onNewResultImpl(Bitmap bitmap);

    protected abstract void onFailureImpl(DataSource<a_2<com.facebook.imagepipeline.g.c>> dataSource);

    @Override
    public final void a(Bitmap bitmap) {
        onNewResultImpl(bitmap);
    }

    @Override
    public final void f(c<a_2<com.facebook.imagepipeline.g.c>> dataSource) {
        onFailureImpl(dataSource);
    }
}
