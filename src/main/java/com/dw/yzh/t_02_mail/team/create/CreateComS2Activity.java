/*
 * Collects the second step (logo, specialty, description and aim), prefilling them from the
 * formData JSON received from CreateComS1Activity. The next button validates and stores the texts.
 * It then either opens CreateComS3Activity with request 3001 or, when formData carries is_edit,
 * submits directly. A submit runs an optional logo upload, then updateGroup posts formData to
 * updateCom and shows CreateStudioOKActivity. Back navigation returns formData as RESULT_CANCELED,
 * and only logos marked as local files are uploaded.
 */
package com.dw.yzh.t_02_mail.team.create;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.qiniu.android.http.ResponseInfo;
import com.dw.yzh.R;
import com.app.api.BaseActivity2;
import com.app.api.PermissionActivity;
import com.app.api._ViewInject;
import com.z.api.dialog.WaitingDialog;
import com.z.api.net.JsonResultListener;
import com.z.api.net.HttpTask;
import com.z.api.net.MultiImageUploader;
import com.z.api.net.UploadListener;
import com.z.api.util.ApiClient;
import com.z.api.util.BroadcastActions;
import com.z.api.util.JsonWrapper;
import com.z.api.pic.PicWallActivity;
import com.z.api.view.BaseDraweeView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 创建学术委员会第二步
 * 选择logo，填写详情资料
 */
public class CreateComS2Activity extends BaseActivity2 implements View.OnClickListener {
    @_ViewInject(R.id.acc2_upload)
    private BaseDraweeView uploadView;

    /**
     * Built from the data extra in initViews; later steps receive and extend this same JSON.
     */
    private JsonWrapper formData;

    /**
     * 上传学委logo
     * @param dialog 等待框
     */
    private void uploadLogo(final WaitingDialog dialog) {
        // Uploads only the single path stored as logo_file. On success the response array is added
        // under response and the update follows; on failure only the dialog closes.
        MultiImageUploader uploader = new MultiImageUploader(null);
        uploader.setFiles(new String[]{formData.get("logo_file").toString()});
        uploader.setNotifyServer(false);
        uploader.setUploadListener(new UploadListener() {
            @Override
            public void onUploadProgress(String hash, double percent, int index, int total) {

            }

            @Override
            public void onItemUploaded(String hash, ResponseInfo info, JSONObject response, int index, int total) {

            }

            @Override
            public void onAllUploaded(boolean succ, JSONArray responses) {
                if (succ) {
                    formData.put("response", responses);
                    updateGroup(dialog);
                }
                else {
                    dialog.cancel();
                }
            }
        });
        uploader.start();
    }

    /**
     * 修改学术委员会信息
     * @param dialog 等待框
     */
    private void updateGroup(final WaitingDialog dialog) {
        // Sends the whole formData, including logo_file and response when present. On success it
        // opens the result screen, returns RESULT_OK so CreateComS1Activity closes too, and
        // broadcasts friendListUpdate; on failure it only closes the dialog.
        HttpTask request = new HttpTask(ApiClient.getUrl("updateCom"));
        request.setParams(formData);
        request.setListener(new JsonResultListener() {
            @Override
            public void onJsonResult(JSONObject obj, boolean success) {
                dialog.cancel();
                if (success) {
                    Intent intent = new Intent(getContext(), CreateStudioOKActivity.class);
                    startActivity(intent);
                    setResult(RESULT_OK);
                    finish();
                    //更新列表
                    Intent intent2 = new Intent(BroadcastActions.getAction("friendListUpdate"));
                    sendBroadcast(intent2);
                }
            }
        });
        request.execute2();
    }

    /**
     * 上传logo并修改信息（等待框）
     */
    private void submit() {
        // The dialog is created here and closed by whichever callback ends the chain, so every
        // path through uploadLogo and updateGroup has to cancel it.
        WaitingDialog dialog = new WaitingDialog(this);
        if (formData.get("logo_file") != null) {
            uploadLogo(dialog);
        }
        else {
            updateGroup(dialog);
        }
        dialog.show();
    }

    @Override
    protected void initViews() {
        getActionBarController().setTitleContent("学术委员会资料");
        getActionBarController().setBackButtonEnabled(true);
        setClickListeners(this, R.id.next, R.id.acc2_upload);
        formData = new JsonWrapper(getIntent().getStringExtra("data"));
        // Each optional key prefills its field only when present, so a new committee starts with
        // empty fields.
        if (formData.get("major_project") != null) {
            ((EditText) findViewById(R.id.acc2_zg)).setText(formData.get("major_project").toString());
        }
        if (formData.get("group_desc") != null) {
            ((EditText) findViewById(R.id.acc2_dy)).setText(formData.get("group_desc").toString());
        }
        if (formData.get("group_aim") != null) {
            ((EditText) findViewById(R.id.acc2_zz)).setText(formData.get("group_aim").toString());
        }
        // A server logo is tagged url, so next does not upload it again; only images picked on
        // this screen are tagged file.
        if (formData.get("logo") != null) {
            uploadView.setImageURI(formData.get("logo").toString());
            uploadView.setUriInfo("url", formData.get("logo").toString());
        }
        boolean can_edit = getIntent().getBooleanExtra("can_edit",true);
        // View-only mode disables the inputs but leaves the next button active for navigation.
        if(!can_edit){
            uploadView.setEnabled(false);
            findViewById(R.id.acc2_zg).setEnabled(false);
            findViewById(R.id.acc2_dy).setEnabled(false);
            findViewById(R.id.acc2_zz).setEnabled(false);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_create_com_s2;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Same contract as CreateComS1Activity: RESULT_OK from the third step closes this one and
        // passes RESULT_OK back, and otherwise the returned JSON replaces formData.
        if (requestCode == 3001) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
            else {
                String response = data.getStringExtra("data");
                if (response != null && !"".equals(response)) {
                    formData = new JsonWrapper(response);
                }
            }
        }
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            String uriString = "file://" + data.getStringExtra("uri");
            uploadView.setImageURI(uriString);
            uploadView.setUriInfo("file", data.getStringExtra("uri"));
        }
    }

    @Override
    public void onBackPressed() {
        // The result must be set before super.onBackPressed finishes the activity. Only values
        // already stored by a next click are included, not unsaved text in the fields.
        Intent intent = new Intent();
        intent.putExtra("data", formData.toString());
        setResult(RESULT_CANCELED,intent);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.acc2_upload:
                requestStorage(new PermissionActivity.PermissionRequest() {
                    @Override
                    public void proceed() {
                        Intent intent = new Intent(getContext(), PicWallActivity.class);
                        startActivityForResult(intent, 1001);
                    }
                });
                break;
            case R.id.next:
                // A picked local image is recorded as logo_file before validation, so it is kept
                // even if a text check fails.
                if (uploadView.getUriString() != null && "file".equals(uploadView.getUriType())) {
                    formData.put("logo_file", uploadView.getUriString());
                }
                EditText zgEdit = (EditText) findViewById(R.id.acc2_zg);
                if (zgEdit.getText().toString().equals("")) {
                    showMessage("专攻项目不能为空");
                } else {
                    formData.put("major_project", zgEdit.getText().toString());
                    TextView dyEdit = (TextView) findViewById(R.id.acc2_dy);
                    if (dyEdit.getText().toString().equals("")) {
                        showMessage("组织简介不能为空");
                    } else {
                        formData.put("group_desc", dyEdit.getText().toString());
                        TextView zzEdit = (TextView) findViewById(R.id.acc2_zz);
                        if (zzEdit.getText().toString().equals("")) {
                            showMessage("组织宗旨不能为空");
                        } else {
                            formData.put("group_aim", zzEdit.getText().toString());
                            // CreateComS1Activity sets is_edit when an approved record is opened
                            // for editing; then the third step is skipped.
                            if(formData.get("is_edit") != null && (boolean)formData.get("is_edit")){
                                submit();
                            }
                            else{
                                Intent intent = new Intent(this, CreateComS3Activity.class);
                                intent.putExtra("data", formData.toString());
                                intent.putExtra("can_edit",getIntent().getBooleanExtra("can_edit",true));
                                startActivityForResult(intent, 3001);
                                // As in the first step, view-only mode closes this screen once the
                                // next one opens.
                                if(!getIntent().getBooleanExtra("can_edit",true)){
                                    finish();
                                }
                            }
                        }
                    }
                }
                break;
        }
    }
}
