/*
 * Uploads several image files through FileUploader to Qiniu storage in one batch, then reports the
 * collected responses to an app server action. Progress, per-item and completion callbacks go on
 * to the caller's UploadListener. When the batch succeeded and notifyServer is on, postResult
 * sends the network type, the response array and the extra params to uploadUrl through an
 * HttpTask.
 */
package com.z.api.net;

import com.dw.yzh.R;
import com.z.api.util.ApiClient;
import com.z.api.util.JsonWrapper;
import com.z.api.util.NetworkUtils;
import com.z.api.util.StoragePaths;
import com.z.api.toast.TitleToastProvider;

import org.json.JSONArray;
import org.json.JSONObject;

public class MultiImageUploader
{
    private boolean showFailToast = false;
    private boolean useQiniu = true;
    private boolean notifyServer = true;
    private String files[] = null;

    private String uploadUrl = null;
    private ResultListener resultListener;
    private UploadListener uploadListener;

    private JSONObject extraParams = null;

    public MultiImageUploader(String actionName)
    {
        this.uploadUrl = actionName;
    }

    private void postResult(JSONArray res)
    {
        HttpTask task = new HttpTask(uploadUrl);
        JsonWrapper params = new JsonWrapper();
        params.put("network", NetworkUtils.getNetworkType());
        params.put("response", res);
        params.put("param", extraParams);
        task.setParams(params);
        task.setListener(resultListener);
        task.execute2();
    }

    private void uploadToQiniu()
    {
        FileUploader fu = new FileUploader();
        fu.setShowToast(showFailToast);
        // With no files set, FileUploader is started without any input being given to it here.
        if (files != null)
        {
            fu.setFiles(files,  ApiClient.getUrl("getQNKey"), StoragePaths.getPath("qiNiuCachePath"));
        }

        fu.setCallback(new UploadListener()
        {
            @Override
            public void onUploadProgress(String key, double percent, int index, int total)
            {
                if(uploadListener!=null)
                    uploadListener.onUploadProgress(key, percent, index, total);
            }

            @Override
            public void onItemUploaded(String key, com.qiniu.android.http.ResponseInfo ii, JSONObject response, int index, int total)
            {
                if(uploadListener!=null)
                    uploadListener.onItemUploaded(key, ii, response, index, total);
            }

            @Override
            public void onAllUploaded(boolean ok, JSONArray responses)
            {
                if(uploadListener!=null)
                    uploadListener.onAllUploaded(ok, responses);
                // The server hears only when FileUploader reports the batch ok and notifyServer is
                // on; otherwise a toast appears only if showFailToast is set.
                if (ok && notifyServer)
                {
                    postResult(responses);
                }
                else if(showFailToast)
                {
                    TitleToastProvider.getInstance().showResource(R.string.pic_upload_fail);
                }
            }
        });
        fu.startUpload();
    }

    /**
     * Set the files and listeners first: uploadToQiniu reads files at once, and the callbacks read
     * the listener and params when upload events arrive.
     */
    public void start()
    {
        if (useQiniu)
        {
            uploadToQiniu();
        }
        else
        {
            postResult(null);
        }
    }

    public void setUploadListener(UploadListener uploadListener)
    {
        this.uploadListener = uploadListener;
    }

    public void setNotifyServer(boolean notify)
    {
        notifyServer = notify;
    }

    /**
     * The array is kept by reference, not copied, and is handed to FileUploader at start().
     */
    public void setFiles(String[] files)
    {
        this.files = files;
    }
}
