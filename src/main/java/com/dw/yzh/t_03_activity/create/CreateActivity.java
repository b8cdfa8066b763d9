/*
 * Collects a form for publishing an activity, checks its fields in a fixed order and posts them to
 * the createActivity endpoint. Helper screens for reminders, pictures, invitees, location and
 * templates are opened with startActivityForResult. onActivityResult stores what they return in
 * instance fields, which the publish branch of onClick reads later. One date/time overlay and one
 * option list are shared by several rows; pickerTargetId or the TextView passed in decides which
 * row gets the choice. A template can prefill most fields through fillForm, and team rows built
 * from Friends let the user attach the activity to one approved group.
 */
package com.dw.yzh.t_03_activity.create;

import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import com.qiniu.android.http.ResponseInfo;
import com.dw.yzh.MainApp;
import com.dw.yzh.R;
import com.dw.yzh.t_03_activity.GroupPhotoUpdater;
import com.dw.yzh.t_03_activity.temp.TempListActivity;
import com.app.api._ViewInject;
import com.app.api.BaseActivity2;
import com.app.api.PermissionActivity;
import com.z.api.dialog.MessageDialog;
import com.z.api.dialog.WaitingDialog;
import com.z.api.net.HttpTask;
import com.z.api.net.ImageUploader;
import com.z.api.net.JsonResultListener;
import com.z.api.net.UploadListener;
import com.z.api.util.ApiClient;
import com.z.api.util.FormatUtils;
import com.z.api.util.JsonWrapper;
import com.z.api.storage.UserPreferences;
import com.z.api.database.Friends;
import com.z.api.pic.PicWallActivity;
import com.z.api.view.BaseDraweeView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every click listener the class registers, through setClickListeners and the action bar, points
 * back to onClick, which switches on the clicked view id.
 */
@Deprecated
public class CreateActivity extends BaseActivity2 implements View.OnClickListener {


   /**
    * Form views looked up by layout id through _ViewInject. Their text, visibility and text colour
    * also act as form state that the publish branch reads back.
    */
   @_ViewInject(R.id.aca_title) EditText titleInput;
   @_ViewInject(R.id.aca_content) EditText contentInput;
   @_ViewInject(R.id.aca_location) TextView locationText;
   @_ViewInject(R.id.aca_address) EditText addressInput;
   @_ViewInject(R.id.aca_st_choose) TextView startChooseText;
   @_ViewInject(R.id.aca_st_time) TextView startTimeText;
   @_ViewInject(R.id.aca_st_date) TextView startDateText;
   @_ViewInject(R.id.aca_ed_choose) TextView endChooseText;
   @_ViewInject(R.id.aca_ed_time) TextView endTimeText;
   @_ViewInject(R.id.aca_ed_date) TextView endDateText;
   @_ViewInject(R.id.aca_apply_end) TextView applyEndText;
   @_ViewInject(R.id.aca_host) EditText hostInput;
   @_ViewInject(R.id.aca_limit) EditText limitInput;
   @_ViewInject(R.id.aca_type) TextView typeText;
   @_ViewInject(R.id.aca_support) TextView supportText;
   @_ViewInject(R.id.aca_invite) TextView inviteText;
   @_ViewInject(R.id.aca_remind) TextView remindText;
   @_ViewInject(R.id.aca_switch_public) TextView publicSwitchText;
   @_ViewInject(R.id.aca_switch_private) TextView privateSwitchText;
   @_ViewInject(R.id.aca_pic) BaseDraweeView picView;
   @_ViewInject(R.id.timePicker) TimePicker timePicker;
   @_ViewInject(R.id.datePicker) DatePicker datePicker;
   @_ViewInject(R.id.aca_mobile) EditText mobileInput;
   @_ViewInject(R.id.aca_contact) EditText contactInput;
   @_ViewInject(R.id.aca_group) Switch groupSwitch;
   @_ViewInject(R.id.aca_team) Switch teamSwitch;
   @_ViewInject(R.id.aca_team_l) ViewGroup teamContainer;

   /**
    * Marker view of the team row tapped last. Its tag holds the JSON built by buildTeamTag and is
    * sent as team on publish. It stays null until a row is tapped.
    */
   View selectedTeamState;
   /**
    * Id of the row (start, end or signup deadline) that opened the date/time overlay. The ok case
    * uses it to decide which text to fill.
    */
   int pickerTargetId;

   /**
    * Reminder ids returned by RemindActivity or read from a template. Publishing refuses a null or
    * empty array.
    */
   long[] remindIds;
   /**
    * Invited user ids. Null means nobody was chosen, and the invite key is then left out of the
    * request.
    */
   String[] inviteUsers;
   /**
    * Cover photo URL, set only by fillForm from a template. It is sent as photo only when
    * non-null.
    */
   String photoUrl;
   /**
    * Id of the template loaded by fillForm, sent back as template_id.
    */
   String templateId;

   /**
    * Responses from the cover upload. Publishing treats null as no cover. It becomes non-null
    * after a successful upload or when a template is loaded.
    */
   JSONArray uploadResponses;

   /**
    * Pads single-digit values with a leading zero, so 7 gives "07" and 12 gives "12". This keeps
    * dates and times fixed-width for the yyyy-MM-dd HH:mm parser in onClick.
    */
   private String formatTwoDigits(int v) {
      return (v < 10) ? ("0" + v) : ("" + v);
   }

   /**
    * Fills the shared selection list with one 50dp row per option and shows its overlay. Tapping a
    * row copies the option into target, sets it to the filled grey and hides the overlay.
    */
   private void showOptionPicker(final TextView target, String... options) {
      findViewById(R.id.aca_select_rl).setVisibility(View.VISIBLE);
      LinearLayout select = (LinearLayout) findViewById(R.id.aca_select_picker);
      // Clears rows left from an earlier call, so lists for different fields never stack up.
      select.removeAllViews();
      for (int i = 0; i < options.length; i++) {
         final String option = options[i];
         TextView tv = new TextView(this);
         tv.setText(option);
         tv.setTextColor(Color.parseColor("#333333"));
         tv.setTextSize(16);
         tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (50 * MainApp.dpUnit)));
         tv.setGravity(Gravity.CENTER);
         select.addView(tv);
         tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               target.setText(option);
               target.setTextColor(Color.parseColor("#666666"));
               findViewById(R.id.aca_select_rl).setVisibility(View.GONE);
            }
         });
         // Dividers go only between rows. With the two support options, one line follows the first
         // row and none follows the second.
         if (i < options.length - 1) {
            View line = new View(this);
            line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
            line.setBackgroundColor(Color.parseColor("#FFE5E5E5"));
            line.setPadding((int) (15 * MainApp.dpUnit), 0, (int) (15 * MainApp.dpUnit), 0);
            select.addView(line);
         }
      }
   }

   /**
    * Text counts as empty only when it is null or has no characters, so whitespace alone passes.
    */
   private boolean isEmptyEditText(EditText et) {
      return (et.getText() == null || "".equals(et.getText().toString()));
   }

   /**
    * Besides null and empty text, the literal "请选择" also counts as empty, so a row still showing
    * that text fails validation.
    */
   private boolean isEmptyTextView(TextView tv) {
      return (tv.getText() == null || "".equals(tv.getText().toString()) || "请选择".equals(tv.getText().toString()));
   }

   /**
    * Writes HH:mm; for example, hour 9 and minute 5 give "09:05".
    */
   void setTimeText(TextView target, int hour, int minute) {
      String time = formatTwoDigits(hour) + ":" + formatTwoDigits(minute);
      target.setText(time);
   }

   void setDateText(TextView target, int year, int month, int day) {
      // The month comes zero-based from DatePicker and Date.getMonth, so it is raised by one.
      // Month 0 and day 3 give "-01-03" after the year.
      month++;
      String date = year + "-" + formatTwoDigits(month) + "-" + formatTwoDigits(day) + "";
      target.setText(date);
   }

   void setDateTimeText(TextView target, int year, int month, int day, int hour, int minute) {
      // Applies the same zero-based shift. The combined text matches the yyyy-MM-dd HH:mm pattern
      // that publishing parses back.
      month++;
      String dateTime = year + "-" + formatTwoDigits(month) + "-" + formatTwoDigits(day) + " " + formatTwoDigits(hour) + ":" + formatTwoDigits(minute);
      target.setText(dateTime);
   }

   /**
    * Posts the built parameters and shows a waiting dialog until the JSON result arrives.
    */
   void submitActivity(JsonWrapper param) {
      final WaitingDialog waitingDialog = new WaitingDialog(this);
      HttpTask task = new HttpTask(ApiClient.getUrl("createActivity"));
      task.setParams(param);
      task.setListener(new JsonResultListener() {
         @Override
         public void onJsonResult(JSONObject json, boolean success) throws JSONException {
            // The dialog is closed on both success and failure. Nothing else happens when success
            // is false.
            waitingDialog.cancel();
            if (success) {
               showMessage("活动创建成功");
               // The screen is closed before the optional group photo update below; that update
               // only uses the group id and photos from the response.
               finish();
                  /* 更新群聊头像 */
               if (json.has("update")) {
                  if (json.getBoolean("update")) {
                     final String groupId = json.getString("groupid");
                     final JSONArray photos = json.getJSONArray("photos");
                     // When the response carries update true, storage permission is requested
                     // first. The group photo is then rebuilt on a new thread, so the work stays
                     // off the UI thread.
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
            }
         }
      });
      // The task is started before the dialog is shown; the listener cancels this same dialog
      // instance.
      task.execute2();
      waitingDialog.show();
   }

   /**
    * 填写表单
    */
   protected void fillForm(JSONObject json) {
      // A missing or mistyped key throws and ends the fill at that point. Fields set before it
      // keep their new values, and the error is only printed.
      try {
         titleInput.setText(json.getString("title"));
         contentInput.setText(json.getString("intr"));
         picView.setImageURI(json.getString("photo"));
         // An empty array marks the cover as present, so the null check on publish passes and the
         // template's photo URL is sent as photo.
         uploadResponses = new JSONArray();
         photoUrl = json.getString("photo");
         locationText.setTextColor(Color.parseColor("#666666"));
         locationText.setText(json.getString("location"));
         addressInput.setText(json.getString("address"));
         // Timestamps are epoch milliseconds. getYear counts from 1900 and getMonth is zero-based,
         // which is what setDateText expects.
         Date d = new Date(json.getLong("time_begin"));
         // Hiding the choose prompt and showing the date and time rows is what lets publishing
         // read these values; publishing skips them while the prompt is visible.
         startChooseText.setVisibility(View.INVISIBLE);
         ((View) startDateText.getParent()).setVisibility(View.VISIBLE);
         ((View) startTimeText.getParent()).setVisibility(View.VISIBLE);
         setDateText(startDateText, d.getYear() + 1900, d.getMonth(), d.getDate());
         setTimeText(startTimeText, d.getHours(), d.getMinutes());
         d = new Date(json.getLong("time_end"));
         endChooseText.setVisibility(View.INVISIBLE);
         ((View) endDateText.getParent()).setVisibility(View.VISIBLE);
         ((View) endTimeText.getParent()).setVisibility(View.VISIBLE);
         setDateText(endDateText, d.getYear() + 1900, d.getMonth(), d.getDate());
         setTimeText(endTimeText, d.getHours(), d.getMinutes());
         d = new Date(json.getLong("time_apply"));
         applyEndText.setTextColor(Color.parseColor("#666666"));
         setDateTimeText(applyEndText, d.getYear() + 1900, d.getMonth(), d.getDate(), d.getHours(), d.getMinutes());
         hostInput.setText(json.getString("organizer"));
         // A limit of zero or less leaves the field empty, so publishing will ask for a count
         // again.
         if (json.getInt("limit_num") > 0) {
            limitInput.setText(json.getString("limit_num"));
         }
         typeText.setText(json.getString("type"));
         typeText.setTextColor(Color.parseColor("#666666"));
         supportText.setTextColor(Color.parseColor("#666666"));
         // The yes/no text set here is what publishing maps back to the boolean need_support.
         if (json.getBoolean("need_support")) {
            supportText.setText("是");
         } else {
            supportText.setText("否");
         }
         JSONArray invitedUsers = json.getJSONArray("invite");
         // An empty invite list leaves inviteUsers and its label unchanged.
         if (invitedUsers.length() > 0) {
            inviteText.setTextColor(Color.parseColor("#666666"));
            inviteText.setText("已邀请" + invitedUsers.length() + "人");
            inviteUsers = new String[invitedUsers.length()];
            for (int i = 0; i < invitedUsers.length(); i++) {
               inviteUsers[i] = invitedUsers.getString(i);
            }
         }
         mobileInput.setText(json.getString("mobile"));
         contactInput.setText(json.getString("contact"));
         // Reuses the switch branches of onClick to restyle both texts, because privacy is later
         // read from the private text's colour.
         if (json.getBoolean("privacy")) {
            onClick(privateSwitchText);
         } else {
            onClick(publicSwitchText);
         }
         groupSwitch.setChecked(json.getBoolean("is_group"));
         JSONArray remindList = json.getJSONArray("remind");
         remindText.setTextColor(Color.parseColor("#666666"));
         // A count is shown even for a single reminder. onActivityResult, by contrast, shows the
         // reminder's own label in that case.
         remindText.setText("已选择" + remindList.length() + "种提醒");
         remindIds = new long[remindList.length()];
         for (int i = 0; i < remindList.length(); i++) {
            remindIds[i] = remindList.getLong(i);
         }
         // Kept so that publishing can send template_id.
         templateId = json.getString("id");
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   @Override
   protected void initViews() {
      getActionBarController().setTitleContent("发布活动");
      getActionBarController().setRightContent(Integer.valueOf(R.mipmap.create_ac_publish));
      getActionBarController().setRight2Icon(R.mipmap.create_ac_temp);
      getActionBarController().setRightVisible(true);
      // Both action bar buttons route to onClick, where the actionBarRightRl01 and
      // actionBarRightRl02 cases handle publishing and the template list.
      getActionBarController().setRight01ClickListener(this);
      getActionBarController().setRight02ClickListener(this);
      getActionBarController().setRightIconSize(MainApp.toPx(56), MainApp.toPx(25));
      getActionBarController().setRight2IconSize(MainApp.toPx(56), MainApp.toPx(25));

      // Registers the rows, overlays and guide views that onClick handles. A view left out of this
      // list gets no click handling.
      setClickListeners(this, R.id.aca_st_l, R.id.aca_ed_l, R.id.aca_location_l, R.id.picker_date_time, R.id.ok, R.id.aca_select_rl, R.id.aca_type_l, R.id.aca_support_l
            , R.id.aca_remind_l, R.id.aca_pic_l, R.id.aca_invite_l, R.id.aca_apply_end_l, R.id.aca_switch_public, R.id.aca_switch_private
            , R.id.ac_guide_view_00, R.id.ac_guide_view_01);
      // 24-hour mode keeps getCurrentHour in 0..23, which fits the HH field parsed on publish.
      timePicker.setIs24HourView(true);
      // The first guide layer appears only once: the flag is written as soon as the layer is
      // shown, not when the user dismisses it.
      final UserPreferences prefs = new UserPreferences("guide", false);
      if (prefs.getPrefs().getBoolean("is_temp_guide", false) == false) {
         findViewById(R.id.ac_guide_view_00).setVisibility(View.VISIBLE);
         prefs.edit().putBoolean("is_temp_guide", true).apply();
      }
      // Builds the optional team section last, after the click wiring above.
      loadTeamList();
   }

   @Override
   protected int getLayoutId() {
      return R.layout.activity_create_ac;
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // Results other than RESULT_OK are ignored, so earlier selections stay in place.
      if (resultCode == RESULT_OK) {
         // Request 1001 returns reminders: the ids in remind and their labels in rs.
         if (requestCode == 1001) {
            remindIds = data.getLongArrayExtra("remind");
            String[] rs = data.getStringArrayExtra("rs");
            remindText.setTextColor(Color.parseColor("#666666"));
            // More than one reminder shows a count; otherwise the first label is shown.
            if (remindIds.length > 1) {
               remindText.setText("已选择" + remindIds.length + "种提醒");
            } else {
               remindText.setText(rs[0]);
            }
         } else if (requestCode == 1002) {
            String picUri = "file://" + data.getStringExtra("uri");
            picView.setImageURI(picUri);
            ImageUploader uploader = new ImageUploader(null);
            uploader.setFilePath(data.getStringExtra("uri"));
            uploader.setNotifyServer(false);
            uploader.setUploadListener(new UploadListener() {
               @Override
               public void onUploadProgress(String uri, double percent, int id, int count) {
               }

               @Override
               public void onItemUploaded(String uri, ResponseInfo info, JSONObject response, int id, int count) {
               }

               @Override
               public void onAllUploaded(boolean isSuccess, JSONArray responses) {
                  // uploadResponses changes only when onAllUploaded reports success. Until then
                  // publishing keeps the previous value, which may be null and block it.
                  if (isSuccess) {
                     uploadResponses = responses;
                  }
               }
            });
            uploader.start();
         } else if (requestCode == 1003) {
            // A null extra is shown as zero invitees, and inviteUsers stays null, so no invite key
            // is sent.
            inviteUsers = data.getStringArrayExtra("invite");
            inviteText.setTextColor(Color.parseColor("#666666"));
            if (inviteUsers != null) {
               inviteText.setText("已邀请" + inviteUsers.length + "人");
            } else {
               inviteText.setText("已邀请0人");
            }
         } else if (requestCode == 1004) {
            locationText.setTextColor(Color.parseColor("#666666"));
            locationText.setText(data.getStringExtra("data"));
         } else if (requestCode == 2001) {
            try {
               fillForm(new JSONObject(data.getStringExtra("data")));
            } catch (JSONException e) {
               e.printStackTrace();
            }
         }
      }
   }

   @Override
   public void onClick(View view) {
      // Every registered click arrives here and is told apart by view id.
      switch (view.getId()) {
         case R.id.actionBarRightRl02:
            startActivityForResult(new Intent(this, TempListActivity.class), 2001);
            break;
         // Publish: fields are checked in a fixed order. The first failure shows its message and
         // returns, so no request is sent.
         case R.id.actionBarRightRl01:
            JsonWrapper param = new JsonWrapper();
            if (isEmptyEditText(titleInput)) {
               showMessage("请输入活动主题");
               return;
            } else {
               param.put("title", titleInput.getText().toString());
            }
            if (isEmptyEditText(contentInput)) {
               showMessage("请输入活动内容");
               return;
            } else {
               param.put("intr", contentInput.getText().toString());
            }
            if (isEmptyTextView(locationText)) {
               showMessage("请选择所在地区");
               return;
            } else {
               param.put("location", locationText.getText().toString());
            }
            if (isEmptyEditText(addressInput)) {
               showMessage("请输入详细地址");
               return;
            } else {
               param.put("address", addressInput.getText().toString());
            }
            // The pattern matches the strings built by setDateText, setTimeText and
            // setDateTimeText, and parsing uses the device's default time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

            long startTimeMills, endTimeMills;

            // Start is read only after the picker or a template has hidden the choose prompt;
            // otherwise the user is asked to pick a start time.
            if (startChooseText.getVisibility() != View.VISIBLE && !isEmptyTextView(startDateText) && !isEmptyTextView(startTimeText)) {
               try {
                  Date d = sdf.parse(startDateText.getText() + " " + startTimeText.getText());
                  param.put("time_begin", d.getTime());
                  startTimeMills = d.getTime();
               } catch (ParseException e) {
                  e.printStackTrace();
                  showMessage("时间错误");
                  return;
               }
            } else {
               showMessage("请选择开始时间");
               return;
            }
            if (endChooseText.getVisibility() != View.VISIBLE && !isEmptyTextView(endDateText) && !isEmptyTextView(endTimeText)) {
               try {
                  Date d = sdf.parse(endDateText.getText() + " " + endTimeText.getText());
                  param.put("time_end", d.getTime());
                  endTimeMills = d.getTime();
               } catch (ParseException e) {
                  e.printStackTrace();
                  showMessage("时间错误");
                  return;
               }
            } else {
               showMessage("请选择结束时间");
               return;
            }
            // Equal times are rejected too: a start and an end both at 09:00 on the same day fail
            // this check.
            if (startTimeMills >= endTimeMills) {
               showMessage("活动开始时间不能大于活动结束时间");
               return;
            }
            // The signup deadline is parsed but never compared with the start or end time.
            if (isEmptyTextView(applyEndText)) {
               showMessage("请选择报名截止时间");
               return;
            } else {
               try {
                  param.put("time_apply", sdf.parse(applyEndText.getText().toString()).getTime());
               } catch (ParseException e) {
                  e.printStackTrace();
                  showMessage("时间错误");
                  return;
               }
            }
            if (isEmptyEditText(hostInput)) {
               showMessage("请输入活动主办方");
               return;
            } else {
               param.put("organizer", hostInput.getText().toString());
            }
            if (isEmptyEditText(limitInput)) {
               showMessage("请输入活动人数");
               return;
            } else if (!FormatUtils.isInteger(limitInput.getText().toString())) {
               showMessage("活动人数必须为整数");
               return;
            } else if (FormatUtils.isInteger(limitInput.getText().toString())) {
               param.put("limit_num", Integer.valueOf(limitInput.getText().toString()));
            }
            if (isEmptyTextView(typeText)) {
               showMessage("请选择活动分类");
               return;
            } else {
               param.put("type", typeText.getText().toString());
            }
            if (isEmptyTextView(supportText)) {
               showMessage("请选择是否需要会务支持");
               return;
            } else {
               // Sent as a boolean that is true only when the text equals "是".
               param.put("need_support", "是".equals(supportText.getText().toString()));
            }
            if (isEmptyEditText(contactInput)) {
               showMessage("请输入联系人");
               return;
            } else {
               param.put("contact", contactInput.getText().toString());
            }
            // The number must be filled and also pass FormatUtils.isMobile.
            if (isEmptyEditText(mobileInput) || !FormatUtils.isMobile(mobileInput.getText())) {
               showMessage("请输入联系电话");
               return;
            } else {
               param.put("mobile", mobileInput.getText().toString());
            }
            // At least one reminder is required, whether it came from RemindActivity or from a
            // template.
            if (remindIds == null || remindIds.length < 1) {
               showMessage("请选择提醒时间");
               return;
            } else {
               param.put("remind", remindIds);
            }
            // A cover counts as chosen once an upload has succeeded or a template was loaded.
            // photo is added only in the template case, since only fillForm sets photoUrl.
            if (uploadResponses == null) {
               showMessage("请选择活动封面");
               return;
            } else {
                  /* 活动封面内容 */
               param.put("response", uploadResponses);
               if (photoUrl != null) {
                  param.put("photo", photoUrl);
               }
            }
            // The group switch is sent as is, without any check.
            param.put("is_group", groupSwitch.isChecked());
            // 私密按钮文字为白色即为已选中
            param.put("privacy", privateSwitchText.getCurrentTextColor() == Color.parseColor("#ffffff"));
            if (inviteUsers != null) {
               param.put("invite", inviteUsers);
            }
            if (templateId != null) {
               param.put("template_id", templateId);
            }
            // Team data is sent only when a row was tapped and the team switch is on. The value is
            // the JSONObject tag from buildTeamTag.
            if (selectedTeamState != null && teamSwitch.isChecked()) {
               param.put("is_team", true);
               param.put("team", selectedTeamState.getTag());
            }
            // On the first publish a notice dialog appears. The flag is saved and the request sent
            // only inside its OK listener, so this path submits nothing until OK is tapped.
            UserPreferences guidePrefs = new UserPreferences("guide", false);
            if (guidePrefs.getPrefs().getBoolean("is_publish", false) == false) {
               final MessageDialog dialog = new MessageDialog(this);
               dialog.setContentText("您发布的活动需管理员后台设置展示到首页");
               // Final copies let the anonymous listener capture the built parameters and the
               // preferences.
               final JsonWrapper finalParam = param;
               final UserPreferences finalGuidePrefs = guidePrefs;
               dialog.setOkClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                     dialog.cancel();
                     finalGuidePrefs.edit().putBoolean("is_publish", true).apply();
                     submitActivity(finalParam);
                  }
               });
               dialog.show();
            } else {
               submitActivity(param);
            }
            break;
         case R.id.aca_support_l:
            // The two options here are the same texts that publishing turns into need_support.
            showOptionPicker(supportText, "是", "否");
            break;
         case R.id.aca_type_l:
            // Types come from stored preferences, with a built-in list as the fallback.
            showOptionPicker(typeText, loadActivityTypes());
            break;
         // The three time rows share one date/time overlay. The clicked id is remembered so the ok
         // case knows which row to fill.
         case R.id.aca_ed_l:
         case R.id.aca_st_l:
         case R.id.aca_apply_end_l:
            pickerTargetId = view.getId();
            findViewById(R.id.picker_date_time).setVisibility(View.VISIBLE);
            break;
         case R.id.aca_remind_l:
            Intent remindIntent = new Intent(this, RemindActivity.class);
            // Current reminders, when there are any, are passed along to the reminder screen.
            if (remindIds != null) {
               remindIntent.putExtra("remind", remindIds);
            }
            startActivityForResult(remindIntent, 1001);
            break;
         case R.id.aca_pic_l:
            // The picture wall opens only once storage permission is granted, in the proceed
            // callback.
            requestStorage(new PermissionActivity.PermissionRequest() {
               @Override
               public void proceed() {
                  Intent picIntent = new Intent(getContext(), PicWallActivity.class);
                  startActivityForResult(picIntent, 1002);
               }
            });
            break;
         // Tapping the overlay itself closes it without applying the picker values.
         case R.id.picker_date_time:
            findViewById(R.id.picker_date_time).setVisibility(View.GONE);
            break;
         case R.id.ok:
            // Start and end each get separate date and time texts, while the signup deadline gets
            // one combined text.
            if (pickerTargetId == R.id.aca_st_l) {
               // On first use the choose prompt is swapped for the date and time rows, which
               // publishing checks before reading them.
               if (startChooseText.getVisibility() == View.VISIBLE) {
                  startChooseText.setVisibility(View.INVISIBLE);
                  ((View) startDateText.getParent()).setVisibility(View.VISIBLE);
                  ((View) startTimeText.getParent()).setVisibility(View.VISIBLE);
               }
               setDateText(startDateText, datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
               setTimeText(startTimeText, timePicker.getCurrentHour(), timePicker.getCurrentMinute());
            } else if (pickerTargetId == R.id.aca_ed_l) {
               if (endChooseText.getVisibility() == View.VISIBLE) {
                  endChooseText.setVisibility(View.INVISIBLE);
                  ((View) endDateText.getParent()).setVisibility(View.VISIBLE);
                  ((View) endTimeText.getParent()).setVisibility(View.VISIBLE);
               }
               setDateText(endDateText, datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
               setTimeText(endTimeText, timePicker.getCurrentHour(), timePicker.getCurrentMinute());
            } else if (pickerTargetId == R.id.aca_apply_end_l) {
               applyEndText.setTextColor(Color.parseColor("#666666"));
               setDateTimeText(applyEndText, datePicker.getYear(), datePicker.getMonth(),
                     datePicker.getDayOfMonth(), timePicker.getCurrentHour(), timePicker.getCurrentMinute());
            }
            // The overlay closes after applying, and the picker keeps its last values for the next
            // row that opens it.
            findViewById(R.id.picker_date_time).setVisibility(View.GONE);
            break;
         case R.id.aca_select_rl:
            findViewById(R.id.aca_select_rl).setVisibility(View.GONE);
            break;
         case R.id.aca_invite_l:
            Intent inviteIntent = new Intent(this, InviteActivity.class);
            if (inviteUsers != null) {
               inviteIntent.putExtra("invite", inviteUsers);
            }
            startActivityForResult(inviteIntent, 1003);
            break;
         // The selected side gets white text. Publishing derives privacy from the private text
         // being white, so these colours carry state.
         case R.id.aca_switch_public:
            publicSwitchText.setTextColor(Color.parseColor("#ffffff"));
            publicSwitchText.setBackgroundResource(R.drawable.switch_left_on);
            privateSwitchText.setTextColor(Color.parseColor("#00A7E5"));
            privateSwitchText.setBackgroundResource(R.drawable.switch_right_off);
            break;
         case R.id.aca_switch_private:
            privateSwitchText.setTextColor(Color.parseColor("#ffffff"));
            privateSwitchText.setBackgroundResource(R.drawable.switch_right_on);
            publicSwitchText.setTextColor(Color.parseColor("#00A7E5"));
            publicSwitchText.setBackgroundResource(R.drawable.switch_left_off);
            break;
         case R.id.aca_location_l:
            startActivityForResult(new Intent(this, LocationActivity.class), 1004);
            break;
         // The guide layers are chained: dismissing the first reveals the second.
         case R.id.ac_guide_view_00:
            findViewById(R.id.ac_guide_view_01).setVisibility(View.VISIBLE);
            view.setVisibility(View.GONE);
            break;
         case R.id.ac_guide_view_01:
            view.setVisibility(View.GONE);
            break;
      }
   }

   /**
    * Reads stored activity types as a JSON array of objects with a name. If reading or parsing
    * fails at any entry, the whole list is replaced by the built-in types.
    */
   private String[] loadActivityTypes() {
      UserPreferences prefs = new UserPreferences("activity");
      String json = prefs.getPrefs().getString("types", "");
      String[] types;
      try {
         JSONArray ja = new JSONArray(json);
         types = new String[ja.length()];
         for (int i = 0; i < ja.length(); i++) {
            JSONObject jo = ja.getJSONObject(i);
            types[i] = jo.getString("name");
         }
      } catch (Exception ex) {
         ex.printStackTrace();
         types = new String[]{"培训班", "小讲课", "研讨会", "论坛", "专题聚会", "学术年会", "科会", "沙龙"};
      }
      return types;
   }

   /**
    * 加入工作站、学术委员会、医生集团
    */
   private void loadTeamList() {
      // The team section is hidden on EditActivity instances and when Friends.getMyCount() is zero
      // or less.
      if (this instanceof EditActivity || Friends.getMyCount() <= 0) {
         findViewById(R.id.aca_team_l_l).setVisibility(View.GONE);
      } else {
         findViewById(R.id.aca_team_l_l).setVisibility(View.VISIBLE);
         JSONArray stations = Friends.getStudioArray();
         // Stations, committees and groups are added in that order. Only entries with is_pass true
         // get a row, and a malformed entry is skipped by its own catch.
         for (int i = 0; stations != null && i < stations.length(); i++) {
            try {
               JSONObject station = stations.getJSONObject(i);
               if (station.getBoolean("is_pass")) {
                  View view = inflateView(R.layout.item_ac_create_team);
                  ((TextView) view.findViewById(R.id.isc_name)).setText(station.getString("group_name"));
                  // The tag sits on the marker view, which is what selectedTeamState holds and
                  // what publishing reads.
                  view.findViewById(R.id.isc_state).setTag(buildTeamTag(station));
                  view.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View v) {
                        // Single choice: this row's marker is shown, the previous one is hidden,
                        // then this one is remembered.
                        View stateView = v.findViewById(R.id.isc_state);
                        stateView.setVisibility(View.VISIBLE);
                        if (selectedTeamState != null) {
                           selectedTeamState.setVisibility(View.INVISIBLE);
                        }
                        selectedTeamState = stateView;
                     }
                  });
                  teamContainer.addView(view);
               }
            } catch (Exception ex) {
               ex.printStackTrace();
            }
         }
         JSONArray committees = Friends.getCommitteeArray();
         // Committees use the same row layout, tag and single-choice listener as the stations
         // above.
         for (int i = 0; committees != null && i < committees.length(); i++) {
            try {
               JSONObject committee = committees.getJSONObject(i);
               if (committee.getBoolean("is_pass")) {
                  View view = inflateView(R.layout.item_ac_create_team);
                  ((TextView) view.findViewById(R.id.isc_name)).setText(committee.getString("group_name"));
                  view.findViewById(R.id.isc_state).setTag(buildTeamTag(committee));
                  view.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View v) {
                        View stateView = v.findViewById(R.id.isc_state);
                        stateView.setVisibility(View.VISIBLE);
                        if (selectedTeamState != null) {
                           selectedTeamState.setVisibility(View.INVISIBLE);
                        }
                        selectedTeamState = stateView;
                     }
                  });
                  teamContainer.addView(view);
               }
            } catch (Exception ex) {
               ex.printStackTrace();
            }
         }
         JSONArray groups = Friends.getGroupArray();
         // Groups follow the same pattern, sharing selectedTeamState, so one choice spans all
         // three lists.
         for (int i = 0; groups != null && i < groups.length(); i++) {
            try {
               JSONObject group = groups.getJSONObject(i);
               if (group.getBoolean("is_pass")) {
                  View view = inflateView(R.layout.item_ac_create_team);
                  ((TextView) view.findViewById(R.id.isc_name)).setText(group.getString("group_name"));
                  view.findViewById(R.id.isc_state).setTag(buildTeamTag(group));
                  view.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View v) {
                        View stateView = v.findViewById(R.id.isc_state);
                        stateView.setVisibility(View.VISIBLE);
                        if (selectedTeamState != null) {
                           selectedTeamState.setVisibility(View.INVISIBLE);
                        }
                        selectedTeamState = stateView;
                     }
                  });
                  teamContainer.addView(view);
               }
            } catch (Exception ex) {
               ex.printStackTrace();
            }
         }
         // The switch shows or hides the whole team list.
         teamSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
               if (isChecked) {
                  teamContainer.setVisibility(View.VISIBLE);
               } else {
                  teamContainer.setVisibility(View.GONE);
               }
            }
         });
         // Checked after the listener is attached, so a change to checked runs the listener and
         // shows the list.
         teamSwitch.setChecked(true);
      }
   }

   /**
    * Builds a team tag from the entry's id plus a type taken from the ending of group_name. A name
    * with none of the three endings yields a tag with only the id.
    */
   private JSONObject buildTeamTag(JSONObject stationGroup) throws JSONException {
      JSONObject tag = new JSONObject();
      // getString throws for a missing id, and the caller's catch then skips that row.
      tag.put("id", stationGroup.getString("id"));
      String name = stationGroup.getString("group_name");
      if (name.endsWith("工作站")) {
         tag.put("type", "工作站");
      } else if (name.endsWith("学术委员会")) {
         tag.put("type", "学术委员会");
      } else if (name.endsWith("医生集团")) {
         tag.put("type", "医生集团");
      }
      return tag;
   }
}
