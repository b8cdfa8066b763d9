/*
 * Shows the about screen with the app version and rows that open the app store page, call the
 * number shown on screen, open the disclaimer and privacy pages, or check for an update. initViews
 * wires each row to the single onClick, which dispatches on the view id. The call and the update
 * check run only inside permission callbacks, so nothing happens until requestCallPhone or
 * requestStorage calls proceed.
 */
package com.dw.yzh.t_04_mine;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.dw.yzh.R;
import com.app.api.BaseActivity2;
import com.app.api.PermissionActivity;
import com.app.api.WebViewActivity;
import com.app.api._ViewInject;
import com.z.api.dialog.MessageDialog;
import com.z.api.util.ApiClient;
import com.z.api.util.AppUtils;

/**
 * 关于我们
 */
public class AboutActivity extends BaseActivity2 implements View.OnClickListener {

    @_ViewInject(R.id.aa_tel)
    private TextView telView;
    @_ViewInject(R.id.aa_version)
    private TextView versionView;

    @Override
    protected void initViews() {
        getActionBarController().setTitleContent("关于我们");
        getActionBarController().setBackButtonEnabled(true);
        // Only these five row ids reach onClick; a row added to the layout but not listed here
        // stays inert.
        setClickListeners(this, R.id.aa_encourage_l,R.id.aa_statement_l,R.id.aa_tel_l,R.id.aa_version_l,R.id.aa_privacy_l);
        // The label is built from the installed package's version name, so a version name of 2.3.1
        // is shown as "v2.3.1".
        versionView.setText("v" + AppUtils.getVersionName(this));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.aa_encourage_l:
                try {
                    // The market scheme is handled by whichever store app is installed; with none,
                    // startActivity throws, and the catch below turns that into a message instead
                    // of a crash.
                    Uri uri = Uri.parse("market://details?id=" + getPackageName());
                    Intent it = new Intent(Intent.ACTION_VIEW,uri);
                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(it);
                } catch (Exception e) {
                    e.printStackTrace();
                    showMessage("未安装市场或其他原因无法跳转,抱歉!");
                }
                break;
            case R.id.aa_tel_l:
                // The confirmation dialog is built only after the phone permission request calls
                // proceed, so a refused permission shows nothing.
                requestCallPhone(new PermissionActivity.PermissionRequest() {
                    @Override
                    public void proceed() {
                        final MessageDialog dialog = new MessageDialog(getContext());
                        // The number is read from telView when the dialog is built, and read again
                        // when the call is placed, so both use the text on screen.
                        dialog.setContentText("确认拨打 " + telView.getText().toString() + " ?");
                        dialog.setOkClickListener(new View.OnClickListener() {
                            // ACTION_CALL dials at once, without the dialer screen. It is only
                            // reached from inside the requestCallPhone callback.
                            @SuppressLint("MissingPermission")
                            @Override
                            public void onClick(View v) {
                                dialog.cancel();
                                // The ACTION_CALL intent is built and started on a separate thread
                                // once the dialog is dismissed.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent intent = new Intent(Intent.ACTION_CALL);
                                        intent.setData(Uri.parse("tel:" + telView.getText().toString()));
                                        startActivity(intent);
                                    }
                                }).start();
                            }
                        });
                        dialog.show();
                    }
                });
                break;
            case R.id.aa_statement_l:
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("title", "免责声明");
                // Both web pages go through WebViewActivity with a "title" and "url" extra; only
                // the key passed to ApiClient.getUrl differs.
                intent.putExtra("url", ApiClient.getUrl("htmlStatement"));
                startActivity(intent);
                break;
            case R.id.aa_privacy_l:
                Intent intent2 = new Intent(this, WebViewActivity.class);
                intent2.putExtra("title", "隐私保护政策");
                intent2.putExtra("url", ApiClient.getUrl("htmlStatement2"));
                startActivity(intent2);
                break;

            case R.id.aa_version_l:
                // The update check is started only after storage permission is granted, and the
                // message is shown first so the user sees feedback while checking.
                requestStorage(new PermissionActivity.PermissionRequest() {
                    @Override
                    public void proceed() {
                        showMessage("新版检测中...");
                        AppUtils.checkUpdate(AboutActivity.this, false);
                    }
                });
                break;
        }
    }
}
