/*
 * Turns the single-pick wall into a multi-select over images and videos, capped at 9 items.
 * Adapter toggles are gated by onSelectRequest and counted into selectionView's counter by
 * onSelectChanged. The send button collects the uris and types of the items whose "state" flag is
 * true and returns them as parallel arrays. Tapping an item opens a preview instead of returning
 * it.
 */
package com.z.api.pic;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.z.api.util.MediaLoader;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 图片和视频的多选界面
 */
public class MultiPicWallActivity extends PicWallActivity implements PicSelectListener {
    /**
     * The array is sized by selectionView's counter. The scan stops at the end of the current
     * adapter list or when the array is full, so flagged items beyond the count are skipped and
     * unfilled slots stay null.
     */
    private String[] getSelectedUris() {
        String[] uris = new String[selectionView.getSelectedNum()];

        for (int i = 0, j = 0; i < adapter.getItemCount() && j < uris.length; i++) {
            HashMap<String,Object> photo= (HashMap<String, Object>) adapter.getItem(i);
            if (photo.containsKey("state") && (boolean)photo.get("state"))
                uris[j++] = adapter.getPhotoUri(i);
        }
        return uris;
    }

    /**
     * Scans in the same order and under the same stop rule as getSelectedUris, so types[k] belongs
     * to uris[k].
     */
    private String[] getSelectedTypes() {
        String[] types = new String[selectionView.getSelectedNum()];

        for (int i = 0, j = 0; i < adapter.getItemCount() && j < types.length; i++) {
            HashMap<String,Object> photo= (HashMap<String, Object>) adapter.getItem(i);
            if (photo.containsKey("state") && (boolean)photo.get("state"))
                types[j++] = (String)photo.get("type");
        }
        return types;
    }

    @Override
    public void onItemClick(RecyclerView.ViewHolder holder, View view, int position) {
        if("video".equals(adapter.getType(position))){
            Intent intent = new Intent(this, VideoShowActivity.class);
            intent.putExtra("uri", "file://" + adapter.getPhotoUri(position));
            startActivity(intent);
        }else {
            Intent intent = new Intent(this, PicShowActivity.class);
            intent.putExtra("uri", "file://" + adapter.getPhotoUri(position));
            startActivity(intent);
        }
    }

    @Override
    public boolean onSelectRequest(View view, boolean isSelected) {
        // Deselecting is always allowed. Selecting is allowed only while canSelectMore holds;
        // otherwise the limit message is shown.
        if (isSelected) {
            return true;
        } else {
            if (selectionView.canSelectMore()) {
                return true;
            } else {
                showMessage("最多选择" + selectionView.getSelectedMaxNum() + "张图片");
                return false;
            }
        }
    }

    @Override
    public void onSelectChanged(View view, boolean isSelected) {
        if (isSelected)
            selectionView.incrementSelectedNum();
        else
            selectionView.decrementSelectedNum();
    }

    @Override
    protected void initViews() {
        super.initViews();

        getActionBarController().setRightContent("发送");
        getActionBarController().setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectionView.getSelectedNum() > 0) {
                    Intent intent = new Intent();
                    intent.putExtra("uris", getSelectedUris());
                    intent.putExtra("types", getSelectedTypes());
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    showMessage("至少选择一张图片");
                }
            }
        });

        adapter.setSelectMode(true);
        adapter.setItemLongClickListener(this);
        // Runs after super.initViews so the adapter and selectionView already exist.
        selectionView.setSelectedMaxNum(9);
    }

    @Override
    protected String getAllLabel() {
        return "图片和视频";
    }

    @Override
    protected ArrayList<PicItem> loadMediaItems(){
        return MediaLoader.loadImagesAndVideos(this);
    }
}
