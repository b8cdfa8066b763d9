/*
 * Plain holder for a mail-list entry that MailItem wraps. Title, icon and count fill the row, type
 * picks the adapter layout, and json carries raw team data that MailItem parses on demand.
 */
package com.dw.yzh.t_02_mail.sort;

public class MailData {
    public String title;
    /**
     * 0 means no icon: MailItem.getPhoto returns null, and the adapter then hides the photo.
     */
    public int photoResId;
    public String type;
    public String json;
    public int count = 0;
    /**
     * MailItem reports this as isSectionHead, so rows left at false get no letter header.
     */
    public boolean sectionHead = false;

    public MailData(String type) {
        this.type = type;
    }

    public MailData(String title, int photoResId, String type) {
        this.title = title;
        this.photoResId = photoResId;
        this.type = type;
    }

    public MailData(String title, int photoResId, int count) {
        this.title = title;
        this.photoResId = photoResId;
        this.count = count;
    }

    public MailData(String title, int photoResId, int count, String type) {
        this.title = title;
        this.photoResId = photoResId;
        this.type = type;
        this.count = count;
    }

    public MailData(String title, int photoResId) {
        this.title = title;
        this.photoResId = photoResId;
    }

    public void setJson(String json) {
        this.json = json;
    }
}
