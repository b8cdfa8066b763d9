/*
 * Adapts a ContactLoader record to the SortItem row contract. The contact name is both the title
 * and the sort source, and the phone number is the content line. Each row starts in state 0, an
 * unchecked checkbox, and its empty type sends it to the adapter's default contact layout.
 */
package com.dw.yzh.t_02_mail.sort;

import com.dw.yzh.R;
import com.dw.yzh.t_02_mail.add.ContactLoader;
import com.z.api.view.BaseDraweeView;

public class ContactItem extends SortItem {
    public ContactItem(ContactLoader data) {
        super(data, 0);
    }

    @Override
    public String getId() {
        return "" + ((ContactLoader) data).contactId;
    }

    @Override
    public String getTitle() {
        return ((ContactLoader) data).name;
    }

    @Override
    public String getPhoto() {
        return BaseDraweeView.resUriFromId(R.mipmap.photo_null);
    }

    @Override
    public String getType() {
        return "";
    }

    @Override
    public String getContent() {
        return ((ContactLoader) data).phone;
    }

    @Override
    public int getCount() {
        return 0;
    }
}
