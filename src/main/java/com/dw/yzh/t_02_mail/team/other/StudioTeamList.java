/*
 * Asks for teams of type "工作站" and reads them from the "work_studio_o" array.
 */
package com.dw.yzh.t_02_mail.team.other;

public class StudioTeamList extends OtherTeamList {

	@Override
	protected String getType() {
		return "工作站";
	}
	
	@Override
	protected String getListKey() {
		return "work_studio_o";
	}
}
