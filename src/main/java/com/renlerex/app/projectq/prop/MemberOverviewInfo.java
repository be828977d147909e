package com.renlerex.app.projectq.prop;

import java.io.Serializable;

/**
 * 项目成员
 */
public class MemberOverviewInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public long mUserID;
	public int mProjectID;
	public String mUserName;
	public String mPostNo;
	public String mPostName;
	public int mPopedomValue;
	public int mProjectUserID;
	public String mMobile;

	public MemberOverviewInfo(long userID, int projectID, String userName, String postNo, String postName, int popedomValue, int projectUserID, String mobile) {
		this.mUserID = userID;
		this.mProjectID = projectID;
		this.mUserName = userName;
		this.mPostNo = postNo;
		this.mPostName = postName;
		this.mPopedomValue = popedomValue;
		this.mProjectUserID = projectUserID;
		this.mMobile = mobile;
	}
}
