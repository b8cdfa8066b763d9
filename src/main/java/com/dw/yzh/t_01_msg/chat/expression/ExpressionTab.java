/*
 * Holds the data for one tab of the panel: its icon, its expressions, and the grid shape that
 * decides how many expressions fit on each page.
 */
package com.dw.yzh.t_01_msg.chat.expression;

import com.z.api.database.Expression2;

import java.util.ArrayList;

public class ExpressionTab
{
    public String iconUri;

    public String name;

    public ArrayList<Expression2> expressions;

    //列数
    public int columns;

    //行数
    public int rows;

    //带删除按钮
    public boolean hasDeleteButton;

    /**
     * Used as the cell width and height; -2 is the Android WRAP_CONTENT value.
     */
    public int itemSize = -2;
}
