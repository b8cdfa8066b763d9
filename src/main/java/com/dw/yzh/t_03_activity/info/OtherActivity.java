/*
 * Shows an HTML detail page from the "details" extra in a web view. The title comes from the
 * "title" extra, or a default when that extra is null or empty. InfoBtnAdapter opens it for its
 * JSON rows.
 */
package com.dw.yzh.t_03_activity.info;

import com.dw.yzh.R;
import com.app.api.BaseActivity2;
import com.app.api._ViewInject;
import com.z.api.view.BaseWebView;

public class OtherActivity extends BaseActivity2 {
    @_ViewInject(R.id.aia_more_info)
    private BaseWebView webView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_info_other;
    }

    @Override
    protected void initViews() {
        if(getIntent().getStringExtra("title")==null || "".equals(getIntent().getStringExtra("title"))){
            getActionBarController().setTitleContent("其他详情");
        }else{
            getActionBarController().setTitleContent(getIntent().getStringExtra("title"));
        }
        getActionBarController().setBackButtonEnabled(true);
        // The HTML is passed in as a string, not fetched. With a null base URL, relative links in
        // it have no page address to resolve against.
        webView.loadDataWithBaseURL(null, getIntent().getStringExtra("details"), "text/html", "UTF-8", null);
        webView.reload();
    }
}
