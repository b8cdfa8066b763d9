/*
 * Holds the page being shared in mutable static fields for the whole process. Share screens write
 * these fields and the WeChat and QQ senders read them, so the last writer wins. The fields start
 * with placeholder text and an empty target URL and image URL.
 */
package com.dw.yzh.share;

import com.dw.yzh.R;
import com.z.api.util.ResourceUtils;

public class ShareInfo {

    public static String appName = ResourceUtils.getString2(R.string.app_name);
    public static String targetUrl = "";
    public static String imageUrl="";
    public static String title = "title";
    public static String summary = "des";
    /**
     * share icon
     */
    public static int iconRes = R.mipmap.y_logo;

    public static void setShareInfo(String url, String title, String summary) {
        ShareInfo.appName = ResourceUtils.getString2(R.string.app_name);
        ShareInfo.targetUrl = url;
        ShareInfo.title = title;
        ShareInfo.summary = summary;
        ShareInfo.iconRes =  R.mipmap.y_logo;
    }
    /**
     * Unlike setShareInfo, this sets imageUrl and leaves iconRes untouched. A non-empty imageUrl
     * makes WeChatShare download that image as the thumbnail instead of using the bundled icon.
     */
    public static void setShareInfoWithImage(String url, String title, String summary,String img) {
        ShareInfo.appName = ResourceUtils.getString2(R.string.app_name);
        ShareInfo.targetUrl = url;
        ShareInfo.title = title;
        ShareInfo.summary = summary;
        ShareInfo.imageUrl=img;
    }
}
