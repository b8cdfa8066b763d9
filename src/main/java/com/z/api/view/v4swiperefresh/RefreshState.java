package com.z.api.view.v4swiperefresh;

/**
 * What a GSwipeRefreshLayout asks its listener for: a pull-down refresh or the next page.
 */
public enum RefreshState {
    REFRESH,
    LOAD_MORE
}
