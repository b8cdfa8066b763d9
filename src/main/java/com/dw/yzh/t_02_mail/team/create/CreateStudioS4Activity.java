/*
 * Fourth step, which sets the studio's chief expert ("professor") and defaults it to the current
 * user's id. Picking someone in ChiefExpertChoseActivity (request 1001) replaces the shown profile
 * and the id. Next either continues to CreateStudioS5Activity or, when CreateStudioS1Activity set
 * "is_edit", saves at once. A save uploads "logo_file" first if present and then posts all of
 * studioData to updateStudio. On success it opens CreateStudioOKActivity and returns RESULT_OK,
 * which each earlier step's 3001 handler passes up before closing.
 */
package com.dw.yzh.t_02_mail.team.create;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.qiniu.android.http.ResponseInfo;
import com.dw.yzh.R;
import com.app.api._ViewInject;
import com.z.api.dialog.WaitingDialog;
import com.z.api.net.MultiImageUploader;
import com.z.api.net.UploadListener;
import com.z.api.net.HttpTask;
import com.z.api.net.JsonResultListener;
import com.z.api.util.BroadcastActions;
import com.z.api.util.JsonWrapper;
import com.z.api.util.ApiClient;
import com.z.api.database.OtherUser;
import com.z.api.database.User;
import com.app.api.BaseActivity2;
import com.z.api.view.BaseDraweeView;

import org.json.JSONArray;
import org.json.JSONObject;

public class CreateStudioS4Activity extends BaseActivity2 implements View.OnClickListener {

    @_ViewInject(R.id.acs4_photo)
    private BaseDraweeView photoView;
    @_ViewInject(R.id.acs4_name)
    private TextView nameView;
    @_ViewInject(R.id.acs4_intr)
    private TextView introView;

    private JsonWrapper studioData;

    @Override
    protected void initViews() {
        getActionBarController().setTitleContent("设置首席专家");
        getActionBarController().setBackButtonEnabled(true);
        setClickListeners(this, R.id.next, R.id.acs4_change_l);
        // The current user's profile is shown first. When "professor" is already set, the
        // asynchronous fetch below overwrites it.
        User user = User.getCurrentUser();
        photoView.setImageURI(user.getSmallPhoto());
        nameView.setText(user.getNick());
        introView.setText(user.getHospitalAndDepartment());

        studioData = new JsonWrapper(getIntent().getStringExtra("data"));
        // Only a missing professor is filled in, so a stored choice survives revisiting this step.
        if (studioData.get("professor") == null) {
            studioData.put("professor", user.getUserId());
        } else {
            OtherUser.fetchUserInfo(studioData.get("professor").toString(), new OtherUser.OnUserLoadedListener() {
                @Override
                public void onUserLoaded(final OtherUser user) {
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            photoView.setImageURI(user.getSmallPhoto());
                            nameView.setText(user.getNick());
                            introView.setText(user.getHospitalAndDepartment());
                        }
                    });
                }
            });
        }

        if (!getIntent().getBooleanExtra("can_edit", true)) {
            findViewById(R.id.acs4_change_l).setEnabled(false);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_create_studio_s4;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 3001) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            } else {
                String strData = data.getStringExtra("data");
                if (strData != null && !"".equals(strData)) {
                    studioData = new JsonWrapper(strData);
                }
            }
        }

        // The chosen expert arrives as a JSON string that is loaded into a new User. Its id
        // becomes the professor in studioData.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            String strData = data.getStringExtra("data");
            User user = new User();
            user.setData(strData);
            photoView.setImageURI(user.getSmallPhoto());
            nameView.setText(user.getNick());
            introView.setText(user.getHospitalAndDepartment());
            studioData.put("professor", user.getUserId());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next:
                // "is_edit" is set only by CreateStudioS1Activity for an approved studio opened
                // for editing. In that case the studio is saved here instead of going to the next
                // step.
                if (studioData.get("is_edit") != null && (boolean) studioData.get("is_edit")) {
                    saveStudio();
                } else {
                    Intent intent = new Intent(this, CreateStudioS5Activity.class);
                    intent.putExtra("data", studioData.toString());
                    intent.putExtra("can_edit", getIntent().getBooleanExtra("can_edit", true));
                    startActivityForResult(intent, 3001);
                    if (!getIntent().getBooleanExtra("can_edit", true))
                        finish();
                }
                break;
            case R.id.acs4_change_l:
                // Available only when the row is enabled, which view-only mode prevents.
                Intent intent = new Intent(this, ChiefExpertChoseActivity.class);
                startActivityForResult(intent, 1001);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("data", studioData.toString());
        setResult(RESULT_CANCELED, intent);
        super.onBackPressed();
    }

    /**
     * The dialog is shown after the work has started. It is cancelled on upload failure or on any
     * updateStudio reply.
     */
    private void saveStudio() {
        final WaitingDialog waitingDialog = new WaitingDialog(this);
        if (studioData.get("logo_file") != null) {
            uploadLogo(waitingDialog);
        } else {
            submitStudio(waitingDialog);
        }
        waitingDialog.show();
    }

    private void uploadLogo(final WaitingDialog dialog) {
        MultiImageUploader uploader = new MultiImageUploader(null);
        // Exactly one file is uploaded: the local path that CreateStudioS2Activity stored.
        String[] files = new String[] {studioData.get("logo_file").toString()};
        uploader.setFiles(files);
        uploader.setNotifyServer(false);
        uploader.setUploadListener(new UploadListener() {
            @Override
            public void onAllUploaded(boolean success, JSONArray data) {
                if (success) {
                    // The uploader's result array is stored under "response" and sent along with
                    // the other studio fields. "logo_file" also stays in the params.
                    studioData.put("response", data);
                    submitStudio(dialog);
                } else {
                    dialog.cancel();
                }
            }

            @Override
            public void onUploadProgress(String file, double progress, int request, int response) {

            }

            @Override
            public void onItemUploaded(String file, ResponseInfo info, JSONObject data, int request, int response) {

            }
        });
        uploader.start();
    }

    private void submitStudio(final WaitingDialog dialog) {
        HttpTask task = new HttpTask(ApiClient.getUrl("updateStudio"));
        // Every key in studioData is sent, including flags such as "is_edit" and "is_pass".
        task.setParams(studioData);
        task.setListener(new JsonResultListener() {
            @Override
            public void onJsonResult(JSONObject result, boolean success) {
                dialog.cancel();
                if (success) {
                    Intent intent = new Intent(getContext(), CreateStudioOKActivity.class);
                    startActivity(intent);
                    // RESULT_OK makes CreateStudioS3Activity, CreateStudioS2Activity and
                    // CreateStudioS1Activity finish in turn through their 3001 handlers.
                    setResult(RESULT_OK);
                    finish();
                    // 通知好友列表更新
                    Intent intent1 = new Intent(BroadcastActions.getAction("friendListUpdate"));
                    sendBroadcast(intent1);
                }
            }
        });
        task.execute2();
    }
}
