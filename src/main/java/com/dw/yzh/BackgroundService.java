/*
 * Once created, the service registers with the AMap location proxy, seeds the static last location
 * from a cached fix, and receives updates as the listener. onLocationChanged filters each fix,
 * stores it and hands it to postLocation. The static field is shared by every caller of
 * getLastLocation and outlives the service instance, and onDestroy unregisters the listener.
 */
package com.dw.yzh;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.app.api.BaseService;
import com.z.api.database.User;
import com.z.api.net.HttpTask;
import com.z.api.util.ApiClient;
import com.z.api.util.JsonWrapper;

/**
 * Keeps the device location while the app runs: every fix is kept as the last location and, for a
 * logged-in user, posted to the server ("postLoc").
 */
public class BackgroundService extends BaseService implements AMapLocationListener {

    private static AMapLocation lastLocation;

    private LocationManagerProxy locationManager;

    /**
     * Null until the first fix arrives.
     */
    public static AMapLocation getLastLocation() {
        return lastLocation;
    }

    @Override
    protected void registerListeners() {
        locationManager = LocationManagerProxy.getInstance(this);
        // Seeding from the cached fix lets getLastLocation return a value before the first live
        // update arrives; a null cache leaves the earlier value in place.
        AMapLocation known = locationManager.getLastKnownLocation("lbs");
        if (known != null) {
            lastLocation = known;
        }
        // Asks for updates no more often than every 60 000 ms (60 s), with 15 m as the distance
        // argument, delivered to this listener.
        locationManager.requestLocationData("lbs", 60 * 1000, 15, this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, which registers
        // the listeners again through onCreate.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (locationManager != null) {
            locationManager.removeUpdates(this);
            locationManager = null;
        }
        super.onDestroy();
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        // A fix is accepted only when its exception object exists and reports error code 0. A null
        // fix, a null exception or a nonzero code is dropped, and lastLocation keeps the previous
        // fix.
        if (location != null && location.getAMapException() != null
                && location.getAMapException().getErrorCode() == 0) {
            lastLocation = location;
            postLocation(location);
        }
    }

    private void postLocation(AMapLocation location) {
        // Without a logged-in user the fix is still kept in lastLocation but is not sent.
        if (User.getCurrentUser() == null) {
            return;
        }
        JsonWrapper params = new JsonWrapper();
        params.put("lat", location.getLatitude());
        params.put("lon", location.getLongitude());
        params.put("province", location.getProvince());
        params.put("city", location.getCity());
        HttpTask task = new HttpTask(ApiClient.getUrl("postLoc"));
        task.setParams(params);
        task.execute2();
    }

    /**
     * The android.location overload required by the interface does nothing here; only AMapLocation
     * fixes are handled.
     */
    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
