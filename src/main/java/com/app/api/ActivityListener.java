package com.app.api;

/**
 * Told by BaseActivity once its whole view hierarchy is ready.
 */
public interface ActivityListener {
    void onViewReady();
}
