/*
 * Sends one authenticated GET on an AsyncTask worker thread and reads the reply body into a
 * string. The request is built in the constructor, and start() executes the task. fetchBody
 * performs the call and passes the status code to ApiClient.reserve. deliverResult then lets
 * ApiClient.handleResponse judge the body and reply before handing the url, an Intent with
 * resultCode, the body and that verdict to the listener.
 */
package com.z.api.net;

import android.content.Intent;
import android.os.AsyncTask;

import com.z.api.util.ApiClient;
import com.z.api.util.AppUtils;
import com.z.api.util.DeviceInfo;
import com.z.api.database.User;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpGetTask extends AsyncTask<Integer, Integer, String>
{
    private String url;
    private ResultListener listener;
    private HashMap<String, String> headers;
    private int statusCode;
    private HttpGet request;
    private HttpResponse response;

    public HttpGetTask(String url)
    {
        init(url);
    }

    private void init(String url)
    {
        this.url = url;
        headers = new HashMap<>();
        request = new HttpGet(ApiClient.toServer(this.url));
        request.addHeader("Accept", "application/json");
        request.addHeader("Content-Type", "application/json;charset=utf-8");
        addAuthHeaders();
    }

    private String fetchBody()
    {
        String result = null;
        try
        {
            HttpClient client = new DefaultHttpClient();
            response = client.execute(request);
            statusCode = response.getStatusLine().getStatusCode();
            ApiClient.reserve(statusCode);
            HttpEntity entity = response.getEntity();
            InputStream in = entity.getContent();
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            String oneLine = "";
            StringBuilder sb = new StringBuilder("");
            // readLine drops line breaks, so a body "a\nb" comes out as "ab".
            while ((oneLine = br.readLine()) != null)
            {
                sb.append(oneLine);
            }
            result = sb.toString();
        }
        catch (Exception e)
        {
        }
        // On any exception the body stays null, and statusCode and response keep whatever was set
        // before it.
        return result;
    }

    /**
     * Runs on the worker thread. The listener, if set, is called there too, and it is called even
     * when fetching failed.
     */
    protected String deliverResult(Integer... kind)
    {
        String result = fetchBody();
        Intent intent = new Intent();
        for (Map.Entry<String, String> entry : headers.entrySet())
        {
            intent.putExtra(entry.getKey(), entry.getValue());
        }
        intent.putExtra("resultCode", statusCode);
        boolean ok = ApiClient.handleResponse(result, response);
        if (listener != null)
            listener.onResult(url, intent, result, ok);
        return result;
    }

    /**
     * Called from the constructor, so header values such as the token and the key are fixed when
     * the task is created.
     */
    protected void addAuthHeaders()
    {
        request.addHeader("U-Token", ApiClient.getUserId());
        request.addHeader("device", User.getCurrentUser() != null ? DeviceInfo.getDevice() : "");
        request.addHeader("device_id", User.getCurrentUser() != null ? DeviceInfo.getDeviceId() : "");
        request.addHeader("channel", AppUtils.getMetaData("UMENG_CHANNEL"));
        request.addHeader("key", UserApi.getApiKey());
    }

    public void setListener(ResultListener listener)
    {
        this.listener = listener;
    }

    public void start()
    {
        // AsyncTask allows only one execute per instance, so each HttpGetTask runs once.
        execute(1000);
    }

    @Override
    protected String doInBackground(Integer... params)
    {
        return deliverResult(params);
    }
}
