/*
 * Behaves like ShareActivity for the external targets but changes the in-app target: picked
 * friends receive a team_invite message whose extra is JSON holding the team id, type and photo
 * URL from the launch intent.
 */
package com.dw.yzh.share;

import android.content.Context;
import android.content.Intent;

import com.dw.yzh.t_01_msg.ChatUtils;
import com.z.api.util.JsonWrapper;

/**
 * 战队分享界面
 */
public class TeamShareActivity extends ShareActivity {

    public static void launchTeamShare(Context context, String url, String icon, String title,
            String desc, String id,String tye) {
        Intent intent = new Intent(context, TeamShareActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("icon_url", icon);
        intent.putExtra("title", title);
        intent.putExtra("description", desc);
        intent.putExtra("id", id);
        intent.putExtra("type",tye);
        context.startActivity(intent);
    }

    /**
     * Does not call super, so ShareActivity's "request" message is never sent from this screen.
     * Code 1001 is the in-app picker request code inherited from ShareActivity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == RESULT_OK && requestCode == 1001) {
            String[] items = data.getStringArrayExtra("invite");
            // The JSON is built once and reused as the extra for every recipient, so all invites
            // carry identical team data.
            JsonWrapper jw=new JsonWrapper();
            jw.put("id",getIntent().getStringExtra("id"));
            jw.put("type",getIntent().getStringExtra("type"));
            jw.put("photo",getIntent().getStringExtra("icon_url"));
            for (String user : items) {
                ChatUtils.sendTextMessage(getIntent().getStringExtra("title"),
                        user, "team_invite", jw.toString());
            }
            showMessage("分享已发送");
            finish();
        }

    }

}
