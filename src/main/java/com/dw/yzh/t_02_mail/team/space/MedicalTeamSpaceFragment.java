package com.dw.yzh.t_02_mail.team.space;

public class MedicalTeamSpaceFragment extends BaseTeamSpaceFragment {
	/**
	 * This title is the request type, the list header and the cache key.
	 */
	@Override
	protected String getSpaceTitle() {
		return "医生集团";
	}
}
