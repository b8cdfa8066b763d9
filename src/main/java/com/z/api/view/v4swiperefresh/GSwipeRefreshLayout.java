package com.z.api.view.v4swiperefresh;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ScrollView;

/**
 * Pull-to-refresh plus load-more. A pull down asks the listener for RefreshState.REFRESH; with
 * load-more enabled (the default), reaching the end of the inner list, by scrolling or by pulling
 * up there, asks once for RefreshState.LOAD_MORE. stopRefresh ends either.
 */
public class GSwipeRefreshLayout extends SwipeRefreshLayout implements SwipeRefreshEvent {
    private SwipeRefreshEvent.OnRefreshListener refreshListener;
    private boolean loadMoreEnabled = true;
    private boolean loadingMore = false;
    /**
     * The view whose scroll position decides refresh and load-more: the content child, or the
     * first list or scroll view inside it.
     */
    private View scrollView;
    private float downY;
    private int touchSlop;

    public GSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public GSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        super.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (refreshListener != null) {
                    refreshListener.onRefresh(RefreshState.REFRESH);
                }
            }
        });
    }

    public static boolean isRefresh(RefreshState state) {
        return state == RefreshState.REFRESH;
    }

    public static boolean isLoadMore(RefreshState state) {
        return state == RefreshState.LOAD_MORE;
    }

    public void setOnRefreshListener(SwipeRefreshEvent.OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        this.loadMoreEnabled = enabled;
        loadingMore = false;
    }

    /**
     * Shows the spinner and asks the listener for a refresh, as a pull down would.
     */
    public void startRefresh() {
        setRefreshing(true);
        if (refreshListener != null) {
            refreshListener.onRefresh(RefreshState.REFRESH);
        }
    }

    /**
     * Ends a refresh or a load-more. Call it on the main thread.
     */
    public void stopRefresh() {
        setRefreshing(false);
        loadingMore = false;
    }

    private void loadMore() {
        if (loadMoreEnabled && !loadingMore && !isRefreshing() && refreshListener != null) {
            loadingMore = true;
            refreshListener.onRefresh(RefreshState.LOAD_MORE);
        }
    }

    @Override
    public boolean canChildScrollUp() {
        View v = getScrollView();
        if (v != null) {
            return v.canScrollVertically(-1);
        }
        return super.canChildScrollUp();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // A pull up at the end of the content, e.g. one too short to scroll.
                View v = getScrollView();
                if (v != null && downY - ev.getY() > touchSlop && !v.canScrollVertically(1)) {
                    loadMore();
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private View getScrollView() {
        if (scrollView == null) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                // The spinner circle is an ImageView child added by SwipeRefreshLayout.
                if (!(child instanceof ImageView)) {
                    View found = findScrollable(child);
                    scrollView = found != null ? found : child;
                    break;
                }
            }
            if (scrollView instanceof RecyclerView) {
                ((RecyclerView) scrollView).addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        if (dy > 0 && !recyclerView.canScrollVertically(1)) {
                            loadMore();
                        }
                    }
                });
            }
        }
        return scrollView;
    }

    private static View findScrollable(View v) {
        if (v instanceof RecyclerView || v instanceof AbsListView || v instanceof ScrollView
                || v instanceof android.support.v4.widget.NestedScrollView || v instanceof WebView) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findScrollable(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Found once laid out, so a scrolled-to-end list asks for more even before any touch.
        getScrollView();
    }
}
