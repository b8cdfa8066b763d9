/*
 * Uploads one image, given as bytes or a file path, through FileUploader to Qiniu storage, then
 * reports the upload responses to an app server action. FileUploader's progress, per-item and
 * completion callbacks are passed on to the caller's UploadListener. When every item succeeded and
 * notifyServer is set, postResult sends the network type, the responses and the optional extra
 * params to uploadUrl. It does this with an HttpTask whose reply goes to the ResultListener.
 */
package com.z.api.net;

import com.dw.yzh.R;
import com.z.api.util.ApiClient;
import com.z.api.util.JsonWrapper;
import com.z.api.util.NetworkUtils;
import com.z.api.util.StoragePaths;
import com.z.api.toast.TitleToastProvider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageUploader
{
    private boolean showFailToast = false;
    private boolean useQiniu = true;
    private boolean notifyServer = true;
    private byte[] data = null;
    private String filePath = null;

    private String uploadUrl = null;
    private ResultListener resultListener;
    private UploadListener uploadListener;

    private JSONObject extraParams = null;

    /**
     * actionName is the endpoint that postResult sends to; it is passed unchanged to HttpTask.
     */
    public ImageUploader(String actionName)
    {
        this.uploadUrl = actionName;
    }

    /**
     * res is the JSON array from FileUploader, or null on the path that skips the upload.
     */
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
        // Bytes win when both inputs are set; the key endpoint and the cache directory are the
        // same for both.
        if (data != null)
        {
            fu.setBytes(data,  ApiClient.getUrl("getQNKey"), StoragePaths.getPath("qiNiuCachePath"));
        }
        else if (filePath != null)
        {
            fu.setFile(filePath, ApiClient.getUrl("getQNKey"), StoragePaths.getPath("qiNiuCachePath"));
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
                // The caller's listener sees the outcome first. The server is told only on full
                // success with notifyServer on, and a failed upload shows a toast only when
                // showFailToast is set.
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

    public void setResultListener(ResultListener resultListener)
    {
        this.resultListener = resultListener;
    }

    /**
     * null is ignored. Text that is not a JSON object is printed and leaves the previous params in
     * place.
     */
    public void setExtraParams(String jsonText)
    {
        if(jsonText!=null)
        {
            try
            {
                extraParams = new JSONObject(jsonText);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * When off, the upload stops at Qiniu and the ResultListener is never called.
     */
    public void setNotifyServer(boolean notify)
    {
        notifyServer = notify;
    }

    public void setFilePath(String fullFilePath)
    {
        filePath = fullFilePath;
    }
}
