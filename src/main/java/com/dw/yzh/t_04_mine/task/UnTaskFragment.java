/*
 * Lists tasks with the default task type 1 and shows each row through UnAdapter.
 */
package com.dw.yzh.t_04_mine.task;

import com.app.api.RecyclerAdapterBase;

public class UnTaskFragment extends TaskListFragment {

    @Override
    protected RecyclerAdapterBase createAdapter() {
        return new UnAdapter(getContext());
    }
}
