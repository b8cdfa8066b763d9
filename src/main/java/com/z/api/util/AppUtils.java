/*
 * Static helpers for app-level work: reading the version name and manifest meta-data, checking for
 * and installing updates, logging out, and a once-per-day check stored in preferences. checkUpdate
 * posts the installed versionCode through HttpTask. If the server reports a higher code, it shows
 * an UpdateDialog on the activity's handler. downloadApk fetches a package into the cache
 * directory with FileDownloadTask, treats the result body as the local file path and passes it to
 * installApk.
 */
package com.z.api.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;

import com.dw.yzh.t_01_msg.ChatUtils;
import com.app.api.AppBase;
import com.app.api.PermissionActivity;
import com.z.api.database.User;
import com.z.api.dialog.DownloadProgressDialog;
import com.z.api.dialog.UpdateDialog;
import com.z.api.net.DownloadListener;
import com.z.api.net.FileDownloadTask;
import com.z.api.net.HttpTask;
import com.z.api.net.ResultListener;
import com.z.api.storage.UserPreferences;

import java.io.File;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUtils {
    private static String cachedValue = null;

    /**
     * If the package lookup fails, it returns a fixed error text instead of throwing.
     */
    public static String getVersionName(Context context) {
        String versionName;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionName = "版本获取失败";
        }
        return versionName;
    }

    @SuppressLint("WrongConstant")
    public static String getMetaData(String key) {
        Context context = AppBase.getAppContext();
        Object value = null;
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo;
        try {
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (null != applicationInfo && null != applicationInfo.metaData) {
                value = applicationInfo.metaData.get(key);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("getMetaDataValue", "Could not read the name in the manifest file. " + e);
        }
        if (null == value) {
            Log.e("getMetaDataValue", "The name '" + key + "' is not defined in the manifest file's meta data.");
            return null;
        }
        return value.toString();
    }

    public static void installApk(Context context, String path) {
        File file = new File(path);
        Uri uri;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //7.0以上
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            uri = FileProvider.getUriForFile(context.getApplicationContext(), "com.dw.yzh.fileprovider", file);
        } else {
            //7.0以下
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    // 下载更新包并安装
    public static void downloadApk(final PermissionActivity activity, JSONObject updateInfo, final DownloadProgressDialog dialog) {
        // updateInfo must contain "url" and "vername". getName removes any directory part, so the
        // file is saved as vername.apk in the cache directory. A missing field stops the download
        // before the dialog is shown.
        try {
            FileDownloadTask loader = new FileDownloadTask(updateInfo.getString("url"));
            loader.setCacheDir(StoragePaths.getPath("cache"));
            loader.setFileName(new File(updateInfo.getString("vername") + ".apk").getName());
            loader.setResultListener(new ResultListener() {
                @Override
                public void onResult(String url, Intent intent, String body, boolean success) {
                    if (success) {
                        AppBase.showShortToast("下载完成");
                        try {
                            // The listener body is used as the path of the downloaded file.
                            installApk(activity, body);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        AppBase.showShortToast("下载失败");
                    }
                    if (dialog != null) {
                        dialog.cancel();
                    }
                }
            });
            if (dialog != null) {
                loader.setProgressListener(new DownloadListener() {
                    @Override
                    public void onFinished(File file) {
                    }

                    @Override
                    public void onProgress(long full, long part) {
                        // 512 of 2048 bytes gives 0.25. The dialog closes once part reaches full.
                        dialog.setProgress(part * 1.0f / full);
                        if (full <= part) {
                            dialog.cancel();
                        }
                    }
                });
                // The dialog cannot be dismissed while the download runs.
                dialog.setCancelable(false);
                dialog.show();
            }
            loader.start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 检测更新
    public static void checkUpdate(final PermissionActivity activity, final boolean silent) {
        checkUpdate(activity, silent, new UpdateDialog(activity));
    }

    /**
     * With silent set, the "already latest" toast is suppressed and the dialog is skipped if it
     * was already shown today for this server version code. A forced update always shows the
     * dialog and hides its cancel control.
     */
    public static void checkUpdate(final PermissionActivity activity, final boolean silent, final UpdateDialog dialog) {
        PackageInfo info;
        try {
            info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return;
        }
        final PackageInfo finalInfo = info;
        // 创建请求
        HttpTask request = new HttpTask(ApiClient.getUrl("checkVersion"));
        JsonWrapper params = new JsonWrapper();
        params.put("vercode", info.versionCode);
        request.setParams(params);
        // 设置监听器
        request.setListener(new ResultListener() {
            @Override
            public void onResult(String url, Intent filter, String body, boolean success) {
                try {
                    if (success) {
                        final JSONObject object = new JSONObject(body);
                        final int serverCode = object.getInt("vercode");
                        // An equal or higher local code counts as up to date.
                        if (finalInfo.versionCode >= serverCode) {
                            if (!silent) {
                                AppBase.showShortToast("已经是最新版本了");
                            }
                        } else {
                            final boolean force = object.has("is_force") && object.getBoolean("is_force");
                            // The listener runs on the HttpTask background thread, so the dialog
                            // is posted to the activity's handler, because UI work must happen on
                            // the main thread.
                            activity.getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    // Short-circuit evaluation means isShownToday, which also
                                    // stores today's timestamp, runs only for silent, non-forced
                                    // checks.
                                    if (force ||
                                            !silent ||
                                            !isShownToday(new UserPreferences("update_dialog", true), serverCode + "")) {
                                        dialog.setUpdateInfo(object);
                                        dialog.setCancelable(!force);
                                        dialog.show();
                                        if (force) {
                                            dialog.setCancelVisibility(View.GONE);
                                        }
                                    }
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // 发出请求
        request.execute2();
    }

    public static boolean isLoggedOut() {
        return User.getCurrentUser() == null;
    }

    /**
     * Each key stores the millis of the last time it was marked. The check returns true if that
     * time falls on the current local calendar day. Otherwise it stores now and returns false, so
     * the first call of a day returns false and later ones return true. The default of 0 makes the
     * first call ever return false.
     */
    public static boolean isShownToday(UserPreferences preferences, String key) {
        Date lastAppOpenDate = new Date(preferences.getPrefs().getLong(key, 0));
        Date currentDate = new Date(System.currentTimeMillis());
        if (currentDate.getYear() == lastAppOpenDate.getYear()
                && currentDate.getMonth() == lastAppOpenDate.getMonth()
                && lastAppOpenDate.getDate() == currentDate.getDate()) {
            return true;
        } else {
            preferences.edit().putLong(key, System.currentTimeMillis()).apply();
            return false;
        }
    }

    /**
     * Clears preferences, fires a logout request, logs out the current user and the chat client,
     * then broadcasts the logout action.
     */
    public static void logout() {
        UserPreferences.clearAll(false);
        HttpTask api = new HttpTask(ApiClient.getUrl("logout"));
        api.execute2();
        User me = User.getCurrentUser();
        if (me != null) {
            me.logout();
        }
        ChatUtils.logoutChatClient();
        Intent intent = new Intent(BroadcastActions.getAction("logout"));
        AppBase.getAppContext().sendBroadcast(intent);
    }

    public static boolean isUnknownSourcesAllowed(Context context) {
        // Before API 17 the setting is read from Settings.Secure, and from 17 on from
        // Settings.Global. A missing value defaults to 0, which counts as not allowed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 0) == 1;
        } else {
            return Settings.Global.getInt(context.getContentResolver(), Settings.Global.INSTALL_NON_MARKET_APPS, 0) == 1;
        }
    }
}
