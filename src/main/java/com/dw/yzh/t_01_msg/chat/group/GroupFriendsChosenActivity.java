/*
 * Feeds the member-removal picker from the "friends" extra. Each JSON string becomes a Friends
 * record holding its userid and raw JSON, wrapped in a MailItem whose type is 3 for the current
 * user and 0 for everyone else. Strings that fail to parse or lack "userid" are logged and
 * skipped, so the list may be shorter than the input.
 */
package com.dw.yzh.t_01_msg.chat.group;

import com.dw.yzh.t_01_msg.BaseFriendsChosenActivity;
import com.dw.yzh.t_02_mail.sort.MailItem;
import com.z.api.database.Friends;
import com.z.api.database.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GroupFriendsChosenActivity extends BaseFriendsChosenActivity {

    @Override
    protected List<MailItem> loadFriends() {
        List<String> data = getIntent().getStringArrayListExtra("friends");

        List<MailItem> list = new ArrayList<>();
        for (String json : data) {
            try {
                JSONObject o = new JSONObject(json);

                Friends friends = new Friends();
                friends.setFriendUserId(o.getString("userid"));
                friends.setData(o.toString());

                MailItem item;
                if (friends.getFriendUserId().equals(User.getCurrentUserId())) {
                    item = new MailItem(friends, 3);
                } else {
                    item = new MailItem(friends, 0);
                }

                list.add(item);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return list;
    }
}
