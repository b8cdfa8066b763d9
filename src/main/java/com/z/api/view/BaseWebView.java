/*
 * WebView that runs JavaScript with DOM storage enabled and registers itself under the name a_js,
 * so page scripts can call its @JavascriptInterface methods. Those calls forward to host
 * listeners, start app activities, read the cached location or session token, and change the
 * title, nav bar or WebSettings. Bridge calls arrive off the UI thread, so view and dialog work is
 * posted either to a Handler created with the view or to the view's own handler. The URL reported
 * at each page start is kept in pageUrl and read by getToken. setProgressBar replaces the chrome
 * client installed at construction.
 */
package com.z.api.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.amap.api.location.AMapLocation;
import com.dw.yzh.BackgroundService;
import com.dw.yzh.t_01_msg.chat.EMYxChatActivity;
import com.dw.yzh.t_01_msg.chat.video.VideoLaunchActivity;
import com.dw.yzh.t_04_mine.qr.QrCode2Activity;
import com.dw.yzh.t_04_mine.zz.ZZStep01Activity;
import com.dw.yzh.t_05_web.RightBarCallback;
import com.dw.yzh.t_05_web.TWebViewActivity;
import com.app.api.AppBase;
import com.app.api.BaseActivity;
import com.app.api.PermissionActivity;
import com.z.api.dialog.MessageDialog;
import com.z.api.util.ApiClient;
import com.z.api.util.AppUtils;
import com.z.api.util.JsonWrapper;
import com.z.api.util.ReflectUtils;
import com.z.api.database.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseWebView extends WebView {
    private JsBridge jsListener;

    private RightBarCallback rightBarItemListener;

    /**
     * Bound to the thread that constructs the view, normally the UI thread, so tasks posted to it
     * run there.
     */
    private Handler handler = new Handler();

    // The page shown, kept for the bridge's calls, which come on another thread.
    private volatile String pageUrl;

    public BaseWebView(Context context) {
        this(context, null);
    }

    public BaseWebView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.webViewStyle);
    }

    public BaseWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // 设添加websetting
        initWebSettings(context);
    }

    @SuppressLint({"AddJavascriptInterface", "SetJavaScriptEnabled"})
    private void initWebSettings(Context context) {
        WebSettings settings = getSettings();
        // settings的设置
        settings.setJavaScriptEnabled(true);// 支持js
        settings.setDomStorageEnabled(true);
        settings.setBuiltInZoomControls(false);// 关闭内置缩放控件
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);// 页面自适应手机屏幕，以合适的方式显示
        settings.setLoadWithOverviewMode(true); // 合适屏幕大小显示
        setBackgroundColor(Color.TRANSPARENT);// 设置webview背景透明
        setVisibility(View.VISIBLE);
        requestFocus();

        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Updated at each navigation start, so getToken checks the page now loading rather
                // than the first one.
                pageUrl = url;
            }
        });

        setWebChromeClient(new WebChromeClient());
        // Exposes every @JavascriptInterface method of this class to pages as a_js; for example, a
        // page script calls a_js.getToken().
        addJavascriptInterface(this, "a_js");
    }

	private void launchVideoActivity(final String emid, final String nick, final String photo) {
		Intent intent = new Intent(getContext(), VideoLaunchActivity.class);
		intent.putExtra("emid", emid);
		intent.putExtra("nick", nick);
		// The photo extra is added only when given, so a null photo leaves no photo key in the
		// intent.
		if (photo != null) {
			intent.putExtra("photo", photo);
		}
		getContext().startActivity(intent);
	}

    @JavascriptInterface
    public void back() {
        // When no listener is set, the page's back request is ignored.
        if (jsListener != null) {
            jsListener.onBack();
        }
    }

    /**
     * 调用js方法
     *
     * @param jsCode 方法名
     */
    public void callJavaScript(String jsCode) {
        // Only a function name is expected, which is wrapped with javascript: and empty
        // parentheses; for example, refresh becomes javascript:refresh().
        String url = "javascript:" + jsCode + "()";
        loadUrl(url);
    }


    @JavascriptInterface
    public void clearWebCache() {
        // Posted because WebView methods such as clearCache must run on the UI thread, while
        // bridge calls come on another thread.
        this.handler.post(() -> clearCache(true));
    }

    @JavascriptInterface
    public void finish() {
        // Nothing happens when the view lives in a context that is not an Activity.
        if (getContext() != null && getContext() instanceof Activity) {
            ((Activity) getContext()).finish();
        }
    }

    @JavascriptInterface
    public String getLocation() {
        AMapLocation location = BackgroundService.getLastLocation();
        String result = null;
        // The page gets null when no location is cached; otherwise it gets JSON with province,
        // city, lat and lon.
        if (location != null) {
            JsonWrapper json = new JsonWrapper();
            json.put("province", location.getProvince());
            json.put("city", location.getCity());
            json.put("lat", location.getLatitude());
            json.put("lon", location.getLongitude());
            result = json.toString();
        }
        return result;
    }

    /**
     * Returns null when no user is logged in or when no page has started loading yet.
     */
    @JavascriptInterface
    public String getToken() {
        // Only a page of the app's own server gets the session token.
        return User.getCurrentUser() != null && pageUrl != null && isServerPage(pageUrl) ? User.getCurrentUser().getToken() : null;
    }

    private static boolean isServerPage(String url) {
        // Compares the page with the login endpoint by scheme and authority (host plus port). For
        // example, an http page on the same host, or the same host on another port, gets no token.
        Uri page = Uri.parse(url), server = Uri.parse(ApiClient.getUrl("login"));
        return server.getScheme().equals(page.getScheme()) && server.getAuthority().equals(page.getAuthority());
    }

    @JavascriptInterface
    public void h5chat(final String emid, final String nickName) {
        Intent intent = new Intent(getContext(), EMYxChatActivity.class);
        intent.putExtra("chatType", 0);
        intent.putExtra("userId", emid);
        intent.putExtra("nickName", nickName);
        getContext().startActivity(intent);
    }

    public void loadDataWithBaseURL(String data) {
        // Uses about:blank as the base, so relative links in the HTML have no site to resolve
        // against; the content is read as UTF-8 HTML.
        loadDataWithBaseURL("about:blank", data, "text/html", "UTF-8", null);
    }

    @JavascriptInterface
    public void logout() {
        AppUtils.logout();
        ((Activity) getContext()).finish();
    }

    @JavascriptInterface
    public void navigation(double lat, double lon) {
        // Only a TWebViewActivity host can show the map chooser; the call is posted so it runs on
        // the UI thread.
        if (getContext() instanceof TWebViewActivity) {
            getHandler().post(() -> ((TWebViewActivity) getContext()).showMapChooser(lat, lon));
        }
    }

    @JavascriptInterface
    public void ok() {
        if (jsListener != null) {
            jsListener.onOk();
        }
    }

    @JavascriptInterface
    public void pushToQrCode() {
        Intent intent = new Intent(getContext(), QrCode2Activity.class);
        getContext().startActivity(intent);
    }

    public void setJsListener(JsBridge l) {
        this.jsListener = l;
    }

    @JavascriptInterface
    public void setNaviBar(boolean easyMode, String rightBarText, String rightBarImageUri) {
        if (rightBarItemListener != null) {
            rightBarItemListener.updateRightBar(easyMode, rightBarText, rightBarImageUri);
        }
    }

    public void setOnRightBarItemListener(RightBarCallback listener) {
        this.rightBarItemListener = listener;
    }

    public void setProgressBar(final ProgressBar progressBar) {
        // A null bar leaves the current chrome client in place; otherwise this client replaces the
        // plain one set in initWebSettings.
        if (progressBar != null) setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar becomes INVISIBLE, which keeps its layout space; any lower value
                // shows it again, so a later load brings it back.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.INVISIBLE);
                } else {
                    if (progressBar.getVisibility() != View.VISIBLE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
    }

    @JavascriptInterface
    public void setTitle(final String title) {
        if (getContext() instanceof BaseActivity) {
            // The title change goes through the host activity's action bar controller and is
            // posted to the UI thread.
            getHandler().post(() -> ((BaseActivity) getContext()).getActionBarController().setTitleContent(title));
        }
    }

    @JavascriptInterface
    public void setWebSettingsEnabled(String json) {
        try {
            JSONObject object = new JSONObject(json);
            final JSONArray jsonArray = object.has("args") ? object.getJSONArray("args") : null;
            final String methodName = object.getString("methodName");
            // Names beginning with setAllow, and setSafeBrowsingEnabled, return here before
            // anything is invoked.
            if (methodName.startsWith("setAllow") || "setSafeBrowsingEnabled".equals(methodName)) return;
            // args stays null when the JSON has no args key, which selects the no-parameter call
            // below. For example, {methodName: setJavaScriptEnabled, args: [false]} is passed to
            // ReflectUtils with a boolean parameter type and the value false.
            final Object[] args = object.has("args") ? new Object[jsonArray.length()] : null;
            if (args != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    args[i] = jsonArray.get(i);
                }
            }
            // The reflective call runs in a posted task on the handler's thread rather than on the
            // bridge thread.
            this.handler.post(() -> {
                if (args == null) ReflectUtils.invokeMethod(WebSettings.class, getSettings(), methodName, new Class[0]);
                else ReflectUtils.invokeMethod(WebSettings.class, getSettings(), methodName, new Class[]{boolean.class}, args);
            });
        } catch (JSONException e) {
            // Malformed JSON, a missing methodName or an unreadable args entry is printed, and the
            // call is dropped.
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void showAuthDialog() {
        // Default text for the no-argument form; both forms show the same dialog.
        showAuthDialog("您的资质还未完成认证，认证通过后可开通优影无界，是否现在就去认证？");
    }

    @JavascriptInterface
    public void showAuthDialog(String message) {
        // The dialog is built inside the posted task because dialogs must be created on a thread
        // with a Looper, which the bridge thread lacks.
        this.handler.post(() -> {
        final MessageDialog dialog = new MessageDialog(getContext());
        dialog.setOkTextColor(Color.parseColor("#FF00A7E5"));
        dialog.setContentText(message);
        dialog.setOkText("去认证");
        dialog.setOkClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before ZZStep01Activity is started.
                dialog.cancel();
                Intent intent = new Intent(getContext(), ZZStep01Activity.class);
                getContext().startActivity(intent);
            }
        });
        dialog.show();
        });
    }

    @JavascriptInterface
    public void showMsg(String msg) {
        AppBase.showShortToast(msg);
    }

    @JavascriptInterface
    public void startWebActivity(String url, int backgroundType, String title) {
        Intent intent = new Intent(getContext(), TWebViewActivity.class);
        // The title extra is added only when it is non-null; back_mode and url are always set.
        if (title != null) {
            intent.putExtra("title", title);
        }
        intent.putExtra("back_mode", backgroundType);
        intent.putExtra("url", url);
        getContext().startActivity(intent);
    }

    @JavascriptInterface
    public void startWebActivity(String url, String title) {
        Intent intent = new Intent(getContext(), TWebViewActivity.class);
        if (title != null) {
            intent.putExtra("title", title);
        }
        intent.putExtra("url", url);
        getContext().startActivity(intent);
    }

	@JavascriptInterface
	public void videoCall(final String emid, final String nick, final String photo) {
		Activity activity = (Activity) getContext();
		// A PermissionActivity host first requests camera, storage and audio permissions and
		// launches only from proceed; any other host launches at once.
		if (activity instanceof PermissionActivity) {
			((PermissionActivity) activity).requestCameraStorageAudio(new PermissionActivity.PermissionRequest() {
				@Override
				public void proceed() {
					launchVideoActivity(emid, nick, photo);
				}
			});
		} else {
			launchVideoActivity(emid, nick, photo);
		}
	}
}
