/*
 * Shows the group chats loaded from the server and opens a group chat when one is tapped.
 * initViews builds the GroupAdapter, attaches it and this activity as click listener, then calls
 * loadGroupList. The response's groups array is passed to the adapter and its length to the count
 * label. onItemClick reads the same item fields back from the adapter to build the chat Intent.
 */
package com.dw.yzh.t_02_mail.group;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dw.yzh.R;
import com.dw.yzh.t_01_msg.chat.EMChatActivity;
import com.app.api.BaseActivity;
import com.app.api._ViewInject;
import com.z.api.net.JsonResultListener;
import com.z.api.net.HttpTask;
import com.z.api.util.ApiClient;
import com.z.api.view.v7recyclerview.GRecyclerView;
import com.z.api.view.v7recyclerview.OnItemClickListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupListActivity extends BaseActivity implements OnItemClickListener {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_list;
    }

    @_ViewInject(R.id.agl_rc)
    private GRecyclerView recyclerView;

    protected GroupAdapter adapter;

    @Override
    protected void initViews() {
        getActionBarController().setTitleContent("群聊");
        getActionBarController().setBackButtonEnabled(true);
        adapter = new GroupAdapter(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnItemClickListener(this);
        loadGroupList();
    }

    private void loadGroupList() {
        HttpTask task = new HttpTask(ApiClient.getUrl("getSaveGroupList"));
        task.setListener(new JsonResultListener() {
            @Override
            public void onJsonResult(JSONObject json, boolean isSuccess) throws JSONException {
                // On a failed request nothing is changed, so the list and the count label keep
                // whatever they showed before.
                if (isSuccess) {
                    JSONArray groups = json.getJSONArray("groups");
                    postMessageWithArg(adapter, groups);
                    // count is copied into a final local so the posted Runnable can read it; for
                    // example 3 groups give the label "3个群聊".
                    final int count = groups == null ? 0 : groups.length();
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            TextView tvNum = (TextView) findViewById(R.id.agl_num);
                            tvNum.setText(count + "个群聊");
                        }
                    });
                }
            }
        });
        task.execute2();
    }

    @Override
    public void onItemClick(RecyclerView.ViewHolder v, View view, int position) {
        try {
            JSONObject item = (JSONObject) adapter.getItem(position);
            // The group id travels in the "userId" extra. A missing groupid, name or photo throws
            // before startActivity, so the tap opens nothing.
            String groupId = item.getString("groupid");
            String name = item.getString("name");
            String photoUrl = item.getString("photo");
            Intent intent = new Intent(GroupListActivity.this, EMChatActivity.class);
            // 1 marks a group chat
            intent.putExtra("chatType", 1);
            intent.putExtra("userId", groupId);
            intent.putExtra("nickName", name);
            intent.putExtra("photo", photoUrl);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
