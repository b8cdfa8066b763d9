/*
 * Feeds a RecyclerView list of PoiInfo entries, choosing one of two row layouts per item and
 * marking one selected row. A title containing "|" is split into a main line and a detail line,
 * while a title without it uses the single-line top layout. Callers set the selected index and
 * must refresh the list themselves after changing it.
 */
package com.dw.yzh.map;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dw.yzh.R;
import com.app.api.BaseViewHolder;
import com.app.api.RecyclerAdapterBase;
import com.app.api._LayoutId;
import com.app.api._ViewInject;

/**
 * POI适配器
 */
class MapPoiAdapter extends RecyclerAdapterBase {

    /**
     * Starts on the first row and is not range-checked.
     */
    private int selectedPosition = 0;

    MapPoiAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getItemType(int position) {
        // The layout id serves as the view type, matching the @_LayoutId on the two holder
        // classes.
        PoiInfo item = (PoiInfo) getItem(position);
        if (item.title.contains("|"))
            return R.layout.item_map_poi;
        return R.layout.item_map_poi_top;
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, int position) {
        PoiInfo item = (PoiInfo) getItem(position);
        // Limit -1 keeps trailing empty parts, so "Park|" yields ["Park", ""]. It still gets the
        // two-line holder, just as the "|" test in getItemType chose.
        String[] ss = item.title.split("\\|", -1);
        View select;
        if (ss.length == 1) {
            ViewHolderTop vht = (ViewHolderTop) holder;
            vht.adds.setText(item.title);
            select = vht.select;
        } else {
            ViewHolder vh = (ViewHolder) holder;
            vh.adds.setText(ss[0]);
            if (ss.length > 1) {
                vh.adds_d.setText(ss[1]);
            } else {
                vh.adds_d.setText("");
            }
            select = vh.select;
        }

        // Only the row whose index equals selectedPosition shows its mark; every other row hides
        // it.
        if (position == selectedPosition) {
            select.setVisibility(View.VISIBLE);
        } else {
            select.setVisibility(View.GONE);
        }
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @_LayoutId(R.layout.item_map_poi)
    private class ViewHolder extends BaseViewHolder {

        @_ViewInject(R.id.poi_adds)
        private TextView adds;
        @_ViewInject(R.id.poi_adds_d)
        private TextView adds_d;
        @_ViewInject(R.id.poi_select)
        private View select;

        public ViewHolder(View view) {
            super(view);
        }
    }

    @_LayoutId(R.layout.item_map_poi_top)
    private class ViewHolderTop extends BaseViewHolder {

        @_ViewInject(R.id.poi_adds)
        private TextView adds;
        @_ViewInject(R.id.poi_select)
        private View select;

        public ViewHolderTop(View view) {
            super(view);
        }
    }
}
