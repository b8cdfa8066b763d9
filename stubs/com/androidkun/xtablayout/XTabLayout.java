// Stand-in for XTabLayout (com.androidkun.xtablayout.XTabLayout): hands on to the design
// library's TabLayout, which has setupWithViewPager and setTabMode.
package com.androidkun.xtablayout;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;

public class XTabLayout extends TabLayout {

    public XTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
