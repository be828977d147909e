package com.renlerex.app.projectq.prop;

import java.io.Serializable;

/**
 * 搜索到的用户
 */
public class MemberMainInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public long userID;
	public String name;
	public String userName;
	public String mobile;

	public MemberMainInfo(long userID, String name, String userName, String mobile) {
		this.userID = userID;
		this.name = name;
		this.userName = userName;
		this.mobile = mobile;
	}
}
