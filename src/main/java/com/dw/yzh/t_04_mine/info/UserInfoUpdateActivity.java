/*
 * Shows the current User's profile and lets each row be edited in a separate screen. Text rows
 * start an editor activity for a result, and each result is routed by its request code in
 * onActivityResult. That method writes the returned "data" string into the matching view and User
 * field, then saves, uploads and broadcasts the change. The photo takes another path: the picker
 * is started without a result, and the new image comes back as a "photoUpdate" broadcast, which
 * getIntentActions subscribes to. Position and title rows are not edited here; they open a dialog
 * that leads into the qualification flow.
 */
package com.dw.yzh.t_04_mine.info;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.dw.yzh.R;
import com.dw.yzh.search.HospitalSearchActivity;
import com.dw.yzh.t_04_mine.ReviseActivity;
import com.dw.yzh.t_04_mine.zz.ZZStep01Activity;
import com.dw.yzh.t_04_mine.zz.ZZStep02Activity;
import com.app.api.BaseActivity2;
import com.app.api._ViewInject;
import com.z.api.database.User;
import com.z.api.dialog.MessageDialog;
import com.z.api.net.ImageUploader;
import com.app.api.PermissionActivity;
import com.z.api.pic.PicWallActivity;
import com.z.api.util.ApiClient;
import com.z.api.util.BroadcastActions;
import com.z.api.view.BaseDraweeView;

public class UserInfoUpdateActivity extends BaseActivity2 implements View.OnClickListener {
    /**
     * The request codes must be final constants, because onActivityResult uses them as switch case
     * labels, and each must be distinct so that every result reaches its own field.
     */
    private final int nickRequestCode = 2003;
    private final int sexRequestCode = 2004;
    private final int hospitalRequestCode = 2005;
    private final int departmentRequestCode = 2006;
    private final int jobRequestCode = 2007;
    private final int emailRequestCode = 2008;

    @_ViewInject(R.id.auu_photo)
    private BaseDraweeView photo;

    @_ViewInject(R.id.auu_nick)
    private TextView nick;

    @_ViewInject(R.id.auu_sex)
    private TextView sex;

    @_ViewInject(R.id.auu_mobile)
    private TextView mobile;

    @_ViewInject(R.id.auu_job)
    private TextView job;

    @_ViewInject(R.id.auu_hospital)
    private TextView hospital;

    @_ViewInject(R.id.auu_department)
    private TextView department;

    @_ViewInject(R.id.auu_zw)
    private TextView position;

    @_ViewInject(R.id.auu_zc)
    private TextView professionalTitle;

    @_ViewInject(R.id.auu_zc_type)
    private TextView titleType;

    @_ViewInject(R.id.auu_email)
    private TextView email;

    /**
     * An empty result leaves the view as it was, placeholder included, even though
     * onActivityResult still stores the empty string in the User field.
     */
    private void showText(TextView tv, String text) {
        if (!"".equals(text)) {
            tv.setText(text);
            tv.setTextColor(Color.parseColor("#666666"));
        }
    }

    /**
     * Views with no text get the placeholder in the theme colour, and the others are set to grey.
     * The placeholder becomes the view's text while the User field stays empty.
     */
    private void setPlaceholderIfEmpty(TextView[] textViews, String text) {
        for (TextView tv : textViews) {
            if ("".equals(tv.getText().toString())) {
                tv.setText(text);
                tv.setTextColor(getResources().getColor(R.color.themeColor));
            } else {
                tv.setTextColor(Color.parseColor("#666666"));
            }
        }
    }

    private void broadcastUserInfoUpdate() {
        sendBroadcast(new Intent(BroadcastActions.getAction("userInfoUpdate")));
    }

    @Override
    protected void onBroadcastReceived(Context context, Intent intent) {
        // The picker reports the chosen image only through this broadcast, so the photo is stored
        // and uploaded here rather than in onActivityResult.
        if (BroadcastActions.getAction("photoUpdate").equals(intent.getAction())) {
            String photoUri = "file://" + intent.getStringExtra("uri");
            photo.setImageURI(photoUri);
            // Both the full and the small photo fields point at the same local file, so the new
            // picture appears before the upload finishes.
            User.getCurrentUser().putField("photo", photoUri);
            User.getCurrentUser().putField("photo_s", photoUri);
            User.getCurrentUser().save();
            ImageUploader imgUploader = new ImageUploader(ApiClient.getUrl("updatePhoto"));
            imgUploader.setFilePath(intent.getStringExtra("uri"));
            imgUploader.start();
            broadcastUserInfoUpdate();
        }
    }

    @Override
    protected void initViews() {
        getActionBarController().setTitleContent("个人资料");
        getActionBarController().setBackButtonEnabled(true);

        // One listener covers every editable row, and onClick tells the rows apart by view id. The
        // mobile row is not in the list, so it cannot be edited.
        setClickListeners(this, R.id.auu_photo_rl, R.id.auu_nick_l, R.id.auu_sex_l, R.id.auu_job_l, R.id.auu_hospital_l,
                R.id.auu_department_l, R.id.auu_zw_l, R.id.auu_zc_l, R.id.auu_email_l, R.id.auu_zc_type_l);

        User user = User.getCurrentUser();
        photo.setImageURI(user.getSmallPhoto());
        nick.setText(user.getNick());
        mobile.setText(user.getMobile());
        sex.setText(user.getSex());
        job.setText(user.getJob());
        hospital.setText(user.getHospitalName());
        department.setText(user.getDepartment());
        position.setText(user.getAuthJob());
        professionalTitle.setText(user.getAuthTitle());
        titleType.setText(user.getAuthType());
        email.setText(user.getEmail());

        // Placeholders are applied only after every view is filled, so that just the fields the
        // user has never set show the prompt text in the theme colour.
        setPlaceholderIfEmpty(new TextView[] { sex, job, hospital, department, position, professionalTitle, titleType }, "请选择");
        setPlaceholderIfEmpty(new TextView[] { nick, email }, "请输入");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_update_userinfo;
    }

    @Override
    protected String[] getIntentActions() {
        // Registers for "photoUpdate" only, which is the one action onBroadcastReceived handles.
        return new String[] { BroadcastActions.getAction("photoUpdate") };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled editor returns no OK result, so nothing is saved or uploaded.
        if (resultCode == RESULT_OK) {
            final String result = data.getStringExtra("data");
            switch (requestCode) {
                case nickRequestCode:
                    showText(nick, result);
                    User.getCurrentUser().putField("nick", result);
                    break;
                case sexRequestCode:
                    showText(sex, result);
                    User.getCurrentUser().putField("sex", result);
                    break;
                case hospitalRequestCode:
                    showText(hospital, result);
                    User.getCurrentUser().putField("hospital_name", result);
                    break;
                case departmentRequestCode:
                    showText(department, result);
                    User.getCurrentUser().putField("department", result);
                    break;
                case jobRequestCode:
                    showText(job, result);
                    User.getCurrentUser().putField("job", result);
                    break;
                case emailRequestCode:
                    showText(email, result);
                    User.getCurrentUser().putField("email", result);
                    break;
            }
            // Saving, uploading and broadcasting run after every OK result, including request
            // codes the switch does not match.
            User.getCurrentUser().save();
            User.uploadCurrentUserInfo();
            broadcastUserInfoUpdate();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.auu_photo_rl:
                // The image picker is only opened once storage permission is granted. The "cut"
                // type is passed on to the picker, and its result comes back through the
                // photoUpdate broadcast.
                requestStorage(new PermissionActivity.PermissionRequest() {
                    @Override
                    public void proceed() {
                        Intent intent = new Intent(getContext(), PicWallActivity.class);
                        intent.putExtra("type", "cut");
                        startActivity(intent);
                    }
                });
                break;
            // The editor gets a single line of at most 15 characters, does not accept an empty
            // value, and is prefilled with the current nick.
            case R.id.auu_nick_l: {
                Intent intent = new Intent(UserInfoUpdateActivity.this, ReviseActivity.class);
                intent.putExtra("title", "姓名");
                intent.putExtra("lines", 1);
                intent.putExtra("length", 15);
                intent.putExtra("singleLine", true);
                intent.putExtra("allowNull", false);
                intent.putExtra("text", User.getCurrentUser().getNick());
                startActivityForResult(intent, nickRequestCode);
                break;
            }
            case R.id.auu_sex_l:
                Intent intent = new Intent(UserInfoUpdateActivity.this, SexActivity.class);
                startActivityForResult(intent, sexRequestCode);
                break;
            case R.id.auu_job_l:
                startActivityForResult(new Intent(UserInfoUpdateActivity.this, JobActivity.class), jobRequestCode);
                break;
            case R.id.auu_hospital_l:
                startActivityForResult(new Intent(UserInfoUpdateActivity.this, HospitalSearchActivity.class), hospitalRequestCode);
                break;
            case R.id.auu_department_l:
                startActivityForResult(new Intent(UserInfoUpdateActivity.this, DepartmentActivity.class), departmentRequestCode);
                break;
            case R.id.auu_zw_l:
            case R.id.auu_zc_l:
            // These three fields cannot be changed directly. The dialog sends a user who is
            // already authenticated to step two of qualification, and everyone else to step one.
            case R.id.auu_zc_type_l: {
                final MessageDialog dialog = new MessageDialog(UserInfoUpdateActivity.this);
                dialog.setOkTextColor(Color.parseColor("#FF00A7E5"));
                dialog.setContentText("修改该信息需要进行资质认证审核");
                dialog.setOkText((CharSequence) "去认证");
                dialog.setOkClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view1) {
                        dialog.cancel();
                        if (User.getCurrentUser().isAuth()) {
                            Intent intent = new Intent(UserInfoUpdateActivity.this, ZZStep02Activity.class);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(UserInfoUpdateActivity.this, ZZStep01Activity.class);
                            startActivity(intent);
                        }
                    }
                });
                dialog.show();
                break;
            }
            // Uses the same editor as the nick, but allows up to 150 characters.
            case R.id.auu_email_l: {
                Intent intent2 = new Intent(UserInfoUpdateActivity.this, ReviseActivity.class);
                intent2.putExtra("title", "邮箱");
                intent2.putExtra("lines", 1);
                intent2.putExtra("length", 150);
                intent2.putExtra("singleLine", true);
                intent2.putExtra("allowNull", false);
                intent2.putExtra("text", User.getCurrentUser().getEmail());
                startActivityForResult(intent2, emailRequestCode);
                break;
            }
        }
    }
}
