/*
 * Lets the user pick contacts for a group send, plus tags, where each tag is a JSON string whose
 * "users" array adds its members. On confirm, directly picked contacts and tag members are merged
 * by user id. The result is an id array under "data" and a comma-joined name string under "names".
 * Tag picks come back from TipChosenActivity under request code 1001 and replace the current tag
 * list.
 */
package com.dw.yzh.t_01_msg.chat.muti;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.dw.yzh.R;
import com.dw.yzh.t_01_msg.BaseFriendsChosenActivity;
import com.dw.yzh.t_02_mail.sort.SortItem;
import com.dw.yzh.t_02_mail.tip.TipChosenActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MutiSendFriendsChosenActivity extends BaseFriendsChosenActivity {
    /**
     * Each entry is a tag's JSON text with a "users" array of objects holding "userid" and "nick".
     */
    private ArrayList<String> tips = new ArrayList<>();

    @Override
    public void onItemStateChanged(int newState, int oldState) {
        // The summary shows the picked-person count and the tag count; members reached only
        // through tags are not counted in the first number.
        selectedCountView.setText("已选择" + contactView.getStateSelectedItemCount() + "人," + tips.size() + "个标签");
    }

    @Override
    protected void initViews() {
        super.initViews();
        //标签选择功能开启
        contactView.setTipChoseEnabled(true);
        contactView.setTipChoseOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent toTips = new Intent(MutiSendFriendsChosenActivity.this, TipChosenActivity.class);
                // Hands the current tags to the tag screen, whose result replaces them.
                toTips.putStringArrayListExtra("tips", tips);
                MutiSendFriendsChosenActivity.this.startActivityForResult(toTips, 1001);
            }
        });
        // Shows the zero counts before any item changes state.
        onItemStateChanged(0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK == resultCode) {
            if (requestCode == 1001) {
                // Replaces the previous tags rather than adding to them.
                this.tips = data.getStringArrayListExtra("data");
                selectedCountView.setText("已选择" + contactView.getStateSelectedItemCount() + "人," + tips.size() + "个标签");
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ai_ok:
                // With no contact and no tag chosen, the screen returns RESULT_OK with an intent
                // that carries no extras.
                if (contactView.getStateSelectedItemCount() <= 0 && tips.size() <= 0) {
                    setResult(Activity.RESULT_OK, new Intent());
                    this.finish();
                    break;
                }
                // Keyed by user id, so a user picked directly and also present in a tag, or
                // present in two tags, appears once; a later put means a tag's nick replaces the
                // contact's title.
                HashMap<String, String> ids_names_map = new HashMap<>();
                List<SortItem> users = contactView.getStateSelectedItems();
                for (int i = 0; i < users.size(); i++) {
                    ids_names_map.put(users.get(i).getId(), users.get(i).getTitle());
                }
                for (int i = 0; i < tips.size(); i++) {
                    try {
                        JSONArray usersInTip = new JSONObject(tips.get(i)).getJSONArray("users");
                        for (int j = 0; j < usersInTip.length(); j++) {
                            JSONObject user = usersInTip.getJSONObject(j);
                            ids_names_map.put(user.getString("userid"), user.getString("nick"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                String[] ids = new String[ids_names_map.size()];
                String names = "";
                int i = 0;
                // HashMap order is unspecified, but ids and names are filled in the same pass, so
                // the i-th id matches the i-th name.
                for (Map.Entry<String, String> entry : ids_names_map.entrySet()) {
                    ids[i++] = entry.getKey();
                    names += entry.getValue() + "，";
                }
                // Drops the trailing separator, so "A，B，" becomes "A，B".
                if (names.length() > 0)
                    names = names.substring(0, names.length() - 1);
                Intent intent = new Intent();
                intent.putExtra("data", ids);
                intent.putExtra("names", names);
                setResult(Activity.RESULT_OK, intent);
                this.finish();
                break;
        }
    }
}
