/*
 * Collects two proof photos picked through PicWallActivity and uploads them one after the other.
 * Each photo slot launches the picker with its own request code once requestStorage calls back,
 * and onActivityResult keeps the returned path and previews it. The next button requires both
 * paths, then uploads the first image and only on success the second, keeping a waiting dialog
 * open until the chain ends. The action bar's right button opens the example screen, and the skip
 * button just closes this step.
 */
package com.dw.yzh.t_04_mine.zz;

import android.content.Intent;
import android.view.View;

import com.app.api.BaseActivity2;
import com.app.api.PermissionActivity;
import com.app.api._ViewInject;
import com.dw.yzh.R;
import com.z.api.dialog.WaitingDialog;
import com.z.api.net.ImageUploader;
import com.z.api.net.JsonResultListener;
import com.z.api.pic.PicWallActivity;
import com.z.api.util.ApiClient;
import com.z.api.view.BaseDraweeView;

import org.json.JSONObject;

public class ZZStep03Activity extends BaseActivity2 implements View.OnClickListener {

    /**
     * Codes that tell onActivityResult which slot a picked photo belongs to.
     */
    private final int photo01RequestCode = 2003;
    private final int photo02RequestCode = 2004;

    @_ViewInject(R.id.azz_03_post_01)
    private BaseDraweeView photo01View;

    @_ViewInject(R.id.azz_03_post_02)
    private BaseDraweeView photo02View;

    /**
     * Raw file paths from the picker; each stays null until its photo is chosen, which the next
     * button checks.
     */
    private String photo01Path;
    private String photo02Path;

    @Override
    protected void initViews() {
        getActionBarController().setTitleContent("上传证明资料");
        getActionBarController().setBackButtonEnabled(true);
        getActionBarController().setRightContent((Object) "查看示例");
        getActionBarController().setRightClickListener(this);

        setClickListeners(this, R.id.azz_03_next, R.id.azz_03_post_01,
                R.id.azz_03_post_02, R.id.azz_03_jump);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_zz_step_03;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {

            if (requestCode == photo01RequestCode) {
                String path = "file://" + data.getStringExtra("uri");

                photo01View.setImageURI(path);
                photo01Path = data.getStringExtra("uri");

            } else if (requestCode == photo02RequestCode) {
                String path = "file://" + data.getStringExtra("uri");
                photo02View.setImageURI(path);
                photo02Path = data.getStringExtra("uri");
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionBarRightRl:
                startActivity(new Intent(this, SimpleActivity.class));
                break;
            case R.id.azz_03_post_01:
                // The picker is started only from the proceed callback handed to requestStorage,
                // not directly in the click handler.
                requestStorage(new PermissionActivity.PermissionRequest() {
                    @Override
                    public void proceed() {
                        Intent intent = new Intent(getContext(), PicWallActivity.class);
                        startActivityForResult(intent, photo01RequestCode);
                    }
                });
                break;
            case R.id.azz_03_post_02:
                requestStorage(new PermissionActivity.PermissionRequest() {
                    @Override
                    public void proceed() {
                        Intent intent = new Intent(getContext(), PicWallActivity.class);
                        startActivityForResult(intent, photo02RequestCode);
                    }
                });
                break;
            case R.id.azz_03_jump:
                finish();
                break;
            case R.id.azz_03_next:
                if (photo02Path == null || photo01Path == null) {
                    showMessage("请上传身份证和医师资格证");
                } else {
                    final WaitingDialog waitingDialog = new WaitingDialog(this);
                    // The uploads are nested: the second uploader is created inside the first
                    // one's listener, so it starts only after the first reports success.
                    ImageUploader uploader01 = new ImageUploader(ApiClient.getUrl("postAuthImg01"));
                    uploader01.setFilePath(photo01Path);
                    uploader01.setResultListener(new JsonResultListener() {
                        @Override
                        public void onJsonResult(JSONObject jo, boolean success) {

                            // When the first upload fails, the dialog closes, the second image is
                            // not sent and the screen stays open for another try.
                            if (success) {
                                ImageUploader uploader02 = new ImageUploader(ApiClient.getUrl("postAuthImg02"));
                                uploader02.setFilePath(photo02Path);
                                uploader02.setResultListener(new JsonResultListener() {
                                    @Override
                                    public void onJsonResult(JSONObject jo, boolean success) {
                                        // The dialog closes whether or not the second upload
                                        // succeeded; only success shows the confirmation and
                                        // finishes.
                                        waitingDialog.cancel();

                                        if (success) {
                                            showMessage("申请已提交，请耐心等待审核");
                                            finish();
                                        }
                                    }
                                });
                                uploader02.start();
                            } else {
                                waitingDialog.cancel();
                            }
                        }
                    });
                    uploader01.start();
                    // Shown after start; the listeners cancel this same dialog instance, captured
                    // as a final local.
                    waitingDialog.show();
                }
                break;
        }
    }
}
