/*
 * Shows a merged list of chat conversations, built from local Conversations records and Hyphenate
 * EMConversation objects, with message groups (MsgGroup providers) shown at the head. bindViews
 * registers the fragment in a static instances list and builds the adapter, then loadTopList
 * stores the server's pinned list in preferences and calls refreshConversations. That method
 * merges getDataList into a copy of the adapter items on a background thread, applies the pinned
 * flags, and posts the copy to the UI thread. It then runs syncConversationStatus, which fetches
 * user and group names and photos and saves any that changed. Broadcasts and the static helpers
 * re-run these steps across all live fragments.
 */
package com.dw.yzh.t_01_msg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.yzh.R;
import com.dw.yzh.t_01_msg.apply.TeamApplyActivity;
import com.dw.yzh.t_01_msg.chat.EMACChatActivity;
import com.dw.yzh.t_01_msg.chat.EMChatActivity;
import com.dw.yzh.t_01_msg.chat.EMSystemChatActivity;
import com.dw.yzh.t_01_msg.chat.EMYxChatActivity;
import com.dw.yzh.t_01_msg.chat.ResourceMappings;
import com.dw.yzh.t_01_msg.chat.muti.MutiSendFriendsChosenActivity;
import com.dw.yzh.t_01_msg.chat.muti.MutiSendListActivity;
import com.dw.yzh.t_02_mail.search.UserSearchActivity;
import com.dw.yzh.t_03_activity.GroupPhotoUpdater;
import com.dw.yzh.t_04_mine.qr.QrScanActivity;
import com.dw.yzh.t_04_mine.qr.ScanResultHandler;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.app.api.PermissionFragment;
import com.app.api._ViewInject;
import com.z.api.dialog.WaitingDialog;
import com.z.api.net.HttpTask;
import com.z.api.net.JsonResultListener;
import com.z.api.net.ResultListener;
import com.z.api.storage.UserPreferences;
import com.z.api.util.ApiClient;
import com.z.api.util.BroadcastActions;
import com.z.api.util.JsonArrayUtils;
import com.z.api.util.JsonWrapper;
import com.z.api.database.Conversations;
import com.z.api.database.BaseDbModel;
import com.z.api.database.OtherUser;
import com.z.api.view.v4swiperefresh.GSwipeRefreshLayout;
import com.z.api.view.v4swiperefresh.RefreshState;
import com.z.api.view.v4swiperefresh.SwipeRefreshEvent;
import com.z.api.view.v7recyclerview.GRecyclerView;
import com.z.api.view.v7recyclerview.OnItemClickListener;
import com.z.api.view.v7recyclerview.OnItemLongClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class for message list fragments.
 */
public abstract class BaseMsgListFragment extends PermissionFragment
        implements View.OnClickListener, ResultCallback, SwipeRefreshEvent.OnRefreshListener,
                   OnItemClickListener, OnItemLongClickListener {

    /**
     * List of every live BaseMsgListFragment instance registered in the app.
     */
    private static ArrayList<BaseMsgListFragment> instances = new ArrayList<>();
    /**
     * Mapping from message group names to fragment ids.
     */
    protected static HashMap<String, Integer> fragmentIdsByGroup = new HashMap<>();

    /**
     * Pull-to-refresh container; its refresh event calls onRefresh, and refreshConversations
     * passes it to postData once a background load ends.
     */
    @_ViewInject(R.id.fmsg_refresh_l)
    protected GSwipeRefreshLayout refreshLayout;
    /**
     * Created in bindViews, so every method that reads it assumes bindViews has already run.
     * Positions below registerHolderTypes() are header rows, and the rows after them are
     * ConversationItem objects.
     */
    protected MsgAdapterV7 adapter;

    /**
     * Besides showing the list, it reports the last touch-down point, which onItemLongClick uses
     * to place the item menu.
     */
    @_ViewInject(R.id.fmsg_rv)
    private GRecyclerView recyclerView;

    // Long-press item menu views.
    @_ViewInject(R.id.bar_more_l)
    private View moreBar;
    /**
     * Floating menu box inside moreBar; onItemLongClick gives it new layout params on each long
     * press so it opens next to the finger.
     */
    @_ViewInject(R.id.bar_more_item_l)
    private View moreItemLayout;
    /**
     * Its parent view, not the text itself, gets the add or remove blacklist click listener.
     */
    @_ViewInject(R.id.bar_more_black)
    private TextView blackListText;
    @_ViewInject(R.id.bar_more_del_l)
    private View deleteButton;
    /**
     * Label that switches between pin and unpin text, based on the item's current top flag.
     */
    @_ViewInject(R.id.bar_more_top)
    private TextView topText;
    /**
     * Click target that toggles pinning for the item that was long-pressed last.
     */
    @_ViewInject(R.id.bar_more_top_l)
    private View topLayout;

    /**
     * Optional listener notified when a conversation is removed.
     */
    private ResultCallback listener = null;
    /**
     * True while the background refresh thread is still running.
     */
    boolean refreshing = false;

    /**
     * Load the chat top list from the server.
     */
    private void loadTopList() {
        // Requests the pinned (top) conversation list. The result is kept only as a raw string,
        // which applyTopList parses on every refresh.
        HttpTask req = new HttpTask(ApiClient.getUrl("getChatTopList"));
        req.setListener(new JsonResultListener() {
            @Override
            public void onJsonResult(JSONObject json, boolean success) throws JSONException {
                // The server list is stored only on success, so after a failure the list is still
                // ordered by the last stored copy.
                if (success) {
                    UserPreferences userPreferences = new UserPreferences("chat");
                    userPreferences.edit().putString("top_list", json.getString("list")).apply();
                }
                // Runs on success and on failure alike, and passes true so the later status sync
                // asks the server about every conversation, not only those missing info.
                refreshConversations(true);
            }
        });
        req.execute2();
    }

    /**
     * Refreshes the fragments registered for the given message groups.
     */
    private static void refreshFragmentsFor(List<MsgGroup> mapItems) {
        // Null means the adapter has no providers, so no other fragment needs a redraw.
        if (mapItems != null) {
            for (MsgGroup provider : mapItems) {
                // Only groups that a subclass has registered under a fragment id are handled.
                // Other group names are skipped.
                if (fragmentIdsByGroup.containsKey(provider.getName())) {
                    // The lookup goes through the live instances, so a fragment that was destroyed
                    // gives null and is skipped.
                    BaseMsgListFragment targetFragment =
                            findFragmentById(fragmentIdsByGroup.get(provider.getName()));
                    if (targetFragment != null) {
                        // Passes false so the other fragment syncs only conversations missing
                        // info. If that fragment is already refreshing, its own guard drops this
                        // call.
                        targetFragment.refreshConversations(false);
                    }
                }
            }
        }
    }

    /**
     * @return the message groups shown at the top of the list.
     */
    protected abstract ArrayList<MsgGroup> getHeaderItems();

    /**
     * Sets every live fragment with the given id as the result listener.
     */
    public void refreshById(int id) {
        // Scans every live fragment. If several share the id, the last one found becomes the
        // listener.
        for (BaseMsgListFragment fragment : instances) {
            if (fragment.getId() == id) {
                // Once set, removeConversation here calls that fragment's onResult with the
                // removed id, and that fragment forwards it to its adapter's providers.
                this.setListener(fragment);
            }
        }
    }

    /**
     * Handle broadcast intent that this fragment subscribes.
     */
    @Override
    public void onIntentReceived(Context context, Intent intent) {
        // The parent class is given the intent first. The branches below handle only the actions
        // listed in getPermissions.
        super.onIntentReceived(context, intent);
        // The received action is compared against each action name resolved through
        // BroadcastActions; at most one branch runs.
        if (BroadcastActions.getAction("emNewMessage").equals(intent.getAction())) {
            // Receiving a new message, refresh the list.
            refreshConversations(false);
        } else if (BroadcastActions.getAction("msgGroupPhotoUpdate").equals(intent.getAction())
                || BroadcastActions.getAction("psUpdate").equals(intent.getAction())) {
            // Reload user and group information from the server.
            syncConversationStatus(true);
        } else if (BroadcastActions.getAction("delFriend").equals(intent.getAction())) {
            // Friend deleted, remove the conversation.
            ArrayList<Object> items = adapter.getItems();
            // Linear scan that casts each item to ConversationItem, so the adapter item list must
            // hold only conversation rows.
            for (int i = 0; i < items.size(); i++) {
                ConversationItem item = (ConversationItem) items.get(i);
                // Matches the friend by conUserId, the server user id that updateUserConversation
                // fills in, but removes the conversation by its EM id. A row whose user id has not
                // been synced yet is never matched.
                if (intent.getStringExtra("userid").equals(item.conversation.getConUserId())) {
                    // Only the first matching row is removed, and the break stops the loop before
                    // the shifted indexes matter.
                    removeConversation(item, item.conversation.getEMId(), i);
                    break;
                }
            }
        } else if (BroadcastActions.getAction("quiteGroup").equals(intent.getAction())) {
            // Quit the group, remove it from the list.
            ArrayList<Object> items = adapter.getItems();
            for (int i = 0; i < items.size(); i++) {
                ConversationItem item = (ConversationItem) items.get(i);
                // A group row's conUserId is the server groupid set by updateGroupConversation, so
                // it is compared with the broadcast's id.
                if (intent.getStringExtra("id").equals(item.conversation.getConUserId())) {
                    // Here the broadcast id is passed as the conversation id to delete, unlike the
                    // friend branch, which uses the row's EM id.
                    removeConversation(item, intent.getStringExtra("id"), i);
                    break;
                }
            }
        } else if (BroadcastActions.getAction("chatMsgUpdate").equals(intent.getAction())) {
            // A chat message was updated; refresh status.
            syncConversationStatus(true);
        } else if (BroadcastActions.getAction("updateChatTopList").equals(intent.getAction())) {
            // Chat top list changed.
            refreshConversations(false);
        }
    }

    /**
     * Opens the conversation at the clicked position.
     */
    @Override
    public void onItemClick(RecyclerView.ViewHolder holder, View view, int position) {
        // Header occupies the first registerHolderTypes() positions.
        if (position >= adapter.registerHolderTypes()) {
            // Header positions are already excluded above, so this cast reads a conversation row.
            ConversationItem item = (ConversationItem) adapter.getItem(position);
            Intent intent;
            // A row standing for a merged message group opens the group screen instead of a chat.
            // It passes the group's title and name, and this fragment's id so the screen can reach
            // it through findFragmentById.
            if (adapter.hasProviderFor(item.conversation.getEMId())) {
                intent = new Intent(getActivity(), GroupMsgActivity.class);
                MsgGroup provider = adapter.findProvider(item.conversation.getEMId());
                intent.putExtra("title", provider.getTitle());
                intent.putExtra("groupid", provider.getName());
                intent.putExtra("parentid", this.getId());
            } else {
                String conversationPhoto = null;
                // A few fixed EM ids and the "richinmed" id prefix each open their own chat
                // screen; every other id opens the generic EMChatActivity.
                if ("1".equals(item.conversation.getEMId())) {
                    intent = new Intent(getActivity(), EMACChatActivity.class);
                } else if ("2".equals(item.conversation.getEMId())) {
                    intent = new Intent(getActivity(), EMSystemChatActivity.class);
                } else if ("5".equals(item.conversation.getEMId())) {
                    intent = new Intent(getActivity(), TeamApplyActivity.class);
                } else if (item.conversation.getEMId().startsWith("richinmed")) {
                    intent = new Intent(getActivity(), EMYxChatActivity.class);
                } else {
                    intent = new Intent(getActivity(), EMChatActivity.class);
                }
                // When a local record exists, its type, id and names are sent. The nickname falls
                // back to the EM id when it is null or empty, for example nickName "" with EM id
                // "u42" sends "u42".
                if (item.conversation != null) {
                    intent.putExtra("chatType", EMChatActivity.conversationTypeToCode(item.conversation.getConversationType()));
                    intent.putExtra("userId", item.conversation.getEMId());
                    intent.putExtra("nickName",
                            item.conversation.getNickName() != null && !"".equals
                                    (item.conversation.getNickName()) ?
                                    item.conversation.getNickName() : item.conversation.getEMId());
                    conversationPhoto = item.conversation.getPhoto();
                    // Clears the local unread count and saves it at once, so the badge stays
                    // cleared even if the list is rebuilt before the chat closes.
                    item.conversation.setUnReadNum(0); //Set unread count to 0.
                    item.conversation.save();
                } else if (item.emConversation != null) {
                    intent.putExtra("chatType",
                            EMChatActivity.conversationTypeToCode(item.emConversation.getType()));
                    intent.putExtra("userId", item.emConversation.conversationId());
                    intent.putExtra("nickName", item.emConversation.conversationId());
                }
                // The chat screen always gets a photo extra, an empty string when the record had
                // none.
                intent.putExtra("photo", conversationPhoto == null ? "" : conversationPhoto);
                // Marks the Hyphenate messages read and tells the subclass to redraw counts. This
                // runs on the UI thread, as notifyDataChanged requires.
                if (item.emConversation != null) {
                    item.emConversation.markAllMessagesAsRead();
                    adapter.markItemRead(position);
                    notifyDataChanged();
                }
            }
            // Starts whichever screen was chosen above.
            startActivity(intent);
        }
        // Runs for every click, header positions included, so the adapter's read mark is updated
        // even when no screen opens.
        adapter.markItemRead(position);
    }

    @Override
    protected void bindViews(View view) {
        // Registering first lets the static helpers and other fragments reach this one; onDestroy
        // removes it.
        instances.add(this);
        getHelper().setTitleContent(getTitle());
        getHelper().setBackButtonEnabled(isHeaderEnabled());
        getHelper().setRightContent(R.mipmap.action_bar_more2);
        getHelper().setRightClickListener(this);
        // Subclass hooks run before the adapter is created, so they must not read the adapter
        // field.
        setupHeader();
        setupFooter();
        // Routes the overlay, the action-bar menu and each menu entry to onClick in this fragment.
        setClickListeners(this, R.id.bar_more_l, R.id.action_bar_more_l, R.id.bar_more_add_l,
                R.id.bar_more_scan_l, R.id.bar_more_group_l, R.id.bar_more_muti_send_l);

        // Providers (group rows) are set before the initial items, and the recycler view gets the
        // adapter only after both are in place.
        adapter = new MsgAdapterV7(getActivity());
        adapter.setProviders(getHeaderItems());
        adapter.setItems(getFooterItems());
        recyclerView.setAdapter(adapter);
        recyclerView.setOnItemClickListener(this);
        recyclerView.setOnItemLongClickListener(this);
        refreshLayout.setOnRefreshListener(this);
        // Starts the first load. Until it finishes, the list shows only the items that
        // getFooterItems returned.
        loadTopList();
    }

    /**
     * Set the listener notified when a conversation is removed.
     */
    public void setListener(ResultCallback listener) {
        this.listener = listener;
    }

    /**
     * Refresh the list on pull-down.
     */
    @Override
    public void onRefresh(RefreshState state) {
        // Only a pull that GSwipeRefreshLayout reports as a refresh reloads, and the reload goes
        // through the pinned list first, the same path as the first load.
        if (GSwipeRefreshLayout.isRefresh(state)) {
            loadTopList();
        }
    }

    /**
     * Pass the result to the adapter's providers.
     */
    @Override
    public void onResult(String result) {
        // Reached when another fragment set this one as its listener and removed a conversation.
        // The id goes to the providers that match it, and then every provider is updated.
        adapter.notifyProviders(result);
        adapter.notifyAllProviders();
    }

    /**
     * Update user and group info of the conversations on the list from the server.
     *
     * @param internetAccess true to request every conversation, false only those missing info
     */
    protected void syncConversationStatus(boolean internetAccess) {
        // Collects ids for the update request; the request is sent only when at least one id was
        // collected.
        HttpTask httpTask = new HttpTask(ApiClient.getUrl("updateConNew"));
        JSONArray targetUserIds = new JSONArray();
        JSONArray targetGroupIds = new JSONArray();
        // Starts after the header positions so that only conversation rows are examined.
        for (int i = adapter.registerHolderTypes(); i < adapter.getItemCount(); i++) {
            ConversationItem item = (ConversationItem) adapter.getItem(i);
            String id = item.conversation.getEMId();
            // Skips ids that have a resource alias, ids that are a merged group's own row and ids
            // absorbed into a group; none of these need server names or photos.
            if (!ResourceMappings.hasAlias(id)
                    && !adapter.hasProviderFor(id)
                    && !adapter.isAcceptedByProvider(id)) {
                // isChat decides the bucket: one-to-one chats go in the users array and everything
                // else in the groups array.
                if (item.conversation.isChat()) {
                    // With true every eligible id is sent. With false only records lacking a user
                    // id, nickname or photo are sent, so a fully filled list makes no request.
                    if (internetAccess) {
                        targetUserIds.put(item.conversation.getEMId());
                    } else {
                        addIfMissingInfo(targetUserIds, item.conversation);
                    }
                } else {
                    if (internetAccess) {
                        targetGroupIds.put(item.conversation.getEMId());
                    } else {
                        addIfMissingInfo(targetGroupIds, item.conversation);
                    }
                }
            }
        }
        if (targetGroupIds.length() != 0 || targetUserIds.length() != 0) {
            JsonWrapper wrapper = new JsonWrapper();
            wrapper.put("users", targetUserIds);
            wrapper.put("groups", targetGroupIds);
            httpTask.setParams(wrapper);
            httpTask.setListener(new ResultListener() {
                @Override
                public void onResult(String result, Intent resultIntent, String data, boolean ok) {
                    if (ok) {
                        try {
                            // Works on a copy of the list, but the Conversations objects inside
                            // are shared with the adapter, so field updates show up on its rows in
                            // place.
                            ArrayList<Object> items = (ArrayList<Object>) adapter.getItems().clone();
                            JSONObject resp = new JSONObject(data);
                            JSONArray users = resp.getJSONArray("users");
                            JSONArray groups = resp.getJSONArray("groups");
                            ArrayList<Conversations> newConversations = new ArrayList<>();
                            ArrayList<Conversations> deletedConversations = new ArrayList<>();
                            boolean updated = false;
                            for (int i = 0; i < items.size(); i++) {
                                ConversationItem item = (ConversationItem) items.get(i);
                                JSONObject json;
                                // Each response entry is taken out of its array once it matches,
                                // so later rows search a shorter array and each entry updates at
                                // most one row.
                                if ((json = takeJsonObjectByKey(users, item.conversation.getEMId(), "emid"))
                                        != null) {
                                    // The flag is OR-ed so that one changed row is enough to
                                    // redraw the list later.
                                    updated |= updateUserConversation(item.conversation, json);
                                } else if ((json = takeJsonObjectByKey(groups,
                                        item.conversation.getEMId(),
                                        "groupid")) != null) {
                                    updated |= updateGroupConversation(item.conversation, json);
                                }
                            }
                            BaseDbModel.saveAll(newConversations);
                            BaseDbModel.deleteAll(deletedConversations);
                            // The list is redrawn only when at least one field changed, and the
                            // redraw is posted to the UI thread.
                            if (updated) {
                                getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        adapter.setItems(items);
                                        adapter.refresh();
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            httpTask.execute2();
        }
    }

    /**
     * @return the initial items of the list.
     */
    protected abstract List getFooterItems();

    /**
     * Long press on list item shows the item menu.
     */
    @Override
    public void onItemLongClick(RecyclerView.ViewHolder holder, View view, int position) {
        // Header positions show no menu.
        if (position >= adapter.registerHolderTypes()) {
            final ConversationItem item = (ConversationItem) adapter.getItem(position);
            // Position the menu near the touch point.
            moreBar.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams
                    (RelativeLayout.LayoutParams.WRAP_CONTENT,
                     RelativeLayout.LayoutParams.WRAP_CONTENT);
            // The touch point is relative to the recycler view, but it is measured against
            // rootView's size.
            int px = (int) recyclerView.getTouchDownPoint().x;
            int py = (int) recyclerView.getTouchDownPoint().y;
            int rootWidth = rootView.getWidth();
            int rootHeight = rootView.getHeight();
            // Anchors the menu to the nearer edge so it opens toward the center. With a root width
            // of 1080, a touch at x=300 gives a leftMargin of 300, and a touch at x=800 gives a
            // rightMargin of 1080-800=280. The vertical branch works the same way.
            if (px < rootWidth / 2) {
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                params.leftMargin = px;
            } else {
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.rightMargin = rootWidth - px;
            }
            if (py < rootHeight / 2) {
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                params.topMargin = py;
            } else {
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.bottomMargin = rootHeight - py;
            }
            moreItemLayout.setLayoutParams(params);
            // Blacklist options are set up only for real contacts; alias ids and merged group rows
            // keep the text and listener from the earlier long press.
            if (!ResourceMappings.hasAlias(item.conversation.getEMId())
                    && !adapter.hasProviderFor(item.conversation.getEMId())) {
                List<String> blackList =
                        EMClient.getInstance().contactManager().getBlackListUsernames();
                boolean inList = false;
                // A null blacklist counts as not blacklisted. The scan has no early exit, so the
                // flag is true if any entry equals the EM id.
                for (int i = 0; blackList != null && i < blackList.size(); i++) {
                    inList = inList | blackList.get(i).equals(item.conversation.getEMId());
                }
                // The label and the click action are chosen together, so the tap does what the
                // text says; each action then hides the menu.
                if (inList) {
                    blackListText.setText("移出黑名单");
                    ((View) blackListText.getParent()).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ChatUtils.removeFromBlacklist(item.conversation.getEMId());
                            moreBar.setVisibility(View.GONE);
                        }
                    });
                } else {
                    blackListText.setText("拉入黑民单");
                    ((View) blackListText.getParent()).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ChatUtils.addToBlacklist(item.conversation.getEMId());
                            moreBar.setVisibility(View.GONE);
                        }
                    });
                }
            }
            // The listener keeps this item and position; a delete goes through removeConversation,
            // the same path as the broadcasts.
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String id = item.conversation.getEMId();
                    removeConversation(item, id, position);
                    moreBar.setVisibility(View.GONE);
                }
            });
            // The label shows the flag applyTopList set on the last refresh.
            if (item.conversation.isTop()) {
                topText.setText("取消置顶");
            } else {
                topText.setText("置顶");
            }
            topLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends "group" or "user" as the type, the same values applyTopList reads back
                    // from the stored pinned list.
                    if (item.conversation.isTop()) {
                        ChatUtils.removeChatTop(item.conversation.getEMId(),
                                item.conversation.isGroup() ? "group" : "user");
                    } else {
                        ChatUtils.saveChatTop(item.conversation.getEMId(),
                                item.conversation.isGroup() ? "group" : "user");
                    }
                    moreBar.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * @return title for the fragment.
     */
    protected String getTitle() {
        // Default title shown on the action bar; subclasses may override it.
        return "消息";
    }

    /**
     * @return value passed to the helper's setBackButtonEnabled.
     */
    protected boolean isHeaderEnabled() {
        // Default for the helper's back button: disabled unless a subclass overrides this.
        return false;
    }

    /**
     * Subclass hook called while binding views.
     */
    protected void setupHeader() {
        // do nothing.
    }

    /**
     * Subclass hook called while binding views.
     */
    protected void setupFooter() {
        // do nothing.
    }

    /**
     * Notify data changed. This method MUST be run on UI thread.
     */
    protected void notifyDataChanged() {
        // do nothing.
    }

    /**
     * Post notification change.
     */
    protected void postNotifyDataChanged() {
        // Background code calls this version so that notifyDataChanged, which must run on the UI
        // thread, is posted through the handler.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                notifyDataChanged();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        // Layout that holds the injected refresh layout, recycler view and menu views.
        return R.layout.frame_msg_v7;
    }

    /**
     * Returns the conversations to show: EMConversation, ConversationItem or Conversations objects.
     */
    protected abstract List getDataList();

    /**
     * @return the broadcast actions this fragment receives.
     */
    @Override
    protected String[] getPermissions() {
        // These are the actions this fragment subscribes to; each one has a branch in
        // onIntentReceived.
        return new String[]{
                BroadcastActions.getAction("emNewMessage"),
                BroadcastActions.getAction("msgGroupPhotoUpdate"),
                BroadcastActions.getAction("delFriend"),
                BroadcastActions.getAction("psUpdate"),
                BroadcastActions.getAction("chatMsgUpdate"),
                BroadcastActions.getAction("quiteGroup"),
                BroadcastActions.getAction("updateChatTopList"),
        };
    }

    /**
     * Handles the QR scan result and the friends chosen for a new group.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1002 is the request code used when the QR scan screen is started from onClick.
        if (requestCode == 1002) {
            ScanResultHandler.handleScanResult(resultCode, data, getContext());
        } else if (requestCode == 1003 && resultCode == Activity.RESULT_OK) {
            //创建群聊
            String[] users = data.getStringArrayExtra("data");
            // The user ids chosen in the friend picker, started with request code 1003, are sent
            // to create the group.
            JsonWrapper jsonWrapper = new JsonWrapper();
            jsonWrapper.put("users", users);
            // The waiting dialog is shown after the request starts and cancelled first thing in
            // the callback, whatever the result.
            final WaitingDialog dialog = new WaitingDialog(getContext());
            HttpTask httpTask = new HttpTask(ApiClient.getUrl("createGroup"));
            httpTask.setParams(jsonWrapper);
            httpTask.setListener(new JsonResultListener() {
                @Override
                public void onJsonResult(JSONObject json, boolean success) throws JSONException {
                    dialog.cancel();
                    // The group photo is rebuilt only when the response has "update" set to true;
                    // it also needs "groupid" and "photos".
                    if (success && json.has("update") && json.getBoolean("update")) {
                        final String groupId = json.getString("groupid");
                        final JSONArray photos = json.getJSONArray("photos");
                        // Storage permission comes first, then the photo update runs on a new
                        // thread because it works outside the UI thread.
                        requestStorage(new PermissionCallback() {
                            @Override
                            public void run() {
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        GroupPhotoUpdater.updateGroupPhoto(getContext(), groupId, photos);
                                    }
                                }).start();
                            }
                        });
                    }
                }
            });
            httpTask.execute2();
            // Shown right after execute2 is called; the listener cancels it.
            dialog.show();
        }
    }

    /**
     * Action bar click handler.
     */
    @Override
    public void onClick(View v) {
        // Dispatches the action-bar and menu clicks that bindViews registered.
        switch (v.getId()) {
            case R.id.actionBarRightRl:
                // The right action-bar button toggles the action-bar menu between shown and
                // hidden.
                if (findViewById2(R.id.action_bar_more_l).getVisibility() != View.VISIBLE) {
                    findViewById2(R.id.action_bar_more_l).setVisibility(View.VISIBLE);
                } else {
                    findViewById2(R.id.action_bar_more_l).setVisibility(View.GONE);
                }
                break;
            // A tap on the dimmed area around the long-press menu hides the menu.
            case R.id.bar_more_l:
                moreBar.setVisibility(View.GONE);
                break;
            case R.id.bar_more_add_l:
                // Each entry that starts a screen also hides the action-bar menu.
                startActivity(new Intent(getContext(), UserSearchActivity.class));
                findViewById2(R.id.action_bar_more_l).setVisibility(View.GONE);
                break;
            case R.id.action_bar_more_l:
                findViewById2(R.id.action_bar_more_l).setVisibility(View.GONE);
                break;
            case R.id.bar_more_group_l: //选择好友
                Intent intent = new Intent(getContext(), MutiSendFriendsChosenActivity.class);
                intent.putExtra("title", "选择好友");
                // 1003 brings the chosen friends back to onActivityResult, which creates the
                // group.
                startActivityForResult(intent, 1003);
                findViewById2(R.id.action_bar_more_l).setVisibility(View.GONE);
                break;
            case R.id.bar_more_muti_send_l: //群发消息选择页
                findViewById2(R.id.action_bar_more_l).setVisibility(View.GONE);
                Intent listIntent = new Intent(getContext(), MutiSendListActivity.class);
                startActivity(listIntent);
                break;
            case R.id.bar_more_scan_l:
                // The scanner starts only after camera and storage permission are granted. The
                // menu is hidden right away, without waiting for the permission.
                requestCameraStorage(new PermissionFragment.PermissionCallback() {
                    @Override
                    public void run() {
                        //启动扫描
                        Intent intent = new Intent(getContext(), QrScanActivity.class);
                        startActivityForResult(intent, 1002);
                    }
                });
                findViewById2(R.id.action_bar_more_l).setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Deregister fragment.
     */
    @Override
    public void onDestroy() {
        // Removing this fragment keeps the static helpers and other fragments from reaching it
        // after it is destroyed.
        instances.remove(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Adds the conversation id to the array when its user id, nick name or photo is missing.
     */
    private boolean addIfMissingInfo(JSONArray array, Conversations com) {
        // Counts info as missing when the user id, nickname or photo is null or empty; any one of
        // these is enough.
        if (com.getConUserId() == null
                || "".equals(com.getConUserId())
                || com.getNickName() == null
                || "".equals(com.getNickName())
                || com.getPhoto() == null
                || "".equals(com.getPhoto())) {
            // The EM id is the value added, and the server response is matched back by that id.
            array.put(com.getEMId());
            return true;
        }
        return false;
    }

    /**
     * Finds the object whose value under key equals msg and removes it from the array.
     */
    private JSONObject takeJsonObjectByKey(JSONArray array, String msg, String key) {
        // Linear search. The first entry whose value under key equals msg is removed and returned.
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject object = array.getJSONObject(i);
                // An entry without the key throws; the exception is logged and the search
                // continues with the next entry.
                if (object.getString(key).equals(msg)) {
                    // Removing the match shrinks the array. For example, searching
                    // [{emid:a},{emid:b}] for b returns b and leaves [{emid:a}].
                    JsonArrayUtils.remove(array, i);
                    return object;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Removes a conversation from the list and notifies the listener.
     */
    private void removeConversation(ConversationItem item, String id, int position) {
        // A merged group row is only cleared through its provider; Hyphenate and the local
        // database are not changed.
        if (adapter.hasProviderFor(id)) {
            adapter.findProvider(item.conversation.getEMId()).clearAll();
        } else {
            // Deletes the Hyphenate conversation and its messages, then the local record.
            EMClient.getInstance().chatManager().deleteConversation(id, true);
            item.conversation.delete();
        }
        // Removes the row at the given position, then updates the group counts and lets the
        // subclass redraw.
        adapter.removeItem(position);
        adapter.notifyAllProviders();
        notifyDataChanged();
        // The removed id goes to the fragment chosen through refreshById, if any.
        if (this.listener != null) {
            this.listener.onResult(id);
        }
    }

    /**
     * Load conversation list.
     */
    private void refreshConversations(boolean refreshAsWell) {
        // Calls made while a load is running are dropped, not queued, along with their
        // refreshAsWell value.
        if (refreshing) {
            return;
        } else {
            refreshing = true;
        }

        // The data source and the merge run off the UI thread; only the final swap is posted back.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The subclass's data source is called on this background thread.
                List convs = getDataList();
                // Merges into a copy that starts from the current rows, so rows missing from the
                // new data stay in the list.
                final ArrayList<Object> cons = (ArrayList<Object>) adapter.getItems().clone();
                for (int i = 0; convs != null && i < convs.size(); i++) {
                    final Object obj = convs.get(i);
                    final String msg;
                    // The EM id is taken from whichever of the three types the entry is; entries
                    // of any other type are ignored.
                    if (obj instanceof EMConversation) {
                        msg = ((EMConversation) obj).conversationId();
                    } else if (obj instanceof ConversationItem) {
                        msg = ((ConversationItem) obj).conversation.getEMId();
                    } else if (obj instanceof Conversations) {
                        msg = ((Conversations) obj).getEMId();
                    } else {
                        continue;
                    }
                    // Ids absorbed into a merged group get no row of their own.
                    if (!adapter.isAcceptedByProvider(msg)) {
                        boolean accepted = false;
                        // An existing row with the same EM id is updated in place, so it keeps its
                        // position.
                        for (int j = 0; j < cons.size(); j++) {
                            ConversationItem item = (ConversationItem) cons.get(j);
                            if (item.conversation.getEMId().equals(msg)) {
                                if (obj instanceof EMConversation) {
                                    item.emConversation = (EMConversation) obj;
                                    item.refresh();
                                } else if (obj instanceof ConversationItem) {
                                    item.conversation = ((ConversationItem) obj).conversation;
                                    item.emConversation = ((ConversationItem) obj).emConversation;
                                    item.refresh();
                                } else {
                                    // A plain Conversations entry replaces the row's record
                                    // without calling refresh.
                                    item.conversation = (Conversations) obj;
                                }
                                accepted = true;
                                break;
                            }
                        }
                        // Ids not yet listed get a new row at the end.
                        if (!accepted) {
                            ConversationItem item = new ConversationItem();
                            if (obj instanceof EMConversation) {
                                // A Hyphenate-only entry gets a new, unsaved Conversations record
                                // with just its EM id, so the status sync treats it as missing
                                // info.
                                Conversations con = new Conversations();
                                con.setEMId(((EMConversation) obj).conversationId());
                                item.conversation = con;
                                item.emConversation = (EMConversation) obj;
                                item.refresh();
                            } else if (obj instanceof ConversationItem) {
                                item.conversation = ((ConversationItem) obj).conversation;
                                item.emConversation = ((ConversationItem) obj).emConversation;
                                item.refresh();
                            } else {
                                item.conversation = (Conversations) obj;
                            }
                            cons.add(item);
                        }
                    }
                }
                // Pinned flags are applied to the merged copy before it is posted to the UI
                // thread.
                applyTopList(cons);
                if (adapter != null) {
                    // Other fragments that show the groups are redrawn from this background thread
                    // through refreshFragmentsFor.
                    refreshFragmentsFor(adapter.getProviders());
                    // The swap, the status sync and clearing the guard all run in one posted task,
                    // so the sync reads the new list and a new load can start only after the swap.
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.setItems(cons);
                            adapter.refresh();
                            syncConversationStatus(refreshAsWell);
                            refreshing = false;
                        }
                    });
                } else {
                    // Without an adapter nothing is posted, so the guard is cleared here to allow
                    // later loads.
                    refreshing = false;
                }
                postData(refreshLayout);
                // Asks for a redraw on the UI thread after the load.
                postNotifyDataChanged();
            }
        }).start();
    }

    /**
     * Marks the items in the saved top list as top and adds top conversations missing from the list.
     */
    private void applyTopList(ArrayList<Object> data) {
        // When nothing is stored, the default empty string does not parse as an array and is
        // caught below, so the existing top flags stay as they were.
        try {
            UserPreferences userPreferences = new UserPreferences("chat");
            String topListData = userPreferences.getPrefs().getString("top_list", "");
            JSONArray array = new JSONArray(topListData);
            // clear the top flag on every item
            for (int i = 0; i < data.size(); i++) {
                // Clears every flag first, so a conversation dropped from the pinned list loses
                // its flag.
                ConversationItem item = (ConversationItem) data.get(i);
                item.conversation.setTop(false);
            }
            if (array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    // Each stored entry needs "sid" and "type"; if either is missing, the
                    // exception ends the loop for the entries after it.
                    String sid = object.getString("sid");
                    String type = object.getString("type");
                    boolean accepted = false;
                    for (int j = 0; j < data.size(); j++) {
                        ConversationItem item = (ConversationItem) data.get(j);
                        // A listed conversation is marked as pinned; the first row with that EM id
                        // is the one marked.
                        if (item.conversation.getEMId().equals(sid)) {
                            item.conversation.setTop(true);
                            accepted = true;
                            break;
                        }
                    }
                    // A pinned conversation not yet listed is fetched from Hyphenate, created if
                    // it does not exist, as a group chat when type is "group" and as a one-to-one
                    // chat otherwise, then added as a pinned row.
                    if (!accepted) {
                        EMConversation emConversation =
                                "group".equals(type) ?
                                        EMClient.getInstance()
                                                .chatManager()
                                                .getConversation(sid,
                                                        EMConversation.EMConversationType.GroupChat,
                                                        true) :
                                        EMClient.getInstance()
                                                .chatManager()
                                                .getConversation(sid,
                                                        EMConversation.EMConversationType.Chat,
                                                        true);
                        ConversationItem item = new ConversationItem();
                        Conversations conversation = new Conversations();
                        conversation.setEMId(sid);
                        conversation.setTop(true);
                        item.conversation = conversation;
                        item.emConversation = emConversation;
                        item.refresh();
                        data.add(item);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Update local conversation entry with response JSON.
     */
    private boolean updateUserConversation(Conversations con, JSONObject user) {
        boolean updated = false;
        try {
            // Parses the server user; each of its fields below is compared with the local record.
            OtherUser otherUser = OtherUser.fromJson(user);
            assert otherUser != null;
            // Id, display name and small photo are compared one by one, and any difference is
            // copied into the local record.
            if (!otherUser.getOtherUserId().equals(con.getConUserId())) {
                con.setConUserId(otherUser.getOtherUserId());
                updated = true;
            }
            if (!otherUser.getDisplayName().equals(con.getNickName())) {
                con.setNickName(otherUser.getDisplayName());
                updated = true;
            }
            if (!otherUser.getSmallPhoto().equals(con.getPhoto())) {
                con.setPhoto(otherUser.getSmallPhoto());
                updated = true;
            }
            // Saves only when a field changed, so unchanged rows cause no database write.
            if (updated) {
                con.save();
            }
        } catch (Exception e) {
            e.printStackTrace();
            updated = false;
        }
        return updated;
    }

    /**
     * Update local conversation entry with response JSON.
     */
    private boolean updateGroupConversation(Conversations con, JSONObject group) {
        boolean updated = false;
        try {
            // Same steps as the user case, but the server keys are "groupid", "name" and "photo".
            if (!group.getString("groupid").equals(con.getConUserId())) {
                con.setConUserId(group.getString("groupid"));
                updated = true;
            }
            if (!group.getString("name").equals(con.getNickName())) {
                con.setNickName(group.getString("name"));
                updated = true;
            }
            if (!group.getString("photo").equals(con.getPhoto())) {
                con.setPhoto(group.getString("photo"));
                updated = true;
            }
            if (updated) {
                // Saves only changed group records.
                con.save();
            }
        } catch (Exception e) {
            e.printStackTrace();
            updated = false;
        }
        return updated;
    }

    /**
     * Get fragment by internal ID.
     */
    public static BaseMsgListFragment findFragmentById(int id) {
        // Returns the first live fragment with the id, in registration order, or null when none
        // matches.
        for (BaseMsgListFragment fragment : instances) {
            if (fragment.getId() == id) {
                return fragment;
            }
        }
        return null;
    }

    /**
     * Redraws each live list that shows merged groups, with their counts, but the caller's own, which
     * is already redrawn, and passes its count on (the main list to the tab badge).
     */
    static void refreshProviderLists(MsgAdapterV7 caller) {
        for (BaseMsgListFragment fragment : instances) {
            // Only fragments with an adapter and providers are handled; list fragments without
            // groups are skipped.
            if (fragment.adapter != null && fragment.adapter.getProviders() != null) {
                if (fragment.adapter != caller) {
                    fragment.adapter.refresh();
                }
                fragment.notifyDataChanged();
            }
        }
    }

    /**
     * Finds the message group for the conversation id in any live fragment.
     */
    public static MsgGroup findAdapterItem(String conId) {
        // Checks live fragments in registration order and returns the first group whose provider
        // matches the id, or null.
        for (BaseMsgListFragment fragment : instances) {
            if (fragment.getAdapter().hasProviderFor(conId)) {
                return fragment.getAdapter().findProvider(conId);
            }
        }
        return null;
    }

    /**
     * Mark all items as read.
     */
    protected void markAllAsRead() {
        // Collects the changed records so they can be saved in one call off the UI thread.
        final ArrayList<Conversations> conversations = new ArrayList<>();
        List clone = ((List) adapter.getItems().clone());
        for (Object object : clone) {
            // Group rows are skipped; their counts come from their providers.
            if (object instanceof ConversationItem
                    && !adapter.hasProviderFor(((ConversationItem) object).conversation.getEMId())) {
                ((ConversationItem) object).conversation.setUnReadNum(0);
                conversations.add(((ConversationItem) object).conversation);
                // Hyphenate messages are marked read only where a Hyphenate conversation is
                // attached.
                if (((ConversationItem) object).emConversation != null) {
                    ((ConversationItem) object).emConversation.markAllMessagesAsRead();
                }
            }
        }
        if (conversations.size() > 0) {
            // Providers are told at once; the database save follows on a background thread.
            adapter.notifyAllProviders();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Conversations.saveAll(conversations);
                }
            }).start();
        }
    }

    /**
     * @return the number of all unread messages.
     */
    public int getUnreadCount() {
        // Sums the local unread counts over a copy of all items, including group rows. An empty
        // list gives 0.
        int count = 0;
        List clone = ((List) adapter.getItems().clone());
        for (ConversationItem con : (List<ConversationItem>) clone) {
            count += con.conversation.getUnReadNum();
        }
        return count;
    }

    /**
     * @return the internal recycler view adaptor.
     */
    public MsgAdapterV7 getAdapter() {
        return adapter;
    }
}
