/*
 * Keeps one view per registered Context and sends each message to all of them. Subclasses create
 * the views, render the messages and may change the duration.
 */
package com.z.api.toast;

import android.content.Context;
import android.view.View;

import com.z.api.util.ResourceUtils;

import java.util.HashMap;
import java.util.Map;

public abstract class ToastProvider<T extends View> {

    /**
     * A context and its view stay referenced here until release is called for that context.
     */
    private HashMap<Context, T> views = new HashMap<>();

    public void showResource(int resId) {
        show(ResourceUtils.getString2(resId));
    }

    public void showInContext(Context context, final CharSequence str, final long duration) {
        showInView(views.get(context), str, duration);
    }

    protected abstract void showInView(T view, final CharSequence str, final long duration);

    public void show(final CharSequence str) {
        showFor(str, getDuration());
    }

    public void showFor(final CharSequence str, final long duration) {
        // With no registered contexts nothing is shown.
        for (Map.Entry<Context, T> entry : views.entrySet()) {
            showInContext(entry.getKey(), str, duration);
        }
    }

    protected long getDuration() {
        return 1500;
    }

    protected abstract T createView(Context context);

    public T getOrCreateView(Context context){
        // Always builds a new view, replacing any earlier one for that context; a null view is not
        // stored.
        T view=createView(context);
        if(view!=null){
            views.put(context, view);
        }
        return view;
    }

    public void release(Context context){
        views.remove(context);
    }

}
