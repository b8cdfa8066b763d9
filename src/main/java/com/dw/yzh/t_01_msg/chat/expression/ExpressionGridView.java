/*
 * Shows one page of the expression panel as a grid. Tapping a cell either appends an emoticon span
 * to the bound EditText or erases text just before the cursor. setExpressions finds the grid in
 * the inflated layout, gives it a fresh ItemExpressionAdapter, and registers this view as the
 * click handler. Clicks are ignored until setEditText has supplied a field. setExpressions must
 * run before the first click, because the adapter used for lookups is only created there.
 */
package com.dw.yzh.t_01_msg.chat.expression;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.dw.yzh.R;
import com.z.api.database.Expression2;
import com.z.api.view.BaseRelativeLayout;
import com.z.api.view.v7recyclerview.GRecyclerView;
import com.z.api.view.v7recyclerview.OnItemClickListener;

import java.util.List;

/**
 * item_expression
 * 可指定 GridView 列数
 */
public class ExpressionGridView extends BaseRelativeLayout implements OnItemClickListener {

    private ItemExpressionAdapter adapter;

private OnExpressionClickListener clickListener;

    private EditText editText;

    public ExpressionGridView(Context context) {
        super(context);
    }

    @Override
    protected void initViews() {
    }


    @Override
    public void onItemClick(RecyclerView.ViewHolder viewHolder, View view,
                int position) {
        // Without a target field the tap is dropped entirely, and the listener is not told either.
        if (editText != null) {
            Expression2 data = (Expression2) adapter.getItem(position);

            // The listener hears about every tapped cell, delete cells included, and before the
            // text is changed.
            if (clickListener != null) {
                clickListener.onExpressionClick(data);
            }

            // Any failure while editing is printed and swallowed, so a bad cell never propagates
            // out of the click.
            try {
                if ("emoji".equals(data.getType())) {
                    editText.append(Expression2.toEmoticonSpannable(context, data.getId(), 1));
                }
                else if ("del".equals(data.getType()))
                {
                    if (editText != null && !TextUtils.isEmpty(editText.getText()))
                    {
                        // getSelectionStart is the cursor, or the start of a selection. A value of
                        // 0 or less means nothing precedes it, so nothing is deleted.
                        int selectedStart   = editText.getSelectionStart();
                        if(selectedStart > 0)
                        {
                            String body =   editText.getText().toString().substring(0, selectedStart);
                            // An emoticon token is looked for by scanning back to the nearest "[".
                            // For text "ab[x" with the cursor at 4, lastIndex is 2 and cs is "[x".
                            // Unless containsEmoticon accepts "[x", only the "x" is removed.
                            int lastIndex = body.lastIndexOf("[");
                            if(lastIndex != -1)
                            {
                                CharSequence cs = body.substring(lastIndex, selectedStart);
                                if(Expression2.containsEmoticon(cs.toString()))
                                {
                                    editText.getEditableText().delete(lastIndex, selectedStart);
                                }
                                else
                                {
                                    editText.getEditableText().delete(selectedStart - 1, selectedStart);
                                }
                            }
                            else
                            {
                                editText.getEditableText().delete(selectedStart - 1, selectedStart);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each call builds a new adapter and replaces the grid's column count and click target, so it
     * can be repeated to refill the page.
     */
    public void setExpressions(List<Expression2> expressions, int colNum, int itemSize) {
        GRecyclerView gv = (GRecyclerView)findViewById(R.id.ie_rv);
        gv.setColNum(colNum);
        adapter = new ItemExpressionAdapter(context);
        adapter.setItems(expressions);
        adapter.setItemSize(itemSize);
        gv.setAdapter(adapter);
        gv.setOnItemClickListener(this);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.item_expression;
    }

    public void setEditText(EditText editText) {
        this.editText = editText;
    }

    public void setOnExpressionClickListener(OnExpressionClickListener l) {
        clickListener = l;
    }
}
