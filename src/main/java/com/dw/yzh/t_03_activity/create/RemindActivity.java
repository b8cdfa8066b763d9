/*
 * Lets the user choose one or more reminder lead times from five fixed rows and returns them to
 * the caller. Each row's second child is a check mark whose visibility is the selection state.
 * Incoming millisecond values in the "remind" extra turn marks on, and row taps toggle them. The
 * done button reads the marks back into a parallel pair of "remind" times and "rs" labels.
 */
package com.dw.yzh.t_03_activity.create;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.dw.yzh.R;
import com.app.api.BaseActivity2;

import java.util.ArrayList;
import java.util.List;

public class RemindActivity extends BaseActivity2 implements View.OnClickListener {

    @Override
    protected void initViews() {
        getActionBarController().setTitleContent("提醒时间");
        getActionBarController().setRightContent((Object) "完成");
        getActionBarController().setBackButtonEnabled(true);
        getActionBarController().setRightClickListener(this);

        // The five rows act both as click targets and as containers; their child at index 1 must
        // be the check mark for the code below to work.
        setClickListeners(this, R.id.acr_01_l, R.id.acr_02_l, R.id.acr_03_l,
                R.id.acr_04_l, R.id.acr_05_l);
        /**
         * 处理已选的提醒时间
         */
        long[] arrays = getIntent().getLongArrayExtra("remind");
        // Values are matched exactly against five products: 1,800,000 (half hour), 43,200,000 (12
        // hours), 86,400,000 (one day), 259,200,000 (three days) and 604,800,000 ms (one week).
        // Each product fits in int before it is widened for the comparison, and any other value
        // marks no row.
        if (arrays != null) {
            for (long array : arrays) {
                if (array == 30 * 60 * 1000) {
                    ((ViewGroup) findViewById(R.id.acr_01_l)).getChildAt(1).setVisibility(View.VISIBLE);
                } else if (array == 12 * 60 * 60 * 1000) {
                    ((ViewGroup) findViewById(R.id.acr_02_l)).getChildAt(1).setVisibility(View.VISIBLE);
                } else if (array == 24 * 60 * 60 * 1000) {
                    ((ViewGroup) findViewById(R.id.acr_03_l)).getChildAt(1).setVisibility(View.VISIBLE);
                } else if (array == 3 * 24 * 60 * 60 * 1000) {
                    ((ViewGroup) findViewById(R.id.acr_04_l)).getChildAt(1).setVisibility(View.VISIBLE);
                } else if (array == 7 * 24 * 60 * 60 * 1000) {
                    ((ViewGroup) findViewById(R.id.acr_05_l)).getChildAt(1).setVisibility(View.VISIBLE);
                }
            }
        }
    }



    /**------------------------------------------------基类重写方法------------------------------------------------------**/
    @Override
    protected int getLayoutId() {
        return R.layout.activity_create_ac_remind;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Handled as the action bar's right "完成" button, whose clicks initViews routes to this
            // listener.
            case R.id.actionBarRightRl: {
                // Times and labels are collected in row order, so times[i] and reminds[i] always
                // describe the same row.
                List<Long> array = new ArrayList<>();
                List<String> name = new ArrayList<>();
                if (((ViewGroup) findViewById(R.id.acr_01_l)).getChildAt(1).getVisibility() == View.VISIBLE) {
                    array.add((long) (30 * 60 * 1000));
                    name.add("提前半小时");
                }
                if (((ViewGroup) findViewById(R.id.acr_02_l)).getChildAt(1).getVisibility() == View.VISIBLE) {
                    array.add((long) (12 * 60 * 60 * 1000));
                    name.add("提前半天");
                }
                if (((ViewGroup) findViewById(R.id.acr_03_l)).getChildAt(1).getVisibility() == View.VISIBLE) {
                    array.add((long) (24 * 60 * 60 * 1000));
                    name.add("提前一天");
                }
                if (((ViewGroup) findViewById(R.id.acr_04_l)).getChildAt(1).getVisibility() == View.VISIBLE) {
                    array.add((long) (3 * 24 * 60 * 60 * 1000));
                    name.add("提前三天");
                }
                if (((ViewGroup) findViewById(R.id.acr_05_l)).getChildAt(1).getVisibility() == View.VISIBLE) {
                    array.add((long) (7 * 24 * 60 * 60 * 1000));
                    name.add("提前一周");
                }
                // The screen will not finish with no reminder selected; it shows a message
                // instead.
                if (array.size() == 0) {
                    showMessage("至少选择一个提醒时间");
                } else {
                    long[] times = new long[array.size()];
                    for (int i = 0; i < array.size(); i++) {
                        times[i] = array.get(i);
                    }
                    String[] reminds = new String[name.size()];
                    name.toArray(reminds);

                    Intent intent = new Intent();
                    intent.putExtra("remind", times);
                    intent.putExtra("rs", reminds);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
            }
            case R.id.acr_01_l:
            case R.id.acr_02_l:
            case R.id.acr_03_l:
            case R.id.acr_04_l:
            case R.id.acr_05_l: {
                ViewGroup parent = (ViewGroup) v;
                // Toggles between VISIBLE and INVISIBLE; INVISIBLE rather than GONE keeps the
                // row's layout unchanged.
                if (parent.getChildAt(1).getVisibility() != View.VISIBLE) {
                    parent.getChildAt(1).setVisibility(View.VISIBLE);
                } else {
                    parent.getChildAt(1).setVisibility(View.INVISIBLE);
                }
                break;
            }
        }
    }
}
