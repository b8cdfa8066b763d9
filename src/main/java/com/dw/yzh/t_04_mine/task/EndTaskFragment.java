/*
 * Lists the user's tasks with the adapter EndAdapter, and sends task type 2 to the server.
 */
package com.dw.yzh.t_04_mine.task;

import com.app.api.RecyclerAdapterBase;

public class EndTaskFragment extends TaskListFragment {
    @Override
    protected int getTaskType() {
        return 2;
    }

    @Override
    protected RecyclerAdapterBase createAdapter() {
        return new EndAdapter(getContext());
    }
}
