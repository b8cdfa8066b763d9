package com.app.api;

import android.view.View;
import android.widget.ProgressBar;

import com.dw.yzh.R;
import com.z.api.view.BaseWebView;

/**
 * Shows the web page of the extra "url" under the title of the extra "title". Subclasses set up
 * their views in initView() and their data in initData(), each after calling super.
 */
public class WebViewActivity extends BaseActivity2 implements View.OnClickListener {
    @_ViewInject(R.id.web_view)
    protected BaseWebView webView;
    @_ViewInject(R.id.web_progress)
    private ProgressBar progressBar;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web;
    }

    @Override
    protected void initViews() {
        initView();
        initData();
    }

    protected void initView() {
        getActionBarController().setBackButtonEnabled(true);
    }

    protected void initData() {
        String title = getIntent().getStringExtra("title");
        if (title != null) {
            getActionBarController().setTitleContent(title);
        }
        setShowProgress(true);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    protected void setShowProgress(boolean showProgress) {
        if (showProgress) {
            webView.setProgressBar(progressBar);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
    }
}
