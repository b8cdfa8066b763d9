// Stand-in for the Hyphenate chat SDK (not served): the blacklist, kept in memory. EMChatManager
// drops one-to-one messages received from a blacklisted user.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMContactManager {
    private final List<String> blackList = new CopyOnWriteArrayList<>();

    EMContactManager() {
    }

    public void addUserToBlackList(String username, boolean both) {
        if (!blackList.contains(username))
            blackList.add(username);
    }

    public void removeUserFromBlackList(String username) {
        blackList.remove(username);
    }

    public List<String> getBlackListUsernames() {
        return new ArrayList<>(blackList);
    }
}
