/*
 * Invite screen with two actions on one bundled image: save it to the gallery once storage
 * permission is granted, or pass its resource id to ShareActivity for sharing.
 */
package com.dw.yzh.t_04_mine;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.dw.yzh.R;
import com.dw.yzh.share.ShareActivity;
import com.app.api.BaseActivity2;
import com.app.api.PermissionActivity;
import com.z.api.util.BitmapUtil;

import java.io.File;

public class InviteOtherActivity extends BaseActivity2 implements View.OnClickListener{
    @Override
    protected void initViews() {
        getActionBarController().setTitleContent("邀请");
        getActionBarController().setBackButtonEnabled(true);
        setClickListeners(this, R.id.aio_save,R.id.aio_invite);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_invite_other;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.aio_save:
                requestStorage(new PermissionActivity.PermissionRequest() {
                    @Override
                    public void proceed() {
                        // The image is decoded from resources on every tap, and the path of the
                        // saved file is shown to the user.
                        Bitmap image = BitmapFactory.decodeResource(getResources(), R.mipmap.share_sm);
                        File file = BitmapUtil.saveToGallery(InviteOtherActivity.this, image);
                        showMessage("图片已保存：" + file.getAbsolutePath());
                    }
                });
                break;
            case R.id.aio_invite:
                // Sharing needs no permission request here; ShareActivity gets only the resource
                // id.
                ShareActivity.launchImage(this, R.mipmap.share_sm);
                break;

        }
    }
}
