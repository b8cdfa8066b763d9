/*
 * Base for the rows SortAdapterV7 shows. Subclasses supply the id, title, photo, type, content and
 * count, while this class holds the wrapped data, the checkbox state and the index letter derived
 * from getSortSource.
 */
package com.dw.yzh.t_02_mail.sort;

public abstract class SortItem {
    protected int state = -1; // -1-不显示状态，0-未选中，1-选中，2-选中且不可更改，3-无图标且不可更改
    protected Object data;
    protected String letter;

    public SortItem(Object data) {
        this.data = data;
        // getSortSource can be overridden and read data, so data must be assigned before this
        // call.
        updateLetter();
    }

    public SortItem(Object data, int state) {
        this.data = data;
        this.state = state;
        updateLetter();
    }

    public abstract String getId();

    public void setState(int state) {
        this.state = state;
    }

    public abstract String getTitle();

    public abstract String getPhoto();

    public abstract String getType();

    public abstract String getContent();

    public abstract int getCount();

    public String getLetter() {
        return letter;
    }

    /**
     * Call this again after the sort source changes, because the letter is cached. A pinyin string
     * that starts with a letter, such as "zhang", gives "Z"; a null or empty string, or any other
     * first character, gives "#".
     */
    public void updateLetter() {
        String sortStr = CharacterParser.getInstance().toPinyin(getSortSource());

        String sortKey = "";
        try {
            sortKey = sortStr.substring(0, 1).toUpperCase();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (sortKey.matches("[A-Z]")) {
            letter = sortKey.toUpperCase();
        } else {
            letter = "#";
        }
    }

    public Object getData() {
        return data;
    }

    public int getState() {
        return state;
    }

    public boolean isSectionHead() {
        return true;
    }

    public String getSortSource() {
        return getTitle();
    }
}
