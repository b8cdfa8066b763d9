/*
 * Lets the user pick one contact as chief expert and returns that contact to the calling screen.
 * loadContacts fills the reused invite layout with the sorted friend list plus the current user.
 * onContactClick sends the tapped friend's data back as the "data" extra with RESULT_OK, then
 * closes.
 */
package com.dw.yzh.t_02_mail.team.create;

import android.content.Intent;
import android.view.View;

import com.dw.yzh.R;
import com.dw.yzh.t_02_mail.ContactViewV7;
import com.dw.yzh.t_02_mail.sort.MailItem;
import com.dw.yzh.t_02_mail.sort.SortAdapterV7;
import com.app.api.BaseActivity2;
import com.app.api._ViewInject;
import com.z.api.database.Friends;
import com.z.api.database.User;
import com.z.api.view.v4swiperefresh.GSwipeRefreshLayout;

import java.util.List;

public class ChiefExpertChoseActivity extends BaseActivity2 implements
		ContactViewV7.ItemClickListener {
	@_ViewInject(R.id.ai_cv)
	private ContactViewV7 contactView;
	@_ViewInject(R.id.ai_refresh_l)
    private GSwipeRefreshLayout refreshLayout;

	@Override
	public void onContactClick(View v, SortAdapterV7 adapter, int position) {
		// The current user's row is a MailItem wrapping a Friends built in loadContacts, so it
		// passes through the same casts as the friend rows.
		MailItem item = (MailItem) adapter.getItem(position);
		Intent result = new Intent();
		result.putExtra("data", ((Friends) item.getData()).getData());
		setResult(RESULT_OK, result);
		finish();
	}

	@Override
	protected void initViews() {
		getActionBarController().setTitleContent("设置首席专家");
		getActionBarController().setBackButtonEnabled(true);
		// Pull-to-refresh is switched off because the list is filled once, from local data.
		refreshLayout.setEnabled(false);
		contactView.setSearchVisibility(View.GONE);
		contactView.setOnItemClickListener(this);
		findViewById(R.id.ai_bottom_l).setVisibility(View.GONE);
		loadContacts();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_invite;
	}

	/**
	 * 加载通讯录列表
	 */
	protected void loadContacts() {
		List contacts = Friends.getSortedFriends();
		Friends my = new Friends();
		my.setData(User.getCurrentUser().getData());
		my.setFriendUserId(User.getCurrentUserId());
		// Index 0 puts the current user above the sorted friends, so users can name themselves
		// chief expert.
		contacts.add(0, new MailItem(my));
		contactView.setData(contacts);
	}
}
