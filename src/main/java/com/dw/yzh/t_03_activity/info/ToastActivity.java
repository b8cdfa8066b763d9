/*
 * Fetches an HTML introduction from the "getPaperToast" endpoint as soon as views are initialised
 * and displays it in a web view. On a successful response the "intr" string inside "info" is
 * loaded into the web view and the container is made visible. These view changes are posted
 * through the activity's handler rather than made inside the network callback.
 */
package com.dw.yzh.t_03_activity.info;

import android.view.View;

import com.dw.yzh.R;
import com.app.api._ViewInject;
import com.z.api.net.JsonResultListener;
import com.z.api.net.HttpTask;
import com.z.api.util.JsonWrapper;
import com.z.api.util.ApiClient;
import com.app.api.BaseActivity2;
import com.z.api.view.BaseWebView;

import org.json.JSONException;
import org.json.JSONObject;

public class ToastActivity extends BaseActivity2 {

    @_ViewInject(R.id.ait_info)
    private BaseWebView webView;
    @_ViewInject(R.id.ait_url)
    private View container;

    private void loadPaperToast() {
        JsonWrapper params = new JsonWrapper();
        params.put("", getIntent().getStringExtra(""));
        HttpTask request = new HttpTask(ApiClient.getUrl("getPaperToast"));
        request.setParams(params);
        request.setListener(new JsonResultListener() {
            @Override
            public void onJsonResult(JSONObject response, boolean success) throws JSONException {
                // On failure nothing is posted, so the container keeps whatever visibility the
                // layout gives it.
                if (success) {
                    // A missing "info" or "intr" throws JSONException out of the callback before
                    // anything is posted.
                    final String intro = response.getJSONObject("info").getString("intr");
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            container.setVisibility(View.VISIBLE);
                            webView.loadDataWithBaseURL(null,intro, "text/html", "UTF-8", null);
                            webView.reload();
                        }
                    });

                }
            }
        });
        request.execute2();
    }


    @Override
    protected void initViews() {
        getActionBarController().setTitleContent("");
        getActionBarController().setBackButtonEnabled(true);

        loadPaperToast();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_info_toast;
    }
}
