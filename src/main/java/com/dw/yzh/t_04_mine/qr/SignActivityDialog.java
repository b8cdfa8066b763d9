/*
 * Lists sign activities from a JSON array and reports the tapped row through ItemPickedListener
 * without closing itself, so callers cancel it in their listener.
 */
package com.dw.yzh.t_04_mine.qr;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dw.yzh.R;
import com.app.api._ViewInject;
import com.z.api.dialog.BaseDialog;
import com.z.api.view.v7recyclerview.GRecyclerView;
import com.z.api.view.v7recyclerview.OnItemClickListener;

import org.json.JSONArray;

public class SignActivityDialog extends BaseDialog implements OnItemClickListener {

    @_ViewInject(R.id.da_rv)
    private GRecyclerView recyclerView;
    /**
     * Must be a JSONArray, because initViews casts it before filling the adapter.
     */
    private Object          items;
    private AcAdapter       acAdapter;
    private ItemPickedListener pickListener;

    public SignActivityDialog(Context context, Object items) {
        super(context);
        this.items = items;
    }

    @Override
    protected void initViews() {
        acAdapter = new AcAdapter(getContext());
        recyclerView.setAdapter(acAdapter);
        acAdapter.setItemsFromJson((JSONArray) items);
        recyclerView.setOnItemClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_ac;
    }

    /**
     * Taps are ignored until setPickListener has been called. The item passed on is the adapter's
     * object at the tapped position.
     */
    @Override
    public void onItemClick(RecyclerView.ViewHolder viewHolder, View view, int position) {
        if (pickListener != null) {
            pickListener.onItemPicked(acAdapter.getItem(position), position);
        }
    }

    public void setPickListener(ItemPickedListener listener) {
        this.pickListener = listener;
    }

    interface ItemPickedListener {
        void onItemPicked(Object item, int position);
    }
}
