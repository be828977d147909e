/*
 * Serializable row data for one entry of the project list on the home screen, holding a subset of
 * the project detail plus mPopedomValue; the only constructor sets all seven fields and toString
 * prints them for logging.
 */
package com.renlerex.app.projectq.prop;

import java.io.Serializable;

/**
 * 此Bean中为项目主页中显示ListView中ListItem项的信息
 *
 */

public class ProjectOverviewInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public int   mProjectID;
	public String mProjectName;
	public String mStartDate;
	public long   mUserID;
	public String mUserName;
	public int   mPopedomValue;
	public int   mCompanyID;
	
	/**
	 * No no-argument constructor exists, so every instance must be built with all seven values.
	 */
	public ProjectOverviewInfo(int projectID, String projectName, String startDate, long userID, String userName, int popedomValue, int companyID) {
		this.mProjectID = projectID;
		this.mProjectName = projectName;
		this.mStartDate = startDate;
		this.mUserID = userID;
		this.mUserName = userName;
		this.mPopedomValue = popedomValue;
		this.mCompanyID = companyID;
	}

	@Override
	public String toString() {
		return "ProjectOverviewInfo [mProjectID=" + mProjectID + ", mProjectName=" + mProjectName + ", mStartDate=" + mStartDate + ", mUserID=" + mUserID + ", mUserName=" + mUserName + ", mPopedomValue=" + mPopedomValue + ", mCompanyID=" + mCompanyID + "]";
	}

}
