/*
 * A single-pick picture wall. It loads the media list once, builds folder choices from it, and
 * shows either every item or only those whose path contains the picked folder key. Tapping an item
 * or taking a camera photo returns that path. The path goes back directly as the "uri" result or,
 * when the activity was launched with type "cut", through PicCutActivity, whose result is passed
 * back. Camera photos are written to a timestamped file in the cache path, and that path is saved
 * in the instance state so it survives recreation. Subclasses swap the media source and the "all"
 * label.
 */
package com.z.api.pic;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dw.yzh.R;
import com.app.api.BaseActivity2;
import com.app.api.PermissionActivity;
import com.app.api._PageName;
import com.app.api._ViewInject;
import com.z.api.util.MediaLoader;
import com.z.api.util.StoragePaths;
import com.z.api.view.selectionview.SelectionView;
import com.z.api.view.selectionview.UnitSelectionItem;
import com.z.api.view.v7recyclerview.GRecyclerView;
import com.z.api.view.v7recyclerview.OnItemClickListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 所有图片展示界面
 */
@_PageName("图片墙(单选)展示页面")
public class PicWallActivity extends BaseActivity2 implements View.OnClickListener ,SelectionView.ItemClickListener, OnItemClickListener {
    @_ViewInject(R.id.apw_sv)
    protected SelectionView selectionView;

    protected PicWallAdapter adapter;
    /**
     * The target file of a pending camera shot. It is set before the camera launches and read on
     * the 1002 result.
     */
    private String photoPath;

    /**
     * These are loaded on the first loadMedia call and reused for every later folder filter.
     */
    private ArrayList<PicItem> photoList;
    private HashMap<String, UnitSelectionItem> selectionMap;

    private ArrayList<HashMap<String, Object>> loadMedia(String typeName){
        if (photoList == null || selectionMap == null) {
            photoList = loadMediaItems();
            selectionMap = UnitSelectionItem.buildItems(UnitSelectionItem.class, MediaLoader.indexByPath(photoList), getAllLabel());
            selectionView.setData(selectionMap);
        }
        ArrayList<HashMap<String, Object>> data = new ArrayList<>();
        for (int i = 0; i < photoList.size(); i++) {
            // A null, empty or "all" key shows everything. Otherwise the match is a substring of
            // the path, so "/DCIM/Camera" matches "/sdcard/DCIM/Camera/x.jpg".
            if (typeName == null||"".equals(typeName)||"all".equals(typeName) || photoList.get(i).path.contains(typeName)) {
                HashMap<String, Object> item = new HashMap<>();
                // The "photoUri" and "type" keys are what the adapter and MultiPicWallActivity
                // read.
                item.put("photoUri", photoList.get(i).uri);
                item.put("type", photoList.get(i).name);
                data.add(item);
            }
        }
        return data;
    }

    private void returnPhoto(String uri) {
        // In "cut" mode the pick goes to the crop screen. Request code 1005 is then handled in
        // onActivityResult.
        if(getIntent().getStringExtra("type")!=null&&getIntent().getStringExtra("type").equals("cut")) {
            Intent intent = new Intent(PicWallActivity.this, PicCutActivity.class);
            intent.putExtra("uri", uri);
            startActivityForResult(intent,1005);
        }else {
            Intent intent = new Intent();
            intent.putExtra("uri", uri);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onItemClick(RecyclerView.ViewHolder holder, View view, int position) {
        returnPhoto(adapter.getPhotoUri(position));
    }

    @Override
    public void onPick(String path) {
        adapter.setItems(loadMedia(path));
        adapter.refresh();
    }

    @Override
    protected void initViews() {
        getActionBarController().setTitleContent("选择图片");
        getActionBarController().setBackButtonEnabled(true);
        getActionBarController().setRightContent(R.mipmap.action_bar_take_photo);
        getActionBarController().setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestCameraStorage( new PermissionActivity.PermissionRequest() {
                    @Override
                    public void proceed() {
                        String cachePath = StoragePaths.getPath("cache");
                        File cacheFile = new File(cachePath);
                        // Creates the cache folder so the camera has somewhere to write the file.
                        if (!cacheFile.exists()) {
                            cacheFile.mkdirs();
                        }
                        File photoFile = new File(cachePath, System.currentTimeMillis() + ".jpg");
                        photoPath = photoFile.getPath();

                        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // 指定开启系统相机的Action
                        Uri photoUri = null;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            openCameraIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            photoUri = FileProvider.getUriForFile(getContext().getApplicationContext(), "com.dw.yzh.fileprovider", photoFile);
                        } else {
                            photoUri = Uri.fromFile(photoFile);
                        }
                        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                        startActivityForResult(openCameraIntent, 1002);
                    }
                });
            }
        });

        selectionView.setOnItemClickListener(this);

        GRecyclerView view = (GRecyclerView) findViewById(R.id.apw_rv);
        adapter = new PicWallAdapter(this);
        view.setAdapter(adapter);
        view.setOnItemClickListener(this);

        adapter.setItems(loadMedia((String)null));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pic_wall;
    }

    protected ArrayList<PicItem> loadMediaItems(){
        return MediaLoader.loadImages(this);
    }
    protected String getAllLabel(){
        return "所有图片";
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("photoPath", photoPath);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Keeps a value already set and fills it from the bundle only when it is missing after
        // recreation.
        if (photoPath == null) {
            photoPath = savedInstanceState.getString("photoPath");
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera or crop is ignored and the wall stays open.
        if(resultCode==RESULT_OK){
            switch(requestCode){
                case 1002:
                    returnPhoto(photoPath);
                    break;
                case 1005:
                    // Forwards the crop screen's result intent unchanged.
                    setResult(RESULT_OK, data);
                    finish();
                    break;
            }
        }
    }

    /**
     * 点击返回键要做的事情，如果不返回true就把屏蔽掉了
     */
    @Override
    protected boolean allowBackPressed() {
        // The back key first collapses an open folder list and only then allows leaving.
        if(selectionView.isListShown()){
            selectionView.hideList();
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {

    }
}
