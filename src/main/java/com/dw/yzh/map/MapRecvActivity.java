/*
 * Shows a received location on a map. The intent's "address", "latitude" and "longitude" extras
 * fill two text lines, centre the map and place a marker. initViews sets up the header and
 * buttons, and onStartupReady builds the map, starts location and applies the coordinates. A "go"
 * button opens a chooser overlay whose two entries pass the address and coordinates to
 * MapNavigation; tapping the overlay hides it. The map's pause, resume and destroy follow the
 * activity lifecycle.
 */
package com.dw.yzh.map;

import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.dw.yzh.R;
import com.app.api.BaseActivity2;
import com.app.api._ViewInject;

/**
 * 地图显示
 */
public class MapRecvActivity extends BaseActivity2 implements View.OnClickListener,
        AMap.OnMarkerClickListener {

    protected BaseMapView mapView;
    /**
     * Protected so subclasses can change the zoom and whether the marker is drawn.
     */
    protected float zoomLevel = 14.0f;
    @_ViewInject(R.id.map_text)
    private TextView titleView;
    @_ViewInject(R.id.map_text2)
    private TextView addressView;
    protected boolean showMarker = true;
    /**
     * Stay -1 when the intent lacks them; onClick passes them to MapNavigation as they are.
     */
    private double latitude, longitude;

    @Override
    protected void initViews() {
        getActionBarController().setTitleContent("位置信息");
        getActionBarController().setBackButtonEnabled(true);

        setClickListeners(this, R.id.map_go, R.id.map_baidu, R.id.map_gaode, R.id.map_choose_rl);

        String title = getIntent().getStringExtra("address");
        // "Name|Street" shows Name as title and Street as detail. Without a "|", a generic label
        // is shown above the full text. This split drops trailing empties, so "Name|" falls into
        // the second case.
        String[] ss = title.split("\\|");
        if (ss.length > 1) {
            titleView.setText(ss[0]);
            addressView.setText(ss[1]);
        } else {
            titleView.setText("[位置]");
            addressView.setText(title);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_map_recv;
    }

    @Override
    protected void onStartupReady() {
        String title = getIntent().getStringExtra("address");

        mapView = (BaseMapView) findViewById(R.id.map);
        MapOptions settings = new MapOptions();
        // Keeps the pulse overlay hidden, so the received point is the only thing marked.
        settings.setCenterOnLocation(false);
        settings.setZoomLevel(zoomLevel);
        mapView.initMap(savedInstanceState, settings);
        mapView.startLocation();
        mapView.setOnMarkerClickListener(this);

        latitude = getIntent().getDoubleExtra("latitude", -1);
        longitude = getIntent().getDoubleExtra("longitude", -1);

        if (latitude != -1 && longitude != -1) {

            LatLng latlng = new LatLng(latitude, longitude);
            // Runs after startLocation, so this target replaces its move to the device position.
            // It also disables auto-centering, so later positions leave the camera here.
            mapView.setCenter(latlng);
            if (showMarker) {
                mapView.addMarker(latlng, title);
            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.map_go:
                findViewById(R.id.map_choose_rl).setVisibility(View.VISIBLE);
                break;
            case R.id.map_baidu:
                MapNavigation.navigateByBaidu(this, addressView.getText().toString(),
                        latitude ,longitude);
                findViewById(R.id.map_choose_rl).setVisibility(View.GONE);
                break;
            case R.id.map_gaode:
                MapNavigation.navigateByGaode(this, addressView.getText().toString(),
                        latitude, longitude);
                findViewById(R.id.map_choose_rl).setVisibility(View.GONE);
                break;
            case R.id.map_choose_rl:
                findViewById(R.id.map_choose_rl).setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mapView != null) {
            mapView.destroy();
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.resume();
        }
    }
}
