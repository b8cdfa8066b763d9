/*
 * Shows the current user's profile card with a QR code, like QrCode2Activity but in a single fixed
 * view with no toggle buttons. initViews fills the views from the protected getters, so a subclass
 * can change the text or the encoded URL, and getTipText sets the line under the code. The class
 * is annotated @Deprecated.
 */
package com.dw.yzh.t_04_mine.qr;

import android.widget.TextView;

import com.dw.yzh.MainApp;
import com.dw.yzh.R;
import com.app.api.BaseActivity2;
import com.app.api._ViewInject;
import com.z.api.database.User;
import com.z.api.util.QrCodeUtil;
import com.z.api.view.BaseDraweeView;

@Deprecated
public class QrCodeActivity extends BaseActivity2 {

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
    private TextView logoView;

    @Override
    protected void initViews() {
        getActionBarController().setBackButtonEnabled(true);
        getActionBarController().setTitleContent(getTitleText());
        photoView.setImageURI(getPhotoUrl());
        nameView.setText(getName());
        titleView.setText(getPosition());
        introView.setText(getIntroduction());
        logoView.setText(getTipText());
        // The code is a 150 dp square converted with MainApp.dpUnit. A dpUnit of 2.0 gives 300 ×
        // 300 px.
        codeView.setImageBitmap(QrCodeUtil.createQrCode(getQrCodeUrl(),
                (int)(float)(150 * MainApp.dpUnit),
                (int)(float)(150 * MainApp.dpUnit), null));
    }

    protected String getQrCodeUrl(){
        // This URL is the same as in QrCode2Activity. The state is "doctor" followed by the
        // current user's id.
        return "https://open.weixin.qq.com/connect/oauth2/authorize?appid=YOUR_WECHAT_APP_ID"+
                "&redirect_uri=https%3a%2f%2fauth.example%2fwechat%2fapp%2fauthorization&response_type=code&scope=snsapi_userinfo&state=doctor"+
                User.getCurrentUser().getUserId()+"#wechat_redirect";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_qr_code;
    }

    protected String getTitleText(){
        return "我的二维码";
    }

    protected String getName(){
        return User.getCurrentUser().getNick();
    }

    protected String getPhotoUrl(){
        return User.getCurrentUser().getPhoto();
    }

    protected String getTipText(){
        return "扫一扫二维码，加我通讯录吧";
    }

    protected String getPosition(){
        return User.getCurrentUser().getAuthTitle();
    }

    protected String getIntroduction(){
        return User.getCurrentUser().getHospitalAndDepartment();
    }
}
