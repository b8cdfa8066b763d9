/*
 * Shows a profile card for the current user with a QR code of an OAuth authorize URL whose state
 * carries the user id. The two buttons aqc_btn_1 and aqc_btn_2 switch between two presentations:
 * different tip text, intro block, background, and highlighted button. initViews fills the card
 * from the protected getters, which subclasses can override, then clicks the first button to set
 * the starting look.
 */
package com.dw.yzh.t_04_mine.qr;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.yzh.MainApp;
import com.dw.yzh.R;
import com.app.api.BaseActivity2;
import com.app.api._ViewInject;
import com.z.api.database.User;
import com.z.api.util.QrCodeUtil;
import com.z.api.view.BaseDraweeView;

public class QrCode2Activity extends BaseActivity2 implements View.OnClickListener{

    @_ViewInject(R.id.aqc_photo)
    private BaseDraweeView photoView;

    @_ViewInject(R.id.aqc_code)
    private BaseDraweeView codeView;

    @_ViewInject(R.id.aqc_name)
    private TextView nameView;

    @_ViewInject(R.id.aqc_zc)
    private TextView titleView;

    @_ViewInject(R.id.aqc_intr)
    private TextView introView;

    @_ViewInject(R.id.aqc_logo)
    private TextView tipView;

    @Override
    protected void initViews() {
        getActionBarController().setBackButtonEnabled(true);
        getActionBarController().setTitleContent(getTitleText());
        setClickListeners(this, R.id.aqc_btn_1, R.id.aqc_btn_2);
        photoView.setImageURI(getPhotoUrl());
        nameView.setText(getName());
        titleView.setText(getPosition());
        introView.setText(getIntroduction());
        // The code is a square of 150 dp converted to pixels with MainApp.dpUnit. With dpUnit 3.0,
        // for example, it is 450 × 450 px.
        codeView.setImageBitmap(QrCodeUtil.createQrCode(getQrCodeUrl(),
                (int)(float)(150 * MainApp.dpUnit),
                (int)(float)(150 * MainApp.dpUnit), null));
        // callOnClick runs the aqc_btn_1 case of onClick, so the first presentation is applied at
        // start. It works only because setClickListeners has already registered this listener.
        findViewById(R.id.aqc_btn_1).callOnClick();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_qr_code_2;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Each case restyles both buttons, giving the selected one the r_ff_c3 background and
            // #00A7E5 text and the other white text, so exactly one looks selected.
            case R.id.aqc_btn_1:
                tipView.setText("扫一扫二维码，关注我");
                findViewById(R.id.aqc_intr_l_1).setVisibility(View.VISIBLE);
                findViewById(R.id.aqc_intr_l_2).setVisibility(View.GONE);
                findViewById(R.id.aqc_content_l).setBackgroundResource(R.drawable.qr_code_bg);
                findViewById(R.id.aqc_logo_title).setVisibility(View.VISIBLE);

                findViewById(R.id.aqc_btn_1).setBackgroundResource(R.drawable.r_ff_c3);
                ((ImageView)findViewById(R.id.aqc_btn_img_1)).setImageResource(R.mipmap.qr_code_person);
                ((TextView)findViewById(R.id.aqc_btn_tv_1)).setTextColor(Color.parseColor("#00A7E5"));

                findViewById(R.id.aqc_btn_2).setBackgroundResource(R.drawable.r_00_s1_ff_c3);
                ((ImageView)findViewById(R.id.aqc_btn_img_2)).setImageResource(R.mipmap.qr_code_doctor_w);
                ((TextView)findViewById(R.id.aqc_btn_tv_2)).setTextColor(Color.parseColor("#ffffff"));
                break;
            case R.id.aqc_btn_2:
                tipView.setText("扫一扫二维码，加我通讯录吧");
                findViewById(R.id.aqc_intr_l_1).setVisibility(View.GONE);
                findViewById(R.id.aqc_intr_l_2).setVisibility(View.VISIBLE);
                findViewById(R.id.aqc_content_l).setBackgroundResource(R.drawable.qr_code_bg_r);
                // The logo title is shown only in the first presentation.
                findViewById(R.id.aqc_logo_title).setVisibility(View.GONE);

                findViewById(R.id.aqc_btn_1).setBackgroundResource(R.drawable.r_00_s1_ff_c3);
                ((ImageView)findViewById(R.id.aqc_btn_img_1)).setImageResource(R.mipmap.qr_code_person_w);
                ((TextView)findViewById(R.id.aqc_btn_tv_1)).setTextColor(Color.parseColor("#ffffff"));

                findViewById(R.id.aqc_btn_2).setBackgroundResource(R.drawable.r_ff_c3);
                ((ImageView)findViewById(R.id.aqc_btn_img_2)).setImageResource(R.mipmap.qr_code_doctor);
                ((TextView)findViewById(R.id.aqc_btn_tv_2)).setTextColor(Color.parseColor("#00A7E5"));
                break;
        }
    }

    protected String getTitleText(){
        return "我的二维码";
    }

    protected String getPhotoUrl(){
        return User.getCurrentUser().getPhoto();
    }

    protected String getName(){
        return User.getCurrentUser().getNick();
    }

    protected String getPosition(){
        return User.getCurrentUser().getAuthTitle();
    }

    protected String getIntroduction(){
        return User.getCurrentUser().getHospitalAndDepartment();
    }

    protected String getQrCodeUrl(){
        // The redirect_uri is already percent-encoded. The state is "doctor" followed by the user
        // id, so user id "123" gives state=doctor123.
        return "https://open.weixin.qq.com/connect/oauth2/authorize?appid=YOUR_WECHAT_APP_ID"+
                "&redirect_uri=https%3a%2f%2fauth.example%2fwechat%2fapp%2fauthorization&response_type=code&scope=snsapi_userinfo&state=doctor"+
                User.getCurrentUser().getUserId()+"#wechat_redirect";
    }
}
