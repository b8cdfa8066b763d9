/*
 * Asks for followed teams of type "工作站" and reads them from the "list" array.
 */
package com.dw.yzh.t_02_mail.team.other;

public class StudioFollowList extends FollowTeamList {

	@Override
	protected String getType() {
		return "工作站";
	}
	
	@Override
	protected String getListKey() {
		return "list";
	}
}
