// Stand-in for the Qiniu upload SDK's UpCancellationSignal: isCancelled is polled from the upload
// thread while the bytes are sent.
package com.qiniu.android.storage;

public interface UpCancellationSignal {
    boolean isCancelled();
}
