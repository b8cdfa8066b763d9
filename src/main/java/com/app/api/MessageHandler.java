package com.app.api;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.BaseAdapter;

import com.z.api.toast.TitleToastProvider;
import com.z.api.view.v4swiperefresh.GSwipeRefreshLayout;

import org.json.JSONArray;

import java.util.List;

/**
 * Runs UI updates that background work posts, on the main thread. Message 1 shows its text in the
 * title toast; dispatched objects are applied: an adapter is refreshed, a refresh layout stops
 * refreshing, and an adapter paired with a List or JSONArray takes those items first.
 */
public class MessageHandler extends Handler {
    private static final int DISPATCH = 2;

    public MessageHandler() {
        super(Looper.getMainLooper());
    }

    public void dispatch(Object o) {
        obtainMessage(DISPATCH, new Object[]{o, null}).sendToTarget();
    }

    public void dispatch(Object o, Object arg) {
        obtainMessage(DISPATCH, new Object[]{o, arg}).sendToTarget();
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            TitleToastProvider.getInstance().show(String.valueOf(msg.obj));
        } else if (msg.what == DISPATCH) {
            Object[] pair = (Object[]) msg.obj;
            apply(pair[0], pair[1]);
        } else {
            apply(msg.obj, null);
        }
    }

    private void apply(Object o, Object arg) {
        if (o instanceof RecyclerAdapterBase) {
            RecyclerAdapterBase adapter = (RecyclerAdapterBase) o;
            if (arg instanceof List) {
                adapter.setItems((List) arg);
            } else if (arg instanceof JSONArray) {
                adapter.setItemsFromJson((JSONArray) arg);
            }
            adapter.refresh();
        } else if (o instanceof ListAdapterBase) {
            ListAdapterBase adapter = (ListAdapterBase) o;
            if (arg instanceof List) {
                adapter.setItems((List) arg);
            } else if (arg instanceof JSONArray) {
                adapter.setItemsFromJson((JSONArray) arg);
            }
            adapter.notifyDataSetChanged();
        } else if (o instanceof BaseAdapter) {
            ((BaseAdapter) o).notifyDataSetChanged();
        } else if (o instanceof GSwipeRefreshLayout) {
            ((GSwipeRefreshLayout) o).stopRefresh();
        }
    }
}
