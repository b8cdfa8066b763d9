/*
 * Collects the last step of the activity-creation form (a photo, description, organizer, mobile,
 * attendee limit, reminder options and a sign-up deadline) and sends it together with data from
 * earlier steps. The earlier steps' JSON arrives in the "data" intent extra. It is pre-filled into
 * the views by loadActivity and copied into a JsonWrapper by fillFormData, either for posting or
 * for handing back on back-press. The reminder rows keep their selected state only in their
 * label's text color, which onClick toggles and fillFormData and loadActivity read. Picking a
 * photo starts an upload whose response is stored in responseArray for the next submit.
 */
package com.dw.yzh.t_03_activity.create2;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.qiniu.android.http.ResponseInfo;
import com.dw.yzh.R;
import com.dw.yzh.t_03_activity.GroupPhotoUpdater;
import com.app.api._ViewInject;
import com.app.api.BaseActivity2;
import com.app.api.PermissionActivity;
import com.z.api.pic.PicWallActivity;
import com.z.api.dialog.WaitingDialog;
import com.z.api.net.HttpTask;
import com.z.api.net.ImageUploader;
import com.z.api.net.JsonResultListener;
import com.z.api.net.UploadListener;
import com.z.api.util.ApiClient;
import com.z.api.util.JsonWrapper;
import com.z.api.view.BaseDraweeView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateStep03Activity extends BaseActivity2 implements View.OnClickListener, NumberPicker.OnValueChangeListener {

    @_ViewInject(R.id.yearPicker)
    NumberPicker yearPicker;
    @_ViewInject(R.id.monthPicker)
    NumberPicker monthPicker;
    @_ViewInject(R.id.dayPicker)
    NumberPicker dayPicker;
    @_ViewInject(R.id.hourPicker)
    NumberPicker hourPicker;
    @_ViewInject(R.id.minPicker)
    NumberPicker minutePicker;
    @_ViewInject(R.id.acs3_pic)
    BaseDraweeView photoView;
    @_ViewInject(R.id.acs3_content)
    EditText contentEdit;

    /**
     * Upload response sent as "response". It is set to an empty array when a loaded activity
     * already has a photo, and replaced by the uploader's result after a successful new upload.
     */
    JSONArray responseArray;
    /**
     * Photo URL taken from the loaded data. A newly picked photo does not change it.
     */
    String photoUrl;

    /**
     * Becomes true on the first picker change reported to onValueChange and is never reset. While
     * false, fillFormData leaves "time_apply" out.
     */
    boolean valueChanged = false;

    /**
     * Installs a two-digit formatter that adds the unit suffix only to the selected value. For
     * example, month 3 shows as "03月" when selected and as "03" plus four spaces otherwise.
     */
    private void formatPicker(final NumberPicker picker, final String s) {
        picker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                String tmpStr = value < 10 ? "0" + value : value + "";
                if (value == picker.getValue()) return tmpStr + s;
                else return tmpStr + "    ";
            }
        });
        // Calls the hidden changeValueByOne(true) of the picker via reflection
        try {
            Method setInputText = picker.getClass().getDeclaredMethod("changeValueByOne", boolean.class);
            setInputText.setAccessible(true);
            setInputText.invoke(picker, true);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the form values into data and returns false if the limit or the deadline is invalid.
     * It still fills every other field, so onBackPressed can reuse it without checking the result.
     */
    private boolean fillFormData(JsonWrapper data) {
        if (responseArray != null) data.put("response", responseArray);
        if (photoUrl != null) data.put("photo", photoUrl);
        data.put("intr", ((EditText) findViewById(R.id.acs3_content)).getText().toString());
        data.put("organizer", ((EditText) findViewById(R.id.acs3_contact)).getText().toString());
        data.put("mobile", ((EditText) findViewById(R.id.acs3_mobile)).getText().toString());
        boolean isValid = true;
        // An empty limit field is sent as 0. Non-numeric text such as "abc" makes Integer.valueOf
        // throw, so limit_num is left out and the result becomes false.
        if ("".equals(((EditText) findViewById(R.id.acs3_limit)).getText().toString())) {
            data.put("limit_num", 0);
        } else try {
            data.put("limit_num", Integer.valueOf(((EditText) findViewById(R.id.acs3_limit)).getText().toString()));
        } catch (Exception e) {
            e.printStackTrace();
            showMessage("限定人数错误");
            isValid = false;
        }
        // Reminder offsets in milliseconds for each selected option
        List<Long> timeRemins = new ArrayList<Long>();
        // A row counts as selected when its second child's text color is the highlight color that
        // onClick sets. For example, 1800000 ms is 30 minutes before the event.
        if (((TextView)((ViewGroup) findViewById(R.id.acs3_muti_01_l)).getChildAt(1)).getCurrentTextColor() == Color.parseColor("#FF00A7E5")) {
            timeRemins.add(1800000L);
        }
        if (((TextView)((ViewGroup) findViewById(R.id.acs3_muti_02_l)).getChildAt(1)).getCurrentTextColor() == Color.parseColor("#FF00A7E5")) {
            timeRemins.add(43200000L);
        }
        if (((TextView)((ViewGroup) findViewById(R.id.acs3_muti_03_l)).getChildAt(1)).getCurrentTextColor() == Color.parseColor("#FF00A7E5")) {
            timeRemins.add(86400000L);
        }
        if (((TextView)((ViewGroup) findViewById(R.id.acs3_muti_04_l)).getChildAt(1)).getCurrentTextColor() == Color.parseColor("#FF00A7E5")) {
            timeRemins.add(259200000L);
        }
        if (((TextView)((ViewGroup) findViewById(R.id.acs3_muti_05_l)).getChildAt(1)).getCurrentTextColor() == Color.parseColor("#FF00A7E5")) {
            timeRemins.add(604800000L);
        }
        // Both branches put an array, so "remind" is always present, and it is empty when no row
        // is highlighted.
        if (timeRemins.size() > 0) {
            long[] remind_time = new long[timeRemins.size()];
            for (int i = 0; i < timeRemins.size(); ++i) remind_time[i] = timeRemins.get(i);
            data.put("remind", remind_time);
        } else {
            data.put("remind", new long[0]);
        }
        if (valueChanged) {
            int year = yearPicker.getValue();
            int month = monthPicker.getValue();
            int day = dayPicker.getValue();
            int hour = hourPicker.getValue();
            int minute = minutePicker.getValue();
            try {
                // Date normalizes out-of-range days. In a non-leap year, February 31 rolls over to
                // March 3.
                Date date = new Date(year - 1900, month - 1, day, hour, minute);
                // Because of that rollover, getDate() differs from the picked day and the date is
                // rejected. This check is the only month-length validation, since dayPicker always
                // allows up to 31.
                if (date.getDate() != day) throw new IllegalArgumentException();
                data.put("time_apply", date.getTime());
            } catch (Exception e) {
                e.printStackTrace();
                showMessage("报名截止日期错误");
                isValid = false;
            }
        }
        return isValid;
    }

    /**
     * Starts from the earlier steps' JSON, so their keys such as "title" go out together with this
     * step's fields. It returns null when validation fails.
     */
    private JsonWrapper buildRequest() {
        JsonWrapper newData = new JsonWrapper(getIntent().getStringExtra("data"));
        if (!fillFormData(newData)) return null;
        return newData;
    }

    /**
     * Posts data and shows a waiting dialog until the listener gets a result. On failure the
     * dialog closes and this screen stays open for another try.
     */
    void submitActivity(final JsonWrapper data) {
        final WaitingDialog dialog = new WaitingDialog(this);
        HttpTask task;
        // The same "is_edit" extra picks the endpoint here and the success handling in the
        // listener.
        if (getIntent().getBooleanExtra("is_edit", false)) {
            task = new HttpTask(ApiClient.getUrl("editActivity"));
        } else {
            task = new HttpTask(ApiClient.getUrl("createActivity"));
        }
        task.setParams(data);
        task.setListener(new JsonResultListener() {
            @Override
            public void onJsonResult(JSONObject json, boolean isSuccessful) throws JSONException {
                dialog.cancel();
                if (!isSuccessful) return;
                if (getIntent().getBooleanExtra("is_edit", false)) {
                    showMessage("活动修改成功");
                } else {
                    // A new activity opens the success screen. Content and photo fall back to
                    // empty strings, while title is read directly and must come from an earlier
                    // step.
                    Intent intent = new Intent(CreateStep03Activity.this, CreateSuccessActivity.class);
                    intent.putExtra("id", json.getString("id"));
                    intent.putExtra("title", data.get("title").toString());
                    intent.putExtra("content", data.get("content") == null ? "" : data.get("content").toString());
                    intent.putExtra("photo", data.get("photo") == null ? "" : data.get("photo").toString());
                    startActivity(intent);
                }
                // RESULT_OK tells the caller that the activity was saved.
                setResult(RESULT_OK);
                finish();
                // When the server reports an update, the group photo is refreshed with the
                // returned group id and photos. This runs on a new thread after storage permission
                // is granted, even though finish() has already been called.
                if (json.has("update") && json.getBoolean("update")) {
                    final String groupId = json.getString("groupid");
                    final JSONArray photos = json.getJSONArray("photos");
                    requestStorage(new PermissionActivity.PermissionRequest() {
                        @Override
                        public void proceed() {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    GroupPhotoUpdater.updateGroupPhoto(getContext(), groupId, photos);
                                }
                            }).start();
                        }
                    });
                }
            }
        });
        task.execute2();
        dialog.show();
    }

    /**
     * Missing keys are skipped. A malformed value throws and is caught below, so fields after it
     * are not filled.
     */
    protected void loadActivity(String dataString) {
        try {
            JSONObject data = new JSONObject(dataString);
            contentEdit.setText(data.optString("intr"));
            // An existing photo is shown by URL and kept as photoUrl. The empty response array
            // makes fillFormData send an empty "response" unless a new upload replaces it.
            if (data.has("photo")) {
                photoView.setImageURI(data.getString("photo"));
                responseArray = new JSONArray();
                photoUrl = data.getString("photo");
            }
            // A time_apply equal to this constant leaves the pickers at the defaults from
            // initViews.
            if (data.has("time_apply") && data.getLong("time_apply") != 9000000000000L) {
                Date date = new Date(data.getLong("time_apply"));
                yearPicker.setValue(date.getYear() + 1900);
                monthPicker.setValue(date.getMonth() + 1);
                dayPicker.setValue(date.getDate());
                hourPicker.setValue(date.getHours());
                minutePicker.setValue(date.getMinutes());
            }
            ((TextView) findViewById(R.id.acs3_contact)).setText(data.optString("organizer"));
            // A limit of 0 leaves the field blank, and fillFormData maps blank back to 0.
            if (data.optInt("limit_num") > 0) {
                ((TextView) findViewById(R.id.acs3_limit)).setText(data.getString("limit_num"));
            }
            ((TextView) findViewById(R.id.acs3_mobile)).setText(data.optString("mobile"));
            // Each stored offset selects its row. A row is clicked only when it is not already
            // highlighted, so a repeated value does not toggle it back off. Values matching none
            // of the five offsets are ignored.
            JSONArray timeReminds = data.has("remind") ? data.getJSONArray("remind") : new JSONArray();
            for (int i = 0; i < timeReminds.length(); ++i) {
                if (timeReminds.getLong(i) == 1800000L) {
                    if (((TextView) ((ViewGroup) findViewById(R.id.acs3_muti_01_l)).getChildAt(1)).getCurrentTextColor()
                            != Color.parseColor("#FF00A7E5"))
                        findViewById(R.id.acs3_muti_01_l).callOnClick();
                } else if (timeReminds.getLong(i) == 43200000L) {
                    if (((TextView) ((ViewGroup) findViewById(R.id.acs3_muti_02_l)).getChildAt(1)).getCurrentTextColor()
                            != Color.parseColor("#FF00A7E5"))
                        findViewById(R.id.acs3_muti_02_l).callOnClick();
                } else if (timeReminds.getLong(i) == 86400000L) {
                    if (((TextView) ((ViewGroup) findViewById(R.id.acs3_muti_03_l)).getChildAt(1)).getCurrentTextColor()
                            != Color.parseColor("#FF00A7E5"))
                        findViewById(R.id.acs3_muti_03_l).callOnClick();
                } else if (timeReminds.getLong(i) == 259200000L) {
                    if (((TextView) ((ViewGroup) findViewById(R.id.acs3_muti_04_l)).getChildAt(1)).getCurrentTextColor()
                            != Color.parseColor("#FF00A7E5"))
                        findViewById(R.id.acs3_muti_04_l).callOnClick();
                } else if (timeReminds.getLong(i) == 604800000L) {
                    if (((TextView) ((ViewGroup) findViewById(R.id.acs3_muti_05_l)).getChildAt(1)).getCurrentTextColor()
                            != Color.parseColor("#FF00A7E5"))
                        findViewById(R.id.acs3_muti_05_l).callOnClick();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets up the action bar, click handlers and pickers, then loads the passed-in data.
     * setClickListeners must run before loadActivity, because loadActivity selects reminder rows
     * with callOnClick.
     */
    @Override
    protected void initViews() {
        getActionBarController().setTitleContent("发布活动");
        getActionBarController().setBackButtonEnabled(true);
        setClickListeners(this, R.id.acs3_muti_more_btn_l, R.id.acs3_muti_01_l, R.id.acs3_muti_02_l,
                R.id.acs3_muti_03_l, R.id.acs3_muti_04_l, R.id.acs3_muti_05_l, R.id.acs3_pic, R.id.post, R.id.back);
        yearPicker.setMinValue(2000);
        yearPicker.setMaxValue(9999);
        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        dayPicker.setMinValue(1);
        // The day range is fixed at 1–31 for every month, and fillFormData rejects days past the
        // month's end.
        dayPicker.setMaxValue(31);
        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(23);
        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(59);
        formatPicker(yearPicker, "年");
        formatPicker(monthPicker, "月");
        formatPicker(dayPicker, "日");
        formatPicker(hourPicker, "时");
        formatPicker(minutePicker, "分");
        // Defaults to January 1 of the current year at 00:00.
        yearPicker.setValue(new Date().getYear() + 1900);
        monthPicker.setValue(1);
        dayPicker.setValue(1);
        hourPicker.setValue(0);
        minutePicker.setValue(0);
        // Listeners are attached after formatPicker's reflective step and the default setValue
        // calls, so those do not set valueChanged.
        yearPicker.setOnValueChangedListener(this);
        monthPicker.setOnValueChangedListener(this);
        dayPicker.setOnValueChangedListener(this);
        hourPicker.setOnValueChangedListener(this);
        minutePicker.setOnValueChangedListener(this);
        loadActivity(getIntent().getStringExtra("data"));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_create_2_step_3;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result of the PicWallActivity started with request code 1001 from the photo click. The
        // "uri" extra is a local file path.
        if (resultCode == RESULT_OK && requestCode == 1001) {
            String uri = "file://" + data.getStringExtra("uri");
            photoView.setImageURI(uri);
            ImageUploader task = new ImageUploader(null);
            task.setFilePath(data.getStringExtra("uri"));
            // Only the upload response is kept here, in responseArray, and it is sent to the
            // server with the form on the next submit.
            task.setNotifyServer(false);
            task.setUploadListener(new UploadListener() {
                @Override
                public void onUploadProgress(String filePath, double percent, int currentFileId, int totalFileCount) {
                }

                @Override
                public void onItemUploaded(String filePath, ResponseInfo info, JSONObject response, int currentFileId, int totalFileCount) {
                }

                @Override
                public void onAllUploaded(boolean isSuccessful, JSONArray allResponse) {
                    if (isSuccessful) {
                        responseArray = allResponse;
                    }
                }
            });
            task.start();
        }
    }

    @Override
    public void onBackPressed() {
        // Hands the partly filled form back as RESULT_CANCELED with a "data" extra, whether or not
        // it passes validation. An invalid limit or date is simply left out.
        JsonWrapper newData = new JsonWrapper(getIntent().getStringExtra("data"));
        fillFormData(newData);
        Intent intent = new Intent();
        intent.putExtra("data", newData.toString());
        setResult(RESULT_CANCELED, intent);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.post:
                // A null result means validation failed and a message has already been shown, so
                // nothing is sent.
                final JsonWrapper data = buildRequest();
                if (data != null) {
                    submitActivity(data);
                }
                break;
            case R.id.acs3_pic:
                requestStorage(new PermissionActivity.PermissionRequest() {
                    @Override
                    public void proceed() {
                        Intent intent = new Intent(getContext(), PicWallActivity.class);
                        startActivityForResult(intent, 1001);
                    }
                });
                break;
            case R.id.acs3_muti_01_l:
            case R.id.acs3_muti_02_l:
            case R.id.acs3_muti_03_l:
            case R.id.acs3_muti_04_l:
            case R.id.acs3_muti_05_l:
                // Each reminder row holds an icon at child 0 and a label at child 1. The label
                // color is the only record of selection that fillFormData and loadActivity read.
                ImageView img = (ImageView) ((ViewGroup) v).getChildAt(0);
                TextView text = (TextView) ((ViewGroup) v).getChildAt(1);
                // Only the grey color switches to selected. Any other color, including the
                // highlight, switches to grey.
                if (text.getCurrentTextColor() == Color.parseColor("#666666")) {
                    img.setImageResource(R.mipmap.muti_s_on);
                    text.setTextColor(Color.parseColor("#FF00A7E5"));
                } else {
                    img.setImageResource(R.mipmap.muti_s_off);
                    text.setTextColor(Color.parseColor("#666666"));
                }
                break;
            case R.id.acs3_muti_more_btn_l:
                TextView textView = (TextView) findViewById(R.id.acs3_types_more_text);
                // The expanded state is read from the button's own label, which decides whether
                // the extra reminder rows are shown or hidden.
                if ("更多提示时间".equals(textView.getText().toString())) {
                    textView.setText("收起提示时间");
                    ((ImageView) findViewById(R.id.acs3_types_more_img)).setImageResource(R.mipmap.more_up);
                    findViewById(R.id.acs3_muti_more_l).setVisibility(View.VISIBLE);
                } else {
                    textView.setText("更多提示时间");
                    ((ImageView) findViewById(R.id.acs3_types_more_img)).setImageResource(R.mipmap.more_down);
                    findViewById(R.id.acs3_muti_more_l).setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // Any change on any of the five pickers marks the deadline as set, so it is sent on
        // submit.
        valueChanged = true;
    }
}
