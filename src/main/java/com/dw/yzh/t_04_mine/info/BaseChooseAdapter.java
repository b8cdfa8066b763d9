/*
 * Base adapter for single-choice pickers: each subclass supplies an item's text and an optional
 * state. It picks a one-line or a two-line row by whether the text contains "|". getItemType
 * returns the layout id as the view type, and bindItem repeats the same test to cast the holder
 * and fill it. The two private holder classes carry the matching layout ids in their annotations.
 */
package com.dw.yzh.t_04_mine.info;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.yzh.R;
import com.app.api.BaseViewHolder;
import com.app.api.RecyclerAdapterBase;
import com.app.api._LayoutId;
import com.app.api._ViewInject;

public abstract class BaseChooseAdapter extends RecyclerAdapterBase {

    public BaseChooseAdapter(Context context) {
        super(context);
    }

    // Texts containing "|" are shown as two-line items
    @Override
    protected int getItemType(int position) {
        Object obj = getItem(position);
        // bindItem makes the same "|" test to pick its cast, so the two tests must stay alike or
        // the holder cast fails.
        if (getItemText(obj).contains("|")) {
            return R.layout.item_choose2;
        } else return R.layout.item_choose;
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, int position) {
        Object obj = getItem(position);
        String itemText = getItemText(obj);
        if (itemText.contains("|")) {
            ViewHolder2 vh = (ViewHolder2) holder;
            // The -1 limit keeps trailing empty strings, so "A|" gives ["A", ""] and index 1
            // always exists. Text after a second "|" is dropped. Example: "Surgery|Ward" shows
            // Surgery above Ward. Two-line rows never show the state marker.
            vh.text.setText(itemText.split("\\|", -1)[0]);
            vh.text2.setText(itemText.split("\\|", -1)[1]);
        } else {
            ViewHolder vh = (ViewHolder) holder;
            vh.text.setText(itemText);
            // Only a state of exactly 1 shows the marker. Both branches set visibility because
            // holders are reused, and INVISIBLE keeps the icon's space.
            if (getItemState(obj) == 1) {
                vh.state.setVisibility(View.VISIBLE);
            } else vh.state.setVisibility(View.INVISIBLE);
        }
    }

    @_LayoutId(R.layout.item_choose)
    private class ViewHolder extends BaseViewHolder {
        @_ViewInject(R.id.ic_text)
        TextView text;
        @_ViewInject(R.id.ic_state)
        ImageView state;

        public ViewHolder(View v) {
            super(v);
        }
    }

    @_LayoutId(R.layout.item_choose2)
    private class ViewHolder2 extends BaseViewHolder {
        @_ViewInject(R.id.ic_text)
        TextView text;
        @_ViewInject(R.id.ic_text2)
        TextView text2;

        public ViewHolder2(View v) {
            super(v);
        }
    }

    /**
     * Must not return null, because getItemType and bindItem both call contains on the result.
     */
    protected abstract String getItemText(Object obj);

    /**
     * With this default of -1, no row shows the state marker unless a subclass overrides it.
     */
    protected int getItemState(Object obj) {
        return -1;
    }
}
