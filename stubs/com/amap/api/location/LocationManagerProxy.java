// Stand-in for AMap's LocationManagerProxy (com.amap.api.location.LocationManagerProxy, location
// SDK 1.x). Location is a device: the stand-in answers the position given by the system
// properties yzh.location.lat and yzh.location.lng, and no location when they are unset.
// requestLocationData delivers the current fix once, on the main thread.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationManagerProxy {
    private static LocationManagerProxy instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<AMapLocationListener> listeners = new ArrayList<>();

    private LocationManagerProxy() {
    }

    public static synchronized LocationManagerProxy getInstance(Context context) {
        if (instance == null) {
            instance = new LocationManagerProxy();
        }
        return instance;
    }

    public AMapLocation getLastKnownLocation(String provider) {
        String lat = System.getProperty("yzh.location.lat");
        String lng = System.getProperty("yzh.location.lng");
        if (lat == null || lng == null) {
            return null;
        }
        try {
            return new AMapLocation(provider, Double.parseDouble(lat), Double.parseDouble(lng));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * minTime and minDistance are ignored; one fix is sent per request, while AMap repeats fixes
     * until removeUpdates.
     */
    public void requestLocationData(final String provider, long minTime, float minDistance, final AMapLocationListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                AMapLocation location = getLastKnownLocation(provider);
                boolean registered;
                synchronized (listeners) {
                    registered = listeners.contains(listener);
                }
                // Without a fix nothing is sent, whereas AMap still delivers a location whose
                // error code is nonzero.
                if (location != null && registered) {
                    listener.onLocationChanged(location);
                }
            }
        });
    }

    public void removeUpdates(AMapLocationListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }
}
