/*
 * Shows one paper's details and lets the user delete or revoke it. initViews first renders the
 * "paper" and "info" JSON strings passed in the Intent. It then calls loadPaper, which fetches
 * fresh data by the Intent's "id" and renders it again through the handler. showPaper rebuilds the
 * rows in api_info_layout and hands the state to updateState, which sets the badge colour and
 * chooses which edit, delete and revoke entries appear in the bar_more_l menu. onClick toggles
 * that menu and runs the delete or revoke requests. Subclasses can override getInfoUrl and
 * setInfo.
 */
package com.dw.yzh.t_04_mine.paper;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.yzh.R;
import com.app.api.AppBase;
import com.app.api.BaseActivity2;
import com.app.api.PermissionActivity;
import com.z.api.dialog.MessageDialog;
import com.z.api.dialog.WaitingDialog;
import com.z.api.net.FileDownloadTask;
import com.z.api.net.HttpTask;
import com.z.api.net.JsonResultListener;
import com.z.api.net.ResultListener;
import com.z.api.util.ApiClient;
import com.z.api.util.FileSizeUtils;
import com.z.api.util.JsonWrapper;
import com.z.api.util.StoragePaths;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaperInfoActivity extends BaseActivity2 implements View.OnClickListener{

    @Override
    protected void initViews() {
        getActionBarController().setTitleContent("稿件详情");
        getActionBarController().setBackButtonEnabled(true);
        getActionBarController().setRightContent(R.mipmap.more);
        getActionBarController().setRightClickListener(this);
        setClickListeners(this, R.id.bar_more_l, R.id.bar_more_edit_l, R.id.bar_more_del_l, R.id.bar_more_revoke_l);
        // showPaper catches every exception, so a missing or malformed extra leaves fields
        // unfilled until loadPaper's response arrives.
        showPaper(getIntent().getStringExtra("paper"));
        setInfo(getIntent().getStringExtra("info"));
        loadPaper();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_paper_info;
    }

    private void showPaper(String content){
        try{
            JSONObject ob = new JSONObject(content);
            ((TextView)findViewById(R.id.api_title)).setText(ob.getString("title"));
            // The title and state are set before any rows are built, so a failure in the abstracts
            // or key_words data still leaves the badge and menu correct.
            updateState(ob.getString("state"));
            JSONArray abstracts = ob.getJSONArray("abstracts");
            LinearLayout layout = (LinearLayout)findViewById(R.id.api_info_layout);
            // Clearing first matters because showPaper runs twice, once from the Intent and once
            // from loadPaper. Without it the rows would be appended twice.
            layout.removeAllViews();
            for (int i = 0; i < abstracts.length(); i++){
                View item = inflateView(R.layout.item_paper_info);
                ((TextView)item.findViewById(R.id.ipi_title)).setText(abstracts.getJSONObject(i).getString("name"));
                ((TextView)item.findViewById(R.id.ipi_content)).setText(abstracts.getJSONObject(i).getString("value"));
                layout.addView(item);
            }
            View keyWords = inflateView(R.layout.item_paper_info);
            ((TextView)keyWords.findViewById(R.id.ipi_title)).setText("关键字");
            JSONArray arr = ob.getJSONArray("key_words");
            StringBuilder sb = new StringBuilder();
            for (int j = 0; j < arr.length(); j++){
                // Each keyword is followed by a space, so ["a","b"] shows as "a b " with a
                // trailing space.
                sb.append(arr.getString(j)).append(" ");
            }
            ((TextView)keyWords.findViewById(R.id.ipi_content)).setText(sb.toString());
            layout.addView(keyWords);
            // The attachment row is added only when "file" is non-empty. getString throws if the
            // key is absent, and the catch then skips this row and the "file2" row.
            if (!"".equals(ob.getString("file"))){
                final String fileUrl = ob.getString("file");
                final String fileName = ob.getString("file_name");
                View file = inflateView(R.layout.item_paper_info);
                ((TextView)file.findViewById(R.id.ipi_title)).setText("附件");
                ((TextView)file.findViewById(R.id.ipi_content)).setText(fileName);
                file.findViewById(R.id.ipi_download).setVisibility(View.VISIBLE);
                file.findViewById(R.id.ipi_download).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The download starts only from proceed(), that is, after requestStorage
                        // has obtained the storage permission.
                        requestStorage(new PermissionActivity.PermissionRequest() {
                            @Override
                            public void proceed() {
                                final FileDownloadTask hd = new FileDownloadTask(fileUrl);
                                // The file is written to the "cache" storage path under the
                                // server-supplied name. On success that path is shown in a toast
                                // and the file is opened.
                                hd.setCacheDir(StoragePaths.getPath("cache"));
                                hd.setFileName(fileName);
                                hd.setResultListener(new ResultListener() {
                                    @Override
                                    public void onResult(String text, Intent intent, String info, boolean success) {
                                        if (success){
                                            AppBase.showLongToast("下载完成,文件保存位置：" + hd.getFilePath());
                                            FileSizeUtils.openFile(PaperInfoActivity.this, new File(hd.getFilePath()));
                                        } else {
                                            AppBase.showShortToast("下载失败");
                                        }
                                    }
                                });
                                hd.start();
                                // This toast appears right after start(), before the result
                                // listener fires.
                                AppBase.showShortToast("开始下载");
                            }
                        });
                    }
                });
                layout.addView(file);
            }
            // The second, optional file row (titled "会务文件") works like the first but uses the
            // paper_download2 icon.
            if (!"".equals(ob.getString("file2"))){
                final String fileUrl = ob.getString("file2");
                final String fileName = ob.getString("file_name2");
                View file = inflateView(R.layout.item_paper_info);
                ((TextView)file.findViewById(R.id.ipi_title)).setText("会务文件");
                ((TextView)file.findViewById(R.id.ipi_content)).setText(fileName);
                file.findViewById(R.id.ipi_download).setVisibility(View.VISIBLE);
                ((ImageView)file.findViewById(R.id.ipi_download)).setImageResource(R.mipmap.paper_download2);
                file.findViewById(R.id.ipi_download).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        requestStorage(new PermissionActivity.PermissionRequest() {
                            @Override
                            public void proceed() {
                                final FileDownloadTask hd = new FileDownloadTask(fileUrl);
                                hd.setCacheDir(StoragePaths.getPath("cache"));
                                hd.setFileName(fileName);
                                hd.setResultListener(new ResultListener() {
                                    @Override
                                    public void onResult(String text, Intent intent, String info, boolean success) {
                                        if (success){
                                            AppBase.showLongToast("下载完成,文件保存位置：" + hd.getFilePath());
                                            FileSizeUtils.openFile(PaperInfoActivity.this, new File(hd.getFilePath()));
                                        } else {
                                            AppBase.showShortToast("下载失败");
                                        }
                                    }
                                });
                                hd.start();
                                AppBase.showShortToast("开始下载");
                            }
                        });
                    }
                });
                layout.addView(file);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    // Extra info is not shown here.
    protected void setInfo(String content){
    }

    /**
     * The menu entries depend on the state. "未完成" and "未通过" show edit and delete. "审核中" shows only
     * revoke. Any other value shows only delete and makes the right action-bar button INVISIBLE,
     * so that menu cannot be opened.
     */
    protected void updateState(String state){
        TextView stateView = ((TextView)findViewById(R.id.api_state));
        stateView.setText(state);
        if ("未完成".equals(state)){
            stateView.setBackgroundColor(Color.parseColor("#FF4FBD2A"));
            findViewById(R.id.bar_more_edit_l).setVisibility(View.VISIBLE);
            findViewById(R.id.bar_more_del_l).setVisibility(View.VISIBLE);
            findViewById(R.id.bar_more_revoke_l).setVisibility(View.GONE);
            findViewById(R.id.bar_line_revoke).setVisibility(View.GONE);
            getActionBarController().setRightVisibility(View.VISIBLE);
        } else if ("审核中".equals(state)){
            stateView.setBackgroundColor(Color.parseColor("#FFFF9700"));
            findViewById(R.id.bar_more_edit_l).setVisibility(View.GONE);
            findViewById(R.id.bar_line_edit).setVisibility(View.GONE);
            findViewById(R.id.bar_more_del_l).setVisibility(View.GONE);
            findViewById(R.id.bar_line_revoke).setVisibility(View.GONE);
            findViewById(R.id.bar_more_revoke_l).setVisibility(View.VISIBLE);
            getActionBarController().setRightVisibility(View.VISIBLE);
        } else if ("未通过".equals(state)){
            stateView.setBackgroundColor(Color.parseColor("#FFF63F3F"));
            findViewById(R.id.bar_more_edit_l).setVisibility(View.VISIBLE);
            findViewById(R.id.bar_more_del_l).setVisibility(View.VISIBLE);
            findViewById(R.id.bar_line_revoke).setVisibility(View.GONE);
            findViewById(R.id.bar_more_revoke_l).setVisibility(View.GONE);
            getActionBarController().setRightVisibility(View.VISIBLE);
        } else {
            stateView.setBackgroundColor(Color.parseColor("#FF00A7E5"));
            findViewById(R.id.bar_more_edit_l).setVisibility(View.GONE);
            findViewById(R.id.bar_line_edit).setVisibility(View.GONE);
            findViewById(R.id.bar_more_del_l).setVisibility(View.VISIBLE);
            findViewById(R.id.bar_line_revoke).setVisibility(View.GONE);
            findViewById(R.id.bar_more_revoke_l).setVisibility(View.GONE);
            getActionBarController().setRightVisibility(View.INVISIBLE);
        }
        stateView.setVisibility(View.VISIBLE);
    }

    /**
     * Sends the Intent's "id" to getInfoUrl(). It is also called again after a successful revoke
     * so the state and menu refresh.
     */
    protected void loadPaper(){
        final JsonWrapper params = new JsonWrapper();
        params.put("id", getIntent().getStringExtra("id"));
        HttpTask request = new HttpTask(getInfoUrl());
        request.setParams(params);
        request.setListener(new JsonResultListener(){
            @Override
            public void onJsonResult(JSONObject js, boolean success) throws JSONException {
                if (success){
                    // A missing key becomes "". showPaper then fails to parse it and skips
                    // rendering, and setInfo receives "".
                    String paper = js.has("paper")?js.getString("paper"):"";
                    String info = js.has("info")? js.getString("info"):"";
                    // The view updates are posted through getHandler() rather than run inside the
                    // network callback.
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            showPaper(paper);
                            setInfo(info);
                        }
                    });
                }
            }
        });
        request.execute2();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.actionBarRightRl:
                // The right action-bar button toggles the bar_more_l menu.
                if (findViewById(R.id.bar_more_l).getVisibility() == View.VISIBLE){
                    findViewById(R.id.bar_more_l).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.bar_more_l).setVisibility(View.VISIBLE);
                }
                break;
            // Tapping the menu's own container closes it.
            case R.id.bar_more_l:
                findViewById(R.id.bar_more_l).setVisibility(View.GONE);
                break;
            case R.id.bar_more_del_l:
                final MessageDialog dialog1 = new MessageDialog(this);
                dialog1.setContentText("确认删除稿件?");
                dialog1.setOkClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The confirm dialog closes before the request starts. The WaitingDialog
                        // is shown after execute2 and cancelled in the listener whether or not the
                        // request succeeds.
                        dialog1.cancel();
                        final WaitingDialog dg = new WaitingDialog(getContext());
                        final JsonWrapper params2 = new JsonWrapper();
                        params2.put("id", getIntent().getStringExtra("id"));
                        HttpTask delPaper = new HttpTask(ApiClient.getUrl("delPaper"));
                        delPaper.setParams(params2);
                        delPaper.setListener(new JsonResultListener() {
                            @Override
                            public void onJsonResult(JSONObject js, boolean success) {
                                dg.cancel();
                                if (success){
                                    showMessage("删除成功");
                                    // A result of RESULT_OK with type "del" tells the caller the
                                    // paper was removed before this screen finishes.
                                    Intent data = new Intent();
                                    data.putExtra("type", "del");
                                    setResult(RESULT_OK, data);
                                    finish();
                                }
                            }
                        });
                        delPaper.execute2();
                        dg.show();
                    }
                });
                dialog1.show();
                // The menu is hidden as soon as a confirm dialog opens, so it is not left showing
                // behind it.
                findViewById(R.id.bar_more_l).setVisibility(View.GONE);
                break;
            case R.id.bar_more_edit_l:
                final MessageDialog dialog2 = new MessageDialog(this);
                // Editing is not done in the app. This dialog only points elsewhere and has its
                // cancel button hidden, so OK is the only way to close it.
                dialog2.setContentText("请到http://papers.example/paper进行操作编辑");
                dialog2.setOkClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog2.cancel();
                    }
                });
                dialog2.setCancelVisibility(View.GONE);
                dialog2.show();
                findViewById(R.id.bar_more_l).setVisibility(View.GONE);
                break;
            case R.id.bar_more_revoke_l:
                final MessageDialog dialog3 = new MessageDialog(this);
                dialog3.setContentText("确认撤销稿件?");
                dialog3.setOkClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog3.cancel();
                        final WaitingDialog dg = new WaitingDialog(getContext());
                        final JsonWrapper params3 = new JsonWrapper();
                        params3.put("id", getIntent().getStringExtra("id"));
                        HttpTask delPaper = new HttpTask(ApiClient.getUrl("revokePaper"));
                        delPaper.setParams(params3);
                        delPaper.setListener(new JsonResultListener() {
                            @Override
                            public void onJsonResult(JSONObject js, boolean success) {
                                dg.cancel();
                                if (success){
                                    showMessage("撤销成功");
                                    // Instead of finishing, the screen reloads so updateState
                                    // shows the new state and menu entries.
                                    loadPaper();
                                }
                            }
                        });
                        delPaper.execute2();
                        dg.show();
                    }
                });
                dialog3.show();
                findViewById(R.id.bar_more_l).setVisibility(View.GONE);
                break;
        }
    }

    /**
     * This is the hook loadPaper uses for the request URL. Subclasses can return a different
     * endpoint.
     */
    protected String getInfoUrl(){
        return ApiClient.getUrl("getPaperInfo");
    }
}
