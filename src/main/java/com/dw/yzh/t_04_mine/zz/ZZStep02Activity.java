/*
 * Collects the job position and professional title for certification and derives a rank label from
 * the title and the user's job. initViews loads the saved values from the current User, shows a
 * placeholder for missing ones and picks the four rank names. Each choice screen reports back
 * through onActivityResult, which updates the field, recomputes the rank when the title changed
 * and posts all three values at once. The next button opens the three-photo upload step only when
 * both fields are chosen.
 */
package com.dw.yzh.t_04_mine.zz;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.app.api.BaseActivity2;
import com.app.api._ViewInject;
import com.dw.yzh.R;
import com.z.api.database.User;
import com.z.api.net.HttpTask;
import com.z.api.util.ApiClient;
import com.z.api.util.JsonWrapper;

public class ZZStep02Activity extends BaseActivity2 implements View.OnClickListener {

    @_ViewInject(R.id.azz_02_zc)
    private TextView titleView;

    @_ViewInject(R.id.azz_02_zw)
    private TextView jobView;

    @_ViewInject(R.id.azz_02_type)
    private TextView typeView;

    /**
     * Four rank names, ordered from the senior to the junior title and indexed by showLevel; they
     * are set once in initViews from the user's job.
     */
    private String[] levelNames;

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; the two must
     * stay distinct.
     */
    private final int zwRequestCode = 2003;
    private final int zcRequestCode = 2004;

    /**
     * Leaves the view unchanged when the chosen value is empty; otherwise it shows the value in
     * the grey filled colour.
     */
    private void fillField(TextView view, String value) {
        if (!"".equals(value)) {
            view.setText(value);
            view.setTextColor(Color.parseColor("#666666"));
        }
    }

    @Override
    protected void initViews() {
        getActionBarController().setTitleContent("认证专业信息");
        getActionBarController().setBackButtonEnabled(true);

        setClickListeners(this, R.id.azz_02_next, R.id.azz_02_zw_l, R.id.azz_02_zc_l);

        jobView.setText(User.getCurrentUser().getAuthJob());
        titleView.setText(User.getCurrentUser().getAuthTitle());
        // Must run after the saved values are set, because it chooses between the placeholder and
        // grey text from the current contents.
        fillEmptyViews(new TextView[]{jobView, titleView}, "请选择");

        if ("医生".equals(User.getCurrentUser().getJob())) {
            levelNames = new String[]{"主任医师", "副主任医师", "主治医师", "住院医师"};
        } else if ("护士".equals(User.getCurrentUser().getJob())) {
            levelNames = new String[]{"主任护师", "副主任护师", "主管护师", "护师"};
        } else if ("药师".equals(User.getCurrentUser().getJob())) {
            levelNames = new String[]{"主任药师", "副主任药师", "主管药师", "药师"};
        } else if ("医技师".equals(User.getCurrentUser().getJob())) {
            levelNames = new String[]{"主任技师", "副主任技师", "主管技师", "技师"};
        } else {
            levelNames = new String[]{"未定级（含研究生在读）", "未定级（含研究生在读）",
                    "未定级（含研究生在读）", "未定级（含研究生在读）"};
        }
        showLevel(User.getCurrentUser().getAuthTitle());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_zz_step_02;
    }

    /**
     * Maps the four title strings offered by ZCActivity to indexes 0 to 3 of levelNames; for
     * example, job "护士" with title "副高级职称" gives "副主任护师". Any other title, including null or the
     * placeholder, shows the unrated label.
     */
    private void showLevel(String title) {

        if ("正高级职称".equals(title)) {
            typeView.setText(levelNames[0]);
        } else if ("副高级职称".equals(title)) {
            typeView.setText(levelNames[1]);
        } else if ("中级职称".equals(title)) {
            typeView.setText(levelNames[2]);
        } else if ("初级职称".equals(title)) {
            typeView.setText(levelNames[3]);
        } else {
            typeView.setText("未定级（含研究生在读）");
        }
    }

    private void fillEmptyViews(TextView[] views, String hint) {
        for (TextView v : views) {
            String value = v.getText().toString();
            if ("".equals(value)) {
                v.setText(hint);
                int color = getResources().getColor(R.color.themeColor);
                v.setTextColor(color);
            } else {
                v.setTextColor(Color.parseColor("#666666"));
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker returns no result, so the fields and the server data stay unchanged.
        if (resultCode == RESULT_OK) {
            String content = data.getStringExtra("data");
            switch (requestCode) {
                case zwRequestCode:
                    fillField(jobView, content);
                    submitAuth();
                    break;
                case zcRequestCode:
                    // The rank is shown first, because submitAuth sends it from the type view.
                    fillField(titleView, content);
                    showLevel(content);
                    submitAuth();
                    break;
            }

        }
    }

    private void submitAuth() {
        JsonWrapper jw = new JsonWrapper();
        // The placeholder is stripped so an unchosen field is sent as an empty string rather than
        // the hint text.
        jw.put("auth_title", titleView.getText().toString().replace("请选择", ""));
        jw.put("auth_job",  jobView.getText().toString().replace("请选择", ""));
        jw.put("auth_type", typeView.getText().toString());

        // This runs after every single choice, so the server holds partial data before the next
        // button is pressed.
        String url = ApiClient.getUrl("updateAuth");
        HttpTask task = new HttpTask(url);
        task.setParams(jw);
        task.execute2();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.azz_02_next:
                String j = jobView.getText().toString();
                String t = titleView.getText().toString();
                // Both fields must differ from the placeholder; values loaded from the user count
                // as chosen.
                if (!"请选择".equals(j) && !"请选择".equals(t)) {
                    startActivity(new Intent(this, ZZStep03Activity2.class));
                    finish();
                } else {
                    showMessage("请先选择要认证的职务和职称");
                }
                break;
            case R.id.azz_02_zc_l:
                startActivityForResult(new Intent(getContext(), ZCActivity.class), zcRequestCode);
                break;
            case R.id.azz_02_zw_l:
                startActivityForResult(new Intent(getContext(), ZWActivity.class), zwRequestCode);
                break;
        }
    }
}
