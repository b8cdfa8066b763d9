/*
 * Shows a transparent share sheet that sends either a drawable image or a webpage to the WeChat
 * timeline, a WeChat chat, QQ, or in-app friends. The launch helpers choose the mode through
 * intent extras. In webpage mode, initViews writes the page into the static ShareInfo, which
 * WeChatShare and QqShare read when a row is tapped. WeChat targets run only after the storage
 * permission request proceeds, and each one closes the sheet afterwards. The in-app row opens
 * SelfShareActivity for a result under request code 1001, and onActivityResult then sends one chat
 * message to each picked user.
 */
package com.dw.yzh.share;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.dw.yzh.R;
import com.dw.yzh.t_01_msg.ChatUtils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.app.api.PermissionActivity;
import com.app.api._PageName;

@_PageName("分享页面")
public class ShareActivity extends PermissionActivity implements View.OnClickListener {

    /**
     * Image mode sets only "res" and type_share "img". ShareInfo is left as it was, and the in-app
     * and QQ share rows are hidden.
     */
    public static void launchImage(Context context, int res) {
        Intent intent = new Intent(context, ShareActivity.class);
        intent.putExtra("res", res);
        intent.putExtra("type_share", "img");
        context.startActivity(intent);
    }

    /**
     * Webpage mode leaves type_share unset. The title and ext extras are reused later as the text
     * and extra of the in-app chat message, so they matter even though WeChat and QQ never read
     * ext.
     */
    public static void launchWebpage(Context context, String url, String icon, String title,
            String desc, String ext) {
        Intent intent = new Intent(context, ShareActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("icon_url", icon);
        intent.putExtra("title", title);
        intent.putExtra("description", desc);
        intent.putExtra("ext", ext);
        context.startActivity(intent);
    }

    @Override
    protected void initViews() {
        setTransparentWindow();
        setFinishWithAnim(true);
        setClickListeners(this,
                R.id.ashare_root_rl,
                R.id.ashare_wechat_f_circle_rl,
                R.id.ashare_wechat_f_rl,
                R.id.ashare_weibo_rl,
                R.id.ashare_qq_rl,
                R.id.ashare_self_rl);
        findViewById(R.id.ashare_tl).setVisibility(View.VISIBLE);

        // Any type_share other than "img", including the missing value from launchWebpage, counts
        // as webpage mode and overwrites the process-wide ShareInfo fields.
        if (!"img".equals(getIntent().getStringExtra("type_share"))) {
            ShareInfo.setShareInfoWithImage(getIntent().getStringExtra("url"),
                    getIntent().getStringExtra("title"),
                    getIntent().getStringExtra("description"),
                    getIntent().getStringExtra("icon_url"));
        } else {
            // Image mode has no title or ext to send as a chat message, and QQ shares only
            // ShareInfo's page, so the in-app and QQ targets are removed.
            findViewById(R.id.ashare_self_rl).setVisibility(View.GONE);
            findViewById(R.id.ashare_qq_rl).setVisibility(View.GONE);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_share;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 1001 matches the startActivityForResult call made for the in-app row, and other
        // results only reach super. TeamShareActivity replaces this handler completely.
        if (resultCode == RESULT_OK && requestCode == 1001) {
            // The picker must return the chosen user ids under the "invite" extra. Each id
            // receives the launch title as text, tagged "request", with the launch ext string
            // attached.
            for (String user : data.getStringArrayExtra("invite")) {
                ChatUtils.sendTextMessage(getIntent().getStringExtra("title"), user, "request",
                        getIntent().getStringExtra("ext"));
            }
            showMessage("分享已发送");
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ashare_root_rl:
                finish();
                break;
            case R.id.ashare_wechat_f_circle_rl:
                // In image mode, the drawable id passed to launchImage is sent as a picture.
                // Otherwise, the page held in ShareInfo is sent as a link.
                if ("img".equals(getIntent().getStringExtra("type_share"))) {
                    // The share runs only once requestStorage calls proceed. The sheet finishes
                    // right after the SDK call is made, not after WeChat reports back.
                    requestStorage(new PermissionRequest() {

                        @Override
                        public void proceed() {
                            WeChatShare.shareImageToTimeline(ShareActivity.this,
                                    getIntent().getIntExtra("res", 0));
                            finish();
                        }
                    });
                } else {
                    requestStorage(new PermissionRequest() {

                        @Override
                        public void proceed() {
                            WeChatShare.shareToTimeline(ShareActivity.this);
                            finish();
                        }
                    });
                }
                break;
            // Follows the same image-or-webpage split as the timeline row, but targets a single
            // chat (session) scene.
            case R.id.ashare_wechat_f_rl:
                if ("img".equals(getIntent().getStringExtra("type_share"))) {
                    requestStorage(new PermissionRequest() {

                        @Override
                        public void proceed() {
                            WeChatShare.shareImageToSession(ShareActivity.this,
                                    getIntent().getIntExtra("res", 0));
                            finish();
                        }
                    });
                } else {
                    requestStorage(new PermissionRequest() {

                        @Override
                        public void proceed() {
                            WeChatShare.shareToSession(ShareActivity.this);
                            finish();
                        }
                    });
                }
                break;
            case R.id.ashare_qq_rl:
                // QQ reads only ShareInfo. Every callback outcome is ignored, and the sheet is not
                // finished here.
                QqShare.shareToQq(this, new IUiListener() {

                    @Override
                    public void onError(UiError uiError) {

                    }

                    @Override
                    public void onComplete(Object o) {

                    }

                    @Override
                    public void onCancel() {

                    }
                });
                break;
            case R.id.ashare_self_rl:
                // The 1001 request code ties this picker to the branch in onActivityResult that
                // sends the chat messages.
                startActivityForResult(new Intent(this, SelfShareActivity.class), 1001);
                break;
        }
    }

}
