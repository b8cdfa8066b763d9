// Stand-in for Fresco's BaseBitmapDataSubscriber: onNewResultImpl gets the fetched bitmap (null
// when the result is not a bitmap), onFailureImpl a failed fetch, onProgressUpdate its progress.
package com.facebook.imagepipeline.datasource;

import android.graphics.Bitmap;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.image.CloseableImage;

public abstract class BaseBitmapDataSubscriber {

    protected abstract void onNewResultImpl(Bitmap bitmap);

    protected abstract void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource);

    public void onProgressUpdate(DataSource<CloseableReference<CloseableImage>> dataSource) {
    }

    /** Called by the data source when it ends with a result. */
    public void onNewResult(DataSource<CloseableReference<CloseableImage>> dataSource) {
        CloseableReference<CloseableImage> ref = dataSource.getResult();
        onNewResultImpl(ref != null && ref.get() != null ? ref.get().getUnderlyingBitmap() : null);
    }

    /** Called by the data source when it ends with a failure. */
    public void onFailure(DataSource<CloseableReference<CloseableImage>> dataSource) {
        onFailureImpl(dataSource);
    }
}
