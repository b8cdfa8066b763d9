/*
 * Sends either a drawable image or a link card to WeChat through the open SDK, targeting a chat
 * (session) or the timeline. Link shares take their title, summary, URL and thumbnail source from
 * ShareInfo. When ShareInfo.imageUrl is non-empty, the thumbnail is downloaded first and the
 * request is sent from the download callback; otherwise the bundled iconRes drawable is used and
 * the request goes out at once. Each send creates and registers its own IWXAPI instance.
 */
package com.dw.yzh.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.z.api.util.BitmapUtil;
import com.z.api.util.FileUtils;

import java.io.File;

public class WeChatShare {

    public static void shareToTimeline(Context context) {
        sendSharedInfo(context, SendMessageToWX.Req.WXSceneTimeline);
    }

    public static void shareImageToTimeline(Context context, int res) {
        sendImage(context, SendMessageToWX.Req.WXSceneTimeline, res);
    }

    public static void shareToSession(Context context) {
        sendSharedInfo(context, SendMessageToWX.Req.WXSceneSession);
    }

    public static void shareImageToSession(Context context,int res) {
        sendImage(context, SendMessageToWX.Req.WXSceneSession, res);
    }

    private static void sendSharedInfo(Context context, int scene) {
        sendWebpage(context, scene, ShareInfo.iconRes, ShareInfo.title, ShareInfo.summary,
                ShareInfo.targetUrl,ShareInfo.imageUrl);
    }

    /**
     * Decodes the whole drawable resource into a Bitmap and sends it as the image payload, without
     * setting a thumbnail.
     */
    public static void sendImage(Context context, final int scene, int res) {
        IWXAPI wxapi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", false);
        wxapi.registerApp("YOUR_WECHAT_APP_ID");
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
                res);
        WXImageObject imgObj = new WXImageObject(bitmap);
        WXMediaMessage msg = new WXMediaMessage(imgObj);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction id is simply the current millisecond timestamp as a string.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // Scene 0 maps to the session scene and every other value maps to the timeline. The same
        // mapping is repeated in both branches of sendWebpage.
        req.scene = scene == 0 ? SendMessageToWX.Req.WXSceneSession
                : SendMessageToWX.Req.WXSceneTimeline;
        wxapi.sendReq(req);
    }

    public static void sendWebpage(Context context, final int scene, int iconId, final String title,
            final String des, final String webpageUrl, String imgUrl) {
        final IWXAPI wxapi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", false);
        wxapi.registerApp("YOUR_WECHAT_APP_ID");
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = webpageUrl;
        final WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = des;
        // A null or empty image URL falls back to the bundled icon. Otherwise nothing is sent
        // until the download succeeds, and a failed download sends nothing at all.
        if (imgUrl != null && !"".equals(imgUrl)) {
            FileUtils.downloadFile(context, imgUrl, new FileUtils.DownloadListener() {
                @Override
                public void onFailed() {

                }

                @Override
                public void onProgress(float aFloat) {

                }

                @Override
                public void onSuccess(File file) {
                    // The request is built inside the callback because the message is complete
                    // only once the downloaded file has been loaded as its thumbnail.
                    msg.setThumbImage(BitmapUtil
                            .loadBitmap(file.getPath(), 500, 100, false));
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = String.valueOf(System.currentTimeMillis());
                    req.message = msg;
                    req.scene = scene == 0 ? SendMessageToWX.Req.WXSceneSession
                            : SendMessageToWX.Req.WXSceneTimeline;
                    wxapi.sendReq(req);
                }
            });
        } else {
            msg.setThumbImage(BitmapUtil.loadResourceBitmap(
                    context.getResources(), iconId));
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            req.scene = scene == 0 ? SendMessageToWX.Req.WXSceneSession
                    : SendMessageToWX.Req.WXSceneTimeline;
            wxapi.sendReq(req);
        }
    }

}
