/*
 * Base for composite layouts that inflate their own XML into themselves during construction. The
 * constructor inflates the layout from getLayoutResId, runs InjectHelper on this, then calls
 * initViews. Because of this, subclass overrides run before the subclass's own field initializers
 * and constructor bodies.
 */
package com.z.api.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.app.api.InjectHelper;

public abstract class BaseRelativeLayout extends RelativeLayout {
    protected Context context;

    public BaseRelativeLayout(Context context) {
        this(context, null);
    }

    public BaseRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        // Inflating with this as the root attaches the layout's children directly, so findViewById
        // works from initViews onward.
        LayoutInflater.from(getContext()).inflate(getLayoutResId(), this);
        InjectHelper.injectView(this);
        initViews();
    }

    protected abstract void initViews();

    protected abstract int getLayoutResId();
}
