package com.z.api.view.v4swiperefresh;

/**
 * A refresh that can be ended from a posted message: BaseActivity and BaseFragment post it to
 * their MessageHandler, which ends it on the main thread. GSwipeRefreshLayout is one.
 */
public interface SwipeRefreshEvent {

    interface OnRefreshListener {
        void onRefresh(RefreshState state);
    }
}
