// Stand-in for AMap's UiSettings (com.amap.api.maps.UiSettings): the map's control switches. The
// stand-in map draws no controls and takes no gestures, so they change nothing.
package com.amap.api.maps;

public final class UiSettings {

    public void setZoomInByScreenCenter(boolean enabled) {
    }

    public void setZoomGesturesEnabled(boolean enabled) {
    }

    public void setScrollGesturesEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setCompassEnabled(boolean enabled) {
    }

    public void setScaleControlsEnabled(boolean enabled) {
    }
}
