package com.dw.yzh.t_02_mail.team.other;

public class FollowActivity extends OtherActivity {

	@Override
	protected void createFragments() {
		firstPage = new StudioFollowList();
		secondPage = new CommitteeFollowList();
		thirdPage = new BlocFollowList();
	}

	@Override
	protected void setupContent() {
		super.setupContent();
		// Runs after super.setupContent(), so this title replaces the joined-teams title.
		getTitleBar().setTitle("关注的团队");
	}

}
