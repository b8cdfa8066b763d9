/*
 * Second step of a multi-step form for creating or editing an activity. It collects start and end
 * times, an address and map location, three two-way switches and an optional team, and merges them
 * into the JSON passed in the intent extra "data". From there the data is either posted to the
 * server or handed on to a third step. Switch state is kept only in text colours: the active side
 * is white, and fillParams reads those colours back. Entered values go back to the first step on
 * back press, and are refreshed from the third step when it returns cancelled.
 */
package com.dw.yzh.t_03_activity.create2;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.amap.api.location.AMapLocation;
import com.dw.yzh.BackgroundService;
import com.dw.yzh.R;
import com.dw.yzh.t_03_activity.GroupPhotoUpdater;
import com.app.api._ViewInject;
import com.app.api.BaseActivity2;
import com.app.api.PermissionActivity;
import com.z.api.dialog.WaitingDialog;
import com.z.api.net.HttpTask;
import com.z.api.net.JsonResultListener;
import com.z.api.util.ApiClient;
import com.z.api.util.JsonWrapper;
import com.z.api.database.Friends;
import com.z.api.view.BaseDraweeView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateStep02Activity extends BaseActivity2 implements View.OnClickListener {

    @_ViewInject(R.id.aca_switch_need_not)
    TextView switchNeedNot;
    @_ViewInject(R.id.aca_switch_person)
    TextView switchPerson;
    @_ViewInject(R.id.aca_switch_team)
    TextView switchTeam;
    @_ViewInject(R.id.aca_address)
    EditText addressInput;

    @_ViewInject(R.id.aca_team_l)
    ViewGroup teamLayout;

    /**
     * Holds the isc_state indicator of the chosen team row, not the row itself. The indicator's
     * tag is the summary from toTeamSummary, which fillParams sends as "team". Row clicks hide the
     * previous indicator before replacing this, so at most one is visible.
     */
    View selectedTeamView;
    /**
     * Name of the chosen team. restoreFormData sets it from saved data before loadTeamList runs,
     * so the matching row is clicked as it is added.
     */
    String selectedGroupName;

    /**
     * View id of the row (aca_st_l or aca_ed_l) that last opened the picker; the ok button writes
     * the picked values into that row's date and time texts.
     */
    int pickerTargetId;

    /**
     * Holds "location_" (an object with lat and lon) and "location" (a string), both copied into
     * the request by fillParams. It stays null until restored data or the map picker supplies it.
     */
    JSONObject location;

    @_ViewInject(R.id.aca_st_choose)
    TextView startChoose;
    @_ViewInject(R.id.aca_st_time)
    TextView startTime;
    @_ViewInject(R.id.aca_st_date)
    TextView startDate;

    @_ViewInject(R.id.aca_ed_choose)
    TextView endChoose;
    @_ViewInject(R.id.aca_ed_time)
    TextView endTime;
    @_ViewInject(R.id.aca_ed_date)
    TextView endDate;

    @_ViewInject(R.id.timePicker)
    TimePicker timePicker;
    @_ViewInject(R.id.datePicker)
    DatePicker datePicker;

    @_ViewInject(R.id.aca_switch_public)
    TextView switchPublic;
    @_ViewInject(R.id.aca_switch_private)
    TextView switchPrivate;

    @_ViewInject(R.id.aca_switch_open)
    TextView switchOpen;
    @_ViewInject(R.id.aca_switch_close)
    TextView switchClose;

    @_ViewInject(R.id.aca_switch_need)
    TextView switchNeed;

    /**
     * Pads 0 to 9 with a leading zero, so 7 becomes "07" and 12 stays "12". The padded texts must
     * match the "yyyy-MM-dd HH:mm" pattern that fillParams parses.
     */
    private String formatTwoDigits(int input) {
        return input < 10 ? "0"+input : ""+ input;
    }

    /**
     * Keeps only the id plus a type taken from the group name's ending, checked in the order
     * shown. A name with none of the three endings yields a summary with no "type" key. A missing
     * id or group_name throws, and loadTeamList then skips that row.
     */
    private JSONObject toTeamSummary(JSONObject original) throws JSONException {
        JSONObject summary = new JSONObject();
        summary.put("id", original.getString("id"));
        String groupName = original.getString("group_name");
        if (groupName.endsWith("工作站")) {
            summary.put("type", "工作站");
        } else if (groupName.endsWith("学术委员会")) {
            summary.put("type", "学术委员会");
        } else if (groupName.endsWith("医生集团")) {
            summary.put("type", "医生集团");
        }
        return summary;
    }

    /**
     * Shows an AMap static map centred on the point, with a marker there. The service takes
     * longitude before latitude, so the arguments appear swapped when the request is built.
     */
    private void loadStaticMap(double latitude, double longitude) {
        BaseDraweeView picView = (BaseDraweeView) findViewById(R.id.aca_loc_pic);
        picView.setImageURI("http://restapi.amap.com/v3/staticmap?location="+longitude+","+latitude
                +"&zoom=18&size=689*270&markers=-1,http://img.static-host.example/loc_recv.png,:"
                +longitude+","+latitude+"&key=YOUR_AMAP_KEY");
    }

    /**
     * Validates the form and writes it into jw, returning false when the start time is missing or
     * unparsable, or not before the end. A start time is read only when its "choose" prompt is
     * hidden and both texts are filled. The end time is optional, and a parse failure just leaves
     * it at -1. The remaining fields are written even when it returns false, which onBackPressed
     * relies on.
     */
    private boolean fillParams(JsonWrapper jw) {
        boolean good = true;
        long startTimeMillis = -1;
        long endTimeMillis = -1;
        // The pattern matches the texts built by setDateText and setTimeText; parsing uses the
        // device's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        if (startChoose.getVisibility() != View.VISIBLE

                && !"".equals(startDate.getText().toString()) && !"".equals(startTime.getText().toString())) {
            try {
                Date d = sdf.parse(startDate.getText() + " " + startTime.getText());
                startTimeMillis = d.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
                good = false;
                showMessage("时间错误");
            }
        } else {
            good = false;
            showMessage("请选择开始时间");
        }
        try {
            Date d = sdf.parse(endDate.getText() + " " + endTime.getText());
            endTimeMillis = d.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Equal times are rejected too. For example, start 09:00 and end 08:30 on the same day
        // gives start >= end, so the message is shown and neither time is written. When the start
        // failed (still -1) but the end parsed, the test is false and only time_end is written.
        if (endTimeMillis != -1 && startTimeMillis >= endTimeMillis) {
            showMessage("活动开始时间不能大于活动结束时间");
            good = false;
        } else {
            if (startTimeMillis != -1) jw.put("time_begin", startTimeMillis);
            if (endTimeMillis != -1) jw.put("time_end", endTimeMillis);
        }
        // The address text is sent as typed, even when empty.
        jw.put("address", addressInput.getText().toString());
        // "location_" is written first, so a missing "location" string still leaves the
        // coordinates in the request. A missing "location_" throws before anything is written.
        if (location != null) {
            try {
                jw.put("location_", location.getJSONObject("location_"));
                jw.put("location", location.getString("location"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Each switch pair paints its active side white, so a white text colour here means that
        // side is selected. Changing the colours used in onClick changes what is sent.
        int color = Color.parseColor("#ffffff");
        jw.put("privacy", switchPrivate.getCurrentTextColor() == color);
        jw.put("is_group", switchOpen.getCurrentTextColor() == color);
        jw.put("need_support", switchNeed.getCurrentTextColor() == color);

        // The team is sent only if a row was picked and the team switch is on; the person switch
        // takes out a team the edited activity had. The tag is the summary built by toTeamSummary.
        if (switchPerson.getCurrentTextColor() == color) {
            jw.put("is_team", false);
            jw.put("team", null);
        }
        if (selectedTeamView != null) {
            if (switchTeam.getCurrentTextColor() == color) {
                jw.put("is_team", true);
                jw.put("team", selectedTeamView.getTag());
            }
        }
        return good;
    }

    /**
     * Starts from the intent's "data" each time, so fields from other steps are carried along. It
     * returns null when validation fails, and callers then send nothing.
     */
    private JsonWrapper collectParams() {
        JsonWrapper jw = new JsonWrapper(getIntent().getStringExtra("data"));
        if (!fillParams(jw))
            return null;
        return jw;
    }

    /**
     * Adds one selectable row for each passed entry (is_pass true) from the studio, committee and
     * group arrays, in that order. The whole section is hidden when Friends.getMyCount() is not
     * positive. Any exception while building a row skips just that row.
     */
    private void loadTeamList() {
        if (Friends.getMyCount() > 0) {
            findViewById(R.id.aca_team_l_l).setVisibility(View.VISIBLE);
            findViewById(R.id.aca_team_l_l_line).setVisibility(View.VISIBLE);
            JSONArray ja = Friends.getStudioArray();
            for (int i = 0; ja != null && i < ja.length(); i++) {
                try {
                    JSONObject jo = ja.getJSONObject(i);
                    if (jo.getBoolean("is_pass")) {
                        final String groupName = jo.getString("group_name");
                        View view = inflateView(R.layout.item_ac_create_team);
                        ((TextView) view.findViewById(R.id.isc_name)).setText(groupName);
                        // The summary is tagged on the indicator, not the row, because
                        // selectedTeamView points at the indicator and fillParams reads its tag.
                        view.findViewById(R.id.isc_state).setTag(toTeamSummary(jo));
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Keeps the selection single: the previously shown indicator is
                                // hidden before this row's is shown.
                                if (selectedTeamView != null) {
                                    selectedTeamView.setVisibility(View.INVISIBLE);
                                }
                                View view = v.findViewById(R.id.isc_state);
                                view.setVisibility(View.VISIBLE);
                                selectedTeamView = view;
                                selectedGroupName = groupName;
                            }
                        });
                        // Reselects the team restored by restoreFormData. If several rows share
                        // the name across the three arrays, each is clicked in turn and the last
                        // one added stays selected.
                        if (groupName.equals(selectedGroupName)) {
                            view.callOnClick();
                        }
                        teamLayout.addView(view);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Same row building as above, for the committee array.
            ja = Friends.getCommitteeArray();
            for (int i = 0; ja != null && i < ja.length(); i++) {
                try {
                    JSONObject jo = ja.getJSONObject(i);
                    if (jo.getBoolean("is_pass")) {
                        final String groupName = jo.getString("group_name");
                        View view = inflateView(R.layout.item_ac_create_team);
                        ((TextView) view.findViewById(R.id.isc_name)).setText(groupName);
                        view.findViewById(R.id.isc_state).setTag(toTeamSummary(jo));
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (selectedTeamView != null) {
                                    selectedTeamView.setVisibility(View.INVISIBLE);
                                }
                                View view = v.findViewById(R.id.isc_state);
                                view.setVisibility(View.VISIBLE);
                                selectedTeamView = view;
                                selectedGroupName = groupName;
                            }
                        });
                        if (groupName.equals(selectedGroupName)) {
                            view.callOnClick();
                        }
                        teamLayout.addView(view);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Same row building again, for the group array.
            ja = Friends.getGroupArray();
            for (int i = 0; ja != null && i < ja.length(); i++) {
                try {
                    JSONObject jo = ja.getJSONObject(i);
                    if (jo.getBoolean("is_pass")) {
                        final String groupName = jo.getString("group_name");
                        View view = inflateView(R.layout.item_ac_create_team);
                        ((TextView) view.findViewById(R.id.isc_name)).setText(groupName);
                        view.findViewById(R.id.isc_state).setTag(toTeamSummary(jo));
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (selectedTeamView != null) {
                                    selectedTeamView.setVisibility(View.INVISIBLE);
                                }
                                View view = v.findViewById(R.id.isc_state);
                                view.setVisibility(View.VISIBLE);
                                selectedTeamView = view;
                                selectedGroupName = groupName;
                            }
                        });
                        if (groupName.equals(selectedGroupName)) {
                            view.callOnClick();
                        }
                        teamLayout.addView(view);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            findViewById(R.id.aca_team_l_l).setVisibility(View.GONE);
            findViewById(R.id.aca_team_l_l_line).setVisibility(View.GONE);
        }
    }

    /**
     * Writes "HH:mm"; for example, hour 9 and minute 5 give "09:05".
     */
    void setTimeText(TextView dateText, int hourOfDay, int minute) {
        dateText.setText(formatTwoDigits(hourOfDay)+":"+formatTwoDigits(minute));
    }

    /**
     * The month arrives zero-based, as DatePicker and Date give it, hence the +1. For example,
     * month 0 and day 5 give "-01-05" after the year.
     */
    void setDateText(TextView timeText, int year, int month, int dayOfMonth) {
        timeText.setText(year+"-"+formatTwoDigits(month+1)+"-"+formatTwoDigits(dayOfMonth));
    }

    /**
     * Posts jw to the edit or create endpoint, chosen by the "is_edit" extra. A failed result only
     * dismisses the waiting dialog, leaving the form open for another try.
     */
    void submitActivity(final JsonWrapper jw) {
        final WaitingDialog waitingDialog = new WaitingDialog(this);
        HttpTask task;
        if (getIntent().getBooleanExtra("is_edit", false)) {
            task = new HttpTask(ApiClient.getUrl("editActivity"));
        } else {
            task = new HttpTask(ApiClient.getUrl("createActivity"));
        }
        task.setParams(jw);
        task.setListener(new JsonResultListener() {
            @Override
            public void onJsonResult(JSONObject jo, boolean success) throws JSONException {
                waitingDialog.cancel();
                if (success) {
                    if (getIntent().getBooleanExtra("is_edit", false)) {
                        showMessage("活动修改成功");
                    }
                    else { // 显示创建成功提示页面
                        // After a create, the success screen gets the new id from the response and
                        // the title from the sent parameters, which carry the title in from the
                        // earlier step's data.
                        Intent it = new Intent(CreateStep02Activity.this,CreateSuccessActivity.class);
                        it.putExtra("id",jo.getString("id"));
                        it.putExtra("title",jw.get("title").toString());
                        it.putExtra("content","");
                        it.putExtra("photo","");
                        startActivity(it);
                    }
                    // finish() only schedules the close, so the photo update below still runs
                    // after it.
                    setResult(RESULT_OK);
                    finish();

                    // When the response sets "update", the group photo is refreshed on a
                    // background thread once storage permission is granted. It uses the group id
                    // and photo list from the response.
                    if (jo.has("update") && jo.getBoolean("update")) {
                        final String string = jo.getString("groupid");
                        final JSONArray jsonArray = jo.getJSONArray("photos");
                        requestStorage(new PermissionActivity.PermissionRequest() {
                            @Override
                            public void proceed() {
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        GroupPhotoUpdater.updateGroupPhoto(getContext()
                                                , string, jsonArray);
                                    }
                                }).start();
                            }
                        });
                    }
                }
            }
        });
        task.execute2();
        // The dialog is shown after the task is started; the listener cancels it when any result
        // arrives.
        waitingDialog.show();
    }

    /**
     * Fills the form from the saved JSON. Any exception aborts the rest, so a missing "address" or
     * switch key leaves the later fields at their defaults. The switches are set by calling their
     * click handlers, which initViews registers before calling this.
     */
    protected void restoreFormData(String data) {
        try {
            JSONObject jo = new JSONObject(data);
            addressInput.setText(jo.getString("address"));
            // location becomes non-null here even when the data has neither location key.
            location = new JSONObject();
            if (jo.has("location_")) {
                location.put("location_", jo.getJSONObject("location_"));
                try {
                    loadStaticMap(
                            jo.getJSONObject("location_").getDouble("lat"),
                            jo.getJSONObject("location_").getDouble("lon"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (jo.has("location")) {
                location.put("location", jo.getString("location"));
            }

            // A begin time of -1, or none at all, counts as unset and leaves the prompt shown.
            // Date's getYear counts from 1900 and getMonth is zero-based, matching what
            // setDateText expects once 1900 is added.
            if (jo.optLong("time_begin", -1) != -1) {
                Date startDateTime = new Date(jo.getLong("time_begin"));
                startChoose.setVisibility(View.INVISIBLE);
                ((View) startDate.getParent()).setVisibility(View.VISIBLE);
                ((View) startTime.getParent()).setVisibility(View.VISIBLE);
                setDateText(startDate, 1900 + startDateTime.getYear(), startDateTime.getMonth(), startDateTime.getDate());
                setTimeText(startTime, startDateTime.getHours(), startDateTime.getMinutes());
            }

            // An end time equal to this exact value is handled like no end time, so the end row
            // keeps its prompt.
            if (jo.has("time_end") && jo.getLong("time_end") != 9000000000000L) {
                Date endDateTime = new Date(jo.getLong("time_end"));
                endChoose.setVisibility(View.INVISIBLE);
                ((View) endDate.getParent()).setVisibility(View.VISIBLE);
                ((View) endTime.getParent()).setVisibility(View.VISIBLE);
                setDateText(endDate, 1900 + endDateTime.getYear(), endDateTime.getMonth(), endDateTime.getDate());
                setTimeText(endTime, endDateTime.getHours(), endDateTime.getMinutes());
            }

            if (jo.getBoolean("need_support")) {
                switchNeed.callOnClick();
            } else {
                switchNeedNot.callOnClick();
            }
            if (jo.getBoolean("privacy")) {
                switchPrivate.callOnClick();
            } else {
                switchPublic.callOnClick();
            }
            if (jo.getBoolean("is_group")) {
                switchOpen.callOnClick();
            } else {
                switchClose.callOnClick();
            }
            // With a team, the saved group_name is stored for loadTeamList to reselect; the team
            // switch click also shows the team list.
            if (jo.getBoolean("is_team")) {
                switchTeam.callOnClick();
                selectedGroupName = jo.getJSONObject("team").getString("group_name");
            } else {
                switchPerson.callOnClick();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Order matters here. Click listeners must be set before restoreFormData, whose callOnClick
     * calls need them. restoreFormData must run before loadTeamList, so selectedGroupName is known
     * when the rows are added.
     */
    @Override
    protected void initViews() {
        getActionBarController().setTitleContent("发布活动");
        getActionBarController().setBackButtonEnabled(true);
        setClickListeners(this, R.id.aca_st_l, R.id.aca_ed_l, R.id.aca_switch_close,
                R.id.aca_switch_open, R.id.aca_switch_need, R.id.aca_switch_need_not,
                R.id.aca_switch_person, R.id.aca_switch_team, R.id.aca_switch_private,
                R.id.aca_switch_public,
                R.id.ok, R.id.picker_date_time, R.id.aca_map, R.id.post, R.id.next);
        timePicker.setIs24HourView(true);

        // The last known position only draws the preview map. It does not set location, so no
        // coordinates are sent unless the map picker or saved data provides them.
        AMapLocation current = BackgroundService.getLastLocation();
        if (current != null) {
            loadStaticMap(current.getLatitude(), current.getLongitude());
        }

        restoreFormData(getIntent().getStringExtra("data"));

        loadTeamList();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_create_2_step_2;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1001 is the map picker started from onClick. Missing coordinates default to 0. A result
        // without an address is rejected with a message, and the previous location is kept.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            double latitude = data.getDoubleExtra("latitude", 0);
            double longitude = data.getDoubleExtra("longitude", 0);
            String address = data.getStringExtra("address");
            if (address != null && !address.equals("")) {
                addressInput.setText(address);
                loadStaticMap(latitude, longitude);
                try {
                    JSONObject location_ = new JSONObject();
                    location_.put("lon", longitude);
                    location_.put("lat", latitude);

                    location = new JSONObject();
                    location.put("location_", location_);
                    location.put("location", data.getStringExtra("location"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                showMessage("无法获取位置信息");
            }
        } else if (requestCode == 2001 && resultCode == RESULT_OK) { //从第三页返回直接结束界面
            setResult(RESULT_OK);
            finish();
        }
        else if (requestCode == 2001 && resultCode == RESULT_CANCELED) { //从第三页返回回到第二页并更新数据
            // Replacing the extra means the next collectParams or back press builds on the third
            // step's edits.
            getIntent().putExtra("data",data.getStringExtra("data"));
        }
    }

    @Override
    public void onBackPressed() { //点击返回后将数据回传到第一页
        // Writes the current entries into a copy of "data" without checking the result, so even an
        // invalid form is handed back to the first step. Validation messages may still appear.
        JsonWrapper jw = new JsonWrapper(getIntent().getStringExtra("data"));
        fillParams(jw); //更新已填入的内容
        Intent it = new Intent();
        it.putExtra("data",jw.toString());
        setResult(RESULT_CANCELED,it);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // The cases that open something return early so the picker overlay stays as it is.
        // picker_date_time (a tap on the overlay itself) and ok break instead, reaching the hide
        // at the end.
        switch (v.getId()) {
            case R.id.aca_st_l:
            case R.id.aca_ed_l:
                pickerTargetId = v.getId();
                findViewById(R.id.picker_date_time).setVisibility(View.VISIBLE);
                return;
            case R.id.picker_date_time:

                break;
            case R.id.ok:
                // The first pick for a row swaps its prompt for the date and time texts; later
                // picks only overwrite the texts.
                if (pickerTargetId == R.id.aca_st_l) {
                    if (startChoose.getVisibility() == View.VISIBLE) {
                        startChoose.setVisibility(View.INVISIBLE);
                        ((View) startDate.getParent()).setVisibility(View.VISIBLE);
                        ((View) startTime.getParent()).setVisibility(View.VISIBLE);
                    }
                    setDateText(startDate, datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                    setTimeText(startTime, timePicker.getCurrentHour(), timePicker.getCurrentMinute());
                } else if (pickerTargetId == R.id.aca_ed_l) {
                    if (endChoose.getVisibility() == View.VISIBLE) {
                        endChoose.setVisibility(View.INVISIBLE);
                        ((View) endDate.getParent()).setVisibility(View.VISIBLE);
                        ((View) endTime.getParent()).setVisibility(View.VISIBLE);
                    }
                    setDateText(endDate, datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                    setTimeText(endTime, timePicker.getCurrentHour(), timePicker.getCurrentMinute());
                }
                break;
            case R.id.aca_map:
                // The map picker opens only after location permission is granted; its result comes
                // back to onActivityResult with code 1001.
                requestLocation(new PermissionActivity.PermissionRequest() {
                    @Override
                    public void proceed() {
                        Intent intent = new Intent(CreateStep02Activity.this, MapLocActivity.class);
                        startActivityForResult(intent, 1001);
                    }
                });
                return;
            // Each switch pair paints the chosen side white on a filled background and the other
            // side green on an outline; fillParams decides the value from the white colour alone.
            case R.id.aca_switch_open:
                switchOpen.setTextColor(Color.parseColor("#ffffff"));
                switchOpen.setBackgroundResource(R.drawable.switch_left_on_20b759);
                switchClose.setTextColor(Color.parseColor("#20b759"));
                switchClose.setBackgroundResource(R.drawable.switch_right_off_20b759);
                return;
            case R.id.aca_switch_close:
                switchClose.setTextColor(Color.parseColor("#ffffff"));
                switchClose.setBackgroundResource(R.drawable.switch_right_on_20b759);
                switchOpen.setTextColor(Color.parseColor("#20b759"));
                switchOpen.setBackgroundResource(R.drawable.switch_left_off_20b759);
                return;
            case R.id.aca_switch_need:
                switchNeed.setTextColor(Color.parseColor("#ffffff"));
                switchNeed.setBackgroundResource(R.drawable.switch_left_on_20b759);
                switchNeedNot.setTextColor(Color.parseColor("#20b759"));
                switchNeedNot.setBackgroundResource(R.drawable.switch_right_off_20b759);
                return;
            case R.id.aca_switch_need_not:
                switchNeedNot.setTextColor(Color.parseColor("#ffffff"));
                switchNeedNot.setBackgroundResource(R.drawable.switch_right_on_20b759);
                switchNeed.setTextColor(Color.parseColor("#20b759"));
                switchNeed.setBackgroundResource(R.drawable.switch_left_off_20b759);
                return;
            case R.id.aca_switch_public:
                switchPublic.setTextColor(Color.parseColor("#ffffff"));
                switchPublic.setBackgroundResource(R.drawable.switch_left_on_20b759);
                switchPrivate.setTextColor(Color.parseColor("#20b759"));
                switchPrivate.setBackgroundResource(R.drawable.switch_right_off_20b759);
                return;
            case R.id.aca_switch_private:
                switchPrivate.setTextColor(Color.parseColor("#ffffff"));
                switchPrivate.setBackgroundResource(R.drawable.switch_right_on_20b759);
                switchPublic.setTextColor(Color.parseColor("#20b759"));
                switchPublic.setBackgroundResource(R.drawable.switch_left_off_20b759);
                return;
            // Besides the colours, the team and person sides show and hide the team list. A row
            // already chosen stays in selectedTeamView while hidden, and fillParams does not send
            // it while the team side is off.
            case R.id.aca_switch_team:
                switchTeam.setTextColor(Color.parseColor("#ffffff"));
                switchTeam.setBackgroundResource(R.drawable.switch_left_on_20b759);
                switchPerson.setTextColor(Color.parseColor("#20b759"));
                switchPerson.setBackgroundResource(R.drawable.switch_right_off_20b759);
                teamLayout.setVisibility(View.VISIBLE);
                return;
            case R.id.aca_switch_person:
                switchPerson.setTextColor(Color.parseColor("#ffffff"));
                switchPerson.setBackgroundResource(R.drawable.switch_right_on_20b759);
                switchTeam.setTextColor(Color.parseColor("#20b759"));
                switchTeam.setBackgroundResource(R.drawable.switch_left_off_20b759);
                teamLayout.setVisibility(View.GONE);
                return;
            // post sends straight from this step. next carries the collected data and the is_edit
            // flag to the third step under request code 2001.
            case R.id.post: {
                JsonWrapper jw = collectParams();
                if (jw != null) {
                    submitActivity(jw);
                }
            }
            return;
            case R.id.next:
                JsonWrapper jw = collectParams();
                if (jw != null) {
                    Intent it = new Intent(this,CreateStep03Activity.class);
                    it.putExtra("data",jw.toString());
                    it.putExtra("is_edit",getIntent().getBooleanExtra("is_edit",false));
                    startActivityForResult(it,2001);
                }
                return;
            default:
                return;
        }
        // Reached only from the picker_date_time and ok cases, which close the overlay.
        findViewById(R.id.picker_date_time).setVisibility(View.GONE);
    }
}
