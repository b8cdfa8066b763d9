/*
 * Feedback form with a text box and up to three picture slots, filled one at a time through
 * PicWallActivity. Submitting needs text and a picture in the first slot. The chosen files are
 * uploaded with MultiImageUploader, and then the text and the uploader's result array are posted
 * to the postSuggestions endpoint. A WaitingDialog covers the whole upload-then-post chain and is
 * cancelled on each result the listeners receive; the screen closes only when the post succeeds.
 */
package com.dw.yzh.t_04_mine;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.qiniu.android.http.ResponseInfo;
import com.dw.yzh.R;
import com.app.api.BaseActivity2;
import com.app.api.PermissionActivity;
import com.app.api._ViewInject;
import com.z.api.pic.PicWallActivity;
import com.z.api.dialog.WaitingDialog;
import com.z.api.net.HttpTask;
import com.z.api.net.JsonResultListener;
import com.z.api.net.MultiImageUploader;
import com.z.api.net.UploadListener;
import com.z.api.util.ApiClient;
import com.z.api.util.JsonWrapper;
import com.z.api.view.BaseDraweeView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 意见反馈
 */
public class SuggestionActivity extends BaseActivity2 implements View.OnClickListener {

    @_ViewInject(R.id.as_content)
    private EditText contentEdit;
    @_ViewInject(R.id.as_choose_pic_01)
    private BaseDraweeView pic1View;
    @_ViewInject(R.id.as_choose_pic_02)
    private BaseDraweeView pic2View;
    @_ViewInject(R.id.as_choose_pic_03)
    private BaseDraweeView pic3View;

    /**
     * Slot i of picPaths holds the local path of the picture shown in picViews[i]; picIndex is the
     * slot waiting for a picker result.
     */
    private String[] picPaths = new String[3];
    private BaseDraweeView[] picViews;
    private int picIndex;

    @Override
    protected void initViews() {
        getActionBarController().setTitleContent("意见反馈");
        getActionBarController().setBackButtonEnabled(true);
        setClickListeners(this, R.id.as_next,R.id.as_choose_pic_01,R.id.as_choose_pic_02,
                R.id.as_choose_pic_03);
        picViews = new BaseDraweeView[]{pic1View,pic2View,pic3View};
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_suggestion;
    }

    // Only the chosen pictures, in order; null when none is chosen
    private String[] getPicPaths(){
        String[] paths = null;
        // Slots are assumed to fill in order: {a, b, null} gives {a, b}, but a gap such as {a,
        // null, c} gives only {a}.
        if(picPaths[0] != null){
            if(picPaths[1] == null){
                paths = new String[]{picPaths[0]};
            }else if(picPaths[2] == null){
                paths = new String[]{picPaths[0], picPaths[1]};
            }else{
                // With all three slots filled, the field array itself is returned.
                paths = picPaths;
            }
        }
        return paths;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK && requestCode == 1001){
            String path = data.getStringExtra("uri");
            picViews[picIndex].setImageURI("file://" + path);
            picPaths[picIndex] = path;
            // Filling a slot reveals the next one, for example slot 0 shows pic2View; the third
            // slot has no next one.
            if(picIndex < 2){
                picViews[picIndex+1].setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.as_choose_pic_01:
            case R.id.as_choose_pic_02:
            case R.id.as_choose_pic_03:
                // The tapped slot is recorded before the permission request so the later picker
                // result lands in that slot.
                picIndex = v.getId() == R.id.as_choose_pic_01 ? 0 :
                        (v.getId() == R.id.as_choose_pic_02 ? 1 : 2);
                requestStorage(new PermissionActivity.PermissionRequest() {
                    @Override
                    public void proceed() {
                        Intent intent = new Intent(getContext(), PicWallActivity.class);
                        startActivityForResult(intent, 1001);
                    }
                });
                break;
            case R.id.as_next:
                if("".equals(contentEdit.getText().toString())){
                    showMessage("请输入内容");
                    return;
                }

                // Only the first slot is checked, since the later slots are revealed only after
                // earlier ones are filled.
                if(picPaths[0] == null){
                    showMessage("请选择图片");
                    return;
                }

                final WaitingDialog wd = new WaitingDialog(this);
                MultiImageUploader uploader = new MultiImageUploader(null);
                uploader.setFiles(getPicPaths());
                uploader.setNotifyServer(false);
                uploader.setUploadListener(new UploadListener() {
                    @Override
                    public void onUploadProgress(String fileLocalPath, double percent, int which, int total) {

                    }

                    @Override
                    public void onItemUploaded(String fileLocalPath, ResponseInfo file, JSONObject data, int which, int total) {

                    }

                    @Override
                    public void onAllUploaded(boolean success, JSONArray files) {
                        if(success){
                            JsonWrapper params = new JsonWrapper();
                            params.put("content", contentEdit.getText().toString());
                            // The array received by onAllUploaded is posted as-is under
                            // "response".
                            params.put("response",files);
                            HttpTask task = new HttpTask(ApiClient.getUrl("postSuggestions"));
                            task.setParams(params);
                            task.setListener(new JsonResultListener() {
                                @Override
                                public void onJsonResult(JSONObject result, boolean success) {
                                    wd.cancel();
                                    // A failed post only closes the dialog; the screen stays open
                                    // with no message.
                                    if(success){
                                        showMessage("反馈成功");
                                        finish();
                                    }
                                }
                            });
                            task.execute2();

                        }else{
                            wd.cancel();
                            showMessage("图片上传失败");
                        }
                    }
                });
                uploader.start();

                // The dialog is shown after the upload starts, and only the callbacks above cancel
                // it.
                wd.show();
                break;
        }
    }
}
