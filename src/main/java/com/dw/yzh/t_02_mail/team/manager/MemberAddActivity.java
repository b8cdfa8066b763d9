/*
 * Offers several ways to invite people into a team whose id, type, name and photo arrive as intent
 * extras. Each clickable row either starts a picker for a result or shares directly. Request code
 * 1001 returns in-app users, who each get a chat invitation. Code 1002 returns phone numbers that
 * are handed to the SMS app with an invite link, and 1003 returns numbers that are sent to the
 * server to add after the user confirms. The WeChat row fills ShareInfo before calling the share
 * helper, and the invite link is rebuilt from the extras on each use.
 */
package com.dw.yzh.t_02_mail.team.manager;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.dw.yzh.R;
import com.dw.yzh.share.SelfShareActivity;
import com.dw.yzh.share.ShareInfo;
import com.dw.yzh.share.WeChatShare;
import com.dw.yzh.t_01_msg.ChatUtils;
import com.app.api.BaseActivity2;
import com.app.api.PermissionActivity;
import com.z.api.database.User;
import com.z.api.dialog.MessageDialog;
import com.z.api.net.HttpTask;
import com.z.api.net.JsonResultListener;
import com.z.api.util.ApiClient;
import com.z.api.util.JsonWrapper;

import org.json.JSONObject;

public class MemberAddActivity extends BaseActivity2 implements View.OnClickListener {


    /**
     * Appends the query directly to whatever ApiClient returns for "shareTeam", with no separator
     * added here; e.g. id "42", current user "7" and type "学术委员会" give that URL followed by
     * "id=42&userid=7&type=2".
     */
    private String buildInviteUrl() {
        return ApiClient.getUrl("shareTeam") + "id=" + getIntent().getStringExtra("id") + "&userid=" + User.getCurrentUserId() + "&type=" + getTeamTypeCode();
    }

    /**
     * 工作站 type = 1, 学术委员会 type = 2, any other type = 3
     */
    private String getTeamTypeCode() {
        // Reads the "type" extra twice; a missing extra is null, which matches neither literal and
        // so also yields "3".
        return "工作站".equals(getIntent().getStringExtra("type")) ? "1" : ("学术委员会".equals(getIntent().getStringExtra("type")) ? "2" : "3");
    }

    @Override
    protected void initViews() {
        getActionBarController().setTitleContent("添加成员");
        getActionBarController().setBackButtonEnabled(true);
        // One listener serves every row; onClick tells the rows apart by view id.
        setClickListeners(this, R.id.ama_1_l, R.id.ama_2_l, R.id.ama_3_l, R.id.ama_4_l, R.id.ama_5_l, R.id.ama_6_l);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_member_add;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker is ignored, so nothing is sent and the screen stays open.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1001) {
                // The picker returns user ids under "invite". The payload with team id, type and
                // photo is built once and passed with the "team_invite" tag to every chat message.
                String[] invites = data.getStringArrayExtra("invite");
                JsonWrapper contentWrapper = new JsonWrapper();
                contentWrapper.put("id", getIntent().getStringExtra("id"));
                contentWrapper.put("type", getIntent().getStringExtra("type"));
                contentWrapper.put("photo", getIntent().getStringExtra("photo"));
                for (String userId : invites) {
                    ChatUtils.sendTextMessage("您的好友" + User.getCurrentUser().getNick() + "邀请您加入" + getIntent().getStringExtra("name"), userId, "team_invite", contentWrapper.toString());
                }
                // Shown right after the loop, without waiting on any send result, and then the
                // screen closes.
                showMessage("邀请已发送");
                finish();
            } else if (requestCode == 1002) {
                String[] mobiles = data.getStringArrayExtra("mobiles");
                // Joins the numbers with ";" and then drops the trailing one: {"111","222"}
                // becomes "111;222;" and then "111;222".
                String mobileList = "";
                for (String mobile : mobiles) {
                    mobileList += mobile + ";";
                }
                mobileList = mobileList.substring(0, mobileList.length() - 1);
                // ACTION_SENDTO with an smsto: URI opens the messaging app addressed to all the
                // numbers, with the body prefilled through "sms_body"; the user still sends it,
                // and this screen stays open.
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("smsto:" + mobileList));
                intent.putExtra("sms_body", "您的好友" + User.getCurrentUser().getNick() + "邀请您加入" + getIntent().getStringExtra("name") + "，点击" + buildInviteUrl() + "可查看详情。");
                startActivity(intent);
            } else if (requestCode == 1003) {
                final String[] mobiles = data.getStringArrayExtra("mobiles");
                // Here the numbers go to the server instead. A confirmation dialog first says that
                // registered users join directly and others get an SMS invitation, and nothing is
                // sent unless OK is tapped.
                final MessageDialog dialog = new MessageDialog(this);
                dialog.setContentText("已注册用户将直接加入" + getIntent().getStringExtra("type") + "," +
                        "未注册用户将已短信形式邀请注册");
                dialog.setOkClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                        JsonWrapper contentWrapper = new JsonWrapper();
                        contentWrapper.put("id", getIntent().getStringExtra("id"));
                        contentWrapper.put("type", getIntent().getStringExtra("type"));
                        // mobiles is final so that the click listener can capture it.
                        contentWrapper.put("mobiles", mobiles);
                        HttpTask requestTask = new HttpTask(ApiClient.getUrl("inviteContacts4Team"));
                        requestTask.setParams(contentWrapper);
                        requestTask.setListener(new JsonResultListener() {
                            @Override
                            public void onJsonResult(JSONObject json, boolean isSucceeded) {
                                // Only success is reported; on failure no message appears, and the
                                // screen stays open in both cases.
                                if (isSucceeded) {
                                    showMessage("添加成功");
                                }
                            }
                        });
                        requestTask.execute2();
                    }
                });
                dialog.show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ama_1_l:
                // Request codes must match the branches in onActivityResult, because that is the
                // only way results from the pickers are told apart.
                startActivityForResult(new Intent(this, SelfShareActivity.class), 1001);
                break;

            case R.id.ama_2_l:
                // The share runs inside proceed, the callback passed to requestStorage, rather
                // than straight from the click.
                requestStorage(new PermissionActivity.PermissionRequest() {

                    @Override
                    public void proceed() {
                        // ShareInfo gets the link, title, description and team photo before
                        // shareToSession is called.
                        ShareInfo.setShareInfoWithImage(buildInviteUrl(), "邀请您加入" + getIntent().getStringExtra("type"),
                                "您的好友" + User.getCurrentUser().getNick() + "邀请您加入" + getIntent().getStringExtra("name") + "，进入可查看详情。",
                                getIntent().getStringExtra("photo"));
                        WeChatShare.shareToSession(MemberAddActivity.this);
                    }
                });
                break;

            case R.id.ama_3_l:
                requestContacts(new PermissionActivity.PermissionRequest() {
                    @Override
                    public void proceed() {
                        // This is the same contact picker as the next row; only the request code
                        // differs, and it decides between an SMS invitation and a server-side add.
                        Intent intent = new Intent(MemberAddActivity.this, ContactsInviteActivity.class);
                        startActivityForResult(intent, 1002);
                    }
                });
                break;

            case R.id.ama_4_l:
                requestContacts(new PermissionActivity.PermissionRequest() {
                    @Override
                    public void proceed() {
                        Intent intent = new Intent(MemberAddActivity.this, ContactsInviteActivity.class);
                        startActivityForResult(intent, 1003);
                    }
                });
                break;

            case R.id.ama_5_l:
                // The manual entry screen gets the team type and id; it is started without a
                // result, so nothing comes back here.
                Intent intent = new Intent(this, AddInputActivity.class);
                intent.putExtra("type", getIntent().getStringExtra("type"));
                intent.putExtra("id", getIntent().getStringExtra("id"));
                startActivity(intent);
                break;

        }
    }
}
