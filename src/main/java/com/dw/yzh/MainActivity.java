/*
 * initViews builds a pager with four tab fragments in the order of tabIds, keeps all of them
 * alive, and routes tab clicks, swipes, broadcasts and new intents to one tab index. selectTab
 * moves the pager and onPageSelected marks the matching tab view, so an index stands for both a
 * page and its tab. The public set*Notice methods update the three unread badges.
 */
package com.dw.yzh;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.app.api.BaseActivity2;
import com.app.api._ViewInject;
import com.dw.yzh.t_01_msg.MainMsgFragment;
import com.dw.yzh.t_02_mail.ContactListFragment;
import com.dw.yzh.t_03_activity.ActivityMainFragment;
import com.dw.yzh.t_04_mine.MineFragment;
import com.z.api.util.AppUtils;
import com.z.api.util.BroadcastActions;

/**
 * The main screen: the tabs messages, contacts, events and mine, with their unread badges.
 * The "changeTab" broadcast (extra "tab" = "tab1".."tab4") and the extra "fragment" = "MsgFragment"
 * select a tab; the "logout" broadcast returns to login.
 */
public class MainActivity extends BaseActivity2 implements View.OnClickListener, ViewPager.OnPageChangeListener {
    @_ViewInject(R.id.main_pager)
    private ViewPager pager;
    @_ViewInject(R.id.main_msg_notice)
    private TextView chatNotice;
    @_ViewInject(R.id.main_mail_notice)
    private TextView mailNotice;
    @_ViewInject(R.id.main_ac_notice)
    private TextView activityNotice;

    /**
     * Index i names both a tab view and the page at position i, so this order must match the
     * fragments added in initViews.
     */
    private final int[] tabIds = {R.id.main_tab_msg, R.id.main_tab_mail, R.id.main_tab_ac, R.id.main_tab_mine};

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initViews() {
        MainPagerAdapter adapter = new MainPagerAdapter(getSupportFragmentManager());
        adapter.addFragments(new MainMsgFragment(), new ContactListFragment(), new ActivityMainFragment(), new MineFragment());
        // A limit of 3 keeps all four pages in memory, so no tab fragment is torn down while the
        // user swipes.
        pager.setOffscreenPageLimit(tabIds.length - 1);
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(this);
        setClickListeners(this, tabIds);
        // Starts on the messages tab and highlights it.
        selectTab(0);
        AppUtils.checkUpdate(this, true);
    }

    @Override
    protected String[] getIntentActions() {
        // onBroadcastReceived handles only these two actions.
        return new String[]{BroadcastActions.getAction("changeTab"), BroadcastActions.getAction("logout")};
    }

    @Override
    protected void onBroadcastReceived(Context context, Intent intent) {
        // Any other broadcast that carries a "tab" extra is treated as a tab change.
        if (BroadcastActions.getAction("logout").equals(intent.getAction())) {
            Intent login = new Intent(this, LoginActivity.class);
            // NEW_TASK with CLEAR_TASK drops every activity of the task, so back from login cannot
            // reach a logged-in screen.
            login.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(login);
            finish();
        } else if (intent.getStringExtra("tab") != null) {
            // "tab3" selects the third tab.
            selectTab(Integer.parseInt(intent.getStringExtra("tab").substring(3)) - 1);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Runs when an intent reaches this existing activity; only "MsgFragment" switches to the
        // first tab.
        if ("MsgFragment".equals(intent.getStringExtra("fragment"))) {
            selectTab(0);
        }
    }

    @Override
    public void onClick(View v) {
        // Tab ids are distinct, so at most one index matches and is selected.
        for (int i = 0; i < tabIds.length; i++) {
            if (tabIds[i] == v.getId()) {
                selectTab(i);
            }
        }
    }

    private void selectTab(int index) {
        // false skips the scroll animation. The pager does not report a page that is already
        // current, so onPageSelected is called directly to make sure the tab is highlighted, as
        // with the first selectTab(0).
        pager.setCurrentItem(index, false);
        onPageSelected(index);
    }

    public void setChatNotice(int num) {
        showNotice(chatNotice, num);
    }

    public void setMailNotice(int num) {
        showNotice(mailNotice, num);
    }

    public void setActivityNotice(int num) {
        showNotice(activityNotice, num);
    }

    private void showNotice(TextView badge, int num) {
        // 120 shows "99+", 5 shows "5", and 0 or less hides the badge.
        badge.setText(num > 99 ? "99+" : String.valueOf(num));
        badge.setVisibility(num > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < tabIds.length; i++) {
            // Exactly one tab view, the one at position, ends up selected.
            findViewById(tabIds[i]).setSelected(i == position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
