// Stand-in for AMap's Marker (com.amap.api.maps.model.Marker): a marker kept by the map (nothing is
// drawn). At most one marker of a map shows its info window at a time.
package com.amap.api.maps.model;

import java.util.List;

public final class Marker {
    private final MarkerOptions options;
    private final List<Marker> owner;
    private boolean infoWindowShown;

    /** owner is the map's marker list; the marker is added to it. */
    public Marker(MarkerOptions options, List<Marker> owner) {
        this.options = options;
        this.owner = owner;
        owner.add(this);
    }

    public String getTitle() {
        return options.title;
    }

    public void remove() {
        owner.remove(this);
        infoWindowShown = false;
    }

    public void showInfoWindow() {
        for (Marker other : owner) {
            other.infoWindowShown = false;
        }
        infoWindowShown = owner.contains(this);
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }
}
