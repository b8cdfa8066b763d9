/*
 * Lets a caller show or hide a right-hand bar item with text or an icon.
 */
package com.dw.yzh.t_05_web;

public interface RightBarCallback {
    void updateRightBar(boolean visible, String text, String iconName);
}
