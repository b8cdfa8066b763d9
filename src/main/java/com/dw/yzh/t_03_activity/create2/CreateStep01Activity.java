/*
 * First screen of an activity-creation flow, where the user picks one of four scale buttons, a
 * type from a grid, a title and inviters, then passes the collected JSON to CreateStep02Activity.
 * initViews wires the clicks, selects the first scale, builds the type grid, seeds the inviter
 * list and fills the form from the "data" intent extra; in edit mode with a non-empty id it
 * fetches the record from the server first. The "data" extra acts as shared state: fillFromJson
 * reads it, the next button merges form values into it, and results from later screens replace it.
 * The fields selectedTypeButton, selectedTypeIndex, invites and templateId carry the user's
 * choices between these methods.
 */
package com.dw.yzh.t_03_activity.create2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.yzh.MainApp;
import com.dw.yzh.R;
import com.dw.yzh.t_03_activity.temp.TempListActivity;
import com.app.api._ViewInject;
import com.z.api.dialog.WaitingDialog;
import com.z.api.net.HttpTask;
import com.z.api.net.JsonResultListener;
import com.z.api.storage.UserPreferences;
import com.z.api.util.JsonWrapper;
import com.z.api.util.ApiClient;
import com.app.api.BaseActivity2;
import com.z.api.view.v7recyclerview.GRecyclerView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateStep01Activity extends BaseActivity2 implements View.OnClickListener{
    /**
     * The highlighted scale button, whose text becomes "scale" on next; initViews clicks the first
     * button so it is set before next can run.
     */
    private TextView selectedTypeButton;
    @_ViewInject(R.id.acs1_title)
    EditText titleEdit;
    @_ViewInject(R.id.acs1_rv)
    GRecyclerView inviterRecycler;
    InviterAdapter inviterAdapter;
    /**
     * Raw invite strings, replaced only by a non-empty "invite" array or by a 1002 result, and
     * sent on next only when non-null.
     */
    String [] invites;
    /**
     * Taken from the "id" of whatever JSON was loaded, whether a template or an edited record, and
     * sent as "template_id".
     */
    String templateId;

    @Override
    protected void initViews() {
        getActionBarController().setTitleContent("发布活动");
        getActionBarController().setBackButtonEnabled(true);
        setClickListeners(this,R.id.acs1_type_01,R.id.acs1_type_02,R.id.acs1_type_03,R.id.acs1_type_04
        ,R.id.acs1_types_more_l,R.id.next);
        // Selecting the first scale here gives the default that fillFromJson may then override;
        // with typesExpanded false the grid starts collapsed.
        onClick(findViewById(R.id.acs1_type_01));
        buildTypeItems(typesExpanded);

        inviterAdapter = new InviterAdapter(this);
        inviterRecycler.setAdapter(inviterAdapter);
        // A trailing "add" placeholder entry; every later rebuild of the list appends it again
        // after the real inviters.
        inviterAdapter.addItem("add");

        // If the extra is absent or not JSON, parsing throws and fillFromJson's catch leaves the
        // defaults above in place.
        fillFromJson(getIntent().getStringExtra("data"));

        // New activities get a right action-bar item that opens the template list; edit mode
        // refetches only when an id was passed, otherwise it relies on the extra alone.
        if(!getIntent().getBooleanExtra("is_edit",false)){
            getActionBarController().setRightContent((Object)"模版");
            getActionBarController().setRightClickListener(this);
        }else if(getIntent().getStringExtra("id") != null && !"".equals(getIntent().getStringExtra("id"))){
            loadActivityInfo();
        }
    }

    /**
     * Posts the id to getActivityInfo; on success the "activity" string is written back into the
     * "data" extra, so the next button later merges into server data rather than the stale extra.
     */
    private void loadActivityInfo(){
        final WaitingDialog dialog = new WaitingDialog(this);
        JsonWrapper jsonWrapper = new JsonWrapper();
        jsonWrapper.put("id",getIntent().getStringExtra("id"));
        HttpTask httpTask = new HttpTask(ApiClient.getUrl("getActivityInfo"));
        httpTask.setParams(jsonWrapper);
        httpTask.setListener(new JsonResultListener() {
            @Override
            public void onJsonResult(JSONObject jsonObject, boolean b) throws JSONException {
                // The dialog is cancelled on both outcomes, so it never stays open after a reply.
                dialog.cancel();
                if(b){
                    final String string = jsonObject.getString("activity");
                    getIntent().putExtra("data",string);
                    // fillFromJson is handed to getHandler() rather than called directly inside
                    // the listener.
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            fillFromJson(string);
                        }
                    });
                }else {
                    showMessage("数据获取失败");
                }
            }
        });
        httpTask.execute2();
        dialog.show();
    }

    /**
     * Steps run in order and any missing key throws, so the catch skips everything after it; for
     * example, a record without "invite" leaves the type and templateId untouched, and a missing
     * "title" aborts all of it.
     */
    protected void fillFromJson(String str){
        try {
            JSONObject jsonObj = new JSONObject(str);
            titleEdit.setText(jsonObj.getString("title"));

            if(jsonObj.has("scale")){
                String scaleStr = jsonObj.getString("scale");

                // The scale is matched against the displayed text of buttons 02, 03 and 04; any
                // other value falls back to button 01, and callOnClick goes through onClick so the
                // highlight and intro panel update too.
                TextView scale2 = (TextView) findViewById(R.id.acs1_type_02);

                if(scale2.getText().toString().equals(scaleStr)){
                    scale2.callOnClick();
                }else {
                    TextView scale3 = (TextView) findViewById(R.id.acs1_type_03);
                    if(scale3.getText().toString().equals(scaleStr)){
                        scale3.callOnClick();
                    }else {
                        TextView scale4 = (TextView) findViewById(R.id.acs1_type_04);
                        if(scale4.getText().toString().equals(scaleStr)){
                            scale4.callOnClick();
                        }else {
                            findViewById(R.id.acs1_type_01).callOnClick();
                        }
                    }
                }

            }

            JSONArray  inviters = jsonObj.getJSONArray("invite");
            // An empty array keeps the previous invites, although the adapter is still given the
            // empty list.
            if(inviters.length() > 0){
                invites = new String[inviters.length()];
                for (int i = 0;i < inviters.length();i++){
                    invites[i] = inviters.getString(i);
                }
            }
            inviterAdapter.setItemsFromJson(inviters);
            inviterAdapter.addItem("add");
            inviterAdapter.refresh();

            // If no type name matches, selectedTypeIndex keeps its old value and the grid is not
            // rebuilt.
            String [] TypeName = getTypeNames();
            for(int i = 0;i < TypeName.length;i++){
                if(TypeName[i].equals(jsonObj.getString("type"))){
                    selectedTypeIndex = i;
                    buildTypeItems(typesExpanded);
                    break;
                }
            }

            // A missing "id" throws here and leaves the earlier templateId in place.
            templateId = jsonObj.getString("id");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_create_2_step_1;
    }

    @Override
    public void onClick(View v) {
        // Each scale case resets the previous button, highlights this one, swaps the panel
        // background and intro text, then remembers the button for clearTypeSelection and next.
        switch (v.getId()){
            case R.id.acs1_type_01:
                clearTypeSelection();
                v.setBackgroundResource(R.drawable.r_00a7e5_c100);
                ((TextView)v).setTextColor(Color.WHITE);
                findViewById(R.id.acs1_type_rl).setBackgroundResource(R.drawable.ac_create_type_bg_01);
                ((TextView)findViewById(R.id.acs1_type_intr)).setText("十几人的微型活动，选择必选项，即可一键闪发布");
                selectedTypeButton = ((TextView) v);
                break;
            case R.id.acs1_type_02:
                clearTypeSelection();
                v.setBackgroundResource(R.drawable.r_00a7e5_c100);
                ((TextView)v).setTextColor(Color.WHITE);
                findViewById(R.id.acs1_type_rl).setBackgroundResource(R.drawable.ac_create_type_bg_02);
                ((TextView)findViewById(R.id.acs1_type_intr)).setText("几十人的小型活动，选择必选项，即可快速发布，也可继续编辑部分或全部选项后发布");
                selectedTypeButton = ((TextView) v);
                break;
            case R.id.acs1_type_03:
                clearTypeSelection();
                v.setBackgroundResource(R.drawable.r_00a7e5_c100);
                ((TextView)v).setTextColor(Color.WHITE);
                findViewById(R.id.acs1_type_rl).setBackgroundResource(R.drawable.ac_create_type_bg_03);
                ((TextView)findViewById(R.id.acs1_type_intr)).setText("一两百人的中型活动，APP端可简约发布，如需发布征稿、车辆接送、住宿、活动议程等活动详情请至PC端");
                selectedTypeButton = ((TextView) v);
                break;
            case R.id.acs1_type_04:
                clearTypeSelection();
                v.setBackgroundResource(R.drawable.r_00a7e5_c100);
                ((TextView)v).setTextColor(Color.WHITE);
                findViewById(R.id.acs1_type_rl).setBackgroundResource(R.drawable.ac_create_type_bg_04);
                ((TextView)findViewById(R.id.acs1_type_intr)).setText("几百上千人的大型活动，专业发布请至PC端，可发布活动详情，并提供嘉宾邀约、报名管理、模板发布、注册收费、发票管理等更多活动支持");
                selectedTypeButton = ((TextView) v);
                break;
            case R.id.acs1_types_more_l:
                // Flips between collapsed and full grid; the rebuild keeps selectedTypeIndex
                // highlighted.
                typesExpanded = !typesExpanded;
                buildTypeItems(typesExpanded);
                break;
            //下一步
            case R.id.next:
                // Starts from the current "data" extra so keys set by later steps or by a loaded
                // record survive, with only the keys below overwritten.
                JsonWrapper retData = new JsonWrapper(getIntent().getStringExtra("data"));
                // This local view shadows the titleEdit field but looks up the same view id.
                EditText titleEdit = (EditText)findViewById(R.id.acs1_title);
                if("".equals(titleEdit.getText().toString())){
                    showMessage("请输入活动主题");
                    break;
                }

                //添加数据
                retData.put("title",titleEdit.getText().toString());//标题
                retData.put("type",getTypeNames()[selectedTypeIndex]);//类型
                if(invites != null)
                {
                    retData.put("invite",invites);
                }
                if(templateId != null){
                    retData.put("template_id",templateId);
                }

                // The scale is stored as the selected button's display text, which is what
                // fillFromJson matches on reload.
                retData.put("scale",selectedTypeButton.getText().toString());

                Intent nextIntent = new Intent(this,CreateStep02Activity.class);
                nextIntent.putExtra("data",retData.toString());
                nextIntent.putExtra("is_edit",getIntent().getBooleanExtra("is_edit",false));

                // Request 2001: onActivityResult finishes this screen on OK and keeps the returned
                // data on cancel.
                startActivityForResult(nextIntent,2001);
                break;
            //模版
            case R.id.actionBarRightRl:
                // This id is the action-bar right item, registered only for new activities;
                // request 1003 returns a template.
                Intent intent = new Intent(this,TempListActivity.class);
                startActivityForResult(intent,1003);
                break;
        }
    }

    /**
     * Restores the unselected grey style on the previous scale button; it does nothing on the very
     * first click, when none is set.
     */
    private void clearTypeSelection() {
        if (selectedTypeButton != null) {
            selectedTypeButton.setBackgroundResource(R.drawable.r_00_s1_c9_c100);
            selectedTypeButton.setTextColor(Color.parseColor("#999999"));
        }
    }

    /**
     * Index into getTypeNames(); it outlives grid rebuilds, so each rebuild re-highlights the same
     * type.
     */
    private int selectedTypeIndex = 0;
    private TextView selectedTypeItem;
    private boolean typesExpanded = false;
    /**
     * Lays out names in rows of five. When collapsed, the loop stops at the start of a row only
     * when i > 5, so the first break is at i = 10 and at most ten names show; with the eight
     * built-in names both modes show a row of five and a row of three.
     */
    private void buildTypeItems(boolean expand){
        String [] names = getTypeNames();
        LinearLayout root = (LinearLayout)findViewById(R.id.acs1_types_l);
        root.removeAllViews();
        // The old views were just removed, so the reference is dropped and set again by the
        // callOnClick below.
        selectedTypeItem = null;
        LinearLayout line = null;
        for(int i = 0;i < names.length;i++){
            if(i % 5 == 0){
                if(expand == false && i > 5){
                    break;
                }
                line = new LinearLayout(this);
                line.setOrientation(LinearLayout.HORIZONTAL);
                root.addView(line);
            }
            View view02 = inflateView(R.layout.item_activity_type);
            final TextView typeTv = (TextView) view02.findViewById(R.id.iat_content);
            typeTv.setText(names[i]);
            final int index = i;
            typeTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(selectedTypeItem != null){
                        selectedTypeItem.setTextColor(Color.parseColor("#999999"));
                        selectedTypeItem.setBackgroundResource(R.drawable.r_00_s1_c9_c5);
                    }
                    typeTv.setTextColor(Color.WHITE);
                    typeTv.setBackgroundResource(R.drawable.r_00a7e5_c5);
                    selectedTypeItem = typeTv;
                    selectedTypeIndex = index;
                }
            });
            // If the selected index lies beyond the visible names, nothing is highlighted but
            // selectedTypeIndex is kept.
            if(i == selectedTypeIndex){
                typeTv.callOnClick();
            }
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            // The last item of each row (i = 4, 9, ...) gets no right margin; every item gets a
            // bottom margin.
            if(i % 5 != 4){
                lp.rightMargin = MainApp.toPx(10);
            }
            lp.bottomMargin = MainApp.toPx(10);
            line.addView(view02,lp);
        }

        if(expand){
            ((TextView)findViewById(R.id.acs1_types_more_text)).setText("收起活动类型");
            ((ImageView)findViewById(R.id.acs1_types_more_img)).setImageResource(R.mipmap.more_up);
        }else{
            ((TextView)findViewById(R.id.acs1_types_more_text)).setText("更多活动类型");
            ((ImageView)findViewById(R.id.acs1_types_more_img)).setImageResource(R.mipmap.more_down);
        }
    }

    /**
     * Reads the "types" JSON array of objects with "name" from the "activity" preferences on every
     * call; an empty or unparsable value, or any entry without "name", falls back to the built-in
     * eight names.
     */
    private String [] getTypeNames(){
        String [] result = null;
        String jsonStr = new UserPreferences("activity").getPrefs().getString("types","");
        try {
            JSONArray typesArray = new JSONArray(jsonStr);
            result = new String[typesArray.length()];
            for(int i = 0;i < typesArray.length();i++){
                result[i] = typesArray.getJSONObject(i).getString("name");
            }
        }catch (Exception e){
            e.printStackTrace();
            result = new String[]{"培训班","小讲课","研讨会","论坛","专题聚会","学术年会","科会","沙龙"};
        }

        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 1002 carries "invite" strings and "inviter" JSON strings; unparsable inviters are
        // skipped, a null intent clears the list but keeps invites, and a missing "invite" extra
        // sets invites to null.
        if(requestCode == 1002 && resultCode == Activity.RESULT_OK){
            JSONArray inviters = new JSONArray();
            if(data != null){
                invites = data.getStringArrayExtra("invite");
                String[] jsonArray = data.getStringArrayExtra("inviter");
                if(jsonArray != null){
                    for (String str : jsonArray){
                        try {
                            inviters.put(new JSONObject(str));
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            }
            inviterAdapter.setItemsFromJson(inviters);
            inviterAdapter.addItem("add");
            inviterAdapter.refresh();


        }else if(requestCode == 2001 && resultCode == Activity.RESULT_OK){
            // Step 2 completed, so this screen also reports OK and closes, ending the flow for its
            // caller.
            setResult(Activity.RESULT_OK);
            finish();
        }else if(requestCode == 2001 && resultCode == Activity.RESULT_CANCELED){
            // Step 2 was backed out of; its returned data becomes the new "data" extra so its
            // edits survive the next press of next.
            getIntent().putExtra("data",data.getStringExtra("data"));
        }else if(requestCode == 1003 && resultCode == Activity.RESULT_OK){//模板
            // The chosen template refills the form, and its "id" becomes templateId.
            String jsonData = data.getStringExtra("data");
            fillFromJson(jsonData);
        }
    }
}
