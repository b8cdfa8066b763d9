/*
 * Reads phone-number rows from the Android contacts provider and wraps each as a ContactItem,
 * keeping the last result in a static list. Each instance holds one row's name, phone and contact
 * id, with a null name or phone stored as empty text. loadContacts queries again only when forced
 * or when nothing is cached yet.
 */
package com.dw.yzh.t_02_mail.add;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.dw.yzh.t_02_mail.sort.ContactItem;

import java.util.ArrayList;
import java.util.List;

public class ContactLoader {
    public String name;
    public String phone;
    public int contactId;

    public ContactLoader(String name, String phone, int contactId) {
        this.name = name == null ? "" : name;
        this.phone = phone == null ? "" : phone;
        this.contactId = contactId;
    }

    /**
     * Static, so the list is shared by every caller, and it is handed out without copying.
     */
    private static List<ContactItem> cachedContacts;

    /**
     * When a query runs, the cache is replaced even if an exception cut the read short; it then
     * holds the rows read before the failure.
     */
    public static List<ContactItem> loadContacts(Context context, boolean forceUpdate) {
        if (forceUpdate || null == cachedContacts) {
            List<ContactItem> result = new ArrayList<>();
            try {
                // The query returns one row per phone number, sorted by SORT_KEY_PRIMARY, so a
                // contact with two numbers yields two items with the same contact id.
                Cursor cursor = context.getContentResolver().query(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]{
                                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                                ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY,
                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                                ContactsContract.CommonDataKinds.Phone.NUMBER
                        }, null, null, ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY);

                if (null != cursor) {
                    while (cursor.moveToNext()) {
                        String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                        String phone = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        int contactId = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                        ContactItem item = new ContactItem(new ContactLoader(name, phone, contactId));
                        // Rows whose raw display name is null are dropped. The check uses the
                        // cursor value, not the item's name field, which the constructor would
                        // already have turned into empty text.
                        if (null != name) {
                            result.add(item);
                        }
                    }
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            cachedContacts = result;
        }

        return cachedContacts;
    }
}
