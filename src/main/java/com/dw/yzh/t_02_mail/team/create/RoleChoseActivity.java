/*
 * Member chooser for a role: it reuses InviteActivity's contact list, includes the current user,
 * and on confirm returns the picked ids and names to the caller.
 */
package com.dw.yzh.t_02_mail.team.create;

import android.content.Intent;
import android.view.View;

import com.dw.yzh.R;
import com.dw.yzh.t_02_mail.sort.SortItem;
import com.dw.yzh.t_03_activity.create.InviteActivity;

import java.util.List;

public class RoleChoseActivity extends InviteActivity {

    @Override
    protected void initViews() {
        super.initViews();
        getActionBarController().setTitleContent("选择人员");
    }

    @Override
    public boolean isSelfIncluded() {
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ai_ok:
                // With a selection, ids go under invite and titles under names, joined by commas
                // in the same order, e.g. titles X and Y give "X,Y"; with none, the empty result
                // tells the caller to clear that role.
                if (contactView.getStateSelectedItemCount() > 0) {
                    List items = contactView.getStateSelectedItems();
                    String[] idArr = new String[items.size()];
                    String nameStr = "";
                    for (int i = 0; i < items.size(); i++) {
                        idArr[i] = ((SortItem) items.get(i)).getId();
                        nameStr += ((SortItem) items.get(i)).getTitle();
                        if (i < items.size() - 1) {
                            nameStr += ",";
                        }
                    }

                    Intent data = new Intent();
                    data.putExtra("invite", idArr);
                    data.putExtra("names", nameStr);
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    setResult(RESULT_OK, new Intent());
                    finish();
                }
                break;
        }
    }
}
