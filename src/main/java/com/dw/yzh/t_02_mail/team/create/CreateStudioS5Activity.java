/*
 * Lets the user define studio roles, give each role members picked in RoleChoseActivity, and
 * submit the whole form. initViews builds role rows from saved role names (skipped when is_edit is
 * set) and then merges in the role_members held in the JSON from the "data" extra. roleInvites
 * maps each row view to its chosen user ids and is the state shared by the row listeners,
 * onActivityResult and onClick. Pressing next writes role_members back into params, uploads
 * logo_file first if one is set, then posts params to the create, edit or update URL. Pressing
 * back returns the current params with RESULT_CANCELED.
 */
package com.dw.yzh.t_02_mail.team.create;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.qiniu.android.http.ResponseInfo;
import com.dw.yzh.R;
import com.app.api.BaseActivity2;
import com.app.api._ViewInject;
import com.z.api.dialog.MessageDialog;
import com.z.api.dialog.WaitingDialog;
import com.z.api.net.HttpTask;
import com.z.api.net.JsonResultListener;
import com.z.api.net.MultiImageUploader;
import com.z.api.net.UploadListener;
import com.z.api.storage.UserPreferences;
import com.z.api.util.ApiClient;
import com.z.api.util.BroadcastActions;
import com.z.api.util.JsonArrayUtils;
import com.z.api.util.JsonWrapper;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CreateStudioS5Activity extends BaseActivity2 implements View.OnClickListener {

    /**
     * Holds one inflated item_role row per role; the child order is the order in which roles are
     * submitted.
     */
    @_ViewInject(R.id.acs5_role_l)
    private ViewGroup roleContainer;

    /**
     * The form JSON carried over from the previous step; this screen adds role_members and, after
     * a logo upload, response, and returns it on back.
     */
    private JsonWrapper params;

    /**
     * Keyed by row view, so a row counts as having members only once setRoleMembers has stored an
     * array for it; clearRoleMembers removes the key.
     */
    private HashMap<View, String[]> roleInvites = new HashMap<>();

    /**
     * The row whose chooser was opened last; onActivityResult writes into it, so it is set before
     * startActivityForResult.
     */
    private View pendingRoleView;

    @Override
    protected void initViews() {
        getActionBarController().setTitleContent("组织管理");
        getActionBarController().setBackButtonEnabled(true);
        setClickListeners(this, R.id.next, R.id.acs5_add);

        // Parsed first because the role_members merge below and every later submission read from
        // it.
        params = new JsonWrapper(getIntent().getStringExtra("data"));

        // For a new studio, role names saved in the "role" preferences under getStorageKey() seed
        // the rows; a malformed entry stops seeding there, and rows already added stay.
        if (!getIntent().getBooleanExtra("is_edit", false)) {
            UserPreferences prefs = new UserPreferences("role");
            try {
                JSONArray arr = new JSONArray(prefs.getPrefs().getString(
                        getStorageKey(), "[]"));
                for (int i = 0; i < arr.length(); i++) {
                    addRoleView(arr.getJSONObject(i).getString("name"), false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Roles from params are merged after the seeded rows so their members can attach to those
        // rows by name.
        if (params.get("role_members") != null) {
            JSONArray arr = (JSONArray) params.get("role_members");
            for (int i = 0; i < arr.length(); i++) {
                // A role entry lacking name or userids throws here and is skipped, and the loop
                // moves on to the next role.
                try {
                    String roleName = arr.getJSONObject(i).getString(
                            "name");
                    JSONArray userIds = arr.getJSONObject(i).getJSONArray("userids");
                    JSONArray usersArr = arr.getJSONObject(i).has("members")
                            ? arr.getJSONObject(i).getJSONArray("members") : new JSONArray();
                    String[] userIdsStr = JsonArrayUtils.toStringArray(userIds);
                    // Nicknames are joined with commas for display, e.g. members with nicks X and
                    // Y give "X,Y"; a role without a members key gets an empty label even when it
                    // has user ids.
                    String usersStr = "";
                    for (int j = 0; j < usersArr.length(); j++) {
                        usersStr += usersArr.getJSONObject(j).getString("nick");
                        if (j < usersArr.length() - 1) {
                            usersStr += ",";
                        }
                    }

                    // Attach members to an existing role row with the same name, or add a new row
                    boolean found = false;
                    // Matching uses each row's current text and does not stop at the first hit, so
                    // every row with that name gets the same members; e.g. seeded rows Doctor and
                    // Nurse plus a Nurse role fill the second row instead of adding a third.
                    for (int j = 0; j < roleContainer.getChildCount(); j++) {
                        View view = roleContainer.getChildAt(j);
                        EditText nameEt = (EditText) view.findViewById(R.id.ir_role_name);
                        String name = nameEt.getText().toString();
                        if (roleName.equals(name)) {
                            setRoleMembers(view, usersStr, userIdsStr);
                            found = true;
                        }
                    }
                    if (!found) {
                        View view2 = addRoleView(roleName, true);
                        setRoleMembers(view2, usersStr, userIdsStr);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // can_edit defaults to true; when false the screen is read-only, with no submit and no
        // adding of rows.
        if (!getIntent().getBooleanExtra("can_edit", true)) {
            findViewById(R.id.next).setVisibility(View.GONE);
            findViewById(R.id.acs5_add).setVisibility(View.GONE);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_create_studio_s5;
    }

    /**
     * Inflates a role row, wires its listeners according to can_edit, appends it to roleContainer
     * and returns it so callers can set members on it.
     */
    private View addRoleView(String roleName, boolean canEditName) {
        final View roleView = inflateView(R.layout.item_role);
        // Only the first row hides its divider, so the list does not start with a leading line.
        if (roleContainer.getChildCount() == 0) {
            roleView.findViewById(R.id.ir_line).setVisibility(View.GONE);
        }

        if (!canEditName) {
            roleView.findViewById(R.id.ir_l).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MessageDialog dialog = new MessageDialog(getContext());
                    dialog.setContentText("创建的团队正在审核中，审核通过后可以操作添加");
                    dialog.setCancelVisibility(View.GONE);
                    dialog.show();
                }
            });
        }

        if (roleName != null) {
            ((TextView) roleView.findViewById(R.id.ir_role_name)).setText(roleName);
        }

        if (getIntent().getBooleanExtra("can_edit", true)) {
            // Tapping the member area opens the chooser with the row's current ids as the invite
            // extra; request code 1001 is matched in onActivityResult.
            roleView.findViewById(R.id.ir_l).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pendingRoleView = roleView;
                    Intent i = new Intent(CreateStudioS5Activity.this, RoleChoseActivity.class);
                    if (roleInvites.containsKey(roleView)) {
                        i.putExtra("invite", roleInvites.get(roleView));
                    }
                    startActivityForResult(i, 1001);
                }
            });

            // After confirmation the row leaves the container, so onClick no longer submits it.
            roleView.findViewById(R.id.ir_del).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final MessageDialog dialog = new MessageDialog(getContext());
                    dialog.setContentText("确认删除？");
                    dialog.setOkClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            roleContainer.removeView(roleView);
                            dialog.cancel();
                        }
                    });
                    dialog.show();
                }
            });
        } else {
            // Read-only rows hide delete, lock the name field, and only show the under-review
            // message when tapped.
            roleView.findViewById(R.id.ir_del).setVisibility(View.GONE);
            roleView.findViewById(R.id.ir_role_name).setEnabled(false);
            roleView.findViewById(R.id.ir_l).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MessageDialog dialog = new MessageDialog(getContext());
                    dialog.setContentText("创建的团队正在审核中，审核通过后可以操作添加");
                    dialog.setCancelVisibility(View.GONE);
                    dialog.show();
                }
            });
        }

        roleContainer.addView(roleView);
        return roleView;
    }

    /**
     * Restores the placeholder label and colour and drops the row's ids, so the row is submitted
     * with an empty userids array.
     */
    private void clearRoleMembers(View view) {
        ((TextView)view.findViewById(R.id.ir_user_name)).setText("添加人员");
        ((TextView)view.findViewById(R.id.ir_user_name)).setTextColor(Color.parseColor("#00A7E5"));
        roleInvites.remove(view);
    }

    /**
     * Ids are stored even when the array is empty, so the row still enters roleInvites and gets
     * the empty-name check on submit.
     */
    private void setRoleMembers(View view, String names, String[] userIds) {
        if (userIds.length == 0) {
            ((TextView)view.findViewById(R.id.ir_user_name)).setText("添加人员");
            ((TextView)view.findViewById(R.id.ir_user_name)).setTextColor(Color.parseColor("#00A7E5"));
        } else {
            ((TextView)view.findViewById(R.id.ir_user_name)).setText(names);
            ((TextView)view.findViewById(R.id.ir_user_name)).setTextColor(Color.parseColor("#666666"));
        }

        roleInvites.put(view, userIds);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The chooser returns RESULT_OK both with a selection and with an empty intent; a missing
        // invite array means nothing was chosen, so the row is cleared. Any other result leaves
        // the row unchanged.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            String[] invites = data.getStringArrayExtra("invite");
            String names = data.getStringExtra("names");
            if (invites != null) {
                setRoleMembers(pendingRoleView, names, invites);
            } else {
                clearRoleMembers(pendingRoleView);
            }
        }
    }

    /**
     * Uploads the single local logo path without notifying the server; the waiting dialog stays up
     * across the upload and the submission that follows.
     */
    private void uploadLogo(final WaitingDialog dialog) {
        MultiImageUploader uploader = new MultiImageUploader(null);
        uploader.setFiles(new String[]{params.get("logo_file").toString()});
        uploader.setNotifyServer(false);
        uploader.setUploadListener(new UploadListener() {
            @Override
            public void onItemUploaded(String imageId, ResponseInfo info,
                                       JSONObject data, int current, int total) {
            }

            @Override
            public void onUploadProgress(String imageId, double progress,
                                         int current, int total) {
            }

            @Override
            public void onAllUploaded(boolean success, JSONArray results) {
                // On success the upload results go into params under response before submitting;
                // on failure only the dialog is closed and nothing is sent.
                if (success) {
                    params.put("response", results);
                    createStudio(dialog);
                } else {
                    dialog.cancel();
                }
            }
        });
        uploader.start();
    }

    private void createStudio(final WaitingDialog dialog) {
        // Approved studios are updated, edited ones go to the edit endpoint, otherwise a new one is created
        HttpTask task = null;
        // is_pass is checked before is_edit, so a studio with both set goes to the update URL;
        // each flag is cast straight to boolean, so it must hold a Boolean.
        if (params.get("is_pass") != null && (boolean)params.get("is_pass")) {
            task = new HttpTask(getUpdateUrl());
        } else if (params.get("is_edit") != null && (boolean)params.get("is_edit")) {
            task = new HttpTask(getEditUrl());
        } else {
            task = new HttpTask(getCreateUrl());
        }

        task.setParams(params);
        task.setListener(new JsonResultListener() {
            @Override
            public void onJsonResult(JSONObject jb, boolean success) {
                // The dialog closes on any result; on failure the user stays on this screen with
                // the form intact.
                dialog.cancel();
                if (success) {
                    // On success the confirmation screen opens, RESULT_OK tells the caller the
                    // flow is done, and a friendListUpdate broadcast lets listeners refresh.
                    Intent intent = new Intent(CreateStudioS5Activity.this, CreateStudioOKActivity.class);
                    startActivity(intent);
                    setResult(RESULT_OK);
                    finish();

                    Intent intent1 = new Intent(BroadcastActions.getAction("friendListUpdate"));
                    sendBroadcast(intent1);

                }
            }
        });
        task.execute2();
    }

    /**
     * The dialog is shown after the asynchronous work has started; uploadLogo and createStudio
     * close it from their callbacks.
     */
    private void submitForm() {
        WaitingDialog dialog = new WaitingDialog(this);

        if (params.get("logo_file") != null) {
            uploadLogo(dialog);
        } else {
            createStudio(dialog);
        }

        dialog.show();
    }

    /**
     * Preference key for the saved role names read in initViews; overridable, like the three URL
     * getters below.
     */
    protected String getStorageKey() {
        return "studio";
    }

    protected String getCreateUrl() {
        return ApiClient.getUrl("createStudio");
    }

    protected String getUpdateUrl() {
        return ApiClient.getUrl("updateStudio");
    }

    protected String getEditUrl() {
        return ApiClient.getUrl("editStudio");
    }

    @Override
    public void onBackPressed() {
        // Hands back the current params, including any role_members written by an earlier submit
        // attempt, so the previous step keeps the data.
        Intent data = new Intent();
        data.putExtra("data", params.toString());
        setResult(RESULT_CANCELED, data);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next:
                // Collect each role's name and its invited user ids
                JSONArray arr = new JSONArray();
                // Rows are written in container order as name plus userids; e.g. a Doctor row with
                // ids 7 and 9 sends Doctor with those ids, and an untouched row sends its name
                // with an empty array.
                for (int i = 0; i < roleContainer.getChildCount(); i++) {
                    View view = roleContainer.getChildAt(i);
                    EditText nameEt = (EditText) view.findViewById(R.id.ir_role_name);
                    if (roleInvites.containsKey(view)) {
                        // Only rows present in roleInvites are checked for a blank name; a blank
                        // name stops submission with a message before anything is sent.
                        if (nameEt.getText().toString().equals("")) {
                            showMessage("角色名不能为空");
                            return;
                        }
                        JsonWrapper o = new JsonWrapper();
                        o.put("name", nameEt.getText().toString());
                        o.put("userids", roleInvites.get(view));
                        arr.put(o.getJson());
                    } else {
                        JsonWrapper o = new JsonWrapper();
                        o.put("name", nameEt.getText().toString());
                        o.put("userids", new JSONArray());
                        arr.put(o.getJson());
                    }
                }
                // Replaces any role_members received earlier, so deleted rows drop out of what is
                // sent.
                params.put("role_members", arr);

                submitForm();
                break;

            case R.id.acs5_add:
                // New rows start with no name and no members, and the name can be edited.
                addRoleView(null, true);
                break;
        }
    }
}
