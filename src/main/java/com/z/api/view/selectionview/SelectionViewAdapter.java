/*
 * Binds SelectionItem rows for SelectionView's list. Each row shows a cover loaded from a local
 * file path, the folder name and the item's count text. Because the label comes from getCountText,
 * a subclass such as UnitSelectionItem changes it without touching the adapter.
 */
package com.z.api.view.selectionview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dw.yzh.R;
import com.app.api.BaseViewHolder;
import com.app.api.RecyclerAdapterBase;
import com.app.api._LayoutId;
import com.app.api._ViewInject;
import com.z.api.view.BaseDraweeView;

class SelectionViewAdapter extends RecyclerAdapterBase {

    SelectionViewAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, int position) {
        ViewHolder mViewHolder = (ViewHolder) holder;
        SelectionView.SelectionItem item = (SelectionView.SelectionItem) getItem(position);
        mViewHolder.pic.setImageURI("file://" + item.coverPath);
        mViewHolder.name.setText(item.name);
        mViewHolder.intr.setText(item.getCountText());
    }

    @Override
    protected int getItemType(int position) {
        return R.layout.item_selection;
    }

    @_LayoutId(R.layout.item_selection)
    class ViewHolder extends BaseViewHolder {

        @_ViewInject(R.id.islc_pic)
        BaseDraweeView pic;

        @_ViewInject(R.id.islc_name)
        TextView name;

        @_ViewInject(R.id.islc_intr)
        TextView intr;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
