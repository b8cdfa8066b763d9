/*
 * Declares a single no-argument callback, onComplete, for signalling that some work has finished.
 */
package com.dw.yzh.t_03_activity.info;

public interface CompletionCallback {
    void onComplete();
}
