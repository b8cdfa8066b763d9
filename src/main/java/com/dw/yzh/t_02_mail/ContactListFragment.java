/*
 * Builds and shows the contacts tab: friends cached by Friends, four fixed rows at the top, then
 * studio, committee and group rows and three team rows. bindViews draws the cached list at once,
 * then asks Friends to sync with the server and redraws through the handler when that finishes.
 * Broadcasts and pull-to-refresh lead back to the same redraw. loadContacts is the only place that
 * assembles the list, and reloadContacts passes it the new-friend count kept in the "notice"
 * preferences, so the count survives every redraw. Clicks are routed by row type and, for rows
 * without a known type, by position, which depends on the fixed rows that loadContacts places at
 * positions 1 to 3.
 */
package com.dw.yzh.t_02_mail;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;

import com.dw.yzh.MainActivity;
import com.dw.yzh.R;
import com.dw.yzh.search.FriendSearchActivity;
import com.dw.yzh.t_02_mail.add.AddFriendsActivity;
import com.dw.yzh.t_02_mail.group.GroupListActivity;
import com.dw.yzh.t_02_mail.search.UserSearchActivity;
import com.dw.yzh.t_02_mail.sort.MailData;
import com.dw.yzh.t_02_mail.sort.MailItem;
import com.dw.yzh.t_02_mail.sort.SortAdapterV7;
import com.dw.yzh.t_02_mail.sort.SortItem;
import com.dw.yzh.t_02_mail.team.create.CreateActivity;
import com.dw.yzh.t_02_mail.team.create.CreateBlocS1Activity;
import com.dw.yzh.t_02_mail.team.create.CreateComS1Activity;
import com.dw.yzh.t_02_mail.team.create.CreateStudioS1Activity;
import com.dw.yzh.t_02_mail.team.other.FollowActivity;
import com.dw.yzh.t_02_mail.team.other.OtherActivity;
import com.dw.yzh.t_02_mail.team.space.SpaceActivity;
import com.dw.yzh.t_02_mail.tip.TipListActivity;
import com.dw.yzh.t_02_mail.user.UserInfoActivity;
import com.dw.yzh.t_04_mine.zz.ZZStep01Activity;
import com.app.api.BaseFragment;
import com.app.api._ViewInject;
import com.z.api.database.Friends;
import com.z.api.database.User;
import com.z.api.dialog.MessageDialog;
import com.z.api.net.FinishListener;
import com.z.api.storage.UserPreferences;
import com.z.api.util.BroadcastActions;
import com.z.api.view.v4swiperefresh.GSwipeRefreshLayout;
import com.z.api.view.v4swiperefresh.RefreshState;
import com.z.api.view.v4swiperefresh.SwipeRefreshEvent;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 通讯录页面
 */
public class ContactListFragment extends BaseFragment implements ContactViewV7.ItemClickListener
        , ContactViewV7.ItemLongClickListener, SwipeRefreshEvent.OnRefreshListener {
    /**
     * Pull-to-refresh wrapper around the list; bindViews turns it off right after registering the
     * listener, so onRefresh only runs if the layout is enabled again.
     */
    @_ViewInject(R.id.fm_refresh_l)
    private GSwipeRefreshLayout refreshLayout;
    @_ViewInject(R.id.ac_cv)
    private ContactViewV7 contactView;

    @Override
    protected int getLayoutId() {
        return R.layout.frame_mail;
    }

    @Override
    protected String[] getPermissions() {
        // These five actions are the ones onIntentReceived compares against; an action added here
        // and not handled there is received and ignored.
        return new String[]{
                BroadcastActions.getAction("recvCmdEMMsg"),
                BroadcastActions.getAction("friendListUpdate"),
                BroadcastActions.getAction("delFriend"),
                BroadcastActions.getAction("addFriend"),
                BroadcastActions.getAction("psUpdate")
        };
    }

    @Override
    public void onIntentReceived(Context context, Intent intent) {
        // 通讯录更新
        if (BroadcastActions.getAction("recvCmdEMMsg").equals(intent.getAction())) {
            // Count of new friend requests carried by the broadcast, 0 if absent; it sets the
            // badge on the host activity, which must be a MainActivity for the cast to work, and
            // loadContacts stores it.
            int num = intent.getIntExtra("num", 0);
            ((MainActivity) getContext()).setMailNotice(num);
            loadContacts(num);
        } else if (BroadcastActions.getAction("delFriend").equals(intent.getAction())) {
            // 删除好友
            reloadContacts();
        } else if (BroadcastActions.getAction("addFriend").equals(intent.getAction())
                || BroadcastActions.getAction("psUpdate").equals(intent.getAction())
                || BroadcastActions.getAction("friendListUpdate").equals(intent.getAction())) {
            // 重新请求并刷新数据
            Friends.refreshFromServer(new FinishListener() {
                @Override
                public void onFinish() {
                    // The redraw is posted to the fragment's handler instead of running inside
                    // onFinish, so the list is rebuilt on the handler's thread whatever thread the
                    // sync callback uses.
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            reloadContacts();
                        }
                    });
                }
            });
        }
    }

    @Override
    protected void bindViews(View view) {
        // Placeholder title only; each loadContacts call replaces it with the title that carries
        // the friend count.
        getHelper().setTitleContent("通讯录");
        getHelper().setRightContent(R.mipmap.mail_banner_add);
        getHelper().setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(getContext(), UserSearchActivity.class);
                startActivity(intent);
            }
        });
        contactView.setOnItemClickListener(this);
        contactView.setOnItemLongClickListener(this);
        refreshLayout.setOnRefreshListener(this);
        // Disabled after the listener is set, so swiping down does nothing until something calls
        // setEnabled(true).
        refreshLayout.setEnabled(false);
        contactView.setSearchOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent
                        = new Intent(getContext(), FriendSearchActivity.class);
                startActivity(intent);
            }
        });

        // 这里先设置默认列表
        reloadContacts();
        // 同步服务器
        Friends.refreshFromServer(new FinishListener() {
            @Override
            public void onFinish() {
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        reloadContacts();
                    }
                });
            }
        });

        contactView.setTitleHint("可以按姓名名称、拼音首字母、医院名称搜索");
        contactView.setTopMarginEnabled(true);
    }

    @Override
    public void onContactClick(View view, SortAdapterV7 adapter, int position) {
        // Every row is a SortItem, and its type string picks the branch below; a type matching
        // none of the four strings falls through to the position checks.
        SortItem sortItem = (SortItem) adapter.getItem(position);
        String type = sortItem.getType();
        if ("type_space".equals(type)) {
            // 工作空间
            startActivity(new Intent(getContext(), SpaceActivity.class));
        } else if ("type_o".equals(type)) {
            // Both team rows share the type "type_o", so the title written in loadContacts is the
            // only thing that tells joined teams from followed teams.
            if ("参加的团队".equals(sortItem.getTitle())) {
                startActivity(new Intent(getContext(), OtherActivity.class));
            } else {
                startActivity(new Intent(getContext(), FollowActivity.class));
            }
        } else if ("type_c".equals(type)) {
            // 创建团队
            checkAndCreateTeam();
        } else if ("type_m".equals(type)) {
            MailItem mailItem = (MailItem) sortItem;
            // A rejected team only shows a message, and an approved one does nothing here. Any
            // other review state opens the first creation step read-only, picked by title suffix:
            // a title ending in "工作站" opens the studio step with the row's JSON and can_edit
            // false. A title with none of the three suffixes gets the message instead.
            if ("未通过".equals(mailItem.getReviewState())) {
                postText("审核未通过,可修改后再提交");
            } else if (!"已通过".equals(mailItem.getReviewState())) {
                Intent intent = null;
                if (mailItem.getTitle().endsWith("工作站")) {
                    intent = new Intent(getContext(), CreateStudioS1Activity.class);
                } else if (mailItem.getTitle().endsWith("学术委员会")) {
                    intent = new Intent(getContext(), CreateComS1Activity.class);
                } else if (mailItem.getTitle().endsWith("医生集团")) {
                    intent = new Intent(getContext(), CreateBlocS1Activity.class);
                }
                if (intent != null) {
                    intent.putExtra("data", mailItem.getJson());
                    intent.putExtra("can_edit", false);
                    startActivity(intent);
                } else {
                    postText("审核通过后可查看");
                }
            }
        } else {
            // Positions 1 to 3 are the fixed rows that loadContacts inserts, and position 0 is the
            // space row already handled by type. Any other row here is treated as a friend and
            // opened by id, with the row read from the contact view rather than the adapter.
            if (1 == position) {
                openAddFriends();
            } else if (2 == position) {
                startActivity(new Intent(getContext(), GroupListActivity.class));
            } else if (3 == position) {
                startActivity(new Intent(getContext(), TipListActivity.class));
            } else {
                Intent intent = new Intent(getContext(), UserInfoActivity.class);
                intent.putExtra("userid", ((SortItem) contactView.getItem(position)).getId());
                startActivity(intent);
            }

        }
    }

    @Override
    public void onContactLongClick(View view, SortAdapterV7 adapter, int position) {

    }

    @Override
    public void onRefresh(RefreshState state) {
        // Only the refreshing state starts a sync; other states are ignored.
        if (GSwipeRefreshLayout.isRefresh(state)) {
            Friends.refreshFromServer(new FinishListener() {
                @Override
                public void onFinish() {
                    // Reruns the whole setup with the refresh layout as its view. That resets the
                    // header and listeners, draws the cached list and starts another server sync
                    // before the redraw below.
                    bindViews(refreshLayout);
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            reloadContacts();
                        }
                    });
                }
            });
        }
    }

    private void openAddFriends() {
        startActivity(new Intent(getContext(), AddFriendsActivity.class));
        // After the add-friends screen is started, the badge and the stored count are cleared on
        // the handler, and the list is rebuilt with 0 on the new-friend row.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                ((MainActivity) getContext()).setMailNotice(0);
                loadContacts(0);
            }
        });
    }

    /**
     * addSize is shown on the new-friend row and saved as the "mail" notice value, so later
     * reloadContacts calls show the same number.
     */
    private void loadContacts(final int addSize) {
        List<MailItem> sortItems = Friends.getSortedFriends();
        // The size is taken before any fixed or team rows are inserted, so the title counts
        // friends only; 12 cached friends give "通讯录(12)".
        getHelper().setTitleContent("通讯录(" + sortItems.size() + ")");
        sortItems.add(0, new MailItem(new MailData("type_space")));
        sortItems.add(1, new MailItem(new MailData("新增好友", R.mipmap.mail_add, addSize)));
        sortItems.add(2, new MailItem(new MailData("群聊", R.mipmap.mail_group)));
        sortItems.add(3, new MailItem(new MailData("标签", R.mipmap.mail_tip)));
        // Starts at the last fixed row. Each ++index inserts right after the previous insert, so
        // studios, committees and groups appear in that order ahead of the friends. With 2 studios
        // and 1 committee they take positions 4 to 6, and the three team rows take 7 to 9.
        int index = 3;
        JSONArray array = Friends.getStudioArray();
        if (array != null && array.length() > 0) {
            for (int a = 0; a < array.length(); ++a) {
                try {
                    JSONObject obj = array.getJSONObject(a);
                    MailData data = new MailData(obj.getString("group_name")
                            , R.mipmap.mail_o_studio, "type_m");
                    data.setJson(obj.toString());
                    sortItems.add(++index, new MailItem(data));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        array = Friends.getCommitteeArray();
        if (array != null && array.length() > 0) {
            for (int a = 0; a < array.length(); ++a) {
                try {
                    JSONObject obj = array.getJSONObject(a);
                    MailData data = new MailData(obj.getString("group_name"), R.mipmap.mail_o_com, "type_m");
                    data.setJson(obj.toString());
                    sortItems.add(++index, new MailItem(data));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        array = Friends.getGroupArray();
        if (array != null && array.length() > 0) {
            for (int a = 0; a < array.length(); ++a) {
                try {
                    JSONObject obj = array.getJSONObject(a);
                    MailData data = new MailData(obj.getString("group_name"), R.mipmap.mail_o_bloc, "type_m");
                    data.setJson(obj.toString());
                    sortItems.add(++index, new MailItem(data));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // The title "参加的团队" must match the check in onContactClick, which tells joined and followed
        // teams apart by title.
        sortItems.add(++index, new MailItem(new MailData("参加的团队", R.mipmap.mail_o_other
                , Friends.getOtherCount(), "type_o")));
        sortItems.add(++index, new MailItem(new MailData("关注的团队", R.mipmap.mail_o_follow
                , Friends.getFollowCount(), "type_o")));
        sortItems.add(++index, new MailItem(new MailData("创建新的团队", R.mipmap.mail_o_create, "type_c")));

        // The contact view receives the finished list with every inserted row, and these positions
        // are what onContactClick relies on.
        contactView.setData(sortItems);

        // Persisting the count here means a redraw without a broadcast, through reloadContacts,
        // keeps the last known badge number.
        new UserPreferences("notice").edit()
                .putInt("mail", addSize)
                .apply();
    }

    private void reloadContacts() {
        // Reads the count saved by the previous loadContacts call, or 0 if none was saved.
        loadContacts(new UserPreferences("notice")
                .getPrefs().getInt("mail", 0));
    }

    private void checkAndCreateTeam() {
        // A missing current user is treated the same as an unverified one, so both see the
        // certification prompt instead of team creation.
        if (User.getCurrentUser() == null || !User.getCurrentUser().isAuth()) {
            final MessageDialog dialog = new MessageDialog(getContext());
            dialog.setContentText("您还未通过医师在线职业资格认证，认证后才能创建工作站、学术委员会和医生集团");
            dialog.setOkText("去认证");
            dialog.setOkTextColor(Color.parseColor("#FF00A7E5"));
            dialog.setOkClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), ZZStep01Activity.class);
                    startActivity(intent);
                    // The dialog is closed only after the certification screen has been started,
                    // and only through this button.
                    dialog.cancel();
                }
            });
            dialog.show();
        } else {
            startActivity(new Intent(getContext(), CreateActivity.class));
        }
    }
}
