// Stand-in for the Hyphenate chat SDK (not served): a group kept in memory by EMGroupManager (id,
// name, announcement, pending join requests).
package com.hyphenate.chat;

import java.util.LinkedHashMap;
import java.util.Map;

public class EMGroup {
    private final String groupId;
    private final String groupName;
    String announcement = "";
    final Map<String, String> joinRequests = new LinkedHashMap<>();

    EMGroup(String groupId, String groupName) {
        this.groupId = groupId;
        this.groupName = groupName;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getAnnouncement() {
        return announcement;
    }
}
