/*
 * A full-screen zoomable viewer for the "uri" extra, with optional scaleX and scaleY extras. A
 * double tap toggles between 1x and 2x around the tapped point, a long press reveals a save panel,
 * and a single tap closes the viewer. Saving downloads an http(s) uri into the root storage path
 * under a timestamped name. Any other uri is treated as a local file and copied there.
 */
package com.z.api.pic;

import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.dw.yzh.R;
import com.app.api.BaseActivity2;
import com.app.api._ViewInject;
import com.z.api.net.DownloadListener;
import com.z.api.net.FileDownloadTask;
import com.z.api.util.FileUtils;
import com.z.api.util.StoragePaths;
import com.z.api.view.zoomableview.BaseZoomableDraweeView;
import com.z.api.view.zoomableview.TapListener;

import java.io.File;

public class PicShowActivity extends BaseActivity2 implements View.OnClickListener {
    @_ViewInject(R.id.aps_pic)
    private BaseZoomableDraweeView picView;

    @Override
    protected void initViews() {
        setClickListeners(this,R.id.aps_long_c_download,R.id.aps_long_c_rl);
        if(getIntent().getStringExtra("uri")!=null){
            picView.setImageWithURI(getIntent().getStringExtra("uri"));
            picView.setLimitType(4|2|1);

            // The extras are applied only when they differ from 1.0; a value of -1 mirrors the
            // view on that axis.
            if(getIntent().getFloatExtra("scaleX",1.0f)!=1.0f){
                picView.setScaleX(getIntent().getFloatExtra("scaleX",1.0f));
            }
            if(getIntent().getFloatExtra("scaleY",1.0f)!=1.0f){
                picView.setScaleY(getIntent().getFloatExtra("scaleY",1.0f));
            }
            picView.setIsLongpressEnabled(true);
        }
        picView.setTapListener(new TapListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Any zoom other than 1 resets to 1x, centered on the screen.
                if (picView.getScaleFactor() != 1.0f) {
                    picView.zoomTo(1.0f, new PointF(0.5f, 0.5f),
                            new PointF(getScreenWidth() / 2, getScreenHeight() / 2));
                } else {
                    RectF imageRect = picView.getTransformedImageBounds();
                    // Converts the tap into a fraction of the displayed image. For example, an
                    // image spanning 100 to 900 tapped at 500 gives 0.5, which keeps that image
                    // point under the finger at 2x.
                    float x = (e.getX() - imageRect.left) / (imageRect.right - imageRect.left);
                    float y = (e.getY() - imageRect.top) / (imageRect.bottom - imageRect.top);
                    picView.zoomTo(2.0f, new PointF(x, y), new PointF(e.getX(), e.getY()));
                }
                return super.onDoubleTap(e);
            }
            @Override
            public void onLongPress(MotionEvent e) {
                super.onLongPress(e);
                findViewById(R.id.aps_long_c_rl).setVisibility(View.VISIBLE);
            }
            @Override
            public boolean onSingleTapConfirmed(MotionEvent event){
                finish();
                return super.onSingleTapConfirmed(event);
            }
        });
    }
    @Override
    protected int getLayoutId() {
        return R.layout.activity_pic_show;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.aps_long_c_download:{
                final String uri=getIntent().getStringExtra("uri");
                // The prefix test also matches https.
                if(uri.startsWith("http")){
                    FileDownloadTask downloader;
                    downloader=new FileDownloadTask(uri);
                    downloader.setCacheDir(StoragePaths.getPath("root"));
                    // The name is the current millis plus ".jpg", whatever the source format.
                    downloader.setFileName(System.currentTimeMillis()+".jpg");
                    downloader.setProgressListener(new DownloadListener() {
                        @Override
                        public void onProgress(long count, long size) {
                        }

                        @Override
                        public void onFinished(File file) {
                            if(file!=null&&file.exists()){
                                showMessage("图片保存在"+file.getAbsolutePath());
                            }else{
                                showMessage("图片保存失败");
                            }
                        }
                    });
                    downloader.start();
                }else{
                    File file=new File(uri.replaceFirst("file://",""));
                    if(file.exists()&&!file.isDirectory()){
                        File file2=new File(StoragePaths.getPath("root")+"/"+System.currentTimeMillis()+".jpg");
                        FileUtils.copyFile(file,file2);
                        showMessage("图片保存在"+file2.getAbsolutePath());
                    }
                }
                // The panel hides as soon as the download starts; the outcome is reported later
                // through onFinished.
                findViewById(R.id.aps_long_c_rl).setVisibility(View.GONE);
                break;
            }
            case R.id.aps_long_c_rl:
                findViewById(R.id.aps_long_c_rl).setVisibility(View.GONE);
                break;
        }
    }
}
