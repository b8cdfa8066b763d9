/*
 * Shows one full-width banner image and opens a screen when it is tapped. bindBanner sizes the
 * image view from the banner's pixel size, loads the URL and installs a click listener. The
 * listener reads the item JSON's "type": "链接" opens WebViewActivity with the title and URL, "活动"
 * opens InfoActivity with the URL passed as "id". Any other type, or a missing or empty "url",
 * does nothing.
 */
package com.z.api.view.banner;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import com.dw.yzh.R;
import com.dw.yzh.t_03_activity.info.InfoActivity;
import com.app.api.AppBase;
import com.app.api.WebViewActivity;
import com.z.api.view.BaseDraweeView;
import com.z.api.view.BaseRelativeLayout;

import org.json.JSONObject;

public class BannerView extends BaseRelativeLayout {

    public BannerView(Context context) {
        super(context);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.view_banner_pager;
    }

    public void bindBanner(String bannerUrl, int width, int height, final JSONObject item) {
        BaseDraweeView bd = (BaseDraweeView) findViewById(R.id.vbp_iv);
        RelativeLayout.LayoutParams pams = (RelativeLayout.LayoutParams) bd.getLayoutParams();
        // Example: a 750x300 banner on a 1080-pixel-wide screen gets height 300/750*1080 = 432. A
        // width of 0 skips the ratio and uses the raw height, which avoids dividing by zero.
        pams.width = AppBase.getScreenWidth();
        // keep the image's aspect ratio at full screen width
        pams.height = width == 0 ? height : (int) ((height / (float) width) * AppBase.getScreenWidth());
        bd.setLayoutParams(pams);
        bd.setImageURI(bannerUrl);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A missing "type" key leaves the empty string, which falls through to the
                    // default case and does nothing.
                    String itemType = "";
                    if (item.has("type")) {
                        itemType = item.getString("type");
                    }
                    Intent in;
                    switch (itemType) {
                        case "链接":
                            if (item.has("url") && !"".equals(item.getString("url"))) {
                                in = new Intent(getContext(), WebViewActivity.class);
                                // getString throws if "title" is absent, so a link item without a
                                // title opens nothing; the catch below only logs the error.
                                in.putExtra("title", item.getString("title"));
                                in.putExtra("url", item.getString("url"));
                                getContext().startActivity(in);
                            }
                            break;
                        case "活动":
                            if (item.has("url") && !"".equals(item.getString("url"))) {
                                in = new Intent(getContext(), InfoActivity.class);
                                // For this type the "url" value is passed as the record id rather
                                // than loaded as a web address.
                                in.putExtra("id", item.getString("url"));
                                getContext().startActivity(in);
                            }
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
