// Stand-in for the Qiniu upload SDK's UpProgressHandler: progress(key, percent), percent from 0 to
// 1, called on the main thread.
package com.qiniu.android.storage;

public interface UpProgressHandler {
    void progress(String key, double percent);
}
