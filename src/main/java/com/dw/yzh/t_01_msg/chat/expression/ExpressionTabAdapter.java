/*
 * Binds the tab strip. Each cell shows its tab icon from assets at a fifth of the screen width. A
 * cell gets the selected background when its position equals selectedPosition, and the normal one
 * otherwise.
 */
package com.dw.yzh.t_01_msg.chat.expression;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dw.yzh.R;
import com.app.api.AppBase;
import com.app.api.BaseViewHolder;
import com.app.api.RecyclerAdapterBase;
import com.app.api._LayoutId;
import com.app.api._ViewInject;
import com.z.api.view.BaseDraweeView;

public class ExpressionTabAdapter extends RecyclerAdapterBase {

    private int itemWidth = AppBase.getScreenWidth() / 5;
    private View selectedView = null;
    private int selectedPosition= 0;
    private int normalColor = Color.parseColor("#FFF1F2F5");
    private int selectedColor = Color.parseColor("#FFF1F2F5");

    public ExpressionTabAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getItemType(int arg0) {
        return R.layout.item_expression_tab;
    }

    /**
     * Stores the position to highlight. A stored view is reset to normal and the stored reference
     * replaced by the argument. With null, as ExpressionPagerView passes, the reference is cleared
     * and the next bind supplies it.
     */
    public void selectTab(int tabId, View selectedView)
    {
        this.selectedPosition = tabId;
        if(this.selectedView != null)
        {
            this.selectedView.setBackgroundColor(normalColor);
            this.selectedView = selectedView;
        }
        if(this.selectedView != null)
        {
            this.selectedView.setBackgroundColor(selectedColor);
        }
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder,final int position) {

       ViewHolder vh = (ViewHolder)holder;

        if(selectedPosition == position) {
                vh.itemView.setBackgroundColor(selectedColor);
                // Remembering the bound view lets the next selectTab reset its background.
                selectedView = vh.itemView;
        } else {
                vh.itemView.setBackgroundColor(normalColor);
        }

        ExpressionTab tab = (ExpressionTab) getItem(position);
        vh.pic.setImageURIAssets(tab.iconUri);
        // The width is forced on every bind, so recycled cells keep a fifth of the screen.
        vh.rl.getLayoutParams().width = itemWidth;


    }

    @_LayoutId(R.layout.item_expression_tab)
    class ViewHolder extends BaseViewHolder
    {
        @_ViewInject(R.id.iet_pic)
        BaseDraweeView pic;

        @_ViewInject(R.id.iet_pic_rl)
        View rl;


        public ViewHolder(View v) {
            super(v);
        }
    }
}
