// Stand-in for Fresco's DataSource (com.facebook.datasource.DataSource), the plain name used by
// PicCutActivity; the working one is com.facebook.c.c, which implements it.
package com.facebook.datasource;

public interface DataSource<T> {
    float getProgress();

    T getResult();

    Throwable getFailureCause();
}
