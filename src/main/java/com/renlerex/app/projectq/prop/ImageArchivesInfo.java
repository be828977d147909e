package com.renlerex.app.projectq.prop;

/**
 * 影像档案
 */
public class ImageArchivesInfo {
	public int ImageArchivesID;
	public long UserID;
	public String Directions;
	public int Type;
	public int ProjectID;
	public int CompanyID;
	public String ImgPath;
	public String Title;

	public ImageArchivesInfo(int imageArchivesID, long userID, String directions, int type, int projectID, int companyID, String imgPath, String title) {
		this.ImageArchivesID = imageArchivesID;
		this.UserID = userID;
		this.Directions = directions;
		this.Type = type;
		this.ProjectID = projectID;
		this.CompanyID = companyID;
		this.ImgPath = imgPath;
		this.Title = title;
	}
}
