/*
 * Multi-select search over the sorted friends list. initViews marks contacts whose ids arrive in
 * the "states" extra. Rows toggle state on the shared MailItem objects through the adapter.
 * Leaving by back or by the confirm button returns the ids of all contacts with state 1 under the
 * same key.
 */
package com.dw.yzh.search;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.dw.yzh.t_02_mail.sort.MailItem;
import com.dw.yzh.t_02_mail.sort.SortItem;
import com.z.api.database.Friends;

import java.util.ArrayList;
import java.util.List;

public class FriendsSearchActivity extends BaseSearchActivity {
    /**
     * These objects are attached to result rows with setData, so the selection state stored in
     * them survives across searches.
     */
    private List<MailItem> contacts;

    @Override
    public void onResultClick(SearchItem item, int position) {

    }

    @Override
    public void search(String text, int type) {
        List<SearchItem> items = new ArrayList<>();
        for (MailItem contact : contacts) {
            // Only the title is matched, by substring or fuzzyMatch.
            if (contact.getTitle().toLowerCase().contains(text.toLowerCase()) || fuzzyMatch(contact.getTitle(), text)) {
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
        contacts = Friends.getSortedItems(0);
        String[] states = getIntent().getStringArrayExtra("states");
        for (MailItem contact : contacts) {
            // A contact is set to state 1 when its id equals any passed id; the inner loop stops
            // at the first match.
            for (String state : states) {
                if(contact.getId().equals(state)){
                    contact.setState(1);
                    break;
                }
            }

        }
        refreshLayout.setLoadMoreEnabled(false);
        getActionBarController().setRightContent("确定");
        // Confirm only triggers back, so both exits return the same result.
        getActionBarController().setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Ids come out in the order of contacts.
     */
    private String[] getSelectedStates() {
        List<SortItem> items = getSelectedItems();
        String[] ss = new String[items.size()];
        SortItem item;
        for(int i = 0; i < items.size();i++){
            item = items.get(i);
            ss[i] = item.getId();
        }
        return ss;
    }

    /**
     * This covers every loaded contact, not just the current search results.
     */
    public List<SortItem> getSelectedItems(){
        List<SortItem> ss = new ArrayList<>();
        for (SortItem item : contacts) {
            if (item.getState() == 1) {
                ss.add(item);
            }
        }
        return ss;
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed, which finishes the activity, so the caller
        // receives it.
        Intent data = new Intent();
        data.putExtra("states", getSelectedStates());
        setResult(Activity.RESULT_OK, data);
        super.onBackPressed();
    }
}
