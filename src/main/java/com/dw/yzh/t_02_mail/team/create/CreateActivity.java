/*
 * Shows the create-team menu and opens the first step for the tapped option:
 * CreateStudioS1Activity, CreateComS1Activity or CreateBlocS1Activity. Each branch finishes this
 * screen after starting the next one, so pressing Back from that first step does not return to the
 * menu.
 */
package com.dw.yzh.t_02_mail.team.create;

import android.content.Intent;
import android.view.View;

import com.dw.yzh.R;
import com.app.api.BaseActivity2;

public class CreateActivity extends BaseActivity2 implements View.OnClickListener {

    @Override
    protected void initViews() {
        getActionBarController().setTitleContent("创建团队");
        getActionBarController().setBackButtonEnabled(true);
        setClickListeners(this, R.id.act_studio_l,R.id.act_com_l,R.id.act_bloc_l);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_create_team;
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.act_studio_l:
                intent = new Intent(this, CreateStudioS1Activity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.act_com_l:
                intent = new Intent(this, CreateComS1Activity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.act_bloc_l:
                intent = new Intent(this, CreateBlocS1Activity.class);
                startActivity(intent);
                finish();
                break;
            // Ids other than the three registered in initViews fall through here and are ignored.
            default:
                break;
        }
    }

}
