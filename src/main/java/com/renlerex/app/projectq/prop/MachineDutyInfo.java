package com.renlerex.app.projectq.prop;

/**
 * 机械值班记录
 */
public class MachineDutyInfo {
	public int machineDutyID;
	public int projectID;
	public long userID;
	public String checkTime;
	public String outTime;
	public String address;
	public String inImagePath;
	public String outImagePath;
	public String machineNo;
	public boolean isOut;
	public String machineName;

	public MachineDutyInfo(int machineDutyID, int projectID, long userID, String checkTime, String outTime, String address, String inImagePath, String outImagePath, String machineNo, boolean isOut, String machineName) {
		this.machineDutyID = machineDutyID;
		this.projectID = projectID;
		this.userID = userID;
		this.checkTime = checkTime;
		this.outTime = outTime;
		this.address = address;
		this.inImagePath = inImagePath;
		this.outImagePath = outImagePath;
		this.machineNo = machineNo;
		this.isOut = isOut;
		this.machineName = machineName;
	}
}
