/*
 * Asks for followed teams of type "医生集团" and reads them from the "list" array.
 */
package com.dw.yzh.t_02_mail.team.other;

public class BlocFollowList extends FollowTeamList {

	@Override
	protected String getType() {
		return "医生集团";
	}
	
	@Override
	protected String getListKey() {
		return "list";
	}
}
