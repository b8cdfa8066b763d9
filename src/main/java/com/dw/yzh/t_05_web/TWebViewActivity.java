/*
 * Hosts a web page and links it to native controls: bar requests from the page become action-bar
 * icons or text, taps on that item call the page's rightEvent script, and file inputs open a
 * camera-or-gallery chooser. A file request stores the WebView's callback, openImageChooser
 * prepares a camera output Uri and starts request 1000, and onActivityResult passes the chosen
 * Uris back and clears the callback. showMapChooser records coordinates and shows an overlay whose
 * buttons navigate to them.
 */
package com.dw.yzh.t_05_web;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.dw.yzh.R;
import com.dw.yzh.map.MapNavigation;
import com.app.api.WebViewActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TWebViewActivity extends WebViewActivity implements RightBarCallback {
    /**
     * Destination set by showMapChooser and read by the map buttons in onClick; both stay 0.0
     * until it runs.
     */
    private double latitude;
    private double longitude;

    @Override
    public void updateRightBar(boolean visible, final String text, final String iconName) {
        // The change runs later as a posted Runnable, not during this call.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                TWebViewActivity.super.getActionBarController().setRightVisible(visible);
                // When hidden, the content is left as it was. Known icon names pick a drawable;
                // any other name, null included, shows the text, e.g. iconName "share" with text
                // "Save" shows the word Save.
                if (visible) {
                    if (TextUtils.equals("delete", iconName)) {
                        TWebViewActivity.super.getActionBarController().setRightContent(R.mipmap.web_delete);
                    } else if (TextUtils.equals("edit", iconName)) {
                        TWebViewActivity.super.getActionBarController().setRightContent(R.mipmap.web_edit);
                    } else if (TextUtils.equals("add", iconName)) {
                        TWebViewActivity.super.getActionBarController().setRightContent(R.mipmap.web_add);
                    } else if (TextUtils.equals("qrcode", iconName)) {
                        TWebViewActivity.super.getActionBarController().setRightContent(R.mipmap.qr_code);
                    } else {
                        TWebViewActivity.super.getActionBarController().setRightContent((Object) text);
                    }
                }
            }
        });
    }

    @Override
    protected void initView() {
        super.initView();
        // back_mode 0, also the default when the extra is absent, steps back through page history
        // and leaves only when none remains; any other value leaves at once.
        super.getActionBarController().setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getIntent().getIntExtra("back_mode", 0) == 0) {
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        onBackPressed();
                    }
                } else {
                    onBackPressed();
                }
            }
        });

        // Returning true from onShowFileChooser commits this activity to answering
        // filePathCallback later, in handleFileChooserResult.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                TWebViewActivity.this.filePathCallback = filePathCallback;
                openImageChooser();
                return true;
            }
        });

        // These ids are handled in onClick below; the web view reports bar changes to
        // updateRightBar on this activity.
        setClickListeners(this, R.id.map_baidu, R.id.map_gaode, R.id.map_choose_rl, R.id.actionBarRightRl);
        webView.setOnRightBarItemListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web_t;
    }

    @Override
    protected void initData() {
        super.initData();
        setShowProgress(false);
    }

    /**
     * Pending answer for the page's file input; set to null each time it is answered.
     */
    ValueCallback<Uri[]> filePathCallback;
    /**
     * Where camera apps are told to write the photo; chosen anew in each openImageChooser call and
     * used when the result carries no Uri.
     */
    Uri cameraImageUri;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1000 is the request code used by openImageChooser; other results are ignored here.
        if (requestCode == 1000) {
            if (filePathCallback != null) {
                if (data != null && resultCode == RESULT_OK) {
                    data.getData();
                }
                if (filePathCallback != null) {
                    handleFileChooserResult(requestCode, resultCode, data);
                }
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void handleFileChooserResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode != 1000 || this.filePathCallback == null) return;
        if (resultCode == RESULT_OK) {

            Uri[] results = null;
            // A null intent is taken as a camera capture, whose output Uri was fixed before the
            // chooser started.
            if (intent == null) {
                results = new Uri[]{cameraImageUri};
            } else {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                // Several picks arrive as clip data, e.g. two images give a two-element array; a
                // non-null data string then replaces it with a single Uri.
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }

            if (results != null) {
                this.filePathCallback.onReceiveValue(results);
                this.filePathCallback = null;
            } else {

                // No Uri found in the intent falls back to the camera output Uri.
                results = new Uri[]{cameraImageUri};
                this.filePathCallback.onReceiveValue(results);
                this.filePathCallback = null;
            }
        } else {
            // A cancelled or failed pick still answers the callback, with null, as required once
            // onShowFileChooser returned true.
            this.filePathCallback.onReceiveValue(null);
            this.filePathCallback = null;
        }
    }

    private void openImageChooser() {

        // Photos go to a MyApp folder in the shared Pictures directory, created if absent, named
        // with the current time in milliseconds.
        File imageStorageDir = new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "MyApp");
        if (!imageStorageDir.exists()) {
            imageStorageDir.mkdirs();
        }

        File file = new File(imageStorageDir + File.separator + "IMG_" + String.valueOf(System.currentTimeMillis()) + ".jpg");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            cameraImageUri = FileProvider.getUriForFile(TWebViewActivity.this, "com.dw.yzh.fileprovider", file);

        } else {
            cameraImageUri = Uri.fromFile(file);

        }
        List<Intent> cameraIntents = new ArrayList<>();
        final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        final PackageManager packageManager = getPackageManager();
        final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
        // Each camera activity found gets its own explicit capture intent carrying the output Uri,
        // appearing as a separate chooser entry.
        for (ResolveInfo res : listCam) {
            final String packageName = res.activityInfo.packageName;
            final Intent i = new Intent(captureIntent);
            i.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            i.setPackage(packageName);
            i.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
            cameraIntents.add(i);
        }

        final Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
        galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
        galleryIntent.setType("image/*");

        // The gallery is the chooser's main intent and the camera intents are extra entries; the
        // result returns under code 1000.
        Intent chooserIntent = Intent.createChooser(galleryIntent, "Image Chooser");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[]{}));
        startActivityForResult(chooserIntent, 1000);
    }

    public void showMapChooser(double latitude, double longitude) {
        // The coordinates are kept for the map buttons in onClick, which hide the overlay again.
        this.latitude = latitude;
        this.longitude = longitude;
        findViewById(R.id.map_choose_rl).setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.actionBarRightRl:
                if (webView != null) {
                    webView.callJavaScript("rightEvent");
                }
                break;
            // Tapping the overlay itself dismisses it without navigating.
            case R.id.map_choose_rl:
                findViewById(R.id.map_choose_rl).setVisibility(View.GONE);
                break;
            // Both map buttons navigate to the stored coordinates, then hide the overlay.
            case R.id.map_gaode:
                MapNavigation.navigateByGaode(TWebViewActivity.this, "", latitude, longitude);

                findViewById(R.id.map_choose_rl).setVisibility(View.GONE);
                break;
            case R.id.map_baidu:
                MapNavigation.navigateByBaidu(TWebViewActivity.this, "", latitude, longitude);

                findViewById(R.id.map_choose_rl).setVisibility(View.GONE);
                break;
        }
    }
}
