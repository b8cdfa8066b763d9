/*
 * Sends a JSON POST to the app's API server as an AsyncTask and hands the outcome to a
 * ResultListener. The constructor builds the request: the server URL from ApiClient, fixed JSON
 * headers, user and device headers, and an empty JSON body that setParams or setBody may replace
 * before execution. doInBackground calls runRequest, which performs the request. It then packs the
 * header map, a per-task id, a URL hash and the status code into an Intent and calls the listener
 * from the background thread. Success is decided by ApiClient.handleResponse, not by the raw
 * status code.
 */
package com.z.api.net;

import android.content.Intent;
import android.os.AsyncTask;

import com.z.api.database.User;
import com.z.api.util.ApiClient;
import com.z.api.util.AppUtils;
import com.z.api.util.DeviceInfo;
import com.z.api.util.JsonWrapper;
import com.z.api.util.Md5Util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpTask extends AsyncTask<Integer, String, String> {
	private String id, url, body;
	private String urlId;
	private int statusCode;
	private HttpPost post;
	private HashMap<String, String> headers;
	private ResultListener listener;
	private HttpResponse response;

	public HttpTask(String url) {
		// Hashing the URL with the current time gives each task its own id, while urlId stays the
		// same for the same URL.
		this.id = Md5Util.md5(url + System.currentTimeMillis());
		init(url, id);
	}

	private void init(String url, String id) {
		this.url = url;
		headers = new HashMap<>();
		this.urlId = Md5Util.md5(this.url);
		this.id = id;
		post = new HttpPost(ApiClient.toServer(this.url));
		post.addHeader("Accept", "application/json");
		post.addHeader("Content-Type", "application/json;charset=utf-8");
		addHeaders();
		// Sets an empty JSON body by default, so the POST always carries an entity.
		setParams(new JsonWrapper());
	}

	/**
	 * Reads the whole response line by line, so line breaks are dropped from the result. Any
	 * exception yields null, and statusCode and response keep their earlier values.
	 */
	private String doRequest() {
		String result = null;
		try {
			final HttpClient httpClient = new DefaultHttpClient();// 初始化httpClient
			response = httpClient.execute(post);
			statusCode = response.getStatusLine().getStatusCode();
			ApiClient.reserve(statusCode);
            BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
            StringBuilder sb = new StringBuilder("");
			String line;
			while ((line = rd.readLine()) != null) {
				sb.append(line);
			}
			result = sb.toString();
		} catch (Exception e) {
			result = null;
		}
		return result;
	}

	/**
	 * The params from execute are passed in but not read.
	 */
	protected String runRequest(Integer... params) {
		String result = doRequest();
		Intent intent = new Intent();
		// Every entry of the headers map is copied into the Intent as a string extra, next to the
		// id, urlId and resultCode.
		for (final Map.Entry<String, String> header : headers.entrySet()) {
			intent.putExtra(header.getKey(), header.getValue());
		}

		intent.putExtra("id", id);
		intent.putExtra("urlId", urlId);
		intent.putExtra("resultCode", statusCode);

		// The result may be null here when the request failed.
		boolean handleResult = ApiClient.handleResponse(result, response);
		if (listener != null) {
            listener.onResult(url, intent, result, handleResult);
		}
		return result;
	}

	/**
	 * Device model and id are sent as empty strings when no user is logged in.
	 */
	protected void addHeaders() {
		post.addHeader("U-Token", ApiClient.getUserId());
		post.addHeader("device", User.getCurrentUser() != null ? DeviceInfo.getModel() : "");
		post.addHeader("device_id", User.getCurrentUser() != null ? DeviceInfo.getDeviceId() : "");
		post.addHeader("channel", AppUtils.getMetaData("UMENG_CHANNEL"));
		post.addHeader("key", UserApi.getApiKey());
	}

	public void setListener(ResultListener listener) {
		this.listener = listener;
	}

	public boolean setParams(JsonWrapper params) {
		return setBody(params.toString());
	}

	/**
	 * The body goes through UserApi.echo before being set as a UTF-8 entity. If that throws, it
	 * returns false and the previous entity stays on the request.
	 */
	public boolean setBody(final String body) {
		try {
			this.body = body;
			final StringEntity stringEntity = new StringEntity(UserApi.echo(this.body), "utf-8");
			post.setEntity(stringEntity);
			return true;
		} catch (final Exception e) {
			return false;
		}
	}

	/**
	 * The 1000 becomes the single Integer param of doInBackground.
	 */
	public void execute2() {
		execute(1000);
	}

	@Override
	protected String doInBackground(Integer... params) {
		return runRequest(params);
	}
}
