/*
 * Uploads one or more local files, given as paths, File objects or byte arrays, to Qiniu cloud
 * storage one item at a time. startUpload first fetches a storage key, an upload token and a
 * compression size for each item from the server through HttpGetTask, then passes the chosen
 * source array to uploadAll. uploadAll sends only the first item. Its completion handler records
 * the response, notifies the UploadListener and calls uploadAll again on the tail of every
 * parallel array, until none remain and the overall outcome is reported. One of setFile, setFiles
 * or setBytes must run before startUpload, and results and allSucceeded build up across the whole
 * chain.
 */
package com.z.api.net;

import android.content.Intent;

import com.dw.yzh.R;
import com.z.api.toast.TitleToastProvider;
import com.z.api.util.BitmapUtil;

import java.io.File;
import java.lang.reflect.Array;

import org.json.JSONArray;
import org.json.JSONObject;

public class FileUploader {
    /**
     * May be null; every callback site checks it before use.
     */
    private UploadListener listener;
    private String taskId;
    private String keyPrefix;
    /**
     * Polled by the Qiniu cancellation signal of each put, so it is read again for every item in
     * the chain.
     */
    private boolean cancelled = false;
    private boolean showToast = false;
    /**
     * When true and the server returns a nonzero compress size, String and File items are
     * compressed to bytes before upload.
     */
    private boolean compress = true;

    /**
     * Shared by all recursive uploadAll calls; a single non-OK response makes the final report
     * false.
     */
    private boolean allSucceeded = true;
    /**
     * Gets one server response per finished item, in upload order.
     */
    private JSONArray results = new JSONArray();

    /**
     * startUpload checks files first, then bytes, then paths, and uses the first of them that is
     * not null.
     */
    private String[] paths = null;
    private File[] files = null;
    private byte[][] bytes = null;

    /**
     * Used only for progress text and listener indices; setFiles is the one setter that sets it
     * above 1.
     */
    private int total = 1;

    /**
     * Each of these three wrappers picks the UploadManager.put overload that matches the item
     * type.
     */
    private void uploadFile(com.qiniu.android.storage.UploadManager uploader, File file, String key, String uploadToken, com.qiniu.android.storage.UpCompletionHandler completionHandler, com.qiniu.android.storage.UploadOptions uploadOptions) {
        uploader.put(file, key, uploadToken, completionHandler, uploadOptions);
    }

    private void uploadPath(com.qiniu.android.storage.UploadManager uploader, String filePath, String key, String uploadToken, com.qiniu.android.storage.UpCompletionHandler completionHandler, com.qiniu.android.storage.UploadOptions uploadOptions) {
        uploader.put(filePath, key, uploadToken, completionHandler, uploadOptions);
    }

    private void uploadBytes(com.qiniu.android.storage.UploadManager uploader, byte[] data, String key, String uploadToken, com.qiniu.android.storage.UpCompletionHandler completionHandler, com.qiniu.android.storage.UploadOptions uploadOptions) {
        uploader.put(data, key, uploadToken, completionHandler, uploadOptions);
    }

    /**
     * items, keys and upToken are parallel arrays whose element 0 is uploaded by this call.
     * keyPath is the directory for resumable-upload records and compressSize comes from the
     * server.
     */
    private <T> void uploadAll(final T[] items, final String[] keys, final String[] upToken, final String keyPath, final int compressSize) {
        com.qiniu.android.storage.UploadManager uploader;
        // Each record file is named after the key plus the file name. If creating the recorder
        // throws, the plain manager is used and no resume records are kept.
        try {
            File keyFile = new File(keyPath);
            if (!keyFile.exists()) {
                keyFile.mkdirs();
            }
            com.qiniu.android.storage.persistent.FileRecorder fileRecorder = new com.qiniu.android.storage.persistent.FileRecorder(keyPath);
            uploader = new com.qiniu.android.storage.UploadManager(fileRecorder, new com.qiniu.android.storage.KeyGenerator() {
                @Override
                public String gen(String k, File f) {
                    return k + f.getName();
                }
            });
        } catch (Exception e) {
            uploader = new com.qiniu.android.storage.UploadManager();
        }

        // Runs once for each put. It then either starts the next item or ends the chain.
        com.qiniu.android.storage.UpCompletionHandler completionHandler = new com.qiniu.android.storage.UpCompletionHandler() {
            @Override
            public void complete(String key, com.qiniu.android.http.ResponseInfo responseInfo, JSONObject response) {
                results.put(response);
                allSucceeded = allSucceeded && responseInfo.isOK();

                if (listener != null) {
                    // Gives the zero-based index of the item that just finished. For example, with
                    // total 3 and three items in this call, index 0 is reported.
                    listener.onItemUploaded(key, responseInfo, response, total - items.length, total);
                }

                // tail returns null when this was the last item, which sends control to the final
                // onAllUploaded.
                T[] it = tail(items);
                if (it != null) {
                    String[] keys_tmp = tail(keys);
                    String[] token_tmp = tail(upToken);
                    uploadAll(it, keys_tmp, token_tmp, keyPath, compressSize);
                } else {
                    if (listener != null) {
                        listener.onAllUploaded(allSucceeded, results);
                    }
                }
            }
        };

        com.qiniu.android.storage.UpProgressHandler progressHandler = new com.qiniu.android.storage.UpProgressHandler() {
            @Override
            public void progress(String key, double percent) {
                // A percent of 0.42 shows "42%". With total 3 and two items left, "(2/3)" is
                // added, a one-based position.
                String message = (int) (100 * percent) + "%";
                if (total > 1) {
                    message += "(" + (total - items.length + 1) + "/" + total + ")";
                }
                TitleToastProvider.getInstance().show(message);

                if (listener != null) {
                    listener.onUploadProgress(key, percent, total - items.length, total);
                }

            }
        };

        com.qiniu.android.storage.UpCancellationSignal cancellationSignal = new com.qiniu.android.storage.UpCancellationSignal() {
            @Override
            public boolean isCancelled() {
                return cancelled;
            }
        };
        // Options carry no extra parameters or MIME type, but do carry the progress and
        // cancellation hooks above.
        com.qiniu.android.storage.UploadOptions uploadOptions = new com.qiniu.android.storage.UploadOptions(null, null, false, progressHandler, cancellationSignal);
        // Becomes false only when compression yields nothing, which triggers the uncompressed
        // upload below.
        boolean finished = true;

        // Only String and File items are compressed. A byte[] item leaves bytes null and falls
        // through to the raw upload.
        if (compress && compressSize != 0) {
            // 上传其第一个文件
            byte[] bytes = null;
            if (items[0] instanceof String) {
                try {
                    bytes = BitmapUtil.compressFileToSize((String) items[0], compressSize);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (items[0] instanceof File) {
                try {
                    bytes = BitmapUtil.compressFileToBytes((File) items[0], compressSize);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // A null or empty compression result, including one caused by an exception above,
            // means the original item is uploaded instead.
            if (bytes != null && bytes.length > 0) {
                uploadBytes(uploader, bytes, keys[0], upToken[0], completionHandler, uploadOptions);
            } else {
                finished = false;
            }
        }

        // Each call to uploadAll issues exactly one put, either here or in the compressed branch.
        if (!finished || !compress || compressSize == 0) {
            if (items[0] instanceof String) {
                uploadPath(uploader, (String) items[0], keys[0], upToken[0], completionHandler, uploadOptions);
            } else if (items[0] instanceof File) {
                uploadFile(uploader, (File) items[0], keys[0], upToken[0], completionHandler, uploadOptions);
            } else {
                // Any item that is neither a String nor a File is treated as a byte array.
                uploadBytes(uploader, (byte[]) items[0], keys[0], upToken[0], completionHandler, uploadOptions);
            }
        }
    }

    /**
     * Copies every element except the first into a new array of the same runtime component type,
     * so ["a","b","c"] gives ["b","c"]. Returns null for a one-element array or when the copy
     * throws.
     */
    private <T> T[] tail(T[] array) {
        T[] result = (T[]) Array.newInstance(array.getClass().getComponentType(), array.length - 1);
        if (array.length == 1) {
            result = null;
        } else {
            try {
                for (int i = 1; i < array.length; i++) {
                    result[i - 1] = array[i];
                }
            } catch (Exception e) {
                result = null;
            }
        }

        return result;
    }

    /**
     * The server body must hold an int "compress" and a "keys" array of objects with "photoid" and
     * "uptokenid". These become the storage key and upload token for the item at the same index.
     */
    public void startUpload() {
        if (showToast) {
            TitleToastProvider.getInstance().showResource(R.string.uploading_please_wait);
        }
        // taskId was built by the setter as prefix plus item count.
        HttpGetTask getApi = new HttpGetTask(taskId);
        getApi.setListener(new ResultListener() {
            @Override
            public void onResult(String url, Intent filter, String body, boolean success) {
                if (success) {
                    try {
                        JSONObject object = new JSONObject(body);
                        int compressSize = object.getInt("compress");
                        JSONArray photoJson = object.getJSONArray("keys");
                        String[] photoId = new String[photoJson.length()];
                        String[] uptokenId = new String[photoJson.length()];
                        for (int i = 0; i < photoJson.length(); i++) {
                            photoId[i] = photoJson.getJSONObject(i).getString("photoid");
                            uptokenId[i] = photoJson.getJSONObject(i).getString("uptokenid");
                        }
                        if (files != null) {
                            uploadAll(files, photoId, uptokenId, keyPrefix, compressSize);
                        } else if (bytes != null) {
                            uploadAll(bytes, photoId, uptokenId, keyPrefix, compressSize);
                        } else {
                            uploadAll(paths, photoId, uptokenId, keyPrefix, compressSize);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (listener != null) {
                            listener.onAllUploaded(false, results);
                        }
                    }
                } else if (listener != null) {
                    listener.onAllUploaded(false, results);
                }
            }
        });
        getApi.start();
    }

    public void setCallback(UploadListener listener) {
        this.listener = listener;
    }

    /**
     * A prefix of "img_" gives taskId "img_1". total stays at its current value.
     */
    public void setFile(String path, String taskIdPrefix, String keyPrefix) {
        taskId = taskIdPrefix + "" + 1;
        paths = new String[]{path};
        this.keyPrefix = keyPrefix;
    }

    /**
     * With three paths and prefix "img_", taskId becomes "img_3" and progress shows "(n/3)".
     */
    public void setFiles(String[] paths, String taskIdPrefix, String keyPrefix) {
        taskId = taskIdPrefix + "" + paths.length;
        this.paths = paths;
        this.keyPrefix = keyPrefix;

        this.total = paths.length;
    }

    public void setShowToast(boolean showToast) {
        this.showToast = showToast;
    }

    /**
     * Wraps the single array so it runs through the same per-item chain as multiple files.
     */
    public void setBytes(byte[] bytes, String taskIdPrefix, String keyPrefix) {
        taskId = taskIdPrefix + "" + 1;
        this.bytes = new byte[][]{bytes};
        this.keyPrefix = keyPrefix;
    }
}
