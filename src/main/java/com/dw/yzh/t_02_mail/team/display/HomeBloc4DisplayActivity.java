/*
 * Reuses the parent display activity for the "医生集团" team type with share type "3".
 */
package com.dw.yzh.t_02_mail.team.display;

public class HomeBloc4DisplayActivity extends HomeCom4DisplayActivity {

    @Override
    protected String getTeamType() {
        return "医生集团";
    }

    @Override
    protected String getShareType() {
        return "3";
    }
}
