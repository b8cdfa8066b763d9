/*
 * Points the team-list fragments at the getFollowTeam endpoint instead of getOtherTeam. After the
 * base class has bound its views and started loading, it rewrites the empty-state text and button
 * for followed teams.
 */
package com.dw.yzh.t_02_mail.team.other;

import android.view.View;
import android.widget.TextView;

import com.dw.yzh.R;
import com.z.api.util.ApiClient;

public abstract class FollowTeamList extends OtherTeamList {
	
	@Override
	protected String getApiName() {
		return ApiClient.getUrl("getFollowTeam");
	}

	@Override
	protected void bindViews(View v) {
		super.bindViews(v);
		((TextView)findViewById2(R.id.fa_null_text)).setText("暂无关注的团队");
		((TextView)findViewById2(R.id.fa_null_btn)).setText("快去医学广场关注团队吧！");
	}
}
