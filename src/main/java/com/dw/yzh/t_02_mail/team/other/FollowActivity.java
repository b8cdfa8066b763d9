package com.dw.yzh.t_02_mail.team.other;

public class FollowActivity extends OtherActivity {

	@Override
	protected void createFragments() {
		firstPage = new StudioFollowList();
		secondPage = new CommitteeFollowList();
		thirdPage = new BlocFollowList();
	}

	@Override
	protected void initViews() {
		super.initViews();
		// Runs after super.initViews(), so this title replaces the joined-teams title.
		getActionBarController().setTitleContent("关注的团队");
	}

}
