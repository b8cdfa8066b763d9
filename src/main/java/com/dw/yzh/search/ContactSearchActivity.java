/*
 * Searches contacts loaded once in initViews and shows the matches as selectable rows built from
 * each contact's state.
 */
package com.dw.yzh.search;

import com.dw.yzh.t_02_mail.add.ContactLoader;
import com.dw.yzh.t_02_mail.sort.ContactItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录搜索
 */
public class ContactSearchActivity extends BaseSearchActivity {
    private List<ContactItem> contacts;

    /**
     * Clicks do nothing; selection happens through the row toggle in the adapter.
     */
    @Override
    public void onResultClick(SearchItem item, int position) {

    }

    @Override
    public void search(String text, int type) {
        List<SearchItem> items = new ArrayList<>();
        for (ContactItem contact : contacts) {
            // A contact matches on case-insensitive title, on content with dashes and spaces
            // removed, or on fuzzyMatch. For example, content "12-34 56" becomes "123456", so the
            // query "3456" matches. The query itself is not stripped.
            if (contact.getTitle().toLowerCase().contains(text.toLowerCase()) || contact.getContent().replace("-", "").replace(" ", "").toLowerCase().contains(text.toLowerCase()) || fuzzyMatch(contact.getTitle(), text)) {
                SearchItem item = new SearchItem(contact.getState(), contact.getPhoto(), contact.getTitle(), contact.getContent());
                item.setData(contact);
                items.add(item);
            }
        }
        showResults(items, true);
    }

    @Override
    protected void initViews() {
        super.initViews();
        contacts = ContactLoader.loadContacts(this, false);
        // All matches are shown at once, so load-more is off.
        refreshLayout.setLoadMoreEnabled(false);
    }
}
