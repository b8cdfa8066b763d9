/*
 * Feeds group data to the shared QR code screen: code URL, name and photo come from the "data",
 * "name" and "photo" extras, title and tip are fixed texts, and position and introduction stay
 * empty.
 */
package com.dw.yzh.t_01_msg.chat.group;

import com.dw.yzh.t_04_mine.qr.QrCodeActivity;

public class QrGroupCodeActivity extends QrCodeActivity {

    @Override
    protected String getQrCodeUrl() {
        return getIntent().getStringExtra("data");
    }

    @Override
    protected String getTitleText() {
        return "群二维码";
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
        return "扫一扫二维码，加入群聊";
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
