package com.dw.yzh.t_01_msg;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.dw.yzh.MainActivity;
import com.dw.yzh.R;
import com.dw.yzh.search.FriendSearchActivity;
import com.dw.yzh.t_01_msg.chat.EMChatActivity;
import com.dw.yzh.t_01_msg.chat.ResourceMappings;
import com.hyphenate.chat.EMConversation;
import com.app.api._LayoutId;
import com.app.api._ViewInject;
import com.app.api.RecyclerAdapterBase;
import com.app.api.BaseViewHolder;
import com.z.api.database.Conversations;
import com.z.api.util.DateUtils2;
import com.z.api.view.BaseDraweeView;
import com.z.api.view.NoticeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * Conversation list adapter. Rows are ConversationItem objects. A conversation that a MsgGroup
 * provider accepts is folded into that provider's summary row instead of getting its own row.
 */
public class MsgAdapterV7 extends RecyclerAdapterBase {
    private ArrayList<Object> items2 = null;
    private ArrayList<MsgGroup> providers = null;
    private int unreadTotal = 0; // 未读会话总计
    private Handler uiHandler = new Handler(); // UI线程Handler
    private RecyclerView recyclerView; // 所在列表

    public MsgAdapterV7(Context context) {
        super(context);
        setSkipDuplicates(true);
    }

    /**
     * Builds a standalone row from plain values. Only the Conversations part is filled in.
     */
    public static ConversationItem newConversationItem(String phone, String nick, String icon, long time, int num, String msg) {
        Conversations co = new Conversations();
        co.setNickName(nick);
        co.setPhoto(icon);
        co.setEMId(phone);
        co.setLastMsgTime(time);
        co.setUnReadNum(num);
        co.setLastMsg(msg);
        ConversationItem item = new ConversationItem();
        item.conversation = co;
        return item;
    }

    /**
     * True when an items2 entry is a ConversationItem with this EM id. False when items2 is null.
     */
    private boolean containsConversation(String sid) {
        boolean ret = false;
        if (items2 != null) {
            for (int i = 0; i < items2.size(); i++) {
                if (items2.get(i) instanceof ConversationItem
                        && ((ConversationItem) items2.get(i)).conversation.getEMId().equals(sid)) {
                    return true;
                }
            }
        }
        return ret;
    }

    /**
     * Re-inserts every items2 entry at the front and drops any entry that addItemAt rejects.
     * Walking backwards while inserting at 0 keeps the items2 order, and removing index i never
     * shifts entries not yet visited.
     */
    private void removeInvalidItems() {
        for (int i = registerHolderTypes() - 1; i >= 0; i--)
            if (!addItemAt(items2.get(i), 0))
                items2.remove(i);
    }

    @Override
    protected String getKey(Object item) {
        // Every item is cast to ConversationItem, so rows are keyed by EM id.
        return ((ConversationItem) item).conversation.getEMId();
    }

    void setProviders(ArrayList<MsgGroup> providers) {
        this.providers = providers;
    }

    @Override
    public void setItems(List items) {
        // Starts from the items2 entries alone; a null list leaves just those. Each item goes
        // through addItemAt so conversion and grouping apply.
        clearItems();
        if (items != null)
            for (Object item : items)
                addItemAt(item, this.items.size());
    }

    @Override
    public boolean addItemAt(Object item, int index) {
        // Convert to ConversationItem if item is Conversations or EMConversation
        if (item instanceof Conversations) {
            ConversationItem i = new ConversationItem();
            i.conversation = (Conversations) item;
            item = i;
        } else if (item instanceof EMConversation) {
            ConversationItem i = new ConversationItem();
            i.emConversation = (EMConversation) item;
            item = i;
        } else if (!(item instanceof ConversationItem))
            return false;
        String sid = ((ConversationItem) item).conversation.getEMId();
        // Added as a plain row when no providers are set, when the id is a provider's own name
        // (its summary row), or when items2 already holds it.
        if (providers == null || hasProviderFor(sid) || containsConversation(sid))
            return super.addItemAt(item, index);
        for (MsgGroup i : providers)
            if (i.addOrReplace((ConversationItem) item)) {
                addItem(i.toItem());
                return true;
            }
        // No provider took it, so it becomes an ordinary row.
        return super.addItemAt(item, index);
    }

    /**
     * Matches a provider by its name, not by the conversations it holds. isAcceptedByProvider
     * checks membership.
     */
    boolean hasProviderFor(String sid) {
        return findProvider(sid) != null;
    }

    @Override
    public void prependAll(List items) {
        // Each item is inserted at index 0, so input order is reversed: [a, b, c] ends up as c, b,
        // a ahead of the items2 entries.
        clearItems();
        for (int i = 0; i < items.size(); i++)
            addItemAt(items.get(i), 0);
    }

    @Override
    public boolean addItem(Object item) {
        // Appending goes through addItemAt so appended items get the same conversion and grouping.
        return addItemAt(item, items.size());
    }

    /**
     * True if any provider already holds this id. False when no providers are set.
     */
    boolean isAcceptedByProvider(String sid) {
        boolean ret = false;
        for (int i = 0; providers != null && i < providers.size(); i++) {
            if (providers.get(i).contains(sid)) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, int position) {
        final ConversationItem item = (ConversationItem) getItem(position);
        final VHMsg viewHolder = (VHMsg) holder;
        // Aliased ids show the mapped hint instead of the last message. Both are parsed as HTML.
        if (ResourceMappings.hasAlias(item.conversation.getEMId())) {
            viewHolder.tvComment.setText(Html.fromHtml(ResourceMappings.getHint(item.conversation.getEMId())));
        } else {
            viewHolder.tvComment.setText(Html.fromHtml(item.conversation.getDisplayLastMsg()));
        }
        // A time of 0 or less means there is no message yet, so the field is blanked.
        if (item.conversation.getLastMsgTime() > 0)
            viewHolder.tvTime.setText(DateUtils2.formatRelativeTime(item.conversation.getLastMsgTime()));
        else
            viewHolder.tvTime.setText("");
        // The alias is written into the model's nickname, so the name lookup below and later binds
        // see it.
        if (ResourceMappings.hasAlias(item.conversation.getEMId())) {
            item.conversation.setNickName(ResourceMappings.getAlias(item.conversation.getEMId()));
            viewHolder.ivPhoto.setImageURI(ResourceMappings.getLabel(item.conversation.getEMId()));
        } else if (hasProviderFor(item.conversation.getEMId())) {
            viewHolder.ivPhoto.setImageURI(item.conversation.getPhoto());
        } else {
            viewHolder.ivPhoto.setImageURI(item.conversation.getPhoto());
        }
        // The badge is capped: 150 unread shows as 99.
        if (item.conversation.getUnReadNum() > 99)
            viewHolder.tvNum.setCount(99);
        else
            viewHolder.tvNum.setCount(item.conversation.getUnReadNum());
        // The name falls back from nickname to alias to the raw EM id.
        if (item.conversation.getNickName() != null && !item.conversation.getNickName().equals(""))
            viewHolder.tvName.setText(item.conversation.getNickName());
        else if (ResourceMappings.hasAlias(item.conversation.getEMId()))
            viewHolder.tvName.setText(ResourceMappings.getAlias(item.conversation.getEMId()));
        else
            viewHolder.tvName.setText(item.conversation.getEMId());
        // Notices default to enabled, so the muted icon shows only after they were switched off
        // explicitly.
        if (ChatUtils.isNoticeEnabled(EMChatActivity.conversationTypeToCode(item.conversation.getConversationType()), item.conversation.getEMId()))
            viewHolder.notice_off.setVisibility(View.GONE);
        else
            viewHolder.notice_off.setVisibility(View.VISIBLE);
        // Only the first row carries the search entry. The else branch hides it because holders
        // are recycled.
        if (position == 0) {
            viewHolder.search.setVisibility(View.VISIBLE);
            viewHolder.search.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, FriendSearchActivity.class);
                    context.startActivity(intent);
                }
            });
        } else {
            viewHolder.search.setVisibility(View.GONE);
        }
        // Both branches set a background so a recycled holder never keeps the pinned look.
        if (item.conversation.isTop()) {
            viewHolder.bg.setBackgroundResource(R.drawable.msg_click_top);
        } else {
            viewHolder.bg.setBackgroundResource(R.drawable.msg_click);
        }
    }

    /**
     * Removes the id from every provider. Providers must be set before this is called.
     */
    void notifyProviders(String sid) {
        for (MsgGroup i : getProviders())
            i.removeItem(sid);
    }

    @Override
    protected int getItemType(int position) {
        return R.layout.item_msg;
    }

    /**
     * Returns the first provider whose name equals the argument. Null when none matches or
     * providers are unset.
     */
    MsgGroup findProvider(String name) {
        for (int i = 0; providers != null && i < providers.size(); i++)
            if (providers.get(i).getName().equals(name))
                return providers.get(i);
        return null;
    }

    @Override
    public void clearItems() {
        // items2 entries are put back at the front after clearing.
        items.clear();
        removeInvalidItems();
    }

    /**
     * Number of leading rows that the sorts in refresh leave in place. 0 when items2 is null.
     */
    int registerHolderTypes() {
        return items2 != null ? items2.size() : 0;
    }

    List<MsgGroup> getProviders() {
        return providers;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    /**
     * Position of the first row shown in the list, or -1 when none is shown.
     */
    int getFirstVisiblePosition() {
        return recyclerView == null ? -1 : ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
    }

    /**
     * Position of the last row shown in the list, or -1 when none is shown.
     */
    int getLastVisiblePosition() {
        return recyclerView == null ? -1 : ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
    }

    /**
     * Clears the unread count of the row at this position, then recounts the lists that show merged
     * groups: a merged row gets its members' count back.
     */
    void markItemRead(int position) {
        ((ConversationItem) getItem(position)).conversation.setUnReadNum(0);
        notifyAllProviders();
    }

    /**
     * Recounts the merged groups (the providers) and redraws this list with its counts; then each
     * other list of merged groups, the one this page was opened from too, does the same, and each
     * updates its badge.
     */
    void notifyAllProviders() {
        refresh();
        BaseMsgListFragment.refreshProviderLists(this);
    }

    @Override
    public void refresh() {
        // Names of providers with no members. Their summary rows are dropped during the sort.
        HashMap<String, Boolean> hasProvider = new HashMap<String, Boolean>();
        for (int i = 0; providers != null && i < providers.size(); i++) {
            // Items a provider gives back are re-added so addItemAt routes them again.
            for (Object j : providers.get(i).takeUnmatched())
                addItem(j);
            if (providers.get(i).size() == 0)
                hasProvider.put(providers.get(i).getName(), true); // empty group
        }
        for (int i = 0; i < items.size(); i++) {
            // This id is never shown as a row. The "num" field of its last message's "request"
            // extension feeds MainActivity's notice, and the row is removed even when parsing
            // fails.
            if ("81588".equals(((ConversationItem) items.get(i)).conversation.getEMId())) {
                try {
                    final int num = new JSONObject(((ConversationItem) items.get(i)).emConversation.
                            getLastMessage().ext().get("request").toString()).getInt("num");
                    // Posted through the handler created with the adapter, so the activity is
                    // updated on that thread.
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ((MainActivity) context).setActivityNotice(num);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                items.remove(i);
                // Step back so the element that slid into index i is not skipped.
                i--;
            }
        }
        // Sort by sendtime
        for (int i = registerHolderTypes(); i < items.size(); i++) {
            String sid = ((ConversationItem) items.get(i)).conversation.getEMId();
            if (hasProvider.containsKey(sid)) {
                items.remove(i);
                i--;
            } else {
                if (hasProviderFor(sid))
                    ((ConversationItem) items.get(i)).conversation.setUnReadNum(findProvider(sid).getUnreadTotal());
                int k = i;
                for (int j = i + 1; j < items.size(); j++)
                    if (((ConversationItem) items.get(k)).conversation.getLastMsgTime() < ((ConversationItem) items.get(j)).conversation.getLastMsgTime())
                        k = j;
                if (k != i) {
                    // k is greater than i, so removing k first leaves index i unchanged for the
                    // swap.
                    Object item = items.remove(k);
                    items.add(k, items.get(i));
                    items.remove(i);
                    items.add(i, item);
                }
            }
        }
        // Sort top items to the first
        for (int i = registerHolderTypes(), j = 0; i < items.size(); i++) {
            if (((ConversationItem) items.get(i)).conversation.isTop()) {
                if (i > 0)
                    if (!((ConversationItem) items.get(i - 1)).conversation.isTop()) {
                        Object item = items.remove(i);
                        items.add(j, item);
                    }
                j++;
            }
        }
        // Get unread total
        unreadTotal = 0;
        for (int i = 0; i < getItemCount(); i++)
            unreadTotal += ((ConversationItem) getItem(i)).conversation.getUnReadNum();
        super.notifyDataSetChanged();
    }

    /**
     * Views bound by annotation from the item_msg layout.
     */
    @_LayoutId(R.layout.item_msg)
    private class VHMsg extends BaseViewHolder {
        @_ViewInject(R.id.tvNick)
        TextView tvName;
        @_ViewInject(R.id.tvComment)
        TextView tvComment;
        @_ViewInject(R.id.tvTime)
        TextView tvTime;
        @_ViewInject(R.id.ivPhotoChat)
        BaseDraweeView ivPhoto;
        @_ViewInject(R.id.tvChatNum)
        NoticeView tvNum;
        @_ViewInject(R.id.im_notice_off)
        View notice_off;
        @_ViewInject(R.id.vc_search)
        View search;
        @_ViewInject(R.id.llChat)
        View bg;

        public VHMsg(View view) {
            super(view);
        }
    }
}
