package com.dw.yzh.t_02_mail.team.space;

/**
 * 工作站
 */
public class WorkstationSpaceFragment extends BaseTeamSpaceFragment {
	/**
	 * This title is the request type, the list header and the cache key.
	 */
	@Override
	protected String getSpaceTitle() {
		return "工作站";
	}
}
