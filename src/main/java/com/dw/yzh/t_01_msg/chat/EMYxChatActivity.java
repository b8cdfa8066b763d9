/*
 * Chat screen variant that, before sending, may post a notice to an outside HTTP endpoint, and
 * that can show a web page in an overlay. The notice is built from the last received message and
 * the current user. sendRawMessage decides whether to post the notice and then always sends
 * through the parent. showWebPage loads a URL into the overlay, and clicks on the overlay or on
 * the close button hide their panels.
 */
package com.dw.yzh.t_01_msg.chat;

import android.net.Uri;
import android.view.View;

import com.dw.yzh.R;
import com.hyphenate.chat.EMMessage;
import com.z.api.database.User;
import com.z.api.net.HttpTask;
import com.z.api.util.JsonWrapper;
import com.z.api.view.BaseWebView;

public class EMYxChatActivity extends EMChatActivity {

    @Override
    protected void sendRawMessage(EMMessage message) {
        // A notice is posted only when the newest item is more than 30 minutes old (30*60*1000 =
        // 1,800,000 ms). For example, a last item 31 minutes old qualifies and one 29 minutes old
        // does not.
        if (adapter.getItemCount() > 0) {
            EMMessage top = (EMMessage) adapter.getItem(adapter.getItemCount() - 1);
            if (System.currentTimeMillis() - top.getMsgTime() > 30 * 60 * 1000) {
                // Walks from newest to oldest and uses the first received message. The break stops
                // after one notice is posted. A failed attribute read goes to the catch, and the
                // loop then tries an earlier received message.
                for (int i = adapter.getItemCount() - 1; i >= 0; i--) {
                    EMMessage em = (EMMessage) adapter.getItem(i);
                    if (em.direct() == EMMessage.Direct.RECEIVE) {
                        try {
                            JsonWrapper params = new JsonWrapper();
                            params.put("patientId", em.getStringAttribute("patientId"));
                            params.put("title", "医生回复了您的消息，请及时处理。");
                            params.put("hospital", User.getCurrentUser().getHospitalName());
                            params.put("doctor", User.getCurrentUser().getNick());
                            params.put("patientName", em.getStringAttribute("name"));
                            params.put("url", "https://app.clinic.example/weChat/login?type=" + em.getIntAttribute("type")
                                    + "&docId=" + User.getCurrentUserId() + "&orderNo=" + em.getStringAttribute("orderNo")
                                    + "&patientId=" + em.getStringAttribute("patientId"));
                            params.put("remark", "点击查看医生回复，进行沟通交流。");

                            HttpTask task = new HttpTask("https://server.clinic.example/api/third/inspection/send_clinic_consult");
                            task.setParams(params);
                            task.execute2();
                            break;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        // The message is sent whether or not a notice was posted.
        super.sendRawMessage(message);
    }

    public void showWebPage(String url) {
        BaseWebView webView = (BaseWebView) findViewById(R.id.achat_yx_web);
        webView.loadUrl(url);
        // The overlay is shown once the load starts; tapping it hides it again in onClick.
        findViewById(R.id.achat_yx_rl).setVisibility(View.VISIBLE);
    }

    @Override
    protected void initViews() {
        setClickListeners(this, R.id.achat_yx_rl, R.id.achat_yx_web , R.id.ac_close);
        // Set before super.initViews() so the extra is already in the intent during the parent's setup.
        getIntent().putExtra("photo",
                new Uri.Builder().scheme("res")
                        .path(String.valueOf(R.mipmap.chat_default_female)).build().toString());
        super.initViews();
        getActionBarController().setRightVisibility(4);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_chat_yx;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.ac_close:
                findViewById(R.id.achat_toast_rl).setVisibility(View.GONE);
                break;
            case R.id.achat_yx_rl:
                v.setVisibility(View.GONE);
                break;
        }
    }
}
