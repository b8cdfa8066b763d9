// Stand-in for AMap search's PoiItem (com.amap.api.services.core.PoiItem): one place, with its
// name (title), address (snippet) and region.
package com.amap.api.services.core;

public final class PoiItem {
    private final String title;
    private final String snippet;
    private final String provinceName;
    private final String cityName;
    private final String cityCode;
    private final String adName;
    private final String road;
    private final LatLonPoint point;

    /**
     * AMap's PoiItem is built from an id, point, title and snippet, with the region set through
     * setters; this one takes everything at once and has no id.
     */
    public PoiItem(String title, String snippet, String provinceName, String cityName, String cityCode,
                   String adName, String road, LatLonPoint point) {
        this.title = title;
        this.snippet = snippet;
        this.provinceName = provinceName;
        this.cityName = cityName;
        this.cityCode = cityCode;
        this.adName = adName;
        this.road = road;
        this.point = point;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public String getCityName() {
        return cityName;
    }

    public String getCityCode() {
        return cityCode;
    }

    /** The district. */
    public String getAdName() {
        return adName;
    }

    public String getRoad() {
        return road;
    }

    public LatLonPoint getLatLonPoint() {
        return point;
    }
}
