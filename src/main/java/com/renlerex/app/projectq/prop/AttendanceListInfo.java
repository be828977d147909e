package com.renlerex.app.projectq.prop;

/**
 * 考勤记录
 */
public class AttendanceListInfo {
	public int workAttendanceID;
	public String address;
	public String imagePath;
	public String checkTime;
	public String outTime;
	public String outAddress;
	public String outImagePath;
	public boolean isOut;

	public AttendanceListInfo(int workAttendanceID, String address, String imagePath, String checkTime, String outTime, String outAddress, String outImagePath, boolean isOut) {
		this.workAttendanceID = workAttendanceID;
		this.address = address;
		this.imagePath = imagePath;
		this.checkTime = checkTime;
		this.outTime = outTime;
		this.outAddress = outAddress;
		this.outImagePath = outImagePath;
		this.isOut = isOut;
	}
}
