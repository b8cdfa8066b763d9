/*
 * The management home screen for the "医生集团" team type. It changes only the layout, the QR prefix
 * "bloc_id:" and the edit activity, and inherits all other behaviour.
 */
package com.dw.yzh.t_02_mail.team.manager;

import com.dw.yzh.R;
import com.dw.yzh.t_02_mail.team.create.CreateBlocS1Activity;

public class HomeBloc4ManagerActivity extends HomeCom4ManagerActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_home_bloc_manager;
    }

    @Override
    protected String getIdPrefix() {
        return "bloc_id:";
    }

    @Override
    protected Class getEditClass() {
        return CreateBlocS1Activity.class;
    }

    @Override
    protected String getTeamType() {
        return "医生集团";
    }
}
