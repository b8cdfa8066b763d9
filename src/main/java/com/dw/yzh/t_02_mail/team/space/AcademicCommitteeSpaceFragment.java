/*
 * Supplies 学术委员会 as the space title: request type, heading text and cache key.
 */
package com.dw.yzh.t_02_mail.team.space;

/**
 * 学术委员会
 */
public class AcademicCommitteeSpaceFragment extends BaseTeamSpaceFragment {
	@Override
	protected String getSpaceTitle() {
		return "学术委员会";
	}
}
