/*
 * Fragment variant that lists control records of the "conferee" type.
 */
package com.dw.yzh.t_04_mine.control;

public class ConfereeControlFragment extends TypedControlFragment {

    @Override
    protected String getControlType() {
        return "conferee";
    }
}
