/*
 * Fills the shared QR code screen for a team: the code content, name and photo come straight from
 * intent extras, the title and hint add the team type, and position and introduction stay blank.
 */
package com.dw.yzh.t_02_mail.team.manager;

import com.dw.yzh.t_04_mine.qr.QrCodeActivity;

public class QrTeamCodeActivity extends QrCodeActivity {

    @Override
    protected String getQrCodeUrl() {
        return getIntent().getStringExtra("data");
    }

    @Override
    protected String getTitleText() {
        return getIntent().getStringExtra("type") + "二维码";
    }

    @Override
    protected String getName() {
        return getIntent().getStringExtra("name");
    }

    @Override
    protected String getPhotoUrl() {
        return getIntent().getStringExtra("photo");
    }

    @Override
    protected String getTipText() {
        return "扫一扫二维码，加入" + getIntent().getStringExtra("type");
    }

    @Override
    protected String getPosition() {
        return "";
    }

    @Override
    protected String getIntroduction() {
        return "";
    }
}
