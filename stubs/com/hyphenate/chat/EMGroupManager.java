// Stand-in for the Hyphenate chat SDK (not served): groups kept in memory. Groups live on the chat
// server, which is not here: addGroup (called by the app's server stand-in) puts one in. Joining
// an unknown group or changing its announcement fails with HyphenateException. The only group
// events are the join requests that a test's deliverJoinRequests hands to the listeners.
package com.hyphenate.chat;

import com.hyphenate.EMGroupChangeListener;
import com.hyphenate.exceptions.HyphenateException;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMGroupManager {
    private final Map<String, EMGroup> groups = new LinkedHashMap<>();
    private final List<EMGroupChangeListener> listeners = new CopyOnWriteArrayList<>();

    EMGroupManager() {
    }

    /** Test side: the chat server knows the group from now on. */
    public synchronized EMGroup addGroup(String groupId, String groupName) {
        EMGroup group = new EMGroup(groupId, groupName);
        groups.put(groupId, group);
        return group;
    }

    /** The group of that id, or null when it is unknown. */
    public synchronized EMGroup getGroup(String groupId) {
        return groups.get(groupId);
    }

    /** The groups are already in memory; nothing to load. */
    public void loadAllGroups() {
    }

    /** Records the current user's request to join; it stays pending (no owner answers here). */
    public void applyJoinToGroup(String groupId, String reason) throws HyphenateException {
        String user = EMClient.getInstance().getCurrentUser();
        if (user == null)
            throw new HyphenateException("not logged in");
        EMGroup group = knownGroup(groupId);
        synchronized (this) {
            group.joinRequests.put(user, reason);
        }
    }

    /**
     * Test side: the chat server hands the group's pending requests to join to the listeners (the
     * owner's device), as the SDK does: group id, group name, applicant, reason.
     */
    public void deliverJoinRequests(String groupId) throws HyphenateException {
        EMGroup group = knownGroup(groupId);
        Map<String, String> requests;
        synchronized (this) {
            requests = new LinkedHashMap<>(group.joinRequests);
            group.joinRequests.clear();
        }
        for (Map.Entry<String, String> request : requests.entrySet())
            for (EMGroupChangeListener listener : listeners)
                listener.onRequestToJoinReceived(groupId, group.getGroupName(), request.getKey(), request.getValue());
    }

    public void updateGroupAnnouncement(String groupId, String announcement) throws HyphenateException {
        knownGroup(groupId).announcement = announcement;
    }

    public void addGroupChangeListener(EMGroupChangeListener listener) {
        listeners.add(listener);
    }

    public void removeGroupChangeListener(EMGroupChangeListener listener) {
        listeners.remove(listener);
    }

    private EMGroup knownGroup(String groupId) throws HyphenateException {
        EMGroup group = getGroup(groupId);
        if (group == null)
            throw new HyphenateException("group " + groupId + " not found");
        return group;
    }
}
