/*
 * Shows one trip's details. The trip is fetched from getTravelInfo by the int "id" extra, and the
 * returned "info" and "activity" texts fill the labels. Map markers are added for the waiter and
 * the driver when their locations come back, and each marker recenters the map. onStartupReady
 * sets up the map before loadInfo runs, so markers posted from the response land on an initialized
 * map. Clicks collapse or expand the detail panel, or call a contact after a phone-permission
 * request and a confirmation dialog.
 */
package com.dw.yzh.t_04_mine.travel;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.dw.yzh.R;
import com.dw.yzh.map.BaseMapView;
import com.dw.yzh.map.MapOptions;
import com.app.api._ViewInject;
import com.app.api.BaseActivity2;
import com.app.api.PermissionActivity;
import com.z.api.dialog.MessageDialog;
import com.z.api.net.HttpTask;
import com.z.api.net.JsonResultListener;
import com.z.api.util.ApiClient;
import com.z.api.util.DateUtils2;
import com.z.api.util.JsonWrapper;

import org.json.JSONException;
import org.json.JSONObject;

public class TravelInfoActivity extends BaseActivity2 implements View.OnClickListener {
    /**
     * Initialized in onStartupReady; showMarker uses it when the response arrives.
     */
    @_ViewInject(R.id.ati_map)
    private BaseMapView mapView;

    @Override
    protected void initViews() {
        getActionBarController().setTitleContent("任务详情");
        getActionBarController().setBackButtonEnabled(true);
        // Registers the collapse and expand buttons and the two contact rows; onClick tells them
        // apart by view id.
        setClickListeners(this, R.id.ati_btn_close,R.id.ati_btn_open,R.id.ati_mobile_jdy_l,R.id.ati_mobile_driver_l);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_travel_info;
    }

    @Override
    protected void onStartupReady() {
        super.onStartupReady();
        MapOptions options = new MapOptions();
        // The map does not follow the device location, so the view is positioned only by the 14f
        // zoom and the setCenter calls in showMarker.
        options.setCenterOnLocation(false);
        options.setZoomLevel(14f);
        mapView.initMap(savedInstanceState, options);
        mapView.startLocation();
        loadInfo();
    }

    /**
     * Centers the map on each marker as it is added. When both markers are shown, the center ends
     * on the driver, whose marker is posted second.
     */
    private void showMarker(String title, double lat, double lng){
        LatLng latLng = new LatLng(lat, lng);
        mapView.setCenter(latLng);
        mapView.addMarker(latLng, title);
    }

    /**
     * Both arguments are JSON text. The activity text is parsed first, so if it is malformed, no
     * label is filled. A missing key stops filling at that point, and the exception is printed.
     */
    private void fillDetails(String info,String activity){
        try{
            JSONObject object1 = new JSONObject(activity);
            ((TextView) findViewById(R.id.ati_title)).setText(object1.getString("title"));
            ((TextView) findViewById(R.id.ati_ac_time)).setText(DateUtils2.formatDateTime(object1.getLong("time_begin")));
            ((TextView) findViewById(R.id.ati_ac_address)).setText(object1.getString("location") + object1.getString("address"));

            // From here on, the labels are filled from the trip's own "info" object.
            JSONObject object = new JSONObject(info);
            ((TextView) findViewById(R.id.ati_tool)).setText(object.getString("trip_type"));
            ((TextView) findViewById(R.id.ati_num)).setText(object.getString("flight"));
            ((TextView) findViewById(R.id.ati_start)).setText(object.getString("from"));
            ((TextView) findViewById(R.id.ati_arrival)).setText(object.getString("to"));
            ((TextView) findViewById(R.id.ati_arrival_time)).setText(DateUtils2.formatDateTime(object.getLong("time")));
            ((TextView) findViewById(R.id.ati_des)).setText(object.getString("destination"));
            ((TextView) findViewById(R.id.ati_ps)).setText(object.getString("remind"));
            ((TextView) findViewById(R.id.ati_state)).setText(object.getString("job_state"));

            // Hides the waiter row and its divider when "waiter" is absent or its mobile is an
            // empty string.
            if(!object.has("waiter") || "".equals(object.getJSONObject("waiter").getString("mobile"))){
                findViewById(R.id.ati_jdy_l).setVisibility(View.GONE);
                findViewById(R.id.ati_jdy_line).setVisibility(View.GONE);
            }else{
                findViewById(R.id.ati_jdy_l).setVisibility(View.VISIBLE);
                // The divider under the waiter row is shown only when a driver with a non-empty
                // mobile is also shown. For example, a waiter with a number but no "driver" key
                // shows the waiter row without the divider.
                if(!object.has("driver") || "".equals(object.getJSONObject("driver").getString("mobile"))){
                    findViewById(R.id.ati_jdy_line).setVisibility(View.GONE);
                }else{
                    findViewById(R.id.ati_jdy_line).setVisibility(View.VISIBLE);
                }
                JSONObject item = object.getJSONObject("waiter");
                ((TextView) findViewById(R.id.ati_jdy)).setText(item.getString("name"));
                ((TextView) findViewById(R.id.ati_mobile_jdy)).setText(item.getString("mobile"));
            }

            // The driver row follows the same rule on its own: it is hidden when "driver" is
            // missing or its mobile is empty.
            if(!object.has("driver") || "".equals(object.getJSONObject("driver").getString("mobile"))){
                findViewById(R.id.ati_driver_l).setVisibility(View.GONE);
            }else{
                findViewById(R.id.ati_driver_l).setVisibility(View.VISIBLE);
                JSONObject item = object.getJSONObject("driver");
                ((TextView) findViewById(R.id.ati_driver)).setText(item.getString("name"));
                ((TextView) findViewById(R.id.ati_mobile_driver)).setText(item.getString("mobile"));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void loadInfo() {
        JsonWrapper params = new JsonWrapper();
        // A missing extra sends id 0.
        params.put("id",getIntent().getIntExtra("id",0));
        HttpTask request = new HttpTask(ApiClient.getUrl("getTravelInfo"));
        request.setParams(params);
        request.setListener(new JsonResultListener() {
            @Override
            public void onJsonResult(JSONObject json, boolean success) throws JSONException {
                if(success){
                    // Both values are read as text with getString, and fillDetails parses them
                    // again into JSONObjects.
                    final String info = json.getString("info");
                    final String activity = json.getString("activity");

                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            fillDetails(info, activity);
                        }
                    });
                    // The waiter marker needs a "waiter" object, a nested "location" object and a
                    // "lat" key. The longitude is read from "lon".
                    if(json.optJSONObject("waiter") != null && json.optJSONObject("waiter").optJSONObject("location") != null
                            && json.getJSONObject("waiter").getJSONObject("location").has("lat")){
                        final String title = json.getJSONObject("waiter").getString("name");
                        final double lat = json.getJSONObject("waiter").getJSONObject("location").getDouble("lat");
                        final double lng = json.getJSONObject("waiter").getJSONObject("location").getDouble("lon");
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                showMarker(title,lat,lng);
                            }
                        });
                    }
                    // This check uses getJSONObject, which throws JSONException out of
                    // onJsonResult if "driver" or its "location" is absent. By then the details
                    // have already been posted.
                    if(json.getJSONObject("driver").getJSONObject("location").has("lat")){
                        final String title = json.getJSONObject("driver").getString("name");
                        final double lat = json.getJSONObject("driver").getJSONObject("location").getDouble("lat");
                        final double lng = json.getJSONObject("driver").getJSONObject("location").getDouble("lon");
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                showMarker(title,lat,lng);
                            }
                        });
                    }
                }
            }
        });
        request.execute2();
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()){
            case R.id.ati_btn_close:
                // Collapsing hides the detail panel and reveals the expand button; expanding hides
                // that button again.
                findViewById(R.id.ati_all_l).setVisibility(View.GONE);
                findViewById(R.id.ati_btn_open).setVisibility(View.VISIBLE);
                break;
            case R.id.ati_btn_open:
                v.setVisibility(View.GONE);
                findViewById(R.id.ati_all_l).setVisibility(View.VISIBLE);
                break;
            // Both contact rows share one path. The number is the text of the clicked row's first
            // child, so that child must stay a TextView at index 0.
            case R.id.ati_mobile_jdy_l:
            case R.id.ati_mobile_driver_l:
                // The confirmation dialog is built only inside proceed, after the phone permission
                // request lets it continue.
                requestCallPhone(new PermissionActivity.PermissionRequest() {
                    @Override
                    public void proceed() {
                        final TextView label = (TextView) ((ViewGroup) v).getChildAt(0);
                        final MessageDialog dialog = new MessageDialog(getContext());
                        dialog.setContentText("确认拨打 "+label.getText().toString()+" ?");
                        dialog.setOkClickListener(new View.OnClickListener() {
                            @Override
                            @SuppressLint("MissingPermission")
                            public void onClick(View v) {
                                // Closes the dialog before starting the call, using the same label
                                // text as the "tel:" number.
                                dialog.cancel();
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent intent = new Intent(Intent.ACTION_CALL);
                                        intent.setData(Uri.parse("tel:"+label.getText().toString()));
                                        startActivity(intent);
                                    }
                                }).start();
                            }
                        });
                        dialog.show();
                    }
                });
                break;
        }
    }
}
