// Stand-in for Fresco's DataSource: the pending result of one image fetch, as its subscribers see
// it; AbstractDataSource is the working one.
package com.facebook.datasource;

public interface DataSource<T> {
    float getProgress();

    T getResult();

    Throwable getFailureCause();
}
