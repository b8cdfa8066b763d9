/*
 * Edits two lists for a team: named members and partner companies, each company with a contact
 * name and an optional logo. Rows are inflated into two containers and prefilled from a "data"
 * JSON extra when one is given. On Next, the rows are checked and written under "studio_vip" in
 * studioInfo. Logos picked from the device are uploaded first and their results attached to the
 * matching company, then all of studioInfo is posted to "editStar". pendingLogoView links the
 * image returned by PicWallActivity to the row whose logo was tapped.
 */
package com.dw.yzh.t_02_mail.team.manager;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.qiniu.android.http.ResponseInfo;
import com.dw.yzh.R;
import com.app.api.BaseActivity2;
import com.app.api.PermissionActivity;
import com.app.api._ViewInject;
import com.z.api.dialog.MessageDialog;
import com.z.api.dialog.WaitingDialog;
import com.z.api.net.HttpTask;
import com.z.api.net.JsonResultListener;
import com.z.api.net.MultiImageUploader;
import com.z.api.net.UploadListener;
import com.z.api.pic.PicWallActivity;
import com.z.api.util.ApiClient;
import com.z.api.util.JsonArrayUtils;
import com.z.api.util.JsonWrapper;
import com.z.api.view.BaseDraweeView;

import org.json.JSONArray;
import org.json.JSONObject;

public class StarAddActivity extends BaseActivity2 implements View.OnClickListener {

    @_ViewInject(R.id.asa_user_l)
    private LinearLayout userContainer;

    @_ViewInject(R.id.asa_company_l)
    private LinearLayout companyContainer;

    /**
     * Set just before PicWallActivity starts and read in onActivityResult; only one pick can be
     * pending, so the result goes to the row whose logo was tapped last.
     */
    private BaseDraweeView pendingLogoView;

    /**
     * Starts empty or holds the parsed "data" extra. fillExistingData reads its top-level
     * "vip_member" and "vip_company", while a submit adds the edited lists under "studio_vip" plus
     * the team id and keeps any other keys from the extra.
     */
    private JsonWrapper studioInfo = new JsonWrapper();

    private View addMemberView(String name) {
        final View memberView = inflateView(R.layout.item_star_user);
        // The check runs before addView, so a count of 0 means this will be the first row, and
        // only that row loses its divider.
        if (userContainer.getChildCount() == 0) {
            memberView.findViewById(R.id.iss_line).setVisibility(View.GONE);
        }
        if (name != null) {
            EditText editText = (EditText) memberView.findViewById(R.id.iss_name);
            editText.setText(name);
        }
        memberView.findViewById(R.id.iss_del).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final MessageDialog dialog = new MessageDialog(getContext());
                dialog.setContentText("确认删除？");
                dialog.setOkClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removing the row is enough, because submit rebuilds the member list from
                        // the container's current children.
                        userContainer.removeView(memberView);
                        dialog.cancel();
                    }
                });
                dialog.show();
            }
        });
        userContainer.addView(memberView);
        return memberView;
    }

    private View addCompanyView(String user, String company, String url) {
        final View companyView = inflateView(R.layout.item_star_company);
        final BaseDraweeView upload = (BaseDraweeView) companyView.findViewById(R.id.isc_upload);
        upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestStorage(new PermissionActivity.PermissionRequest() {
                    @Override
                    public void proceed() {
                        // Recorded inside proceed, so a denied permission leaves the previously
                        // pending view in place.
                        pendingLogoView = upload;
                        Intent intent = new Intent(getContext(), PicWallActivity.class);
                        startActivityForResult(intent, 1001);
                    }
                });

            }
        });
        companyView.findViewById(R.id.isc_del).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final MessageDialog dialog = new MessageDialog(getContext());
                dialog.setContentText("确认删除？");
                dialog.setOkClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        companyContainer.removeView(companyView);
                        dialog.cancel();
                    }
                });
                dialog.show();
            }
        });

        if (user != null) {
            EditText userName = (EditText) companyView.findViewById(R.id.isc_user);
            userName.setText(user);
        }
        if (company != null) {
            EditText editText = (EditText) companyView.findViewById(R.id.isc_company);
            editText.setText(company);
        }
        if (url != null) {
            // A prefilled logo is tagged "url", so submit sends it back as "logo" and does not
            // upload it again; picked images are tagged "file" in onActivityResult.
            upload.setImageURI(url);
            upload.setUriInfo("url", url);
        }

        companyContainer.addView(companyView);
        return companyView;
    }

    private void submitStudio(final WaitingDialog dialog) {
        // The team id is written at submit time and overwrites any "id" that came in with the data
        // extra.
        studioInfo.put("id", getIntent().getStringExtra("id"));
        HttpTask requestTask = new HttpTask(ApiClient.getUrl("editStar"));
        requestTask.setParams(studioInfo);
        requestTask.setListener(new JsonResultListener() {
            @Override
            public void onJsonResult(JSONObject json, boolean isSucceeded) {
                // The waiting dialog closes on any result; only success returns RESULT_OK and
                // closes the screen, so a failure keeps every row for another try.
                dialog.cancel();
                if (isSucceeded) {
                    showMessage("保存成功");
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
        requestTask.execute2();
    }

    private void uploadLogos(final String[] files, final WaitingDialog dialog) {
        // Uploads only the picked local logo files; their results are folded into studioInfo and
        // sent together by submitStudio.
        MultiImageUploader uploader = new MultiImageUploader(null);
        uploader.setFiles(files);
        uploader.setNotifyServer(false);
        uploader.setUploadListener(new UploadListener() {
            @Override
            public void onUploadProgress(String s, double v, int i, int i1) {

            }

            @Override
            public void onItemUploaded(String key, ResponseInfo info, JSONObject json, int index, int count) {
                // index is the file's position in files, so tagging each result with its path lets
                // onAllUploaded match results back; a null json gets no tag and can never match.
                if (json != null) {
                    try {
                        // remember which local file this upload result belongs to
                        json.put("uri", files[index]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onAllUploaded(boolean isSucceeded, JSONArray jsonArray) {
                if (isSucceeded) {
                    try {
                        // For each company with a local logo, the first upload result whose "uri"
                        // equals its "logo_file" is stored as a one-element "response" array. E.g.
                        // company A with logo_file "/a.jpg" and company B with logo "http…" send
                        // one file, and only A gains response [{…, "uri":"/a.jpg"}]. Two companies
                        // that picked the same path both match that same result.
                        JSONArray companyArray = ((JSONObject) studioInfo.get("studio_vip")).getJSONArray("vip_company");
                        for (int i = 0; i < companyArray.length(); i ++) {
                            JSONObject company = companyArray.getJSONObject(i);
                            if (company.has("logo_file")) {
                                for (int j = 0; j < jsonArray.length(); j ++) {
                                    JSONObject jsonItem = jsonArray.getJSONObject(j);
                                    if (company.getString("logo_file").equals(jsonItem.getString("uri"))) {
                                        JSONArray response = new JSONArray();
                                        response.put(jsonItem);
                                        company.put("response", response);
                                        break;
                                    }
                                }
                            }
                        }
                        // Submission waits for every upload; if matching throws, or the upload
                        // fails, the dialog is closed and nothing is posted.
                        submitStudio(dialog);
                    } catch (Exception e) {
                        e.printStackTrace();
                        dialog.cancel();
                    }
                } else {
                    dialog.cancel();
                }
            }
        });
        uploader.start();
    }

    private void fillExistingData() {
        try {
            // These keys must hold JSON arrays. A missing key or row field throws and the catch
            // stops prefilling; since members load before companies, a bad member entry leaves all
            // companies out.
            JSONArray nameArray = (JSONArray) studioInfo.get("vip_member");
            for (int i = 0; i < nameArray.length(); i ++) {

                addMemberView(nameArray.getJSONObject(i).getString("name"));
            }
            JSONArray companyArray = (JSONArray) studioInfo.get("vip_company");
            for (int i = 0; i < companyArray.length(); i ++) {
                JSONObject comp = companyArray.getJSONObject(i);
                String company = comp.getString("company_name");
                // "company_name", "host_name" and "logo" must all be present; the logo is passed
                // as a remote URL and so is tagged "url".
                addCompanyView(comp.getString("host_name"), company, comp.getString("logo"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initViews() {
        getActionBarController().setTitleContent("名星粉");
        getActionBarController().setBackButtonEnabled(true);
        setClickListeners(this, R.id.asa_add_c, R.id.asa_add_u, R.id.next);
        String data = getIntent().getStringExtra("data");
        if (data != null) {
            // Without a "data" extra, studioInfo stays the empty wrapper and both lists start
            // empty.
            studioInfo = new JsonWrapper(data);
            fillExistingData();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_star_add;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 1001) {
                String uri = "file://" + data.getStringExtra("uri");
                pendingLogoView.setImageURI(uri);
                pendingLogoView.setUriInfo("file", data.getStringExtra("uri"));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next:
                // Rows are checked in container order: members first, then each company's name and
                // then its contact. The first empty field shows a message and returns before
                // studioInfo is changed or anything is sent.
                JsonWrapper studioWrapper = new JsonWrapper();

                JSONArray nameArray = new JSONArray();
                for (int i = 0; i < userContainer.getChildCount(); i ++) {
                    View child = userContainer.getChildAt(i);
                    EditText nameText = (EditText) child.findViewById(R.id.iss_name);
                    if ("".equals(nameText.getText().toString())) {
                        showMessage("名人智库姓名不能为空");
                        return;
                    }
                    JsonWrapper nameWrapper = new JsonWrapper();
                    nameWrapper.put("name", nameText.getText().toString());
                    nameArray.put(nameWrapper.getJson());
                }
                studioWrapper.put("vip_member", nameArray);

                JSONArray companyArray = new JSONArray();
                JSONArray logoArray = new JSONArray();
                for (int j = 0; j < companyContainer.getChildCount(); j ++) {
                    View child = companyContainer.getChildAt(j);
                    EditText companyName = (EditText) child.findViewById(R.id.isc_company);
                    JsonWrapper companyWrapper = new JsonWrapper();
                    if ("".equals(companyName.getText().toString())) {
                        showMessage("协作单位名称不能为空");
                        return;
                    }
                    companyWrapper.put("company_name", companyName.getText().toString());

                    EditText userEdit = (EditText) child.findViewById(R.id.isc_user);
                    if ("".equals(userEdit.getText().toString())) {
                        showMessage("协作单位负责人不能为空");
                        return;
                    }
                    companyWrapper.put("host_name", userEdit.getText().toString());

                    BaseDraweeView upload = (BaseDraweeView) child.findViewById(R.id.isc_upload);
                    // An untouched logo slot has no uri and is left out; "file" paths go into both
                    // logo_file and logoArray for upload, and anything else is kept as "logo".
                    if (upload.getUriString() != null) {
                        if ("file".equals(upload.getUriType())) {
                            companyWrapper.put("logo_file", upload.getUriString());
                            logoArray.put(upload.getUriString());
                        } else {
                            companyWrapper.put("logo", upload.getUriString());
                        }
                    }
                    companyArray.put(companyWrapper.getJson());
                }

                studioWrapper.put("vip_company", companyArray);


                studioInfo.put("studio_vip", studioWrapper.getJson());

                final WaitingDialog dialog = new WaitingDialog(this);
                // With no local logos, or no rows at all, the upload is skipped and studioInfo is
                // posted directly with the lists as built, which may be empty.
                if (logoArray.length() > 0) {
                    uploadLogos(JsonArrayUtils.toStringArray(logoArray), dialog);
                } else {
                    submitStudio(dialog);
                }
                // Shown after the work starts; both paths close it from their callbacks.
                dialog.show();
                break;
            case R.id.asa_add_u:
                addMemberView(null);
                break;
            case R.id.asa_add_c:
                addCompanyView(null, null, null);
                break;
        }
    }
}
