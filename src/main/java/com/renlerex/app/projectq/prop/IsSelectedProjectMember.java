package com.renlerex.app.projectq.prop;

/**
 * 已选择的项目成员
 */
public class IsSelectedProjectMember {
	public long userID;
	public String userName;

	public IsSelectedProjectMember(long userID, String userName) {
		this.userID = userID;
		this.userName = userName;
	}
}
