/*
 * Asks for teams of type "医生集团" and reads them from the "work_group_o" array.
 */
package com.dw.yzh.t_02_mail.team.other;

public class BlocTeamList extends OtherTeamList {

	@Override
	protected String getType() {
		return "医生集团";
	}
	
	@Override
	protected String getListKey() {
		return "work_group_o";
	}
}
