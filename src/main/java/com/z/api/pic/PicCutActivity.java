/*
 * Crops a local image to the on-screen frame. The image from the "uri" extra is shown in a
 * zoomable view. When the user taps done, a background thread fetches the bitmap, maps the frame
 * rectangle into bitmap pixels using the displayed image bounds, crops, saves, and broadcasts the
 * saved path under the "photoUpdate" action. The activity sets its result and finishes right away
 * without waiting for the crop.
 */
package com.z.api.pic;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.view.View;
import android.widget.ImageView;

import com.dw.yzh.R;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.app.api.BaseActivity;
import com.app.api._PageName;
import com.app.api._ViewInject;
import com.z.api.util.BitmapUtil;
import com.z.api.util.BroadcastActions;
import com.z.api.util.FileUtils;
import com.z.api.view.zoomableview.BaseZoomableDraweeView;

@_PageName("图片裁剪页面")
public class PicCutActivity extends BaseActivity implements View.OnClickListener {
    @_ViewInject(R.id.apc_pic)
    private BaseZoomableDraweeView cropView;
    @_ViewInject(R.id.apc_cut_frame)
    private ImageView cropFrame;

    @Override
    protected void initViews() {
        getActionBarController().setTitleContent("裁剪");
        getActionBarController().setBackButtonEnabled(true);
        getActionBarController().setRightContent(getString(R.string.done));
        getActionBarController().setRightClickListener(this);
        // The frame width is 85% of the screen, for example 918 px on a 1080 px screen.
        cropFrame.getLayoutParams().width = (int) (getScreenWidth() * 0.85f);
        if (getIntent().getStringExtra("uri") != null) {
            cropView.setImageWithURI("file://"+getIntent().getStringExtra("uri"));
            cropView.setLimitType(0);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pic_cut;
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.actionBarRightRl:
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        FileUtils.prefetchImage(getContext(), cropView.getImageUri(), new BaseBitmapDataSubscriber() {
                            @Override
                            public void onNewResultImpl(Bitmap bitmap) {
                                RectF imageRect = cropView.getTransformedImageBounds();
                                // scale is displayed pixels per bitmap pixel. For example, a 2000
                                // px wide bitmap shown 1000 px wide gives 0.5. A 918 px frame then
                                // covers 1836 bitmap pixels, and a frame left of 81 over an image
                                // left of 0 gives x = 162.
                                float scale = (imageRect.right - imageRect.left) / bitmap.getWidth();
                                int width = (int) ((cropFrame.getRight() - cropFrame.getLeft()) / scale);
                                int height = (int) ((cropFrame.getBottom() - cropFrame.getTop()) / scale);
                                int x = (int) ((cropFrame.getLeft() - imageRect.left) / scale);
                                int y = (int) ((cropFrame.getTop() - imageRect.top) / scale);
                                // 裁剪框超出图片时改为居中裁剪最大正方形
                                if (x >= 0 && y >= 0 && x + width <= bitmap.getWidth() && y + height <= bitmap.getHeight()) {
                                } else {
                                    // Falls back to the largest centered square. For example, a
                                    // 3000x2000 bitmap gives a 2000 square at x=500, y=0.
                                    width = height = Math.min(bitmap.getWidth(), bitmap.getHeight());
                                    x = (bitmap.getWidth() - width) / 2;
                                    y = (bitmap.getHeight() - height) / 2;
                                }
                                Bitmap bitmap2 = BitmapUtil.crop(bitmap, x, y, width, height);
                                Intent intent = new Intent(BroadcastActions.getAction("photoUpdate"));
                                intent.putExtra("uri",BitmapUtil.saveBitmap(bitmap2));
                                sendBroadcast(intent);
                            }
                            // A failed fetch sends no broadcast.
                            @Override
                            public void onFailureImpl(DataSource dataSource) {
                            }
                        });
                    }
                }).start();
                // This runs before the thread completes, and the result carries no data. Callers
                // get the cropped file only through the broadcast.
                setResult(RESULT_OK, new Intent());
                finish();
                break;
        }
    }
}
