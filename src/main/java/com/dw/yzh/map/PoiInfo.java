/*
 * Holds one location row: coordinates, display title and region text, in package-private fields
 * read directly by MapSendActivity.
 */
package com.dw.yzh.map;

public class PoiInfo {
    // 纬度
    double latitude;

    // 经度
    double longitude;

    String title;
    String region;

    PoiInfo(double latitude, double longitude, String title, String region) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.title = title;
        this.region = region;
    }

}
