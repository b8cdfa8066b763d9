package com.app.api;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A view holder whose {@link _ViewInject} fields are filled from its item view.
 */
public abstract class BaseViewHolder extends RecyclerView.ViewHolder {
    public BaseViewHolder(View itemView) {
        super(itemView);
        InjectHelper.injectView(this);
    }
}
