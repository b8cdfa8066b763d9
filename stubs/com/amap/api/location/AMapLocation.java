// Stand-in for AMap's AMapLocation (com.amap.api.location.AMapLocation): a platform Location with
// the address of the fix. The stand-in fills the address from the nearest of its shipped places
// (within 2 km); farther away the address parts are empty.
package com.amap.api.location;

import android.location.Location;

import com.amap.api.location.core.AMapLocException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.Places;

public class AMapLocation extends Location {
    private final PoiItem place;

    AMapLocation(String provider, double latitude, double longitude) {
        super(provider);
        setLatitude(latitude);
        setLongitude(longitude);
        setTime(System.currentTimeMillis());
        place = Places.nearest(new LatLonPoint(latitude, longitude), 2000);
    }

    public AMapLocException getAMapException() {
        return new AMapLocException(0);
    }

    public String getPoiName() {
        return place == null ? "" : place.getTitle();
    }

    public String getAddress() {
        return place == null ? "" : place.getSnippet();
    }

    public String getRoad() {
        return place == null ? "" : place.getRoad();
    }

    public String getDistrict() {
        return place == null ? "" : place.getAdName();
    }

    public String getCity() {
        return place == null ? "" : place.getCityName();
    }

    public String getCityCode() {
        return place == null ? "" : place.getCityCode();
    }

    public String getProvince() {
        return place == null ? "" : place.getProvinceName();
    }
}
