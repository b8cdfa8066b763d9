/*
 * Reuses CreateStudioS5Activity as the committee's third step, overriding its storage key with com
 * and its create, update and edit endpoints with the committee URLs.
 */
package com.dw.yzh.t_02_mail.team.create;

import com.z.api.util.ApiClient;

/**
 * 创建学术委员会第三步
 */
public class CreateComS3Activity extends CreateStudioS5Activity {
    @Override
    protected String getStorageKey() {
        return "com";
    }

    @Override
    protected String getCreateUrl() {
        return ApiClient.getUrl("createCom");
    }

    @Override
    protected String getUpdateUrl() {
        return ApiClient.getUrl("updateCom");
    }

    @Override
    protected String getEditUrl(){
        return ApiClient.getUrl("editCom");
    }
}
