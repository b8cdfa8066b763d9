/*
 * Holds the settings a map view is started with: location switches, provider, update interval and
 * mode, compass and scale flags, info-window height and starting zoom, each with a default set
 * when the object is built. Most setters return the object so calls can be chained; setZoomLevel
 * returns nothing. MapSendActivity builds one, changes two values and passes it to
 * BaseMapView.initMap.
 */
package com.dw.yzh.map;

import com.dw.yzh.MainApp;

public class MapOptions {

    private boolean locationEnabled = true;

    private boolean centerOnLocation = true;

    /**
     * showCompass and showScale have no setters here, so every instance reports true for both.
     */
    private boolean showCompass = true;

    private boolean showScale = true;

    private String locationProvider = "lbs";

    private long locationInterval = 5 * 1000;

    private int locationMode = 1;

    /**
     * This is 81 multiplied by MainApp.dpUnit and truncated to int. It is read once, when the
     * instance is built.
     */
    private int infoWindowHeight =  (int)(MainApp.dpUnit*81F);

    private float zoomLevel = 14;

    public MapOptions setLocationMode(int locationMode) {
        this.locationMode = locationMode;
        return this;
    }

    public MapOptions setLocationInterval(long locationInterval) {
        this.locationInterval = locationInterval;
        return this;
    }
    public MapOptions setLocationProvider(String locationProvider) {
        this.locationProvider = locationProvider;
        return this;
    }
    public MapOptions setLocationEnabled(boolean locationEnabled) {
        this.locationEnabled = locationEnabled;
        return this;
    }

    /**
     * Unlike the other setters this returns void, so it has to be called as its own statement and
     * cannot be chained.
     */
    public void setZoomLevel(float zoomLevel) {
        this.zoomLevel = zoomLevel;
    }

    public boolean isLocationEnabled() {
        return locationEnabled;
    }

    public MapOptions setCenterOnLocation(boolean centerOnLocation) {
        this.centerOnLocation = centerOnLocation;
        return this;
    }
    public boolean isCenterOnLocation() {
        return centerOnLocation;
    }

    public String getLocationProvider() {
        return locationProvider;
    }

    public long getLocationInterval() {
        return locationInterval;
    }

    public int getLocationMode() {
        return locationMode;
    }
    public boolean isShowCompass() {
        return showCompass;
    }
    public boolean isShowScale() {
        return showScale;
    }

    public int getInfoWindowHeight() {
        return infoWindowHeight;
    }

    public float getZoomLevel() {
        return zoomLevel;
    }
}
