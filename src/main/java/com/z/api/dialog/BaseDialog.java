/*
 * Base for dialogs built from a layout that is inflated in the constructor, before the dialog
 * itself is created. Subclasses supply the layout id and an initViews hook. On the first show,
 * onCreate installs the inflated view, centres the window, runs view injection and then calls
 * initViews. Because findViewById is redirected to the inflated view, callers can find and change
 * child views before show() is ever called.
 */
package com.z.api.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.dw.yzh.R;
import com.app.api.InjectHelper;

public abstract class BaseDialog extends Dialog {
    protected Context context;
    protected int variant;
    protected View contentView;
    public BaseDialog(Context context) {
        this(context, R.style.style_dialog);
    }

    public BaseDialog(Context context, int variant)
    {
        this(context, R.style.style_dialog, variant);
    }

    public BaseDialog(Context context, int themeResId, int variant) {
        super(context, themeResId);
        this.variant = variant;
        inflateView(context);
    }

    private void inflateView(Context context) {
        this.context = context;
        this.contentView = LayoutInflater.from(getContext()).inflate(getLayoutId(), null);
    }

    protected abstract int getLayoutId();

    protected abstract void initViews();

    /**
     * The width is in pixels and replaces only the width in the window's current layout
     * attributes.
     */
    protected void setDialogWidth(int width)
    {
        Window win = getWindow();
        assert win != null;
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = width;
        win.setAttributes(lp);
    }

    @Override
    public final View findViewById(@IdRes int id) {
        // Searches only the view inflated in the constructor, so lookups work even before show()
        // has created the dialog.
        return contentView.findViewById(id);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(contentView);

        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        window.setAttributes(wl);

        // Injection comes before initViews, which is the order DownloadProgressDialog relies on
        // when its initViews reads its @_ViewInject fields.
        InjectHelper.injectView(this);
        initViews();
    }
}
