package com.z.api.view.v7recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Item long click of a RecyclerAdapterBase row; the long press is consumed by the adapter.
 */
public interface OnItemLongClickListener {
    void onItemLongClick(RecyclerView.ViewHolder holder, View view, int position);
}
