/*
 * Lets the user pick a professional title from a fixed list of five and returns it to the caller.
 * initViews builds the adapter, registers this activity as its click listener and adds the
 * entries. A tap puts the chosen text under the "data" extra, sets RESULT_OK and closes the
 * screen.
 */
package com.dw.yzh.t_04_mine.zz;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.app.api.BaseActivity2;
import com.app.api._ViewInject;
import com.dw.yzh.R;
import com.z.api.view.v4swiperefresh.GSwipeRefreshLayout;
import com.z.api.view.v7recyclerview.GRecyclerView;
import com.z.api.view.v7recyclerview.OnItemClickListener;

public class ZCActivity extends BaseActivity2 implements OnItemClickListener {

    @_ViewInject(R.id.ad_rc)
    private GRecyclerView recyclerView;

    @_ViewInject(R.id.ad_refresh_layout)
    private GSwipeRefreshLayout refreshLayout;

    private TitleChooseAdapter adapter;

    @Override
    protected void initViews() {
        getActionBarController().setTitleContent("职称");
        getActionBarController().setBackButtonEnabled(true);

        // The list is fixed and filled locally, so loading more items is switched off.
        refreshLayout.setLoadMoreEnabled(false);
        adapter = new TitleChooseAdapter(this);
        recyclerView.setAdapter(adapter);

        adapter.setItemClickListener(this);
        // ZZStep02Activity.showLevel matches these exact strings, so renaming one changes which
        // rank index it maps to.
        adapter.addItem("正高级职称");
        adapter.addItem("副高级职称");
        adapter.addItem("中级职称");
        adapter.addItem("初级职称");
        adapter.addItem("未定级（含研究生在读）");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_zc;
    }

    @Override
    public void onItemClick(RecyclerView.ViewHolder holder, View v, int position) {

        try {
            String item = (String) adapter.getItem(position);
            Intent data = new Intent();
            data.putExtra("data", item);
            setResult(RESULT_OK, data);
            finish();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
