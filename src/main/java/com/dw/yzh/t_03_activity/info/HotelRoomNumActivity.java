/*
 * Lists room counts 1 through the "num" extra (default 1) as tappable rows. Tapping one returns
 * that count as "num" with RESULT_OK and closes the screen; HotelPayActivity reads it under
 * request 1001. Leaving with back returns no result, so the caller keeps its count.
 */
package com.dw.yzh.t_03_activity.info;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.yzh.R;
import com.app.api.BaseActivity2;

public class HotelRoomNumActivity extends BaseActivity2 {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_room_num;
    }

    @Override
    protected void initViews() {
        getActionBarController().setTitleContent("选责房间数量");
        getActionBarController().setBackButtonEnabled(true);

        LinearLayout room_l = (LinearLayout) findViewById(R.id.arn_l);
        int num = getIntent().getIntExtra("num", 1);
        // With num 3 this builds the rows "1间", "2间" and "3间"; a num of 0 or less builds none.
        for (int i = 1; i <= num; i++) {
            // Copied into a final local so that each row's listener returns its own count.
            final int num1 = i;
            View view = LayoutInflater.from(this).inflate(R.layout.item_room_num, null);
            ((TextView) view.findViewById(R.id.irn_num)).setText(i + "间");
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("num", num1);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
            room_l.addView(view);
        }

    }
}
