/*
 * Asks for teams of type "学术委员会" and reads them from the "work_committee_o" array.
 */
package com.dw.yzh.t_02_mail.team.other;

public class CommitteeTeamList extends OtherTeamList {

	@Override
	protected String getType() {
		return "学术委员会";
	}
	
	@Override
	protected String getListKey() {
		return "work_committee_o";
	}
}
