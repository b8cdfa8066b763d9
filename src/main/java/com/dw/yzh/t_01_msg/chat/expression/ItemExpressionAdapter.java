/*
 * Binds one grid cell per Expression2. It loads the image named by getValue from assets and forces
 * the image to itemSize in both width and height. ExpressionGridView sets the size right after the
 * items and before attaching the adapter, so the first bind already uses it.
 */
package com.dw.yzh.t_01_msg.chat.expression;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.dw.yzh.R;
import com.app.api.BaseViewHolder;
import com.app.api.RecyclerAdapterBase;
import com.app.api._LayoutId;
import com.app.api._ViewInject;
import com.z.api.database.Expression2;
import com.z.api.view.BaseDraweeView;

/**
 * item_item_expression
 *<br> 可自定义每一个图片的宽高
 */
public class ItemExpressionAdapter extends RecyclerAdapterBase {


    /**
     * -2 is WRAP_CONTENT, so cells size to their image until setItemSize is called.
     */
    private int itemSize= -2;


    public ItemExpressionAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getItemType(int arg0) {
        return R.layout.item_item_expression;
    }

    public void setItemSize(int itemSize) {
        this.itemSize = itemSize;
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder,final int position) {

       ViewHolder vh = (ViewHolder)holder;

        Expression2 ex = (Expression2) getItem(position);
        String pic = ex.getValue();
        // The cast relies on the image sitting directly inside a RelativeLayout in
        // item_item_expression.
        RelativeLayout.LayoutParams layParams = (RelativeLayout.LayoutParams) vh.pic.getLayoutParams();
        layParams.width = itemSize;
        layParams.height = itemSize;
        vh.pic.setImageURIAssets(pic);


    }

    @_LayoutId(R.layout.item_item_expression)
    class ViewHolder extends BaseViewHolder
    {
        @_ViewInject(R.id.iie_pic)
        BaseDraweeView pic;

        public ViewHolder(View v) {
            super(v);
        }
    }
}
