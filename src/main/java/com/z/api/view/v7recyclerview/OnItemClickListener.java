package com.z.api.view.v7recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Item click of a RecyclerAdapterBase row; position is the one captured when the row was bound.
 */
public interface OnItemClickListener {
    void onItemClick(RecyclerView.ViewHolder holder, View view, int position);
}
