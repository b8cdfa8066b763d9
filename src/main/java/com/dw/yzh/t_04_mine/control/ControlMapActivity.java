/*
 * Shows a map with markers for guests, conferees, drivers and waiters, fetched from
 * "getControlMapLoc" for the activity "id" passed in the intent. onStartupReady sets up the map
 * and then starts the request. The response fills the four JSONArray fields, and a handler-posted
 * task turns each into markers through loadMarkers. Each of the four tab buttons toggles its
 * group: it removes the markers kept in the matching list, or rebuilds them from the stored array.
 */
package com.dw.yzh.t_04_mine.control;

import android.view.View;

import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.dw.yzh.R;
import com.dw.yzh.map.BaseMapView;
import com.dw.yzh.map.MapOptions;
import com.app.api.BaseActivity2;
import com.app.api._ViewInject;
import com.z.api.net.HttpTask;
import com.z.api.net.JsonResultListener;
import com.z.api.util.ApiClient;
import com.z.api.util.JsonWrapper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ControlMapActivity extends BaseActivity2 implements View.OnClickListener {

    @_ViewInject(R.id.amc_map)
    protected BaseMapView mapView;

    /**
     * Zoom level passed to the map in onStartupReady.
     */
    protected float zoomLevel = 14;

    /**
     * The last response per group, kept so onClick can redraw a hidden group. It is null until the
     * response arrives.
     */
    private JSONArray guests;
    private JSONArray conferees;
    private JSONArray waiters;
    private JSONArray drivers;

    /**
     * The markers currently drawn for each group, so a tab can remove them.
     */
    private List<Marker> guestMarkers = new ArrayList<Marker>();
    private List<Marker> confereeMarkers = new ArrayList<Marker>();
    private List<Marker> waiterMarkers = new ArrayList<Marker>();
    private List<Marker> driverMarkers = new ArrayList<Marker>();

    /**
     * 往地图上添加一个Marker
     *
     * @param point 经纬度
     * @param title 标签
     * @param resId 图标
     * @return 添加的Marker
     */
    private Marker addMarker2(LatLng point, String title, int resId) {
        // The anchor at 0.5, 0.5 centres the icon on the point.
        Marker marker = mapView.getAMap().addMarker(new MarkerOptions().anchor(0.5f, 0.5f).position(point).title(title)
                .icon(BitmapDescriptorFactory.fromResource(resId)).draggable(false));

        // Opens the title bubble at once, so each name is visible without a tap.
        marker.showInfoWindow();
        return marker;
    }

    /**
     * Rebuilds one group's markers from a JSON array into the given list.
     */
    private void loadMarkers(JSONArray array, List list, int resId) {
        try {
            // Only the tracking list is cleared here. Markers are taken off the map by onClick
            // before a group is redrawn.
            list.clear();
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                // Entries with no "lat" in "location" are skipped. When "lat" is present, "lon" is
                // read as well.
                if(json.getJSONObject("location").has("lat")) {
                    LatLng point = new LatLng(json.getJSONObject("location").getDouble("lat"), json.getJSONObject("location").getDouble("lon"));
                    // The map is recentred on every added point, so it ends on the last one
                    // placed.
                    mapView.setCenter(point);
                    list.add(addMarker2(point, json.getString("name"), resId));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadControlMap() {
        JsonWrapper params = new JsonWrapper();
        params.put("aid", getIntent().getStringExtra("id"));

        HttpTask request = new HttpTask(ApiClient.getUrl("getControlMapLoc"));
        request.setParams(params);
        request.setListener(new JsonResultListener() {
            @Override
            public void onJsonResult(JSONObject json, boolean success) throws JSONException {
                if (success) {
                    guests = json.getJSONArray("guests");
                    conferees = json.getJSONArray("conferees");
                    waiters = json.getJSONArray("waiters");
                    drivers = json.getJSONArray("drivers");

                    // Marker drawing is posted to the activity handler instead of running in the
                    // network callback. The order of these calls decides which group's last point
                    // the map centres on.
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            loadMarkers(guests, guestMarkers, R.mipmap.map_tab_01_marker);
                            loadMarkers(conferees, confereeMarkers, R.mipmap.map_tab_02_marker);
                            loadMarkers(drivers, driverMarkers, R.mipmap.map_tab_03_marker);
                            loadMarkers(waiters, waiterMarkers, R.mipmap.map_tab_04_marker);
                        }
                    });
                }
            }
        });
        request.execute2();
    }

    @Override
    protected void initViews() {
        getActionBarController().setTitleContent("总调度");
        getActionBarController().setBackButtonEnabled(true);

        setClickListeners(this, R.id.amc_tab_01, R.id.amc_tab_02, R.id.amc_tab_03, R.id.amc_tab_04);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_map_control;
    }

    @Override
    protected void onStartupReady() {
        // The map is set up before loadControlMap, so loadMarkers finds it ready.
        super.onStartupReady();
        MapOptions mapOptions = new MapOptions();
        mapOptions.setCenterOnLocation(true);
        mapOptions.setZoomLevel(zoomLevel);
        mapView.initMap(savedInstanceState, mapOptions);
        mapView.startLocation();

        loadControlMap();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.amc_tab_01:
                // A null tag counts as "on" because every group is drawn at startup. The first tap
                // therefore hides it.
                if (view.getTag() == null || view.getTag().equals("on")) {
                    for (int i = 0; guestMarkers != null && i < guestMarkers.size(); i++) {
                        Marker marker = (Marker) guestMarkers.get(i);
                        marker.remove();
                    }
                    view.setBackgroundResource(R.mipmap.map_tab_off);
                    view.setTag("off");
                } else {
                    // Redraws from the stored array, without a new request.
                    loadMarkers(guests, guestMarkers, R.mipmap.map_tab_01_marker);
                    view.setBackgroundResource(R.mipmap.map_tab_01);
                    view.setTag("on");
                }
                break;
            // The remaining three cases repeat the same toggle for conferees, drivers and waiters.
            case R.id.amc_tab_02:
                if (view.getTag() == null || view.getTag().equals("on")) {
                    for (int i = 0; confereeMarkers != null && i < confereeMarkers.size(); i++) {
                        Marker marker = (Marker) confereeMarkers.get(i);
                        marker.remove();
                    }
                    view.setBackgroundResource(R.mipmap.map_tab_off);
                    view.setTag("off");
                } else {
                    loadMarkers(conferees, confereeMarkers, R.mipmap.map_tab_02_marker);
                    view.setBackgroundResource(R.mipmap.map_tab_02);
                    view.setTag("on");
                }
                break;
            case R.id.amc_tab_03:
                if (view.getTag() == null || view.getTag().equals("on")) {
                    for (int i = 0; driverMarkers != null && i < driverMarkers.size(); i++) {
                        Marker marker = (Marker) driverMarkers.get(i);
                        marker.remove();
                    }
                    view.setBackgroundResource(R.mipmap.map_tab_off);
                    view.setTag("off");
                } else {
                    loadMarkers(drivers, driverMarkers, R.mipmap.map_tab_03_marker);
                    view.setBackgroundResource(R.mipmap.map_tab_03);
                    view.setTag("on");
                }
                break;
            case R.id.amc_tab_04:
                if (view.getTag() == null || view.getTag().equals("on")) {
                    for (int i = 0; waiterMarkers != null && i < waiterMarkers.size(); i++) {
                        Marker marker = (Marker) waiterMarkers.get(i);
                        marker.remove();
                    }
                    view.setBackgroundResource(R.mipmap.map_tab_off);
                    view.setTag("off");
                } else {
                    loadMarkers(waiters, waiterMarkers, R.mipmap.map_tab_04_marker);
                    view.setBackgroundResource(R.mipmap.map_tab_04);
                    view.setTag("on");
                }
                break;
        }

    }
}
