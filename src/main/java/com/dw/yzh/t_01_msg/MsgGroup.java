/*
 * Gathers related ConversationItems into one collapsible group that appears in a list as a single
 * summary row. Subclasses decide which items belong (accepts), how items are keyed, and where each
 * item's time and unread count come from. addOrReplace keeps one item per key, and takeUnmatched
 * hands back items that no longer belong. getLatestTime and getUnreadTotal feed the summary built
 * by toItem, and clearAll deletes the members from the SDK and the database.
 */
package com.dw.yzh.t_01_msg;

import com.dw.yzh.R;
import com.hyphenate.chat.EMClient;
import com.z.api.database.Conversations;
import com.z.api.view.BaseDraweeView;

import java.util.ArrayList;
import java.util.List;

public abstract class MsgGroup {

    /**
     * Created once and never reassigned, so it is never null, but getItems hands out the list
     * itself.
     */
    private ArrayList<ConversationItem> items = new ArrayList<>();
    /**
     * key is exposed through getName and becomes the summary row's name in toItem.
     */
    private String key, title, icon;

    public MsgGroup(String name, String title, String icon) {
        this.key = name;
        this.title = title;
        this.icon = icon;
    }

    /**
     * Returns null for any index at or past the end, and the getKey, getTime and getUnread
     * versions below map a null item to null or 0.
     */
    public ConversationItem getItem(int i) {
        return items != null && i < items.size() ? items.get(i) : null;
    }

    /**
     * The patient group is keyed by EM id and accepts only items whose SDK conversation id starts
     * with the fixed prefix checked in accepts.
     */
    public static MsgGroup createPatientGroup() {
        return new MsgGroup("g_patient", "患者咨询",
                BaseDraweeView.resUriFromId(R.mipmap.msg_group_hz)) {

            @Override
            protected String getKey(ConversationItem item) {
                return item != null ? item.conversation.getEMId() : null;
            }

            @Override
            public boolean contains(String key) {
                // Checks both ConversationItem and Conversations elements, since the list is
                // exposed raw through getItems.
                for (Object obj: getItems()) {
                    if (obj instanceof ConversationItem) {
                        if (((ConversationItem) obj).conversation.getEMId().equals(key)) {
                            return true;
                        }
                    } else if (obj instanceof Conversations) {
                        if (((Conversations) obj).getEMId().equals(key)) {
                            return true;
                        }
                    }
                }
                return false;
            }

            @Override
            protected long getTime(ConversationItem item) {
                // Prefers the SDK last-message time, then the stored lastMsgTime, and uses 0 for a
                // null item.
                return item != null ? item.emConversation != null && item.emConversation
                        .getLastMessage() != null ? item.emConversation.getLastMessage()
                        .getMsgTime() : item.conversation.getLastMsgTime() : 0;
            }

            @Override
            protected int getUnread(ConversationItem item) {
                // Uses the SDK unread count when an SDK conversation exists, otherwise the stored
                // count.
                return item != null ? item.emConversation != null ? item.emConversation
                        .getUnreadMsgCount() : item.conversation.getUnReadNum() : 0;
            }

            @Override
            protected boolean accepts(ConversationItem item) {
                return item.emConversation != null &&
                        item.emConversation.conversationId() != null
                        && item.emConversation.conversationId().startsWith("richinmed");
            }
        };
    }

    /**
     * Removes and returns the items that accepts now rejects. The i-- after each removal re-checks
     * the element that shifted into that slot: for [A, B, C] with B rejected, C is checked next.
     */
    public List takeUnmatched() {
        List result = new ArrayList();
        for (int i = 0; i < items.size(); i++) {
            if (!accepts(items.get(i))) {
                result.add(items.remove(i--));
            }
        }
        return result;
    }

    protected abstract String getKey(ConversationItem item);

    public abstract boolean contains(String key);

    protected abstract boolean accepts(ConversationItem obj);

    protected abstract long getTime(ConversationItem i);

    protected abstract int getUnread(ConversationItem i);

    public String getName() {
        return key;
    }

    public String getKeyAt(int i) {
        return getKey(getItem(i));
    }

    /**
     * Removes only the first item with that EM id and skips null entries.
     */
    public void removeItem(String key) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) != null && items.get(i).conversation.getEMId().equals(key)) {
                items.remove(i);
                break;
            }
        }
    }

    public long getTimeAt(int i) {
        return getTime(getItem(i));
    }

    public String getTitle() {
        return title;
    }

    public int getUnreadAt(int i) {
        return getUnread(getItem(i));
    }

    public String getIcon() {
        return icon;
    }

    public int getUnreadTotal() {
        int sum = 0;
        if (items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                sum += getUnreadAt(i);
            }
        }
        return sum;
    }

    /**
     * An item with an existing key replaces the old one at the same position; otherwise it is
     * appended. Returns false and leaves the list unchanged when accepts rejects the item.
     */
    public boolean addOrReplace(ConversationItem item) {
        if (accepts(item)) {
            for (int i = 0; i < items.size(); i++) {
                if (getKeyAt(i).equals(getKey(item))) {
                    items.remove(i);
                    items.add(i, item);
                    return true;
                }
            }
            items.add(item);
            return true;
        }
        return false;
    }

    /**
     * The largest item time, or 0 when empty. Stored times of -1 never raise it.
     */
    public long getLatestTime() {
        long time = 0;

        if (items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                if (time < getTimeAt(i)) {
                    time = getTimeAt(i);
                }
            }
        }
        return time;
    }

    public String getDefaultGreeting() {
        return "来自新朋友的问候";
    }

    /**
     * Builds the single summary row from the group's name, title, icon, latest time, unread total
     * and default greeting.
     */
    public ConversationItem toItem() {
        return MsgAdapterV7.newConversationItem(getName(), getTitle(),
                getIcon(), getLatestTime(), getUnreadTotal(),
                getDefaultGreeting());
    }

    public int size() {
        return items.size();
    }

    public List getItems() {
        return items;
    }

    /**
     * A member whose EM id names another group clears that group recursively. Any other member has
     * its SDK conversation deleted together with its messages, and its stored record deleted. The
     * list is emptied afterwards.
     */
    public void clearAll() {
        for (Object oo: items) {
            if (oo instanceof ConversationItem) {
                MsgGroup gg = BaseMsgListFragment.findAdapterItem(
                        ((ConversationItem) oo).conversation.getEMId());
                if (gg != null) {
                    gg.clearAll();
                } else {
                    EMClient.getInstance().chatManager().deleteConversation(
                            ((ConversationItem) oo).conversation.getEMId(), true);
                    ((ConversationItem) oo).conversation.delete();
                }
            }
        }
        items.clear();
    }
}
