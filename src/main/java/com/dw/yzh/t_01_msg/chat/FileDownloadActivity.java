/*
 * Shows a chat file's name and size from intent extras and lets the user either download it from
 * the "remote" URL or open a local copy. The action button's label doubles as the state: initViews
 * switches it to "打开文件" when the "local" extra names an existing file, and onClick downloads only
 * while it reads "开始下载". A download builds one FileDownloadTask, picks an unused file name and
 * feeds percent progress to the progress bar. On finish it writes the path back into this
 * activity's own intent, and into a result intent with "message_id" and "file_path".
 */
package com.dw.yzh.t_01_msg.chat;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dw.yzh.R;
import com.app.api.BaseActivity2;
import com.app.api._ViewInject;
import com.z.api.net.DownloadListener;
import com.z.api.net.FileDownloadTask;
import com.z.api.net.ResultListener;
import com.z.api.util.FileSizeUtils;

import java.io.File;

public class FileDownloadActivity extends BaseActivity2 implements View.OnClickListener {
    @_ViewInject(R.id.afd_name)
    private TextView nameView;
    @_ViewInject(R.id.afd_size)
    private TextView sizeView;
    @_ViewInject(R.id.afd_btn)
    private TextView actionButton;
    @_ViewInject(R.id.afd_progress_bar)
    private ProgressBar progressBar;

    /**
     * Created on the first download click and kept for the activity's life; later clicks and the
     * stop view act on this same task.
     */
    private FileDownloadTask downloader;

    private String getFileName() {
        return getIntent().getStringExtra("name");
    }

    @Override
    protected void initViews() {
        getActionBarController().setTitleContent("文件预览");
        getActionBarController().setBackButtonEnabled(true);
        setClickListeners(this, R.id.afd_btn, R.id.afd_stop);

        nameView.setText(getIntent().getStringExtra("name"));
        sizeView.setText(getIntent().getStringExtra("size"));
        String localPath = getIntent().getStringExtra("local");

        // A null, empty or missing path leaves the button label untouched.
        if(localPath != null && !"".equals(localPath) && new File(localPath).exists()) {
            actionButton.setText("打开文件");
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_file_download;
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.afd_btn:
                // The label is compared as exact text, so any other label, including "打开文件", goes
                // to the open-file branch.
                if("开始下载".equals(actionButton.getText().toString())) {
                    // start download
                    view.setVisibility(View.GONE);
                    findViewById(R.id.afd_progress_l).setVisibility(View.VISIBLE);

                    if(downloader == null) {
                        downloader = new FileDownloadTask(getIntent().getStringExtra("remote"));
                        downloader.setFileName(getFileName());
                        // Appends a counter until the task's path is free: if "a.pdf" and
                        // "a.pdf(1)" both exist, the loop stops at "a.pdf(2)", so an existing file
                        // at that path is not reused.
                        int index = 1;
                        while(new File(downloader.getFilePath()).exists()) {
                            downloader.setFileName(getFileName() + "(" + (index++) + ")");
                        }
                        downloader.setProgressListener(new DownloadListener() {
                            @Override
                            public void onProgress(long total, long current) {
                                // The total > 0 guard skips a zero or unknown length, which would
                                // otherwise divide by zero. The product is computed in long before
                                // the int cast, so current 500 of total 2000 gives 100*500/2000 =
                                // 25.
                                if(total > 0) {
                                    final int percent = (int)(100 * current / total);
                                    getHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            progressBar.setProgress(percent);
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onFinished(File file) {
                                // The open-file branch reads the "local" extra, so storing the
                                // path in this activity's intent is what lets a later click find
                                // the downloaded file.
                                getIntent().putExtra("local", downloader.getFilePath());
                                Intent i = new Intent();
                                i.putExtra("message_id", getIntent().getStringExtra("message_id"));
                                i.putExtra("file_path", downloader.getFilePath());
                                // Lets the caller match the finished download to its chat message
                                // through "message_id" and "file_path".
                                setResult(Activity.RESULT_OK, i);
                                getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        findViewById(R.id.afd_progress_l).setVisibility(View.GONE);
                                        findViewById(R.id.afd_btn).setVisibility(View.VISIBLE);
                                        actionButton.setText("打开文件");
                                    }
                                });
                            }
                        });
                        downloader.setResultListener(new ResultListener() {
                            @Override
                            public void onResult(String url, Intent intent, String localFile, boolean backgroundExecution) {
                                // A null local file is treated as expired: both the progress
                                // layout and the button are hidden, leaving no action on screen.
                                if(localFile == null) {
                                    showMessage("文件已过期");
                                    getHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            findViewById(R.id.afd_progress_l).setVisibility(View.GONE);
                                            findViewById(R.id.afd_btn).setVisibility(View.GONE);
                                        }
                                    });
                                }
                            }
                        });
                        downloader.start();
                    } else {
                        downloader.detachActivity();
                    }
                } else {
                    // open file
                    String localPath = getIntent().getStringExtra("local");
                    // Opens whatever path the "local" extra holds, set either by the caller or by
                    // onFinished.
                    FileSizeUtils.openFile(this, new File(localPath));
                }
                break;
            case R.id.afd_stop:
                if (downloader != null) {
                    downloader.attachActivity(this);
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
