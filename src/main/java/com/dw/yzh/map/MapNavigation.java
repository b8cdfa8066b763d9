/*
 * Builds a route URI for a destination, points the intent at one map app's package and starts it.
 * Both navigate methods share start, which catches ActivityNotFoundException when that app is
 * missing and shows a short toast naming the app instead.
 */
package com.dw.yzh.map;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.app.api.AppBase;

/**
 * Hands a destination (name, latitude, longitude) to the Gaode or Baidu map app through its URI
 * scheme, so the user gets that app's route to the place.
 */
public class MapNavigation {

    public static void navigateByGaode(Activity activity, String name, double lat, double lng) {
        // The package name and place name are URI-encoded so a space or '&' in a name cannot break
        // the query; lat and lng are appended as Java's double text, e.g. 39.9.
        Uri uri = Uri.parse("androidamap://route?sourceApplication=" + Uri.encode(activity.getPackageName())
                + "&dlat=" + lat + "&dlon=" + lng + "&dname=" + Uri.encode(name) + "&dev=0&t=0");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // setPackage limits the intent to this app, so no other handler of the scheme is picked
        // and a missing app raises ActivityNotFoundException.
        intent.setPackage("com.autonavi.minimap");
        start(activity, intent, "高德地图");
    }

    public static void navigateByBaidu(Activity activity, String name, double lat, double lng) {
        // coord_type=gcj02 tells the app which coordinate system lat and lng are in; mode=driving
        // asks for a driving route.
        Uri uri = Uri.parse("baidumap://map/direction?destination=latlng:" + lat + "," + lng
                + "|name:" + Uri.encode(name) + "&coord_type=gcj02&mode=driving&src="
                + Uri.encode(activity.getPackageName()));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage("com.baidu.BaiduMap");
        start(activity, intent, "百度地图");
    }

    private static void start(Activity activity, Intent intent, String appName) {
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AppBase.showShortToast("未安装" + appName);
        }
    }
}
