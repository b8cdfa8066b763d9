/*
 * Screen for picking a location to send. It shows a map, tracks the current position, and lists
 * nearby points of interest; the chosen row's coordinates and texts come back as the activity
 * result. initViews creates the adapter and then runs initData, which sets up the map and
 * listeners. The first usable location fix, or a pick returned by the search screen, becomes row 0
 * through showLocation, and a 1000-radius POI search fills in the rows after it. A user drag,
 * flagged by onTouch, makes onChangeFinish reload POIs around the new camera centre. poiQuery and
 * poiSearch are shared, so load-more pages reuse the latest search.
 */
package com.dw.yzh.map;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.dw.yzh.BackgroundService;
import com.dw.yzh.R;
import com.dw.yzh.search.LocationSearchActivity;
import com.app.api.BaseActivity2;
import com.app.api._ViewInject;
import com.z.api.view.v4swiperefresh.SwipeRefreshEvent;
import com.z.api.view.v4swiperefresh.GSwipeRefreshLayout;
import com.z.api.view.v4swiperefresh.RefreshState;
import com.z.api.view.v7recyclerview.GRecyclerView;
import com.z.api.view.v7recyclerview.OnItemClickListener;

import java.util.List;

public class MapSendActivity extends BaseActivity2 implements View.OnClickListener, AMapLocationListener, AMap.OnMapTouchListener, AMap.OnMarkerClickListener, PoiSearch.OnPoiSearchListener, BaseMapView.CameraChangeListener, SwipeRefreshEvent.OnRefreshListener,
        OnItemClickListener {

    protected BaseMapView mapView;

    /**
     * This is the most recent query, replaced by searchPois and onChangeFinish. onRefresh moves
     * its page number forward and runs poiSearch again.
     */
    private PoiSearch.Query poiQuery;

    private PoiSearch poiSearch;

    private MapPoiAdapter poiAdapter;

    @_ViewInject(R.id.map_rc)
    private GRecyclerView mapRecycler;

    @_ViewInject(R.id.map_refresh_layout)
    private GSwipeRefreshLayout refreshLayout;

    /**
     * Builds a query with empty keyword, type and city, 10 results per page, starting at page 0,
     * bounded by a circle of radius 1000 around the point. Results arrive asynchronously in
     * onPoiSearched, which appends them, so callers must clear the list first if they want only
     * these results.
     */
    private void searchPois(double latitude, double longitude) {
        poiQuery = new PoiSearch.Query("", "", "");
        poiQuery.setPageSize(10);
        poiQuery.setPageNum(0);
        poiSearch = new PoiSearch(this, poiQuery);
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(latitude, longitude), 1000));
        poiSearch.searchPOIAsyn();
    }

    /**
     * Setting locationFixed stops later location fixes from replacing this point. The list is
     * cleared and the point added before searching, so it stays row 0 and the POIs are appended
     * after it.
     */
    private void showLocation(double latitude, double longitude, String address, String location) {
        locationFixed = true;
        poiAdapter.setSelectedPosition(0);
        poiAdapter.clearItems();

        poiAdapter.addItem(new PoiInfo(latitude, longitude, address, location));
        moveCameraToItem(0);
        searchPois(latitude, longitude);
    }

    /**
     * There is no bounds check here, so position must be a valid adapter index.
     */
    private void moveCameraToItem(int position) {
        PoiInfo poi = (PoiInfo) poiAdapter.getItem(position);
        LatLng latLng = new LatLng(poi.latitude, poi.longitude);
        mapView.setCenter(latLng);

    }

    /**
     * poi列表点击
     */
    @Override
    public void onItemClick(RecyclerView.ViewHolder holder, View v, int position) {
        // The selected index stored in the adapter is what the Send button reads in onClick.
        poiAdapter.setSelectedPosition(position);
        postMessage(poiAdapter);
        moveCameraToItem(position);

    }

    @Override
    protected void initViews() {
        getActionBarController().setTitleContent("位置信息");
        getActionBarController().setRightVisible(true);
        getActionBarController().setRightContent(getString(R.string.send));
        getActionBarController().setRightClickListener(this);
        setClickListeners(this, new int[]{R.id.map_search});


        poiAdapter = new MapPoiAdapter(this);
        mapRecycler.setAdapter(poiAdapter);
        refreshLayout.setOnRefreshListener(this);
        // Load-more stays off until the first location fix turns it on in onLocationChanged.
        refreshLayout.setLoadMoreEnabled(false);
        poiAdapter.setItemClickListener(this);

        // This runs last because the search it may start writes into poiAdapter, which is created
        // above.
        initData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_map_send;
    }

    /**
     * These LocationListener callbacks are left empty; fixes are handled in the AMapLocation
     * overload below.
     */
    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning true marks every marker click as handled.
        return true;
    }


    /**
     * Only onTouch sets this, and onChangeFinish clears it. As a result, camera moves made in
     * code, such as setCenter, do not trigger a new POI search.
     */
    boolean mapMoved = false;

    @Override
    protected void onResume() {
        super.onResume();
        if (mapView != null) mapView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mapView != null) mapView.pause();
    }


    protected float zoomLevel = 14;

    protected void initData() {
        mapView = (BaseMapView) findViewById(R.id.map);

        MapOptions options = new MapOptions();
        options.setCenterOnLocation(true);
        options.setZoomLevel(zoomLevel);

        mapView.initMap(savedInstanceState, options);
        mapView.startLocation();
        mapView.setAMapLocationListener(this);
        mapView.setOnMarkerClickListener(this);
        mapView.setOnCameraChangeListener(this);
        mapView.getAMap().setOnMapTouchListener(this);
        UiSettings uiSettings = mapView.getAMap().getUiSettings();
        // Zoom gestures keep the screen centre fixed, which is the point onChangeFinish searches
        // around.
        uiSettings.setZoomInByScreenCenter(true);

        // This fills the list from the background service's last fix before the map has its own.
        // If it is null, the list stays empty until onLocationChanged.
        AMapLocation lastLocation = BackgroundService.getLastLocation();
        if (lastLocation != null) {
            searchPois(lastLocation.getLatitude(), lastLocation.getLongitude());

        }

    }

    @Override
    public void onTouch(MotionEvent motionEvent) {
        // Both a lift and a cancel end the gesture, so either one marks the next camera stop as
        // user-driven.
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {// 手指放开地图
            mapMoved = true;
        } else if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {// 地图被放开
            mapMoved = true;
        }
    }

    private boolean locationFixed = false;

    @Override
    public void onLocationChanged(AMapLocation location) {
        // A fix is used only when the location and its exception object exist and the error code
        // is 0.
        if (null != location && location.getAMapException() != null
                && location.getAMapException().getErrorCode() == 0) {
            if (!locationFixed) {
                // For example, POI name "A" on road "B" gives "A(B)". If the POI name is empty,
                // the full address is used instead.
                String address = (location.getPoiName() != null && !"".equals(location.getPoiName())) ? (location
                        .getPoiName() + "(" + location.getRoad() + ")") : location.getAddress();
                String district = location.getProvince() + " " + location.getCity() + " " + location.getDistrict();
                showLocation(location.getLatitude(), location.getLongitude(), address, district);

                refreshLayout.setLoadMoreEnabled(true);
            }
        }
    }

    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        // This runs for every result, whatever the code.
        postMessage(refreshLayout);
        // Only code 1000 adds rows; any other code leaves the list and load-more unchanged.
        if (rCode == 1000) {

            List<PoiItem> pois = result.getPois();
            if (pois != null && pois.size() != 0) {
                for (PoiItem item : pois) {
                    // A POI with a snippet is titled "title|snippet", for example "X|Y". The
                    // region is province and city joined by a space.
                    if (item.getSnippet() != null && item.getSnippet().length() > 0) //getSnippet()是否显示副标题
                    {
                        PoiInfo poi = new PoiInfo(item.getLatLonPoint().getLatitude(), item.getLatLonPoint().getLongitude(), item.getTitle() + "|" + item.getSnippet(), item.getProvinceName() + " " + item.getCityName());
                        poiAdapter.addItem(poi);
                    } else {

                        PoiInfo poi = new PoiInfo(item.getLatLonPoint().getLatitude(), item.getLatLonPoint().getLongitude(), item.getTitle(), item.getProvinceName() + " " + item.getCityName());
                        poiAdapter.addItem(poi);
                    }
                }

                postMessage(poiAdapter);

            } else {
                // An empty page turns load-more off.
                refreshLayout.setLoadMoreEnabled(false);

            }

        }

    }

    @Override
    public void onPoiItemSearched(PoiItem item, int rCode) {

    }

    @Override
    public void onChange(CameraPosition cameraPosition) {

    }

    @Override
    public void onChangeFinish(CameraPosition cameraPosition) {
        // This needs an earlier search (poiQuery set) and a user drag. Clearing removes the
        // current-location row too, so selection 0 becomes the first new POI.
        if (poiQuery != null && mapMoved) {
            poiAdapter.setSelectedPosition(0);
            poiAdapter.clearItems();
            // The rows are emptied on screen straight away, before the asynchronous results
            // arrive.
            poiAdapter.notifyDataSetChanged();

            LatLng position = cameraPosition.target;
            poiQuery = new PoiSearch.Query("", "", "");
            poiQuery.setPageSize(10);
            poiQuery.setPageNum(0);
            poiSearch = new PoiSearch(this, poiQuery);
            poiSearch.setOnPoiSearchListener(this);
            poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(position.latitude, position.longitude), 1000));
            poiSearch.searchPOIAsyn();

            // Resetting the flag means the next programmatic camera move will not search.
            mapMoved = false;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionBarRightRl:

                // The selection index must be inside the list. With 0 rows, or an index past the
                // end, a message is shown instead of returning a result.
                if (poiAdapter.getItemCount() > 0 && poiAdapter.getItemCount() > poiAdapter.getSelectedPosition()) {
                    Intent data = new Intent();
                    PoiInfo poi = (PoiInfo) poiAdapter.getItem(poiAdapter.getSelectedPosition());
                    // onActivityResult reads the same four keys back from the search screen.
                    data.putExtra("latitude", poi.latitude);
                    data.putExtra("longitude", poi.longitude);
                    data.putExtra("address", poi.title);
                    data.putExtra("location", poi.region);
                    setResult(Activity.RESULT_OK, data);
                    finish();
                } else {
                    showMessage("无位置信息");
                }


                break;
            case R.id.map_search:
                Intent intent = new Intent(this, LocationSearchActivity.class);
                // An empty city code is sent when the map has no location yet.
                intent.putExtra("cityCode", mapView.getLocation() == null ? "" : mapView.getLocation().getCityCode());
                // Request code 2001 is matched in onActivityResult.
                startActivityForResult(intent, 2001);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 2001) {

            // Missing coordinates default to 0.
            showLocation(data.getDoubleExtra("latitude", 0), data.getDoubleExtra("longitude", 0), data.getStringExtra("address"), data.getStringExtra("location"));
        }

    }

    @Override
    public void onRefresh(RefreshState state) {
        if (GSwipeRefreshLayout.isLoadMore(state)) {
            // Next page = item count / page size. For example, 1 location row + 10 POIs = 11, and
            // 11 / 10 = 1, so page 1 is fetched and appended.
            poiQuery.setPageNum(poiAdapter.getItemCount() / poiQuery.getPageSize());
            poiSearch.searchPOIAsyn();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mapView != null) mapView.destroy();
    }
}
