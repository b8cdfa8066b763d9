/*
 * A selection item whose count label adds a string resource after the plain number.
 */
package com.z.api.view.selectionview;

import com.dw.yzh.R;
import com.z.api.util.ResourceUtils;

public class UnitSelectionItem extends SelectionView.SelectionItem {

    @Override
    public String getCountText() {
        return super.getCountText() + ResourceUtils.getString2(R.string.zhang);
    }
}
