/*
 * Fragment variant that lists control records of the "driver" type.
 */
package com.dw.yzh.t_04_mine.control;

public class DriverControlFragment extends TypedControlFragment {

    @Override
    protected String getControlType() {
        return "driver";
    }
}
