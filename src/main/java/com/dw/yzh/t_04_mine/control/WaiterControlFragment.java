/*
 * Fragment variant that lists control records of the "waiter" type.
 */
package com.dw.yzh.t_04_mine.control;

public class WaiterControlFragment extends TypedControlFragment {

    @Override
    protected String getControlType() {
        return "waiter";
    }
}
