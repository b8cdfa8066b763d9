/*
 * Edits a person's record: loadRecord fills the layout from the JSON string passed as the "data"
 * extra, the list sections grow by adding EditText rows or award views, and saveRecord reads every
 * row back into one JsonWrapper. Each award view holds up to two pictures. A picture picked on the
 * device is tagged "file" and queued for upload, while one loaded from the record is tagged "http"
 * and sent as it is. When there are local pictures, uploadPicturesAndSubmit uploads them and
 * attaches the results before submitRecord posts to "updateRecord". On success an "updateRecord"
 * broadcast goes out and the screen closes.
 */
package com.dw.yzh.t_04_mine.info;

import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qiniu.android.http.ResponseInfo;
import com.dw.yzh.R;
import com.app.api._ViewInject;
import com.app.api.BaseActivity2;
import com.app.api.PermissionActivity;
import com.z.api.dialog.WaitingDialog;
import com.z.api.net.HttpTask;
import com.z.api.net.JsonResultListener;
import com.z.api.net.MultiImageUploader;
import com.z.api.net.UploadListener;
import com.z.api.util.ApiClient;
import com.z.api.util.BroadcastActions;
import com.z.api.util.JsonWrapper;
import com.z.api.database.User;
import com.z.api.pic.PicWallActivity;
import com.z.api.view.BaseDraweeView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 编辑个人履历
 */
public class RecordEditActivity extends BaseActivity2 implements View.OnClickListener {

    /**
     * One picker is shared by every award view, so its value goes into the time row of whichever
     * award was tapped last.
     */
    @_ViewInject(R.id.datePicker)
    private DatePicker datePicker;

    /**
     * This is the photo slot that receives the next picture chosen in PicWallActivity. It is set
     * when a slot is tapped and read in onActivityResult, so only one pick can be pending at a
     * time.
     */
    private BaseDraweeView pendingPhotoView;

    /**
     * Builds one entry row for the list sections, where lines sets its visible height; -1 and -2
     * are MATCH_PARENT width and WRAP_CONTENT height.
     */
    private EditText createEditText(int lines) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
        params.bottomMargin = 5;
        EditText editText = new EditText(RecordEditActivity.this);
        editText.setTextColor(Color.parseColor("#FF333333"));
        editText.setTextSize(16F);
        editText.setLines(lines);
        editText.setPadding(15, 15, 15, 15);
        editText.setLayoutParams(params);
        editText.setBackgroundColor(Color.parseColor("#FFECEDF1"));
        editText.setGravity(Gravity.TOP);
        return editText;
    }

    /**
     * The screen closes only when the request succeeds. On failure the dialog is cancelled but the
     * screen stays open with the user's edits, so saving can be tried again.
     */
    private void submitRecord(JsonWrapper params, final WaitingDialog waitingDialog) {
        HttpTask task = new HttpTask(ApiClient.getUrl("updateRecord"));
        task.setParams(params);
        task.setListener(new JsonResultListener() {
            @Override
            public void onJsonResult(JSONObject jsonObject, boolean success) {
                waitingDialog.cancel();
                if (success) {
                    Intent intent = new Intent(BroadcastActions.getAction("updateRecord"));
                    sendBroadcast(intent);
                    finish();
                }
            }
        });
        task.execute2();
    }

    /**
     * A missing key gives empty text or an empty list, except "job", which falls back to the
     * current user's auth type. Each list container is cleared before it is filled, so calling
     * this again does not duplicate rows. A parse error stops filling at that point and is caught,
     * which leaves the later sections as the layout had them. This happens with a string that is
     * not a JSON object, or an award without "time", "name" or "photos".
     */
    private void loadRecord(String recordJsonStr) {
        try {
            JSONObject recordJson = new JSONObject(recordJsonStr);
            ((EditText) findViewById(R.id.aie_xl)).setText(recordJson.has("xl") ? recordJson.getString("xl") : "");
            ((EditText) findViewById(R.id.aie_zc)).setText(recordJson.has("job") ? recordJson.getString("job") : User.getCurrentUser().getAuthType());
            // The string-array sections ("xshshrz", "lw", "kt", "zl") each become one two-line
            // EditText per element, the same rows the add buttons create.
            JSONArray xsrz = recordJson.has("xshshrz") ? recordJson.getJSONArray("xshshrz") : new JSONArray();
            LinearLayout xsrzLayout = (LinearLayout) findViewById(R.id.aie_xsrz_l);
            xsrzLayout.removeAllViews();
            if (xsrz.length() > 0) {
                for (int i = 0; i < xsrz.length(); i++) {
                    EditText xsrzEditText = createEditText(2);
                    xsrzEditText.setText(xsrz.getString(i));
                    xsrzLayout.addView(xsrzEditText);
                }
            }
            ((TextView) findViewById(R.id.aie_zysc)).setText(recordJson.has("zysc") ? recordJson.getString("zysc") : "");
            ((TextView) findViewById(R.id.aie_zyjl)).setText(recordJson.has("zyjl") ? recordJson.getString("zyjl") : "");
            JSONArray lw = recordJson.has("lw") ? recordJson.getJSONArray("lw") : new JSONArray();
            LinearLayout lwLayout = (LinearLayout) findViewById(R.id.aie_lw_l);
            lwLayout.removeAllViews();
            if (lw.length() > 0) {
                for (int i = 0; i < lw.length(); i++) {
                    EditText lwEditText = createEditText(2);
                    lwEditText.setText(lw.getString(i));
                    lwLayout.addView(lwEditText);
                }
            }
            JSONArray kt = recordJson.has("kt") ? recordJson.getJSONArray("kt") : new JSONArray();
            LinearLayout ktLayout = (LinearLayout) findViewById(R.id.aie_kt_l);
            ktLayout.removeAllViews();
            if (kt.length() > 0) {
                for (int i = 0; i < kt.length(); i++) {
                    EditText ktEditText = createEditText(2);
                    ktEditText.setText(kt.getString(i));
                    ktLayout.addView(ktEditText);
                }
            }
            // Award entries are objects with "time", "name" and "photos", unlike the other list
            // sections, which are arrays of strings.
            JSONArray jx = recordJson.has("j_xiang") ? recordJson.getJSONArray("j_xiang") : new JSONArray();
            LinearLayout jxLayout = (LinearLayout) findViewById(R.id.aie_jx_l);
            jxLayout.removeAllViews();
            if (jx.length() > 0) {
                for (int i = 0; i < jx.length(); i++) {
                    JSONObject jxJson = jx.getJSONObject(i);
                    View awardView = createAwardView();
                    ((TextView) awardView.findViewById(R.id.vjc_time)).setText(jxJson.getString("time"));
                    ((TextView) awardView.findViewById(R.id.vjc_content)).setText(jxJson.getString("name"));
                    // Only the first two photos are shown, because an award view has two slots.
                    // Tagging them "http" marks them as already remote, so saveRecord lists them
                    // under "photos" instead of uploading them again.
                    JSONArray photos = jxJson.getJSONArray("photos");
                    if (photos.length() >= 1) {
                        ((BaseDraweeView) awardView.findViewById(R.id.vjc_upload_01)).setImageURI(photos.getString(0));
                        ((BaseDraweeView) awardView.findViewById(R.id.vjc_upload_01)).setUriInfo("http", photos.getString(0));
                    }
                    if (photos.length() >= 2) {
                        ((BaseDraweeView) awardView.findViewById(R.id.vjc_upload_02)).setImageURI(photos.getString(1));
                        ((BaseDraweeView) awardView.findViewById(R.id.vjc_upload_02)).setUriInfo("http", photos.getString(1));
                    }
                    jxLayout.addView(awardView);
                }
            }
            JSONArray zl = recordJson.has("zl") ? recordJson.getJSONArray("zl") : new JSONArray();
            LinearLayout zlLayout = (LinearLayout) findViewById(R.id.aie_zl_l);
            zlLayout.removeAllViews();
            if (zl.length() > 0) {
                for (int i = 0; i < zl.length(); i++) {
                    EditText zlEditText = createEditText(2);
                    zlEditText.setText(zl.getString(i));
                    zlLayout.addView(zlEditText);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uploads the local picture paths, and once all are done attaches each award's uploaded
     * results before submitting. The paths array is final so the per-item callback can look up
     * each source path by index.
     */
    private void uploadPicturesAndSubmit(ArrayList<String> uriList, final WaitingDialog waitingDialog, final JsonWrapper uploadJson) {
        final String[] files = new String[uriList.size()];
        uriList.toArray(files);
        MultiImageUploader uploader = new MultiImageUploader(null);
        uploader.setFiles(files);
        uploader.setNotifyServer(false);
        uploader.setUploadListener(new UploadListener() {
            @Override
            public void onUploadProgress(String ac, double progress, int index, int total) {

            }

            @Override
            public void onItemUploaded(String ac, ResponseInfo fileInfo, JSONObject imgJson, int index, int total) {
                try {
                    // Tagging each returned item with its local path lets onAllUploaded match
                    // results back to awards by "uri". For example, with files ["p1","p2"] the
                    // item at index 1 gets "uri" "p2".
                    if (imgJson != null) {
                        imgJson.put("uri", files[index]);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAllUploaded(boolean success, JSONArray uploadedFiles) {
                if (success) {
                    try {
                        // Each award's "uris" holds both its local and remote paths, comma-joined.
                        // Only local paths can match an uploaded item's "uri", so "response" gets
                        // the uploaded entries in slot order while remote ones stay only in
                        // "photos". For example, uris "p1,u" with p1 uploaded gives a response of
                        // [item for p1].
                        JSONArray jx = uploadJson.getJson().getJSONArray("j_xiang");
                        for (int i = 0; i < jx.length(); i++) {
                            JSONObject jxJson = jx.getJSONObject(i);
                            String[] uris = jxJson.getString("uris").split(",");
                            JSONArray resJson = new JSONArray();
                            for (String uri : uris) {
                                for (int j = 0; j < uploadedFiles.length(); j++) {
                                    if (uri.equals(uploadedFiles.getJSONObject(j).getString("uri"))) {
                                        resJson.put(uploadedFiles.getJSONObject(j));
                                        // If two slots hold the same path, the first matching
                                        // uploaded item is used for both.
                                        break;
                                    }
                                }
                            }
                            jxJson.put("response", resJson);
                        }
                        submitRecord(uploadJson, waitingDialog);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A failed upload or an exception here cancels the dialog without
                        // submitting, leaving the screen open with its edits.
                        waitingDialog.cancel();
                    }
                } else {
                    waitingDialog.cancel();
                }
            }
        });
        uploader.start();
    }

    /**
     * Zero-pads to two digits for the date text: 7 gives "07" and 12 gives "12".
     */
    private String padTwoDigits(int number) {
        return number < 10 ? "0" + number : "" + number;
    }

    private View createAwardView() {
        final View awardView = inflateView(R.layout.view_jx_create);
        awardView.findViewById(R.id.vjc_time_l).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v1) {
                // Shows the picker overlay and binds the shared ok button to this award again on
                // every tap, so the last tapped row is the one written.
                findViewById(R.id.aie_date_picker).setVisibility(View.VISIBLE);
                findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v2) {
                        ((TextView) awardView.findViewById(R.id.vjc_time)).setText(datePicker.getYear() + "-" + padTwoDigits(datePicker.getMonth() + 1) + "-" + padTwoDigits(datePicker.getDayOfMonth()));
                        findViewById(R.id.aie_date_picker).setVisibility(View.GONE);
                    }
                });
            }
        });
        awardView.findViewById(R.id.vjc_upload_01).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Storage permission is asked for first, and the picker opens only from proceed().
                requestStorage(new PermissionActivity.PermissionRequest() {
                    @Override
                    public void proceed() {
                        Intent intent = new Intent(getContext(), PicWallActivity.class);
                        startActivityForResult(intent, 1001);
                        // Records the tapped slot so onActivityResult knows where the chosen
                        // picture goes; both slots share request code 1001.
                        pendingPhotoView = (BaseDraweeView) view;
                    }
                });
            }
        });
        awardView.findViewById(R.id.vjc_upload_02).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                requestStorage(new PermissionActivity.PermissionRequest() {
                    @Override
                    public void proceed() {
                        Intent intent = new Intent(getContext(), PicWallActivity.class);
                        startActivityForResult(intent, 1001);
                        pendingPhotoView = (BaseDraweeView) view;
                    }
                });
            }
        });
        return awardView;
    }

    /**
     * Reads each section back in layout order. The first award with no time, no name or no picture
     * shows a message and returns before anything is sent or the dialog is shown. Empty rows in
     * the text sections are still sent as empty strings.
     */
    private void saveRecord() {
        JsonWrapper recordJson = new JsonWrapper();
        recordJson.put("xl", ((EditText) findViewById(R.id.aie_xl)).getText().toString());
        recordJson.put("job", ((EditText) findViewById(R.id.aie_zc)).getText().toString());
        JSONArray xsrz = new JSONArray();
        LinearLayout xsrzLayout = (LinearLayout) findViewById(R.id.aie_xsrz_l);
        for (int i = 0; i < xsrzLayout.getChildCount(); i++) {
            xsrz.put(((EditText) xsrzLayout.getChildAt(i)).getText().toString());
        }
        recordJson.put("xshshrz", xsrz);
        recordJson.put("zysc", ((EditText) findViewById(R.id.aie_zysc)).getText().toString());
        recordJson.put("zyjl", ((EditText) findViewById(R.id.aie_zyjl)).getText().toString());
        JSONArray lw = new JSONArray();
        LinearLayout lwLayout = (LinearLayout) findViewById(R.id.aie_lw_l);
        for (int i = 0; i < lwLayout.getChildCount(); i++) {
            lw.put(((EditText) lwLayout.getChildAt(i)).getText().toString());
        }
        recordJson.put("lw", lw);
        JSONArray kt = new JSONArray();
        LinearLayout ktLayout = (LinearLayout) findViewById(R.id.aie_kt_l);
        for (int i = 0; i < ktLayout.getChildCount(); i++) {
            kt.put(((EditText) ktLayout.getChildAt(i)).getText().toString());
        }
        recordJson.put("kt", kt);
        JSONArray zl = new JSONArray();
        LinearLayout zlLayout = (LinearLayout) findViewById(R.id.aie_zl_l);
        for (int i = 0; i < zlLayout.getChildCount(); i++) {
            zl.put(((EditText) zlLayout.getChildAt(i)).getText().toString());
        }
        recordJson.put("zl", zl);
        JSONArray jx = new JSONArray();
        LinearLayout jxLayout = (LinearLayout) findViewById(R.id.aie_jx_l);
        ArrayList<String> uploadUriList = new ArrayList<String>();
        for (int i = 0; i < jxLayout.getChildCount(); i++) {
            View child = jxLayout.getChildAt(i);
            String time = ((TextView) child.findViewById(R.id.vjc_time)).getText().toString();
            // The placeholder "请选择" counts the same as an empty time.
            if ("".equals(time) || "请选择".equals(time)) {
                showMessage("请选择奖项时间");
                return;
            }
            String name = ((EditText) child.findViewById(R.id.vjc_content)).getText().toString();
            if ("".equals(name)) {
                showMessage("请输入奖项名称");
                return;
            }
            BaseDraweeView upload1 = ((BaseDraweeView) child.findViewById(R.id.vjc_upload_01));
            BaseDraweeView upload2 = ((BaseDraweeView) child.findViewById(R.id.vjc_upload_02));
            // uris joins both slots' paths with commas whatever their type. photos keeps only the
            // "http" ones, and any other type goes to uploadUriList. For example, slot 1 local "p"
            // and slot 2 remote "u" give uris "p,u", photos ["u"] and an upload list of ["p"].
            String uris = null;
            JSONArray photos = new JSONArray();
            if (upload1.getUriString() != null) {
                uris = upload1.getUriString();
                if (!"http".equals(upload1.getUriType())) {
                    uploadUriList.add(upload1.getUriString());
                } else {
                    photos.put(upload1.getUriString());
                }
            }
            if (upload2.getUriString() != null) {
                if (uris != null) {
                    uris += "," + upload2.getUriString();
                } else {
                    uris = upload2.getUriString();
                }
                if (!"http".equals(upload2.getUriType())) {
                    uploadUriList.add(upload2.getUriString());
                } else {
                    photos.put(upload2.getUriString());
                }
            }
            // uris is still null only when neither slot holds a picture.
            if (uris == null) {
                showMessage("请至少上传一张奖项图片");
                return;
            }
            try {
                JSONObject award = new JSONObject();
                award.put("time", time);
                award.put("name", name);
                award.put("photos", photos);
                award.put("uris", uris);
                jx.put(award);
            } catch (Exception e) {
                e.printStackTrace();
                showMessage("处理异常");
                return;
            }
        }
        recordJson.put("j_xiang", jx);
        final WaitingDialog waitingDialog = new WaitingDialog(this);
        // With nothing local to upload, the record is submitted at once; otherwise submission
        // waits until all uploads finish.
        if (uploadUriList.size() == 0) {
            submitRecord(recordJson, waitingDialog);
        } else {
            uploadPicturesAndSubmit(uploadUriList, waitingDialog, recordJson);
        }
        // The dialog is cancelled later by the submit or upload callbacks, on success and on
        // failure alike.
        waitingDialog.show();
    }

    @Override
    protected void initViews() {
        getActionBarController().setTitleContent("个人履历");
        getActionBarController().setBackButtonEnabled(true);
        getActionBarController().setRightContent("保存");
        getActionBarController().setRightClickListener(this);
        setClickListeners(this,
                R.id.aie_jx_add,
                R.id.aie_lw_add,
                R.id.aie_xsrz_add,
                R.id.aie_zl_add,
                R.id.aie_kt_add,
                R.id.aie_date_picker);
        // The record to edit arrives as a JSON string in the "data" extra.
        loadRecord(getIntent().getStringExtra("data"));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_record_edit;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data is null when the picture picker is left without choosing one
        if (requestCode == 1001 && data != null) {
            String uriStr = "file://" + data.getStringExtra("uri");
            pendingPhotoView.setImageURI(uriStr);
            pendingPhotoView.setUriInfo("file", data.getStringExtra("uri"));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // This is the right action-bar button labelled "保存", given this listener above.
            case R.id.actionBarRightRl:
                saveRecord();
                break;
            // Each add button appends one blank row, or a blank award view, to the end of its
            // section.
            case R.id.aie_xsrz_add:
                ((LinearLayout) findViewById(R.id.aie_xsrz_l)).addView(createEditText(2));
                break;
            case R.id.aie_lw_add:
                ((LinearLayout) findViewById(R.id.aie_lw_l)).addView(createEditText(2));
                break;
            case R.id.aie_kt_add:
                ((LinearLayout) findViewById(R.id.aie_kt_l)).addView(createEditText(2));
                break;
            case R.id.aie_jx_add:
                ((LinearLayout) findViewById(R.id.aie_jx_l)).addView(createAwardView());
                break;
            case R.id.aie_zl_add:
                ((LinearLayout) findViewById(R.id.aie_zl_l)).addView(createEditText(2));
                break;
            // Tapping the picker overlay itself hides it without changing any time.
            case R.id.aie_date_picker:
                view.setVisibility(View.GONE);
                break;
        }
    }

}
