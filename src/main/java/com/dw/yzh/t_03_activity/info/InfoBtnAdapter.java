/*
 * Fills a RecyclerView of image-and-label buttons from two kinds of items. JSONObject items come
 * from data, and their photo, title and content drive the row; tapping one opens OtherActivity
 * with the title and with the content as HTML details. ButtonItem entries supply their own image
 * id, text and click listener. Every position uses the same layout.
 */
package com.dw.yzh.t_03_activity.info;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dw.yzh.R;
import com.app.api.BaseViewHolder;
import com.app.api.RecyclerAdapterBase;
import com.app.api._LayoutId;
import com.app.api._ViewInject;
import com.z.api.view.BaseDraweeView;

import org.json.JSONObject;

public class InfoBtnAdapter extends RecyclerAdapterBase {
    public InfoBtnAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder viewHolder, int position) {
        ViewHolder vh = (ViewHolder) viewHolder;
        Object item = getItem(position);
        // Any item that is not a JSONObject is cast to ButtonItem, so the list must hold only
        // these two kinds.
        if (item instanceof JSONObject) {
            try {
                JSONObject jsonObject = (JSONObject) item;
                // A missing key throws, and the exception is caught below. Fields set before the
                // failing key stay on the row and the click listener is not attached.
                vh.pic.setImageURI(jsonObject.getString("photo"));
                String title = jsonObject.getString("title");
                vh.text.setText(title);
                String content = jsonObject.getString("content");
                vh.btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, OtherActivity.class);
                        // The title and content read during binding are captured, so the click
                        // sends the values of this item.
                        intent.putExtra("title", title);
                        intent.putExtra("details", content);
                        context.startActivity(intent);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ButtonItem buttonItem = (ButtonItem) item;
            vh.pic.setImageURI(buttonItem.picId);
            vh.text.setText(buttonItem.text);
            vh.btn.setOnClickListener(buttonItem.clickListener);
        }
    }

    @Override
    protected int getItemType(int position) {
        // One layout for every position, so ViewHolder is the only holder type.
        return R.layout.item_ac_info_btn;
    }

    @_LayoutId(R.layout.item_ac_info_btn)
    private class ViewHolder extends BaseViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }

        @_ViewInject(R.id.iaib_pic)
        BaseDraweeView pic;
        @_ViewInject(R.id.iaib_text)
        TextView text;
        @_ViewInject(R.id.iaib_btn)
        View btn;
    }

    /**
     * An entry built in code. picId goes to the view's setImageURI overload that takes an int, and
     * the listener is attached to the button as is.
     */
    public static class ButtonItem {
        int picId;
        String text;
        View.OnClickListener clickListener;

        public ButtonItem(String text, int picId, View.OnClickListener clickListener) {
            this.picId = picId;
            this.text = text;
            this.clickListener = clickListener;
        }
    }
}
