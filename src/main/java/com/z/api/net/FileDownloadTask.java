/*
 * Downloads one URL with an HTTP GET on an AsyncTask worker thread and writes the body into a file
 * under cacheDir. The request and its headers are built once in the constructor; setters then
 * choose the file name, directory and listeners, and start() runs the task. Each 1 KB chunk of the
 * copy is reported to the DownloadListener, or shown as a percent toast when none is set, and
 * attachActivity/detachActivity can hold the copy between chunks. At the end the ResultListener
 * gets the status code and the saved path, with success meaning a path was produced.
 */
package com.z.api.net;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.z.api.toast.TitleToastProvider;
import com.z.api.util.ApiClient;
import com.z.api.util.AppUtils;
import com.z.api.util.DeviceInfo;
import com.z.api.util.StoragePaths;
import com.z.api.util.ThreadUtils;
import com.z.api.database.User;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class FileDownloadTask extends AsyncTask<Integer, Integer, String>
{
    private String url;
    private String fileName;

    private ResultListener resultListener;
    private DownloadListener progressListener;

    private HashMap<String, String> headers;
    private int statusCode;
    private HttpGet request;

    /**
     * Joined to fileName by plain concatenation, so a directory set here must end with its own
     * separator.
     */
    private String cacheDir = StoragePaths.getPath("cache");

    private boolean sizeOnly = false;

    private boolean paused = false;
    private Activity activity;

    /**
     * Holds the copy loop after each chunk for as long as this activity is alive; detachActivity
     * releases it.
     */
    public void attachActivity(Activity act)
    {
        paused = true;
        activity = act;
    }

    public void setProgressListener(DownloadListener listener)
    {
        progressListener = listener;
    }

    public void setResultListener(ResultListener listener)
    {
        resultListener = listener;
    }

    public void setCacheDir(String dirPath)
    {
        cacheDir = dirPath;
    }

    public String getFilePath()
    {
        // For example, cacheDir "/a/cache/" and name "x" give "/a/cache/x", the same path the copy
        // writes to.
        return cacheDir + fileName;
    }

    public void setFileName(String name)
    {
        fileName = name;
    }

    public FileDownloadTask(String url)
    {
        init(url);
    }

    private void init(String url)
    {
        this.url = url;
        fileName = StoragePaths.toHashedName(this.url);
        headers = new HashMap<>();
        // Header values, including the token and the api key, are read here once, so later changes
        // do not reach this request.
        request = new HttpGet(ApiClient.toServer(this.url));
        request.addHeader("Accept", "application/json");
        request.addHeader("Content-Type", "application/json;charset=utf-8");
        addAuthHeaders();
    }

    private void addAuthHeaders()
    {
        request.addHeader("U-Token", ApiClient.getUserId());
        request.addHeader("device", User.getCurrentUser() != null ? DeviceInfo.getDevice() : "");
        request.addHeader("device_id", User.getCurrentUser() != null ? DeviceInfo.getDeviceId() : "");
        request.addHeader("channel", AppUtils.getMetaData("UMENG_CHANNEL"));
        request.addHeader("key", UserApi.getApiKey());
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    protected String deliverResult(Integer... kind)
    {
        String result = downloadFile();
        if (resultListener != null)
        {
            Intent intent = new Intent();
            for (Map.Entry<String, String> entry : headers.entrySet())
            {
                intent.putExtra(entry.getKey(), entry.getValue());
            }
            intent.putExtra("resultCode", statusCode);

            resultListener.onResult(url, intent, result, result != null);
        }

        return result;
    }

    /**
     * AsyncTask allows only one execute per instance, so a task can be started only once.
     */
    public void start()
    {
        execute(1000);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    protected String doInBackground(Integer... params)
    {
        return deliverResult(params);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    protected String downloadFile()
    {
        String result = null;
        try
        {
            HttpResponse response;
            HttpClient client = new DefaultHttpClient();
            response = client.execute(request);
            // Recorded before the status check, so a non-200 reply still reports its code while
            // the result stays null.
            statusCode = response.getStatusLine().getStatusCode();

            InputStream is = response.getEntity().getContent();

            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
            {
                File cf = new File(cacheDir);
                if(!cf.exists())
                {
                    cf.mkdirs();
                }

                File file = new File(cacheDir + fileName);
                FileOutputStream fos = new FileOutputStream(file);
                long total = response.getEntity().getContentLength();

                if(sizeOnly)
                    return total + "";

                long count = 0;
                int length;
                byte[] bytes = new byte[1024];
                while ((length = is.read(bytes)) != -1)
                {
                    fos.write(bytes, 0, length);
                    count += length;
                    if(progressListener!=null)
                    {
                        progressListener.onProgress(total, count);
                    }
                    else
                    {
                        // For example, total 4096 and count 1024 give 100*1024/4096 = 25. The
                        // multiply comes first so that integer division does not drop the percent
                        // to 0.
                        int percent = (int)(100 * count / total);
                        TitleToastProvider.getInstance().show(percent+"%");
                    }

                    // wait while the attached activity is still alive
                    while(paused && activity!=null && !activity.isDestroyed())
                    {
                        ThreadUtils.sleep(1000);
                    }

                    // Still paused after the wait means the activity was destroyed. Copying stops,
                    // and the file, which holds only the bytes read so far, is neither reported
                    // finished nor returned.
                    if(paused)
                    {
                        is.close();
                        fos.close();
                        return null;
                    }
                }
                if(progressListener!=null)
                {
                    // FileOutputStream writes straight through to the file, so the file already
                    // holds every byte when onFinished runs, even though the streams are closed
                    // after it.
                    progressListener.onFinished(file);
                }

                is.close();
                fos.close();

                result = cacheDir + fileName;
            }
        }
        catch (Exception e)
        {
            // Any failure is printed and leaves result null.
            e.printStackTrace();
        }
        return result;
    }

    public void detachActivity()
    {
        paused = false;
        activity = null;
    }
}
