/*
 * Template list that sends "self" as the type when requesting templates.
 */
package com.dw.yzh.t_03_activity.temp;

public class SelfTempFragment extends TempListFragment {
    @Override
    protected String getType() {
        return "self";
    }
}
