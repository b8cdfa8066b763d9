/*
 * Lets the user pick several sub-departments by name and returns them as one comma-separated
 * string. selectedDepartments holds the chosen names: it is seeded from the incoming data extra,
 * toggled on item clicks, used to tick items when a department list loads, and read when the
 * confirm button is pressed.
 */
package com.dw.yzh.t_02_mail.team.create;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dw.yzh.t_04_mine.info.DepartmentActivity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeamDepartmentActivity extends DepartmentActivity {

    /**
     * A name-to-name map used as a set, so two departments with the same name count once.
     */
    private HashMap<String, String> selectedDepartments = new HashMap<>();

    @Override
    public void onItemClick(RecyclerView.ViewHolder vh, View v, int pos) {
        try {
            JSONObject jb = (JSONObject) adapter.getItem(pos);
            // Items without parent_id go to the parent class's handling; only items that have one
            // are toggled.
            if (!jb.has("parent_id")) {
                super.onItemClick(vh, v, pos);
                return;
            }

            // Toggle selection of a sub-department
            if (jb.has("state") && jb.getInt("state") == 1) {
                jb.put("state", 0);
                selectedDepartments.remove(jb.getString("name"));
            } else {
                jb.put("state", 1);
                selectedDepartments.put(jb.getString("name"), jb.getString("name"));
            }
            adapter.notifyItemChanged(pos);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDepartmentsLoaded(JSONArray arr) {
        // Items whose name is in the selection get state 1 so ticks survive reloading, e.g. a
        // selection seeded from "A,B" ticks A and B wherever they appear.
        for (int i = 0; i < arr.length(); i++) {
            for (Map.Entry<String, String> entry : selectedDepartments.entrySet()) {
                try {
                    JSONObject jb = arr.getJSONObject(i);
                    if (entry.getKey().equals(jb.getString("name"))) {
                        jb.put("state", 1);
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void initViews() {
        super.initViews();

        getActionBarController().setRightContent((Object) "确定");
        getActionBarController().setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Names are joined with a trailing comma that substring then drops, which works
                // because at least one name exists; HashMap order is unspecified, so the output
                // order can differ from the click order.
                if (selectedDepartments.size() > 0) {
                    Iterator it = selectedDepartments.entrySet().iterator();

                    String str = "";
                    while (it.hasNext()) {
                        Map.Entry entry = (Map.Entry) it.next();
                        str += entry.getValue() + ",";
                    }
                    str = str.substring(0, str.length() - 1);

                    Intent data = new Intent();
                    data.putExtra("data", str);
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    showMessage("请至少选择1个");
                }
            }
        });

        // A previous answer passed back in is split on commas to restore the selection.
        String selected = getIntent().getStringExtra("data");
        if (selected != null) {
            String[] arr = selected.split(",");
            for (String s : arr) {
                selectedDepartments.put(s, s);
            }
        }
    }
}
