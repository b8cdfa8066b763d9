/*
 * Maps fixed keys to folder paths under external storage, each ending in a slash, and names files
 * by the MD5 hex of their URL. The map is filled once when the class loads, so it keeps the
 * storage directory found at that moment.
 */
package com.z.api.util;

import android.os.Environment;

import java.util.HashMap;

public class StoragePaths {
    // 定义文件保存路径,最后一位必须是“/”
    public final static String ROOT = "root";
    public final static String ALL_BASE = "all";// 根目录
    public final static String CACHE = "cache";
    public final static String MAP_SHOT = "mapShot";
    public final static String APK = "apk";
    public final static String QI_NIU_CACHE = "qiNiuCachePath";
    public final static String PIC_PATH = "picPath";
    public final static String XML = "xml";
    public final static String PHOTO_PATH = "photoPath";
    public final static String SOURCE_PATH = "src";
    /**
     * Keys are the constants above; getPath returns null for any other key. The SOURCE_PATH value
     * equals the "src" literal FileUtils passes.
     */
    private static HashMap<String, String> paths = new HashMap<>();
    static {
        paths.put(ROOT, Environment.getExternalStorageDirectory() + "/");
        paths.put(ALL_BASE, Environment.getExternalStorageDirectory() + "/yzh/");
        paths.put(CACHE, Environment.getExternalStorageDirectory() + "/yzh/cache/");
        paths.put(MAP_SHOT, Environment.getExternalStorageDirectory() + "/yzh/mapshot/");
        paths.put(APK, Environment.getExternalStorageDirectory() + "/yzh/version/");
        paths.put(QI_NIU_CACHE, Environment.getExternalStorageDirectory() + "/yzh/cache/QiNiuCache/");
        paths.put(PIC_PATH, Environment.getExternalStorageDirectory() + "/yzh/pic/");
        paths.put(XML, Environment.getExternalStorageDirectory() + "/yzh/xml/");
        paths.put(SOURCE_PATH, Environment.getExternalStorageDirectory() + "/yzh/src/");
        paths.put(PHOTO_PATH, Environment.getExternalStorageDirectory() + "/yzh/photo/");
    }

    public static String getPath(String key) {
        return paths.get(key);
    }

    /**
     * A null URL gives null; otherwise the name is 32 hex characters, and the same URL always
     * yields the same name.
     */
    public static String toHashedName(String url) {
        return url == null ? null : Md5Util.md5(url);
    }
}
