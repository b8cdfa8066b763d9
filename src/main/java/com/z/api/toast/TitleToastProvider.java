/*
 * Lazily created singleton that shows messages in a TitleToastView banner that the user can
 * dismiss with a tap. A GONE banner starts a fresh show cycle, while a visible one only gets its
 * text replaced and its timer extended.
 */
package com.z.api.toast;

import android.content.Context;
import android.view.View;

public class TitleToastProvider extends ToastProvider {
    private static ToastProvider instance;

    public static ToastProvider getInstance() {
        if (instance == null) {
            instance = new TitleToastProvider();
        }
        return instance;
    }

    protected TitleToastView createTitleView(Context context) {
        final TitleToastView titleView = new TitleToastView(context);
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                titleView.hideWithAnimation();
            }
        });
        return titleView;
    }

    @Override
    protected void showInView(View view, CharSequence str, long duration) {
        showInTitleView((TitleToastView) view, str, duration);
    }

    protected void showInTitleView(TitleToastView view, final CharSequence str, final long duration) {
        // A context with no registered view yields null here and is skipped.
        if(view!=null) {
            view.setToast(str);
            if(view.getVisibility()==View.GONE) {
                view.show(duration);
            }else{
                view.resetRemaining();
            }
        }
    }

    @Override
    protected View createView(Context context) {
        // Runs each time a view is registered, so each context gets a new banner.
        return createTitleView(context);
    }
}
