// Stand-in for AMap's Projection (com.amap.api.maps.Projection): map point to screen pixel, by
// the Web Mercator projection around the camera target at the map view's centre (256 px tiles),
// in pixels from the map view's top left corner.
package com.amap.api.maps;

import android.graphics.Point;
import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public final class Projection {
    private final CameraPosition camera;
    private final View view;

    Projection(CameraPosition camera, View view) {
        this.camera = camera;
        this.view = view;
    }

    public Point toScreenLocation(LatLng point) {
        double world = 256 * Math.pow(2, camera.zoom);
        double dx = (mercatorX(point) - mercatorX(camera.target)) * world;
        double dy = (mercatorY(point) - mercatorY(camera.target)) * world;
        return new Point((int) Math.round(view.getWidth() / 2.0 + dx),
                (int) Math.round(view.getHeight() / 2.0 + dy));
    }

    private static double mercatorX(LatLng p) {
        return (p.longitude + 180) / 360;
    }

    private static double mercatorY(LatLng p) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.05, Math.min(85.05, p.latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
