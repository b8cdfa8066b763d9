package com.app.api;

/**
 * Asked by BaseActivity before it handles a back press.
 */
public interface BackHandler {
    /**
     * @return false to consume the back press
     */
    boolean allowBackPressed();
}
