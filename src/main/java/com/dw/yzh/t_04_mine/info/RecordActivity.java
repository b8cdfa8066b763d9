/*
 * Read-only profile record screen that fetches a user's record from the getRecord endpoint and
 * fills fixed sections of the layout from the reply. loadRecord runs in initViews and again
 * whenever the "updateRecord" broadcast arrives. Its callback stores the "info" object in
 * recordJson and posts bindRecord to the handler. bindRecord sets the header from the "user"
 * object and fills each text list with one row per entry, or a single "无" row when empty. It then
 * calls fillSection for three pairs of team lists, whose rows open a display screen chosen by the
 * team name's suffix.
 */
package com.dw.yzh.t_04_mine.info;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.yzh.R;
import com.dw.yzh.t_02_mail.team.display.HomeBloc4DisplayActivity;
import com.dw.yzh.t_02_mail.team.display.HomeCom4DisplayActivity;
import com.dw.yzh.t_02_mail.team.display.HomeStudio4DisplayActivity;
import com.app.api.BaseActivity2;
import com.z.api.database.User;
import com.z.api.net.HttpTask;
import com.z.api.net.JsonResultListener;
import com.z.api.util.ApiClient;
import com.z.api.util.BroadcastActions;
import com.z.api.util.JsonWrapper;
import com.z.api.view.BaseDraweeView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordActivity extends BaseActivity2 {
    /**
     * Set on each successful load, before the views are bound.
     */
    protected String recordJson;

    // Fills one team list and returns its entry count; an empty list hides its container
    private int fillSection(JSONObject obj, int lId, String key) throws JSONException {
        // A missing key counts as an empty list, so the section's parent is hidden and 0 is added
        // to the caller's count.
        JSONArray array = obj.has(key) ? obj.getJSONArray(key) : new JSONArray();
        LinearLayout ll = (LinearLayout) findViewById(lId);
        // Old rows are removed first, so a reload after the updateRecord broadcast does not append
        // duplicates.
        ll.removeAllViews();
        if (array.length() > 0) {
            ((View) ll.getParent()).setVisibility(View.VISIBLE);
            for (int i = 0; i < array.length(); i++) {
                // Each entry needs group_name, id, logo, main_subject and is_auth. A missing one
                // throws out of fillSection, and bindRecord's catch then skips every later
                // section.
                final JSONObject jobj = array.getJSONObject(i);
                final String groupName = jobj.getString("group_name");
                final String id = jobj.getString("id");
                View v = LayoutInflater.from(RecordActivity.this).inflate(R.layout.item_team2, null);
                BaseDraweeView pic = (BaseDraweeView) v.findViewById(R.id.iti_pic);
                pic.setImageURI(jobj.getString("logo"));
                // The placeholder follows the same suffix rules as the click target, but any name
                // matching neither of the first two suffixes gets the bloc image.
                setFailureImage(pic, groupName);
                TextView title = (TextView) v.findViewById(R.id.iti_title);
                title.setText(groupName);
                TextView content = (TextView) v.findViewById(R.id.iti_content);
                content.setText(jobj.getString("main_subject"));
                if (jobj.getBoolean("is_auth")) {
                    v.findViewById(R.id.iti_auth).setVisibility(View.VISIBLE);
                } else {
                    v.findViewById(R.id.iti_auth).setVisibility(View.GONE);
                }
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = null;
                        // The screen to open is chosen by how the name ends. A name with none of
                        // the three suffixes gets no intent, so the tap does nothing. Example: a
                        // name ending in "学术委员会" opens HomeCom4DisplayActivity with this entry's
                        // id.
                        if (groupName.endsWith("工作站")) {
                            intent = new Intent(getContext(), HomeStudio4DisplayActivity.class);
                        } else if (groupName.endsWith("学术委员会")) {
                            intent = new Intent(getContext(), HomeCom4DisplayActivity.class);
                        } else if (groupName.endsWith("医生集团")) {
                            intent = new Intent(getContext(), HomeBloc4DisplayActivity.class);
                        }
                        if (intent != null) {
                            intent.putExtra("id", id);
                            startActivity(intent);
                        }
                    }
                });
                // Only the last row hides its divider. The others set it visible explicitly.
                if (i == array.length() - 1) {
                    v.findViewById(R.id.iti_line).setVisibility(View.GONE);
                } else v.findViewById(R.id.iti_line).setVisibility(View.VISIBLE);
                ll.addView(v);
            }
        } else {
            ((View) ll.getParent()).setVisibility(View.GONE);
        }
        return array.length();
    }

    private void setFailureImage(BaseDraweeView pic, String groupName) {
        if (groupName.endsWith("工作站")) {
            pic.setFailureImage(R.mipmap.null_studio);
        } else if (groupName.endsWith("学术委员会")) {
            pic.setFailureImage(R.mipmap.null_com);
        } else pic.setFailureImage(R.mipmap.null_bloc);
    }

    /**
     * obj is the "info" object, uObj is the "user" object, and jall is the whole reply, which
     * holds the team lists.
     */
    private void bindRecord(JSONObject obj, JSONObject uObj, final JSONObject jall) {
        try {
            User user = new User();
            // The user JSON goes through User.setData as a string. Photo, nick, auth type and
            // hospital name are then read back through its getters.
            user.setData(uObj.toString());
            BaseDraweeView pic = (BaseDraweeView) findViewById(R.id.ar_photo);
            pic.setImageURI(user.getSmallPhoto());
            TextView name = (TextView) findViewById(R.id.ar_name);
            name.setText(user.getNick());
            // The education line shows only when "xl" is present and non-empty. Otherwise it is
            // hidden rather than filled with "无".
            if (obj.has("xl") && !"".equals(obj.getString("xl"))) {
                findViewById(R.id.ar_xl).setVisibility(View.VISIBLE);
                TextView xl = (TextView) findViewById(R.id.ar_xl);
                xl.setText(obj.getString("xl"));
            } else findViewById(R.id.ar_xl).setVisibility(View.GONE);
            TextView zc = (TextView) findViewById(R.id.ar_zc);
            zc.setText(user.getAuthType());
            TextView hospital = (TextView) findViewById(R.id.ar_hospital);
            hospital.setText(user.getHospitalName());
            // Each list section below follows one pattern: a missing key counts as empty, old rows
            // are removed so reloads don't stack, and an empty list gets one "无" row. This
            // academic list uses item_record, and the later lists use item_record2.
            JSONArray xshsh = obj.has("xshshrz") ? obj.getJSONArray("xshshrz") : new JSONArray();
            LinearLayout layout = (LinearLayout) findViewById(R.id.ar_xsrz_l);
            layout.removeAllViews();
            if (xshsh.length() > 0) {
                for (int i = 0; i < xshsh.length(); i++) {
                    View v = LayoutInflater.from(this).inflate(R.layout.item_record, null);
                    TextView tv = (TextView) v.findViewById(R.id.ir_content);
                    tv.setText(xshsh.getString(i));
                    layout.addView(v);
                }
            } else {
                View v = LayoutInflater.from(this).inflate(R.layout.item_record, null);
                TextView tv = (TextView) v.findViewById(R.id.ir_content);
                tv.setText("无");
                layout.addView(v);
            }
            TextView zysc = (TextView) findViewById(R.id.ar_zysc);
            // zysc here and zyjl below both fall back to "无" when missing or empty.
            zysc.setText(obj.has("zysc") && !"".equals(obj.getString("zysc")) ? obj.getString("zysc") : "无");
            TextView zyjl = (TextView) findViewById(R.id.ar_zyjl);
            zyjl.setText(obj.has("zyjl") && !"".equals(obj.getString("zyjl")) ? obj.getString("zyjl") : "无");
            JSONArray lw = obj.has("lw") ? obj.getJSONArray("lw") : new JSONArray();
            layout = (LinearLayout) findViewById(R.id.ar_lw_l);
            layout.removeAllViews();
            if (lw.length() > 0) {
                for (int i = 0; i < lw.length(); i++) {
                    View v = LayoutInflater.from(this).inflate(R.layout.item_record2, null);
                    TextView tv = (TextView) v.findViewById(R.id.ir_content);
                    tv.setText(lw.getString(i));
                    layout.addView(v);
                }
            } else {
                View v = LayoutInflater.from(this).inflate(R.layout.item_record2, null);
                TextView tv = (TextView) v.findViewById(R.id.ir_content);
                tv.setText("无");
                layout.addView(v);
            }
            JSONArray kt = obj.has("kt") ? obj.getJSONArray("kt") : new JSONArray();
            layout = (LinearLayout) findViewById(R.id.ar_kt_l);
            layout.removeAllViews();
            if (kt.length() > 0) {
                for (int i = 0; i < kt.length(); i++) {
                    View v = LayoutInflater.from(this).inflate(R.layout.item_record2, null);
                    TextView tv = (TextView) v.findViewById(R.id.ir_content);
                    tv.setText(kt.getString(i));
                    layout.addView(v);
                }
            } else {
                View v = LayoutInflater.from(this).inflate(R.layout.item_record2, null);
                TextView tv = (TextView) v.findViewById(R.id.ir_content);
                tv.setText("无");
                layout.addView(v);
            }
            JSONArray jx = obj.has("j_xiang") ? obj.getJSONArray("j_xiang") : new JSONArray();
            layout = (LinearLayout) findViewById(R.id.ar_jx_l);
            layout.removeAllViews();
            if (jx.length() > 0) {
                for (int i = 0; i < jx.length(); i++) {
                    // Award entries are objects with time, name and photos. At most the first two
                    // photos are shown. A missing "photos" key throws and skips the rest of
                    // bindRecord, team sections included.
                    JSONObject jobj = jx.getJSONObject(i);
                    View v = LayoutInflater.from(this).inflate(R.layout.item_record3, null);
                    TextView time = (TextView) v.findViewById(R.id.ir_time);
                    time.setText(jobj.getString("time"));
                    TextView tv = (TextView) v.findViewById(R.id.ir_content);
                    tv.setText(jobj.getString("name"));
                    JSONArray jarray = jobj.getJSONArray("photos");
                    if (jarray.length() > 0) {
                        BaseDraweeView pic1 = (BaseDraweeView) v.findViewById(R.id.ir_pic_01);
                        pic1.setImageURI(jarray.getString(0));
                    }
                    if (jarray.length() > 1) {
                        BaseDraweeView pic1 = (BaseDraweeView) v.findViewById(R.id.ir_pic_02);
                        pic1.setImageURI(jarray.getString(1));
                    }
                    // Only the last row's divider is hidden. The other rows keep whatever the
                    // freshly inflated layout sets.
                    if (i == jx.length() - 1) {
                        v.findViewById(R.id.ir_line).setVisibility(View.GONE);
                    }
                    layout.addView(v);
                }
            } else {
                // An empty award list falls back to the plain item_record2 row instead of
                // item_record3.
                View v = LayoutInflater.from(this).inflate(R.layout.item_record2, null);
                TextView tv = (TextView) v.findViewById(R.id.ir_content);
                tv.setText("无");
                layout.addView(v);
            }
            JSONArray zl = obj.has("zl") ? obj.getJSONArray("zl") : new JSONArray();
            layout = (LinearLayout) findViewById(R.id.ar_zl_l);
            layout.removeAllViews();
            if (zl.length() > 0) {
                for (int i = 0; i < zl.length(); i++) {
                    View v = LayoutInflater.from(this).inflate(R.layout.item_record2, null);
                    TextView tv = (TextView) v.findViewById(R.id.ir_content);
                    tv.setText(zl.getString(i));
                    layout.addView(v);
                }
            } else {
                View v = LayoutInflater.from(this).inflate(R.layout.item_record2, null);
                TextView tv = (TextView) v.findViewById(R.id.ir_content);
                tv.setText("无");
                layout.addView(v);
            }
            // Each team kind sums the counts of its two lists. The outer container is hidden only
            // when both are empty. Example: 0 in work_studio and 2 in work_studio_o gives 2, so
            // ar_studio_l stays visible.
            int count = 0;
            count += fillSection(jall, R.id.ar_studio_l_m, "work_studio");
            count += fillSection(jall, R.id.ar_studio_l_o, "work_studio_o");
            if (count == 0) findViewById(R.id.ar_studio_l).setVisibility(View.GONE);
            else findViewById(R.id.ar_studio_l).setVisibility(View.VISIBLE);
            count = 0;
            count += fillSection(jall, R.id.ar_com_l_m, "work_committee");
            count += fillSection(jall, R.id.ar_com_l_o, "work_committee_o");
            if (count == 0) findViewById(R.id.ar_com_l).setVisibility(View.GONE);
            else findViewById(R.id.ar_com_l).setVisibility(View.VISIBLE);
            count = 0;
            count += fillSection(jall, R.id.ar_bloc_l_m, "work_group");
            count += fillSection(jall, R.id.ar_bloc_l_o, "work_group_o");
            if (count == 0) findViewById(R.id.ar_bloc_l).setVisibility(View.GONE);
            else findViewById(R.id.ar_bloc_l).setVisibility(View.VISIBLE);
        } catch (Exception e) {
            // Any failure leaves the sections bound so far in place and skips the rest.
            e.printStackTrace();
        }
    }

    private void loadRecord() {
        HttpTask task = new HttpTask(ApiClient.getUrl("getRecord"));
        JsonWrapper jData = createParams();
        // An override of createParams may return null, and the request is then sent without
        // params.
        if (jData != null) task.setParams(jData);
        task.setListener(new JsonResultListener() {
            @Override
            public void onJsonResult(final JSONObject jObj, boolean isSuccess) throws JSONException {
                if (isSuccess) {
                    final JSONObject obj = jObj.getJSONObject("info");
                    final JSONObject uObj = jObj.getJSONObject("user");
                    recordJson = obj.toString();
                    // The view work in bindRecord is posted to getHandler() instead of running
                    // inside the network callback.
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // The whole reply goes in as jall because the team lists sit at its
                            // top level, beside "info" and "user".
                            bindRecord(obj, uObj, jObj);
                        }
                    });
                }
            }
        });
        task.execute2();
    }

    @Override
    protected void onBroadcastReceived(Context _context, Intent _intent) {
        super.onBroadcastReceived(_context, _intent);
        // Each updateRecord broadcast refetches and rebinds the whole record. The removeAllViews
        // calls in binding keep the sections from doubling.
        if (BroadcastActions.getAction("updateRecord").equals(_intent.getAction())) {
            loadRecord();
        }
    }

    @Override
    protected void initViews() {
        getActionBarController().setBackButtonEnabled(true);
        loadRecord();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_record;
    }

    @Override
    protected String[] getIntentActions() {
        // This is the same action string that onBroadcastReceived compares against.
        return new String[]{BroadcastActions.getAction("updateRecord")};
    }

    protected JsonWrapper createParams() {
        JsonWrapper jData = new JsonWrapper();
        // The user id is read from the "user_id" extra but sent as "userid". A missing extra gives
        // null from getStringExtra.
        jData.put("userid", getIntent().getStringExtra("user_id"));
        return jData;
    }
}
