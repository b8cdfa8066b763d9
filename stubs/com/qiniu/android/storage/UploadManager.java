// Stand-in for the Qiniu upload SDK's UploadManager. put(data, key, token, handler, options): the
// bytes go in one HTTP POST to the app's server, ${yzh.server}/qiniu/upload?key=..&token=.., on a background
// thread; progress and completion are reported on the main thread. Without the yzh.server
// property the upload fails (not OK).
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.persistent.FileRecorder;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Runs each put on its own daemon thread, which posts the raw bytes to the yzh.server address and
 * hands the outcome to the handler through the main looper. Unlike the Qiniu SDK, it never
 * contacts Qiniu's upload hosts, sends no multipart form, and ignores the params and checkCrc
 * options.
 */
public final class UploadManager {
    private static final int CHUNK = 16 * 1024;

    private final FileRecorder recorder;
    private final KeyGenerator keyGenerator;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public UploadManager() {
        this(null, null);
    }

    public UploadManager(FileRecorder recorder, KeyGenerator keyGenerator) {
        this.recorder = recorder;
        this.keyGenerator = keyGenerator;
    }

    public void put(File file, String key, String token, UpCompletionHandler handler, UploadOptions options) {
        start(null, file, key, token, handler, options);
    }

    public void put(String filePath, String key, String token, UpCompletionHandler handler, UploadOptions options) {
        start(null, new File(filePath), key, token, handler, options);
    }

    public void put(byte[] data, String key, String token, UpCompletionHandler handler, UploadOptions options) {
        start(data, null, key, token, handler, options);
    }

    private void start(final byte[] data, final File file, final String key, final String token,
                       final UpCompletionHandler handler, final UploadOptions options) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String record = recorder != null && keyGenerator != null && file != null
                        ? keyGenerator.gen(key, file) : null;
                ResponseInfo info;
                JSONObject response = null;
                try {
                    // A file is read whole into memory and sent in one request, whereas the Qiniu
                    // SDK uploads large files in resumable blocks. The record here only notes the
                    // bytes sent and is deleted however the upload ends, so nothing is ever
                    // resumed.
                    byte[] body = data != null ? data : readFile(file);
                    Object[] answer = post(body, key, token, options, record);
                    info = (ResponseInfo) answer[0];
                    response = (JSONObject) answer[1];
                } catch (IOException e) {
                    info = new ResponseInfo(-1, String.valueOf(e.getMessage()));
                } finally {
                    if (record != null) {
                        recorder.del(record);
                    }
                }
                complete(handler, key, info, response);
            }
        }, "upload " + key);
        thread.setDaemon(true);
        thread.start();
    }

    /** Sends body and returns {ResponseInfo, JSONObject or null}. */
    private Object[] post(byte[] body, final String key, String token, UploadOptions options, String record) throws IOException {
        String server = System.getProperty("yzh.server");
        if (server == null || server.isEmpty()) {
            return new Object[]{new ResponseInfo(-1, "no upload server (yzh.server unset)"), null};
        }
        URL url = new URL(server + "/qiniu/upload?key=" + encode(key) + "&token=" + encode(token));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", options != null && options.mimeType != null
                    ? options.mimeType : "application/octet-stream");
            connection.setFixedLengthStreamingMode(body.length);
            OutputStream out = connection.getOutputStream();
            int sent = 0;
            while (sent < body.length) {
                if (options != null && options.cancellationSignal != null && options.cancellationSignal.isCancelled()) {
                    return new Object[]{new ResponseInfo(-2, "cancelled by user"), null};
                }
                int n = Math.min(CHUNK, body.length - sent);
                out.write(body, sent, n);
                sent += n;
                if (record != null) {
                    recorder.set(record, String.valueOf(sent).getBytes(StandardCharsets.UTF_8));
                }
                if (options != null && options.progressHandler != null) {
                    final UpProgressHandler progress = options.progressHandler;
                    final double percent = body.length == 0 ? 1.0 : (double) sent / body.length;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            progress.progress(key, percent);
                        }
                    });
                }
            }
            out.close();
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            String text = in == null ? "" : new String(readAll(in), StandardCharsets.UTF_8);
            if (status != 200) {
                return new Object[]{new ResponseInfo(status, "server answered " + status), null};
            }
            try {
                return new Object[]{new ResponseInfo(status, null), new JSONObject(text)};
            } catch (Exception e) {
                return new Object[]{new ResponseInfo(status, "answer is not JSON"), null};
            }
        } finally {
            connection.disconnect();
        }
    }

    private void complete(final UpCompletionHandler handler, final String key, final ResponseInfo info, final JSONObject response) {
        if (handler == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                handler.complete(key, info, response);
            }
        });
    }

    private static String encode(String value) throws IOException {
        return value == null ? "" : URLEncoder.encode(value, "UTF-8");
    }

    private static byte[] readFile(File file) throws IOException {
        FileInputStream in = new FileInputStream(file);
        try {
            return readAll(in);
        } finally {
            in.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[CHUNK];
        int n;
        while ((n = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, n);
        }
        in.close();
        return buffer.toByteArray();
    }
}
