/*
 * Callback the adapter fires after a row's selection checkbox is toggled.
 */
package com.dw.yzh.t_02_mail.sort;

public interface OnItemStateListener {
    public void onItemStateChanged(int position, int state);
}
