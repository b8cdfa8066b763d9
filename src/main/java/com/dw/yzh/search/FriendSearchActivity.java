/*
 * Searches friends and group conversations. Matches go into two sections, friends first, whose
 * first rows are tagged as headers. A click opens a chat with the friend or the group.
 */
package com.dw.yzh.search;

import android.content.Intent;

import com.dw.yzh.t_01_msg.chat.EMChatActivity;
import com.hyphenate.chat.EMConversation;
import com.z.api.database.Conversations;
import com.z.api.database.Friends;

import java.util.ArrayList;
import java.util.List;

public class FriendSearchActivity extends BaseSearchActivity {
    /**
     * Both lists are loaded when the activity object is created, and every search filters that
     * snapshot.
     */
    private List<Friends> friends = Friends.getAllFriends();
    private List<Conversations> conversations = Conversations.listRecent();

    @Override
    public void onResultClick(SearchItem item, int position) {
        Intent intent = new Intent(this, EMChatActivity.class);
        // search stores only Friends or Conversations as data, so any other row is treated as a
        // conversation.
        if (item.data instanceof Friends) {
            Friends friend = (Friends) item.data;
            intent.putExtra("userId", friend.getFriendUserId());
            intent.putExtra("nickName", friend.getDisplayName());
            intent.putExtra("photo", friend.getPhotoSmall());
        } else {
            Conversations conversations = (Conversations) item.data;
            // For a group, the conversation's id is passed under the same userId key used for a
            // friend.
            intent.putExtra("userId", conversations.getEMId());
            intent.putExtra("nickName", conversations.getNickName());
            intent.putExtra("photo", conversations.getPhoto());
        }
        startActivity(intent);
    }

    @Override
    public void search(String text, int type) {
        List<SearchItem> items = new ArrayList<>();
        for (Friends friend : friends) {
            String userName = friend.getNick();
            String displayName = friend.getDisplayName();
            String hospital = friend.getHospitalName();
            // A friend matches on nick, display name or hospital, by case-insensitive substring or
            // fuzzyMatch.
            if (userName.toLowerCase().contains(text.toLowerCase()) || displayName.toLowerCase().contains(text.toLowerCase()) || hospital.toLowerCase().contains(text.toLowerCase()) || fuzzyMatch(userName, text) || fuzzyMatch(displayName, text) || fuzzyMatch(hospital, text)) {
                // The row title is "nick(hospital)"; there is no subtitle.
                SearchItem item = new SearchItem(friend.getPhotoSmall(), userName + "(" + friend.getHospitalName() + ")", null);
                item.setData(friend);
                // Only the first matched friend gets the header tag.
                if (items.size() == 0)
                    item.setTag("联系人");
                items.add(item);
            }
        }
        // size marks where groups begin. For example, with 3 friends matched, size is 3, and the
        // group added when the list still has 3 rows gets the group tag.
        int size = items.size();
        for (Conversations conversation : conversations) {
            // Only group chats are searched here; single chats are reached through the friends
            // list.
            if (conversation.getConversationType() == EMConversation.EMConversationType.GroupChat) {
                String groupName = conversation.getNickName();
                if (groupName.toLowerCase().contains(text.toLowerCase()) || fuzzyMatch(groupName, text)) {
                    SearchItem item = new SearchItem(conversation.getPhoto(), groupName, null);
                    item.setData(conversation);
                    if (items.size() == size)
                        item.setTag("群组");
                    items.add(item);
                }
            }
        }
        showResults(items, true);
    }

    @Override
    protected void initViews() {
        super.initViews();
        refreshLayout.setLoadMoreEnabled(false);
        getActionBarController().setSearchHint("可以按姓名名称、拼音首字母、医院名称搜索");

    }
}
