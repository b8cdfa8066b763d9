/*
 * Reuses the contact picker and hands the selected contacts' phone numbers back to the caller as a
 * "mobiles" string array with RESULT_OK.
 */
package com.dw.yzh.t_02_mail.team.manager;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.dw.yzh.R;
import com.dw.yzh.t_02_mail.add.ContactsActivity;
import com.dw.yzh.t_02_mail.sort.SortItem;

import java.util.List;

public class ContactsInviteActivity extends ContactsActivity {


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ac_ok:
                // Confirming with nothing selected only shows a message and keeps the picker open.
                if (contactView.getStateSelectedItemCount() == 0) {
                    showMessage("至少选择1人");
                } else {
                    List<SortItem> items = contactView.getStateSelectedItems();
                    String[] mobiles = new String[items.size()];
                    for (int i = 0; i < items.size(); i++) {
                        // Spaces and hyphens are removed, so "010-1234 5678" becomes
                        // "01012345678".
                        mobiles[i] = items.get(i).getContent().replace(" ", "").replace("-", "");
                    }
                    Intent intent = new Intent();
                    intent.putExtra("mobiles", mobiles);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }

                break;
        }
    }
}
