/*
 * Lets the user browse storage for document and archive files and return the chosen paths.
 * Browsing starts from the "root" storage path. Tapping a folder row reloads the adapter with that
 * folder's entries and records its parent, and the back key then walks upward. The adapter's
 * selection toggles call back into this activity so the count label stays current. The OK button
 * returns the paths in the "files" extra, but only when at least one file is selected and the
 * largest is under 10 MB.
 */
package com.z.api.file;

import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dw.yzh.R;
import com.app.api.ActionBarController;
import com.app.api.BaseActivity2;
import com.app.api._ViewInject;
import com.z.api.pic.PicItem;
import com.z.api.pic.PicSelectListener;
import com.z.api.util.MediaLoader;
import com.z.api.util.StoragePaths;
import com.z.api.view.v7recyclerview.GRecyclerView;
import com.z.api.view.v7recyclerview.OnItemClickListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FilesActivity extends BaseActivity2 implements View.OnClickListener, PicSelectListener, OnItemClickListener {

    @_ViewInject(R.id.ac_selected)
    private TextView selectedText;

    protected FileAdapter adapter;
    private String parentPath;

    /**
     * Each PicItem becomes a map with "uri", "size" and "date" keys, the shape
     * FileAdapter.bindItem reads.
     */
    private ArrayList<HashMap<String, Object>> loadFiles(String rootPath){
        List<PicItem> photos= MediaLoader.listFiles(rootPath,new String[]{".doc", ".docx",".zip",".rar",".xlsx",
                ".ppt",".pptx",".pdf"});
        ArrayList<HashMap<String, Object>> data = new ArrayList<>();
        for (int i = 0; i < photos.size(); i++) {
            HashMap<String, Object> item = new HashMap<>();
            item.put("uri", photos.get(i).path);
            item.put("size", photos.get(i).size);
            item.put("date", photos.get(i).time);
            data.add(item);
        }
        return data;
    }

    /**
     * Replaces the list contents, labels the action bar with the folder name, and computes
     * parentPath for the back key.
     */
    private void openDirectory(String dirPath){
        adapter.setItems(loadFiles(dirPath));
        adapter.refresh();
        // replaceFirst treats the storage path as a regex. For example,
        // "/storage/emulated/0/Download" becomes "/Download", which splits to ["", "Download"] and
        // gives the label "Download". The storage root itself gives an empty label.
        String name=dirPath.replaceFirst(Environment.getExternalStorageDirectory().toString(),"");
        String[] nameElements=name.split("/");
        getActionBarController().setLeftContent(new ActionBarController.ButtonInfo(nameElements[nameElements.length-1]));
        // At the external storage root, parentPath becomes null so back leaves the activity.
        // Anywhere else it is File.getParent.
        if(Environment.getExternalStorageDirectory().toString().equals(dirPath)){
            parentPath=null;
        }else{
            File file=new File(dirPath);
            parentPath=file.getParent();
        }
    }
    private ArrayList<HashMap<String, Object>> loadRootFiles() {
        return loadFiles(StoragePaths.getPath("root"));
    }
    @Override
    public void onItemClick(final RecyclerView.ViewHolder holder, View view, final int position) {
        HashMap<String, Object> item=(HashMap<String, Object>)adapter.getItem(position);
        String path=item.get("uri").toString();
        File file=new File(path);
        // Taps on files do nothing here; files are selected through the adapter's icon.
        if(file.isDirectory()){
            openDirectory(path);
        }
    }

    @Override
    public boolean onSelectRequest(View view, boolean isSelected) {
        return true;
    }

    @Override
    public void onSelectChanged(View view, boolean isSelected) {
        // Rebuilds the count label from the adapter's selected-file count.
        selectedText.setText("已选择"+adapter.registerHolderTypes()+"个");
    }

    @Override
    protected void initViews() {
        getActionBarController().setTitleContent("选择文件");
        getActionBarController().setBackButtonEnabled(true);
        getActionBarController().setRightContent("关闭");
        getActionBarController().setRightClickListener(this);

        setClickListeners(this,R.id.ac_ok);

        GRecyclerView view = (GRecyclerView) findViewById(R.id.apw_rv);
        adapter = new FileAdapter(this);
        view.setAdapter(adapter);
        view.setOnItemClickListener(this);
        adapter.setItemLongClickListener(this);
        // parentPath stays null after this initial load, so back from the starting list closes the
        // activity.
        adapter.setItems(loadRootFiles());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_files;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.actionBarRightRl:
                finish();
                break;
            case R.id.ac_ok:
                if(adapter.registerHolderTypes()>0) {
                    // The limit is 10 * 1024 * 1024 = 10485760 bytes. The comparison is strict, so
                    // a file of exactly that size is rejected.
                    if (adapter.getMaxSelectedFileSize() < 10 * 1024 * 1024) {
                        Intent intent = new Intent();
                        intent.putExtra("files", adapter.getSelectedUris());
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        showMessage("单次文件发送不能大于10M");
                    }
                }else{
                    showMessage("至少选择1个文件");
                }
                break;
        }
    }

    /**
     * 点击返回键要做的事情，如果不返回true就把屏蔽掉了
     */
    @Override
    protected boolean allowBackPressed() {
        // Returning false consumes the back press after moving up one folder.
        if(parentPath==null){
            return super.allowBackPressed();
        }else{
            openDirectory(parentPath);
            return false;
        }
    }
}
