/*
 * Receives each tapped Expression2, delete cells included, before the text field is edited.
 */
package com.dw.yzh.t_01_msg.chat.expression;

import com.z.api.database.Expression2;

public interface OnExpressionClickListener {
    void onExpressionClick(Expression2 data);
}
