/*
 * Wraps an AMap map in a RelativeLayout, runs location updates through LocationManagerProxy, and
 * keeps the camera and a pulsing position overlay in step with incoming positions. initMap must
 * run first: it creates the MapView, registers this view for camera and map-loaded events, applies
 * MapOptions and restores the position last saved under the "mapview" preferences. startLocation
 * and startLocating open the location stream. Each location callback goes first to an optional
 * outside listener; the view then moves the overlay and, unless centering is disabled, the camera.
 * pause, resume and destroy follow the host's lifecycle, and stopping updates saves the last
 * position for the next start.
 */
package com.dw.yzh.map;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.Projection;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.dw.yzh.MainApp;
import com.dw.yzh.R;
import com.app.api.AppBase;
import com.z.api.storage.UserPreferences;

/**
 * Implements several AMap callbacks itself. initMap registers it for camera and map-loaded events,
 * and startLocating registers it for location data. Its info-window and marker-click handlers take
 * effect only if a caller passes this view to setInfoWindowAdapter or setOnMarkerClickListener.
 */
public class BaseMapView extends RelativeLayout implements
        AMapLocationListener, AMap.InfoWindowAdapter, AMap.OnMapLoadedListener,
        AMap.OnCameraChangeListener, AMap.OnMarkerClickListener {

    protected Context context;
    /**
     * These defaults stay in use until initMap replaces them. startLocating also writes the
     * provider, interval and mode it was given back into this object, so resume restarts with the
     * same values.
     */
    private MapOptions settings = new MapOptions();
    protected MapView mapView;
    protected AMap aMap;
    /**
     * When true, new positions and startLocating leave the camera alone. animateTo sets it from
     * its flag, so any setCenter call (which passes true) stops auto-centering until
     * setCenterEnabled(true).
     */
    private boolean centerDisabled = false;

    protected CameraChangeListener cameraListener;
    /**
     * Non-null only between startLocating and stopLocationUpdates. startLocating treats null as
     * the signal to create and subscribe a new proxy.
     */
    protected LocationManagerProxy locationManager;
    /**
     * Outside listener that receives each location callback before this view reacts to it.
     */
    private AMapLocationListener locationListener;
    /**
     * Created lazily by placeLocationView and animated until destroy.
     */
    protected PulseView locationView;

    protected AMap.OnMapLoadedListener mapLoadedListener;

    public BaseMapView(Context context) {
        this(context, null);
    }

    public BaseMapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseMapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * Places the pulse overlay centred on latLng in screen pixels; with null it falls back to the
     * proxy's last known position. Example: size 80 gives pad 40, and point (300,500) on a
     * 1080x1920 screen gives margins 260, 460, 740, 1380, an 80-pixel box centred on the point. If
     * no coordinate is found, the params keep zero margins.
     */
    private void placeLocationView(LatLng latLng) {
        if (latLng == null && locationManager != null) {
            AMapLocation loc = locationManager.getLastKnownLocation(settings.getLocationProvider());
            if (loc != null) {
                double lat = loc.getLatitude();
                double lon = loc.getLongitude();
                latLng = new LatLng(lat, lon);
            }
        }

        if (locationView == null) {
            locationView = new PulseView(context);
            locationView.startAnimation();
            addChildView(locationView);
        }

        int size = settings.getInfoWindowHeight();
        int pad = size / 2;

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
        Point point = toScreenPoint(latLng);
        if (point != null) {
            params.setMargins(point.x - pad, point.y - pad,
                    AppBase.getScreenWidth() - point.x - pad,
                    AppBase.getScreenHeight() - point.y - pad);
        }
        locationView.setLayoutParams(params);
    }

    /**
     * Returns null for a null coordinate. Otherwise it asks the map's projection, which exists
     * only once initMap has set aMap.
     */
    public Point toScreenPoint(LatLng latlng) {
        Projection p = this.getProjection();
        return latlng == null ? null : p.toScreenLocation(latlng);
    }

    public Marker addMarker(LatLng loc, String title) {
        MarkerOptions opt = new MarkerOptions();
        // Anchor (0.5, 1) puts the bottom centre of the icon on the coordinate.
        opt.anchor(0.5f, 1f).position(loc).title(title)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.loc_recv))
                .draggable(false);
        return aMap.addMarker(opt);
    }

    /**
     * Must be called once before any other map method, because aMap stays null until here. Passing
     * null options keeps the defaults.
     */
    public BaseMapView initMap(Bundle savedInstanceState, MapOptions settings) {
        mapView = new MapView(context);
        // The saved state has to reach onCreate before getMap is used.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        UiSettings ui = aMap.getUiSettings();
        ui.setMyLocationButtonEnabled(false);
        ui.setZoomControlsEnabled(false);
        aMap.setOnCameraChangeListener(this);
        aMap.setOnMapLoadedListener(this);
        addView(mapView);
        // The options are stored before they are read below, so the compass, scale, zoom and
        // overlay follow the caller's choices.
        if (settings == null) {
            this.settings = new MapOptions();
        } else {
            this.settings = settings;
        }
        aMap.getUiSettings().setCompassEnabled(this.settings.isShowCompass());
        aMap.getUiSettings().setScaleControlsEnabled(this.settings.isShowScale());
        aMap.moveCamera(CameraUpdateFactory.zoomTo(this.settings.getZoomLevel()));
        if (this.settings.isCenterOnLocation()) {
            placeLocationView(null);
        }
        // -1 is the "not stored" default, so a stored coordinate of exactly -1 counts as absent. A
        // stored pair moves the camera without disabling later auto-centering.
        UserPreferences sp = new UserPreferences("mapview");
        float lat = sp.getPrefs().getFloat("lat", -1);
        float lon = sp.getPrefs().getFloat("lon", -1);
        if (lat != -1 && lon != -1) {
            animateTo(new LatLng(lat, lon), false);
        }
        return this;
    }

    /**
     * Restarts updates with the provider, interval and mode currently in settings; resume calls
     * this when location is enabled.
     */
    public void startLocation() {
        startLocating(settings.getLocationProvider(),
                settings.getLocationInterval(),
                settings.getLocationMode());
    }


    public void addChildView(View child) {
        addView(child);
    }

    /**
     * Animates to latLng at the configured zoom with a 30-degree tilt and bearing 0. Before
     * initMap, or for a null target, nothing moves and the centering flag keeps its old value.
     */
    public void animateTo(LatLng latLng, boolean disableCenter) {
        if (aMap != null && latLng != null) {
            aMap.animateCamera(CameraUpdateFactory.newCameraPosition(
                    new CameraPosition(latLng, settings.getZoomLevel(), 30, 0)));
            this.centerDisabled = disableCenter;
        }
    }

    /**
     * Records the arguments and marks location enabled even if updates are already running. A
     * proxy is created and subscribed only when none exists, so a second call with other arguments
     * changes settings but not the live request.
     */
    public void startLocating(
            String provider, long minTime, int distTime) {
        settings.setLocationProvider(provider);
        settings.setLocationInterval(minTime);
        settings.setLocationMode(distTime);
        settings.setLocationEnabled(true);

        if (locationManager == null) {
            locationManager = LocationManagerProxy.getInstance(AppBase.getAppContext());
            locationManager.requestLocationData(
                    provider, minTime, distTime, this);
            // Centres at once on the proxy's last position or, failing that, the saved one,
            // without disabling later centering.
            if (!centerDisabled) {
                animateTo(getLatLng(), false);
            }
        }
    }

    /**
     * 停止自动定位
     */
    public void stopAutoLocate() {
        // Clearing the enabled flag first keeps resume from restarting updates after this.
        settings.setLocationEnabled(false);
        stopLocationUpdates();
    }

    /**
     * Saves the last position for initMap and getLatLng, unsubscribes, and drops the proxy so the
     * next startLocating builds a new one. Location stays enabled in settings, which is how pause
     * followed by resume restarts it.
     */
    public void stopLocationUpdates() {
        if (locationManager != null) {
            AMapLocation loc = locationManager.getLastKnownLocation(settings.getLocationProvider());
            if (loc != null) {
                UserPreferences sp = new UserPreferences("mapview");
                sp.edit().putFloat("lat", (float) loc.getLatitude()).apply();
                sp.edit().putFloat("lon", (float) loc.getLongitude()).apply();
            }
            locationManager.removeUpdates(this);
            locationManager = null;
        }
    }

    /**
     * Forwards the host's resume to the map, then restarts location only if it was enabled,
     * mirroring pause.
     */
    public void resume() {
        if (mapView != null) {
            mapView.onResume();
        }

        if (settings.isLocationEnabled()) {
            startLocation();
        }
    }

    public void pause() {
        if (settings.isLocationEnabled()) {
            stopLocationUpdates();
        }

        if (mapView != null) {
            mapView.onPause();
        }
    }

    /**
     * stopAutoLocate runs first so the last position is saved and updates are removed before the
     * map is torn down.
     */
    public void destroy() {
        stopAutoLocate();
        if (mapView != null) {
            mapView.onDestroy();
        }
        if (locationView != null) {
            locationView.stopAnimation();
        }
    }

    public AMap getAMap() {
        return aMap;
    }

    /**
     * getInfoWindow below returns a full window, so no contents view is supplied here.
     */
    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    /**
     * Builds a new label on the info_windows background from the marker title. Margins of 3, 6 and
     * 3 dp are scaled by MainApp.dpUnit; a unit of 3 gives 9, 18 and 9 pixels.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        RelativeLayout r = new RelativeLayout(context);
        TextView tv = new TextView(context);
        tv.setText(marker.getTitle());
        tv.setTextColor(Color.WHITE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.setMargins((int) (3 * MainApp.dpUnit),
                (int) (6 * MainApp.dpUnit),
                (int) (3 * MainApp.dpUnit),
                0);
        tv.setLayoutParams(params);
        r.addView(tv);
        r.setBackgroundResource(R.drawable.info_windows);
        return r;
    }

    /**
     * Prefers the live proxy position. With no proxy or no position it falls back to the saved
     * preference pair, and it returns null when neither exists.
     */
    public LatLng getLatLng() {
        LatLng latLng = null;
        AMapLocation loc = getLocation();
        if (loc == null) {
            UserPreferences sp = new UserPreferences("mapview");
            float lat = sp.getPrefs().getFloat("lat", -1);
            float lon = sp.getPrefs().getFloat("lon", -1);
            if (lat != -1 && lon != -1) {
                latLng = new LatLng(lat, lon);
            }
        } else {
            latLng = new LatLng(loc.getLatitude(), loc.getLongitude());
        }
        return latLng;
    }

    public AMapLocation getLocation() {
        return locationManager != null ? locationManager.getLastKnownLocation(settings.getLocationProvider()) : null;
    }

    public MapView getMapView() {
        return mapView;
    }

    public Projection getProjection() {
        return aMap != null ? aMap.getProjection() : null;
    }

    /**
     * Returns -1 before initMap.
     */
    public float getScalePerPixel() {
        return aMap != null ? aMap.getScalePerPixel() : -1;
    }

    /**
     * Reads the zoom from the camera. If that throws (before initMap aMap is null), it falls back
     * to the configured zoom, then to 14.
     */
    public float getZoom() {
        float zoom = 14f;
        try {
            zoom = aMap.getCameraPosition().zoom;
        } catch (Exception e) {
            zoom = settings != null ? settings.getZoomLevel() : 14f;
        }
        return zoom;
    }

    @Override
    public void onCameraChange(CameraPosition position) {
        if (cameraListener != null)
            cameraListener.onChange(position);
        if (settings.isCenterOnLocation())
            placeLocationView(null);
    }

    @Override
    public void onCameraChangeFinish(CameraPosition position) {
        if (cameraListener != null)
            cameraListener.onChangeFinish(position);
    }

    @Override
    public void onLocationChanged(Location location) {
        if (locationListener != null) {
            locationListener.onLocationChanged(location);
        }
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        if (locationListener != null) {
            locationListener.onLocationChanged(location);
        }
        if (location != null) {
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            if (settings.isCenterOnLocation()) {
                placeLocationView(latLng);
            }

            if (!centerDisabled) {
                setCenter(latLng);
            }
        }
    }

    @Override
    public void onMapLoaded() {
        if (mapLoadedListener != null) {
            mapLoadedListener.onMapLoaded();
        }
    }

    @Override
    public boolean onMarkerClick(final Marker marker) {
        if (marker.isInfoWindowShown()) {
            marker.hideInfoWindow();
        } else {
            marker.showInfoWindow();
        }
        return true;
    }

    @Override
    public void onProviderDisabled(String provider) {
        if (locationListener != null) {
            locationListener.onProviderDisabled(provider);
        }
    }

    @Override
    public void onProviderEnabled(String provider) {
        if (locationListener != null) {
            locationListener.onProviderEnabled(provider);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        if (locationListener != null) {
            locationListener.onStatusChanged(provider, status, extras);
        }
    }

    public void setAMapLocationListener(AMapLocationListener locationListener) {
        this.locationListener = locationListener;
    }

    /**
     * Moves the camera and turns auto-centering off.
     */
    public void setCenter(LatLng location) {
        animateTo(location, true);
    }

    public void setCenterEnabled(boolean value) {
        centerDisabled = !value;
    }

    /**
     * Like the other setters that reach aMap, this needs initMap to have run.
     */
    public void setInfoWindowAdapter(AMap.InfoWindowAdapter adapter) {
        aMap.setInfoWindowAdapter(adapter);
    }

    public void setOnCameraChangeListener(CameraChangeListener l) {
        cameraListener = l;
    }

    public void setOnMapClickListener(AMap.OnMapClickListener l) {
        aMap.setOnMapClickListener(l);
    }

    public void setOnMapLoadedListener(AMap.OnMapLoadedListener l) {
        mapLoadedListener = l;
    }

    public void setOnMarkerClickListener(AMap.OnMarkerClickListener l) {
        aMap.setOnMarkerClickListener(l);
    }

    /**
     * Changes only the stored zoom used by later animateTo calls; the current camera is not moved.
     */
    public void setZoom(float zoom) {
        if (settings != null) {
            settings.setZoomLevel(zoom);
        }
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        UiSettings settings = aMap.getUiSettings();
        settings.setZoomGesturesEnabled(enabled);
    }

    /**
     * onChange fires for each intermediate camera position, onChangeFinish once the move has
     * finished.
     */
    public interface CameraChangeListener {

        void onChange(CameraPosition position);

        void onChangeFinish(CameraPosition position);
    }

}
