/*
 * Asks for followed teams of type "学术委员会" and reads them from the "list" array.
 */
package com.dw.yzh.t_02_mail.team.other;

public class CommitteeFollowList extends FollowTeamList {

	@Override
	protected String getType() {
		return "学术委员会";
	}
	
	@Override
	protected String getListKey() {
		return "list";
	}
}
