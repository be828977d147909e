package com.renlerex.app.projectq.prop;

/**
 * 点工记录
 */
public class PointWorkersRecordInfo {
	public int pointType;
	public int pointworkersID;
	public String pointTypeValue;
	public String comment;
	public int unitPrice;
	public int time;
	public int day;
	public boolean isOut;
	public String checkTime;
	public String outTime;
	public String imgPath;
	public String outImgPath;
	public String userName;

	public PointWorkersRecordInfo(int pointType, int pointworkersID, String pointTypeValue, String comment, int unitPrice, int time, int day, boolean isOut, String checkTime, String outTime, String imgPath, String outImgPath, String userName) {
		this.pointType = pointType;
		this.pointworkersID = pointworkersID;
		this.pointTypeValue = pointTypeValue;
		this.comment = comment;
		this.unitPrice = unitPrice;
		this.time = time;
		this.day = day;
		this.isOut = isOut;
		this.checkTime = checkTime;
		this.outTime = outTime;
		this.imgPath = imgPath;
		this.outImgPath = outImgPath;
		this.userName = userName;
	}
}
