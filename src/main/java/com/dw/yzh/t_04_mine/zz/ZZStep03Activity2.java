/*
 * Three-photo variant of the proof upload, reached from ZZStep02Activity: each of the three slots
 * is picked through PicWallActivity after requestStorage calls back, and onActivityResult keeps
 * the paths. The next button needs all three paths and then runs a nested chain of uploads to
 * postAuthImg01, 02 and 03, each starting only after the previous one succeeds. A waiting dialog
 * stays open until the chain finishes or any step fails, and only full success shows the
 * confirmation and closes the screen. The action bar's right button opens SimpleActivity2, and the
 * skip button closes the step without uploading.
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

public class ZZStep03Activity2 extends BaseActivity2 implements View.OnClickListener {

    /**
     * One request code per photo slot, matched in onActivityResult; the three values must stay
     * distinct.
     */
    private final int photo01RequestCode = 2003;
    private final int photo02RequestCode = 2004;
    private final int photo03RequestCode = 2005;

    @_ViewInject(R.id.azz_03_post_01)
    private BaseDraweeView photo01View;

    @_ViewInject(R.id.azz_03_post_02)
    private BaseDraweeView photo02View;

    @_ViewInject(R.id.azz_03_post_03)
    private BaseDraweeView photo03View;

    /**
     * Plain file paths returned by the picker under "uri"; each stays null until its slot has a
     * photo.
     */
    private String photo01Path;
    private String photo02Path;
    private String photo03Path;

    @Override
    protected void initViews() {
        getActionBarController().setTitleContent("上传证明资料");
        getActionBarController().setBackButtonEnabled(true);
        getActionBarController().setRightContent((Object) "查看示例");
        getActionBarController().setRightClickListener(this);

        setClickListeners(this, R.id.azz_03_next, R.id.azz_03_post_01,
                R.id.azz_03_post_02, R.id.azz_03_jump, R.id.azz_03_post_03);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_zz_step_03_2;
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

            } else if (requestCode == photo03RequestCode) {
                String path = "file://" + data.getStringExtra("uri");
                photo03View.setImageURI(path);
                photo03Path = data.getStringExtra("uri");
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionBarRightRl:
                startActivity(new Intent(this, SimpleActivity2.class));
                break;
            case R.id.azz_03_post_01:
                // Each slot hands requestStorage a callback that launches the picker with that
                // slot's code, so the result lands in the matching field.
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

            case R.id.azz_03_post_03:
                requestStorage(new PermissionActivity.PermissionRequest() {
                    @Override
                    public void proceed() {
                        Intent intent = new Intent(getContext(), PicWallActivity.class);
                        startActivityForResult(intent, photo03RequestCode);
                    }
                });
                break;
            case R.id.azz_03_jump:
                finish();
                break;
            case R.id.azz_03_next:
                // A missing photo in any of the three slots blocks the upload and only shows the
                // message.
                if (photo02Path == null || photo01Path == null || photo03Path == null) {
                    showMessage("请上传身份证和医师资格证");
                } else {
                    final WaitingDialog waitingDialog = new WaitingDialog(this);
                    ImageUploader uploader01 = new ImageUploader(ApiClient.getUrl("postAuthImg01"));
                    uploader01.setFilePath(photo01Path);

                    // Step 1 of 3: on success this listener builds and starts the second uploader.
                    uploader01.setResultListener(new JsonResultListener() {
                        @Override
                        public void onJsonResult(JSONObject jo, boolean success) {

                            if (success) {
                                ImageUploader uploader02 = new ImageUploader(ApiClient.getUrl("postAuthImg02"));
                                uploader02.setFilePath(photo02Path);

                                // Step 2 of 3: the third uploader exists only once the second
                                // image has been accepted.
                                uploader02.setResultListener(new JsonResultListener() {
                                    @Override
                                    public void onJsonResult(JSONObject jo, boolean success) {

                                        if (success) {

                                            ImageUploader uploader03 = new ImageUploader(ApiClient.getUrl("postAuthImg03"));
                                            uploader03.setFilePath(photo03Path);

                                            uploader03.setResultListener(new JsonResultListener() {
                                                @Override
                                                public void onJsonResult(JSONObject jo, boolean success) {
                                                    // Last step: the dialog closes here in both
                                                    // outcomes, and a failure leaves the screen open
                                                    // with all three paths kept for another try.
                                                    waitingDialog.cancel();

                                                    if (success) {
                                                        showMessage("申请已提交，请耐心等待审核");
                                                        finish();
                                                    }
                                                }
                                            });

                                            uploader03.start();

                                        } else {
                                            // A failed second upload stops the chain before the
                                            // third image is sent.
                                            waitingDialog.cancel();
                                        }
                                    }
                                });
                                uploader02.start();
                            } else {
                                // A failed first upload stops everything, so no later image is
                                // sent.
                                waitingDialog.cancel();
                            }
                        }
                    });
                    // The dialog is shown right after the first upload starts and is cancelled by
                    // whichever listener ends the chain.
                    uploader01.start();
                    waitingDialog.show();
                }
                break;
        }
    }
}
