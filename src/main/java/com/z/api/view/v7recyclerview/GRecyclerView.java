package com.z.api.view.v7recyclerview;

import android.content.Context;
import android.graphics.Point;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.app.api.OnInterceptTouchListener;
import com.app.api.RecyclerAdapterBase;

/**
 * RecyclerView that hands item click listeners to its RecyclerAdapterBase, also when the adapter
 * is set after the listener, and remembers where the last touch went down (screen coordinates).
 * Without a layout manager from the layout file, it lays items out in a vertical list.
 */
public class GRecyclerView extends RecyclerView {
    private OnItemClickListener itemClickListener;
    private OnItemLongClickListener itemLongClickListener;
    private OnInterceptTouchListener interceptTouchListener;
    private Point touchDownPoint = new Point();

    public GRecyclerView(Context context) {
        this(context, null);
    }

    public GRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (getLayoutManager() == null) {
            setLayoutManager(new LinearLayoutManager(context));
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        if (adapter instanceof RecyclerAdapterBase) {
            // Only listeners set here are handed on, so one set on the adapter itself is kept.
            if (itemClickListener != null) {
                ((RecyclerAdapterBase) adapter).setItemClickListener(itemClickListener);
            }
            if (itemLongClickListener != null) {
                ((RecyclerAdapterBase) adapter).setItemLongClickListener(itemLongClickListener);
            }
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
        if (getAdapter() instanceof RecyclerAdapterBase) {
            ((RecyclerAdapterBase) getAdapter()).setItemClickListener(listener);
        }
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.itemLongClickListener = listener;
        if (getAdapter() instanceof RecyclerAdapterBase) {
            ((RecyclerAdapterBase) getAdapter()).setItemLongClickListener(listener);
        }
    }

    public void setOnInterceptTouchEventListener(OnInterceptTouchListener listener) {
        this.interceptTouchListener = listener;
    }

    /**
     * Where the latest touch went down, in screen coordinates, e.g. to place a popup next to a
     * long-pressed row.
     */
    public Point getTouchDownPoint() {
        return touchDownPoint;
    }

    /**
     * Scrolls so that the item at position is the first one shown.
     */
    public void scrollToItem(int position) {
        if (getLayoutManager() instanceof LinearLayoutManager) {
            ((LinearLayoutManager) getLayoutManager()).scrollToPositionWithOffset(position, 0);
        } else {
            scrollToPosition(position);
        }
    }

    /**
     * Lays items out in a vertical grid of colNum columns.
     */
    public void setColNum(int colNum) {
        setLayoutManager(new GridLayoutManager(getContext(), colNum));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touchDownPoint = new Point((int) ev.getRawX(), (int) ev.getRawY());
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // The listener sees the event first; returning true takes the gesture from the children.
        if (interceptTouchListener != null && interceptTouchListener.onInterceptTouchEvent(e)) {
            return true;
        }
        return super.onInterceptTouchEvent(e);
    }
}
